/*
 * Looks up DRM data for an article by its list position. getDrmDataForArticle returns null for any
 * position outside 0 to size-1 instead of throwing.
 */
package com.DormeDex.reader.classes.helpers;

import android.content.Context;

import com.DormeDex.model.DRMArticleData;

import java.util.ArrayList;

public class DRMAgent {
    
    private ArrayList<DRMArticleData>  mDrmData        = new ArrayList<DRMArticleData>();

    
    // Constructor
    public DRMAgent(Context context, String packPNotesId) {
    }
    
    public DRMArticleData getDrmDataForArticle(int position) {
        if ((position >= mDrmData.size()) || (position < 0)) {
            return null;
        } else {
            return mDrmData.get(position);
        }
    }
    
}
