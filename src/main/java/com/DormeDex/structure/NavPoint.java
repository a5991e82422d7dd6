package com.DormeDex.structure;

/**
 * <br>This is a catch all for each navPoint item no matter what
 * the depth
 * 
 * NavPoint is the base model for each flattened element
 *
 */
public class NavPoint {

	/**
	 * Two field sets coexist. NavMapJsoup fills the underscore fields, and NavMap reads the
	 * m-prefixed ones.
	 */
	public int    _level;
	public String _label;
	public String _content;
	public String _id;                    // navPoint
	public String _playOrder;
	public int mDepth;
	public String mId;                    //maps to manifest and spine id
	public String mPlayOrder;
	public String mLabelText       = ""; // the book label text (Chapters, etc)
	public String mContentSrc;

	public NavPoint(){
		
	}
			
	// text only output for tracking purposes
	String printPoint(){
		// %d needs mDepth to stay an integer type.
		return String.format("mId = %s, \nmplayOrder = %s, \nmLabelText = %s,"
							  + " \nmContentSrc = %s, \nmDepth = %d", 
				mId, mPlayOrder, mLabelText, mContentSrc, mDepth );
	}

	// returns a fixed placeholder value
	public String getUUID(){
		return "woot";
	}
}
