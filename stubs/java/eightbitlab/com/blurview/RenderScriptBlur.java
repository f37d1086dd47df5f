// Stands in for BlurView 2.0's eightbitlab.com.blurview.RenderScriptBlur (pre-Android 12 blur).
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur implements BlurAlgorithm {
    public RenderScriptBlur(Context context) {
    }
}
