/*
 * A square 3x3 dot grid that records the cells a finger passes over and reports them to an
 * OnCodeListener when the finger lifts. Touch handling adds each cell the first time the finger
 * comes within a third of a cell of its centre. onDraw connects the recorded cells in order and
 * draws a trailing line to the finger while it is down.
 */
package com.jalrilio.door.lock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A 3x3 grid of dots; a drawn pattern is reported as the cell indexes '0'..'8' in drawing order. */
public class PatternView extends View
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds cell indexes as characters '0' to '8' in the order reached; each index appears at most
     * once.
     */
    private final StringBuilder cells = new StringBuilder();
    private PasscodeView.OnCodeListener listener;
    /**
     * touchX of -1 means no finger is down; onDraw then draws no trailing line.
     */
    private float touchX = -1, touchY = -1;

    public PatternView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setListener(PasscodeView.OnCodeListener listener)
    {
        this.listener = listener;
    }

    public void clear()
    {
        cells.setLength(0);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Keeps the view square; with an unspecified height it uses the width, otherwise the
        // smaller side.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? w : Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    private float cell()
    {
        // Side of one grid cell; on a 300x300 view, for example, each cell is 100 px.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float cx(int i)
    {
        // Column is i % 3, shifted to centre the grid horizontally; on a 300x300 view, cx(4) = 0 +
        // 1.5 * 100 = 150.
        return (getWidth() - 3 * cell()) / 2 + (i % 3 + 0.5f) * cell();
    }

    private float cy(int i)
    {
        // Row is i / 3, shifted to centre the grid vertically; on a 300x300 view, cy(8) = 2.5 *
        // 100 = 250.
        return (getHeight() - 3 * cell()) / 2 + (i / 3 + 0.5f) * cell();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // A new touch discards the previous pattern and then falls through to the move
                // handling, so the first cell can be hit on touch down.
                cells.setLength(0);
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                for (int i = 0; i < 9; i++)
                {
                    char c = (char) ('0' + i);
                    // The hit radius is cell() / 3, about 33 px for a 100 px cell; cells the
                    // finger skips between two dots are not added.
                    if (cells.indexOf(String.valueOf(c)) < 0 && Math.hypot(touchX - cx(i), touchY - cy(i)) < cell() / 3)
                        cells.append(c);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchX = -1;
                invalidate();
                // A cancel only clears the finger line; only a lift with at least one cell reports
                // the code.
                if (cells.length() > 0 && listener != null && event.getActionMasked() == MotionEvent.ACTION_UP)
                    listener.onCode(cells.toString());
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Dots have a radius of one tenth of a cell, 1.5 times that when selected, and the lines
        // are half a radius thick.
        float r = cell() / 10;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(r / 2);
        for (int k = 0; k < cells.length(); k++)
        {
            int a = cells.charAt(k) - '0';
            // Each recorded cell is joined to the next one; the last cell is joined to the finger
            // only while touchX marks it as down.
            if (k + 1 < cells.length())
            {
                int b = cells.charAt(k + 1) - '0';
                canvas.drawLine(cx(a), cy(a), cx(b), cy(b), paint);
            }
            else if (touchX >= 0)
                canvas.drawLine(cx(a), cy(a), touchX, touchY, paint);
        }
        for (int i = 0; i < 9; i++)
        {
            boolean on = cells.indexOf(String.valueOf((char) ('0' + i))) >= 0;
            paint.setColor(on ? 0xff4FC3F7 : Color.LTGRAY);
            canvas.drawCircle(cx(i), cy(i), on ? r * 1.5f : r, paint);
        }
    }
}
