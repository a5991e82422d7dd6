/*
 * Keeps the reading position for a reader that shows ePub pages in a web view. It tracks the spine
 * chapter index, the column count and current column, the percent into the chapter, the font size
 * index and the XPath of the on-screen tag. A table of contents tap resolves the NavPoint source
 * through the manifest and spine, then loads that page file from the unzipped folder. The page
 * reports back through setRenderedDimsAndDeviceDims, setUpScrubber and updateControllerWithColumn.
 * State changes reach listeners through notifyObservers, and all web view and scrubber work is
 * posted to the activity's Handler. setState must run before any method that touches the agent.
 */
package com.DormeDex.reader.classes;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.DormeDex.reader.XanEduReaderActivity;
import com.DormeDex.reader.classes.helpers.EPubAgent;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.interfaces.ListenerInterface;
import com.DormeDex.reader.interfaces.SubjectInterface;
import com.DormeDex.reader.utils.Utils;
import com.DormeDex.structure.ManifestItem;
import com.DormeDex.structure.NavPoint;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Serves as the click listener for the table of contents list and as the subject that
 * ListenerInterface observers register with.
 */
public class XanEduPdfViewController extends XanEduViewController implements AdapterView.OnItemClickListener, SubjectInterface
{
	private static final String TAG = "XanEduWebViewController";
	private static final boolean DEBUG_LOCAL = true;
	
	/**
	 * Plain list with no duplicate check, so a listener added twice is called twice per
	 * notification.
	 */
	private ArrayList<ListenerInterface> _dataSetChangeListeners;
	private int _numChapters;
	private int _currentChapterIndex = 0;
	private int _prevChapterIndex;
	
	private volatile boolean _scrubberIsVisible;
	private int _numColumnsInChap;
	private int _currentColumn;
	private int _lastColumnInPrevChap;
	public int _lastColumnInCurrentChap;
	public boolean _goToLastColumnInChap;
	private int _currentLeftOffsetInChap = 0;
	private int _displayHeight;
	private int _displayWidth;
	public String _link;
	public volatile boolean _startupColumn;
	public boolean _isDecPage;
	public volatile boolean _isIncPage;
	private volatile EPubAgent _ePubAgent;
	private volatile String _xPathToOnScreenTag;
	private volatile int _lastChapterPageLeftOffset;
	private volatile int _percentIntoChapter;
	public boolean isPageFromAnchor;
	public boolean _pageFromItemClick;

	private XanEduReaderActivity _app;
	private XanEduWebView _view;
	private SeekBar _scrubber;
	private Handler _handler;
	private Display _display;
	/**
	 * _textSizeIndex indexes this array, and the font methods hold it in the range 0 to 4.
	 */
	private static final WebSettings.TextSize[] _textSizeArray = {WebSettings.TextSize.SMALLEST, WebSettings.TextSize.SMALLER,
			WebSettings.TextSize.NORMAL, WebSettings.TextSize.LARGER, WebSettings.TextSize.LARGEST};

	private int _textSizeIndex;
	private int _prevProgress;
	private boolean _isConfigChange;
	public boolean _imageDialogVisible;
	public boolean _isAnchorLink;

	private ClipboardManager _clipboardMgr;
	private volatile boolean _userScroll;
	private String _displayOrientation;

	/**
	 * The display is stored here so that setRenderedDimsAndDeviceDims can read its size later.
	 * _userScroll starts true.
	 */
	public XanEduPdfViewController(XanEduReaderActivity app, XanEduWebView view, SeekBar scrubber)
	{
		this._dataSetChangeListeners = new ArrayList<ListenerInterface>();
		this._app = app;
		this._view = view;
		this._scrubber = scrubber;
		this._handler = app.getHandler();
		this._userScroll = true;
		
		WindowManager windowManager = (WindowManager) _app.getSystemService(Context.WINDOW_SERVICE);
		_display = windowManager.getDefaultDisplay();

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	

		_pageFromItemClick = true;
		
		// The tapped table of contents row carries its NavPoint as the tag.
		NavPoint navPoint = (NavPoint) view.getTag();
	
		String url = navPoint.mContentSrc;						// The source of the toc index. This is the relative HTML url.

		// Since ePub is basically a zip file, we need to know where in the file system the
		// ePub was unzipped.
		String filePath = _ePubAgent.getOpfBasePath().getAbsolutePath();

		// Now we need to get exactly where in the OPF the web page resides. That will
		// allow us to load the web page from the spine.
		String hrefById = _ePubAgent.getManifest().getIdByHref(stripRelativeLink(url));

		// A PDF entry is swapped for its manifest fallback. The first item whose href equals the
		// url, ignoring case, gives its fallback id, which becomes the new url and id. If nothing
		// matches, the .pdf url is kept.
		if (url.contains(".pdf"))
		{
			Iterator<ManifestItem> itr = _ePubAgent.getManifest().getManifestItems().iterator();
			ManifestItem item ;
			
			while (itr.hasNext())
			{
				item = itr.next();
				
				if (url.equalsIgnoreCase(item.href))
				{
					url 		= _ePubAgent.getManifest().getHrefById(item.fallback);
					hrefById 	= _ePubAgent.getManifest().getIdByHref(url);
					break;
				}
			}
		}
		
		// We're going to start reading the ePub at the web page/column we've navigated to,
		// so set the position in the spine accordingly.
		_currentChapterIndex = _ePubAgent.getSpine().indexOf(hrefById);
		// Listeners get the new chapter index before the dialog closes and the page starts
		// loading.
		notifyObservers();

		// We need to know the previous chapter index for keeping track of when we have
		// reached the last page of the previous chapter.
		if (_currentChapterIndex - 1 <= 0)
		{
			// Chapters 0 and 1 both give 0, and chapter 5 gives 4, so the value never goes
			// negative.
			_prevChapterIndex = 0;
		}

		else
		{
			_prevChapterIndex = _currentChapterIndex - 1;
		}


		_app.mTocDialog.dismiss();
		
		if(Constants.DEBUG && DEBUG_LOCAL)
		{
			Log.d(TAG, "::onItemClick()   filePath = " + filePath + ", url = " + url + ", _currentChapterIndex = " + _currentChapterIndex);
		}

		// The anchor id is kept in _link and the url is cut back to the file, so the web view
		// loads the whole page.
		_isAnchorLink = url.contains("#");
		
		if (_isAnchorLink)
		{
			_link = Utils.getAnchorId(url);
			url = stripRelativeLink(url);
		}

		// When the agent reports DRM expiry, a fallback page from the OPF base folder is loaded
		// instead of the chosen page.
		if(_ePubAgent.isArticleExpiredByDrm())
		{
			_view.loadUrl("file://" + _ePubAgent.getOpfBasePath() + "/" + "drm_fallback.html");
		}
		
		else
		{
			_view.loadUrl("file://" + filePath + "/" + url);
		}
		
	}


	@Override
	public int getCurrentChapterIndex() 
	{ 		
		return _currentChapterIndex; 
	}

	private String getHtmlPath(String url)
	{
		return "file://" + _ePubAgent.getOpfBasePath().getAbsolutePath() + File.separator + url;
	}
	
	/**
	 * Removes the anchor part ("#...") from a url, if present.
	 */
	private String stripRelativeLink(String url)
	{
		// Uses the last '#', so "ch1.html#s2" becomes "ch1.html" and "a#b#c" becomes "a#b".
		return (url.contains("#")) ? url.substring(0, url.lastIndexOf("#")) : url;
	}
	
	/**
	 * Sets the helper class that provides the ePub content and reading state.
	 * 
	 * @param ePubAgent
	 */
	public void setState(EPubAgent ePubAgent)
	{
		// Copies the spine size, font index, chapter index, chapter percent and column XPath from
		// the agent. No listeners are notified here.
		this._ePubAgent = ePubAgent;
		_numChapters = _ePubAgent.getSpine().size();
		_textSizeIndex = _ePubAgent.getFontSize();
		_currentChapterIndex = _ePubAgent.getCurrentChapterIndex();
		_percentIntoChapter = _ePubAgent.getCurrentChapterPercent();
		_xPathToOnScreenTag = _ePubAgent.getCurrentColumnXpath();
	}
	
	public void setChapterProgressPercent(int currentColumn)
	{
		double d1;
		double d2;

		d1= (double) currentColumn;
		d2= (double) this._numColumnsInChap;
		
		// The result is truncated, so column 3 of 8 gives 37. With zero columns the double
		// division gives Infinity, which casts to Integer.MAX_VALUE, or NaN for column 0, which
		// casts to 0.
		this._percentIntoChapter = (int) (d1 / d2 * 100);
	}
	


	/**
	 * Same formula as setChapterProgressPercent, but the value is returned instead of stored.
	 */
	public int getChapterProgressPercent(int column)
	{
		double d1;
		double d2;

		d1 = (double) column;
		d2 = (double) this._numColumnsInChap;
		
		return (int) (d1 / d2 * 100);
	}
	
	public int getCurrentColumnByPerCent(int perCent)
	{
		// The returned value is the one from getCurrentColumnByPerCent_New.
		int result = getCurrentColumnByPerCent_New(perCent);

		int evenColumn = _numColumnsInChap * perCent / 100;
		
		evenColumn = (evenColumn % 2 != 0) ? evenColumn - 1 : evenColumn;

		return result;
	}
	
	

	public int getCurrentColumnByPerCent_New(int perCent)
	{

		// perCent is read as hundredths, so 37 percent of 8 columns gives 0.37 × 8 = 2.96, and
		// intValue truncates that to 2.
		BigDecimal scaledColumns = BigDecimal.valueOf(perCent, 2).multiply(new BigDecimal(_numColumnsInChap));

		int parity = scaledColumns.intValue() % 2;
		
		scaledColumns.remainder(new BigDecimal(_numColumnsInChap));

		int column = 0;
		
		if (parity > 0)
		{
			column = scaledColumns.intValue();
		}
		
		else
		{
			column = scaledColumns.intValue();
		}
		
		return column;
	}

	
	/**
	 * Appends chapter HTML to the document loaded in the web view.
	 * The work is posted to the UI thread.
	 */
	public void appendToPage(final String _chapterHtml)
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				// The chapter HTML is placed inside a single-quoted JavaScript string, and the
				// background script runs after the append.
				_view.loadUrl("javascript:Xan.appendText('book','" + _chapterHtml + "')");
				_view.loadUrl("javascript:Xan.setBackground()");
			}
		};

		_handler.post(r);
	}

	/**
	 * Unlike setXpathToOnscreenTag, this setter also notifies listeners.
	 */
	public void setOnScreenParagraphXPath(String xPath)
	{
		this._xPathToOnScreenTag = xPath;
		notifyObservers();
	}

	public void selectNode(final String[] nodeAttributeArray)
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				// Needs at least four elements. Elements 0 and 2 are quoted as script strings, and
				// 1 and 3 are inserted as they are.
				_view.loadUrl("javascript:Xan.performHighlightForPathsAndOffsetsWithIdAndStyle("
										+ "'" + nodeAttributeArray[0] + "'," 
										+ nodeAttributeArray[1] + ",'" 
										+ nodeAttributeArray[2] + "'," 
										+ nodeAttributeArray[3] 
										+ ",'xanedu-user-id','highlight-user');");
			}
		};

		_handler.post(r);
	}

	public void decreaseFontSize()
	{
		// 0 is the smallest entry in _textSizeArray, so this call does nothing at that point.
		if (_textSizeIndex == 0)
		{
			return;
		}

		_textSizeIndex--;
		// The scrubber progress is saved before the reload so it can be read back through
		// getPreviousProgress.
		_prevProgress = _scrubber.getProgress();
		_view.getSettings().setTextSize(_textSizeArray[_textSizeIndex]);

		notifyObservers();
		
		Runnable r = new Runnable()
		{
			public void run()
			{
				// The flag is set in the same posted step, just before the reload it belongs to.
				_startupColumn = true;
				_view.reload();
			}
		};
		_handler.post(r);
	}

	public void increaseFontSize()
	{
		// 4 is the last index of the five-entry size array.
		if (_textSizeIndex == 4)
		{
			return;
		}

		_textSizeIndex++;
		_prevProgress = _scrubber.getProgress();
		_view.getSettings().setTextSize(_textSizeArray[_textSizeIndex]);

		notifyObservers();
		
		Runnable r = new Runnable()
		{
			public void run()
			{
				_startupColumn = true;
				_view.reload();
			}
		};
		
		_handler.post(r);
	}

	public synchronized void setRenderedDimsAndDeviceDims(String _renderedDims)
	{
		if(Constants.DEBUG)
		{
			Log.d("XanEduWebViewController", "dims = " + _renderedDims);
		}
		
	    
		_displayWidth  = _display.getWidth();
		_displayHeight = _display.getHeight();
	    _displayOrientation = getDeviceOrientation();

		int lastIndex = _renderedDims.lastIndexOf("|");
		int endIndex = _renderedDims.length();
		
	    // The column count is the text after the last '|'. parseInt throws NumberFormatException
	    // if that text is not an integer.
	    _numColumnsInChap = Integer.parseInt(_renderedDims.substring(lastIndex + 1, endIndex));
	    
		// The last column is taken at an even count, so 8 columns give 6 and 7 columns also give
		// 6. An empty chapter gives 0.
		if (_numColumnsInChap % 2 == 0)
		{
			_lastColumnInCurrentChap = (_numColumnsInChap - 2 >= 0) ? _numColumnsInChap - 2 : 0;
		}

		else
		{
			_lastColumnInCurrentChap = (_numColumnsInChap - 1 >= 0) ? _numColumnsInChap - 1 : 0;
		}
	}

	public synchronized void setUpScrubber()
	{
		Runnable r = new Runnable()
		{
			public void run()
			{			
				// The scrubber is only shown when the chapter has at least
				// three columns in landscape or two in portrait.
				int n = (_displayOrientation == "landscape") ? 3 : 2;
				
				if (_numColumnsInChap < n)
				{
					setScrubberVisibility(false);
					setScrubber(getScrubberVisiblity());
					return;
				}

				// The position is set only when the scrubber is shown. setScrubberPosition posts
				// its own runnable, so it runs after this one.
				setScrubberVisibility(true);
				setScrubber(getScrubberVisiblity());
				setScrubberPosition();
			}

		};

		_handler.post(r);
	}

	public void retrieveWebViewSettingsFromJS()
	{
		
	    _displayOrientation = getDeviceOrientation();
	    
		if(Constants.DEBUG)
		{
			Log.d("XanEduWebViewController", "_displayOrientation : " + this._displayOrientation);
		}

	}

	public EPubAgent getEPubAgent()
	{
		return this._ePubAgent;
	}

    public String getDeviceOrientation()
    {
        final Configuration cfg = _app.getResources().getConfiguration();

        // Square and undefined orientations are both reported as "landscape", which is the string
        // setUpScrubber compares against.
        return (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE || cfg.orientation == Configuration.ORIENTATION_SQUARE
                || cfg.orientation == Configuration.ORIENTATION_UNDEFINED) ? "landscape" : "portrait";
    }
    
    public void removeHighlights(String cfi)
    {
    	Log.d(TAG, "removeHighlights()   filename = " + cfi);
    	removeHighlight(cfi);
    }
	
    private void removeHighlight(String cfi)
    {
    }

	public void setCurrentChapterIndex(int currentChapterIndex)
	{
		_currentChapterIndex = currentChapterIndex;
	}

	public void setCurrentChapterKey(String url)
	{
		String fileName = (url.contains("#")) ? url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("#"))
				: url.substring(url.lastIndexOf("/") + 1);
		// The agent's HTML folder is prefixed only when it is not empty, which matches the form
		// the manifest hrefs are looked up in.
		String htmlPath = (_ePubAgent.getHtmlPath().length() == 0) ? "" : _ePubAgent.getHtmlPath() + "/";
		String idByHref = _ePubAgent.getManifest().getIdByHref(htmlPath + fileName);

		_currentChapterIndex = _ePubAgent.getSpine().indexOf(idByHref);
		// Writes the index back to the agent but, unlike onItemClick, notifies no listeners.
		_ePubAgent.setCurrentChapterIndex(_currentChapterIndex);

		if(Constants.DEBUG)
		{
			Log.d("XanEduWebViewController", "setCurrentChapterKey(String url)  I FOUND YOU BUG! :P");
		}
	}

	public boolean isAtLastPageOfPreviousChapter()
	{
		// Returns the public _goToLastColumnInChap flag, which callers set directly.
		return _goToLastColumnInChap;
	}

	public int getLastPagePosition()
	{
		return _currentLeftOffsetInChap;
	}

	public synchronized void setScrubberPosition()
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				// Uses the stored percent, which is updated by setState or
				// setChapterProgressPercent.
				_scrubber.setProgress(getChapterProgressPerCent());
			}
		};

		_handler.post(r);
	}

	public void setCurrentLeft(int left)
	{
		_currentLeftOffsetInChap = left;
	}

	public synchronized int getPreviousChapterIndex()
	{
		return _prevChapterIndex;
	}

	public int getLastPageLeft()
	{
		return _lastChapterPageLeftOffset;
	}

	public int getLastChapterPageLeftOffset()
	{
		return _lastChapterPageLeftOffset;
	}

	public int getScrubberVisiblity()
	{
		// INVISIBLE hides the scrubber but keeps its layout space.
		return _scrubberIsVisible ? View.VISIBLE : View.INVISIBLE;
	}

	public void setScrubberVisibility(boolean visible)
	{
		_scrubberIsVisible = visible;
	}

	public void setScrubber(final int scrubberVisiblity)
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				_scrubber.setVisibility(scrubberVisiblity);
			}
		};

		_handler.post(r);
	}

	public synchronized void setIsAnchorLink(boolean isAnchorLink)
	{
		_isAnchorLink = isAnchorLink;
	}

	public void setIsConfigChange(boolean isConfigChange)
	{
		_isConfigChange = isConfigChange;
	}

	public boolean isConfigChange()
	{
		return _isConfigChange;
	}

	@Override
	public void incPage(View view) 
	{

	}

	@Override 
	public void decPage(View view) 
	{

	}

	@Override
	public void setCurrentColumn(int currentColumn)
	{
		this._currentColumn = currentColumn;
	}

	public synchronized void updateControllerWithColumn(int column)
	{
		_currentColumn = column;
		// The percent is updated before the notification so that listeners read the new value.
		setChapterProgressPercent(_currentColumn);
		notifyObservers();
	}
	
	@Override
	public void removeListener(ListenerInterface li) 
	{
		if (!_dataSetChangeListeners.contains(li)) 
		{
			return;
		}
		
		// Only the first occurrence is removed, so a duplicate registration stays.
		_dataSetChangeListeners.remove(li);	
	}
	
	@Override
	public void removeAllListeners() 
	{
		
	}

	@Override
	public void addListener(ListenerInterface li) 
	{
		_dataSetChangeListeners.add(li);
	}

	@Override
	public void notifyObservers() 
	{
		for (ListenerInterface li : _dataSetChangeListeners) 
		{
			// Each callback holds the controller's monitor, the same lock the synchronized methods
			// use.
			synchronized (this)
			{
				li.actionPerformed(this);
			}
		}
	}
	
	
	public String getXPathToOnscreenTag()
	{
		return this._xPathToOnScreenTag;
	}
	
	public void setXpathToOnscreenTag(String xPath)
	{
		this._xPathToOnScreenTag = xPath;
	}
	
	public int getCurrentColumn() { return this._currentColumn; }
	
	public int transformScrollTo(int position, int distance)
	{
		// _displayWidth is zero until setRenderedDimsAndDeviceDims runs, and the modulo throws
		// ArithmeticException until then. The position is returned unchanged.
		if (position % _displayWidth == 0)
		{
			
		}
		
		return position;
	}
	
	public int transformOnScroll(int distance) { return distance; }

	@Override
	public int getFontSizeIndex()
	{
		return _textSizeIndex;	
	}
	
	public WebSettings.TextSize getTextSize()
	{
		return _textSizeArray[ _textSizeIndex ];
	}
	
	public int getPreviousProgress()
	{
		return _prevProgress;
	}

	public void setPreviousChapterIndex(int previousChapterIndex)
	{
		_prevChapterIndex = previousChapterIndex;
	}

	public boolean isUserScroll()
	{
		return _userScroll;
	}

	public void setUserScroll(boolean userScroll)
	{
		_userScroll = userScroll;
	}

	public void setNumColumns(int numColumns)
	{
		_numColumnsInChap = numColumns;
	}

	public int getNumColumns()
	{
		return _numColumnsInChap;
	}

	public int getLastColumnInPrevChap()
	{
		return _lastColumnInPrevChap;
	}

	/**
	 * No placeholder or PDF placement state is kept here. The getters below return null or 0, and
	 * the setters ignore their arguments.
	 */
	@Override
	public String getPlaceHolderXpath()
	{
		return null;
	}

	@Override
	public int getLeftPdfXPos() 
	{
		return 0;
	}

	@Override
	public int getLeftPdfYPos()
	{
		return 0;
	}

	@Override
	public float getLeftPdfScale()
	{
		return 0;
	}

	@Override
	public int getRightPdfXPos() 
	{
		return 0;
	}

	@Override
	public int getRightPdfYPos() 
	{
		return 0;
	}

	@Override
	public float getRightPdfScale() 
	{
		return 0;
	}

	@Override
	public int getPortraitPdfXPos() 
	{
		return 0;
	}

	@Override
	public int getPortraitPdfYPos() 
	{
		return 0;
	}

	@Override
	public float getPortraitPdfScale() 
	{
		return 0;
	}

	@Override
	public int getLandscapePdfXPos() 
	{
		return 0;
	}

	@Override
	public int getLandscapePdfYPos()
	{
		return 0;
	}

	@Override
	public float getLandscapePdfScale()
	{
		return 0;
	}

	@Override
	public void setLeftPdfXPos(int xPos) 
	{
		
	}

	@Override
	public void setLeftPdfYPos(int yPos)
	{
		
	}

	@Override
	public void setLeftPdfScale(float scale) 
	{
		
	}

	@Override
	public void setRightPdfXPos(int xPos) 
	{
		
	}

	@Override
	public void setRightPdfYPos(int yPos) 
	{
		
	}

	@Override
	public void setRightPdfScale(float scale) 
	{
		
	}

	@Override
	public void setPortraitPdfXPos(int xPos) 
	{
		
	}

	@Override
	public void setPortraitPdfYPos(int yPos) {
		
	}

	@Override
	public void setPortraitPdfScale(Float scale) {
		
	}

	@Override
	public void setLandscapePdfXPos(int xPos) 
	{
		
	}

	@Override
	public void setLandscapePdfYPos(int yPos)
	{
		
	}

	@Override
	public void setLandscapePdfScale(Float scale) {
		
	}

	@Override
	public void setPlaceHolderXpath(String xPath)
	{
		
	}
	@Override
	public int getChapterProgressPerCent() 
	{
		// Returns the percent last stored by setState or setChapterProgressPercent.
		return _percentIntoChapter;
	}
	
}
