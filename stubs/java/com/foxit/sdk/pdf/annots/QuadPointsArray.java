package com.foxit.sdk.pdf.annots;

/** Stand-in for the PDF SDK's QuadPointsArray, over a /QuadPoints array (8 numbers per quadrilateral). */
public class QuadPointsArray {
    private final float[] mPoints;

    QuadPointsArray(float[] points) {
        mPoints = points == null ? new float[0] : points;
    }

    public int getSize() {
        return mPoints.length / 8;
    }

    public QuadPoints getAt(int index) {
        return new QuadPoints(mPoints, index * 8);
    }
}
