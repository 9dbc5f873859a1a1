/*
 * Key-value contract for long and string settings; each method takes a ContextWrapper, and the put
 * methods return an int status.
 */
package com.selvanix.core.api;

import android.content.ContextWrapper;

public interface PreferenceStore
{
    public abstract long getLong(ContextWrapper paramContextWrapper, String paramString);

    public abstract String getString(ContextWrapper paramContextWrapper, String paramString);

    public abstract int putLong(ContextWrapper paramContextWrapper, String paramString, long paramLong);

    public abstract int putString(ContextWrapper paramContextWrapper, String paramString1, String paramString2);
}
