/*
 * Text view that applies the font.otf typeface from TypefaceHelper in each of its four
 * constructors, so every instance uses the app font whether it is inflated from XML or built in
 * code.
 */
package com.jalrilio.door.lock.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalrilio.door.lock.common.TypefaceHelper;

public class TextViewLock extends TextView {

    public TextViewLock(Context context) {
        super(context);
        setType(context);
    }

    public TextViewLock(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setType(context);
    }

    public TextViewLock(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public TextViewLock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setType(context);
    }


    /**
     * Any exception while loading or setting the font is swallowed, which leaves the default
     * typeface in place.
     */
    private void setType(Context context) {
        try {
            Typeface myfont = TypefaceHelper.get(context, "font.otf");
            this.setTypeface(myfont);
        }catch (Exception ignored){

        }


    }
}
