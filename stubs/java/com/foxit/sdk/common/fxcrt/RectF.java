package com.foxit.sdk.common.fxcrt;

/** Stand-in for the PDF SDK's RectF in page space (y up): bottom <= top once normalised. */
public class RectF {
    private float mLeft, mBottom, mRight, mTop;

    public RectF(float left, float bottom, float right, float top) {
        mLeft = left; mBottom = bottom; mRight = right; mTop = top;
    }

    public float getLeft() { return mLeft; }
    public float getTop() { return mTop; }
    public float getRight() { return mRight; }
    public float getBottom() { return mBottom; }
    public float width() { return mRight - mLeft; }
    public float height() { return mTop - mBottom; }

    /** Replaces this rect by the normalised bounds of its corners mapped through m. */
    public void transform(Matrix2D m) {
        float l = Float.MAX_VALUE, b = Float.MAX_VALUE, r = -Float.MAX_VALUE, t = -Float.MAX_VALUE;
        for (float[] c : new float[][] {{mLeft, mBottom}, {mLeft, mTop}, {mRight, mBottom}, {mRight, mTop}}) {
            float x = m.a * c[0] + m.c * c[1] + m.e, y = m.b * c[0] + m.d * c[1] + m.f;
            l = Math.min(l, x); r = Math.max(r, x); b = Math.min(b, y); t = Math.max(t, y);
        }
        mLeft = l; mBottom = b; mRight = r; mTop = t;
    }
}
