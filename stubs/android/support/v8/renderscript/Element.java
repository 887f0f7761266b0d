// A stand-in for the RenderScript support library, which is not served and needs a device: only
// what BlurWebView calls, done on the CPU.
package android.support.v8.renderscript;

/**
 * Four unsigned bytes a pixel, as in the ARGB_8888 bitmaps that are blurred.
 */
public class Element {
    private Element() {
    }

    public static Element U8_4(RenderScript renderScript) {
        // Holds no type, unlike the library.
        return new Element();
    }
}
