/*
 * Plain holder that Gson fills from the profile reply in MiAccountInfoActivity. result carries the
 * status string that is checked against "ok", and data carries the nickname, user id and icon
 * address.
 */
package com.telvevel.xiaoying.Functions.person_info;

public class MiInfoResult {
    /**
     * Field names must match the reply's JSON keys, because Gson maps them by name and there are
     * no annotations.
     */
    String result;
    Item data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Item getData() {
        return data;
    }

    public void setData(Item data) {
        this.data = data;
    }

    class Item {
        String miliaoNick;
        String userId;
        String miliaoIcon;

        public String getMiliaoNick() {
            return miliaoNick;
        }

        public void setMiliaoNick(String miliaoNick) {
            this.miliaoNick = miliaoNick;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getMiliaoIcon() {
            return miliaoIcon;
        }

        public void setMiliaoIcon(String miliaoIcon) {
            this.miliaoIcon = miliaoIcon;
        }
    }
}
