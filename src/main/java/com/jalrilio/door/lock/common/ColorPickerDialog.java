/*
 * Fluent wrapper that shows a HoloColorPicker wheel in an `AlertDialog`. The call order is
 * `with(activity)`, then `builder(color)` to build the view, then title and buttons, then
 * `show()`. The positive button reports the wheel's colour at the moment of the click. The
 * negative button reports the colour passed to `builder`.
 */
package com.jalrilio.door.lock.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

/**
 * A HoloColorPicker wheel with its saturation/value bar in a dialog.
 */
public class ColorPickerDialog {

    private final Activity activity;
    /**
     * Settings accumulate on this builder; each `show()` creates a fresh dialog from it.
     */
    private final AlertDialog.Builder dialog;
    private ColorPicker picker;
    /**
     * Holds the opening colour that the negative button hands back.
     */
    private int color;

    private ColorPickerDialog(Activity activity) {
        this.activity = activity;
        this.dialog = new AlertDialog.Builder(activity);
    }

    public static ColorPickerDialog with(Activity activity) {
        return new ColorPickerDialog(activity);
    }

    /**
     * Calling this again replaces the view and the picker that the positive button reads.
     */
    public ColorPickerDialog builder(int color) {
        this.color = color;
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        picker = new ColorPicker(activity);
        SVBar bar = new SVBar(activity);
        box.addView(picker);
        box.addView(bar);
        // Linking the bar makes its saturation and value changes drive the wheel's colour.
        picker.addSVBar(bar);
        picker.setColor(color);
        // Both the current and old centre colours start at the opening colour.
        picker.setOldCenterColor(color);
        dialog.setView(box);
        return this;
    }

    public ColorPickerDialog setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public ColorPickerDialog setPositiveButton(String text, final ColorPicker.OnColorSelectedListener listener) {
        dialog.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // The picker is read at click time, so the listener gets whatever the user last
                // chose.
                if (listener != null) listener.onColorSelected(picker.getColor());
            }
        });
        return this;
    }

    /** The listener, when given, gets back the colour the dialog was opened with. */
    public ColorPickerDialog setNegativeButton(String text, final ColorPicker.OnColorSelectedListener listener) {
        dialog.setNegativeButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) listener.onColorSelected(color);
            }
        });
        return this;
    }

    public void show() {
        // Without an earlier `builder` call, the picker starts at the `int` default 0.
        if (picker == null) builder(color);
        dialog.create().show();
    }
}
