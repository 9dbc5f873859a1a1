package com.ximalaya.ting.android.opensdk.model;

/** Stand-in for the Ximalaya SDK's playable item (not served by any registry): its id in the play list. */
public class PlayableModel {
    private long dataId;

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }
}
