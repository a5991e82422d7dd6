package com.DormeDex.structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Flattens the navPoint elements of an NCX document into an array and builds label-keyed lookup
 * maps from it.
 */
public class NavMapJsoup {

	private static final String TAG = "NavMap";
	private static final String TAG_NAV_POINT = "navPoint";
	private static final String TAG_NAV_LABEL = "navLabel";
	private static final String TAG_NAV_MAP   = "navMap";
	private static final String SPACE = new String(" ");
	
	private String[]        _authors;
	private String[]        _contributors;
	private Document        _containerXml;
	private Document        _opfXml;
	private Document        _ncxDoc;
	private Document        _ncxDocSoup;
	private NavPoint[]      _navPointArray;
	private Elements        _navMapNode;
	private Elements        _navMapNodeJsoup;
	private String          _uuid;
	private int             _level;
	private ArrayList<String> _spine;
	
	private HashMap<String, String> _labelToHrefHashMap  = new HashMap<String, String>(); // <navLabel, href>
	private HashMap<String, String> _playOrderHashMap    = new HashMap<String, String>(); // <navLabel, playOrder>
	private HashMap<String, String> _idHashMap           = new HashMap<String, String>(); // <navLabel, id>
	private HashMap<String, String> _hrefToLabelHashMap  = new HashMap<String, String>(); // <navPoint.href, navPoint.label>
	private HashMap<String, String> _manifestIdToHrefHashMap  = new HashMap<String, String>(); // <manifest.id,  manifest.href>
	
	private ArrayList<String>       _labels       = new ArrayList<String>();
	private ArrayList<String>       _baseHrefList = new ArrayList<String>();    //root items of navMap for base indexing to spine
	
	/*****************
	 * constructor    
	 *****************/
	public NavMapJsoup(Document ncxDoc){
		// quick and dirty heavy lifting of parsing
		_ncxDocSoup = ncxDoc;
		// Must run before generateHashMaps, which reads _navPointArray.
		populateNavMap(_ncxDocSoup);

		// get organized
		generateHashMaps(_ncxDocSoup);	
	}
	
	private void generateHashMaps(Document doc){
		// _labels gets one entry per navPoint in array order. The maps are keyed by the trimmed
		// label, so a repeated label overwrites the earlier entry.
		if (_navPointArray == null) return;
		for (int i = 0; i < _navPointArray.length; i++){	
			_labels.add( new String(new char[_navPointArray[i]._level * 2]).replace("\0", SPACE) 
						+ _navPointArray[i]._label);
	        
	        // compile a list of the base href's point of navPoint at depth of 1
	        if (_navPointArray[i]._level == 1){
	        	// Only depth-1 points count as base hrefs.
	        	_baseHrefList.add(_navPointArray[i]._content);
	        }
	        
	        // build the hashmap of label to href
	        _labelToHrefHashMap.put(_labels.get(i).trim(), _navPointArray[i]._content);
	        
	        // build the hashmap of label to playOrder
	        _playOrderHashMap.put(_labels.get(i).trim(), _navPointArray[i]._playOrder);
	        
	        // build the hashmap of label to id
	        _idHashMap.put(_labels.get(i).trim(), _navPointArray[i]._id);
		}
	}

	/**
	 * Walks the navMap without recursion. hasProcessed marks a node reached again from below, so
	 * it is neither processed nor descended into a second time; _level tracks the depth.
	 */
	private void populateNavMap(Document doc){
		// check that nav map is there and get an 
		// NavPoint instance if too 
		Elements ps = doc.getElementsByTag(TAG_NAV_POINT);
		
		// When there are no navPoint elements, _navPointArray stays null.
		if (ps.size() > 0){
			NavPoint point = new NavPoint();
			int it = 0;
			try{
				// traverse the elements navChildren if we have some
				_navPointArray = new NavPoint[ps.size()];
				_navMapNodeJsoup = doc.getElementsByTag(TAG_NAV_MAP);
				
				// depth of navigation when traversing navMap
				_level = 0;
				// get a pointer at the top of things
				Element current  = _navMapNodeJsoup.get(0);
				Elements children = current.children().select(TAG_NAV_POINT);
				// track if we have been down first child
				boolean hasProcessed = false;
				do {
					// process the current element
					if (hasProcessed == false && current.tagName().equalsIgnoreCase(TAG_NAV_POINT)){
						point = processJsoupNode(current, current.parent().id());
						_navPointArray[it++] = point;
					}
					
					// move on to next element
					children = current.children().select(TAG_NAV_POINT);
					if (children.isEmpty() == false && hasProcessed == false){
						current = children.get(0);
						_level++;
						hasProcessed = false;
					}
					// else we have come to the end of the child
					else {
						hasProcessed = false;

						if (current.nextElementSibling() != null){
							current = current.nextElementSibling();
						}
						// else we have processed a child without a sibling
						else{
							// Climbing up to the Document ends the walk.
							if (current.parent() == null || current.parent() instanceof Document){

								hasProcessed = true;
								return;
							}
							current = current.parent();  // go up the tree
							hasProcessed = true;
							_level--;
						}								
					}
				} while (true);
				} 
			catch (Exception e){
				// Any exception ends the walk; the array is cut down to the points filled before it.
				e.printStackTrace();
				_navPointArray = Arrays.copyOf(_navPointArray, it);
				}
			}	
		}
	
	private NavPoint processJsoupNode(Element current, String id) {
		NavPoint point = new NavPoint();
		point._id = current.id();
		point._playOrder = current.attr("playOrder");
		point._label = current.getElementsByTag("text").get(0).ownText();
		return null;
	}
	
}
