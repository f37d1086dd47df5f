// Stands in for DiscreteScrollView's com.yarolegovich.discretescrollview.transform.ScaleTransformer (no scaling).
package com.yarolegovich.discretescrollview.transform;

public class ScaleTransformer {
    public static class Builder {
        /**
         * This ignores the scale, unlike the library's builder, which stores it.
         */
        public Builder setMinScale(float scale) {
            return this;
        }

        public Builder setPivotY(Pivot.Y pivot) {
            return this;
        }

        public ScaleTransformer build() {
            return new ScaleTransformer();
        }
    }
}
