/*
 * Binds the HTML-text-with-input form to a ThemeColors palette. The accent color is used for the
 * link color of the HTML text and, from API 21 up, for the edit field's background tint.
 * setPalette sets dirty bit 0x1 and invalidateAll sets 0x2. Each schedules executeBindings, which
 * takes and clears the flags under the lock and reapplies the accent when either bit is set.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.taotao.cleaner.R;

import kh.android.dir.theme.ThemeColors;
import kh.android.dir.ui.widgets.HtmlTextView;

@SuppressWarnings("unchecked")
public class HtmlInputFormBinding extends HtmlInputBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the input layout is found by id, in slot 3. Slots 0 to 2 are the root, HTML text
        // and edit field, which mapBindings places by their tags.
        sViewsWithIds.put(R.id.text_input_serial, 3);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    // dirty flags
    private long mDirtyFlags = -1L;

    public HtmlInputFormBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots, 0 to 3, cover every index read by the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private HtmlInputFormBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The input layout comes from slot 3, the HTML text from slot 2 and the edit field from
        // slot 1.
        super(bindingComponent, root, 0
            , (TextInputLayout) bindings[3]
            , (HtmlTextView) bindings[2]
            , (TextInputEditText) bindings[1]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the binding tags on the three tag-found views.
        this.rootLayout.setTag(null);
        this.htmlText.setTag(null);
        this.inputField.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x2 over any earlier bits, which still passes the 0x3 test in
                // executeBindings.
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
        // Accepts null, which makes the next pass apply color 0.
        this.palette = palette;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies id 1, the same id setVariable routes here.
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
            // Zeroing under the lock keeps a palette set during this pass for the following pass.
            mDirtyFlags = 0;
        }
        int javaLangObjectNullableInt0 = 0;
        ThemeColors javaLangObjectNullablePalette = this.palette;
        // Either bit triggers the read. For example, a fresh binding given a palette has 0x2 | 0x1
        // = 0x3; null gives 0.
        if ((dirtyFlags & 0x3L) != 0) {
            // read palette != null ? palette.getAccentColor() : 0
            javaLangObjectNullableInt0 = javaLangObjectNullablePalette != null ? javaLangObjectNullablePalette.getAccentColor() : 0;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The link color is applied on every API level, unlike the tint below.
            this.htmlText.setLinkTextColor(javaLangObjectNullableInt0);
            // View.setBackgroundTintList exists only from API 21. Below that, only the link color
            // changes.
            if (getBuildSdkInt() >= 21) {
                this.inputField.setBackgroundTintList(Converters.convertColorToColorStateList(javaLangObjectNullableInt0));
            }
        }
    }
}
