/*
 * Holds one match from a PDF text search: its page index, its result index, its bounding
 * rectangle, the search term and the text around it, plus an optional page title and chapter spine
 * key that are set afterward. The full constructor strips NUL characters from the surrounding text
 * before storing it. The empty constructor leaves each field at its default for the setters to
 * fill. toXMLString writes the fields as a small XML document that wraps this one result.
 */
package com.DormeDex.reader.classes.helpers;

import android.graphics.Rect;
import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class PdfSearchResult {

	public int mPageHandleIndex;
	public int mResultIndex;
	public Rect mRect;
	public String mTerm;
	public String mTitle;
	public String mTextAroundTerm;

	// for use when in a chap of the book
	public String mChapSpineKey;

	public PdfSearchResult(int handleIndex, int resultIndex, Rect bounds,
			String term, String around) {
		mPageHandleIndex = handleIndex;
		mResultIndex = resultIndex;
		mRect = bounds;
		mTerm = term;
		// NUL is not allowed in XML text, so removing it here lets toXMLString write the snippet.
		mTextAroundTerm = xmlSafeString(around);
	}
	
	public PdfSearchResult() {}

	public String toXMLString() {
		XmlSerializer xml = Xml.newSerializer();
		StringWriter sw = new StringWriter();

		// Stays empty if any serializer step throws, including the NullPointerException raised
		// when mRect was never set.
		String str = "";
		try {
			xml.setOutput(sw);
			xml.startDocument("UTF-8", false);
			xml.startTag(null, "results");

			xml.startTag(null, "result");

			xml.startTag(null, "pageIndex");
			xml.text(String.valueOf(mPageHandleIndex));
			xml.endTag(null, "pageIndex");

			xml.startTag(null, "resultIndex");
			xml.text(String.valueOf(mResultIndex));
			xml.endTag(null, "resultIndex");

			xml.startTag(null, "rect");
			// Rect.flattenToString gives the four edges separated by spaces, such as "10 20 110
			// 40".
			xml.text(mRect.flattenToString());
			xml.endTag(null, "rect");

			xml.startTag(null, "searchTerm");
			xml.text(mTerm);
			xml.endTag(null, "searchTerm");

			xml.startTag(null, "title");
			// A null title or spine key still writes an empty element, so every completed output
			// has all seven child tags.
			if (mTitle != null)
				xml.text(mTitle);
			xml.endTag(null, "title");

			xml.startTag(null, "textAroundTerm");
			xml.text(mTextAroundTerm);
			xml.endTag(null, "textAroundTerm");

			xml.startTag(null, "chapSpineKey");
			if (mChapSpineKey != null)
				xml.text(mChapSpineKey);
			xml.endTag(null, "chapSpineKey");
			
			xml.endTag(null, "result");

			xml.endTag(null, "results");
			xml.endDocument();
			str = sw.toString();
		} catch (Exception ex) {
		}

		return str;
	}

	/**
	 * Copies each char except NUL, so "a\0b" becomes "ab". The input must not be null.
	 */
	public String xmlSafeString(String s) {
		char[] cAr = s.toCharArray();
		String ret = "";

		for (char c : cAr)
		{
			if ((int) c != 0)
				ret += String.valueOf(c);
		}

		return ret;
	}
	
	public void setTextAroundTerm(String textAroundTerm){
		
	}
	
	public void setResultIndex(int index) {
		mResultIndex = index;
	}

	public int getResultIndex() {
		return mResultIndex;
	}

	public void setRect(Rect r) {
		mRect = r;
	}

	public Rect getRect() {
		return mRect;
	}

	public void setPageHandleIndex(int index) {
		mPageHandleIndex = index;
	}

	public int getPage() {
		return mPageHandleIndex;
	}

	public void setSearchTerm(String term) {
		mTerm = term;
	}

	public String getSearchTerm() {
		return mTerm;
	}

	public void setPageTitle(String title) {
		mTitle = title;
	}

	public String getPageTitle() {
		return mTitle;
	}

	public String getTextAroundTerm() {
		return mTextAroundTerm;
	}
	
	public void setChapSpineKey(String key) {
		mChapSpineKey = key;
	}
	
	public String getChapSpineKey() {
		return mChapSpineKey;
	}

}
