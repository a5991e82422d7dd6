package com.foxit.sdk.common.fxcrt;

import java.util.List;

/** Stand-in for the PDF SDK's RectFArray. */
public class RectFArray {
    private final List<RectF> mRects;

    public RectFArray(List<RectF> rects) {
        mRects = rects;
    }

    public RectF getAt(int index) {
        return mRects.get(index);
    }
}
