package kh.android.dir.settings.cloud;

/**
 * Notified when the cloud config has been updated.
 */
@FunctionalInterface
public interface ConfigListener {
    /**
     * Implementations may be called off the main thread, so UI work should be posted to it.
     */
    void onConfigUpdated();
}
