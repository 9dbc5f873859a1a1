/*
 * Singleton credential store that persists user id, open id, tokens and expiry in the
 * "boas_user_auth" SharedPreferences file. Tokens are encrypted with CipherHelper before they are
 * written and decrypted on load. Decrypted tokens and expiry are also mirrored in a
 * MemoryPreferenceStore, and load fills the Credential from that memory copy, not straight from
 * disk. Every method falls back to a no-op, false or ID_NONE when AppGlobals.context is null, and
 * otherwise casts that context to ContextWrapper.
 */
package com.selvanix.core.auth;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.api.client.auth.oauth2.Credential;
import com.selvanix.core.auth.CredentialStore;
import com.selvanix.core.AppGlobals;
import com.selvanix.core.api.PreferenceStore;
import com.selvanix.core.util.CipherHelper;

import java.io.IOException;

public class PreferenceCredentialStore implements CredentialStore {
    /**
     * Returned by getOpenId and getUserId when there is no context or the key was never written.
     */
    public static final String ID_NONE = "NONE";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_OPEN_ID = "open_id";
    private static final PreferenceCredentialStore instance = new PreferenceCredentialStore();


    /**
     * Holds plaintext tokens; load overwrites an entry only when the persisted value exists and
     * decrypts, so older memory values can outlive the file's contents.
     */
    private PreferenceStore preferenceStore = new MemoryPreferenceStore(this);

    private static String getPreferencesName() {
        return "boas_user_auth";
    }

    public static PreferenceCredentialStore getInstance() {
        return instance;
    }

    /**
     * Reads the file directly, not the memory copy; only the five-argument store writes open_id.
     */
    public static String getOpenId() {
        if (AppGlobals.context == null) {
            return ID_NONE;
        }
        SharedPreferences preference = AppGlobals.context.getSharedPreferences(getPreferencesName(), 0);
        return preference.getString("open_id", ID_NONE);
    }

    /**
     * Both store overloads write user_id, so this reflects the most recent store call.
     */
    public static String getUserId() {
        if (AppGlobals.context == null) {
            return ID_NONE;
        }
        SharedPreferences preference = AppGlobals.context.getSharedPreferences(getPreferencesName(), 0);
        return preference.getString("user_id", ID_NONE);
    }

    @Override
    public void delete(String dataStoreKey, Credential credential) throws IOException {
        if (AppGlobals.context != null) {
            ContextWrapper cw = (ContextWrapper) AppGlobals.context;
            SharedPreferences preference = cw.getSharedPreferences(getPreferencesName(), 0);
            SharedPreferences.Editor editor = preference.edit();
            editor.clear();
            editor.commit();
            preferenceStore.putString(cw, KEY_ACCESS_TOKEN, null);
            preferenceStore.putString(cw, "refresh_token", null);
            preferenceStore.putLong(cw, "expiration_mill", 0L);
        }
    }

    @Override
    public boolean load(String dataStoreKey, Credential credential) throws IOException {
        boolean flag = true;
        if (AppGlobals.context == null) {
            return false;
        }
        String access_token;
        String refresh_token;
        ContextWrapper cw = (ContextWrapper) AppGlobals.context;
        SharedPreferences preference = cw.getSharedPreferences(getPreferencesName(), 0);
        SharedPreferences.Editor editor = preference.edit();
        access_token = preference.getString(KEY_ACCESS_TOKEN, null);
        if (access_token != null) {
            try {
                CipherHelper cipherHelper = new CipherHelper();
                // If decryption fails, the error is logged and the memory copy keeps whatever it
                // held before.
                access_token = cipherHelper.decrypt(access_token);
                preferenceStore.putString(cw, KEY_ACCESS_TOKEN, access_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        refresh_token = preference.getString("refresh_token", null);
        if (refresh_token != null) {
            try {
                CipherHelper cipherHelper = new CipherHelper();
                refresh_token = cipherHelper.decrypt(refresh_token);
                preferenceStore.putString(cw, "refresh_token", refresh_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        long expiration_long = preference.getLong("expiration_mill", 0L);
        // Zero means no expiry was persisted, so the memory value is left as it is.
        if (expiration_long != 0L) {
            preferenceStore.putLong(cw, "expiration_mill", expiration_long);
        }
        editor.commit();

        // The Credential is filled from memory, so a value missing from the file can still come
        // from an earlier store or load.
        access_token = preferenceStore.getString(cw, KEY_ACCESS_TOKEN);
        credential.setAccessToken(access_token);
        expiration_long = preferenceStore.getLong(cw, "expiration_mill");
        // Gives 0 when no expiry has been stored, which makes load return false.
        credential.setExpirationTimeMilliseconds(Long.valueOf(expiration_long));
        refresh_token = preferenceStore.getString(cw, "refresh_token");
        credential.setRefreshToken(refresh_token);

        if ((TextUtils.isEmpty(access_token))
                || (TextUtils.isEmpty(refresh_token)) || (expiration_long <= 0)) {
            flag = false;
        }
        return flag;
    }

    @Override
    public void store(String dataStoreKey, Credential credential) throws IOException {
        if (AppGlobals.context == null) {
            return;
        }
        ContextWrapper cw = (ContextWrapper) AppGlobals.context;
        SharedPreferences preference = cw.getSharedPreferences(getPreferencesName(), 0);
        try {
            CipherHelper cipherHelper = new CipherHelper();
            String access_token = cipherHelper.encrypt(credential.getAccessToken());
            cipherHelper = new CipherHelper();
            String refresh_token = cipherHelper.encrypt(credential.getRefreshToken());
            SharedPreferences.Editor editor = preference.edit();
            editor.putString("user_id", dataStoreKey);
            editor.putString(KEY_ACCESS_TOKEN, access_token);
            editor.putString("refresh_token", refresh_token);
            editor.putLong("expiration_mill", credential.getExpirationTimeMilliseconds());
            // The file is committed before the memory copy is updated; an exception before commit,
            // such as from encrypt or from unboxing a null expiry, leaves both unchanged.
            editor.commit();

            preferenceStore.putString(cw, KEY_ACCESS_TOKEN, credential.getAccessToken());
            preferenceStore.putString(cw, "refresh_token", credential.getRefreshToken());
            preferenceStore.putLong(cw, "expiration_mill", credential.getExpirationTimeMilliseconds());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Here expiration is a lifetime in seconds. For example, 7200 stored at time T becomes T +
     * 7,200,000 ms.
     */
    public void store(String userId, String openId, String accessToken, String refreshToken, long expiration) {
        if (AppGlobals.context == null) {
            return;
        }
        ContextWrapper cw = (ContextWrapper) AppGlobals.context;
        SharedPreferences preference = cw.getSharedPreferences(getPreferencesName(), 0);
        try {
            CipherHelper cipherHelper = new CipherHelper();
            String access_token = cipherHelper.encrypt(accessToken);
            cipherHelper = new CipherHelper();
            String refresh_token = cipherHelper.encrypt(refreshToken);
            SharedPreferences.Editor editor = preference.edit();
            editor.putString("user_id", userId);
            editor.putString("open_id", openId);
            editor.putString(KEY_ACCESS_TOKEN, access_token);
            editor.putString("refresh_token", refresh_token);
            editor.putLong("expiration_mill", System.currentTimeMillis() + expiration * 1000);
            editor.commit();

            preferenceStore.putString(cw, KEY_ACCESS_TOKEN, accessToken);
            preferenceStore.putString(cw, "refresh_token", refreshToken);
            // currentTimeMillis is read again, so the memory expiry can be a few milliseconds
            // later than the persisted one.
            preferenceStore.putLong(cw, "expiration_mill", System.currentTimeMillis() + expiration * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
