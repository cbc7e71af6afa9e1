/*
 * A ViewPager transformer that gives each page a parallax effect. It shifts one child view of the
 * page, found by the id given at construction, against the swipe direction. It also shrinks every
 * page that is not exactly centred by the border margin.
 */
package com.jalrilio.door.lock.common;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

public class ParallaxEffectTransformer implements ViewPager.PageTransformer {

    private int id;
    private int border = 0;
    private float speed = 0.2f;

    public ParallaxEffectTransformer(int id) {
        this.id = id;
    }

    @Override
    public void transformPage(View view, float position) {
        // Every page must contain a view with this id, since the result is used without a null
        // check.
        View imageView = view.findViewById(this.id);

        // Pages at or beyond one width from centre keep whatever transform they last had. Example:
        // page width 1000 and border 100 give f = 0.9; position 0.5 at speed 0.2 moves a 400-wide
        // child by -40.
        if (position > -1 && position < 1) {
            ViewCompat.setTranslationX(imageView, -(imageView.getWidth() * position * speed));
            float f = ((float) view.getWidth() - border) / view.getWidth();
            if (position == 0) {
                ViewCompat.setScaleX(view, 1);
                ViewCompat.setScaleY(view, 1);
            } else {
                ViewCompat.setScaleY(view, f);
                ViewCompat.setScaleX(view, f);
            }
        }
    }

    /**
     * 非当前页面的缩放边距
     */
    public void setBorder(int border) {
        this.border = border;
    }

    /**
     * 视差滑动速度
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
