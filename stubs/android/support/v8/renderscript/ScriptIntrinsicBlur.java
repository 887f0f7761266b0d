// A stand-in for the RenderScript support library, which is not served and needs a device: only
// what BlurWebView calls, done on the CPU.
package android.support.v8.renderscript;

/**
 * Blurs with a box of the set radius, across then down; each channel is averaged on its own.
 */
public class ScriptIntrinsicBlur {
    private float radius = 5;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript renderScript, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        // No range check here; the library throws for a radius outside 0 (exclusive) to 25.
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /**
     * Averages a plain box, where the library weighs pixels by a Gaussian, so results differ.
     */
    public void forEach(Allocation output) {
        int width = input.getType().width;
        int height = input.getType().height;
        int r = Math.round(radius);
        int[] rows = new int[input.pixels.length];
        blurLines(input.pixels, rows, width, height, 1, width, r);
        blurLines(rows, output.pixels, height, width, width, 1, r);
    }

    /**
     * Each of the lines (lineStep apart) holds length pixels (step apart); a pixel becomes the mean
     * of the pixels within r of it on its line.
     */
    private static void blurLines(int[] src, int[] dst, int length, int lines, int step, int lineStep, int r) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++, n++) {
                    int p = src[start + k * step];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    green += (p >> 8) & 0xff;
                    blue += p & 0xff;
                }
                dst[start + i * step] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | blue / n;
            }
        }
    }
}
