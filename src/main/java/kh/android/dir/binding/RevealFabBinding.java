/*
 * Declares the abstract binding for a floating button with a reveal layout, a centered layout and
 * a title text, kept as public final fields. Subclasses implement setPalette and keep the palette
 * in the protected field for their bind pass.
 */
package kh.android.dir.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import kh.android.dir.theme.ThemeColors;
import me.yugy.github.reveallayout.RevealLayout;

public abstract class RevealFabBinding extends ViewDataBinding {
    @NonNull
    public final FloatingActionButton fab;
    @NonNull
    public final RevealLayout revealLayout;
    @NonNull
    public final ConstraintLayout layoutCenter;
    @NonNull
    public final TextView titleText;

    /**
     * The icon view is accepted in the constructor but not kept as a field.
     */
    protected RevealFabBinding(Object _bindingComponent, View _root, int _localFieldCount,
        FloatingActionButton fab, ImageView icon, RevealLayout revealLayout,
        ConstraintLayout layoutCenter, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fab = fab;
        this.revealLayout = revealLayout;
        this.layoutCenter = layoutCenter;
        this.titleText = titleText;
    }
public abstract void setPalette(ThemeColors palette);
/**
 * Null until setPalette runs, and RevealFabFormBinding then passes 0 to the button tint.
 */
protected ThemeColors palette;
}
