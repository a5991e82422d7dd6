/*
 * Lays out a page of notes on a PDFWriter. writePage sets the font and a black fill, writes a
 * header with a rule beneath it, draws a column of shadowed color swatches, then draws each added
 * Paragraph's lines with a light-blue rectangle behind each one. Paragraphs are only collected by
 * addParagraph and rendered in the single writePage call, which returns the PDFWriter passed to
 * the constructor. Box and color strings are assembled here as raw PDF content operators and
 * handed to addRawContent.
 */
package com.DormeDex.reader.pdf;

import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unused")
public class Sheet {

    private static final boolean DEBUG_LOCAL = true;
    private static final String TAG = "PDFWriter.Sheet";
    private static final String RGB_BLACK = "0.0 0.0 0.0";
    private static final String RGB_SHADOW = "0.3 0.3 0.3";

    /**
     * PDF content operators: re appends a rectangle from x y width height, RG and rg set stroke
     * and fill color, and b closes, fills and strokes the path. d sets the dash pattern and w the
     * line width.
     */
    private static final String RECT_SUFFIX = " re\n";
    private static final String STROKE_SUFFIX = " RG\n";
    private static final String FILL_SUFFIX = " rg\n";

    private static final String CLOSE_STROKE_FILL = "b\n";

    private static final String SET_DASH = "[] 0 d\n"; //solid line
    private static final String SET_LINE = "1 w\n"; //1 pixel width

    private static final Rect PAGE_RECT = new Rect(50, 730, 562, 62);
    private static final int HEADER_FONT_SIZE = 14;
    private static final int HEADER_X = 85;
    private static final int HEADER_Y = 732;
    private static final int HEADER_LINE_X = 50;
    private static final int HEADER_LINE_X2 = 562;
    private static final int HEADER_LINE_Y = 730;
    private static final int PAGE_LEFT = 50;
    private static final int PAGE_RIGHT = 562;
    private static final int PAGE_TOP = 730;
    private static final int PAGE_BOTTOM = 62;
    private static final int BOX_WIDTH = 24;
    private static final int BOX_HEIGHT = 24;

    /**
     * Same keys as Paragraph's palette but different colors. Sheet's swatches read from this map.
     */
    public static final HashMap<String, String> PDF_RGB_COLOR = new HashMap<String, String>() {
        private static final long serialVersionUID = 0;
        {
            put("0", "1.0 0.71 0.14");
            put("1", "0.0 0.67 0.65");
            put("2", "0.2 0.58 0.78");
            put("3", "1.0 0.46 0.29");
            put("4", "0.8 0.6 0.8");
            put("5", "0.827 0.81 0.831");
            put("highlight-user", "0.827 0.81 0.831");
        }
    };

    private ArrayList<Paragraph> mParagraphs;
    private int mPageHeightRemaining;
    private String mHeader;

    private PDFWriter mPdfPage;

    /**
     * The header string is printed after "Notes for " when writePage runs.
     */
    public Sheet(PDFWriter page, String header)
    {
        mParagraphs = new ArrayList<Paragraph>();
        mPdfPage = page;
        mHeader = header;
    }

    /**
     * The header text sits 2 units above the rule at y 730, and the rule spans x 50 to 562.
     */
    private void addHeader(String user) {
        mPdfPage.addText(HEADER_X, HEADER_Y, HEADER_FONT_SIZE, "Notes for " + user);
        mPdfPage.addLine(HEADER_LINE_X, HEADER_LINE_Y, HEADER_LINE_X2, HEADER_LINE_Y);
    }

    public void addParagraph(Paragraph paragraph)
    {
        mParagraphs.add(paragraph);    
    }

    public PDFWriter writePage() {
        mPdfPage.setFont("Type1", "Helvetica");
        mPdfPage.addRawContent("0 0 0 rg\n"); //set fill color to black
        addHeader(mHeader);
        layoutPages();
        int y = 0;
        // Swatch keys 0 to 4 go at y 0, -50, -100, -150 and -200, and the highlight-user swatch
        // goes at -250. y is therefore -250 when the text loop starts.
        for (int index = 0; index < 5; index++) { //show all the colors in the palette
            mPdfPage.addRawContent(createSticky(PAGE_LEFT, y, index + ""));
            y -= 50;
        }
        mPdfPage.addRawContent(createSticky(PAGE_LEFT, y, "highlight-user"));

        for (Paragraph paragraph : mParagraphs) {
            // Lines are walked from last to first while y rises by 12 each time, so the first line
            // ends up highest on PDF's upward y axis.
            for(int i = paragraph.mLines.size()- 1; i >= 0; i--)
            {
                mPdfPage.addRawContent(SET_DASH);
                mPdfPage.addRawContent("2 w\n");
                mPdfPage.addRawContent("0.5 0.75 1.0 RG\n");
                mPdfPage.addRawContent("0.5 0.75 1.0 rg\n");
                // The rectangle starts at the baseline minus the font descent. Its width is the
                // paragraph's widest measured line and its height is the line's font size, so all
                // bars in a paragraph are equally wide.
                mPdfPage.addRawContent(PAGE_LEFT + " " + (y - paragraph.getPaint().descent()) + doHighlight(paragraph.mLines.get(i), (int)paragraph.mMaxMeasuredWidth));
                mPdfPage.addRawContent(CLOSE_STROKE_FILL);
                // Fill is reset to black after the light-blue rectangle so the text is not drawn
                // in the highlight color.
                mPdfPage.addRawContent("0 0 0 rg\n");
                mPdfPage.addText(PAGE_LEFT, y, 12, paragraph.mLines.get(i).content);
                y += 12;
            }
        }
        return mPdfPage;
    }

    private void layoutPages() {
    }

    private void doPageSplit() {
		mParagraphs.clear();
		mPdfPage.newPage();
	}

    /**
     * The width is written as the rectangle width, followed by the font size as its height.
     */
    private String doHighlight(Line line, int width) {
        // The output begins with a space and ends in re, so the caller prefixes x and y to
        // complete an x y w h re operator.
        StringBuffer out = new StringBuffer();
        out.append(" " + width);
        Log.d(TAG, "measuredWidth = " + line.measuredWidth + ", maxWidth = " + width);
        out.append(" " + line.fontSize);
        out.append(RECT_SUFFIX);
        return out.toString();
    }

    private String createSticky(int x, int y, String bgColor) {
        return createShadowedBox(x, y, BOX_WIDTH, BOX_HEIGHT, bgColor);
    }

    private String createBox(int x, int y, int width, int height, String bgColor) {
        StringBuffer out = new StringBuffer();
        out.append(SET_DASH);
        out.append(SET_LINE);
        String rgbBgColor = convertNoteColor(bgColor);
        out.append(rgbBgColor + STROKE_SUFFIX);
        out.append(rgbBgColor + FILL_SUFFIX);
        out.append(createRawXYWH(x, y, width, height));
        out.append(RECT_SUFFIX);
        out.append(CLOSE_STROKE_FILL);
        return out.toString();
    }

    /**
     * The shadow box is emitted first, offset 2 right and 2 down. The colored box drawn afterward
     * covers all of it except the lower-right edge.
     */
    private String createShadowedBox(int x, int y, int width, int height, String bgColor) {
        StringBuffer out = new StringBuffer();
        out.append(SET_DASH);
        out.append(SET_LINE);
        out.append(createBoxShadow(createRawXYWH(x + 2, y - 2, width, height)));

        // A key missing from PDF_RGB_COLOR gives null, which the concatenation below writes as the
        // text null.
        String rgbBgColor = convertNoteColor(bgColor);
        out.append(rgbBgColor + STROKE_SUFFIX);
        out.append(rgbBgColor + FILL_SUFFIX);

        out.append(createRawXYWH(x, y, width, height));
        out.append(RECT_SUFFIX);
        out.append(CLOSE_STROKE_FILL);
        return out.toString();
    }

    /**
     * Draws the given rectangle in the gray shadow color, stroked and filled.
     */
    private String createBoxShadow(String rect) {
        StringBuffer out = new StringBuffer();
        out.append(SET_DASH);
        out.append(SET_LINE);
        out.append(RGB_SHADOW + STROKE_SUFFIX);
        out.append(RGB_SHADOW + FILL_SUFFIX);
        out.append(rect);
        out.append(RECT_SUFFIX);
        out.append(CLOSE_STROKE_FILL);
        return out.toString();
    }

    private String createRawXYWH(int x, int y, int width, int height) { //draw from bottom left up
        StringBuffer out = new StringBuffer();
        out.append(x + " " + y + " " + width + " " + height);
        return out.toString();
    }

    private String createRawColor(float[] color) {
        StringBuffer out = new StringBuffer();
        out.append(color[0] + " " + color [0] + " " + color [0]);
        return out.toString();
    }

    private String convertNoteColor(String color) {
        return PDF_RGB_COLOR.get(color);
    }
}
