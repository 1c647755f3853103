/*
 * Robolectric tests of the intro screen's page indicator, inflated under the app theme. The
 * indicator should keep one child dot per page, with the active dot at full alpha and the others
 * at 0.42. It should hide itself for a single page, and its active dot and content description
 * should follow setLocation once the main looper has run.
 */
package com.android.systemui.qr;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.taotao.cleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PageIndicatorTest {
    /**
     * Each test gets a fresh started activity. The theme is set before the layout is inflated,
     * because inflation reads it.
     */
    private PageIndicator inflate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        activity.setContentView(R.layout.activity_intro);
        return activity.findViewById(R.id.intro_indicator);
    }

    @Test
    public void showsOneDotPerPageAndHidesForOne() {
        PageIndicator indicator = inflate();
        indicator.setNumPages(3);
        assertEquals(3, indicator.getChildCount());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(1f, indicator.getChildAt(0).getAlpha(), 0f);
        assertEquals(0.42f, indicator.getChildAt(1).getAlpha(), 0.001f);
        indicator.setNumPages(1);
        assertEquals(1, indicator.getChildCount());
        assertEquals(View.GONE, indicator.getVisibility());
    }

    @Test
    public void locationMovesTheActiveDot() {
        PageIndicator indicator = inflate();
        indicator.setNumPages(3);
        indicator.setLocation(0.5f);
        // The half-way step animates; the jump to page 3 waits for it.
        indicator.setLocation(2f);
        // Runs one second of shadow looper time, so both queued location steps finish before the
        // dots and description are read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Page 3 of 3", indicator.getContentDescription().toString());
        assertEquals(1f, indicator.getChildAt(2).getAlpha(), 0f);
        assertEquals(0.42f, indicator.getChildAt(0).getAlpha(), 0.001f);
    }
}
