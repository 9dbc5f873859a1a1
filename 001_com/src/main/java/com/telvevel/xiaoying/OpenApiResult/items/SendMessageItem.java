/*
 * Holds a message request whose toNumber and toUser lists can each name several recipients.
 * content is the body to send and is kept apart from answer; all fields are null until set.
 */
package com.telvevel.xiaoying.OpenApiResult.items;

import java.util.List;

/** A text-message request: numbers and contact names to send to, the text, and the answer text. */
public class SendMessageItem {
    private List<String> toNumber;
    private List<String> toUser;
    private String content;
    private String answer;

    public List<String> getToNumber() {
        return toNumber;
    }

    public void setToNumber(List<String> toNumber) {
        this.toNumber = toNumber;
    }

    public List<String> getToUser() {
        return toUser;
    }

    public void setToUser(List<String> toUser) {
        this.toUser = toUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
