/*
 * Checks that LayoutPreference shows a view it was given inside the frame layout it declares.
 * Binding it to a second view holder moves that view over from the first holder, and clicks on the
 * bound row reach the preference's click listener. It also checks that building it from XML
 * attributes that name no layout throws IllegalArgumentException.
 */
package com.android.settings.applications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.test.core.app.ApplicationProvider;

import com.taotao.cleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutPreferenceTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Each call inflates a new, empty frame, so the test can bind the same preference to two
     * different rows.
     */
    private PreferenceViewHolder holder() {
        return PreferenceViewHolder.createInstanceForTests(
                LayoutInflater.from(context).inflate(R.layout.layout_preference_frame, null));
    }

    @Test
    public void bindingMovesTheViewIntoTheFrame() {
        TextView view = new TextView(context);
        LayoutPreference preference = new LayoutPreference(context, view);
        assertEquals(R.layout.layout_preference_frame, preference.getLayoutResource());
        PreferenceViewHolder first = holder();
        PreferenceViewHolder second = holder();
        // A view can have only one parent, so the second bind leaves the first frame empty and
        // holds the same view instance.
        preference.onBindViewHolder(first);
        preference.onBindViewHolder(second);
        assertEquals(0, ((FrameLayout) first.itemView).getChildCount());
        assertSame(view, ((FrameLayout) second.itemView).getChildAt(0));
        final boolean[] clicked = {false};
        preference.setOnPreferenceClickListener(p -> clicked[0] = true);
        // Clicking the row's item view must reach the preference's click listener.
        second.itemView.performClick();
        assertTrue(clicked[0]);
    }

    @Test(expected = IllegalArgumentException.class)
    public void xmlWithoutLayoutIsRejected() {
        // The attribute set is empty, so it names no layout and the constructor rejects it.
        new LayoutPreference(context, Robolectric.buildAttributeSet().build());
    }
}
