/*
 * Typed handle for the main drawer layout. It keeps only the DrawerLayout as a public field,
 * although the toolbar and navigation view are also passed to the constructor. setModel takes
 * theme colors, but the implementation stores none.
 */
package kh.android.dir.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import kh.android.dir.theme.ThemeColors;

public abstract class MainDrawerBinding extends ViewDataBinding {
  @NonNull
  public final DrawerLayout drawerLayout;

  protected MainDrawerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DrawerLayout drawerLayout, NavigationView leftDrawer, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
  }

  public abstract void setModel(@Nullable ThemeColors model);
}
