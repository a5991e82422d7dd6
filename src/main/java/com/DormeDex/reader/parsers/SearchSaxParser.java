/*
 * Converts an XML string of text-search results into XHTMLSearchResult objects with a SAX handler,
 * filling in chapter details from an EPubAgent. parseSearchResults stores the agent, registers
 * this object as the content handler and parses the string. startElement raises a flag for a known
 * child tag, characters copies that tag's text into the pending result, and endElement closes each
 * result by resolving its spine key and chapter title through the agent before adding it to the
 * list. endElement reads the agent field, which only parseSearchResults sets, so the handler must
 * be driven through that method.
 */
package com.DormeDex.reader.parsers;

import android.util.Log;

import com.DormeDex.reader.classes.helpers.EPubAgent;
import com.DormeDex.reader.classes.helpers.XHTMLSearchResult;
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

public class SearchSaxParser extends DefaultHandler {
	private EPubAgent _ePubAgent;
	/**
	 * Finished results in document order; parseSearchResults returns this same list, and no method
	 * here clears it, so repeated parses on one instance add to it.
	 */
	private ArrayList<XHTMLSearchResult> _searchResults = new ArrayList<XHTMLSearchResult>();
	/**
	 * Result being filled in; swapped for a fresh object once stored, so later text cannot change
	 * a stored result.
	 */
	private XHTMLSearchResult _temp = new XHTMLSearchResult();
	// An element's text so far: SAX may deliver one text in several characters() calls.
	private StringBuffer _text = new StringBuffer();
	private static final String TAG = "SearchSaxParser";
	private static final boolean DEBUG_LOCAL = true;

	/**
	 * One flag per recognised tag, set by startElement and cleared by endElement; characters()
	 * acts on the first set flag in its if-chain order.
	 */
	private boolean _inResult, _inTextPath, _inTextOffset, _inContainerPath, 
			        _inContainerOffset, _inHtmlTitle, _inMatchingNode, _inChapSpineKey;
	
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
		// Tag names match ignoring case; any other tag sets no flag, so its text is buffered but
		// never stored.
		if ("result".equalsIgnoreCase(localName)) {
			_inResult = true;
		} else if ("textPath".equalsIgnoreCase(localName)) {
			_inTextPath = true;
		} else if ("textOffset".equalsIgnoreCase(localName)) {
			_inTextOffset = true;
		} else if ("containerPath".equalsIgnoreCase(localName)) {
			_inContainerPath = true;
		} else if ("containerOffset".equalsIgnoreCase(localName)) {
			_inContainerOffset = true;
		} else if ("htmlTitle".equalsIgnoreCase(localName)) {
			_inHtmlTitle = true;
		} else if ("matchingNode".equalsIgnoreCase(localName)) {
			_inMatchingNode = true;
		} else if ("chapSpineKey".equalsIgnoreCase(localName)) {
			_inChapSpineKey = true;
		}
	}

	public void characters(  char[] ch, int start, int length) throws SAXException {
		
		// Each chunk extends the buffer and the whole buffer is reread below, so the field ends
		// with the complete text; offset chunks "4" then "2" set 4, then 42.
		for (int i = start; i < start + length; i++) {
			_text.append(ch[i]);
		}

		// Logs the whole buffer so far, not just the new chunk.
		if(Constants.DEBUG) Log.d(TAG, "characters() : text = " + _text.toString());

		String text = _text.toString();
		
		if (_inTextPath) {
			_temp.textXpath = text;
			if (Constants.DEBUG) Log.d(TAG, "textXpath: " + text);
		} else if (_inTextOffset) {
			try {
				// Text that is not a plain integer, including empty text or a number with
				// surrounding spaces, sets the offset to 0 after printing the stack trace.
				_temp.textOffset = Integer.parseInt(text);
			} catch(NumberFormatException e) {
				_temp.textOffset = 0;
				e.printStackTrace();
			}
			if (Constants.DEBUG) Log.d(TAG, "textOffset: " + text);
		} else if (_inContainerPath) {
			_temp.containerXpath = text;
			if (Constants.DEBUG) Log.d(TAG, "containerXpath: " + text);
		} else if (_inContainerOffset) {
			try {
				// Same rule as textOffset: non-integer text yields 0.
				_temp.containerOffset = Integer.parseInt(text);
			} catch(NumberFormatException e) {
				_temp.containerOffset = 0;
				e.printStackTrace();
			}
			if (Constants.DEBUG) Log.d(TAG, "containerOffset: " + text);
		} else if (_inHtmlTitle) {
			_temp.htmlTitle = text;
			if (Constants.DEBUG) Log.d(TAG, "htmlTitle: " + text);
		} else if (_inMatchingNode) {
			_temp.matchingNode = text;
			if (Constants.DEBUG) Log.d(TAG, "matchingText: " + text);
		} else if (_inChapSpineKey) {
			_temp.chapSpineKey = text;
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(Constants.DEBUG) Log.d(TAG, "endElement(" + 
		                   "uri:"        + uri + 
		                   ", localName:" + localName+ 
		                   ", qName:" + qName       + ")");
		
		// Closing a result needs _ePubAgent, which only parseSearchResults assigns.
		if ("result".equalsIgnoreCase(localName)) {
			_inResult = false;
			//without a spine key, derive it from the file name in htmlTitle
			_temp.chapSpineKey = (_temp.chapSpineKey != null) ? _temp.chapSpineKey : getIdRefFromUrl(_temp.htmlTitle);
			// Must run after the spine-key fallback, because that fallback reads htmlTitle, which
			// this line replaces with the chapter title at the key's position in the agent's
			// spine.
			_temp.htmlTitle = _ePubAgent.getChapterTitle(_ePubAgent.getSpine().indexOf(_temp.chapSpineKey));
			// The stored object is then replaced, so the next result starts empty.
			_searchResults.add(_temp);
			_temp = new XHTMLSearchResult();
		} else if ("textPath".equalsIgnoreCase(localName)) {
			_inTextPath = false;
		} else if ("textOffset".equalsIgnoreCase(localName)) {
			_inTextOffset = false;
		} else if ("containerPath".equalsIgnoreCase(localName)) {
			_inContainerPath = false;
		} else if ("containerOffset".equalsIgnoreCase(localName)) {
			_inContainerOffset = false;
		} else if ("htmlTitle".equalsIgnoreCase(localName)) {
			_inHtmlTitle = false;
		} else if ("matchingNode".equalsIgnoreCase(localName)) {
			_inMatchingNode = false;
		} else if ("chapSpineKey".equalsIgnoreCase(localName)) {
			_inChapSpineKey = false;
		}
		
		if (Constants.DEBUG) Log.d(TAG, "end tag = " + localName);

	}

	public void endDocument() throws SAXException {
		super.endDocument();
		if(Constants.DEBUG) Log.d(TAG, "endDocument()");
	}

	/**
	 * Keeps the text after the last slash, prefixes the agent's html path and a slash unless that
	 * path is empty, then looks the href up in the manifest; url "Text/ch02.xhtml" with html path
	 * "OEBPS" gives "OEBPS/ch02.xhtml", and a url with no slash is used whole because lastIndexOf
	 * gives -1 and substring starts at 0.
	 */
	private String getIdRefFromUrl(String url) {
		 String base = _ePubAgent.getHtmlPath().isEmpty() ? "" : _ePubAgent.getHtmlPath() + "/";
		 String href = base + url.substring(url.lastIndexOf("/") + 1);
		 return _ePubAgent.getManifest().getIdByHref(href);
	 }
	
	/**
	 * Stores the agent for endElement, parses the whole string synchronously through this handler
	 * and returns the result list; parser setup failures and malformed XML surface as the declared
	 * exceptions.
	 */
	public ArrayList<XHTMLSearchResult> parseSearchResults(  String result, 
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
