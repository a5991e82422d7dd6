package com.foxit.sdk.common;

/**
 * Stand-in for the PDF SDK's com.foxit.sdk.common.Progressive. The stand-in finishes every load, parse and
 * render at once and returns null instead of a Progressive, which callers take as done.
 */
public class Progressive {
    public static final int e_ToBeContinued = 1;
    public static final int e_Finished = 2;

    public int resume() {
        return e_Finished;
    }
}
