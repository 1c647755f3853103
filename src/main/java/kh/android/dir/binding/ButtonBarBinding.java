/*
 * Holds the left and right buttons of a button-bar layout as public final fields, plus a protected
 * palette. A subclass fills the palette from setVariable and reads it in executeBindings. The
 * other views taken by the constructor are passed for typing only and are not stored here.
 */
package kh.android.dir.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.ButtonBarLayout;
import androidx.databinding.ViewDataBinding;

import kh.android.dir.theme.ThemeColors;

public abstract class ButtonBarBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatButton leftButton;
    @NonNull
    public final AppCompatButton rightButton;

    protected ButtonBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
        AppCompatButton leftButton, ButtonBarLayout buttonBar, AppCompatButton rightButton,
        ImageView icon, TextView text1, TextView text2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.leftButton = leftButton;
        this.rightButton = rightButton;
    }
/**
 * Holds the last ThemeColors set under variable id 1. It stays null until set, and
 * CardButtonsBinding reads null as color 0.
 */
protected ThemeColors palette;
}
