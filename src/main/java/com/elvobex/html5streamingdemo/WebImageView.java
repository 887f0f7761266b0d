/*
 * Loads its image from a URL through ImageRequest, sized to the view's fixed layout dimensions. A
 * URL equal to the current one starts no new request.
 */
package com.elvobex.html5streamingdemo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WebImageView extends ImageView {
    private String imageUrl;

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSource(String imageUrl){
        // TextUtils.equals treats two nulls as equal, so setting null twice, or the same URL
        // again, does nothing.
        if(!TextUtils.equals(this.imageUrl,imageUrl)){
            this.imageUrl=imageUrl;
            new ImageRequest()
                    .setUrl(imageUrl)
                    .setSizeInPx(getSizeLimit())
                    .to(this);
        }
    }

    /**
     * Uses only positive sizes, because match_parent and wrap_content are negative. For example,
     * 200 by wrap_content gives 200, 200 by 120 gives 120, and no fixed size gives 0.
     */
    private int getSizeLimit() {
        int w=getLayoutParams().width;
        int h=getLayoutParams().height;
        if(w>0&&h>0)
            return Math.min(w,h);
        if(w>0&&h<=0)
            return w;
        if(h>0&&w<=0)
            return h;
        return 0;
    }
}
