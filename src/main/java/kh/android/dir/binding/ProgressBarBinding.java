/*
 * Typed handle for a layout holding a single MaterialProgressBar, exposed as a public field, plus
 * the theme colors in mModel that the implementation uses to tint it.
 */
package kh.android.dir.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import kh.android.dir.theme.ThemeColors;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public abstract class ProgressBarBinding extends ViewDataBinding {
  @NonNull
  public final MaterialProgressBar progressBar;

  protected ThemeColors mModel;

  protected ProgressBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
  }

  public abstract void setModel(@Nullable ThemeColors model);
}
