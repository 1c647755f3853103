// The shared-element transition that grows a dialog activity out of the floating button that opened it.
package kh.android.dir.ui.transitions;

import android.app.Activity;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionSet;
import android.view.View;

public class FabTransform {

    /**
     * Morphs the target view from the button it shares its transition name with. Returns false
     * when the target has no transition name, i.e. the activity was not opened from a button.
     */
    public static boolean setup(Activity activity, View target) {
        // Without a transition name there is no shared element to match the button to.
        if (target == null || target.getTransitionName() == null) {
            return false;
        }
        // ChangeBounds moves and resizes the view while Fade blends it in.
        TransitionSet morph = new TransitionSet()
                .addTransition(new ChangeBounds())
                .addTransition(new Fade());
        // Only the target takes the morph.
        morph.addTarget(target);
        activity.getWindow().setSharedElementEnterTransition(morph);
        // The same set runs on return, so the view shrinks back into the button.
        activity.getWindow().setSharedElementReturnTransition(morph);
        return true;
    }
}
