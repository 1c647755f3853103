/*
 * Typed handle for an entity header layout. The constructor receives the located views and keeps
 * the link button, the share button and the header container as public fields. mModel holds the
 * theme colors that setModel supplies, and the implementation tints both buttons from them.
 */
package kh.android.dir.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import kh.android.dir.theme.ThemeColors;

public abstract class EntityHeaderBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton linkButton;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final RelativeLayout headerLayout;

  /**
   * Set by setModel in the implementation and read whenever the bindings run.
   */
  protected ThemeColors mModel;

  protected EntityHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton linkButton, ImageButton shareButton, RelativeLayout headerLayout,
      ImageView entityHeaderIcon, LinearLayout entityHeaderLinks,
      TextView entityHeaderSummary, TextView entityHeaderTitle, TextView installType) {
    super(_bindingComponent, _root, _localFieldCount);
    this.linkButton = linkButton;
    this.shareButton = shareButton;
    this.headerLayout = headerLayout;
  }

  public abstract void setModel(@Nullable ThemeColors model);
}
