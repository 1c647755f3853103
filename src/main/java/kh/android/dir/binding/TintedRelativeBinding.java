/*
 * Binds a ConstraintLayout that wraps a RelativeLayout to a ThemeColors palette and fills the
 * RelativeLayout's background with the accent color. No views are found by id; both come from
 * their binding tags. setPalette sets dirty bit 0x1 and invalidateAll sets 0x2. executeBindings
 * takes and clears the flags under the lock and repaints when either bit is set.
 */
package kh.android.dir.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ViewBindingAdapter;

import kh.android.dir.theme.ThemeColors;

@SuppressWarnings("unchecked")
public class TintedRelativeBinding extends RelativeLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because neither view is located by id: slot 0 is the root and slot 1 the
     * RelativeLayout, both placed by tag.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    // dirty flags
    private long mDirtyFlags = -1L;

    public TintedRelativeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots, 0 and 1, one for each tagged view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private TintedRelativeBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Slot 1 goes to the base class as the RelativeLayout, and slot 0 is kept below as the
        // root.
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[1]
            );
        // Clears the binding tag used to place the RelativeLayout.
        this.relativeLayout.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x2 over any earlier bits, so the first pass paints even with no palette
                // set.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setPalette(@Nullable ThemeColors palette) {
        // Accepts null, which paints a transparent background on the next pass.
        this.palette = palette;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    // Variable id 1 is this layout's ThemeColors, the id setPalette passes to notifyPropertyChanged.
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 1) {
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
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Zeroing under the lock keeps a setPalette made mid-pass for a following pass.
            mDirtyFlags = 0;
        }
        int javaLangObjectNullableInt0 = 0;
        ThemeColors javaLangObjectNullablePalette = this.palette;
        // For example, a palette set after the first pass leaves 0x1, which passes the 0x3 test
        // and reads the accent.
        if ((dirtyFlags & 0x3L) != 0) {
            // read palette != null ? palette.getAccentColor() : 0
            javaLangObjectNullableInt0 = javaLangObjectNullablePalette != null ? javaLangObjectNullablePalette.getAccentColor() : 0;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The accent color becomes a ColorDrawable background. A null palette gives 0, a fully
            // transparent background.
            ViewBindingAdapter.setBackground(this.relativeLayout, Converters.convertColorToDrawable(javaLangObjectNullableInt0));
        }
    }
}
