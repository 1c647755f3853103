/*
 * Declares the typed handle for a checkable row layout. A subclass receives the views it has
 * already located through this constructor and keeps five of them as public fields. The theme
 * colors are held in mModel, which callers fill through setModel; the implementation stores the
 * value there and schedules the views to be retinted.
 */
package kh.android.dir.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import kh.android.dir.theme.ThemeColors;

public abstract class CheckableItemBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout layoutCheckRoot;

  @NonNull
  public final LinearLayout layoutMain;

  @NonNull
  public final ViewStubProxy stubHolder;

  @NonNull
  public final SwitchCompat switchView;

  @NonNull
  public final ConstraintLayout rowRootReplace;

  /**
   * Holds the last value passed to setModel and stays null until then; the implementation binds
   * colors of 0 while it is null.
   */
  protected ThemeColors mModel;

  protected CheckableItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwitchCompat switchView, AppCompatImageView icon, FrameLayout layoutCheckRoot,
      LinearLayout layoutMain, ViewStubProxy stubHolder, ConstraintLayout rowRootReplace,
      TextView text1, TextView text2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.switchView = switchView;
    this.layoutCheckRoot = layoutCheckRoot;
    this.layoutMain = layoutMain;
    this.stubHolder = stubHolder;
    this.rowRootReplace = rowRootReplace;
  }

  public abstract void setModel(@Nullable ThemeColors model);
}
