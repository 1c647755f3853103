/*
 * Binds the clean-confirm screen to a ThemeColors palette. The accent color tints the secondary
 * floating button, the primary color fills the root background, and both floating buttons get
 * inset padding once per full invalidate. setPalette sets dirty bit 0x1 and invalidateAll sets
 * 0x2. executeBindings reads the colors when either bit is set, but applies the insets only under
 * 0x2. Flag reads and writes all go through synchronized(this).
 */
package kh.android.dir.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.taotao.cleaner.R;

import kh.android.dir.theme.ThemeColors;
import kh.android.dir.ui.widgets.FabTinter;
import kh.android.dir.ui.widgets.ViewFlags;
import me.yugy.github.reveallayout.RevealLayout;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

@SuppressWarnings("unchecked")
public class CleanConfirmBinding extends CleanBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Places thirteen id-bearing views in slots 3 to 15. Slots 0 to 2 are for the root and the
        // two floating buttons, which mapBindings finds by their tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.include_clean_confirm, 3);
        sViewsWithIds.put(R.id.progress, 4);
        sViewsWithIds.put(android.R.id.icon, 5);
        sViewsWithIds.put(R.id.progressBar, 6);
        sViewsWithIds.put(R.id.text, 7);
        sViewsWithIds.put(R.id.layout, 8);
        sViewsWithIds.put(R.id.text_clean_subtitle, 9);
        sViewsWithIds.put(R.id.list, 10);
        sViewsWithIds.put(R.id.layout_message, 11);
        sViewsWithIds.put(R.id.image_full, 12);
        sViewsWithIds.put(R.id.text_full, 13);
        sViewsWithIds.put(R.id.reveal, 14);
        sViewsWithIds.put(R.id.results_scrim, 15);
    }
    // dirty flags
    private long mDirtyFlags = -1L;

    public CleanConfirmBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Sixteen slots, 0 to 15, match the highest index read below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private CleanConfirmBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Slot 2 is passed as the primary button and slot 1 as the secondary button. Slot 0, the
        // root, fills rootLayout.
        super(bindingComponent, root, 0
            , (FloatingActionButton) bindings[2]
            , (FloatingActionButton) bindings[1]
            , (AppCompatImageView) bindings[5]
            , (AppCompatImageView) bindings[12]
            , (View) bindings[3]
            , (LinearLayout) bindings[8]
            , (RelativeLayout) bindings[11]
            , (RecyclerView) bindings[10]
            , (LinearLayout) bindings[4]
            , (MaterialProgressBar) bindings[6]
            , (CoordinatorLayout) bindings[0]
            , (View) bindings[15]
            , (RevealLayout) bindings[14]
            , (TextView) bindings[7]
            , (TextView) bindings[9]
            , (TextView) bindings[13]
            );
        // Clears the tags used to place the three tag-found views; the id-found views carry no
        // binding tag to clear.
        this.primaryFab.setTag(null);
        this.secondaryFab.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x2 over any earlier bits. A pending 0x1 is not needed, because 0x2
                // makes both color steps and the inset step run.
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
        // Accepts null, and the next pass then turns both colors into 0.
        this.palette = palette;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Uses id 1, the same id setVariable accepts, so the notification and the variable agree.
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
            // Taking and zeroing under one lock means a setPalette during this pass schedules a
            // new pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int javaLangObjectNullableInt0 = 0;
        int javaLangObjectNullableInt1 = 0;
        ThemeColors javaLangObjectNullablePalette = this.palette;
        // Both colors are read together, so a palette with a new accent and primary is applied in
        // one pass.
        if ((dirtyFlags & 0x3L) != 0) {
            // read palette != null ? palette.getAccentColor() : 0
            javaLangObjectNullableInt0 = javaLangObjectNullablePalette != null ? javaLangObjectNullablePalette.getAccentColor() : 0;
            // read palette != null ? palette.getPrimaryColor() : 0
            javaLangObjectNullableInt1 = javaLangObjectNullablePalette != null ? javaLangObjectNullablePalette.getPrimaryColor() : 0;
        }
        // Runs only on a full invalidate. For example, setPalette after the first pass leaves 0x1,
        // and 0x1 & 0x2 = 0, so the insets are not applied again.
        if ((dirtyFlags & 0x2L) != 0) {
            // Both floating buttons get the identical set of eight flags.
            ViewFlags.setInsetsPaddingAndMargin(this.primaryFab, false, false, false, false, false, false, true, true);
            ViewFlags.setInsetsPaddingAndMargin(this.secondaryFab, false, false, false, false, false, false, true, true);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null palette, 0 reaches FabTinter.tint for the secondary button.
            FabTinter.tint(this.secondaryFab, javaLangObjectNullableInt0);
            // The primary color becomes a ColorDrawable background; 0 gives a fully transparent
            // one.
            ViewBindingAdapter.setBackground(this.rootLayout, Converters.convertColorToDrawable(javaLangObjectNullableInt1));
        }
    }
}
