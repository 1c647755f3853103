/*
 * Declares the abstract binding for a layout around one RelativeLayout, which it keeps as a public
 * final field. Subclasses implement setPalette and store the palette in the protected field for
 * their bind pass.
 */
package kh.android.dir.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import kh.android.dir.theme.ThemeColors;

public abstract class RelativeLayoutBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout relativeLayout;

    protected RelativeLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RelativeLayout relativeLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.relativeLayout = relativeLayout;
    }
public abstract void setPalette(ThemeColors palette);
/**
 * Null until setPalette runs, and TintedRelativeBinding then paints color 0.
 */
protected ThemeColors palette;
}
