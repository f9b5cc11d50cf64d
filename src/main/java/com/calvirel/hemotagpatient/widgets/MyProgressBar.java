package com.calvirel.hemotagpatient.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with the progress (0..100). The centre shows the stopwatch seconds in text
 * mode 1 and the percent in text mode 0.
 */
public class MyProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int ringProgressColor = Color.BLUE;
    private int progress;
    private int stopWatchValue;
    private int textMode;
    // Set once the count has ended or was cancelled; the ring is then drawn full.
    private volatile boolean ended;

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
    }

    public void setStopWatchValue(int value) {
        stopWatchValue = value;
        invalidate();
    }

    public int getStopWatchValue() {
        return stopWatchValue;
    }

    public void setTextMode(int mode) {
        textMode = mode;
        invalidate();
    }

    public void setProgress(int value) {
        progress = value;
        invalidate();
    }

    public void setRingProgressColor(int color) {
        ringProgressColor = color;
        invalidate();
    }

    public void reset() {
        progress = 0;
        ended = false;
        invalidate();
    }

    /**
     * Called from the countdown's worker thread when the count ends or is cancelled.
     */
    public void endCount() {
        ended = true;
        // postInvalidate because this runs off the UI thread. The other setters call invalidate
        // and so belong on the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the shorter side. A 240 x 240 view gives 20 px, with text 30
        // px high.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        // Insetting by the stroke keeps the line, which is centred on the arc, inside the view.
        ring.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawArc(ring, 0, 360, false, ringPaint);
        ringPaint.setColor(ringProgressColor);
        // Starts at -90, the top, and sweeps 3.6 degrees per percent, so progress 50 draws 180
        // degrees.
        canvas.drawArc(ring, -90, ended ? 360 : progress * 3.6f, false, ringPaint);
        textPaint.setTextSize(stroke * 1.5f);
        String text = textMode == 1 ? String.valueOf(stopWatchValue) : progress + "%";
        // The baseline sits at 28% of the height, above the centre.
        canvas.drawText(text, getWidth() / 2f, getHeight() * 0.28f, textPaint);
    }
}
