/*
 * Lays children out vertically while the display rotation is 0 or 180 and horizontally otherwise.
 * The rotation is read at construction and again on each addView. In landscape each new child goes
 * in front, at index 0. It gets zero width and weight 1 so the children share the width, except
 * when exactly one child is already present.
 */
package com.elvobex.html5streamingdemo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class AutoOrientationLinearLayout extends LinearLayout {
    public AutoOrientationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(isPortrait() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, getIndex(index), getLayoutParams(params));
    }

    // In landscape new children are put in front of the existing ones
    private int getIndex(int index) {
        return isPortrait() ? index : 0;
    }

    private ViewGroup.LayoutParams getLayoutParams(ViewGroup.LayoutParams params) {
        if (!isPortrait() && getChildCount() != 1) {
            // The cast below requires LinearLayout.LayoutParams whenever the display is in
            // landscape.
            params.width = 0;
            ((LinearLayout.LayoutParams) params).weight = 1;
        }
        return params;
    }

    private boolean isPortrait() {
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
    }
}
