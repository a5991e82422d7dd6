/*
 * Reads an NCX table of contents with SAX and turns it into a NavMap of NavPoints plus the
 * document title. parseNavPoints registers this handler and runs the parse. startElement,
 * characters and endElement then share flag fields that track which element is open, and one
 * current NavPoint that each navPoint start tag replaces. A NavPoint joins the result list when
 * its content element closes, so the list follows the document order of content tags. Fields are
 * never reset, so one instance serves a single file.
 */
package com.DormeDex.tasks;

import com.DormeDex.structure.NavMap;
import com.DormeDex.structure.NavPoint;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class NcxSaxParser extends DefaultHandler {

	private static final String TAG = "NcxSaxParser";

	private static final boolean DEBUG_LOCAL = false;

	private static final String NAV_MAP = "navMap";

	private static final String NAV_POINT = "navPoint";

	private static final String NAV_ID = "id";

	private static final String NAV_PLAY_ORDER = "playOrder";

	private static final String NAV_LABEL = "navLabel";

	private static final String NAV_TEXT = "text";

	private static final String NAV_CONTENT = "content";

	private static final String NAV_SRC = "src";

	private static final String NAV_DOC_TITLE = "docTitle";

	/**
	 * Filled in document order, one entry per content end tag; a navPoint without a content
	 * element is never added.
	 */
	private ArrayList<NavPoint> _navPoints = new ArrayList<NavPoint>();

	private String _id;

	private String _playOrder;

	private String _src;

	private String _docTitle;

	/**
	 * The NavPoint being built. Label text and content src always go to the most recently started
	 * navPoint, so a parent's navLabel and content must come before its child navPoints.
	 */
	private NavPoint _navPoint = new NavPoint();

	private boolean _inNavMap, _inNavPoint, _inNavPointChild, _inNavLabel, _inText, _inDocTitle;

	/**
	 * 0 for a top-level navPoint, rising by one per nesting level.
	 */
	private int _navPointDepth;

	/**
	 * {@inheritDoc}
	 *
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String,
	 *      java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String name,
			final Attributes attributes) throws SAXException {
		// The parser is namespace-aware, so names are matched on the local name without any
		// prefix, and case is ignored.
		if (NAV_MAP.equalsIgnoreCase(localName)) {
			_inNavMap = true;
		} else if (NAV_POINT.equalsIgnoreCase(localName)) {
			// Example: top-level A gets depth 0; B inside A sets the child flag and gets 1; C
			// inside B gets 2.
			if (_inNavPoint) {
				_inNavPointChild = true;
				_navPointDepth++;
				setNavPointDepthAndAttrs(_navPointDepth, attributes);
			} else {
				_inNavPoint = true;
				_navPointDepth = 0;
				setNavPointDepthAndAttrs(_navPointDepth, attributes);
			}
		} else if (NAV_LABEL.equalsIgnoreCase(localName)) {
			_inNavLabel = true;
		} else if (NAV_DOC_TITLE.equalsIgnoreCase(localName)) {
			_inDocTitle = true;
		} else if (NAV_TEXT.equalsIgnoreCase(localName)) {
			_inText = true;
		} else if (NAV_CONTENT.equalsIgnoreCase(localName)) {
			setNavPointSrcContent(attributes);
		}

	}

	private void setNavPointSrcContent(Attributes attributes) {
		_navPoint.mContentSrc = attributes.getValue(NAV_SRC);
	}

	private void setNavPointDepthAndAttrs(int depth, final Attributes attributes) {
		_navPoint = new NavPoint();
		_navPoint.mDepth = depth;
		_navPoint.mId = attributes.getValue(NAV_ID);
		_navPoint.mPlayOrder = attributes.getValue(NAV_PLAY_ORDER);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(final char[] characters, final int start, final int length)
			throws SAXException {

		// Convert the character array into a string.
		StringBuffer sb = new StringBuffer();
		// Copies only the slice from start to start+length, since SAX may pass a buffer holding
		// other data around it.
		for (int i = start; i < start+length; i++) {
			char currentChar = characters[i];
			sb.append(currentChar);
		}
		String result = sb.toString();

		if (_inText) {
			if (_inNavLabel) {
				// A label's text may arrive in several chunks, and each one is appended to the
				// label built so far.
				_navPoint.mLabelText += result;
			}else if (_inDocTitle) {
				// Stays null until the first docTitle text chunk arrives; later chunks are
				// appended to it.
				_docTitle = _docTitle == null ? result : _docTitle + result;
			}
		}

	}

	/**
	 * {@inheritDoc}
	 *
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {

		if (NAV_MAP.equalsIgnoreCase(localName)) {
			_inNavMap = false;
		} else if (NAV_POINT.equalsIgnoreCase(localName)) {
			// Closing navPoints unwind the depth. In the A, B, C example, C's end tag drops depth
			// to 1, and B's drops it to 0 and clears the child flag. A's end tag then takes the
			// first branch and leaves the navPoint context.
			if (_inNavPoint && !_inNavPointChild) {
				_inNavPoint = false;
				_navPointDepth = 0;
			}else if (_inNavPoint && _inNavPointChild) {
				_navPointDepth--;
				if (_navPointDepth == 0) _inNavPointChild = false;
			}
		} else if (NAV_LABEL.equalsIgnoreCase(localName)) {
			_inNavLabel = false;
		} else if (NAV_DOC_TITLE.equalsIgnoreCase(localName)) {
			_inDocTitle = false;
		} else if (NAV_TEXT.equalsIgnoreCase(localName)) {
			_inText = false;
		} else if (NAV_CONTENT.equalsIgnoreCase(localName)) {
			// The current NavPoint is stored only once its content element closes.
			_navPoints.add(_navPoint);
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	/**
	 * Parses the NCX file into a list of {@link NavPoint}s, contained
	 * within a {@link NavMap} container.
	 *
	 * @param ncxFile the file to parse
	 * @return the {@link NavMap} container
	 * @throws ParserConfigurationException on an internal error
	 * @throws SAXException if there was a problem parsing the file
	 * @throws IOException on an internal error
	 * @throws FileNotFoundException on an internal error
	 */
	public NavMap parseNavPoints(File ncxFile) throws ParserConfigurationException,
			SAXException, IOException, FileNotFoundException {

		// Makes this handler receive every SAX event, then builds the NavMap from whatever the
		// fields hold when parsing ends; a malformed file throws SAXException instead.
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		xr.setContentHandler(this);
		// Never load external entities or DTDs referenced by the document.
		xr.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		FileReader reader = new FileReader(ncxFile);
		try {
			xr.parse(new InputSource(reader));
		} finally {
			reader.close();
		}
		return new NavMap(_navPoints,_docTitle);

	}

}
