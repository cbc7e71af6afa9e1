/*
 * The pattern screen reuses PasscodeView's flow, so codes reach the same listener, match check and
 * unlock. The code comes from a PatternView instead of the keypad, and the saved pattern is
 * compared in place of the PIN.
 */
package com.jalrilio.door.lock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalrilio.door.lock.R;

/** The pattern screen (layout_pattern_locker): a PasscodeView whose code is drawn on a PatternView. */
public class PatternLocker extends PasscodeView
{
    private PatternView patternView;

    public PatternLocker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public static PatternLocker fromXml(Context context, ViewGroup parent)
    {
        // Like PasscodeView.fromXml, attachLock runs after inflation so the views it uses exist.
        PatternLocker view = (PatternLocker) LayoutInflater.from(context).inflate(R.layout.layout_pattern_locker, parent, false);
        view.attachLock();
        return view;
    }

    @Override
    protected void onFinishInflate()
    {
        // The superclass builds no keypad when the layout has no pad view; it still looks up the
        // message and PIN text views.
        super.onFinishInflate();
        patternView = (PatternView) findViewById(R.id.pattern_view);
        patternView.setListener(new OnCodeListener()
        {
            @Override
            public void onCode(String code)
            {
                // Sends the drawn cells through PasscodeView.submit, so the lock screen listener
                // or a security screen's listener sees them like a PIN.
                submit(code);
            }
        });
    }

    @Override
    public void clear()
    {
        // Resets the drawing; there is no typed PIN to clear here.
        patternView.clear();
    }

    @Override
    public String name()
    {
        return "pattern";
    }

    @Override
    protected String saved()
    {
        char[] pattern = prefs.getPattern();
        // The stored pattern is a char array; it is turned into a string so matches() can compare
        // it to the drawn cell string.
        return pattern == null ? null : new String(pattern);
    }
}
