/*
 * Typed handle for a switch row layout. The constructor receives the switch, a container, the main
 * ConstraintLayout, a stub wrapper and a text view, and keeps the first four as public fields.
 * mModel holds the theme colors that setModel supplies; the implementation tints the switch and
 * paints the main layout from them.
 */
package kh.android.dir.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import kh.android.dir.theme.ThemeColors;

public abstract class SwitchRowBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ConstraintLayout layoutMain;

  /**
   * The layout behind this wrapper exists only once the stub has been inflated.
   */
  @NonNull
  public final ViewStubProxy stubHolder;

  @NonNull
  public final SwitchCompat switchView;

  protected ThemeColors mModel;

  protected SwitchRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwitchCompat switchView, LinearLayout container, ConstraintLayout layoutMain,
      ViewStubProxy stubHolder, TextView text1) {
    super(_bindingComponent, _root, _localFieldCount);
    this.switchView = switchView;
    this.container = container;
    this.layoutMain = layoutMain;
    this.stubHolder = stubHolder;
  }

  public abstract void setModel(@Nullable ThemeColors model);
}
