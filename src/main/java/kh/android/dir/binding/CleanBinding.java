/*
 * Declares the abstract binding for the clean screen. It keeps its floating buttons, result and
 * message panels, list, progress views, reveal layout and texts as public final fields so screen
 * code can reach them directly. Subclasses implement setPalette, store the palette in the
 * protected field and apply it in their bind pass. The icon view taken by the constructor is not
 * stored.
 */
package kh.android.dir.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import kh.android.dir.theme.ThemeColors;
import me.yugy.github.reveallayout.RevealLayout;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public abstract class CleanBinding extends ViewDataBinding {
    /**
     * CleanConfirmBinding sets inset padding and margin on this button only during a full
     * invalidate.
     */
    @NonNull
    public final FloatingActionButton primaryFab;
    /**
     * CleanConfirmBinding tints this button with the palette's accent color on each palette pass.
     */
    @NonNull
    public final FloatingActionButton secondaryFab;
    @NonNull
    public final AppCompatImageView fullImage;
    @NonNull
    public final View confirmView;
    @NonNull
    public final LinearLayout resultsLayout;
    @NonNull
    public final RelativeLayout messageLayout;
    @NonNull
    public final RecyclerView listView;
    @NonNull
    public final LinearLayout progressLayout;
    @NonNull
    public final MaterialProgressBar progressBar;
    /**
     * CleanConfirmBinding paints this root's background with the palette's primary color.
     */
    @NonNull
    public final CoordinatorLayout rootLayout;
    @NonNull
    public final View resultsScrim;
    @NonNull
    public final RevealLayout revealLayout;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView fullText;

    protected CleanBinding(Object _bindingComponent, View _root, int _localFieldCount,
        FloatingActionButton primaryFab, FloatingActionButton secondaryFab, AppCompatImageView icon,
        AppCompatImageView fullImage, View confirmView, LinearLayout resultsLayout, RelativeLayout messageLayout,
        RecyclerView listView, LinearLayout progressLayout, MaterialProgressBar progressBar,
        CoordinatorLayout rootLayout, View resultsScrim, RevealLayout revealLayout, TextView titleText,
        TextView subtitleText, TextView fullText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.primaryFab = primaryFab;
        this.secondaryFab = secondaryFab;
        this.fullImage = fullImage;
        this.confirmView = confirmView;
        this.resultsLayout = resultsLayout;
        this.messageLayout = messageLayout;
        this.listView = listView;
        this.progressLayout = progressLayout;
        this.progressBar = progressBar;
        this.rootLayout = rootLayout;
        this.resultsScrim = resultsScrim;
        this.revealLayout = revealLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.fullText = fullText;
    }
/**
 * Implementations store the palette and schedule a rebind rather than coloring views at once.
 */
public abstract void setPalette(ThemeColors palette);
/**
 * Written by setPalette and read during the bind pass; null makes both colors 0 there.
 */
protected ThemeColors palette;
}
