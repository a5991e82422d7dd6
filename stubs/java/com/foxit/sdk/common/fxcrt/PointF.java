package com.foxit.sdk.common.fxcrt;

/** Stand-in for the PDF SDK's fxcrt PointF (page space). */
public class PointF {
    private final float mX, mY;

    public PointF(float x, float y) {
        mX = x; mY = y;
    }

    public float getX() { return mX; }
    public float getY() { return mY; }
}
