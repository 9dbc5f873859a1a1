package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the UT analytics SDK's hit builders: a custom event is its name, duration and properties. */
public class UTHitBuilders {
    public static class UTCustomHitBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public UTCustomHitBuilder(String eventLabel) {
            hit.put("event", eventLabel);
        }

        public UTCustomHitBuilder setProperty(String key, String value) {
            hit.put(key, value);
            return this;
        }

        public UTCustomHitBuilder setDurationOnEvent(long durationMs) {
            hit.put("duration", String.valueOf(durationMs));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }
}
