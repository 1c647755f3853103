/*
 * Binds a list screen's views (a coordinator layout, a floating action button, an included loading
 * view and a recycler view) to a ThemeColors model, and tints the button with the model's accent
 * color. The constructor finds the views, then invalidateAll marks everything dirty and requests a
 * rebind. setVariable stores a new model and sets its own dirty bit. executeBindings then takes
 * and clears the flags under the object lock and, if either bit is set, reads the accent color and
 * tints the button.
 */
package kh.android.dir.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.taotao.cleaner.R;

public class ListFragmentBinding extends ListLayoutBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps view ids to binding slots: the included loading view goes to slot 2 and the list to slot
   * 3, while slots 0 and 1 are found by tag instead.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.include_loading, 2);
    sViewsWithIds.put(R.id.list, 3);
  }

  /**
   * Bit 0x1 means the model changed and bit 0x2 means a full rebind; starting at -1 sets every
   * bit, so hasPendingBindings is true before the first bind.
   */
  private long mDirtyFlags = -1L;

  public ListFragmentBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private ListFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
        , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[1]
        , (android.view.View) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[3]
        );
    this.coordinator.setTag(null);
    this.fab.setTag(null);
    setRootTag(root);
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

  // Variable id 1 is this layout's ThemeColors. There is no setter for it, so it is stored and
  // rebound here the way a generated setter would do it.
  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (variableId == 1) {
      this.mModel = (kh.android.dir.theme.ThemeColors) variable;
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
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
      mDirtyFlags = 0;
    }
    kh.android.dir.theme.ThemeColors model = mModel;
    // Left at 0 when no model is set, so the button is then tinted with color 0 rather than
    // skipped.
    int modelAccentColor = 0;

    if ((dirtyFlags & 0x3L) != 0) {
      if (model != null) {
        // read model.accentColor
        modelAccentColor = model.getAccentColor();
      }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      kh.android.dir.ui.widgets.FabTinter.tint(this.fab, modelAccentColor);
    }
  }
}
