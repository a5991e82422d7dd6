package com.foxit.sdk.pdf;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.common.Range;
import com.foxit.sdk.common.fxcrt.RectF;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.apache.pdfbox.util.Matrix;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PDF SDK's com.foxit.sdk.pdf.TextPage. Chars come in PDFBox's text-stripper order, each
 * with its box in page space (y up, from the font's descent to its ascent); the spaces and "\r\n" the stripper
 * puts between words and lines are chars with empty boxes.
 */
public class TextPage {
    final StringBuilder mText = new StringBuilder();
    private final List<RectF> mBoxes = new ArrayList<RectF>();
    private List<RectF> mRects = new ArrayList<RectF>();

    /** flags are not used. */
    public TextPage(PDFPage page, int flags) throws PDFException {
        final PDRectangle cb = page.getPage().getCropBox();
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> positions) {
                    for (TextPosition p : positions) add(p, cb);
                }

                @Override
                protected void writeWordSeparator() {
                    add(' ', null);
                }

                @Override
                protected void writeLineSeparator() {
                    add('\r', null);
                    add('\n', null);
                }
            };
            stripper.setSuppressDuplicateOverlappingText(false);
            stripper.setStartPage(page.getIndex() + 1);
            stripper.setEndPage(page.getIndex() + 1);
            stripper.getText(page.getDocument());
        } catch (IOException e) {
            throw new PDFException(e);
        }
    }

    private void add(char c, RectF box) {
        mText.append(c);
        mBoxes.add(box == null ? new RectF(0, 0, 0, 0) : box);
    }

    /**
     * Boxes of the position's chars (its advance split evenly; descent to ascent, 1 em if the font gives no ascent)
     * mapped by its text matrix, which PDFBox gives relative to the crop box origin.
     */
    private void add(TextPosition p, PDRectangle cb) {
        Matrix m = p.getTextMatrix();
        PDFontDescriptor fd = p.getFont().getFontDescriptor();
        float asc = fd != null && fd.getAscent() > 0 ? fd.getAscent() / 1000 : 1, desc = fd != null ? fd.getDescent() / 1000 : 0;
        float w = p.getWidthDirAdj() / m.getScalingFactorX();
        String u = p.getUnicode();
        for (int k = 0, n = u.length(); k < n; k++) {
            float l = Float.MAX_VALUE, b = Float.MAX_VALUE, r = -Float.MAX_VALUE, t = -Float.MAX_VALUE, x0 = w * k / n, x1 = w * (k + 1) / n;
            for (float[] c : new float[][] {{x0, desc}, {x1, desc}, {x0, asc}, {x1, asc}}) {
                Point2D.Float q = m.transformPoint(c[0], c[1]);
                l = Math.min(l, q.x); r = Math.max(r, q.x); b = Math.min(b, q.y); t = Math.max(t, q.y);
            }
            add(u.charAt(k), new RectF(l + cb.getLowerLeftX(), b + cb.getLowerLeftY(), r + cb.getLowerLeftX(), t + cb.getLowerLeftY()));
        }
    }

    public int getCharCount() {
        return mText.length();
    }

    public String getChars(int start, int count) {
        return mText.substring(start, start + count);
    }

    /** Computes the rects of chars [start, start+count) that getTextRect reads: one per line, empty boxes left out. */
    public int getTextRectCount(int start, int count) {
        mRects = rects(start, count);
        return mRects.size();
    }

    public RectF getTextRect(int index) {
        return mRects.get(index);
    }

    /** Boxes of a char range joined line by line; a range of empty boxes only gives one empty rect. */
    List<RectF> rects(int start, int count) {
        List<RectF> rects = new ArrayList<RectF>();
        RectF cur = null;
        for (int i = start; i < start + count; i++) {
            RectF b = mBoxes.get(i);
            if (b.width() == 0 || b.height() == 0) continue;
            if (cur != null && b.getBottom() < cur.getTop() && b.getTop() > cur.getBottom()) {
                rects.set(rects.size() - 1, cur = new RectF(Math.min(cur.getLeft(), b.getLeft()), Math.min(cur.getBottom(), b.getBottom()),
                        Math.max(cur.getRight(), b.getRight()), Math.max(cur.getTop(), b.getTop())));
            } else {
                rects.add(cur = b);
            }
        }
        if (rects.isEmpty()) rects.add(new RectF(0, 0, 0, 0));
        return rects;
    }

    /** The char whose box holds (x, y), else the nearest within tolerance; -1 if none. */
    public int getIndexAtPos(float x, float y, float tolerance) {
        int best = -1;
        double bestDist = 0;
        for (int i = 0; i < mBoxes.size(); i++) {
            RectF b = mBoxes.get(i);
            if (b.width() == 0 || b.height() == 0) continue;
            double d = Math.hypot(Math.max(0, Math.max(b.getLeft() - x, x - b.getRight())), Math.max(0, Math.max(b.getBottom() - y, y - b.getTop())));
            if (d <= tolerance && (best < 0 || d < bestDist)) {
                best = i;
                bestDist = d;
            }
        }
        return best;
    }

    /** The run of letters and digits around the char at (x, y) (that char alone if it is neither); no segment if none. */
    public Range getWordAtPos(float x, float y, float tolerance) {
        int s = getIndexAtPos(x, y, tolerance), e = s;
        if (s < 0) return new Range();
        if (Character.isLetterOrDigit(mText.charAt(s))) {
            while (s > 0 && Character.isLetterOrDigit(mText.charAt(s - 1))) s--;
            while (e + 1 < mText.length() && Character.isLetterOrDigit(mText.charAt(e + 1))) e++;
        }
        return new Range(s, e);
    }
}
