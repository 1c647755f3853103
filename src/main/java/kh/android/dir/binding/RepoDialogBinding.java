/*
 * Typed handle for a dialog layout with three text inputs, each inside its own TextInputLayout,
 * plus a positive button, a title, an actions container, a content layout and a loading view. The
 * constructor stores each of the eleven views it receives as a public field. mModel holds the
 * theme colors for the implementation to apply.
 */
package kh.android.dir.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import kh.android.dir.theme.ThemeColors;

public abstract class RepoDialogBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout actionsContainer;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView dialogTitle;

  /**
   * Typed only as View, so callers must cast it to use anything beyond the View API.
   */
  @NonNull
  public final View includeLoading;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final TextInputEditText repoInput;

  /**
   * The inputs and their layouts are separate fields, and the implementation tints the inputs, not
   * the layouts.
   */
  @NonNull
  public final TextInputLayout repoLayout;

  @NonNull
  public final TextInputEditText treeInput;

  @NonNull
  public final TextInputLayout treeLayout;

  @NonNull
  public final TextInputEditText usernameInput;

  @NonNull
  public final TextInputLayout usernameLayout;

  /**
   * Null until setModel is called; while it is null, the implementation tints with color 0.
   */
  protected ThemeColors mModel;

  protected RepoDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout actionsContainer, LinearLayout contentLayout, TextView dialogTitle,
      View includeLoading, Button positiveButton, TextInputEditText repoInput,
      TextInputLayout repoLayout, TextInputEditText treeInput, TextInputLayout treeLayout,
      TextInputEditText usernameInput, TextInputLayout usernameLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionsContainer = actionsContainer;
    this.contentLayout = contentLayout;
    this.dialogTitle = dialogTitle;
    this.includeLoading = includeLoading;
    this.positiveButton = positiveButton;
    this.repoInput = repoInput;
    this.repoLayout = repoLayout;
    this.treeInput = treeInput;
    this.treeLayout = treeLayout;
    this.usernameInput = usernameInput;
    this.usernameLayout = usernameLayout;
  }

  public abstract void setModel(@Nullable ThemeColors model);
}
