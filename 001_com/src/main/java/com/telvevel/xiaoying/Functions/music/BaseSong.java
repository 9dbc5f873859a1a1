/*
 * Holds one song as the music API returns it, filled in by field name, so the snake_case field
 * names must match the reply's keys. The nested PurviewRole and Operation types carry the
 * permission lists that decide whether the song is playable.
 */
package com.telvevel.xiaoying.Functions.music;

import java.util.List;

/**
 * A song as the music API lists it (Gson bean). purview_roles tells whether it may be listened to:
 * the first role's first operation has upgrade_role 0 when it can.
 */
public class BaseSong {
    private int song_id;
    private String song_name;
    private String singers;
    private String album_logo;
    private int length;
    /**
     * Null when the reply has no purview_roles key, and it may also be empty, so check it before
     * reading the first role or its operation list.
     */
    private List<PurviewRole> purview_roles;

    /**
     * A static nested type, so it is built without any BaseSong instance; the same holds for
     * Operation.
     */
    public static class PurviewRole {
        private List<Operation> operation_list;

        public List<Operation> getOperation_list() {
            return operation_list;
        }

        public void setOperation_list(List<Operation> operation_list) {
            this.operation_list = operation_list;
        }
    }

    public static class Operation {
        /**
         * An int field, so it reads 0 when the key is missing, which looks the same as a song that
         * can be listened to.
         */
        private int upgrade_role;

        public int getUpgrade_role() {
            return upgrade_role;
        }

        public void setUpgrade_role(int upgrade_role) {
            this.upgrade_role = upgrade_role;
        }
    }

    public int getSong_id() {
        return song_id;
    }

    public void setSong_id(int song_id) {
        this.song_id = song_id;
    }

    public String getSong_name() {
        return song_name;
    }

    public void setSong_name(String song_name) {
        this.song_name = song_name;
    }

    public String getSingers() {
        return singers;
    }

    public void setSingers(String singers) {
        this.singers = singers;
    }

    public String getAlbum_logo() {
        return album_logo;
    }

    public void setAlbum_logo(String album_logo) {
        this.album_logo = album_logo;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public List<PurviewRole> getPurview_roles() {
        return purview_roles;
    }

    public void setPurview_roles(List<PurviewRole> purview_roles) {
        this.purview_roles = purview_roles;
    }
}
