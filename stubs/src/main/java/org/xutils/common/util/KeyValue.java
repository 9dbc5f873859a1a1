package org.xutils.common.util;

/** Stand-in for xUtils' KeyValue: one column name and the value to set. */
public class KeyValue {
    public final String key;
    public final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
