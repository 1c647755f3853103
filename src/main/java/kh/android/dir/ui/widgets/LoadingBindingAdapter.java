/*
 * Tints a progress bar one color, for both its determinate progress and its indeterminate
 * animation.
 */
package kh.android.dir.ui.widgets;

import android.content.res.ColorStateList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class LoadingBindingAdapter {
    public static void tintProgress(MaterialProgressBar pb, int tint) {
        pb.setProgressTintList(ColorStateList.valueOf(tint));
        pb.setIndeterminateTintList(ColorStateList.valueOf(tint));
    }
}
