/*
 * Linear layout manager that reports it can scroll in neither direction, so a RecyclerView using
 * it does not scroll its items by drag or fling.
 */
package kh.android.dir.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class LinearLayoutManagerNonSwipe extends LinearLayoutManager {
    public LinearLayoutManagerNonSwipe(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override public boolean canScrollHorizontally() { return false; }

    @Override public boolean canScrollVertically() { return false; }
}
