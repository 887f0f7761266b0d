/*
 * A FrameLayout that clips its children to a rounded rectangle and then draws a white anti-aliased
 * rounded outline over them. The stroke width of 2 and corner radius of 10 are scaled to pixels by
 * display density when the view is created.
 */
package com.elvobex.html5streamingdemo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BorderView extends FrameLayout {
    private float stroke = 2 * getResources().getDisplayMetrics().density;
    private float radius = 10 * getResources().getDisplayMetrics().density;
    private Paint borderPaint;

    public BorderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        borderPaint = new Paint();

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(stroke);
        borderPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Save and restore confine the clip to the children, so the border drawn afterwards is not
        // clipped and lies on top.
        canvas.save();
        canvas.clipPath(getClipPath());
        super.dispatchDraw(canvas);
        canvas.restore();
        drawBorder(canvas);
    }

    private void drawBorder(Canvas canvas) {
        // The rectangle is inset by half the stroke so the whole stroke stays inside the bounds.
        // For example, density 2 gives a 4px stroke inset by 2px. The clip path uses the same
        // rectangle, so children end at the border's centre line.
        canvas.drawRoundRect(new RectF(stroke / 2, stroke / 2,
                getMeasuredWidth() - stroke / 2,
                getMeasuredHeight() - stroke / 2), radius, radius, borderPaint);
    }

    private Path getClipPath() {
        Path path = new Path();
        path.addRoundRect(new RectF(stroke / 2, stroke / 2,
                getMeasuredWidth() - stroke / 2,
                getMeasuredHeight() - stroke / 2), radius, radius, Path.Direction.CW);
        return path;
    }
}
