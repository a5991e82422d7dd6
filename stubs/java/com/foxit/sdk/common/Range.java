package com.foxit.sdk.common;

/** Stand-in for the PDF SDK's com.foxit.sdk.common.Range: index segments with inclusive ends. */
public class Range {
    private final int[] mSegments;

    /** A range of one segment [start, end], or with no segment when called without arguments. */
    public Range(int... startEnd) {
        mSegments = startEnd;
    }

    public int getSegmentStart(int index) {
        return mSegments[index * 2];
    }

    public int getSegmentEnd(int index) {
        return mSegments[index * 2 + 1];
    }
}
