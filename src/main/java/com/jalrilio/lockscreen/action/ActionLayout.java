/*
 * The lock screen's row of four action buttons, each tagged with an action id. perform(id) runs
 * the listener registered for that id when there is one. Otherwise any id other than unlock starts
 * BlankActivity with that id as its key, and unlock does nothing. perform can also be called from
 * code, as the notification rows do for unlocking.
 */
package com.jalrilio.lockscreen.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalrilio.door.lock.BlankActivity;
import com.jalrilio.door.lock.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The lock screen's row of action buttons: camera, unlock, calculator and alarm.
 */
public class ActionLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Tag of the unlock button and the id used to register the unlock listener; perform never
     * passes it to BlankActivity.
     */
    public static final String ACTION_UNLOCK = "ba3b7b4a-c545-484f-a9ff-63b2bff2655f";

    /**
     * One listener per action id; setting another for the same id replaces it.
     */
    private final Map<String, IOnAction> listeners = new HashMap<>();

    public interface IOnAction {
        void onAction();
    }

    public ActionLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public ActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * (Re)builds the buttons, each tagged with its action id.
     */
    public void load() {
        removeAllViews();
        // Restores full opacity in case the row was faded before it is rebuilt.
        setAlpha(1f);
        add(R.drawable.ic_action_camera, "Camera", BlankActivity.EXTRA_LOCK_CAMERA);
        add(R.drawable.ic_lock, "Unlock", ACTION_UNLOCK);
        add(R.drawable.ic_action_calc, "Calc", BlankActivity.EXTRA_LOCK_CALC);
        add(R.drawable.ic_action_alarm, "Alarm", BlankActivity.EXTRA_LOCK_ALARM);
    }

    private void add(int icon, String word, String id) {
        Button button = new Button(getContext());
        // The icon is drawn above the label.
        button.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        button.setText(word);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTag(id);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setListener(String id, IOnAction listener) {
        listeners.put(id, listener);
    }

    @Override
    public void onClick(View view) {
        // Reads the action id stored as the button's tag by add().
        perform((String) view.getTag());
    }

    /**
     * Runs the action: its listener when one is set, otherwise the app it opens through BlankActivity.
     */
    public void perform(String id) {
        IOnAction listener = listeners.get(id);
        if (listener != null) {
            listener.onAction();
        } else if (!ACTION_UNLOCK.equals(id)) {
            Intent intent = new Intent(getContext(), BlankActivity.class);
            // NEW_TASK is added because the view's context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(BlankActivity.EXTRA_LOCK_KEY, id);
            getContext().startActivity(intent);
        }
    }

    public void destroy() {
        // Drops every listener and button; load() must run again before the row can be used.
        listeners.clear();
        removeAllViews();
    }
}
