/*
 * Robolectric tests that the test application is Dir and that its start-up sets the static
 * context, a log directory, the RxJava error handler and the storage root with a trailing slash.
 * They also check that logs fall back to the internal cache when there is no external cache.
 */
package kh.android.dir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DirTest {

    @Test
    public void onCreateSetsUpLoggingAndTheStorageRoot() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Dir);
        assertSame(app, Dir.getContext());
        assertTrue(Dir.Companion.getLogDirectory(app).isDirectory());
        assertTrue(RxJavaPlugins.getErrorHandler() instanceof Dir.RxErrorLogger);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/", Dir.Companion.getStorageRoot());
    }

    @Test
    public void logsGoToTheCacheWithoutExternalStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // A wrapper over the app whose external cache dir is null, as when external storage is not
        // mounted. The log directory should then be logs under the internal cache.
        android.content.ContextWrapper unmounted = new android.content.ContextWrapper(app) {
            @Override
            public java.io.File getExternalCacheDir() {
                return null;
            }
        };
        assertEquals(new java.io.File(app.getCacheDir(), "logs"), Dir.Companion.getLogDirectory(unmounted));
    }
}
