// Defers start-up work until the first activity is on screen and the main thread is idle.
package kh.android.dir.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LazyLoader {

    public interface LazyLoadListener {
        void onLazyLoad();
    }

    /**
     * Once, after the first activity resumes and the main thread goes idle: sends the local
     * broadcast "kh.android.dir.LAZY_LOAD", then calls the listener.
     */
    public static void register(final Application application, final LazyLoadListener listener) {
        // Only resumes after registration are seen; an activity already resumed does not trigger
        // this.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Unregistering at once means only the first resume queues the work.
                application.unregisterActivityLifecycleCallbacks(this);
                // Lifecycle callbacks run on the main thread, so this is the main thread's queue.
                Looper.myQueue().addIdleHandler(() -> {
                    // LocalBroadcastManager delivers asynchronously, so receivers run after
                    // onLazyLoad returns.
                    LocalBroadcastManager.getInstance(application)
                            .sendBroadcast(new Intent("kh.android.dir.LAZY_LOAD"));
                    listener.onLazyLoad();
                    // Returning false removes the idle handler, so the work runs once.
                    return false;
                });
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
