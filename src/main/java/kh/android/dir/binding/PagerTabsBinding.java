/*
 * Binds a tab strip over a view pager to a ThemeColors palette. The primary color fills the tab
 * strip background, and the accent color is handed to ViewTinter. The base class declares no
 * setPalette, so setVariable stores the palette, sets dirty bit 0x1, notifies and schedules the
 * rebind itself. invalidateAll sets bit 0x2. executeBindings takes and clears the flags under the
 * lock and applies both colors when either bit is set.
 */
package kh.android.dir.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.taotao.cleaner.R;

import kh.android.dir.theme.ThemeColors;
import kh.android.dir.ui.widgets.ViewTinter;

@SuppressWarnings("unchecked")
public class PagerTabsBinding extends TabPagerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the pager is found by id, in slot 2. The root in slot 0 and the tab layout in slot
        // 1 are placed by their tags.
        sViewsWithIds.put(R.id.pager, 2);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    // dirty flags
    private long mDirtyFlags = -1L;

    public PagerTabsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots, 0 to 2, match the highest index read in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private PagerTabsBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Slot 2 is passed as the pager and slot 1 as the tab layout. The base class keeps only
        // the tab layout.
        super(bindingComponent, root, 0
            , (ViewPager) bindings[2]
            , (TabLayout) bindings[1]
            );
        // The root is stored only here as a private field.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Only the tag-found views have their binding tags cleared; the pager keeps its tag.
        this.tabLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x2 over any pending 0x1, which still passes the 0x3 mask below.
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

    // Variable id 1 is this layout's ThemeColors. There is no setter for it, so it is stored and
    // rebound here the way a generated setter would do it.
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 1) {
            // A value that is not a ThemeColors throws ClassCastException here, before any flag is
            // set. Null is stored and turns into color 0.
            this.palette = (ThemeColors) variable;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            // Notifies before scheduling, the same order the other bindings' setPalette methods
            // use.
            notifyPropertyChanged(1);
            super.requestRebind();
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
            // Taking and zeroing under the lock keeps a setVariable call that arrives mid-pass for
            // the next pass.
            mDirtyFlags = 0;
        }
        int javaLangObjectNullableInt0 = 0;
        int javaLangObjectNullableInt1 = 0;
        ThemeColors javaLangObjectNullablePalette = this.palette;
        // For example, setVariable on a fresh binding gives 0x2 | 0x1 = 0x3 and both colors are
        // read. A null palette leaves both at 0.
        if ((dirtyFlags & 0x3L) != 0) {
            // read palette != null ? palette.getAccentColor() : 0
            javaLangObjectNullableInt0 = javaLangObjectNullablePalette != null ? javaLangObjectNullablePalette.getAccentColor() : 0;
            // read palette != null ? palette.getPrimaryColor() : 0
            javaLangObjectNullableInt1 = javaLangObjectNullablePalette != null ? javaLangObjectNullablePalette.getPrimaryColor() : 0;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The primary color becomes a ColorDrawable background, and the accent goes to
            // ViewTinter. With a null palette, both calls get 0.
            ViewBindingAdapter.setBackground(this.tabLayout, Converters.convertColorToDrawable(javaLangObjectNullableInt1));
            ViewTinter.tint(this.tabLayout, javaLangObjectNullableInt0);
        }
    }
}
