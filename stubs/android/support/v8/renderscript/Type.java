// A stand-in for the RenderScript support library, which is not served and needs a device: only
// what BlurWebView calls, done on the CPU.
package android.support.v8.renderscript;

/**
 * Keeps no element, unlike the library.
 */
public class Type {
    final int width;
    final int height;

    Type(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
