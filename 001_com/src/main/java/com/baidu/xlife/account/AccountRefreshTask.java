/*
 * Compares the manager's current BDUSS with its lastBduss and, when they differ, stores the new
 * value and notifies every registered listener. A value that turns empty counts as a change; two
 * empty values do not.
 */
package com.baidu.xlife.account;

import android.text.TextUtils;

class AccountRefreshTask implements Runnable {
    final WebAccountManager manager;

    AccountRefreshTask(WebAccountManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        String newBduss = manager.getBduss();
        if (!TextUtils.isEmpty(newBduss)) {
            if (!newBduss.equals(manager.lastBduss)) {
                manager.lastBduss = newBduss;
                manager.broadcastBdussUpdate();
            }
        } else {
            if (!TextUtils.isEmpty(manager.lastBduss)) {
                manager.lastBduss = "";
                manager.broadcastBdussUpdate();
            }
        }
    }
}
