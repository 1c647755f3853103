/*
 * Tints the link and share button icons of an entity header with the accent color of a ThemeColors
 * model. The constructor maps the header's views, clears the tags of the three tagged ones and
 * marks the binding fully dirty. setModel adds a model-changed bit and requests a rebind.
 * executeBindings takes the flags, reads the accent color and applies it as an image tint list,
 * but only on API 21 and above.
 */
package kh.android.dir.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;

import com.taotao.cleaner.R;

import kh.android.dir.theme.ThemeColors;

public class EntityHeaderBindingImpl extends EntityHeaderBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Slots 3 to 7 are found by these ids; slots 0 to 2, which hold the header and the two buttons,
   * are not listed here.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.entity_header_icon, 3);
    sViewsWithIds.put(R.id.entity_header_links, 4);
    sViewsWithIds.put(R.id.entity_header_title, 5);
    sViewsWithIds.put(R.id.install_type, 6);
    sViewsWithIds.put(R.id.entity_header_summary, 7);
  }

  // 0x1: model changed, 0x2: full rebind
  private long mDirtyFlags = -1L;

  public EntityHeaderBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // 8 slots cover indices 0 through 7.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private EntityHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The base parameter order puts the summary (slot 7) before the title (slot 5) and the install
    // type (slot 6), so the arguments follow the base, not the slot numbers.
    super(bindingComponent, root, 0
        , (ImageButton) bindings[1]
        , (ImageButton) bindings[2]
        , (RelativeLayout) bindings[0]
        , (ImageView) bindings[3]
        , (LinearLayout) bindings[4]
        , (TextView) bindings[7]
        , (TextView) bindings[5]
        , (TextView) bindings[6]
        );
    this.linkButton.setTag(null);
    this.shareButton.setTag(null);
    this.headerLayout.setTag(null);
    setRootTag(root);
    // Ensures the buttons are tinted in the first pass even if setModel is never called.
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
    this.mModel = Model;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Notifies property-change callbacks for variable 1.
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
      // Reading and clearing under one lock means a model set during this pass is not lost: it
      // leaves its own bit for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    ThemeColors model = mModel;
    int modelAccentColor = 0;
    // With a null model the accent stays 0, so the buttons get a fully transparent tint list.
    if ((dirtyFlags & 0x3L) != 0) {
      if (model != null) {
        // read model.accentColor
        modelAccentColor = model.getAccentColor();
      }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      // setImageTintList exists only from API 21, so on older devices this code leaves the icons
      // untinted.
      if (getBuildSdkInt() >= 21) {
        this.linkButton.setImageTintList(Converters.convertColorToColorStateList(modelAccentColor));
        this.shareButton.setImageTintList(Converters.convertColorToColorStateList(modelAccentColor));
      }
    }
  }
}
