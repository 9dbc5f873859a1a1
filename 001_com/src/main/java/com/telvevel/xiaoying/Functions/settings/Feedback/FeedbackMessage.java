/*
 * Maps one feedback reply to a row of the xUtils feedback_message table, and save writes it
 * through the caller's DbManager.
 */
package com.telvevel.xiaoying.Functions.settings.Feedback;

import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

/**
 * A reply to the user's feedback, kept in the local database. status: 1 not read yet, -1 read.
 * datatime: "yyyy-MM-dd HH:mm:ss".
 */
@Table(name = "feedback_message")
public class FeedbackMessage {

    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "uid")
    private String uid;
    @Column(name = "message")
    private String message;
    /**
     * Stored as text; because that format is fixed-width and runs from year down to second,
     * comparing two values as strings puts them in time order.
     */
    @Column(name = "datatime")
    private String datatime;
    /**
     * No value besides 1 and -1 is given a meaning. An unset field reads 0, which is neither read
     * nor unread.
     */
    @Column(name = "status")
    private int status;

    /**
     * A DbException is printed and swallowed, so the caller gets no sign that the save failed.
     */
    public void save(DbManager db) {
        try {
            db.save(this);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDatatime() {
        return datatime;
    }

    public void setDatatime(String datatime) {
        this.datatime = datatime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
