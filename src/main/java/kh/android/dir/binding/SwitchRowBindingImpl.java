/*
 * Binds a ThemeColors model to a switch row: the switch is tinted with the accent color, and the
 * main layout's background becomes the primary dark color. The constructor maps six view slots,
 * clears the tags on the root, the main layout and the switch, links the stub to this binding and
 * marks everything dirty. setModel and invalidateAll feed bits into mDirtyFlags. Each
 * executeBindings pass consumes them, applies both colors, then rebinds whatever layout the stub
 * has inflated.
 */
package kh.android.dir.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class SwitchRowBindingImpl extends SwitchRowBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * R.id.layout_main maps to slot 3, which becomes the container field; slot 1, which is not in
   * this map, is the ConstraintLayout passed as layoutMain.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.layout_main, 3);
    sViewsWithIds.put(android.R.id.text1, 4);
    sViewsWithIds.put(R.id.stub, 5);
  }

  @NonNull
  private final ConstraintLayout rootLayout;

  // 0x1: model changed, 0x2: full rebind
  private long mDirtyFlags = -1L;

  public SwitchRowBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // Asks for 6 slots, indices 0 through 5.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private SwitchRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (SwitchCompat) bindings[2]
        , (LinearLayout) bindings[3]
        , (ConstraintLayout) bindings[1]
        , new ViewStubProxy((ViewStub) bindings[5])
        , (TextView) bindings[4]
        );
    this.switchView.setTag(null);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Slot 1, held in layoutMain, is the view whose background executeBindings sets.
    this.layoutMain.setTag(null);
    // Lets the stub's inflated binding treat this one as its parent, so executeBindings can rebind
    // it.
    this.stubHolder.setContainingBinding(this);
    setRootTag(root);
    // Ensures the first pass paints the switch and the background even if setModel is never
    // called.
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
    // Set before the dirty bit so the rebind reads this model.
    this.mModel = Model;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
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
      // Reading and clearing in one lock means a setModel during the pass leaves a new bit rather
      // than being wiped.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    ThemeColors model = mModel;
    int modelPrimaryDarkColor = 0;
    int modelAccentColor = 0;
    // With a null model both colors stay 0, and the background then becomes a fully transparent
    // ColorDrawable.
    if ((dirtyFlags & 0x3L) != 0) {
      if (model != null) {
        // read model.accentColor
        modelAccentColor = model.getAccentColor();
        // read model.primaryDarkColor
        modelPrimaryDarkColor = model.getPrimaryDarkColor();
      }
    }

    if ((dirtyFlags & 0x3L) != 0) {
      ColorTintHelper.tintSwitch(this.switchView, modelAccentColor);
      // For example, a primary dark of 0xFF303F9F fills layoutMain with that opaque color,
      // replacing any background the layout set.
      ViewBindingAdapter.setBackground(this.layoutMain, Converters.convertColorToDrawable(modelPrimaryDarkColor));
    }
    // rebind the inflated stub layout, if any
    if (stubHolder.getBinding() != null) {
      // Runs on every pass regardless of the flags, keeping the inflated stub layout's bindings
      // current.
      executeBindingsOn(stubHolder.getBinding());
    }
  }
}
