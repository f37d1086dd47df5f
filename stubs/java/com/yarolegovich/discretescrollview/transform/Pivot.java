// Stands in for DiscreteScrollView's com.yarolegovich.discretescrollview.transform.Pivot.
package com.yarolegovich.discretescrollview.transform;

public class Pivot {
    public enum Y { TOP, CENTER, BOTTOM }
}
