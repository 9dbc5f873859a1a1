/*
 * An immutable pair of an answer's label and its score: both are set once in the constructor, and
 * there are no setters.
 */
package com.telvevel.xiaoying.Functions.psychology_test;

/**
 * One answer of a test question: t is the button text and v the score it adds.
 */
public class Answer {
    private String t;
    private int v;

    public Answer(String t, int v) {
        this.t = t;
        this.v = v;
    }

    public String getT() {
        return t;
    }

    public int getV() {
        return v;
    }
}
