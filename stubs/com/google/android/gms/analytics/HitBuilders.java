// Stand-in for Google Analytics' HitBuilders (no served Maven package); written from this app's
// callers. Each builder makes a map of the fields that were set.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HitBuilders {
    private HitBuilders() {
    }

    /** A screen view hit. */
    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> fields = new LinkedHashMap<String, String>();
            // Plain keys here; the real builders use Analytics parameter keys such as &t.
            fields.put("hitType", "screenview");
            return fields;
        }
    }

    /** An event hit. */
    public static class EventBuilder {
        private final Map<String, String> fields = new LinkedHashMap<String, String>();

        public EventBuilder() {
            fields.put("hitType", "event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(fields);
        }
    }

    /** An exception hit. */
    public static class ExceptionBuilder {
        private final Map<String, String> fields = new LinkedHashMap<String, String>();

        public ExceptionBuilder() {
            fields.put("hitType", "exception");
        }

        public ExceptionBuilder setDescription(String description) {
            fields.put("description", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            // Stores true or false; the real builder stores 1 or 0.
            fields.put("fatal", String.valueOf(fatal));
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(fields);
        }
    }
}
