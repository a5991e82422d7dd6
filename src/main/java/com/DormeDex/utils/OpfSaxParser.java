/*
 * Reads an EPUB package (opf) document with SAX and fills one OpfObject with its package
 * attributes, metadata, manifest, spine and guide. parseOpf registers this handler and runs the
 * parse. startElement starts records and sets flags, characters writes element text into the
 * current Metadata, and endElement hands each finished collection to the OpfObject when its
 * section closes. Lists and flags live in fields that are never reset, so each instance parses one
 * file. The spine's toc attribute is stored as the TOC manifest id, which EpubParserTask resolves
 * through the manifest to find the NCX file.
 */
package com.DormeDex.utils;

import com.DormeDex.reader.classes.helpers.GuideReference;
import com.DormeDex.structure.Manifest;
import com.DormeDex.structure.ManifestItem;
import com.DormeDex.structure.MetaObject;
import com.DormeDex.structure.Metadata;
import com.DormeDex.structure.OpfObject;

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

public class OpfSaxParser extends DefaultHandler {

	private static final String TAG = "OpfSaxParser";

	private static final boolean DEBUG_LOCAL = false;

	/**
	 * Created with the parser and returned by parseOpf; if a section never appears, its setter is
	 * never called.
	 */
	private OpfObject _opf = new OpfObject();

	private MetaObject _meta;

	private GuideReference _guideObj;

	private ArrayList<ManifestItem> _manifestItems = new ArrayList<ManifestItem>();
	
	/**
	 * Most recently read manifest item; each one is also appended to _manifestItems when its tag
	 * starts.
	 */
	private ManifestItem _manifestItem = new ManifestItem();
	
	/**
	 * Spine idrefs in document order, which gives the reading order.
	 */
	private ArrayList<String> _spine = new ArrayList<String>();
	
	private ArrayList<MetaObject> _metas = new ArrayList<MetaObject>();
	
	private ArrayList<GuideReference> _guide = new ArrayList<GuideReference>();

	/**
	 * Null until a metadata start tag creates it. The Dublin Core branches below write into it, so
	 * they expect to sit inside metadata.
	 */
	private Metadata _metadataItem;

	// Set keys
	private static final String DATE_EVENT_DEFAULT = "publication";

	/**
	 * Example: a creator element without a role attribute files its text under aut; a contributor
	 * without one files it under contributor.
	 */
	private static final String CREATOR_ROLE_DEFAULT = "aut";

	private static final String CONTRIBUTOR_ROLE_DEFAULT = "contributor";

	/**
	 * Role or event keys read from the current element's attributes, or the defaults above when
	 * the attribute is missing. They are used as map keys when that element's text arrives.
	 */
	private String _contribRoleKey;

	private String _creatorRoleKey;

	private String _dateEventKey;

	// Text collected so far for the current title or creator element
	private StringBuilder _text = new StringBuilder();

	// opf file bools
	private boolean _inManifest, _inSpine, _inGuide, _inMetadata;

	// Dublin Core bools
	private boolean _inDcTitle, _inDcType, _inDcCreator, _inDcContrib, _inDcDate, _inDcFormat,
			_inDcIdentifier, _inDcLanguage, _inDcPublisher, _inDcRights;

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

		// Matching uses local names, so dc:title and title both reach the title branch, and
		// comparisons ignore case.
		if ("package".equalsIgnoreCase(localName)) {
			_opf.setUniqueIdType(attributes.getValue("unique-identifier"));
			_opf.setEpubSpecVersion(attributes.getValue("version"));
		} else if ("metadata".equalsIgnoreCase(localName)) {
			_metadataItem = new Metadata();
			_inMetadata = true;
		} else if ("meta".equalsIgnoreCase(localName)) {
			// Each meta start tag begins a new MetaObject, which is added to _metas only at its
			// end tag.
			_meta = new MetaObject();
			_meta.name = attributes.getValue("name");
			_meta.content = attributes.getValue("content");
		} else if ("manifest".equalsIgnoreCase(localName)) {
			// Nothing is recorded on the manifest tag itself; its items are collected by the item
			// branch and wrapped at the manifest end tag.
			return;
		} else if ("item".equalsIgnoreCase(localName)) {
			populateManifestItem(attributes);
		} else if ("itemref".equalsIgnoreCase(localName)) {
			_spine.add(attributes.getValue("idref"));
		} else if ("spine".equalsIgnoreCase(localName)) {
			// The toc attribute names the manifest item that holds the NCX table of contents.
			_opf.setTocManifestId(attributes.getValue("toc"));
		} else if ("guide".equalsIgnoreCase(localName)) {
			_inGuide = true;
		} else if ("reference".equalsIgnoreCase(localName)) {
			populateGuideReference(attributes);
		} else if ("title".equalsIgnoreCase(localName)) {
			// Clears text left from an earlier title or creator, since _text is shared by both.
			_text.setLength(0);
			_inDcTitle = true;
		} else if ("type".equalsIgnoreCase(localName)) {
			_inDcType = true;
		} else if ("contributor".equalsIgnoreCase(localName)) {
			_contribRoleKey = attributes.getValue("role") != null
				? attributes.getValue("role")
				: CONTRIBUTOR_ROLE_DEFAULT;
			_inDcContrib = true;
		} else if ("creator".equalsIgnoreCase(localName)) {
			_creatorRoleKey = attributes.getValue("role")!=null ? attributes.getValue("role") : CREATOR_ROLE_DEFAULT;
			_text.setLength(0);
			_inDcCreator = true;
		} else if ("date".equalsIgnoreCase(localName)) {
			_dateEventKey = attributes.getValue("event")!=null ? attributes.getValue("event") : DATE_EVENT_DEFAULT;
			_inDcDate = true;
		} else if ("format".equalsIgnoreCase(localName)) {
			_inDcFormat = true;
		} else if ("identifier".equalsIgnoreCase(localName)) {
			_metadataItem.identifier_id = attributes.getValue("id");
			_metadataItem.identifier_scheme = attributes.getValue("scheme");
			_inDcIdentifier = true;
		} else if ("language".equalsIgnoreCase(localName)) {
			_inDcLanguage = true;
		} else if ("publisher".equalsIgnoreCase(localName)) {
			_inDcPublisher = true;
		} else if ("rights".equalsIgnoreCase(localName)) {
			_inDcRights = true;
		} else if ("meta".equalsIgnoreCase(localName)) {
			populateMetaItems(attributes);
		}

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
		// Copies only the slice from start to start+length of the buffer SAX passes in.
		for (int i = start; i < start+length; i++) {
			char currentChar = characters[i];
			sb.append(currentChar);
		}
		String result = sb.toString();

		// Title and creator flags stay set until the end tag, and all their text chunks are joined.
		// Every other flag is cleared by the first text event after its start tag. Only that one
		// chunk is stored, and later text for the same element is ignored.
		if (_inDcTitle) {
			// Example: title text arriving as "War and " then "Peace" stores "War and " first,
			// then the full "War and Peace", since _text is cleared only at the title start tag.
			_text.append(result);
			_metadataItem.title = _text.toString();
		} else if (_inDcType) {
			_inDcType = false;
			_metadataItem.type = result;
		} else if (_inDcContrib) {
			_inDcContrib = false;
			_metadataItem.contributors.put(_contribRoleKey, result);
		} else if (_inDcCreator) {
			_text.append(result);
			// Each chunk puts the full text so far under the same role key again, so the entry
			// ends up holding the whole name.
			_metadataItem.creators.put(_creatorRoleKey, _text.toString());
		} else if (_inDcDate) {
			_inDcDate = false;
			_metadataItem.dates.put(_dateEventKey, result);
		} else if (_inDcFormat) {
			_inDcFormat = false;
			_metadataItem.format = result;
		} else if (_inDcIdentifier) {
			_inDcIdentifier = false;
			_metadataItem.identifier = result;
		} else if (_inDcLanguage) {
			_inDcLanguage = false;
			_metadataItem.language = result;
		} else if (_inDcPublisher) {
			_inDcPublisher = false;
			_metadataItem.publisher = result;
		} else if (_inDcRights) {
			_inDcRights = false;
			_metadataItem.rights = result;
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

		if ("package".equalsIgnoreCase(localName)) {
			return;
		} else if ("metadata".equalsIgnoreCase(localName)) {
			_inMetadata = false;
			// The metas collected so far are attached before the Metadata is handed to the
			// OpfObject.
			_metadataItem.metas = _metas;
			_opf.setMetadata(_metadataItem);
		} else if ("meta".equalsIgnoreCase(localName)) {
			_metas.add(_meta);
		} else if ("manifest".equalsIgnoreCase(localName)) {
			// The Manifest wrapper is created only at this end tag, from every item gathered since
			// the parse began.
			_opf.setManifest(new Manifest(_manifestItems));
		} else if ("spine".equalsIgnoreCase(localName)) {
			_opf.setSpine(_spine);
		} else if ("guide".equalsIgnoreCase(localName)) {
			_opf.setGuide(_guide);
		} else if ("title".equalsIgnoreCase(localName)) {
			// Title and creator flags are cleared only here, which is what lets characters join
			// their text across chunks.
			_inDcTitle = false;
		} else if ("creator".equalsIgnoreCase(localName)) {
			_inDcCreator = false;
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

	private void populateMetaItems(Attributes attributes) {

		_meta = new MetaObject();
		_meta.name = attributes.getValue("name");
		_meta.content = attributes.getValue("content");
		_metas.add(_meta);

	}

	/**
	 * Guide references carry all their data in attributes, so each one is complete and appended as
	 * soon as its tag starts.
	 */
	private void populateGuideReference(Attributes attributes) {

		_guideObj = new GuideReference();
		_guideObj.type = attributes.getValue("type");
		_guideObj.title = attributes.getValue("title");
		_guideObj.href = attributes.getValue("href");
		_guide.add(_guideObj);

	}

	/**
	 * Like guide references, manifest items are complete at their start tag; fallback is null when
	 * the attribute is absent.
	 */
	private void populateManifestItem(Attributes attributes) {
		
		_manifestItem = new ManifestItem();
		_manifestItem.id = attributes.getValue("id");
		_manifestItem.href = attributes.getValue("href");
		_manifestItem.mediaType = attributes.getValue("media-type");
		_manifestItem.fallback = attributes.getValue("fallback");
		_manifestItems.add(_manifestItem);

	}

	/**
	 * Parses the opf file into an {@link OpfObject}.
	 *
	 * @param opfFile the file to parse
	 * @return the parsed {@link OpfObject}
	 * @throws ParserConfigurationException on an internal error
	 * @throws SAXException if there was a problem parsing the file
	 * @throws IOException on an internal error
	 * @throws FileNotFoundException on an internal error
	 */
	public OpfObject parseOpf(File opfFile) throws ParserConfigurationException,
			SAXException, IOException, FileNotFoundException {

		// Feeds the file to this handler and returns the single OpfObject it filled. A malformed
		// file throws SAXException, which EpubUtils.getOpfObject catches and turns into null.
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
		FileReader reader = new FileReader(opfFile);
		try {
			xr.parse(new InputSource(reader));
		} finally {
			reader.close();
		}
		return _opf;

	}

}
