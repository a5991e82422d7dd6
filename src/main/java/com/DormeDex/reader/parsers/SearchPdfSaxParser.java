/*
 * Turns an XML string of PDF search results into a list of PdfSearchResult objects with a SAX
 * handler. parseSearchResults builds a parser, registers this object as its content handler and
 * parses the string, so the parser calls startElement, characters and endElement in document
 * order. startElement raises a flag for a known child tag, characters writes that tag's text into
 * the pending result, and the close of each result element moves the pending result into the list.
 * These callbacks share the flags, the text buffer and the pending result as instance fields.
 */
package com.DormeDex.reader.parsers;

import android.graphics.Rect;
import android.util.Log;

import com.DormeDex.reader.classes.helpers.EPubAgent;
import com.DormeDex.reader.classes.helpers.PdfSearchResult;
import com.DormeDex.reader.interfaces.Constants;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SearchPdfSaxParser extends DefaultHandler {
	private EPubAgent _ePubAgent;
	/**
	 * Finished results in document order; parseSearchResults returns this same list, and no method
	 * here clears it, so a second parse on one instance adds to it.
	 */
	private ArrayList<PdfSearchResult> _searchResults = new ArrayList<PdfSearchResult>();
	/**
	 * Result being filled in; it is replaced by a fresh object once stored, so the next result
	 * cannot overwrite the stored one.
	 */
	private PdfSearchResult _temp = new PdfSearchResult();
	/**
	 * Text of the current element so far, cleared at each start tag, because SAX may split one
	 * element's text across several characters() calls.
	 */
	private StringBuffer _text = new StringBuffer();
	private static final String TAG = "SearchPdfSaxParser";
	private static final boolean DEBUG_LOCAL = true;

	/**
	 * One flag per recognised tag, set by startElement and cleared by endElement; characters()
	 * acts on the first set flag in its if-chain order.
	 */
	private boolean _inResult, _inPageIndex, _inResultIndex, _inRect,  
			        _inSearchTerm, _inTitle, _inTextAroundTerm, _inChapSpineKey;
	
	public void startDocument() throws SAXException {
		super.startDocument();
		if(Constants.DEBUG) Log.d(TAG, "startDocument()");
	}

	// qName : This will be relevant only if the parser is parsing
	// namespace without namespace processing.
	public void startElement(  String uri, String localName, 
				               String qName, Attributes attributes) 
	                               throws SAXException {
		if(Constants.DEBUG) Log.d(TAG, "void startElement(" + 
		                    "uri:"        + uri + 
		                    ", localName:" + localName+
		                    ", qName:" + qName + 
		                    ", attributes:" + attributes + ")");
		// Clearing here keeps text left from an earlier element from prefixing this element's
		// value.
		_text.setLength(0);
		// Tag names match ignoring case, so <PageIndex> counts as pageIndex; any other tag sets no
		// flag and its text is ignored.
		if ("result".equalsIgnoreCase(localName)) {
			_inResult = true;
		} else if ("pageIndex".equalsIgnoreCase(localName)) {
			_inPageIndex = true;
		} else if ("resultIndex".equalsIgnoreCase(localName)) {
			_inResultIndex = true;
		} else if ("rect".equalsIgnoreCase(localName)) {
			_inRect = true;
		} else if ("searchTerm".equalsIgnoreCase(localName)) {
			_inSearchTerm = true;
		} else if ("title".equalsIgnoreCase(localName)) {
			_inTitle = true;
		} else if ("textAroundTerm".equalsIgnoreCase(localName)) {
			_inTextAroundTerm = true;
		} else if ("chapSpineKey".equalsIgnoreCase(localName)) {
			_inChapSpineKey = true;
		}
	}

	public void characters(  char[] ch, int start, int length) throws SAXException {
		
		// Appends the new chunk and rereads the whole buffer, so each call overwrites the field
		// with the text so far and the last call leaves the full value; chunks "1" then "2" set 1,
		// then 12.
		StringBuffer sb = _text;
		for (int i = start; i < start + length; i++) {
			sb.append(ch[i]);
		}

		String text = sb.toString();
		
		if (_inPageIndex) {
			try {
				// Text that is not a plain integer, including empty text or a number with
				// surrounding spaces, sets the index to 0 after printing the stack trace.
				_temp.mPageHandleIndex = Integer.parseInt(text);
			} catch(NumberFormatException e) {
				_temp.mPageHandleIndex = 0;
				e.printStackTrace();
			}
			if (Constants.DEBUG)
				Log.d(TAG, "textXpath: " + text);
		} else if (_inResultIndex) {
			try {
				// Same rule as the page index: non-integer text yields 0.
				_temp.mResultIndex = Integer.parseInt(text);
			} catch(NumberFormatException e) {
				_temp.mResultIndex = 0;
				e.printStackTrace();
			}
		} else if (_inRect) {
			 // Rect.unflattenFromString reads the "left top right bottom" form written by
			 // Rect.flattenToString and returns null for text in any other form.
			 _temp.mRect = Rect.unflattenFromString(text);
		} else if (_inSearchTerm) {
			_temp.mTerm = text;
		} else if (_inTitle) {
			_temp.mTitle = text;
		} else if (_inTextAroundTerm) {
			_temp.mTextAroundTerm = text;
		} else if (_inChapSpineKey) {
			_temp.mChapSpineKey = text;
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(Constants.DEBUG) Log.d(TAG, "endElement(" + 
		                   "uri:"        + uri + 
		                   ", localName:" + localName+ 
		                   ", qName:" + qName       + ")");
		
		// Closing a result stores the pending object and starts a new one; child values seen
		// outside any result land in the pending object and so join the next stored result.
		if ("result".equalsIgnoreCase(localName)) {
			_inResult = false;
			_searchResults.add(_temp);
			_temp = new PdfSearchResult();
		} else if ("pageIndex".equalsIgnoreCase(localName)) {
			_inPageIndex = false;
		} else if ("resultIndex".equalsIgnoreCase(localName)) {
			_inResultIndex = false;
		} else if ("rect".equalsIgnoreCase(localName)) {
			_inRect = false;
		} else if ("searchTerm".equalsIgnoreCase(localName)) {
			_inSearchTerm = false;
		} else if ("title".equalsIgnoreCase(localName)) {
			_inTitle = false;
		} else if ("textAroundTerm".equalsIgnoreCase(localName)) {
			_inTextAroundTerm = false;
		} else if ("chapSpineKey".equalsIgnoreCase(localName)) {
			_inChapSpineKey = false;
		}
	}

	public void endDocument() throws SAXException {
		super.endDocument();
		if(Constants.DEBUG) Log.d(TAG, "endDocument()");
	}

	/**
	 * Stores the agent, parses the whole string synchronously through this handler and returns the
	 * result list; parser setup failures and malformed XML surface as the declared exceptions.
	 */
	public ArrayList<PdfSearchResult> parseSearchResults(  String result, 
					            EPubAgent ePubAgent) 
	                                    throws  ParserConfigurationException, 
                                                SAXException, 
                                                IOException {
		_ePubAgent = ePubAgent;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		xr.setContentHandler(this);
		xr.parse(new InputSource(new StringReader(result)));
		return _searchResults;
	}
}
