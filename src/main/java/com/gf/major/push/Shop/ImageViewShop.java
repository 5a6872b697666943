/*
 * Card image whose background fades to gray when its icon is taken by the linked selector or not
 * yet bought, and back to transparent otherwise.
 */
package com.gf.major.push.Shop;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

class ImageViewShop extends AppCompatImageView {

    private IconItem iconItem;
    /**
     * The last target background color. It lets refreshes that change nothing return early.
     */
    private int color = Color.TRANSPARENT;
    /** The running fade, cancelled when a later refresh or bind sets another color. */
    private ValueAnimator colorAnimation;


    public ImageViewShop(Context context) {
        super(context);
    }

    public ImageViewShop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewShop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Binding sets the color without animation, so a recycled view shows its new state at once.
     */
    public void setIconItem(IconItem iconItem, IconItem disabled) {
        this.iconItem = iconItem;
        refreshBackground(disabled,false);
    }

    public IconItem getIconItem() {
        return iconItem;
    }

    public void refresh(IconItem disabled) {
        refreshBackground(disabled, true);
    }

    /**
     * The fade always starts from the opposite full color. Becoming disabled fades from
     * transparent to gray over 250 ms; re-enabling fades from gray to transparent.
     */
    private void refreshBackground(IconItem disabled, boolean animate) {
        int colorFrom = Color.GRAY;
        int colorTo = Color.TRANSPARENT;

        // Gray background for the item taken by the other selector or not yet bought
        if (iconItem != null && (iconItem == disabled || iconItem.isToBuy())) {
            colorFrom = Color.TRANSPARENT;
            colorTo = Color.GRAY;
        }

        // Because color holds the last target, a refresh that leaves the state unchanged returns
        // here without touching the view.
        if (colorTo == color) return;
        if (colorAnimation != null) colorAnimation.cancel();
        if (animate) {
            colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.setDuration(250);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    setBackgroundColor((Integer) animator.getAnimatedValue());
                }

            });
            colorAnimation.start();
        }
        else {
            setBackgroundColor(colorTo);
        }
        // Recorded while the animation is still running, so the early return compares against the
        // color the view is heading to.
        color = colorTo;
    }
}
