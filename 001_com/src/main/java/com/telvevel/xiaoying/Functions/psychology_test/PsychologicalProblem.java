/*
 * Holds one question with its answers. The constructor takes the answer list first and the
 * question text second, and there are no setters for either.
 */
package com.telvevel.xiaoying.Functions.psychology_test;

import java.util.List;

/**
 * One test question: p is the question text and a its answers. The field names are the keys of the
 * asset psychological_maturity.json.
 */
public class PsychologicalProblem {
    private String p;
    private List<Answer> a;

    public PsychologicalProblem(List<Answer> a, String p) {
        this.a = a;
        this.p = p;
    }

    public String getP() {
        return p;
    }

    public List<Answer> getA() {
        return a;
    }
}
