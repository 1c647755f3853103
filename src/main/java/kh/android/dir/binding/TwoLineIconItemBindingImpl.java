/*
 * Tints the icon of a two-line item with the accent color of a ThemeColors model. The constructor
 * maps four view slots, clears the icon's and the root's tags and marks the binding fully dirty.
 * setModel stores the model and adds the model-changed bit. Each executeBindings pass takes and
 * clears the flags, reads the accent color and applies it as the icon's image tint list, on API 21
 * and above only.
 */
package kh.android.dir.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;

import kh.android.dir.theme.ThemeColors;

public class TwoLineIconItemBindingImpl extends TwoLineIconItemBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Slots 2 and 3 are the two text views found by id; slots 0 and 1, the root and the icon, are
   * not listed.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(android.R.id.text1, 2);
    sViewsWithIds.put(android.R.id.text2, 3);
  }

  @NonNull
  private final LinearLayout rootLayout;

  // 0x1: model changed, 0x2: full rebind
  private long mDirtyFlags = -1L;

  public TwoLineIconItemBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // Asks for 4 slots, indices 0 through 3.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private TwoLineIconItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (AppCompatImageView) bindings[1]
        , (TextView) bindings[2]
        , (TextView) bindings[3]
        );
    this.icon.setTag(null);
    // The root is a LinearLayout and is kept only by this class.
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // The first pass runs with mDirtyFlags at 0x2, so the icon is tinted even without a model.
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
    // Stored before the dirty bit so the next pass reads it.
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
      // Clearing inside the same lock keeps a model set mid-pass for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    ThemeColors model = mModel;
    int modelAccentColor = 0;
    // For example, a model with an accent of 0xFFFF5722 yields that color here, while a null model
    // leaves it at 0.
    if ((dirtyFlags & 0x3L) != 0) {
      if (model != null) {
        // read model.accentColor
        modelAccentColor = model.getAccentColor();
      }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      // setImageTintList exists only from API 21, so older devices skip the tint.
      if (getBuildSdkInt() >= 21) {
        this.icon.setImageTintList(Converters.convertColorToColorStateList(modelAccentColor));
      }
    }
  }
}
