/*
 * An immutable line of the sign-up dialogue: the type set in the constructor decides which side
 * shows the line, and neither field can change later.
 */
package com.telvevel.xiaoying.Models;

/** A line of the sign-up talk: type 0 is the robot's question, 1 the user's answer. */
public class StringMessage {
    private int type;
    private String message;

    public StringMessage(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
