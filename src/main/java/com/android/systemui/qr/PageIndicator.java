/*
 * Draws a row of overlapping page dots with the current page highlighted, and animates the two
 * affected dots when the position moves by exactly one step. setLocation turns a fractional page
 * location into a doubled position whose low bit marks an in-between state. While an animation
 * runs, new positions wait in pendingPositions, and the advanceQueue runnable, posted 250 ms after
 * a dot animation starts, clears the animating flag and applies the oldest queued position.
 * setNumPages adds or removes the ImageView dots, which layout and measurement size from the fixed
 * page width and height.
 */
package com.android.systemui.qr;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.widget.ImageViewCompat;

import com.taotao.cleaner.R;

import java.util.ArrayList;

public class PageIndicator extends LinearLayout {

    private final int pageWidth;
    private final int pageHeight;
    private final int pageOverlap;

    private boolean animating;
    private final ArrayList<Integer> pendingPositions = new ArrayList<>();

    private int position = 0;


    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        pageWidth = (int) getContext().getResources().getDimension(R.dimen.qs_page_indicator_width);
        pageHeight = (int) getContext().getResources().getDimension(R.dimen.qs_page_indicator_height);
        // Neighbouring dots overlap by 40% of the width: with a width of 20 px the overlap is 8
        // px, so each dot starts 12 px after the previous one.
        pageOverlap = (int) (pageWidth * 0.4f);
    }

    /**
     * Every dot gets its translation cleared and its static image restored, and only the dot at
     * index gets full alpha.
     */
    private void setIndex(int index) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final ImageView child = (ImageView) getChildAt(i);
            child.setTranslationX(0);
            child.setImageResource(R.drawable.major_a_b);
            child.setAlpha(getDotAlpha(i == index));
        }
    }

    private void setPosition(int position) {
        // A single step such as 4 to 5 (page 2 to between pages 2 and 3) animates, since
        // AnimatedVectorDrawable needs LOLLIPOP. Larger jumps, or older releases, redraw
        // statically at page position >> 1.
        if (Math.abs(this.position - position) == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animateTransition(this.position, position);
        } else {
            setIndex(position >> 1);
        }
        this.position = position;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            final int start = (pageWidth - pageOverlap) * i;
            final View child = getChildAt(i);
            child.layout(start, 0, start + pageWidth, pageHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int childCount = getChildCount();
        if (childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY);
        final int childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(pageHeight, View.MeasureSpec.EXACTLY);

        for (int i = 0; i < childCount; i++) {
            getChildAt(i).measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }

        // With a width of 20, an overlap of 8 and three dots, this is 12 * 2 + 8 = 32.
        setMeasuredDimension((pageWidth - pageOverlap) * (childCount - 1) + pageOverlap, pageHeight);
    }

    public void setLocation(float location) {
        final int page = (int) location;
        // The spoken page number is 1-based, so location 0.0 reads as page 1 of the child count.
        setContentDescription(getContext().getString(R.string.accessibility_quick_settings_page, page + 1, getChildCount()));
        // Page index shifted left by one; the low bit is set while between pages.
        int position = page << 1 | (location != page ? 1 : 0);
        // Location 2.0 gives position 4, and 2.3 or 2.7 both give 5. The new position is compared
        // with the last queued one, or with the current one when nothing is queued, so repeats
        // within one state do nothing.
        int lastPosition;
        if (pendingPositions.size() == 0) {
            lastPosition = this.position;
        } else {
            lastPosition = pendingPositions.get((pendingPositions.size() - 1));
        }
        if (position == lastPosition) {
            return;
        }
        // While animating, positions are queued and applied later by advanceQueue, one per run.
        if (animating) {
            pendingPositions.add(position);
        } else {
            setPosition(position);
        }
    }


    public void setNumPages(int numPages) {
        setVisibility(numPages > 1 ? VISIBLE : GONE);
        if (animating) {
            Log.w("PageIndicator", "setNumPages during animation");
        }
        // Surplus dots are removed from the end. New dots are tinted with the theme's
        // colorControlActivated, which falls back to 0 if the attribute is missing.
        while (numPages < getChildCount()) {
            removeViewAt((getChildCount() - 1));
        }
        final TypedArray a = getContext().obtainStyledAttributes(new int[]{R.attr.colorControlActivated});
        int color = a.getColor(0, 0);
        a.recycle();
        while (numPages > getChildCount()) {
            ImageView page = new ImageView(getContext());
            page.setImageResource(R.drawable.minor_a_b);
            ImageViewCompat.setImageTintList(page, ColorStateList.valueOf(color));
            addView(page, new LayoutParams(pageWidth, pageHeight));
        }
        setIndex(position >> 1);
    }

    private void animateTransition(int lastPosition, int curPosition) {
        final int lastIndex = lastPosition >> 1;
        final int curIndex = curPosition >> 1;
        setIndex(lastIndex);
        final boolean lastIntermediate = (lastPosition & 1) != 0;
        // From a whole page, moving up counts as back, as in 4 to 5. From an in-between position,
        // moving down counts as back, as in 5 to 4, while 5 to 6 does not.
        boolean back = lastIntermediate ? lastPosition > curPosition : lastPosition < curPosition;
        int left = Math.min(lastIndex, curIndex);
        int right = Math.max(lastIndex, curIndex);
        // From position 5 to 4, both indices are 2, so the right dot becomes index 3.
        if (right == left) {
            right = left + 1; // We are showing an "intermediate" page, so grab the next one
        }
        final ImageView leftChild = (ImageView) getChildAt(left);
        final ImageView rightChild = (ImageView) getChildAt(right);
        if (leftChild == null || rightChild == null) {
            // A dot is missing, skip the animation
            return;
        }
        // The right dot is shifted to sit over the left dot, so its animation starts from there.
        rightChild.setTranslationX(leftChild.getX() - rightChild.getX());
        startDotAnimation(leftChild, getAnimationRes(lastIntermediate, back, false));
        leftChild.setAlpha(getDotAlpha(false));
        startDotAnimation(rightChild, getAnimationRes(lastIntermediate, back, true));
        rightChild.setAlpha(getDotAlpha(true));
        animating = true;
    }

    private void startDotAnimation(ImageView dot, int animationRes) {
        // The cast requires every resource chosen by getAnimationRes to be an
        // AnimatedVectorDrawable.
        AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) getContext().getDrawable(animationRes);
        dot.setImageDrawable(drawable);
        drawable.start();
        postDelayed(advanceQueue, 250);
    }

    private final Runnable advanceQueue = new Runnable() {
        @Override
        public void run() {
            animating = false;
            if (pendingPositions.size() != 0) {
                setPosition(pendingPositions.remove(0));
            }
        }
    };

    /**
     * Three flags pick one of eight drawables. For example, the right dot, not intermediate and
     * going back, uses major_a_b_animation.
     */
    private int getAnimationRes(boolean lastIntermediate, boolean back, boolean right) {
        if (right) {
            if (lastIntermediate) {
                return back ? R.drawable.major_b_a_animation : R.drawable.major_b_c_animation;
            } else {
                return back ? R.drawable.major_a_b_animation : R.drawable.major_c_b_animation;
            }
        } else {
            if (lastIntermediate) {
                return back ? R.drawable.minor_b_c_animation : R.drawable.minor_b_a_animation;
            } else {
                return back ? R.drawable.minor_c_b_animation : R.drawable.minor_a_b_animation;
            }
        }
    }

    private float getDotAlpha(boolean active) {
        // Inactive dots are drawn at 42% opacity.
        return active ? 1 : 0.42f;
    }

}
