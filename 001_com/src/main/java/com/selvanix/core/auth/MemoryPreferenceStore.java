/*
 * Keeps values in a HashMap that lives only as long as the object, so nothing is persisted;
 * PreferenceCredentialStore keeps its decrypted tokens and expiry here. The ContextWrapper
 * arguments are ignored.
 */
package com.selvanix.core.auth;

import android.content.ContextWrapper;

import com.selvanix.core.api.PreferenceStore;

import java.util.HashMap;

class MemoryPreferenceStore implements PreferenceStore {

    final PreferenceCredentialStore owner;
    private HashMap<String, Object> values;

    MemoryPreferenceStore(PreferenceCredentialStore paramPreferenceCredentialStore) {
        this.owner = paramPreferenceCredentialStore;
        this.values = new HashMap<>();
    }

    @Override
    public long getLong(ContextWrapper contextWrapper, String paramString) {
        long l;
        // A missing or null key gives 0; any other value is parsed from its string form, so a
        // non-numeric string stored under that key throws NumberFormatException.
        if ((!this.values.containsKey(paramString)) || (this.values.get(paramString) == null))
            l = 0L;
        else
            l = Long.valueOf(String.valueOf(this.values.get(paramString))).longValue();
        return l;
    }

    @Override
    public String getString(ContextWrapper contextWrapper, String paramString) {
        // A missing key or a null value gives null.
        String str = null;
        if ((this.values.containsKey(paramString)) && (this.values.get(paramString) != null))
            str = String.valueOf(this.values.get(paramString));
        return str;
    }

    @Override
    public int putLong(ContextWrapper contextWrapper, String paramString, long paramLong) {
        // Always reports 1; the put cannot fail short of an exception.
        this.values.put(paramString, Long.valueOf(paramLong));
        return 1;
    }

    @Override
    public int putString(ContextWrapper contextWrapper, String paramString1, String paramString2) {
        this.values.put(paramString1, paramString2);
        return 1;
    }
}
