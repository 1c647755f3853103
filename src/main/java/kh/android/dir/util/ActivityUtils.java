package kh.android.dir.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import kh.android.dir.dialog.BackHandler;

/**
 * Back-press helpers for activities and fragments.
 */
public final class ActivityUtils {

    /**
     * True while the activity is finishing or destroyed: a back press then has nothing to act on.
     */
    public static boolean isFinishingOrDestroyed(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Offers the back press to the fragment's visible child fragments that handle it.
     */
    public static boolean handleBackPressed(Fragment fragment) {
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            // Hidden children are skipped, and the first child that consumes the press stops the
            // search.
            if (child.isVisible() && child instanceof BackHandler && ((BackHandler) child).handleBackPress()) {
                return true;
            }
        }
        // False leaves the back press to the caller.
        return false;
    }
}
