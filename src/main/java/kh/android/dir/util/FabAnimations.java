package kh.android.dir.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Scale animations that hide and show a floating action button.
 */
public final class FabAnimations {

    private static Animator scale(View fab, float from, float to, long duration) {
        AnimatorSet set = new AnimatorSet();
        // Both axes scale together, so the button shrinks evenly around its pivot.
        set.playTogether(ObjectAnimator.ofFloat(fab, View.SCALE_X, from, to),
                ObjectAnimator.ofFloat(fab, View.SCALE_Y, from, to));
        set.setDuration(duration);
        return set;
    }

    /** Shrinks the button away, then hides it. */
    public static Animator hideFab(View fab, int duration, AnimatorListenerAdapter listener) {
        // The animator is returned unstarted, so the caller must call start().
        Animator animator = scale(fab, 1f, 0f, duration);
        // Listeners fire in the order they were added, so the caller's onAnimationEnd runs while
        // the button is still VISIBLE at scale 0.
        animator.addListener(listener);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE keeps the button's layout space. A cancel also ends here, so a
                // cancelled hide still hides it.
                fab.setVisibility(View.INVISIBLE);
            }
        });
        return animator;
    }

    /** Shows the button and grows it back to full size. */
    public static Animator showFab(View fab, int duration) {
        return reveal(fab, duration);
    }

    /** Shows the view and grows it from nothing. */
    public static Animator reveal(View fab, long duration) {
        Animator animator = scale(fab, 0f, 1f, duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view becomes visible as the grow starts, with its scale already at 0.
                fab.setVisibility(View.VISIBLE);
            }
        });
        return animator;
    }
}
