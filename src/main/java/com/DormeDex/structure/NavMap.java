package com.DormeDex.structure;

import java.util.ArrayList;
import java.util.UUID;

/**
 * <br>A hierarchical structure of objects describing sections of content for use 
 * in navigation
 * <BR>@H1 ARCHITECTURE 
 * <br>NavMap is a composite of NavPoints that nest based on depth level
 * A NavMap is a server of navPoints in a hierarchical, logical sense
 * 
 * <BR>@H1 PRE-REQUISITE
 * <br>The parsing of the epub2.0 specifications navMap element
 * 
 * <br>@H1 EXAMPLE OF navMap WITHOUT NAVPOINT TAGS
 * <navMap>
 * 	 <navLabel>
 *		<text>Welcome to the jungle</text>
 * 	 </navLabel>
 *   <content src=...../>
 * </navMap>
 *
 */
public class NavMap {
	private ArrayList<NavPoint> mNavPoints;
	private String              mDocTitle;
	
	/**
	 * The list is held by reference, so later changes made by the caller show up here.
	 */
	public NavMap(ArrayList<NavPoint> navPoints, String docTitle){
		mNavPoints = navPoints;
		mDocTitle = docTitle;
	}

	/*****************
	 * accessor      *
	 *****************/
	
	public String getDocTitle(){
		return mDocTitle;
	}
	
	// for matching nav label to navPoint by id
	public String getNavLabelById(String navPointId){
		// initiate new String to return
		String navLabel = "";
		
		// loop through the navPoints
		for (NavPoint p: mNavPoints){
			// check the navPoint id and grab text if matched
			if (navPointId.equalsIgnoreCase(p.mId)){
				// The loop does not stop at the first match, so the last navPoint with this id
				// wins. Ids match ignoring case, and no match returns an empty string.
				navLabel = p.mLabelText;
			}
		}
		return navLabel;
	}
	
	// for matching playOrder label to navPoint by id
	public String getPlayOrderById(String navPointId){
		// Same rules as getNavLabelById.
		String playOrder = "";
		for (NavPoint p: mNavPoints){
			if (navPointId.equalsIgnoreCase(p.mId)){
				playOrder  = p.mPlayOrder;
			}
		}
		return playOrder;
	}
	
	// for matching src by navPoint
	public String getSrcById(String navPointId){
		// Same rules as getNavLabelById.
		String contentSrc = "";
		for (NavPoint p: mNavPoints){
			if (navPointId.equalsIgnoreCase(p.mId)){
				contentSrc = p.mContentSrc;
			}
		}
		return contentSrc;
	}
	
	// the list of navPoints in the composite
	public ArrayList<NavPoint> getNavPoints(){
		return mNavPoints;
	}

	// generate a random uuid
	public String getUUID(){
		// Returns a new random value on every call; store the result if the same value is needed
		// again.
		return UUID.randomUUID().toString();
	}
}
