/*
 * Binds the email and serial input form to a ThemeColors palette, tinting both edit fields'
 * backgrounds with the accent color from API 21 up. setPalette sets dirty bit 0x1 and
 * invalidateAll sets 0x2. Each schedules executeBindings, which takes and clears the flags under
 * the lock and reapplies the tint when either bit is set.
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

@SuppressWarnings("unchecked")
public class TextInputFormBinding extends TextInputBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The two input layouts take slots 3 and 4. The root and the two edit fields in slots 0 to
        // 2 are placed by their tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.text_input_email, 3);
        sViewsWithIds.put(R.id.text_input_serial, 4);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    // dirty flags
    private long mDirtyFlags = -1L;

    public TextInputFormBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots, 0 to 4, cover every index the private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private TextInputFormBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Slot 1 is the email field and slot 2 the serial field; slot 3 holds the email layout and
        // slot 4 the serial layout.
        super(bindingComponent, root, 0
            , (TextInputEditText) bindings[1]
            , (TextInputLayout) bindings[3]
            , (TextInputLayout) bindings[4]
            , (TextInputEditText) bindings[2]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the binding tags on the three tag-found views.
        this.rootLayout.setTag(null);
        this.emailField.setTag(null);
        this.serialField.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x2 over a pending 0x1, and either value still passes the 0x3 test.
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
        // Accepts null, which leads to color 0 on the next pass.
        this.palette = palette;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies id 1, the id setVariable routes to this method.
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
            // Zeroing under the lock means a palette set during this pass triggers another pass.
            mDirtyFlags = 0;
        }
        int javaLangObjectNullableInt0 = 0;
        ThemeColors javaLangObjectNullablePalette = this.palette;
        // For example, a fresh binding given a palette holds 0x3 and reads the accent; a null
        // palette leaves 0.
        if ((dirtyFlags & 0x3L) != 0) {
            // read palette != null ? palette.getAccentColor() : 0
            javaLangObjectNullableInt0 = javaLangObjectNullablePalette != null ? javaLangObjectNullablePalette.getAccentColor() : 0;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // View.setBackgroundTintList needs API 21, so older devices keep their default field
            // tint.
            if (getBuildSdkInt() >= 21) {
                // Each field gets its own ColorStateList built from the same accent color.
                this.emailField.setBackgroundTintList(Converters.convertColorToColorStateList(javaLangObjectNullableInt0));
                this.serialField.setBackgroundTintList(Converters.convertColorToColorStateList(javaLangObjectNullableInt0));
            }
        }
    }
}
