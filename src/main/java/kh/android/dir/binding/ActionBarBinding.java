/*
 * Declares the abstract action-bar binding over ViewDataBinding. Subclasses must implement
 * setPalette to take a ThemeColors. The constructor passes only the binding component, root view
 * and observable-field count to the base class.
 */
package kh.android.dir.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import kh.android.dir.theme.ThemeColors;

public abstract class ActionBarBinding extends ViewDataBinding {
    protected ActionBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button cancelButton, Button startButton, LinearLayout actionsLayout, TextView label) {
        super(_bindingComponent, _root, _localFieldCount);
    }
public abstract void setPalette(ThemeColors palette);
}
