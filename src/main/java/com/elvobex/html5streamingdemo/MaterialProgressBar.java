/*
 * Draws an indeterminate spinner as one white arc whose start and sweep angles are recomputed from
 * the system clock on every draw. The stock indeterminate drawable is replaced, and the cycle
 * repeats every 4.2 seconds of elapsed real time.
 */
package com.elvobex.html5streamingdemo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MaterialProgressBar extends ProgressBar{
    private static final float OFFSET_SWEEP_ANGLE=300;
    private static final float START_SWEEP_ANGLE=30;
    private static final int STROKE_WIDTH=2;

    private Paint  drawPaint=new Paint();
    private RectF drawRect=new RectF();

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeDrawPaint();
        // A ColorDrawable with color 0 is fully transparent, so only the arc drawn in onDraw is
        // visible.
        setIndeterminateDrawable(new ColorDrawable(0));
    }

    private void initializeDrawPaint() {
        drawPaint.setColor(Color.WHITE);
        drawPaint.setAntiAlias(true);
        drawPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp converted to pixels, e.g. 6 px at density 3.
        drawPaint.setStrokeWidth(STROKE_WIDTH*getResources().getDisplayMetrics().density);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateDrawRect();
        canvas.drawArc(drawRect,getStartAngle(),getSweepAngle(),false,drawPaint);
    }

    private void updateDrawRect() {
        // Insetting each edge by half the stroke width keeps the whole stroke inside the measured
        // bounds.
        drawRect.left=drawPaint.getStrokeWidth()/2;
        drawRect.top=drawPaint.getStrokeWidth()/2;
        drawRect.right=getMeasuredWidth()-drawPaint.getStrokeWidth()/2;
        drawRect.bottom=getMeasuredHeight()-drawPaint.getStrokeWidth()/2;
    }

    /**
     * In the first half of the cycle the start angle turns from 0 to 360; in the second half it
     * turns twice as fast, e.g. period 0.75 gives (2*0.25*360*2)%360 = 0.
     */
    private float getStartAngle(){
        return getPeriod() > 0.5
                ? (2 * (getPeriod()-0.5f) * 360 * 2) % 360
                : (2 * getPeriod()   * 360);
    }
    /**
     * The sweep grows from 30 at period 0 to 0.5*600+30 = 330 at period 0.5, then shrinks back,
     * e.g. period 0.75 gives (0.25*600+30)%360 = 180.
     */
    private float getSweepAngle(){
        return getPeriod() > 0.5
                ? ((1-getPeriod()) * (360 + OFFSET_SWEEP_ANGLE - 2 * START_SWEEP_ANGLE) + START_SWEEP_ANGLE) % 360
                : (getPeriod() * (360 + OFFSET_SWEEP_ANGLE - 2 * START_SWEEP_ANGLE) + START_SWEEP_ANGLE);
    }

    private float getPeriod(){
        // Fraction from 0 up to 1 of the way through a 4200 ms cycle.
        return (SystemClock.elapsedRealtime()/4200f)%1.0f;
    }
}
