/*
 * The PIN pad builds a 4x3 grid of key buttons, collects up to four digits and hands the finished
 * code to an OnCodeListener. Security screens set their own listener. fromXml instead calls
 * attachLock, which checks the code against the saved one and unlocks through Locker, wires the
 * emergency and forgot buttons and enables fingerprint listening while the view is attached.
 * PatternLocker reuses the flow by overriding name, saved, clear and onFinishInflate and by
 * calling submit from its pattern view.
 */
package com.jalrilio.door.lock.widget;

import android.content.Context;
import android.content.Intent;
import android.os.CancellationSignal;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrilio.door.lock.BlankActivity;
import com.jalrilio.door.lock.R;
import com.jalrilio.door.lock.common.FingerPrintManager;
import com.jalrilio.door.lock.common.PreferencesHelper;
import com.jalrilio.door.lock.lockscreen.Locker;

/**
 * The PIN pad (layout_passcode). Inflated by the security fragments, which set their own listener,
 * or through fromXml for the lock screen, where the right code unlocks it.
 */
public class PasscodeView extends LinearLayout implements View.OnClickListener
{
    /**
     * Gets each finished code: four digits from the keypad, or the cell string from a drawn
     * pattern in the subclass.
     */
    public interface OnCodeListener
    {
        void onCode(String code);
    }

    /**
     * Read three characters per row: 123, 456, 789 and then C, 0, <. C clears the entry and <
     * deletes the last digit.
     */
    private static final String KEYS = "123456789C0<";
    private final StringBuilder pin = new StringBuilder();
    /**
     * Protected so PatternLocker's saved() reads the same helper, which attachLock may swap for
     * the Locker's.
     */
    protected PreferencesHelper prefs;
    private OnCodeListener listener;
    private TextView tvMessage;
    private TextView tvPin;
    private boolean lockScreen = false;
    /**
     * Non-null only between onAttachedToWindow and onDetachedFromWindow while fingerprint
     * listening is active.
     */
    private CancellationSignal fingerSignal;

    public PasscodeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        prefs = PreferencesHelper.getInstance(context);
    }

    public static PasscodeView fromXml(Context context, ViewGroup parent)
    {
        PasscodeView view = (PasscodeView) LayoutInflater.from(context).inflate(R.layout.layout_passcode, parent, false);
        // Must run after inflation, because it sets text on tvMessage, which onFinishInflate looks
        // up.
        view.attachLock();
        return view;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvPin = (TextView) findViewById(R.id.tv_pin);
        ViewGroup pad = (ViewGroup) findViewById(R.id.pad);
        // The pad null check lets layouts without a keypad, such as the pattern layout, inflate
        // without building buttons.
        for (int i = 0; pad != null && i < KEYS.length(); i += 3)
        {
            LinearLayout row = new LinearLayout(getContext());
            pad.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            for (int j = i; j < i + 3; j++)
            {
                String key = KEYS.substring(j, j + 1);
                Button button = new Button(getContext());
                button.setText(key);
                // The tag carries the key character that onClick reads back.
                button.setTag(key);
                button.setOnClickListener(this);
                row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }

    /** Lock screen mode: verify against the saved code, unlock through Locker, emergency/forgot, fingerprint. */
    void attachLock()
    {
        lockScreen = true;
        // With a live Locker, its preference helper replaces the one from the constructor, so the
        // check uses the Locker's settings.
        if (Locker.getInsntance() != null)
            prefs = Locker.getInsntance().getPreferenceHelper();
        setMessage("Unlock with your " + name());
        bindBlank(R.id.btn_emergency, BlankActivity.EXTRA_LOCK_EMER);
        bindBlank(R.id.btn_forgot, BlankActivity.EXTRA_LOCK_FRGT);
        listener = new OnCodeListener()
        {
            @Override
            public void onCode(String code)
            {
                // A wrong code clears the entry, shows the message and may vibrate; the user can
                // then try again without limit.
                if (matches(code))
                    unlock();
                else
                    refuse("Wrong " + name() + ", try again");
            }
        };
    }

    private void bindBlank(int id, final String key)
    {
        findViewById(id).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getContext().startActivity(new Intent(getContext(), BlankActivity.class)
                    .putExtra(BlankActivity.EXTRA_LOCK_KEY, key).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    private void unlock()
    {
        // Does nothing when no Locker exists, for example when the pad is shown outside the lock
        // screen.
        if (Locker.getInsntance() != null)
            Locker.getInsntance().unlockScreen(true);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Fingerprint is only offered in lock screen mode and only when the user enabled it.
        if (lockScreen && prefs.canUserFingerprint())
            fingerSignal = FingerPrintManager.listen(getContext(), new Runnable()
            {
                @Override
                public void run()
                {
                    unlock();
                }
            });
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Stops the fingerprint session that onAttachedToWindow may have started, so a detached
        // view cannot unlock.
        FingerPrintManager.cancel(fingerSignal);
        fingerSignal = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v)
    {
        String key = (String) v.getTag();
        // C empties the entry; < removes one digit, and the max keeps it at zero on an empty
        // entry; digits are ignored once four are entered.
        if ("C".equals(key))
            pin.setLength(0);
        else if ("<".equals(key))
            pin.setLength(Math.max(0, pin.length() - 1));
        else if (pin.length() < 4)
            pin.append(key);
        // The mask shows one star per digit; three digits, for example, give "***".
        tvPin.setText("****".substring(0, pin.length()));
        if (pin.length() == 4)
        {
            // The code is copied before clear(), which empties the builder, and the display is
            // reset before the listener runs, so a refuse() or new message from the listener is
            // not overwritten.
            String code = pin.toString();
            clear();
            submit(code);
        }
    }

    protected void submit(String code)
    {
        if (listener != null)
            listener.onCode(code);
    }

    public void setListener(OnCodeListener listener)
    {
        this.listener = listener;
    }

    public void setMessage(String message)
    {
        tvMessage.setText(message);
    }

    /** Clears the entry, shows why it was refused and vibrates when that setting is on. */
    public void refuse(String message)
    {
        clear();
        setMessage(message);
        // Vibrates for 300 ms, only when the vibrate setting is on.
        if (prefs.isVibrate())
        {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null)
                vibrator.vibrate(300);
        }
    }

    public void clear()
    {
        pin.setLength(0);
        tvPin.setText("");
    }

    public String name()
    {
        return "PIN";
    }

    /**
     * Overridden by PatternLocker to read the saved pattern instead.
     */
    protected String saved()
    {
        return prefs.getPinPassword();
    }

    public boolean matches(String code)
    {
        String saved = saved();
        // A missing or empty saved code never matches, so an unset PIN cannot be entered.
        return saved != null && saved.length() > 0 && saved.equals(code);
    }
}
