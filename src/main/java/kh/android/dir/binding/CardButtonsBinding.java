/*
 * Binds the card-with-buttons layout to a ThemeColors palette and paints both button texts with
 * its accent color. Construction maps the layout's views into an array, clears their binding tags
 * and calls invalidateAll. setVariable stores the palette and sets dirty bit 0x1, and
 * invalidateAll sets bit 0x2; each then schedules executeBindings. executeBindings takes and
 * clears the flags under the same lock and rebinds when either bit is set.
 */
package kh.android.dir.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.ButtonBarLayout;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.taotao.cleaner.R;

import kh.android.dir.theme.ThemeColors;

@SuppressWarnings("unchecked")
public class CardButtonsBinding extends ButtonBarBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps view ids to slots in the bindings array: icon, text1, text2 and the button bar take
        // slots 3 to 6. Slots 0 to 2 are left for the card root and the two buttons, which
        // mapBindings places by their binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(android.R.id.icon, 3);
        sViewsWithIds.put(android.R.id.text1, 4);
        sViewsWithIds.put(android.R.id.text2, 5);
        sViewsWithIds.put(R.id.button_bar, 6);
    }
    // views
    @NonNull
    private final CardView cardView;
    // dirty flags
    private long mDirtyFlags = -1L;

    public CardButtonsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for seven slots, 0 to 6, which is exactly the range the private constructor
        // indexes.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private CardButtonsBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Slot 1 becomes the left button and slot 2 the right. The zero tracks no observable
        // fields, which fits onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (AppCompatButton) bindings[1]
            , (ButtonBarLayout) bindings[6]
            , (AppCompatButton) bindings[2]
            , (ImageView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            );
        // Clears the binding tags that mapBindings read to place these views in their slots.
        this.leftButton.setTag(null);
        this.rightButton.setTag(null);
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        // Stores this binding on the root view so it can be looked up again from that view.
        setRootTag(root);
        // Marks every binding dirty and schedules the first pass, so the buttons are colored even
        // if no palette is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 is dropped. That loses nothing,
                // because 0x2 alone already passes the 0x3 test in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Only the local flags are checked, since sIncludes is null and there are no child
            // bindings to ask.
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
            this.palette = (ThemeColors) variable;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            // Notifies property id 1 before the rebind is scheduled, so listeners hear of the new
            // palette even if no pass has run yet.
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
            // Copying and then zeroing under the lock means a setVariable that lands during this
            // pass sets a fresh bit and gets another pass, instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int javaLangObjectNullableInt0 = 0;
        ThemeColors javaLangObjectNullablePalette = this.palette;
        // Mask 0x3 fires on a palette change (0x1) or a full invalidate (0x2). For example, a
        // palette set on a fresh binding leaves 0x2 | 0x1 = 0x3, which passes. A null palette
        // yields 0, which is fully transparent in ARGB.
        if ((dirtyFlags & 0x3L) != 0) {
            // read palette != null ? palette.getAccentColor() : 0
            javaLangObjectNullableInt0 = javaLangObjectNullablePalette != null ? javaLangObjectNullablePalette.getAccentColor() : 0;
        }
        // Both buttons receive the same value, so their text colors always match after a pass.
        if ((dirtyFlags & 0x3L) != 0) {
            this.leftButton.setTextColor(javaLangObjectNullableInt0);
            this.rightButton.setTextColor(javaLangObjectNullableInt0);
        }
    }
}
