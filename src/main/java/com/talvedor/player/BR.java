/*
 * Holds one public static integer constant, _all, fixed at zero.
 */
package com.talvedor.player;

public class BR {
    public static final int _all = 0;
}
