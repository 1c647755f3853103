/*
 * Draws the base drawer arrow, then a red dot at its top-right corner while the badge is visible,
 * with bold white text centered on the dot when text is non-empty. The dot's place and size follow
 * the bounds at draw time, but the text size is fixed once at construction.
 */
package kh.android.dir.drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

public class BadgeDrawable extends DrawerArrowDrawable {
    private boolean visible = true;
    private Paint backgroundPaint = new Paint();
    private Paint textPaint;
    private String text;

    public BadgeDrawable(Context context) {
        super(context);
        backgroundPaint.setColor(Color.RED);
        backgroundPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The text size is 30% of the intrinsic height, read once here.
        textPaint.setTextSize(getIntrinsicHeight()*0.3f);
    }

    public void setBadgeVisible(boolean visible) {
        // The drawable is redrawn only when the flag actually changes.
        if(this.visible != visible) {
            this.visible = visible;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if(!visible)
            return;
        Rect bounds = getBounds();
        float radius = 0.3f;
        float x = bounds.width()*0.85f;
        float y = bounds.height()*0.15f;
        // The center is at 85% of width and 15% of height, and the radius is 30% of width; for
        // 48x48 bounds that gives center (40.8, 7.2) and radius 14.4.
        canvas.drawCircle(x, y, bounds.width()*radius, backgroundPaint);
        if(text == null || text.length() == 0)
            return;
        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, x, y + textBounds.height()/2, textPaint);
    }
}
