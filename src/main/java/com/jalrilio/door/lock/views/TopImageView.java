/*
 * Image view whose height is derived from its measured width at a fixed ratio of 0.868, so the
 * view keeps the same shape whatever image it shows.
 */
package com.jalrilio.door.lock.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopImageView extends ImageView {
    public TopImageView(Context context) {
        super(context);
    }

    public TopImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public TopImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is the measured width times 0.868, truncated toward zero: a width of 500 px gives
        // a height of 434 px.
        setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * 0.868f));
    }
}
