/*
 * Connects the main drawer layout to the binding framework without binding any values: setModel
 * ignores its argument and executeBindings only clears the dirty flags. The constructor still maps
 * the views and calls invalidateAll, so one empty pass runs after construction.
 */
package kh.android.dir.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.taotao.cleaner.R;

import kh.android.dir.theme.ThemeColors;

public class MainDrawerBindingImpl extends MainDrawerBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Slot 1 is the toolbar and slot 2 is the navigation view; slot 0, the DrawerLayout, is not in
   * this map.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.left_drawer, 2);
  }

  // 0x2: full rebind
  private long mDirtyFlags = -1L;

  public MainDrawerBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // 3 slots cover indices 0 through 2.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private MainDrawerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (DrawerLayout) bindings[0]
        , (NavigationView) bindings[2]
        , (Toolbar) bindings[1]
        );
    // Only the drawer's tag is cleared; the other two views are found by id.
    this.drawerLayout.setTag(null);
    setRootTag(root);
    // From here on, hasPendingBindings reports true until executeBindings runs.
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
    // Any other id returns false, which the framework reads as a variable this layout does not
    // declare.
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
      // No view here depends on a variable, so clearing the flags is the whole pass; afterwards
      // hasPendingBindings returns false.
      mDirtyFlags = 0;
    }
  }
}
