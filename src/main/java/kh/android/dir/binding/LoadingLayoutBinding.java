/*
 * Abstract base for the loading row that keeps the progress bar as a final field, plus the
 * ThemeColors model that subclasses bind; setModel is left to the subclass.
 */
package kh.android.dir.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import kh.android.dir.theme.ThemeColors;

public abstract class LoadingLayoutBinding extends ViewDataBinding {
  public final MaterialProgressBar progressBar;

  protected ThemeColors mModel;

  protected LoadingLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialProgressBar progressBar, TextView messageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
  }
  public abstract void setModel(ThemeColors model);
}
