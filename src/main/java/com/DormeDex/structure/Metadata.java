/*
 * Holds a book's metadata: a list of name/content meta objects, four string-to-string maps, and
 * single strings such as title and language; the maps start empty, the strings null.
 */
package com.DormeDex.structure;

import java.util.ArrayList;
import java.util.HashMap;

/***********************************************
 * <dc-metadata>                               * 
 * a global metadata object for book content   *
 ***********************************************/
public class Metadata{

	// a list of meta objects 
	public ArrayList<MetaObject> metas = new ArrayList<MetaObject>();
		
	// metadata elements about the book
	public HashMap<String,String> contributors     = new HashMap<String,String>();
	public HashMap<String,String> authors          = new HashMap<String,String>();
	public HashMap<String,String> creators         = new HashMap<String,String>();
	public HashMap<String,String> dates            = new HashMap<String,String>();
	/**
	 * The identifier value; its id and scheme sit in the next two fields.
	 */
	public  String identifier;
	public  String identifier_id;
	public  String identifier_scheme;
	public  String language;
	public  String publisher;
	public  String rights;
	public  String title;
	public 	String format;
	public 	String type;
}
