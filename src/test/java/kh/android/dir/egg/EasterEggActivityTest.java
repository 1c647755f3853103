/*
 * Tests the emoji on the easter egg screen. Four taps and a long press do nothing. A fifth tap
 * lets a long press open a dialog, and a further long press finishes the activity. The screen
 * background comes from WallpaperManager, so the test swaps in a shadow whose getDrawable returns
 * a fixed ColorDrawable.
 */
package kh.android.dir.egg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/**
 * Registering the Wallpaper shadow replaces Robolectric's own shadow for WallpaperManager in every
 * test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EasterEggActivityTest.Wallpaper.class)
public class EasterEggActivityTest {
    /** Robolectric's own WallpaperManager shadow names an SDK 36 class and fails to load on SDK 35. */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        @Implementation
        protected Drawable getDrawable() {
            // A fixed ColorDrawable lets the test check that the window background was taken from
            // the wallpaper.
            return new ColorDrawable(0xFF3F51B5);
        }
    }

    @Test
    public void longPressAfterFiveTapsShowsTheDialogThenFinishes() {
        EasterEggActivity activity = Robolectric.buildActivity(EasterEggActivity.class).setup().get();
        // Work the activity posts to the main looper runs only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getWindow().getDecorView().getBackground() instanceof ColorDrawable);
        View emoji = activity.rootLayout.getChildAt(0);
        for (int i = 0; i < 4; i++) emoji.performClick();
        emoji.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Four taps are not enough, so the long press opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        emoji.performClick();
        // After the fifth tap, the long press must report that it was handled.
        assertTrue(emoji.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Showing the dialog alone does not finish the activity.
        assertFalse(activity.isFinishing());

        emoji.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The next long press finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
