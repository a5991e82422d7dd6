package com.foxit.sdk.pdf.annots;

import com.foxit.sdk.common.fxcrt.PointF;

/** Stand-in for the PDF SDK's QuadPoints: the four vertices of one quadrilateral, in file order. */
public class QuadPoints {
    private final float[] mPoints;
    private final int mOffset;

    QuadPoints(float[] points, int offset) {
        mPoints = points;
        mOffset = offset;
    }

    private PointF point(int i) {
        return new PointF(mPoints[mOffset + 2 * i], mPoints[mOffset + 2 * i + 1]);
    }

    public PointF getFirst() { return point(0); }
    public PointF getSecond() { return point(1); }
    public PointF getThird() { return point(2); }
    public PointF getFourth() { return point(3); }
}
