/*
 * Shows one emoji centered on a fullscreen window with the wallpaper as background, and counts
 * clicks and key presses on it. The first click or key press fades a second emoji over it. After
 * five clicks a long press opens a dialog, and the next such long press closes the screen. From
 * the third key press on, each press performs a click, or a long click once more than five clicks
 * have been counted.
 */
package kh.android.dir.egg;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.taotao.cleaner.R;

/**
 * Easter egg screen: an emoji over the wallpaper that reacts to clicks and key presses
 */

public class EasterEggActivity extends AppCompatActivity {
    /**
     * Counts key-down events other than Back on the emoji.
     */
    int keyCount;
    int clickCount;
    Interpolator fadeInterpolator = PathInterpolatorCompat.create(0.0f, 0.0f, 0.5f, 1.0f);
    /**
     * Set once the dialog has been shown; the next long press after that finishes the activity.
     */
    boolean unlocked = false;
    private int rippleResId;
    FrameLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(R.attr.selectableItemBackgroundBorderless, value, true);
        // The borderless ripple from the theme becomes the emoji's background, so presses show
        // feedback.
        rippleResId = value.resourceId;
        // Window features must be requested before setContentView, which is why this comes first
        // and the content view last.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        try {
            Drawable wallpaper = WallpaperManager.getInstance(this).getDrawable();
            getWindow().setBackgroundDrawable(wallpaper);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rootLayout = new FrameLayout(this);
        setContentView(rootLayout);
    }

    public static Drawable loadDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    @Override
    public void onAttachedToWindow() {
        // Width and height in pixels, as FrameLayout.LayoutParams takes them.
        final int size = 238;
        final AppCompatImageView view = new AppCompatImageView(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setTranslationZ(20.0F);
        }
        view.setScaleX(0.5F);
        view.setScaleY(0.5F);
        view.setAlpha(0.0F);
        Drawable imgDrawable = loadDrawable(this, R.drawable.emoji_635);
        view.setBackgroundResource(rippleResId);
        view.setImageDrawable(imgDrawable);
        view.setClickable(true);
        view.setOnClickListener(new ClickHandler(this, view));
        view.setFocusable(true);
        // Focus lets the key listener below receive key events.
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                // Back is not consumed, so it still leaves the screen.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return false;
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCount == 0)
                        showOverlay(view);
                    keyCount++;
                    // For example, presses 1 and 2 only count, and the first also shows the
                    // overlay. From press 3 each press clicks and raises clickCount, and once
                    // clickCount exceeds five each press becomes a long click.
                    if (keyCount > 2) {
                        if (clickCount > 5)
                            view.performLongClick();
                        else
                            view.performClick();
                    }
                    return true;
                }
                return false;
            }
        });
        rootLayout.addView(view, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        // The emoji grows from half size and fades in over 500 ms, after an 800 ms delay.
        view.animate().scaleX(1).scaleY(1).alpha(1).setInterpolator(fadeInterpolator)
                .setDuration(500).setStartDelay(800).start();
    }

    public void showOverlay(AppCompatImageView view) {
        //@formatter:off
        Drawable overlay = loadDrawable(this, R.drawable.emoji_636);
        // The bounds are fixed to the view's size at this moment.
        overlay.setBounds(0, 0, view.getWidth(), view.getHeight());
        overlay.setAlpha(0x00);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The view overlay draws above the image; below API 18 the overlay replaces the image
            // instead.
            view.getOverlay().add(overlay);
        } else {
            view.setImageDrawable(overlay);
        }
        // The animator drives Drawable.setAlpha, fading from the 0 set above to 255 over 300 ms.
        Animator animator = ObjectAnimator.ofInt(overlay, "alpha", 0xff);
        animator.setInterpolator(fadeInterpolator);
        animator.setDuration(300).start();
        //@formatter:on
    }

    class ClickHandler implements View.OnClickListener {
        final EasterEggActivity activity;
        final AppCompatImageView view;

        ClickHandler(EasterEggActivity activity, AppCompatImageView view) {
            this.activity = activity;
            this.view = view;
        }

        @Override
        public void onClick(View view) {
            if (activity.clickCount == 0)
                activity.showOverlay(this.view);
            // Each click installs a new long-click listener; none is set before the first click,
            // so long presses do nothing until then.
            this.view.setOnLongClickListener(new LongClickHandler(this));
            activity.clickCount += 1;
        }

        class LongClickHandler implements View.OnLongClickListener {
            final ClickHandler clickHandler;

            LongClickHandler(ClickHandler clickHandler) {
                this.clickHandler = clickHandler;
            }

            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unhandled until five clicks have been
                // counted.
                if (clickHandler.activity.clickCount < 5)
                    return false;
                // first long press shows a dialog, the next one closes the screen
                clickHandler.view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (clickHandler.activity.unlocked) {
                            clickHandler.activity.finish();
                        } else {
                            AppCompatImageView iconView = new AppCompatImageView(clickHandler.activity);
                            iconView.setImageResource(R.drawable.emoji_635);
                            AlertDialog.Builder builder = new AlertDialog.Builder(clickHandler.activity);
                            builder.setView(iconView);
                            builder.setTitle(" ");
                            builder.setPositiveButton("好耶~", null);
                            builder.show();
                            clickHandler.activity.unlocked = true;
                        }
                    }
                });
                return true;
            }

        }

    }
}
