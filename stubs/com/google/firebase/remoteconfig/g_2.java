// Stand-in for FirebaseRemoteConfig (not served by a registry) under the obfuscated name the
// sources use. There is no server: the values are the XML defaults it is given, read from the
// app's resources, and a fetch fails.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import c.e.b.b.h.i_2;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public final class g_2 {
    private static final g_2 INSTANCE = new g_2();
    private final Map<String, String> values = new HashMap<>();
    private l settings = new l.b_2().c();

    /** getInstance */
    public static g_2 f() {
        return INSTANCE;
    }

    /** setConfigSettingsAsync */
    public i_2<Void> q(l settings) {
        this.settings = settings;
        return i_2.succeeded(null);
    }

    /** setDefaultsAsync: reads the entry keys and values of a defaultsMap XML resource. */
    public i_2<Void> r(int xmlResource) {
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(xmlResource)) {
            String key = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    values.put(key, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
            return i_2.succeeded(null);
        } catch (Exception e) {
            return i_2.failed(e);
        }
    }

    /** fetchAndActivate: no server can be reached from this stand-in. */
    public i_2<Boolean> d() {
        return i_2.failed(new IllegalStateException("remote config stand-in: no server"));
    }

    /** getAll */
    public Map<String, String> e() {
        return new HashMap<>(values);
    }

    /** getLong: 0 for a missing or non-numeric value. */
    public long h(String key) {
        try {
            return Long.parseLong(values.get(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** getString: "" for a missing value. */
    public String i(String key) {
        String value = values.get(key);
        return value != null ? value : "";
    }
}
