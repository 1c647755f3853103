/*
 * Robolectric test that the about screen lists its two contributor rows in order, and that
 * clicking the first opens its web address with ACTION_VIEW.
 */
package kh.android.dir.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taotao.cleaner.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void listsContributorsAndARowOpensItsLink() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        View first = null;
        // Only rows with a name view are counted, and the first such row is kept to be clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            if (name == null) continue;
            if (first == null) first = list.getChildAt(i);
            names.add(name.getText().toString());
        }
        assertEquals(Arrays.asList("Cleaner team", "Rule source authors"), names);

        // The click should start a view intent for the row's address, which shadowOf reports as
        // the next started activity.
        first.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/cleaner", opened.getDataString());
    }
}
