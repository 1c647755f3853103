/*
 * Sets the color of a tab layout's selected-tab indicator.
 */
package kh.android.dir.ui.widgets;

import com.google.android.material.tabs.TabLayout;

public class ViewTinter {

    public static void tint(TabLayout layout, int color) {
        layout.setSelectedTabIndicatorColor(color);
    }

}
