/*
 * Binds the clean-actions bar layout: a label, an actions row and start and cancel buttons inside
 * a ConstraintLayout root. Construction maps the views, clears their tags and invalidates.
 * setVariable routes id 1 to setPalette, and executeBindings applies no values to views; it only
 * clears the dirty flags so hasPendingBindings turns false.
 */
package kh.android.dir.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.taotao.cleaner.R;

import kh.android.dir.theme.ThemeColors;

@SuppressWarnings("unchecked")
public class CleanActionsBinding extends ActionBarBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Gives the label, actions row, start and cancel buttons slots 1 to 4. Slot 0 stays for
        // the root, which mapBindings finds by its tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(android.R.id.text1, 1);
        sViewsWithIds.put(R.id.layout_actions, 2);
        sViewsWithIds.put(R.id.action_start, 3);
        sViewsWithIds.put(R.id.action_cancel, 4);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    // dirty flags
    private long mDirtyFlags = -1L;

    public CleanActionsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots, 0 to 4, match the highest index read in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private CleanActionsBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Slot 4 is passed as the cancel button and slot 3 as the start button, the order the base
        // constructor expects.
        super(bindingComponent, root, 0
            , (Button) bindings[4]
            , (Button) bindings[3]
            , (LinearLayout) bindings[2]
            , (TextView) bindings[1]
            );
        // The root is kept only here, because the base class stores no views.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Schedules a first pass, which here just clears the flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x2 over any earlier bits; executeBindings clears all bits whatever they
                // are.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending work until executeBindings zeroes the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // Variable id 1 is this layout's ThemeColors, the id setPalette passes to notifyPropertyChanged.
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 1) {
            // A value that is not a ThemeColors throws ClassCastException here, before setPalette
            // runs.
            setPalette((ThemeColors) variable);
            return true;
        }
        return false;
    }

    // No observable field is registered, so a field change never needs a rebind.
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing under the lock keeps it consistent with the writes in invalidateAll and
            // hasPendingBindings.
            mDirtyFlags = 0;
        }
    }
        /**
         * Do not use this (empty) method!
         */
        @Override
        public void setPalette(ThemeColors palette) {

        }
}
