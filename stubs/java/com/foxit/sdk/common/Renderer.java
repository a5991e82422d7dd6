package com.foxit.sdk.common;

import android.graphics.Bitmap;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.common.fxcrt.Matrix2D;
import com.foxit.sdk.pdf.PDFPage;

import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * Stand-in for the PDF SDK's com.foxit.sdk.common.Renderer: draws a page into an Android bitmap through
 * PDFBox's renderer. Pixels the page does not cover stay transparent.
 */
public class Renderer {
    private final Bitmap mBitmap;

    /** rgbOrder is about the SDK's byte order; colour ints are copied here, so it does not matter. */
    public Renderer(Bitmap bitmap, boolean rgbOrder) {
        mBitmap = bitmap;
    }

    /** Draws the page with matrix mapping page space to bitmap pixels. Finishes at once (null). */
    public Progressive startRender(PDFPage page, Matrix2D matrix, PauseCallback pause) throws PDFException {
        int w = mBitmap.getWidth(), h = mBitmap.getHeight();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setBackground(new Color(0, true));
            // PDFBox applies its own page-to-image transform at scale 1; undo it and apply the matrix instead.
            AffineTransform t = new AffineTransform(matrix.a, matrix.b, matrix.c, matrix.d, matrix.e, matrix.f);
            t.concatenate(page.pageToImage(0).createInverse());
            g.transform(t);
            new PDFRenderer(page.getDocument()).renderPageToGraphics(page.getIndex(), g, 1f);
        } catch (Exception e) {
            throw new PDFException(e);
        } finally {
            g.dispose();
        }
        mBitmap.setPixels(img.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
        return null;
    }
}
