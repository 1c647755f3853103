/*
 * Typed handle for a purchase screen layout. The constructor receives a card, two recycler views
 * and a help text view, and keeps only the help text as a public field. setModel takes theme
 * colors, which the implementation does not use.
 */
package kh.android.dir.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import kh.android.dir.theme.ThemeColors;

public abstract class PurchaseFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TextView textIabHelp;

  protected PurchaseFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cardStartBuy, RecyclerView recyclerActions, RecyclerView recyclerFeatures,
      TextView textIabHelp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textIabHelp = textIabHelp;
  }

  public abstract void setModel(@Nullable ThemeColors model);
}
