package com.foxit.sdk.pdf.annots;

import com.foxit.sdk.common.fxcrt.RectF;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;

/** Stand-in for the PDF SDK's com.foxit.sdk.pdf.annots.Annot, over a PDFBox annotation. */
public class Annot {
    public static final int e_UnknownType = 0;
    public static final int e_Link = 2;

    final PDAnnotation mAnnot;

    public Annot(PDAnnotation annot) {
        mAnnot = annot;
    }

    /** e_Link for link annotations; other kinds are not told apart. */
    public int getType() {
        return mAnnot instanceof PDAnnotationLink ? e_Link : e_UnknownType;
    }

    /** The /Rect in page space. */
    public RectF getRect() {
        PDRectangle r = mAnnot.getRectangle();
        return new RectF(r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY());
    }
}
