/*
 * Carries four int IDs for a login screen's layout, top-bar left button, top-bar title and web
 * view container, and passes them between Android components as a Parcelable. A new instance holds
 * zero in every field until the setters run; writeToParcel and the Parcel constructor move the
 * same four ints so CREATOR can rebuild an equal object.
 */
package com.selvanix.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class XMLoginConfig implements Parcelable {

    public static final Creator<XMLoginConfig> CREATOR = new Creator<XMLoginConfig>() {
        @Override
        public XMLoginConfig createFromParcel(Parcel source) {
            return new XMLoginConfig(source);
        }

        @Override
        public XMLoginConfig[] newArray(int size) {
            return new XMLoginConfig[size];
        }
    };

    private int layoutId;
    private int topBarLeftBtnId;
    private int topBarTitleId;
    private int webViewContainerId;

    public XMLoginConfig() {

    }

    /**
     * Reads in the exact order writeToParcel writes; adding or reordering a field means changing
     * both, or values land in the wrong field.
     */
    protected XMLoginConfig(Parcel in) {
        layoutId = in.readInt();
        topBarLeftBtnId = in.readInt();
        topBarTitleId = in.readInt();
        webViewContainerId = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors.
        return 0;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getTopBarLeftBtnId() {
        return topBarLeftBtnId;
    }

    public int getTopBarTitleId() {
        return topBarTitleId;
    }

    public int getWebViewContainerId() {
        return webViewContainerId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setTopBarLeftBtnId(int topBarLeftBtnId) {
        this.topBarLeftBtnId = topBarLeftBtnId;
    }

    public void setTopBarTitleId(int topBarTitleId) {
        this.topBarTitleId = topBarTitleId;
    }

    public void setWebViewContainerId(int webViewContainerId) {
        this.webViewContainerId = webViewContainerId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(layoutId);
        dest.writeInt(topBarLeftBtnId);
        dest.writeInt(topBarTitleId);
        dest.writeInt(webViewContainerId);
    }
}
