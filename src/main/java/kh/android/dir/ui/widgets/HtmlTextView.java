/*
 * Text view that takes HTML from a layout attribute, renders it as styled text, and can make its
 * links clickable.
 */
package kh.android.dir.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import kh.android.dir.Styleable;

/**
 * A view that provides display of text preformatted with HTML.
 *
 */
public class HtmlTextView extends AppCompatTextView {
    public HtmlTextView(Context context) {this(context, null);}
    public HtmlTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }
    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Values come from the layout first, then from the style behind defStyleAttr, which the
        // shorter constructors set to textViewStyle.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleable.HtmlTextView, defStyleAttr, 0);
        //noinspection deprecation
        if (a.hasValue(Styleable.HtmlTextView_html))
            setText(Html.fromHtml(a.getString(Styleable.HtmlTextView_html)));
        // Without a LinkMovementMethod, link spans from the HTML still render but ignore taps.
        if(a.getBoolean(Styleable.HtmlTextView_enableLinks, false)) {
            setMovementMethod(new LinkMovementMethod());
        }
        // The TypedArray must be recycled once it is read, after every attribute has been fetched.
        a.recycle();
    }
}
