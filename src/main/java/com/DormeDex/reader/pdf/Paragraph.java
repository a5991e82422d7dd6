/*
 * Wraps note text into Line objects that fit a maximum width, measuring each candidate line with a
 * 12-point sans-serif Paint. Each constructor sets one kind flag, stores the width and indent,
 * then feeds text to createParagraph, which calls getLine repeatedly. getLine consumes
 * mRemainingText from the front and leaves the line's width in mCurrentMeasuredWidth for
 * createParagraph to copy. Three constructors split the text on newlines first and wrap each piece
 * separately, while the highlight constructor wraps the whole text at once. getHeight and
 * getMetrics derive layout height from the line count, and write joins the line contents.
 */
package com.DormeDex.reader.pdf;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class Paragraph {

    /**
     * Maps a palette key to a PDF RGB triple: three components from 0 to 1 separated by spaces,
     * ready to be followed by an RG or rg operator.
     */
    public static final HashMap<String, String> PDF_RGB_COLOR = new HashMap<String, String>() {
        private static final long serialVersionUID = 0;
        {
            put("0", "0.0 0.0823 1.0");
            put("1", "0.03 0.46 0.0");
            put("2", "0.0 0.24 0.6");
            put("3", "0.17 0.0 0.55");
            put("4", "0.5 0.0 0.0");
            put("5", "0.137 0.137 0.147");
            put("highlight-user", "0.14 0.14 0.14");
        }
    };
    private static final String TAG = "Paragraph";
    private static final String RGB_BLACK = "0.0 0.0 0.0";
    private static final String RGB_SHADOW = "0.3 0.3 0.3";

    private static final String RECT_SUFFIX = " re\n";
    private static final String STROKE_SUFFIX = " RG\n";
    private static final String FILL_SUFFIX = " rg\n";

    private static final String CLOSE_STROKE_FILL = "b\n";

    private static final String SET_DASH = "[] 0 d\n"; //solid line
    private static final String SET_LINE = "1 w\n"; //1 pixel width

    public ArrayList<Line> mLines;
    public int numLines; //if ever necessary
    public float mMaxMeasuredWidth;
    public int mHeight;
    public int mMaxWidth;
    /**
     * Each constructor sets exactly one of these four kind flags, so the other three stay false.
     */
    public boolean mIsUberNote;
    public boolean mIsByLine;
    public String mHighlight; //highlighted text
    public boolean mIsComment;
    public boolean mIsHighlight;

    /**
     * Text still to be wrapped. getLine shortens it from the front and sets it to the literal
     * empty string once the rest fits.
     */
    private String mRemainingText;
    private int mLeft;
    private Paint mPaint;
    private int mTop;
    /**
     * Single-element holder for the width of the line getLine produced last. getLine replaces the
     * array rather than writing into it.
     */
    private float[] mCurrentMeasuredWidth = {0f};

    public Paragraph(String data, int maxWidth, int left) {
        mMaxWidth = 0;
        mLines = new ArrayList<Line>();
        setPaint();
        mIsUberNote = true;
        mMaxWidth = maxWidth;
        mRemainingText = data;
        mHighlight = null;
        mLeft = left;
        // Empty pieces are not skipped here, but they still yield no Line because createParagraph
        // drops empty results.
        String[] lines = mRemainingText.split("\n");
        ArrayList<Line> list = new ArrayList<Line>();
        for (int index = 0; index < lines.length; index++) {
            mRemainingText = lines[index];
            list = createParagraph();
            mLines.addAll(list);
        }
    }

    public Paragraph(String data, String highlight, int maxWidth, int left) {
        mMaxWidth = 0;
        mLines = new ArrayList<Line>();
        setPaint();
        mIsComment = true;
        mMaxWidth = maxWidth;
        mRemainingText = data;
        mHighlight = highlight;
        mLeft = left;

        String[] lines = mRemainingText.split("\n");
        ArrayList<Line> list = new ArrayList<Line>();
        for (int index = 0; index < lines.length; index++) {
            // Blank pieces, such as those between paragraphs, are skipped before wrapping.
            if (lines[index].isEmpty() == false) {
                mRemainingText = lines[index];
                list = createParagraph();
                mLines.addAll(list);
            }
        }
    }

    public Paragraph(String data, int page, int maxWidth, int left) {
        mMaxWidth = 0;
        mLines = new ArrayList<Line>();
        setPaint();
        mIsByLine = true;
        mMaxWidth = maxWidth;
        mRemainingText = data;
        mHighlight = null;
        mLeft = left;

        String[] lines = mRemainingText.split("\n");
        ArrayList<Line> list = new ArrayList<Line>();
        for (int index = 0; index < lines.length; index++) {
            if (lines[index].isEmpty() == false) {
                mRemainingText = lines[index];
                list = createParagraph();
                mLines.addAll(list);
            }
        }
    }

    public Paragraph(String data, String highlight, int maxWidth, int left, boolean newHighlight) {
        mMaxWidth = 0;
        mLines = new ArrayList<Line>();
        setPaint();
        mIsHighlight = true;
        mMaxWidth = maxWidth;
        mRemainingText = data;
        mHighlight = highlight;
        mLeft = left;
        // The text is wrapped as one run with no newline split, and the result replaces the list
        // created above.
        mLines = createParagraph();
    }

    private void setPaint() {
        mPaint = new Paint();
        // Every Line gets a hardcoded fontSize of 12, while getHeight reads this size. Changing it
        // here alone would make measurement and height disagree with Line.fontSize.
        mPaint.setTextSize(12f);
        mPaint.setTypeface(Typeface.SANS_SERIF);
    }

    public Paint getPaint() {
        return mPaint;
    }

    /**
     * Consumes mRemainingText one wrapped line at a time through getLine until it is emptied.
     */
    private ArrayList<Line> createParagraph() {
        ArrayList<Line> list = new ArrayList<Line>();

        // The loop ends only when getLine's final branch assigns the literal empty string. The
        // wrapping branch always leaves at least one character behind.
        while (mRemainingText != "") {
            String lData = getLine();
            Line line = new Line(lData);
            line.fontSize = 12;
            // getLine has just replaced mCurrentMeasuredWidth with the width of the trimmed line,
            // so this reads the width of lData, truncated to whole units.
            line.measuredWidth = (int) mCurrentMeasuredWidth[0];
            line.numChars = line.asString().length();

            // An input that is empty or only spaces trims to an empty line, which is measured but
            // not kept.
            if (!lData.isEmpty()) {
                list.add(line);
            }
        }

        return list;
    }

    /**
     * Cuts the longest prefix that fits mMaxWidth back to its last space, removes it from
     * mRemainingText and records its width.
     */
    private String getLine() {
        String line;
        float[] widthHolder = {0};

        // This first pass only asks how many characters fit. If all of them do, the else branch
        // takes the remainder whole.
        int index = mPaint.breakText(mRemainingText, true, mMaxWidth, null);
        if (mRemainingText.length() > index) {

            // Example: if 8 characters of "hello world foo" fit, index is 7 and the scan below
            // stops at the space at 5. The line becomes "hello" and "world foo" remains.
            index = mPaint.breakText(mRemainingText, true, mMaxWidth, widthHolder) - 1;
            int breakIndex = index;
            while (index >= 0 && mRemainingText.charAt(index) != ' ') //until we find a space or hit the top
            {
                index--;
            }
            if (index < 0) { //no space to wrap at, break inside the word
                // If not even one character fits, breakText gives 0 and breakIndex is -1. index
                // then becomes 0, so one character is still taken and the loop keeps moving.
                index = Math.max(breakIndex, 0);
            }
            line = mRemainingText.substring(0, index + 1).trim();
            mRemainingText = mRemainingText.substring(index + 1, mRemainingText.length());

            // Remeasures the trimmed line so that widthHolder holds its width, not the width of
            // the prefix measured at the break.
            mPaint.breakText(line, true, mMaxWidth, widthHolder);
            Log.d("PDFWriterDemo", "Stop here.");
        } else 
		{
			// The remainder fits, so it becomes the final line and emptying mRemainingText ends the loop.
			index = mRemainingText.length();
			line = mRemainingText.substring(0, index).trim();
			mPaint.breakText(line, true, mMaxWidth, widthHolder);
			mRemainingText = "";
		}
		
		// mMaxMeasuredWidth keeps the widest line across all calls on this object. Sheet.writePage
		// uses it as the highlight width for every line.
		mCurrentMeasuredWidth = widthHolder;
		if (mMaxMeasuredWidth < widthHolder[0])
		{
			mMaxMeasuredWidth = widthHolder[0];
		}
		return line;
    }

    public Rect getMetrics(int startY) {
        // The int cast binds to getTextSize before the multiply, so 3 lines at 12 give a height of
        // 36.
        mHeight = (int) mPaint.getTextSize() * mLines.size();
        // Rect takes left, top, right, bottom. Right is mMaxWidth itself, not mLeft plus it.
        // Bottom lies below startY as on PDF's upward y axis, so startY 700 with 3 lines gives
        // bottom 664.
        return new Rect(mLeft, startY, mMaxWidth, startY - mHeight);
    }

    public int getHeight() {
        mHeight = (int) mPaint.getTextSize() * mLines.size();
        return mHeight;
    }

    @SuppressWarnings("unused")
    private String doHighlight(Line line, int width) {
        StringBuffer out = new StringBuffer();
        out.append(" " + width);
		Log.d(TAG, "measuredWidth = " + line.measuredWidth + ", maxWidth = " + width);
		out.append(" " + line.fontSize);
		out.append(RECT_SUFFIX);
		return out.toString();
	}
	 
	private String createBox(int x, int y, int width, int height, String bgColor) {
		StringBuffer out = new StringBuffer();
		out.append(SET_DASH);
		out.append(SET_LINE);
		out.append(createBoxShadow(createRawXYWH(x + 2, y - 2, width, height)));
		 		
		String rgbBgColor = convertNoteColor(bgColor);
		out.append(rgbBgColor + STROKE_SUFFIX);
		out.append(rgbBgColor + FILL_SUFFIX);
		
		out.append(createRawXYWH(x, y, width, height));
		out.append(RECT_SUFFIX);
		out.append(CLOSE_STROKE_FILL);
		return out.toString();	
	}
	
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
	
	@SuppressWarnings("unused")
	private String createRawColor(float[] color) {
		StringBuffer out = new StringBuffer();
		out.append(color[0] + " " + color [0] + " " + color [0]);
		return out.toString();
	}
	
	private String convertNoteColor(String color) {
		return PDF_RGB_COLOR.get(color);
	}
	
	public int getIndent() {
		return mLeft;
	}

    public String write() {

        StringBuilder sBuilder = new StringBuilder();
        if (mLines.isEmpty() == false) {
            for (Line line : mLines) {
                // Line contents are concatenated with no separator, so any line breaks must
                // already be inside content.
                sBuilder.append(line.content);
            }
        }
        return sBuilder.toString();
    }
}
