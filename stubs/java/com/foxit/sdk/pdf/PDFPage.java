package com.foxit.sdk.pdf;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.common.PauseCallback;
import com.foxit.sdk.common.Progressive;
import com.foxit.sdk.common.fxcrt.Matrix2D;
import com.foxit.sdk.pdf.annots.Annot;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the PDF SDK's com.foxit.sdk.pdf.PDFPage, over a PDFBox page. Page space is PDF user space
 * (y up); width and height are the crop box's, swapped when /Rotate is 90 or 270.
 */
public class PDFPage {
    private final PDFDoc mDoc;
    private final int mIndex;
    private final PDPage mPage;
    private List<PDAnnotation> mAnnots;

    PDFPage(PDFDoc doc, int index) {
        mDoc = doc;
        mIndex = index;
        mPage = doc.getDocument().getPage(index);
    }

    /** Reads the page's annotations; done at once, so no Progressive is returned. */
    public Progressive startParse(int flags, PauseCallback pause, boolean reparse) throws PDFException {
        try {
            mAnnots = mPage.getAnnotations();
        } catch (IOException e) {
            throw new PDFException(e);
        }
        return null;
    }

    public float getWidth() {
        return mPage.getRotation() % 180 == 0 ? mPage.getCropBox().getWidth() : mPage.getCropBox().getHeight();
    }

    public float getHeight() {
        return mPage.getRotation() % 180 == 0 ? mPage.getCropBox().getHeight() : mPage.getCropBox().getWidth();
    }

    /**
     * Maps page space onto the device rectangle [left, top, left+width, top+height] (y down), the page turned by
     * its /Rotate plus rotate quarter turns clockwise.
     */
    public Matrix2D getDisplayMatrix(int left, int top, int width, int height, int rotate) {
        boolean upright = (mPage.getRotation() + rotate * 90) % 180 == 0;
        PDRectangle cb = mPage.getCropBox();
        AffineTransform t = AffineTransform.getTranslateInstance(left, top);
        t.scale(width / (upright ? cb.getWidth() : cb.getHeight()), height / (upright ? cb.getHeight() : cb.getWidth()));
        t.concatenate(pageToImage(rotate));
        return new Matrix2D((float) t.getScaleX(), (float) t.getShearY(), (float) t.getShearX(), (float) t.getScaleY(),
                (float) t.getTranslateX(), (float) t.getTranslateY());
    }

    /** Page space to the turned page at scale 1 with its top left at 0,0, as PDFBox's renderer places it. */
    public AffineTransform pageToImage(int rotate) {
        int r = (mPage.getRotation() + rotate * 90) % 360;
        PDRectangle cb = mPage.getCropBox();
        float w = cb.getWidth(), h = cb.getHeight();
        AffineTransform t = new AffineTransform();
        if (r == 90) t.translate(h, 0); else if (r == 180) t.translate(w, h); else if (r == 270) t.translate(0, w);
        t.rotate(Math.toRadians(r));
        t.translate(-cb.getLowerLeftX(), cb.getUpperRightY());
        t.scale(1, -1);
        return t;
    }

    public int getAnnotCount() {
        return mAnnots.size();
    }

    public Annot getAnnot(int index) {
        return new Annot(mAnnots.get(index));
    }

    /** Nothing to release per page; may be called any number of times. */
    public void delete() {
    }

    public PDDocument getDocument() {
        return mDoc.getDocument();
    }

    public PDPage getPage() {
        return mPage;
    }

    public int getIndex() {
        return mIndex;
    }
}
