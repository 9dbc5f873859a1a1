/*
 * Parsed by field name from the recognizer's JSON. Each level is a list that is null when its key
 * is missing, so readers walk ws, then cw, then w, checking for null at each step.
 */
package com.telvevel.xiaoying.Models;

import java.util.ArrayList;

/** A speech recognizer's result: words (ws), each with its candidates (cw), each a text (w). */
public class SpeechRecognitionResultModel {
    private ArrayList<WSModel> ws;

    public ArrayList<WSModel> getWs() {
        return ws;
    }

    public static class WSModel {
        private ArrayList<CWModel> cw;

        public ArrayList<CWModel> getCw() {
            return cw;
        }

        public static class CWModel {
            private String w;

            public String getW() {
                return w;
            }
        }
    }
}
