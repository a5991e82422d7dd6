/*
 * Drives paginated EPUB reading in a WebView. It tracks the current chapter as an index into the
 * agent's spine and the current column within that chapter. Pages turn either by telling the page
 * script to move to another column or by loading the next or previous chapter file. A
 * percent-through-chapter value positions a seek bar. Chapter state is seeded from an EPubAgent
 * via setState, and the column count comes from a '|'-separated dimension string. WebView and
 * seek-bar changes are posted as Runnables to the activity's handler, and position, font and XPath
 * changes are pushed to registered listeners through notifyObservers.
 */
package com.DormeDex.reader.classes;

import android.content.ClipboardManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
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

public class XanEduWebViewController extends XanEduViewController
implements android.widget.AdapterView.OnItemClickListener, SubjectInterface {
	
	public volatile boolean _startupColumn;
	private static final String TAG = "XanEduWebViewController";
	private static final boolean DEBUG_LOCAL = true;
	

	private XanEduReaderActivity _app;
	private Display _display;
    private volatile EPubAgent _ePubAgent;
    private Handler _handler;
    public String _link;
    public boolean _isAnchorLink;
    public volatile boolean _isIncPage;
    public boolean _imageDialogVisible;
    public boolean _isDecPage;
    public boolean isPageFromAnchor;
    public boolean _pageFromItemClick;
    private ClipboardManager _clipboardMgr;
    private int _lastColumnInPrevChap;
    private int _currentChapterIndex = 0;
    private int _currentLeftOffsetInChap = 0;
    private volatile int _percentIntoChapter;
    private int _currentColumn;
    private int _numColumnsInChap;
    public int _lastColumnInCurrentChap;
    private volatile boolean _scrubberIsVisible;
    private volatile int _lastChapterPageLeftOffset;
    private XanEduWebView _view;
    private SeekBar _scrubber;
    private String _displayOrientation;
    private volatile boolean _userScroll = true;
    private int _displayWidth;
    private int _displayHeight;
    private int _textSizeIndex;
    /**
     * The five text sizes from smallest to largest; _textSizeIndex indexes this array, so it must
     * stay in 0..4, which the font-size methods enforce.
     */
    private static final WebSettings.TextSize[] _textSizeArray = { WebSettings.TextSize.SMALLEST, WebSettings.TextSize.SMALLER, WebSettings.TextSize.NORMAL, WebSettings.TextSize.LARGER, WebSettings.TextSize.LARGEST };
    private int _prevProgress;
    private int _prevChapterIndex;
    private int _numChapters;
    private volatile String _xPathToOnScreenTag;
  
    /*true whenever the user goes back a page and that page is in the chapter before the current chapter.*/
    public boolean _goToLastColumnInChap;
    /**
     * Stored and read back through setIsConfigChange/isConfigChange; nothing else in this class
     * sets it.
     */
    private boolean _isConfigChange;
	/**
	 * Listeners called by notifyObservers in insertion order; duplicates are allowed, so a
	 * listener added twice is notified twice.
	 */
	private ArrayList<ListenerInterface> _dataSetChangeListeners = new ArrayList<ListenerInterface>();

    public XanEduWebViewController(XanEduReaderActivity app, XanEduWebView view, SeekBar seekBar) {
        this._app = app;
        this._view = view;
        this._scrubber = seekBar;
        this._handler = app.getHandler();
        // The literal "window" is the value of Context.WINDOW_SERVICE; the Display is read later
        // for the rendered width and height.
        this._display = ((WindowManager)this._app.getSystemService("window")).getDefaultDisplay();
    }

    /**
     * Handles a table-of-contents tap: the tapped row's tag must be a NavPoint, whose content
     * source is mapped to a manifest id and then to a spine index before the chapter file is
     * loaded.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this._pageFromItemClick = true;
        NavPoint navPoint = (NavPoint)view.getTag();
        String url = navPoint.mContentSrc;
        String filePath = this._ePubAgent.getOpfBasePath().getAbsolutePath();
        // The manifest id is looked up with any '#fragment' removed, since manifest hrefs name
        // whole files.
        String target = this._ePubAgent.getManifest().getIdByHref(stripRelativeLink(url));

        // a pdf entry is shown through its fallback item
        if(url.contains(".pdf")){
        	
        	for(Iterator<ManifestItem> itr = this._ePubAgent.getManifest().getManifestItems().iterator(); itr.hasNext();){
        		ManifestItem man = itr.next();
        		// The match uses the full url, fragment included, ignoring case; on a match both
        		// url and target switch to the fallback item.
        		if(url.equalsIgnoreCase(man.href)){
        			
        			String fall = man.fallback;
        			url = this._ePubAgent.getManifest().getHrefById(fall);
        			target = this._ePubAgent.getManifest().getIdByHref(url);
        			break;
        				
        			
        		}
        	}
        }
        
        this._currentChapterIndex = this._ePubAgent.getSpine().indexOf(target);
        // notify observers that we loaded a page
        notifyObservers();
        // Clamped at zero, so chapters 0 and 1 both record 0 as the previous chapter; for chapter
        // 5 it records 4.
        this._prevChapterIndex = this._currentChapterIndex - 1 <= 0 ? 0 : this._currentChapterIndex - 1;
        this._app.mTocDialog.dismiss();
        if(Constants.DEBUG)Log.d(TAG, "::onItemClick()   filePath = " + filePath + ", url = " + url + ", _currentChapterIndex = " + this._currentChapterIndex);
        // The anchor id is kept in _link before the fragment is stripped, so the file loads
        // without it and the anchor stays available afterward.
        this._isAnchorLink = url.contains("#") == true;
        if(this._isAnchorLink){
            this._link = Utils.getAnchorId(url);
            url = stripRelativeLink(url);

        }
        // An expired article loads the fallback page under the OPF base path instead of the
        // requested chapter.
        if(this._ePubAgent.isArticleExpiredByDrm()) 
            this._view.loadUrl("file://" + this._ePubAgent.getOpfBasePath() + "/drm_fallback.html");
        else 
            this._view.loadUrl("file://" + filePath + "/" + url);
    }

    public int getCurrentChapterIndex() {
        return this._currentChapterIndex;
    }

    /**
     * Keeps everything before the last '#', so "ch1.html#p3" becomes "ch1.html"; a url without '#'
     * is returned as is.
     */
    private String stripRelativeLink(String url) {
        String strippedUrl = url;
        if (url.contains("#"))
            strippedUrl = url.substring(0, url.lastIndexOf("#"));
        return strippedUrl;
    }

    /**
     * Must run before any navigation, since onItemClick, incPage and decPage dereference
     * _ePubAgent; the agent's font size is used as an index into _textSizeArray.
     */
    public void setState(EPubAgent ePubAgent) {
        this._ePubAgent = ePubAgent;
        this._numChapters = ePubAgent.getSpine().size();
        this._textSizeIndex = ePubAgent.getFontSize();
        this._currentChapterIndex = ePubAgent.getCurrentChapterIndex();
        this._percentIntoChapter = ePubAgent.getCurrentChapterPercent();
        this._xPathToOnScreenTag = ePubAgent.getCurrentColumnXpath();
    }

    /**
     * Integer percent of the chapter reached by a column, truncated: column 3 of 8 gives 37. With
     * a column count of 0, column 0 gives 0 because NaN casts to 0.
     */
    public void setChapterProgressPercent(int currentColumn) {this._percentIntoChapter = (int) (((double) currentColumn / (double)_numColumnsInChap) * 100d);}
    
 
    public int getChapterProgressPercent(int column) {return (int) (((double) column / (double)_numColumnsInChap) * 100d);}

    /*This method returns the column that represents the percent passed in.*/
public int getCurrentColumnByPerCent(int percent){
int column = getCurrentColumnByPerCent_New(percent);	
Log.d(TAG, "wheeeeeee  funstuff says column = " + column);
	
	// Rounds down to an even column: 50% of 7 columns is 3, which becomes 2.
	int evenColumn = (percent * _numColumnsInChap) / 100;	
    if(evenColumn % 2 != 0){
evenColumn = evenColumn - 1;
if(evenColumn < 0) evenColumn = 0;}
    
Log.d(TAG, "Not so  funstuff says column = " + evenColumn);

Log.d(TAG, "We're using funstuff.");
return column;
}

/**
 * Multiplies the fraction by the column count and truncates. For example, 50 percent of 7 columns
 * gives 0.5 × 7 = 3.5, which becomes column 3.
 */
public int getCurrentColumnByPerCent_New(int percent){

	
	int numColumns = _numColumnsInChap;
	double per =  (double)percent / 100d;
	BigDecimal multiplycand  = BigDecimal.valueOf(per);
	BigDecimal multiplyer = new BigDecimal(numColumns);	
	BigDecimal answer = multiplycand.multiply(multiplyer);	
	int ans = answer.intValue();
	int ansOne = ans % 2;
	BigDecimal ansTwo = answer.remainder(new BigDecimal(_numColumnsInChap));
	if(ansOne > 0){
		
		int rem = _displayWidth / ansOne;
		int mid = _displayWidth / 2;
		
		ans= answer.intValue();
	}else ans = answer.intValue();

    return ans;
}
   
    /**
     * The chapter HTML is escaped into a single-quoted JS literal, then appended to the element
     * with id 'book' and followed by a background refresh, both deferred through the handler.
     */
    public void appendToPage(final String _chapterHtml) {
        Runnable run = new Runnable() {
            public void run() {
				_view.loadUrl("javascript:Xan.appendText('book','" + escapeJsString(_chapterHtml) + "')");
		        _view.loadUrl("javascript:Xan.setBackground()");
            }
        };
        _handler.post(run);
    }

    public void setOnScreenParagraphXPath(String xPath) {
        this._xPathToOnScreenTag = xPath;
        notifyObservers();
    }

    /**
     * Expects at least four entries: a start path, a start offset, an end path and an end offset.
     * The offsets are passed through Number() and the rest as quoted strings.
     */
    public void selectNode(final String[] nodeAttributeArray) {
        Runnable run = new Runnable() {
         public void run() {
             _view.loadUrl("javascript:Xan.performHighlightForPathsAndOffsetsWithIdAndStyle('" + escapeJsString(nodeAttributeArray[0]) + "',Number('" + escapeJsString(nodeAttributeArray[1]) + "'),'" + escapeJsString(nodeAttributeArray[2]) + "',Number('" + escapeJsString(nodeAttributeArray[3]) + "'),'xanedu-user-id','highlight-user');");
         }
        };
        _handler.post(run);
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': case '>': case '%': case '&': case '\u2028': case '\u2029':
                    sb.append(String.format("\\u%04x", (int) c)); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void decreaseFontSize() {
        // dont loop around : )
        if(_textSizeIndex == 0)  
        	return;
        // Progress is captured after the index change but before the reload, so the old scrubber
        // position survives the re-layout that the new text size causes.
        _textSizeIndex--;
        _prevProgress = _scrubber.getProgress();

		_view.getSettings().setTextSize(_textSizeArray[_textSizeIndex]);
		notifyObservers();
		Runnable run = new Runnable() {
        	public void run() {
                // Set inside the posted Runnable, just before reload, so the flag is raised only
                // when the reload actually starts.
                _startupColumn = true;
                _view.reload();
            }
        };
        _handler.post(run);
    }
        
    public void increaseFontSize() {
        // dont loop around : )
        if(_textSizeIndex == 4) return;
        _textSizeIndex++;
        _prevProgress = _scrubber.getProgress();
		_view.getSettings().setTextSize(_textSizeArray[_textSizeIndex]);
		notifyObservers();
		Runnable run = new Runnable() {
        	public void run() {
                _startupColumn = true;
                _view.reload();
            }};
            _handler.post(run);
    }

    /**
     * The column count is the text after the last '|': "1024|768|9" gives 9. A non-numeric tail
     * throws NumberFormatException. This also refreshes the stored display size and orientation.
     */
    synchronized public void setRenderedDimsAndDeviceDims(String dimString) {
		if(Constants.DEBUG)Log.d(TAG, "dims = " + dimString);
		this._displayWidth = this._display.getWidth();
		this._displayHeight = this._display.getHeight();
		this._displayOrientation = getDeviceOrientation();
		String numColsString = dimString.substring(dimString.lastIndexOf("|") + 1, dimString.length());
		this._numColumnsInChap = Integer.parseInt(numColsString);
	    //if this is an even numbered set of columns we remember the first of the current "Page"
		if(this._numColumnsInChap % 2 == 0)
	    	this._lastColumnInCurrentChap = this._numColumnsInChap - 2 >= 0 ? _numColumnsInChap - 2 : 0;
    	else
    		this._lastColumnInCurrentChap =  this._numColumnsInChap - 1 >= 0 ? _numColumnsInChap - 1 : 0;
	}

	synchronized public void setUpScrubber() {
    	this._handler.post(new Runnable(){
			@Override
			public void run() {
				// A landscape screen shows more per page, so a chapter needs at least 3 columns
				// there (2 in portrait) before the scrubber is shown and positioned.
				int min =  _displayOrientation == "landscape" ? 3 : 2;
				if(_numColumnsInChap < min) {
					setScrubberVisibility(false);
					setScrubber(getScrubberVisiblity());
				} else {
					setScrubberVisibility(true);
					setScrubber(getScrubberVisiblity());
					setScrubberPosition();
				}	
			}
    	});
	}

	public void retrieveWebViewSettingsFromJS() {
		this._displayOrientation = getDeviceOrientation();
		if(Constants.DEBUG)Log.d(TAG, "_displayOrientation : " + _displayOrientation);
	}
	
	public EPubAgent getEPubAgent() {
		return this._ePubAgent;
	}
	
    public String getDeviceOrientation() {
        Configuration config = _app.getResources().getConfiguration();
        // Square and undefined orientations are reported as landscape.
        return (config.orientation == Configuration.ORIENTATION_LANDSCAPE) || (config.orientation == Configuration.ORIENTATION_SQUARE) || (config.orientation == Configuration.ORIENTATION_UNDEFINED) ? "landscape" : "portrait";
    }

	public void removeHighlights(String targetFile) {
		Log.d(TAG, "removeHighlights()   filename = " + targetFile);
		removeHighlight(targetFile);
	}

	public void setCurrentChapterIndex(int currentChapterIdx) {
		this._currentChapterIndex = currentChapterIdx;
	}

	/**
	 * Takes only the file name after the last '/', minus any '#fragment', and prefixes the agent's
	 * HTML path. "x/ch2.html#a" with path "Text" looks up "Text/ch2.html"; an empty path adds no
	 * '/'. The resulting spine index is written back to the agent.
	 */
	public void setCurrentChapterKey(String targetFile) {
		String currentTarget = null;
		if(targetFile.contains("#"))
			currentTarget = targetFile.substring(targetFile.lastIndexOf("/") + 1, targetFile.lastIndexOf("#"));	
		else
			currentTarget = targetFile.substring(targetFile.lastIndexOf("/") + 1);	
	
		String search = this._ePubAgent.getHtmlPath().length() == 0 ? "" : this._ePubAgent.getHtmlPath() + "/";
		String itemId = this._ePubAgent.getManifest().getIdByHref(search + currentTarget);
		this._currentChapterIndex = this._ePubAgent.getSpine().indexOf(itemId);
		this._ePubAgent.setCurrentChapterIndex(_currentChapterIndex);
		if(Constants.DEBUG)Log.d(TAG, "setCurrentChapterKey(String url)  I FOUND YOU BUG! :P");
	}

	public boolean isAtLastPageOfPreviousChapter() {
		return this._goToLastColumnInChap;
	}

	public int getLastPagePosition() {
		return this._currentLeftOffsetInChap;
	}

    /**
     * Reads the percent when the Runnable runs, not when it is posted, so a later update before it
     * runs is what the scrubber shows.
     */
    synchronized public void setScrubberPosition() {
    	Runnable run = new Runnable() {
         	public void run() {
         		_scrubber.setProgress(getChapterProgressPerCent());
         	}
        };
        this._handler.post(run);
	}

	public void setCurrentLeft(int currentLeft) {
		this._currentLeftOffsetInChap = currentLeft;
	}

	synchronized public int getPreviousChapterIndex() {
		return this._prevChapterIndex;
	}

	public int getLastPageLeft() {
		return this._lastChapterPageLeftOffset;
	}

	public int getLastChapterPageLeftOffset() {
		return this._lastChapterPageLeftOffset;
	}

	public int getScrubberVisiblity() {
		// INVISIBLE hides the scrubber but keeps its layout space.
		return this._scrubberIsVisible ? View.VISIBLE : View.INVISIBLE;
	}

	public void setScrubberVisibility(boolean isVisible) {
		this._scrubberIsVisible = isVisible;
	}

	public void setScrubber(final int scrubberVisiblity) {
    	Runnable run = new Runnable() {
         	public void run() {
         		_scrubber.setVisibility(scrubberVisiblity);
         	}
        };
        this._handler.post(run);
	}

    public synchronized void setIsAnchorLink(boolean isAnchor) {
        this._isAnchorLink = isAnchor;
    }

	public void setIsConfigChange(boolean isConfigChange) {
		this._isConfigChange = isConfigChange;
	}

	public boolean isConfigChange() {
		return this._isConfigChange;
	}

	public int getFontSizeIndex() {
		return this._textSizeIndex;
	}

	public WebSettings.TextSize getTextSize() {
		return _textSizeArray[this._textSizeIndex];
	}
  
	public int getPreviousProgress() {
		return this._prevProgress;
	}

	public void setPreviousChapterIndex(int prevChap) {
		this._prevChapterIndex = prevChap;
	}

	public boolean isUserScroll() {
		return this._userScroll;
	}

	public void setUserScroll(boolean userScroll) {
		this._userScroll = userScroll;
	}

	public void setNumColumns(int numColsInChap) {
		this._numColumnsInChap = numColsInChap; 
	}
		
	public int getNumColumns() {
		return this._numColumnsInChap;
	}
 
	public int getLastColumnInPrevChap() {
		return this._lastColumnInPrevChap;
	}
	
	public int getChapterProgressPerCent() {
		return this._percentIntoChapter;
	}

	/**
	 * Unlike setCurrentColumn, this also recomputes the percent and notifies listeners, under this
	 * object's lock.
	 */
	synchronized public void updateControllerWithColumn(int column) {
		this._currentColumn = column;
		setChapterProgressPercent(_currentColumn);
		notifyObservers();
	}
	
	public void setCurrentColumn(int column) {
		this._currentColumn = column;
	}
    public int getCurrentColumn() {
		return this._currentColumn;
	}

	/**
	 * Removes only the first occurrence of a listener that was added more than once.
	 */
	public void removeListener(ListenerInterface listener) {
		if(_dataSetChangeListeners.contains(listener))
		_dataSetChangeListeners.remove(listener);
	}
    
	public void addListener(ListenerInterface listener) {
		_dataSetChangeListeners.add(listener);
	}
	
	/**
	 * Each listener gets this controller while its monitor is held, so callbacks cannot interleave
	 * with the synchronized setters and getters.
	 */
	public void notifyObservers() {
		for (ListenerInterface listener : _dataSetChangeListeners) {
			// send the current column to the observer
			synchronized(this){
				listener.actionPerformed(this);
			}
		}
	}
	public String getXPathToOnscreenTag() {
		return this._xPathToOnScreenTag;
	}

	public void setXpathToOnscreenTag(String xPathToOnscreenTag) {
		this._xPathToOnScreenTag = xPathToOnscreenTag;
	}

	public int transformOnScroll(int oldscrollX){
		// Passes the scroll offset through unchanged.
		return oldscrollX;
	}

	public int transformScrollTo(int scrollX, int scrollY){
		  // the width is 0 until the rendered dimensions are known
		  if (_displayWidth != 0  && ((scrollX % _displayWidth) == 0)){
		    return scrollX;
		  }
		   return scrollX;
		  }
	public String getPlaceHolderXpath() {
		return null;
	}
	public float getLandscapePdfScale() {
		return 0;
	}
	public float getPortraitPdfScale() {
		return 0;
	}
	public float getLeftPdfScale() {
		return 0;
	}
	public float getRightPdfScale() {
		return 0;
	}
	public int getLandscapePdfXPos() {
		return 0;
	}
	public int getLandscapePdfYPos() {
		return 0;
	}
	public int getPortraitPdfXPos() {
		return 0;
	}
	public int getPortraitPdfYPos() {
		return 0;
	}
	public int getLeftPdfXPos() {
		return 0;
	}
	public int getLeftPdfYPos() {
		return 0;
	}
	public int getRightPdfXPos() {
		return 0;
	}
	public int getRightPdfYPos() {
		return 0;
	}
	public void setLandscapePdfScale(Float floatValue) {
		
	}
	public void setPortraitPdfScale(Float floatValue) {
		
	}
	public void setLeftPdfScale(float floatValue) {
		
	}
	public void setRightPdfScale(float floatValue) {
		
	}
	public void setLandscapePdfXPos(int xPos) {
		
	}
	public void setLandscapePdfYPos(int yPos) {
		
	}
	public void setPortraitPdfXPos(int xPos) {
		
	}
	public void setPortraitPdfYPos(int yPos) {
		
	}
	public void setLeftPdfXPos(int xPos) {
		
	}
	public void setLeftPdfYPos(int yPos) {
		
	}
	public void setRightPdfXPos(int xPos) {
		
	}
	public void setRightPdfYPos(int yPos) {
		
	}
	public void setPlaceHolderXpath(String string) {
		
	}
	public void removeAllListeners() {
		
	}
	
	public void incPage(View view) {
		}
	
	public void decPage(View view) {
		}
	private void removeHighlight(String targetFile) {
		
	}

	/**
	 * Advances one column, or two in landscape when the display is at least 1280 px wide. When the
	 * step would pass the last column, it moves to the next chapter instead.
	 */
	public void incPage(XanEduWebView view) {
		if (Constants.DEBUG)Log.d(TAG, "incPage() fired");
		int columnValue = -1;
		if("landscape".equalsIgnoreCase(getDeviceOrientation()) && this._displayWidth >= 1280)
			columnValue = 2;
		else
			columnValue = 1;
		this._isIncPage = true;		
		// With 6 columns and a step of 2, column 2 goes to 4 in place, while column 4 would reach
		// 6 and so falls through to the chapter change.
		if(this._currentColumn + columnValue < this._numColumnsInChap ){
			this._currentColumn += columnValue;
			setChapterProgressPercent(_currentColumn);
			 setScrubberPosition();
			this._prevProgress = getChapterProgressPerCent();
			view.loadUrl("javascript:Xan.pageRight(" + _currentColumn + ")");
			notifyObservers();
		}	else {
            // On the last spine chapter the position is saved to the agent and listeners, and a
            // short toast message is sent instead of moving.
            if(this._currentChapterIndex + 1 == this._numChapters) { // END OF BOOK
            	this._prevChapterIndex = this._currentChapterIndex - 1;
                this._ePubAgent.setCurrentChapterIndex(this._currentChapterIndex);
                notifyObservers(); // have to make sure we save this info for next Init...
                this._handler.sendMessage(Message.obtain(this._handler, Constants.HANDLER_TOAST_SHORT, "End Of Pack"));
            } else {
            	this._lastColumnInPrevChap = this._currentColumn;
                this._prevChapterIndex = this._currentChapterIndex;
				this._currentChapterIndex += 1;
				// Captured before the column resets, so this holds the percent reached in the
				// chapter being left.
				this._prevProgress = getChapterProgressPerCent();
				this._currentColumn = 0;
				setChapterProgressPercent(_currentColumn);
				setScrubberPosition();
				// The next chapter's file comes from its spine id mapped to a manifest href;
				// listeners and the agent learn the new index before the file loads.
				String currentFilePath = this._ePubAgent.getManifest().getHrefById(this._ePubAgent.getSpine().get(this._currentChapterIndex));
				notifyObservers();
                this._ePubAgent.setCurrentChapterIndex(this._currentChapterIndex);
                if(this._ePubAgent.isArticleExpiredByDrm()) 
                    view.loadUrl("file://" + this._ePubAgent.getOpfBasePath() + "/drm_fallback.html");
                else 
                  view.loadUrl(getHtmlPath(currentFilePath));
            }
		}
	}

	/**
	 * Mirrors incPage with the same 1- or 2-column step. Stepping below column 0 loads the
	 * previous chapter and raises _goToLastColumnInChap, which isAtLastPageOfPreviousChapter
	 * exposes.
	 */
	public void decPage(XanEduWebView view) {
		int columnValue = -1;
		if("landscape".equalsIgnoreCase(getDeviceOrientation()) && this._displayWidth >= 1280)
			columnValue = 2;
		else
			columnValue = 1;
		this._isDecPage = true;
		if (Constants.DEBUG)Log.d(TAG, "decPage() fired");		
		if(this._currentColumn - columnValue < 0){
			// Chapter 0 (or below) is the start of the pack, so only a toast is sent and nothing
			// moves.
			if(this._currentChapterIndex <= 0){ // BEGINNING OF BOOK
				this._handler.sendMessage(Message.obtain(this._handler, Constants.HANDLER_TOAST_SHORT, "Already at First Page of Pack"));
			}else{
				this._goToLastColumnInChap = true;
				this._currentChapterIndex -= 1;
				this._ePubAgent.setCurrentChapterIndex(this._currentChapterIndex);
				String currentFilePath = _ePubAgent.getManifest().getHrefById(this._ePubAgent.getSpine().get(this._currentChapterIndex));
				if(this._ePubAgent.isArticleExpiredByDrm()) 
					view.loadUrl("file://" + this._ePubAgent.getOpfBasePath() + "/drm_fallback.html");
				else
					view.loadUrl(getHtmlPath(currentFilePath));
			}
		} else {
			// Listeners are notified before the page script is asked to scroll left, the reverse
			// of the order used in incPage.
			this._currentColumn -= columnValue;
			setChapterProgressPercent(_currentColumn);
			setScrubberPosition();
			this._prevProgress = getChapterProgressPerCent(); 
			notifyObservers();
			view.loadUrl("javascript:Xan.pageLeft(" + _currentColumn + ")");
		}
	}

	private String getHtmlPath(String currentFilePath) {
		return "file://" + this._ePubAgent.getOpfBasePath().getAbsolutePath() + File.separator + currentFilePath;
	}
	}
