/*
 * Sizes each child to the largest box with the set width-to-height aspect that fits the panel,
 * then centres it. onMeasure chooses the box and onLayout places each child by its measured size.
 * setAspect requests a new pass.
 */
package com.elvobex.html5streamingdemo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FixAspectPanel extends ViewGroup {
    private float aspect = 1;

    public FixAspectPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            int selfWidth = r - l;
            int selfHeight = b - t;
            // Each side gets half of the leftover space, relative to the panel's own origin. For
            // example, a panel 1000 wide with a 750-wide child gives left 125 and right 875.
            getChildAt(i).layout((selfWidth - v.getMeasuredWidth()) / 2, (selfHeight - v.getMeasuredHeight()) / 2,
                    (v.getMeasuredWidth() + selfWidth) / 2, (v.getMeasuredHeight() + selfHeight) / 2);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float measureAspect = (float) getMeasuredWidth() / getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            // Fit the child into the panel while keeping the requested aspect ratio
            int w, h;
            // If the target is wider than the panel, width limits the box. Example: a 600x1000
            // panel (0.6) with aspect 1.5 gives w=600, h=400. A 1000x500 panel (2) with aspect 1.5
            // gives h=500, w=750.
            if(aspect > measureAspect) {
                w = getMeasuredWidth();
                h = (int) (getMeasuredWidth() / aspect);
            }
            else {
                h = getMeasuredHeight();
                w = (int) (getMeasuredHeight() * aspect);
            }
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }
}
