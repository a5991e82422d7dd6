/*
 * Holds one manifest entry's id, href, media type and fallback as public fields.
 */
package com.DormeDex.structure;

public class ManifestItem {
	public  String id;
	public  String href;
	public  String mediaType;
	public String  fallback;
	
	public ManifestItem(){ 
		  //default constructor 
	};
	
	/**
	 * Argument order puts fallback before media type.
	 */
	public ManifestItem(String mid,  String mhref, 
			    		String mfallback, String mmediaType){
		id        = mid;
		href      = mhref; 
		mediaType = mmediaType;
		fallback  = mfallback;	
	}
}
