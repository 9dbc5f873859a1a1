/*
 * Handles account updates by fetching the current BDUSS string synchronously through the engine's
 * accountManagerProxy command. If the string is non-empty, it stores it in IdentityManager and
 * sends it to the server through XlifePushManager.syncAccountBduss.
 */
package com.baidu.xlife.push;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.account.EmptyLifeCallback;
import com.baidu.xlife.common.IdentityManager;
import com.baidu.xlife.engine.command.EngineManager;
import com.baidu.xlife.engine.command.UriCommand;

import org.json.JSONObject;

final class AccountUpdateListener extends EmptyLifeCallback {

    public AccountUpdateListener() {
        super();
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.xlife.account.EmptyLifeCallback#onUpdate(org.json.JSONObject)
     */
    @Override
    public void onUpdate(JSONObject jsonResp) {
        Bundle bundle = new Bundle();
        bundle.putString("action", "getBDUSSAccountSync");
        UriCommand uri = UriCommand.create("accountManagerProxy", bundle, null);
        Object obj = EngineManager.getInstance().execute(uri);
        // A null engine result becomes an empty string, so nothing is stored or synced. Any
        // non-null result must be a String, otherwise the cast throws.
        String bduss = (obj!=null)?(String)obj:"";
        if(!TextUtils.isEmpty(bduss)){
            IdentityManager.getInstance().setBduss(bduss);
            XlifePushManager.syncAccountBduss(IdentityManager.getInstance().getContext());
        }
    }

}
