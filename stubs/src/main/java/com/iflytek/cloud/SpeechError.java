package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek SDK's error (not served by any registry). Codes the stand-ins give: 10118 no
 * speech heard (the app listens again), 20001 the recognition server could not be reached or failed,
 * 20006 the microphone could not record.
 */
public class SpeechError extends Exception {
    public static final int NO_SPEECH = 10118, NETWORK = 20001, RECORDER = 20006;
    private final int code;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
