/*
 * Paints a floating action button's background one color, the same in every state.
 */
package kh.android.dir.ui.widgets;

import android.content.res.ColorStateList;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabTinter {
    public static void tint(FloatingActionButton fab, int tint) {
        fab.setBackgroundTintList(ColorStateList.valueOf(tint));
    }
}
