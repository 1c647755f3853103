// Ends a rule's long-press panel once its single clean is done: the panel closes and the rule leaves the list.
package kh.android.dir.clean;

import android.view.animation.Animation;

import kh.android.dir.rules.ScannedRule;

class GutsAnimationEnd implements Animation.AnimationListener {
    private final ScanResultAdapter adapter;
    private final ScannedRule item;
    private final int pos;

    GutsAnimationEnd(ScanResultAdapter adapter, ScannedRule item, int pos) {
        this.adapter = adapter;
        this.item = item;
        this.pos = pos;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Panel state is cleared first, so the listeners and the rebind see the panel closed.
        adapter.gutsShownIds.remove(pos);
        if (adapter.gutsListener != null) {
            adapter.gutsListener.onGutsHidden();
        }
        if (adapter.selectionListener != null) {
            // Without a selection listener the rule stays in the list, but the panel still closes.
            adapter.selectionListener.onAction(item);
        }
        // The rule and maybe its group header are gone; rebinding also resets the holder's panel.
        adapter.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
