/*
 * Keeps SingleRuleListActivity's empty state in step with its list: on a whole-list change it
 * shows an empty view and hides the list and button when the adapter has no items, and reverses
 * that otherwise.
 */
package kh.android.dir.rules;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.taotao.cleaner.R;

class RuleListObserver extends RecyclerView.AdapterDataObserver {
    final SingleRuleListActivity activity;

    RuleListObserver(SingleRuleListActivity activity) {
        this.activity = activity;
    }

    /**
     * Only whole-set changes are handled; inserting or removing a range of items does not update
     * the empty state.
     */
    @Override
    public void onChanged() {
        if (activity.adapter == null || activity.emptyStub == null) {
            return;
        }

        if (activity.adapter.getItemCount() == 0) {
            activity.showEmptyState(R.drawable.ic_delete_empty, activity.getString(R.string.empty));
            activity.recycler.setVisibility(View.GONE);
            activity.fab.setVisibility(View.GONE);
            activity.appBar.setExpanded(false, true);

        } else {
            activity.emptyStub.setVisibility(View.GONE);
            activity.recycler.setVisibility(View.VISIBLE);
            activity.fab.setVisibility(View.VISIBLE);
            activity.fab.show();
            activity.appBar.setExpanded(true, true);
        }
    }
}
