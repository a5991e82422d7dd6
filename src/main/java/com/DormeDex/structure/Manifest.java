package com.DormeDex.structure;

import java.util.ArrayList;

/**
 * Lookup wrapper over the manifest items. The list is held by reference.
 */
public class Manifest {
	// keeping a list of manifest objects to make matching up
	// with real world files and ePub structure items easier
	private ArrayList<ManifestItem> mManifestObjs;
	private String mTocId;

	public Manifest(ArrayList<ManifestItem> objs){
		mManifestObjs = objs;
	}
	
	// for matching manifest id item to file or manifest item href
	public String getHrefById(String id){
		// Matching ignores case. When several items share an id, the last one wins, and no match
		// returns an empty string.
		String href = "";
		for (ManifestItem i: mManifestObjs){
			if (id.equalsIgnoreCase(i.id)){
				href = i.href;
			}
		}
		return href;
	}
	
	// for matching file or manifest item href to item id
	public String getIdByHref(String href){
		// Same rules as getHrefById, applied to href.
		String id = "";
		for (ManifestItem i: mManifestObjs){
			if (href.equalsIgnoreCase(i.href)){
				id = i.id;
			}
		}
		return id;
	}
	
	// for matching manifest id to fallback file or manifest item
	public String getFallbackById(String id){
		// Same rules as getHrefById; a matched item without a fallback yields its null.
		String fallback = "";
		for (ManifestItem i: mManifestObjs){
			if (id.equalsIgnoreCase(i.id)){
				fallback = i.fallback;
			}
		}
		return fallback;
	}
	
	// for matching manifest id to the media type of the manifest item
	public String getMediaTypeById(String id){
		String mediaType = "";
		for (ManifestItem i: mManifestObjs){
			if (id.equalsIgnoreCase(i.id)){
				mediaType = i.mediaType;
			}
		}
		return mediaType;
	}
	
	public void setTocId(String id){
		mTocId = id;
	}
	
	public String getTocId(){
		return mTocId;
	}
	
	public ArrayList<ManifestItem> getManifestItems(){
		return mManifestObjs;
	}
}
