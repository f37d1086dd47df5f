// Stands in for BlurView 2.0's eightbitlab.com.blurview.BlurAlgorithm (no blur is drawn by this stand-in).
package eightbitlab.com.blurview;

public interface BlurAlgorithm {
}
