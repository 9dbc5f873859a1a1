/*
 * An immutable song entry: every field is set once by the constructor and only read afterwards.
 * time is kept as text, so it is shown exactly as given.
 */
package com.telvevel.xiaoying.Models;

/** A song of the DJ skill: its place in the list, title, singer, length and file name. */
public class Music {
    private int index;
    private String name;
    private String palyer;
    private String time;
    private String filename;

    public Music(int index, String name, String palyer, String time, String filename) {
        this.index = index;
        this.name = name;
        this.palyer = palyer;
        this.time = time;
        this.filename = filename;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getPalyer() {
        return palyer;
    }

    public String getTime() {
        return time;
    }

    public String getFilename() {
        return filename;
    }
}
