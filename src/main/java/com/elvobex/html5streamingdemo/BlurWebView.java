/*
 * A WebView that can draw its page blurred and can ignore touches. With blur on, onDraw renders
 * the page into an off-screen bitmap held by BufferCanvas, blurs that bitmap in place with a
 * RenderScript intrinsic, and then draws it onto the real canvas. Otherwise it draws normally.
 * Outside edit mode the constructor puts the view on a software layer and creates the blur helper.
 */
package com.elvobex.html5streamingdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class BlurWebView extends WebView {
    private boolean blurEnabled;
    private BufferCanvas bufferCanvas = new BufferCanvas();
    private Blur blurFilter;
    private boolean clickEnabled = true;

    public BlurWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor no RenderScript context is made, so blurFilter stays null there.
        if(!isInEditMode()) {
            ViewCompat.setLayerType(this, View.LAYER_TYPE_SOFTWARE, null);
            blurFilter = new Blur(context);
        }
    }

    public void setBlurEnabled(boolean blurEnabled) {
        this.blurEnabled = blurEnabled;
        // Redraws at once so the next frame uses the new mode.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(blurEnabled) {
            // The page is drawn into the buffer instead of the screen, so the blur can run on
            // finished pixels before anything is shown.
            super.onDraw(bufferCanvas.getCanvas(canvas));
            Bitmap bitmap = bufferCanvas.getBitmap();
            blurFilter.blurBitmap(bitmap);
            canvas.drawBitmap(bitmap, 0,0,null);
        }
        else {
            super.onDraw(canvas);
        }
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With clicks disabled the event is reported as handled without reaching the WebView, so
        // the page gets no touches.
        return clickEnabled ? super.onTouchEvent(event) : true;
    }

    /**
     * Holds one RenderScript context and a blur script for 8-bit RGBA pixels with radius 16,
     * created once per view.
     */
    private static class Blur {
        private final ScriptIntrinsicBlur script;
        private RenderScript renderScript;

        public Blur(Context context) {
            renderScript = RenderScript.create(context);
            script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            script.setRadius(16);
        }

        private void blurBitmap(Bitmap bitmap) {
            // Each call allocates an input and an output buffer shaped like the bitmap, blurs into
            // the output, copies the result back over the same bitmap, and frees both buffers.
            Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
            Allocation output = Allocation.createTyped(renderScript, input.getType());
            script.setInput(input);
            script.forEach(output);
            output.copyTo(bitmap);
            input.destroy();
            output.destroy();
        }
    }

    private static class BufferCanvas {
        private Canvas canvas;
        private Bitmap bitmap;

        /**
         * Keeps the bitmap and canvas while the size matches; a change such as 1080x1920 to
         * 1920x1080 allocates a new ARGB_8888 bitmap.
         */
        public Canvas getCanvas(Canvas srcCanvas) {
            if(canvas == null || canvas.getWidth() != srcCanvas.getWidth() || canvas.getHeight() != srcCanvas.getHeight()) {
                bitmap = Bitmap.createBitmap(srcCanvas.getWidth(), srcCanvas.getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
            }
            return canvas;
        }

        /**
         * The bitmap behind the canvas last returned by getCanvas, or null before the first call.
         */
        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
