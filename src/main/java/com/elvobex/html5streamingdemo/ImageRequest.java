/*
 * A builder that loads an image from the app's assets into an ImageView, optionally downsampled.
 * Calling to() decodes synchronously on the calling thread. When a size is set, the asset is
 * opened twice: first to read only its bounds, then to decode it with a sample factor.
 */
package com.elvobex.html5streamingdemo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.elvobex.html5streamingdemo.common.AndroidUtils;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class ImageRequest {
    private String url;
    private int sizePx;
    private ImageView target;

    public ImageRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public ImageRequest setSizeInPx(int sizePx) {
        this.sizePx = sizePx;
        return this;
    }

    public void to(ImageView target) {
        this.target = target;
        new AssetsLoader().load();
    }

    private class AssetsLoader {
        public void load() {
            target.setImageBitmap(decodeBitmap(getOptions()));
        }

        private BitmapFactory.Options getOptions() {
            BitmapFactory.Options options = null;
            // Zero or a negative size skips the bounds pass, and null options decode at full size.
            if(sizePx > 0) {
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                decodeBitmap(options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = computeSampleSize(options);
            }
            return options;
        }

        private Bitmap decodeBitmap(BitmapFactory.Options options) {
            InputStream in = null;
            try {
                in = AndroidUtils.getContext().getAssets().open(url);
                return BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                // Any failure to open or decode becomes an unchecked exception; the stream is
                // closed in every case.
                throw new RuntimeException(e);
            } finally {
                IOUtils.closeQuietly(in);
            }
        }

        private int computeSampleSize(BitmapFactory.Options options) {
            // Integer division takes the larger shrink ratio. For example, 960x640 with size 256
            // gives max(3, 2) = 3. An image smaller than the size gives 0, which is raised to 1.
            return Math.max(1, Math.max(options.outWidth / sizePx, options.outHeight / sizePx));
        }

    }
}
