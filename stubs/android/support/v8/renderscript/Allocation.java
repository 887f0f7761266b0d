// A stand-in for the RenderScript support library, which is not served and needs a device: only
// what BlurWebView calls, done on the CPU.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * The pixels of a bitmap, as ARGB ints.
 */
public class Allocation {
    private final Type type;
    int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        pixels = new int[type.width * type.height];
    }

    public static Allocation createFromBitmap(RenderScript renderScript, Bitmap bitmap) {
        Allocation result = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        // Reads unpremultiplied ARGB ints through getPixels, unlike the library, which copies the
        // bitmap's own premultiplied bytes.
        bitmap.getPixels(result.pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return result;
    }

    public static Allocation createTyped(RenderScript renderScript, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
    }

    /** Releases the pixels; the allocation is not used after this. */
    public void destroy() {
        pixels = null;
    }
}
