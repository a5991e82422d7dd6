package com.foxit.sdk.common.fxcrt;

/** Stand-in for the PDF SDK's Matrix2D: x' = a*x + c*y + e, y' = b*x + d*y + f. */
public class Matrix2D {
    public float a = 1, b, c, d = 1, e, f;

    public Matrix2D() {
    }

    public Matrix2D(float a, float b, float c, float d, float e, float f) {
        this.a = a; this.b = b; this.c = c; this.d = d; this.e = e; this.f = f;
    }

    /** Makes this matrix the inverse of m. */
    public void setReverse(Matrix2D m) {
        float det = m.a * m.d - m.b * m.c;
        a = m.d / det; b = -m.b / det; c = -m.c / det; d = m.a / det;
        e = (m.c * m.f - m.d * m.e) / det;
        f = (m.b * m.e - m.a * m.f) / det;
    }
}
