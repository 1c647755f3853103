/*
 * Declares the abstract binding for an email and serial input form. It keeps both edit fields and
 * the serial input layout as public final fields. Subclasses implement setPalette and store the
 * palette in the protected field for their bind pass.
 */
package kh.android.dir.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import kh.android.dir.theme.ThemeColors;

public abstract class TextInputBinding extends ViewDataBinding {
    @NonNull
    public final TextInputEditText emailField;
    @NonNull
    public final TextInputLayout serialLayout;
    @NonNull
    public final TextInputEditText serialField;

    /**
     * The email input layout is accepted but not kept; only the serial layout is stored.
     */
    protected TextInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextInputEditText emailField, TextInputLayout emailLayout, TextInputLayout serialLayout,
        TextInputEditText serialField) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emailField = emailField;
        this.serialLayout = serialLayout;
        this.serialField = serialField;
    }
public abstract void setPalette(ThemeColors palette);
/**
 * Null until setPalette runs, and TextInputFormBinding then tints with color 0.
 */
protected ThemeColors palette;
}
