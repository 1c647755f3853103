/*
 * Drives IntroActivity in Robolectric with the pages passed as the EXTRA_PAGES parcelable list,
 * then checks the buttons, the pager background and the result it finishes with. Finishing by
 * done, skip or back gives RESULT_OK with the exit method and page position as extras; an empty
 * list finishes with RESULT_CANCELED before any layout, and a missing extra throws. While
 * dragging, the pager background is expected to be a ColorDrawable blending the current and next
 * page colours.
 */
package moe.ixvilio.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    /**
     * One opaque colour per page, so each page's background can be told apart.
     */
    private static final int[] COLORS = {0xFF1565C0, 0xFF2E7D32, 0xFFC62828};

    private static IntroActivity start(ArrayList<Page> pages) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class);
        // Passing null leaves the extra out altogether, which the last test relies on.
        if (pages != null) intent.putParcelableArrayListExtra(IntroActivity.EXTRA_PAGES, pages);
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    private static IntroActivity startThree() {
        ArrayList<Page> pages = new ArrayList<>();
        int[] titles = {R.string.intro_skip, R.string.intro_next, R.string.intro_done};
        // The button strings double as titles and texts, so page 0's title reads Skip without
        // extra resources.
        for (int i = 0; i < 3; i++) pages.add(new Page(R.drawable.ic_intro_next, titles[i], titles[i], COLORS[i]));
        return start(pages);
    }

    /**
     * The -1 defaults make a missing extra fail the comparison instead of reading as 0.
     */
    private static void assertExit(Activity activity, int method, int position) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(method, shadow.getResultIntent().getIntExtra(IntroActivity.EXTRA_RESULT_EXIT_METHOD, -1));
        assertEquals(position, shadow.getResultIntent().getIntExtra(IntroActivity.EXTRA_RESULT_EXIT_POSITION, -1));
    }

    private static int background(ViewPager pager) {
        return ((ColorDrawable) pager.getBackground()).getColor();
    }

    @Test
    public void pagesThroughToDoneBlendingTheBackground() {
        IntroActivity activity = startThree();
        ViewPager pager = activity.findViewById(R.id.intro_pager);
        View skip = activity.findViewById(R.id.intro_button_skip);
        View next = activity.findViewById(R.id.intro_button_next);
        View done = activity.findViewById(R.id.intro_button_done);
        assertEquals("Skip", ((TextView) pager.getChildAt(0).findViewById(R.id.intro_title)).getText().toString());
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(View.INVISIBLE, done.getVisibility());
        assertEquals(COLORS[0], background(pager));

        pager.beginFakeDrag();
        // A quarter width leftward moves a quarter of the way toward the second page.
        pager.fakeDragBy(-pager.getWidth() / 4f);
        // Per channel from 0xFF1565C0 to 0xFF2E7D32: red 21 + (46 − 21)/4 = 27.25 → 0x1B, green
        // 101 + 24/4 = 107 → 0x6B, blue 192 − 142/4 = 156.5 → 0x9D.
        assertEquals(0xFF1B6B9D, background(pager)); // a quarter of the way to page 2's colour
        pager.endFakeDrag();

        // The drag may leave the pager part way; jumping back to page 0 without animation gives
        // next a known start.
        pager.setCurrentItem(0, false);
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        // Middle pages hide both skip and done, with GONE rather than INVISIBLE.
        assertEquals(View.GONE, skip.getVisibility());
        assertEquals(View.GONE, done.getVisibility());
        assertEquals(COLORS[1], background(pager));
        next.performClick();
        // On the last page done takes the place of next.
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(View.GONE, next.getVisibility());
        done.performClick();
        // Done on the third page reports EXIT_DONE at position 2.
        assertExit(activity, IntroActivity.EXIT_DONE, 2);
    }

    @Test
    public void skipAndBackEndTheIntro() {
        IntroActivity skipped = startThree();
        skipped.findViewById(R.id.intro_button_skip).performClick();
        assertExit(skipped, IntroActivity.EXIT_SKIP, 0);

        IntroActivity backed = startThree();
        backed.findViewById(R.id.intro_button_next).performClick();
        // Back on page 1 ends the intro with EXIT_BACK rather than stepping to page 0.
        backed.onBackPressed();
        assertExit(backed, IntroActivity.EXIT_BACK, 1);
    }

    @Test
    public void emptyListFinishesAndMissingExtraThrows() {
        // An empty list finishes with RESULT_CANCELED before the layout is set, so the pager is
        // not found.
        IntroActivity empty = start(new ArrayList<>());
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
        assertNull(empty.findViewById(R.id.intro_pager));
        // Without the extra, start fails inside setup with a NullPointerException.
        assertThrows(NullPointerException.class, () -> start(null));
    }
}
