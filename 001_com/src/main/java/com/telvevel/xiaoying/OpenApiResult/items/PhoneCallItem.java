/*
 * Holds a call request: toNumber is a single number while toUser is a list of names, and either
 * may be null when only the other was filled.
 */
package com.telvevel.xiaoying.OpenApiResult.items;

import java.util.List;

/** A call request: the number, or the contact names to look up, and the answer text. */
public class PhoneCallItem {
    private String toNumber;
    private List<String> toUser;
    private String answer;

    public String getToNumber() {
        return toNumber;
    }

    public void setToNumber(String toNumber) {
        this.toNumber = toNumber;
    }

    public List<String> getToUser() {
        return toUser;
    }

    public void setToUser(List<String> toUser) {
        this.toUser = toUser;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
