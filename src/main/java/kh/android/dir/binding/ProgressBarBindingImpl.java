/*
 * Tints a MaterialProgressBar with the accent color of a ThemeColors model. The constructor takes
 * the root and the bar from the two mapped slots, clears their tags and marks the binding fully
 * dirty. setModel stores the model and adds the model-changed bit. Each executeBindings pass
 * snapshots and clears the flags, then passes the accent color to
 * LoadingBindingAdapter.tintProgress.
 */
package kh.android.dir.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import kh.android.dir.theme.ThemeColors;
import kh.android.dir.ui.widgets.LoadingBindingAdapter;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ProgressBarBindingImpl extends ProgressBarBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // No view is looked up by id; both views come from the two slots that mapBindings fills.
    sViewsWithIds = null;
  }

  @NonNull
  private final ConstraintLayout rootLayout;

  // 0x1: model changed, 0x2: full rebind
  private long mDirtyFlags = -1L;

  public ProgressBarBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // Asks for 2 slots: slot 0 is the ConstraintLayout root and slot 1 is the progress bar.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private ProgressBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (MaterialProgressBar) bindings[1]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.progressBar.setTag(null);
    setRootTag(root);
    // Guarantees a first pass that tints the bar even when no model has been set.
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
    // Assigned before the flag and the rebind request, so the next pass sees this model.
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
      // The snapshot and the reset happen together under the lock, so a concurrent setModel is
      // kept for the next pass instead of being cleared.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    ThemeColors model = mModel;
    int modelAccentColor = 0;
    // Either bit, 0x1 or 0x2, triggers the read; a null model leaves the accent at 0.
    if ((dirtyFlags & 0x3L) != 0) {
      if (model != null) {
        // read model.accentColor
        modelAccentColor = model.getAccentColor();
      }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      // Runs on every pass that had pending flags, on any API level, unlike the tint-list setters
      // in the other bindings.
      LoadingBindingAdapter.tintProgress(this.progressBar, modelAccentColor);
    }
  }
}
