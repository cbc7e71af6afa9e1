/*
 * Tests SecureActivity, the settings screen for choosing and checking the lock's PIN or pattern,
 * whose fragments are found by the tags "SECURITY", "CREATE" and "VERIFY". setUp resets the
 * PreferencesHelper and Locker singletons so each test starts without stored codes. Helpers open
 * the activity, drain the main looper so fragment transactions commit, and enter PINs by clicking
 * digit-tagged views or patterns as synthetic touch gestures over a 3x3 grid. The last test drives
 * the lock screen's PasscodeView directly, with a Locker created for it.
 */
package com.jalrilio.door.lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrilio.door.lock.common.PreferencesHelper;
import com.jalrilio.door.lock.lockscreen.Locker;
import com.jalrilio.door.lock.widget.PasscodeView;
import com.jalrilio.door.lock.widget.PatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest
{
    private PreferencesHelper prefs;

    @Before
    public void setUp() throws Exception
    {
        // Nulling each static `_instance` makes getInstance build a fresh object, so preferences
        // written in one test do not carry into the next.
        for (Class<?> singleton : new Class<?>[] {PreferencesHelper.class, Locker.class})
        {
            Field field = singleton.getDeclaredField("_instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        prefs = PreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Opens the security screen the way the home screen does (the lock toggle passes unlock=true, the security item nothing). */
    private Activity open(boolean unlock)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecureActivity.class);
        if (unlock)
            intent.putExtra("unlock", true);
        // setup runs create, start and resume; the idle then commits any fragment transaction
        // these posted.
        Activity activity = Robolectric.buildActivity(SecureActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle()
    {
        // Runs every task already due on the main looper without moving the clock.
        shadowOf(getMainLooper()).idle();
    }

    private static View screen(Activity activity, String tag)
    {
        // Idling first commits a fragment swap triggered by the last click before the tag lookup.
        idle();
        return activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    private static String text(View screen, int id)
    {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void pin(View screen, String digits)
    {
        // Digits are clicked without idling between them; screen() or text() lookups idle later
        // when needed.
        for (char c : digits.toCharArray())
            screen.findViewWithTag(String.valueOf(c)).performClick();
    }

    private static void draw(View screen, int... cells)
    {
        PatternView view = (PatternView) screen.findViewById(R.id.pattern_view);
        // The grid is taken as the largest centred square, with cell side size; cell c sits at
        // column c % 3 and row c / 3.
        float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
        assertTrue(size > 0);
        long t = SystemClock.uptimeMillis();
        // Sends cells.length + 1 events: DOWN on the first cell, MOVE on each later one, then UP
        // repeating the last cell through the clamped index, with event times t + k.
        for (int k = 0; k <= cells.length; k++)
        {
            int c = cells[Math.min(k, cells.length - 1)];
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Example: a 300x600 view gives size 100, and cell 5 (column 2, row 1) is touched at x
            // = 0 + 2.5 * 100 = 250 and y = 150 + 1.5 * 100 = 300.
            float x = (view.getWidth() - 3 * size) / 2 + (c % 3 + 0.5f) * size;
            float y = (view.getHeight() - 3 * size) / 2 + (c / 3 + 0.5f) * size;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + k, action, x, y, 0));
        }
    }

    @Test
    public void pinIsSavedOnlyWhenEnteredTwiceAlike()
    {
        Activity activity = open(false);
        View privacy = screen(activity, "SECURITY");
        assertEquals("Security lock: None", text(privacy, R.id.tv_current));
        privacy.findViewById(R.id.btn_pin).performClick();

        View create = screen(activity, "CREATE");
        pin(create, "1234");
        // The first entry only moves to confirmation. A mismatch stores nothing and keeps the
        // activity open, and the flow then starts again from the first entry, so 4321 must be
        // entered twice before it is saved with style 0 and the activity finishes.
        assertEquals("Confirm your PIN", text(create, R.id.tv_message));
        pin(create, "5678");
        assertTrue(text(create, R.id.tv_message).startsWith("Did not match"));
        assertEquals("", prefs.getPinPassword());
        assertFalse(activity.isFinishing());

        pin(create, "4321");
        pin(create, "4321");
        assertEquals("4321", prefs.getPinPassword());
        assertEquals(0, prefs.getLockStyle());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelLeavesWithoutALock()
    {
        Activity activity = open(false);
        screen(activity, "SECURITY").findViewById(R.id.btn_pin).performClick();
        View create = screen(activity, "CREATE");
        pin(create, "1234");
        // On the create screen this button cancels: the activity finishes with style -1 and an
        // empty PIN.
        create.findViewById(R.id.btn_forgot).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(-1, prefs.getLockStyle());
        assertEquals("", prefs.getPinPassword());
    }

    @Test
    public void patternIsSavedWhenDrawnTwiceWithFourDots()
    {
        Activity activity = open(false);
        screen(activity, "SECURITY").findViewById(R.id.btn_pattern).performClick();

        View create = screen(activity, "CREATE");
        // Three dots are refused; four are taken as the first entry, and a matching second drawing
        // is stored as the chars "0125" with style 1.
        draw(create, 0, 1, 2);
        assertEquals("Connect at least 4 dots", text(create, R.id.tv_message));
        draw(create, 0, 1, 2, 5);
        assertEquals("Confirm your pattern", text(create, R.id.tv_message));
        draw(create, 0, 1, 2, 5);
        assertArrayEquals("0125".toCharArray(), prefs.getPattern());
        assertEquals(1, prefs.getLockStyle());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unlockTurnsLockOffOnlyAfterTheRightPin()
    {
        // With unlock=true and a PIN set, VERIFY comes first. A wrong PIN keeps the lock enabled,
        // and the right one disables it and returns RESULT_OK.
        prefs.setPinPassword("1234");
        prefs.setLockStyle(0);
        prefs.setLockEnabled(true);
        Activity activity = open(true);

        View verify = screen(activity, "VERIFY");
        pin(verify, "9999");
        assertEquals("Wrong PIN, try again", text(verify, R.id.tv_message));
        assertTrue(prefs.isLockEnabled());
        assertFalse(activity.isFinishing());

        pin(verify, "1234");
        assertFalse(prefs.isLockEnabled());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rightPatternOpensTheSettingsWhereNoneRemovesIt()
    {
        // Without the unlock extra, a stored pattern still sends the user through VERIFY: only the
        // right pattern brings up SECURITY. Choosing None there sets style -1 but leaves the lock
        // enabled.
        prefs.setPattern("0125".toCharArray());
        prefs.setLockStyle(1);
        Activity activity = open(false);

        View verify = screen(activity, "VERIFY");
        draw(verify, 0, 3, 6, 7);
        assertEquals("Wrong pattern, try again", text(verify, R.id.tv_message));
        assertNull(activity.getFragmentManager().findFragmentByTag("SECURITY"));

        draw(verify, 0, 1, 2, 5);
        View privacy = screen(activity, "SECURITY");
        assertEquals("Security lock: Pattern", text(privacy, R.id.tv_current));
        privacy.findViewById(R.id.btn_none).performClick();
        assertEquals(-1, prefs.getLockStyle());
        assertEquals("Security lock: None", text(privacy, R.id.tv_current));
        assertTrue(prefs.isLockEnabled());
    }

    @Test
    public void lockScreenPinPadVibratesOnAWrongPinAndOpensTheEmergencyDialer()
    {
        Context app = RuntimeEnvironment.getApplication();
        prefs.setPinPassword("1234");
        prefs.setLockStyle(0);
        prefs.setVibrate(true);
        // The Locker is created before the pad is inflated. A wrong PIN vibrates and keeps the
        // same Locker instance, and the emergency button starts BlankActivity with
        // EXTRA_LOCK_EMER.
        Locker locker = Locker.create(app);
        PasscodeView view = PasscodeView.fromXml(app, new FrameLayout(app));

        pin(view, "1111");
        assertEquals("Wrong PIN, try again", text(view, R.id.tv_message));
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(locker, Locker.getInsntance());

        view.findViewById(R.id.btn_emergency).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BlankActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(BlankActivity.EXTRA_LOCK_EMER, started.getStringExtra(BlankActivity.EXTRA_LOCK_KEY));
    }
}
