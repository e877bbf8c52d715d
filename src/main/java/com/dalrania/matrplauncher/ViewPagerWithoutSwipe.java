/*
 * A ViewPager that ignores every touch, so its page changes only when code sets it. Every page
 * change animates over 350 ms with a decelerating curve, because the constructor swaps ViewPager's
 * private scroller for FixedDurationScroller through reflection.
 */
package com.dalrania.matrplauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public final class ViewPagerWithoutSwipe extends ViewPager {

    public ViewPagerWithoutSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
        replaceScroller();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves touches to the child views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Because touches are not consumed, a swipe never moves the page.
        return false;
    }

    private void replaceScroller() {
        try {
            // Получение оригинального поля mScroller
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            // Доступ к этому полю на чтение и запись
            scrollerField.setAccessible(true);
            // Подмена оригинального поля новым scroller'ом
            scrollerField.set(this, new FixedDurationScroller(getContext()));
        } catch (Exception e) {
            // If the private field can't be reached, the error is only printed and ViewPager keeps
            // its own scroller and timing.
            e.printStackTrace();
        }
    }

    public class FixedDurationScroller extends Scroller {

        public FixedDurationScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is ignored, so every scroll takes 350 ms whatever its
            // distance.
            super.startScroll(startX, startY, dx, dy, 350);
        }
    }
}
