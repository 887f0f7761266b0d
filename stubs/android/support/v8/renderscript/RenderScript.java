// A stand-in for the RenderScript support library, which is not served and needs a device: only
// what BlurWebView calls, done on the CPU.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        // Ignores context; no native context.
        return new RenderScript();
    }
}
