package com.DormeDex.reader.classes.helpers;

/**
 * Both methods ignore the path argument and return fixed values.
 */
public class XanEduDRM {
	
	/**
	 * Always reports the book as not expired.
	 */
	public static boolean expired(String aPathToBook)
	{
			return false;		
	}
	
	
	/** 
	 * Always returns null; no DRM rules are extracted.
	 */
	public static String processDrmRules(String aPathToBook)
	{
		return null;
	}
}
