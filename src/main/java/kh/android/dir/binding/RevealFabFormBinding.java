/*
 * Binds the reveal form to a ThemeColors palette. The accent color tints the floating button on
 * each palette or full pass, and inset padding and margin are applied only on a full invalidate.
 * setPalette sets dirty bit 0x1 and invalidateAll sets 0x2. executeBindings takes and clears both
 * under the lock and tests them separately.
 */
package kh.android.dir.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.taotao.cleaner.R;

import kh.android.dir.theme.ThemeColors;
import kh.android.dir.ui.widgets.FabTinter;
import kh.android.dir.ui.widgets.ViewFlags;
import me.yugy.github.reveallayout.RevealLayout;

@SuppressWarnings("unchecked")
public class RevealFabFormBinding extends RevealFabBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The reveal layout, centered layout, icon and title text take slots 2 to 5. The root in
        // slot 0 and the button in slot 1 are placed by their tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout, 2);
        sViewsWithIds.put(R.id.layout_center, 3);
        sViewsWithIds.put(android.R.id.icon, 4);
        sViewsWithIds.put(R.id.text, 5);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    // dirty flags
    private long mDirtyFlags = -1L;

    public RevealFabFormBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots, 0 to 5, match the highest index read in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private RevealFabFormBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Slot 1 becomes the button and slot 4 the icon; the base constructor takes them in this
        // order.
        super(bindingComponent, root, 0
            , (FloatingActionButton) bindings[1]
            , (ImageView) bindings[4]
            , (RevealLayout) bindings[2]
            , (ConstraintLayout) bindings[3]
            , (TextView) bindings[5]
            );
        // Clears the tag the button was found by; the root's tag is cleared below.
        this.fab.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x2 over any earlier bits, which makes both the tint and the inset step
                // run.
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
        // Accepts null, which tints the button with 0 on the next pass.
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
            // Zeroing under the lock keeps a setPalette made during this pass for the next pass.
            mDirtyFlags = 0;
        }
        int javaLangObjectNullableInt0 = 0;
        ThemeColors javaLangObjectNullablePalette = this.palette;
        // For example, a fresh binding given a palette holds 0x2 | 0x1 = 0x3 and reads the accent.
        if ((dirtyFlags & 0x3L) != 0) {
            // read palette != null ? palette.getAccentColor() : 0
            javaLangObjectNullableInt0 = javaLangObjectNullablePalette != null ? javaLangObjectNullablePalette.getAccentColor() : 0;
        }
        // The tint runs on either bit, so each new palette reaches the button.
        if ((dirtyFlags & 0x3L) != 0) {
            FabTinter.tint(this.fab, javaLangObjectNullableInt0);
        }
        // Runs only under 0x2. For example, a later setPalette leaves 0x1, and 0x1 & 0x2 = 0, so
        // the insets are not reapplied.
        if ((dirtyFlags & 0x2L) != 0) {
            // Of the eight flags, only the last is true.
            ViewFlags.setInsetsPaddingAndMargin(this.fab, false, false, false, false, false, false, false, true);
        }
    }
}
