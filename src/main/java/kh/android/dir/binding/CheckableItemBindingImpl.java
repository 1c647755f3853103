/*
 * Binds a ThemeColors model to a checkable row: the switch and progress bar are tinted with the
 * accent color, and the row background is painted with the primary dark color. Construction
 * locates the views, clears their marker tags and calls invalidateAll, so the first scheduled
 * executeBindings applies colors even before any model is set. setModel and invalidateAll set bits
 * in mDirtyFlags under the object lock and request a rebind. executeBindings takes and clears
 * those bits, reads the model, pushes the colors to the views, then rebinds any layout the stub
 * has inflated.
 */
package kh.android.dir.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.taotao.cleaner.R;

import kh.android.dir.theme.ThemeColors;
import kh.android.dir.ui.widgets.ColorTintHelper;
import kh.android.dir.ui.widgets.LoadingBindingAdapter;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class CheckableItemBindingImpl extends CheckableItemBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps view ids to slots in the array that mapBindings returns; for example, R.id.stub goes to
   * slot 9, which the constructor wraps in a ViewStubProxy. Slots 0 to 3 are not in this map, and
   * the constructor takes the root, row, switch and progress bar from them.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.layout_main, 4);
    sViewsWithIds.put(android.R.id.icon, 5);
    sViewsWithIds.put(android.R.id.text1, 6);
    sViewsWithIds.put(android.R.id.text2, 7);
    sViewsWithIds.put(R.id.layout_check_root, 8);
    sViewsWithIds.put(R.id.stub, 9);
  }

  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Held only by this class, not by the base, and tinted together with the switch in
   * executeBindings.
   */
  @NonNull
  private final MaterialProgressBar progressBar;

  // 0x1: model changed, 0x2: full rebind
  private long mDirtyFlags = -1L;

  public CheckableItemBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // Asks for 10 slots, one more than the highest index, 9, in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private CheckableItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast assumes the view in that slot has that type, so changing the layout's view types
    // or ids needs matching changes here, or construction throws ClassCastException.
    super(bindingComponent, root, 0
        , (SwitchCompat) bindings[2]
        , (AppCompatImageView) bindings[5]
        , (FrameLayout) bindings[8]
        , (LinearLayout) bindings[4]
        , new ViewStubProxy((ViewStub) bindings[9])
        , (ConstraintLayout) bindings[1]
        , (TextView) bindings[6]
        , (TextView) bindings[7]
        );
    // Clears the tag that marked this view in the layout, now that the view is held in a field.
    this.switchView.setTag(null);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.progressBar = (MaterialProgressBar) bindings[3];
    this.progressBar.setTag(null);
    // Makes this binding the parent of whatever binding the stub inflates, so executeBindings can
    // rebind it.
    this.stubHolder.setContainingBinding(this);
    this.rowRootReplace.setTag(null);
    // Stores this binding as the root view's tag, so it can later be looked up from the view.
    setRootTag(root);
    // Marks everything dirty so the first pass binds default colors even if setModel is never
    // called.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Replaces the flags rather than ORing them, because a full rebind covers any pending model
      // change: 0x1 becomes 0x2, and both still match the 0x3 mask in executeBindings.
      mDirtyFlags = 0x2L;
    }
    // Schedules executeBindings instead of running it now.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any set bit counts, including the -1 the field holds before the constructor's
      // invalidateAll runs.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void setModel(@Nullable ThemeColors Model) {
    // The model is written before the flag so the rebind this triggers reads the new value; null
    // is accepted and leads to colors of 0.
    this.mModel = Model;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Tells registered property-change callbacks that variable 1 changed.
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  // Variable id 1 is this layout's ThemeColors, the id setModel passes to notifyPropertyChanged.
  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (variableId == 1) {
      setModel((ThemeColors) variable);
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
      // Snapshots and clears the flags inside one lock, so a setModel that arrives during this
      // pass sets a fresh bit and gets its own rebind.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    ThemeColors model = mModel;
    int modelPrimaryDarkColor = 0;
    int modelAccentColor = 0;
    // The 0x3 mask matches both a model change and a full rebind, so any pending work reads the
    // model; with a null model both colors stay 0, which Android treats as fully transparent.
    if ((dirtyFlags & 0x3L) != 0) {
      if (model != null) {
        // read model.accentColor
        modelAccentColor = model.getAccentColor();
        // read model.primaryDarkColor
        modelPrimaryDarkColor = model.getPrimaryDarkColor();
      }
    }

    if ((dirtyFlags & 0x3L) != 0) {
      // For example, an accent of 0xFF2196F3 tints the switch and the progress bar that blue,
      // while a primary dark of 0 leaves the row background transparent.
      ColorTintHelper.tintSwitch(this.switchView, modelAccentColor);
      LoadingBindingAdapter.tintProgress(this.progressBar, modelAccentColor);
      ViewBindingAdapter.setBackground(this.rowRootReplace, Converters.convertColorToDrawable(modelPrimaryDarkColor));
    }
    // rebind the inflated stub layout, if any
    if (stubHolder.getBinding() != null) {
      // Sits outside the dirty check, so the stub's binding is brought up to date on every pass,
      // even one with no flags set here.
      executeBindingsOn(stubHolder.getBinding());
    }
  }
}
