/*
 * Abstract base that holds the list layout's four views as final fields, plus the ThemeColors
 * model that subclasses bind from. The subclass constructor hands in the views after it has
 * located them.
 */
package kh.android.dir.binding;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import kh.android.dir.theme.ThemeColors;

public abstract class ListLayoutBinding extends ViewDataBinding {
  public final CoordinatorLayout coordinator;

  public final FloatingActionButton fab;

  public final View loadingView;

  public final RecyclerView list;

  /**
   * Set by setVariable in the subclass and read in executeBindings.
   */
  protected ThemeColors mModel;

  protected ListLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CoordinatorLayout coordinator, FloatingActionButton fab, View loadingView,
      RecyclerView list) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coordinator = coordinator;
    this.fab = fab;
    this.loadingView = loadingView;
    this.list = list;
  }
}
