// The app's remote config values, read from RemoteConfigHolder's config; the first getInstance starts its fetch.
package kh.android.dir.settings.cloud.config;

import kh.android.dir.settings.cloud.RemoteConfigHolder;

/**
 * Reads the active values, else the defaults of res/xml/remote_config; an unset string is "".
 */
public class CloudConfig {
    private static final CloudConfig INSTANCE = new CloudConfig();

    public static CloudConfig getInstance() {
        // This call is made only for its side effect, so the fetch starts before any value is
        // read.
        RemoteConfigHolder.Companion.getOrCreateConfig();
        return INSTANCE;
    }

    public boolean getBoolean(String key) {
        return RemoteConfigHolder.Companion.getOrCreateConfig().getBoolean(key);
    }

    public String getString(String key) {
        return RemoteConfigHolder.Companion.getOrCreateConfig().getString(key);
    }

    public boolean isEnabled(String key) {
        // A flag is simply the boolean value under this key.
        return getBoolean(key);
    }
}
