/*
 * Registers the purchase screen layout with the binding framework while binding no values:
 * setModel discards its argument and executeBindings just resets the dirty flags. Construction
 * maps the five views, clears the root's tag, sets this binding as the root view's tag and
 * requests one initial pass.
 */
package kh.android.dir.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.taotao.cleaner.R;

import kh.android.dir.theme.ThemeColors;

public class PurchaseFragmentBindingImpl extends PurchaseFragmentBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Slots 1 to 4 come from these ids; slot 0, the ConstraintLayout root, does not.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.text_iab_help, 1);
    sViewsWithIds.put(R.id.recycler_features, 2);
    sViewsWithIds.put(R.id.card_start_buy, 3);
    sViewsWithIds.put(R.id.recycler_actions, 4);
  }

  @NonNull
  private final ConstraintLayout rootLayout;

  // 0x2: full rebind
  private long mDirtyFlags = -1L;

  public PurchaseFragmentBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // Asks for 5 slots, one for each index from 0 through 4.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private PurchaseFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The base lists the card (slot 3) first, then the action list (slot 4), the feature list
    // (slot 2) and the help text (slot 1), so the argument order follows the base rather than the
    // slot numbers.
    super(bindingComponent, root, 0
        , (CardView) bindings[3]
        , (RecyclerView) bindings[4]
        , (RecyclerView) bindings[2]
        , (TextView) bindings[1]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    // Only the root has a tag to clear here.
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Leaves mDirtyFlags at 0x2 until the first pass runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
  public void setModel(@Nullable ThemeColors Model) {
  }

  // Variable id 1 is this layout's ThemeColors, the id setModel passes to notifyPropertyChanged.
  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (variableId == 1) {
      setModel((ThemeColors) variable);
      return true;
    }
    // Any other id is rejected with false.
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
      // With no bound views, resetting the flags is all a pass does; this lets hasPendingBindings
      // return false.
      mDirtyFlags = 0;
    }
  }
}
