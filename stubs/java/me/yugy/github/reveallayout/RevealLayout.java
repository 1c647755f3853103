// Stand-in for me.yugy.github:reveallayout's RevealLayout (not served): a FrameLayout whose content is shown or hidden at once, without the circular reveal animation.
package me.yugy.github.reveallayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public class RevealLayout extends FrameLayout {
    private boolean contentShown = true;

    public RevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isContentShown() {
        return contentShown;
    }

    /** Like the library's clip, a hidden layout neither draws nor touches its children. */
    public void setContentShown(boolean shown) {
        contentShown = shown;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (contentShown) {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return contentShown && super.dispatchTouchEvent(event);
    }

    public void show() {
        show(getWidth() / 2, getHeight() / 2, 0, null);
    }

    public void show(int x, int y, int duration) {
        show(x, y, duration, null);
    }

    /** The library reveals from (x, y) over duration ms; here the content appears at once. */
    public void show(int x, int y, int duration, Animation.AnimationListener listener) {
        reveal(true, listener);
    }

    public void hide(Animation.AnimationListener listener) {
        hide(getWidth() / 2, getHeight() / 2, 0, listener);
    }

    public void hide(int x, int y, int duration, Animation.AnimationListener listener) {
        reveal(false, listener);
    }

    private void reveal(boolean shown, Animation.AnimationListener listener) {
        if (listener != null) {
            listener.onAnimationStart(null);
        }
        setContentShown(shown);
        if (listener != null) {
            listener.onAnimationEnd(null);
        }
    }
}
