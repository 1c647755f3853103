// Stands in for firebase-config's FirebaseRemoteConfig (not served): defaults from an XML resource, a fetch of a
// flat JSON config document from the URL in CONFIG_URL (file: or http:), and activation of the fetched values.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * One instance per application, as the real one is per FirebaseApp. Every fetch reads the document;
 * the minimum fetch interval is kept but not applied. Unset keys read "" and false, as in Firebase.
 */
public class FirebaseRemoteConfig {
    /** Where fetches read the config document; the system property firebase.remoteconfig.url, none when unset. */
    public static volatile String CONFIG_URL = System.getProperty("firebase.remoteconfig.url");

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig instance;

    private final Context context;
    private volatile Map<String, String> defaults = Collections.emptyMap();
    private volatile Map<String, String> active = Collections.emptyMap();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        Context app = ActivityThread.currentApplication();
        if (instance == null || instance.context != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are ignored here; Firebase applies them, the minimum fetch interval
        // included.
        return Tasks.forResult(null);
    }

    /** Reads a defaultsMap XML: entry elements holding a key and a value. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> map = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        map.put(key, value == null ? "" : value);
                        key = value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        defaults = map;
        return Tasks.forResult(null);
    }

    /** Completes with true when the fetched values differ from the active ones they replace. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, () -> {
            String url = CONFIG_URL;
            // Without a URL the fetch fails here; Firebase would fetch from its own backend.
            if (url == null || url.isEmpty()) {
                throw new IOException("No remote config source");
            }
            JSONObject json;
            try (InputStream in = new URL(url).openStream()) {
                json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
            Map<String, String> fetched = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fetched.put(key, json.get(key).toString());
            }
            boolean changed = !fetched.equals(active);
            active = fetched;
            return changed;
        });
    }

    public String getString(String key) {
        String value = active.get(key);
        if (value == null) value = defaults.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return TRUE.matcher(getString(key)).matches();
    }
}
