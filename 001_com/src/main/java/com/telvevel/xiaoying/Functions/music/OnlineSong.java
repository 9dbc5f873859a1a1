/*
 * Holds a song as shown in chat cards: the song id, name, singers, album logo, length and purview
 * roles taken from a BaseSong, plus a listen file, which may be null, a playing flag and a source
 * code.
 */
package com.telvevel.xiaoying.Functions.music;

public class OnlineSong extends BaseSong {
    public static final int XIAMI = 1;
    public static final int XIMALAYA = 2;

    private String listen_file;
    /**
     * isPlaying starts false, and source stays 0 unless setSource is called, as dealMusicList does
     * with XIAMI.
     */
    private boolean isPlaying = false;
    private int source;

    public OnlineSong(BaseSong baseSong, String listen_file){
        this.setSong_id(baseSong.getSong_id());
        this.setSong_name(baseSong.getSong_name());
        this.setSingers(baseSong.getSingers());
        this.setAlbum_logo(baseSong.getAlbum_logo());
        this.setLength(baseSong.getLength());
        this.setPurview_roles(baseSong.getPurview_roles());
        this.listen_file = listen_file;
    }

    public String getListen_file() {
        return listen_file;
    }

    public void setListen_file(String listen_file) {
        this.listen_file = listen_file;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
