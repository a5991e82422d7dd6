package com.foxit.sdk.pdf;

import com.foxit.sdk.common.fxcrt.RectFArray;

/** Stand-in for the PDF SDK's com.foxit.sdk.pdf.TextSearch: plain, case-insensitive text search over a TextPage. */
public class TextSearch {
    private final TextPage mPage;
    private String mPattern = "";
    private int mFrom, mStart = -1, mEnd = -1;

    public TextSearch(TextPage page) {
        mPage = page;
    }

    public boolean setPattern(String pattern) {
        mPattern = pattern;
        mFrom = 0;
        return true;
    }

    /** Finds the next match after the previous one; matches do not overlap. */
    public boolean findNext() {
        String text = mPage.mText.toString();
        int len = mPattern.length();
        for (int i = mFrom; len > 0 && i + len <= text.length(); i++) {
            if (text.regionMatches(true, i, mPattern, 0, len)) {
                mStart = i;
                mEnd = i + len - 1;
                mFrom = i + len;
                return true;
            }
        }
        return false;
    }

    public int getMatchStartCharIndex() {
        return mStart;
    }

    /** Inclusive. */
    public int getMatchEndCharIndex() {
        return mEnd;
    }

    public RectFArray getMatchRects() {
        return new RectFArray(mPage.rects(mStart, mEnd - mStart + 1));
    }
}
