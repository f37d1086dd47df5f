// Stands in for BlurView 2.0's eightbitlab.com.blurview.RenderEffectBlur (Android 12+ blur).
package eightbitlab.com.blurview;

public class RenderEffectBlur implements BlurAlgorithm {
}
