/*
 * Parsed by field name from the voiceprint server's reply; ret reads 0 and subjects null when the
 * reply lacks those keys.
 */
package com.telvevel.xiaoying.Models;

import java.util.ArrayList;

/** The voiceprint server's list of stored voices: each subject is "<number>_<name>". */
public class VoiceInfoModel {
    private int ret;
    private ArrayList<subjectModel> subjects;

    public int getRet() {
        return ret;
    }

    public ArrayList<subjectModel> getSubjects() {
        return subjects;
    }

    public static class subjectModel {
        private String subject;

        public String getSubject() {
            return subject;
        }
    }
}
