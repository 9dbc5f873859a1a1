/*
 * Maps one background choice to a row of the xUtils chat_background table. The annotations tie
 * each field to a column, and save writes the row through the DbManager the caller passes in.
 * Which of rid or path is meaningful depends on type.
 */
package com.telvevel.xiaoying.Functions.settings;

import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

/**
 * A chat background: type 0 the default, 1 a system picture (rid), 2 the user's own picture
 * (path), 3 the "add" tile. The user's own pictures are kept in the local database; the chosen one
 * is kept as JSON in the pref "chatbackground".
 */
@Table(name = "chat_background")
public class ChatBackground {

    /**
     * Id column with no setter; xUtils fills it in when it saves the row.
     */
    @Column(name = "id", isId = true)
    private int id;
    /**
     * Ties a row to one user, so the table can hold rows of several users.
     */
    @Column(name = "uid")
    private String uid;
    @Column(name = "type")
    private int type;
    @Column(name = "rid")
    private int rid;
    @Column(name = "path")
    private String path;
    @Column(name = "selected")
    private boolean selected;

    /**
     * A DbException is only printed, so the caller cannot tell whether the row was written.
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
