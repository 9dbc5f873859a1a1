package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek SDK's dictation result (not served by any registry): JSON text
 * {@code {"ws":[{"cw":[{"w":"<words>"}]}]}} (word segments, each with candidate words).
 */
public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
