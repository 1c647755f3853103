/*
 * Declares the abstract binding for an HTML text view above a text input. It keeps the input
 * layout, the HTML text view and the edit field as public final fields. Subclasses implement
 * setPalette and store the palette in the protected field for their bind pass.
 */
package kh.android.dir.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import kh.android.dir.theme.ThemeColors;
import kh.android.dir.ui.widgets.HtmlTextView;

public abstract class HtmlInputBinding extends ViewDataBinding {
    @NonNull
    public final TextInputLayout inputLayout;
    @NonNull
    public final HtmlTextView htmlText;
    @NonNull
    public final TextInputEditText inputField;

    protected HtmlInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextInputLayout inputLayout, HtmlTextView htmlText, TextInputEditText inputField) {
        super(_bindingComponent, _root, _localFieldCount);
        this.inputLayout = inputLayout;
        this.htmlText = htmlText;
        this.inputField = inputField;
    }
public abstract void setPalette(ThemeColors palette);
/**
 * Null until setPalette runs, and HtmlInputFormBinding then uses color 0.
 */
protected ThemeColors palette;
}
