/*
 * Tints the dialog's positive button and its three text inputs with the accent color of a
 * ThemeColors model. The constructor fills 12 view slots, clears the tags of the root, the content
 * layout, the button and the inputs, and marks the binding fully dirty so a first pass runs.
 * setModel stores the model and adds the model-changed bit before requesting a rebind.
 * executeBindings snapshots the flags, reads the accent color and sets it as the background tint
 * list of each of the four views on API 21 and above.
 */
package kh.android.dir.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.taotao.cleaner.R;

import kh.android.dir.theme.ThemeColors;

public class RepoDialogBindingImpl extends RepoDialogBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Slots 6 to 11 are found by these ids; slots 0 to 5 (the root, the content layout, the three
   * inputs and the button) are not listed.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.include_loading, 6);
    sViewsWithIds.put(R.id.dialog_title, 7);
    sViewsWithIds.put(R.id.username_float_label, 8);
    sViewsWithIds.put(R.id.repo_float_label, 9);
    sViewsWithIds.put(R.id.tree_float_label, 10);
    sViewsWithIds.put(R.id.actions_container, 11);
  }

  @NonNull
  private final FrameLayout rootFrame;

  // 0x1: model changed, 0x2: full rebind
  private long mDirtyFlags = -1L;

  public RepoDialogBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // Asks for 12 slots, indices 0 through 11, since 11 is the highest index in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }

  private RepoDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The arguments follow the base constructor's order, so the slots appear out of sequence; for
    // example, the username input is slot 2 but is passed second to last.
    super(bindingComponent, root, 0
        , (FrameLayout) bindings[11]
        , (LinearLayout) bindings[1]
        , (TextView) bindings[7]
        , (View) bindings[6]
        , (Button) bindings[5]
        , (TextInputEditText) bindings[3]
        , (TextInputLayout) bindings[9]
        , (TextInputEditText) bindings[4]
        , (TextInputLayout) bindings[10]
        , (TextInputEditText) bindings[2]
        , (TextInputLayout) bindings[8]
        );
    this.contentLayout.setTag(null);
    this.positiveButton.setTag(null);
    // The root frame is kept only by this class and is not exposed through the base.
    this.rootFrame = (FrameLayout) bindings[0];
    this.rootFrame.setTag(null);
    this.repoInput.setTag(null);
    this.treeInput.setTag(null);
    this.usernameInput.setTag(null);
    setRootTag(root);
    // Sets mDirtyFlags to 0x2 so the first pass tints the views even with no model.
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
    // Written before the flag so the requested pass reads this model.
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
      // Clearing within the same lock as the read keeps a model change that arrives mid-pass for
      // the following pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    ThemeColors model = mModel;
    int modelAccentColor = 0;
    // Both the model-changed bit and the full-rebind bit lead here; a null model leaves the accent
    // at 0, a fully transparent color.
    if ((dirtyFlags & 0x3L) != 0) {
      if (model != null) {
        // read model.accentColor
        modelAccentColor = model.getAccentColor();
      }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      // setBackgroundTintList is only available from API 21, so below that this code does not
      // change the views' background tint.
      if (getBuildSdkInt() >= 21) {
        // A single-color state list applies the accent in every state, so focused or pressed
        // states get no separate color.
        this.positiveButton.setBackgroundTintList(Converters.convertColorToColorStateList(modelAccentColor));
        this.repoInput.setBackgroundTintList(Converters.convertColorToColorStateList(modelAccentColor));
        this.treeInput.setBackgroundTintList(Converters.convertColorToColorStateList(modelAccentColor));
        this.usernameInput.setBackgroundTintList(Converters.convertColorToColorStateList(modelAccentColor));
      }
    }
  }
}
