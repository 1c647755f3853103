/*
 * Typed handle for a two-line item with an icon. The constructor receives the icon and two text
 * views and keeps the icon as a public field, while mModel holds the theme colors that the
 * implementation uses to tint it.
 */
package kh.android.dir.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import kh.android.dir.theme.ThemeColors;

public abstract class TwoLineIconItemBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView icon;

  protected ThemeColors mModel;

  protected TwoLineIconItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView icon, TextView text1, TextView text2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
  }

  public abstract void setModel(@Nullable ThemeColors model);
}
