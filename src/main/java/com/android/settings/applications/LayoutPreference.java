/*
 * A preference whose row shows one supplied view instead of the usual title and summary. The view
 * is inflated from the required layout attribute or passed to the constructor directly, and the
 * row itself is a fixed frame layout. Each bind moves that single view instance into whichever
 * frame is being bound, detaching it from any earlier parent first.
 */
package com.android.settings.applications;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.taotao.cleaner.R;

import kh.android.dir.Styleable;

public class LayoutPreference extends Preference {

    View layoutView;

    public LayoutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A resource id of 0 means the layout attribute is absent, and construction then ends with
        // IllegalArgumentException.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.Preference, 0, 0);
        int layoutId = a.getResourceId(Styleable.Preference_layout, 0);
        if (layoutId == 0) {
            throw new IllegalArgumentException("LayoutPreference requires a layout to be defined");
        }
        a.recycle();

        // Inflating with a null parent and attach set to false yields a detached view that
        // onBindViewHolder can add later.
        setLayoutView(LayoutInflater.from(getContext()).inflate(layoutId, null, false));
    }

    public LayoutPreference(Context context, View view) {
        super(context);
        setLayoutView(view);
    }

    private void setLayoutView(View view) {
        setLayoutResource(R.layout.layout_preference_frame);
        this.layoutView = view;
        // With this false, disabling the preference does not also disable the views inside the
        // row.
        setShouldDisableView(false);

    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressLint("RestrictedApi")
        @Override
        public void onClick(View v) {
            LayoutPreference.this.performClick(v);
        }
    };



    // Moves the held layout view into the frame of the bound holder.
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The whole row forwards clicks to the preference's own click handling, and is focusable
        // and clickable only while the preference is selectable.
        holder.itemView.setOnClickListener(clickListener);
        final boolean selectable = isSelectable();
        holder.itemView.setFocusable(selectable);
        holder.itemView.setClickable(selectable);

        // The cast requires holder.itemView to be a FrameLayout. An earlier binding may have left views
        // in it, so it is cleared first.
        FrameLayout frameHolder = (FrameLayout) holder.itemView;
        frameHolder.removeAllViews();
        // A view may have only one parent, and adding it while it is still attached to a frame
        // from an earlier holder would throw IllegalStateException.
        ViewGroup currParent = (ViewGroup) layoutView.getParent();
        if (currParent != null) {
            currParent.removeView(layoutView);
        }
        frameHolder.addView(layoutView);
    }
}
