package com.DormeDex.reader.classes;

import android.content.Context;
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

import com.DormeDex.foxit.v6.backend.PdfContainer6;
import com.DormeDex.model.AnalyticsApi;
import com.DormeDex.model.BookshelfItem;
import com.DormeDex.model.XanModelDB;
import com.DormeDex.reader.classes.helpers.EPubAgent;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.interfaces.ListenerInterface;
import com.DormeDex.structure.NavPoint;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * In the MVC model the ViewController is the "view", where there is a model in Constants (sort of).
 * No actual use of the MVC design pattern was employed. Rather, the MVC model was used simply
 * got force the development of a related yet separate programmic object that is not either the
 * model or actual view (think Activity) itself. In other words the ViewController's job is to
 * maintain hold of the state of the Reader application.
 */
public class ViewController extends XanEduViewController implements AdapterView.OnItemClickListener
{

	public volatile boolean _isIncPage;
	// This is a flag that is set when an article needs to show its last column. This
	// is used for paging but not if you change the list.
	public boolean _goToLastColumnInChap;
	public volatile boolean _startupColumn;
	public Date articleOpenedAt;

	// TODO:  Not sure how to deal with this yet but it is a global variable that is set before an article is ever loaded.
	// Its ok for
	// now, but we are going to want to deal with this better when we get the time.
	private volatile boolean _scrubberIsVisible;
	private Context _ctx;
	// This holds the view after the Reader Activity has finished being instantiated
	// for purposes of being able to manipulate it after the Reader Activity object has "moved on".
	private SeekBar _scrubber;
	private Handler _handler;
	private static final boolean DEBUG_LOCAL = true;
	private static final String TAG = "ViewController";

	private EPubAgent _ePubAgent;

	/**
	 * This indexes Constants.TEXT_SIZE_ARRAY, and the font methods keep it from 0 to 4.
	 */
	private int _textSizeIndex;
	private int _currentChapterIndex = 0;
	private int _currentColumn;
	private int _numChapters;
	/**
	 * This is the column count the renderer reported for the current chapter. All percent math
	 * divides by it.
	 */
	private int _numColumnsInChap;
	private int _lastColumnInPrevChap;
	private Float _pdfPortraitScale, _pdfLandscapeScale;
	private int _pdfPortraitXPos, _pdfPortraitYPos, _pdfLandscapeXPos, _pdfLandscapeYPos;
	private float _pdfLeftScale, _pdfRightScale;
	private int _pdfLeftXPos, _pdfLeftYPos, _pdfRightXPos, _pdfRightYPos;

	// TODO:  Possible eventually remove if _percentIntoChapter turns out to work correctly.
	public int _lastColumnInCurrentChap;

	// Progress into the current chapter, in percent.
	private volatile int _percentIntoChapter;

	/**
	 * When false, landscape WebView paging moves two columns at a time.
	 */
	private boolean mIsSingleColmnClassDevice;

	private volatile String _xPathToOnScreenTag;

	// a list of variables that are needed
	private String _displayOrientation;
	public String _link;
	public boolean _imageDialogVisible;
	public boolean _pageFromItemClick;
	public boolean _isAnchorLink;
	public boolean isPageFromAnchor;
	private boolean _isConfigChange;
	public boolean _gotoPdfPage;

	private volatile boolean _userScroll = true;

	private ArrayList<ListenerInterface> _dataSetChangeListeners = new ArrayList<ListenerInterface>();

	public boolean _isDecPage;

	/**
	 * Set a reference to the scrubber and to the contexts so this can communicate with the UI.
	 * Also set our display orientation, as this is something that can actually change on the fly.
	 *
	 * @param ctx       The context for the activity or service
	 * @param scrubber  the scrubber view passed in as a reference
	 * @param handler   The handler for posting results/updates to the UI thread.
	 */
	public ViewController(Context ctx, Handler handler,
						  SeekBar scrubber)
	{
		this._ctx = ctx;
		this._scrubber = scrubber;
		this._handler = handler;
		// Orientation is cached here and refreshed each time a chapter reports its dimensions.
		// setUpScrubber reads this cached value, not the live configuration.
		_displayOrientation = getDeviceOrientation();
	}

	/**
	 * Remove an object from the listeners to the ViewController.
	 *
	 * @param li The listener to remove.
	 */
	@Override
	public void removeListener(ListenerInterface li)
	{
		mObservers.remove(li);
	}

	/**
	 * Add an object to the listeners of the ViewController.
	 *
	 * @param li The listener to add.
	 */
	@Override
	public void addListener(ListenerInterface li)
	{
		mObservers.add(li);
	}

	/**
	 * When called this should reset and make empty the list of observers.
	 */
	@Override
	public void removeAllListeners()
	{
		if (null != mObservers)
			mObservers.clear();
	}

	/**
	 * For itterating through the Listeners
	 */
	@Override
	public void notifyObservers()
	{
		// The cast requires mObservers to be an ArrayList at runtime. Because this is a for-each
		// over that list, a listener must not add or remove listeners inside actionPerformed, or
		// the loop throws ConcurrentModificationException.
		for (ListenerInterface li : (ArrayList<ListenerInterface>) (ArrayList) mObservers)
			li.actionPerformed(this);
	}


	/**
	 * The navigation views implement the OnItemClicklListener, and it is our behavior
	 * that will load the page.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent,
							View v,
							int position,
							long id)
	{
		// The snapshot is built from the chapter and column still current, before the clicked
		// entry changes them, so it records the place being left.
		String chapId = _ePubAgent.getSpine().get(_currentChapterIndex);

		int type;

		String href = _ePubAgent.getManifest().getHrefById(chapId);

		// Any href containing ".pdf" gets TYPE_PDF and everything else TYPE_HTML. getSnapshot uses the
		// same rule, so keep the two in step.
		if (href.contains(".pdf")) {
			type = Constants.TYPE_PDF;
		} else {
			type = Constants.TYPE_HTML;
		}

		// Save where the reader was before jumping
		EPubSnapshot ebuSnap = new EPubSnapshot(
				this._ePubAgent.getPackID(),
				this._currentColumn,
				this._xPathToOnScreenTag,
				this._currentChapterIndex,
				type);

		_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_SET_MAGIC_BACK_SNAPSHOT, ebuSnap));

		_pageFromItemClick = true;

		// Each navigation row must carry its NavPoint as the view tag.
		NavPoint np = (NavPoint) v.getTag();

		// Get the relative link from the NavPoint and the basePath
		String relLink = np.mContentSrc;
		String absLink;
		String fullLink; // Stripped of relative link

		absLink = this._ePubAgent.getOpfBasePath().getAbsolutePath();
		// Only the chapter lookup uses the stripped link. The unstripped relLink, fragment
		// included, is what goes to the handler with FOLLOW_TOC_PATH.
		fullLink = stripRelativeLink(relLink);

		// Get the id from the manifest using the link
		String key = this._ePubAgent.getManifest().getIdByHref(fullLink);

		// Get the index using the key for the spine
		this.setCurrentChapterIndex(this._ePubAgent.getSpine().indexOf(key));

		// Observers see the new chapter index here while the column is still the old one.
		this.notifyObservers();

		// Here we know what chapter we need to be in so we can
		// reset our column back to the beginning
		_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_DISMISS_TOC_DIALOG));
		// Both messages go to the same handler in order, so DISMISS_TOC_DIALOG is handled before
		// FOLLOW_TOC_PATH.
		_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_FOLLOW_TOC_PATH, relLink));
	}

	@Override
	public int getCurrentChapterIndex() {
		return _currentChapterIndex;
	}

	/**
	 * This takes a relative link and returns the relative-link free full path
	 *
	 * @param link
	 * @return link String stripped of relative link
	 */
	private String stripRelativeLink(String link) {
		// If the relative link contains any "#"
		if (link.contains("#")) {
			// Everything from the last "#" on is cut, so "ch1.html#sec" becomes "ch1.html".
			link = link.substring(0,
					link.lastIndexOf("#"));
		}
		return link;
	}

	/**
	 * This method returns the id from the manifest given a link
	 *
	 * @param link
	 * @return section ID
	 */
	private String getManifestId(String link) {
		if (link.contains("#")) {
			return link.substring(link.lastIndexOf("/") + 1,
					link.lastIndexOf("#"));
		} else {
			return link.substring(link.lastIndexOf("/") + 1);
		}
	}

	/* This method set up the view controller's state so
	 * that it is in synch with the given ePubAgent
	 */
	public void setState(EPubAgent ePubAgent) {
		// Sets the ePubAgent
		this._ePubAgent = ePubAgent;
		//Sets the number of chapters
		this._numChapters = ePubAgent.getSpine().size();
		// Sets the text size
		this._textSizeIndex = ePubAgent.getFontSize();
		//Sets the current chapter index
		this._currentChapterIndex = ePubAgent.getCurrentChapterIndex();
		// sets chapter progress by percentage
		this._percentIntoChapter = ePubAgent.getCurrentChapterPercent();
		// Set the last xPath of the column open before they exited
		this._xPathToOnScreenTag = ePubAgent.getCurrentColumnXpath();
		// Sets the current column
		this._currentColumn = ePubAgent.getCurrentColumn();
		// Left Pdf Scales, X pos, and Y pos (To be used to determine scale, x pos, and y pos
		// within a ePub)
		this._pdfLeftScale = ePubAgent.getLeftPdfPageScale();
		// Every value here comes from the agent. The chapter's column count is not among them; it
		// is set later by setRenderedDimsAndDeviceDims or setNumColumns.
		this._pdfRightScale = ePubAgent.getRightPdfPageScale();
		this._pdfLeftXPos = ePubAgent.getLeftPdfX();
		this._pdfLeftYPos = ePubAgent.getLeftPdfY();
		this._pdfRightXPos = ePubAgent.getRightPdfX();
		this._pdfRightYPos = ePubAgent.getRightPdfY();
		// Portrait & Landscape Pdf Scales, X pos, and Y pos
		this._pdfPortraitScale = ePubAgent.getPortraitPdfPageScale();
		this._pdfPortraitXPos = ePubAgent.getPortraitPdfX();
		this._pdfPortraitYPos = ePubAgent.getPortraitPdfY();
		this._pdfLandscapeScale = ePubAgent.getLandscapePdfPageScale();
		this._pdfLandscapeXPos = ePubAgent.getLandscapePdfX();
		this._pdfLandscapeYPos = ePubAgent.getLandscapePdfY();
	}

	/**
	 * Here we'll set a new state for the device class type, so the view controller
	 * can be inline with the knowledge that we have here...this should be known with
	 * the info passed when initializing the view controller, but if not, here we will
	 * be giving the view controller knowledge of the device class.
	 */
	public void setIsSingleColumnDeviceClass(boolean val) {
		this.mIsSingleColmnClassDevice = val;
	}

	/**
	 * Example: column 3 of 8 gives 37.5, stored as 37. The int cast turns Infinity into
	 * Integer.MAX_VALUE and 0/0 (NaN) into 0.
	 */
	public void setChapterProgressPercent(int currentColumn) {
		double overCols = currentColumn;
		double totalCols = _numColumnsInChap;
		// if overCols is 0 this value will be 0
		// if totalCols is 0 this value will be Infinity
		double equation = (overCols / totalCols) * 100;
		this._percentIntoChapter = (int) equation;
	}

	/**
	 * Same arithmetic as setChapterProgressPercent, but the result is returned rather than stored.
	 */
	public int getChapterProgressPercent(int column) {
		double overCols = column;
		double totalCols = _numColumnsInChap;

		// if overCols is 0 this value will be 0
		// if totalCols is 0 this value will be Infinity
		double equation = (overCols / totalCols) * 100;
		return (int) equation;
	}

	/**
	 * This is a more tricky method for calculating the current column in the chapter,
	 * as it is not always going to be possible to round down to an even number,
	 * since some readium articles may have only one column, and so telling them
	 * to be on column 0 is something we can do, but telling them to go to some
	 * other column may cause problems. We want to produce a way to give an accurate
	 * column count to the destination device class so that it can work just as well
	 * as the device it was pulled from.
	 * <p/>
	 * Moving b/w Multi-column to Single-column easy:  If difference by a factor of 2 ... div/2 or div*2.
	 * Moving b/w Single-column and Multi-column  this is where the funstuff and reasonstuff comes in.
	 * There are is/are rules that have to be followed to make sure the transition in this
	 * direction works smoothly.
	 * So where we say funtstuff what we mean is we'll determine the scaling factor to
	 * To preserve UX the calculation should be centrally based, the extremes on each rendering
	 * will be smoothly programed. (Work to do).
	 */
	public int getCurrentColumnByPerCent(int percent_into_chapter) {
		int column = getCurrentColumnByPerCent_New(percent_into_chapter);
		Log.d(TAG, "wheeeeeee  funstuff says column = " + column);

		int retval = (_numColumnsInChap * percent_into_chapter) / 100;

		if (retval % 2 != 0) {
			retval--;
			retval = retval < 0 ? 0 : retval;
		}

		Log.d(TAG, "Not so  funstuff says column = " + retval);

		Log.d(TAG, "We're using funstuff.");
		return column;
	}

	/**
	 * Calculates the column for the given percentage into the chapter.
	 *
	 * @param percent_into_chapter
	 * @return the pageNumber calculated by hand
	 */
	public int getCurrentColumnByPerCent_New(int percent_into_chapter) {
		int retval = -1;

		Display display = ((WindowManager) _ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int display_width = display.getWidth();
		int display_height = display.getHeight();

		BigDecimal fraction = BigDecimal.valueOf(percent_into_chapter, 2);
		BigDecimal numCols = new BigDecimal(_numColumnsInChap);

		// The fraction times the column count is truncated toward zero by intValue(). For example,
		// 50% of 9 columns gives 4.5 and returns column 4.
		BigDecimal multiplied = fraction.multiply(numCols);

		int parity = multiplied.intValue() % 2;
		BigDecimal remainder = multiplied.remainder(new BigDecimal(_numColumnsInChap));

		if (parity > 0) {

			int theoColumnWidth = display_width / parity;
			int halfWay = display_width / 2;

			retval = multiplied.intValue();

		} else {
			retval = multiplied.intValue();
		}

		return retval;
	}

	@Override
	public String getPlaceHolderXpath() {
		return this._xPathToOnScreenTag;
	}

	@Override
	public void setPlaceHolderXpath(String xPath) {
		// A null xPath is stored as an empty string.
		if (null == xPath) {
			xPath = "";
		}
		this._xPathToOnScreenTag = xPath;
	}

	/**
	 * changes the index of the text size
	 *
	 * @param view
	 */
	public void decreaseFontSize(final XanEduWebView view) {
		// the current setting will not change
		if (_textSizeIndex == 0)
			return;
		// alter the index
		this._textSizeIndex--;
		// apply the font size change change
		view.getSettings().setTextSize(Constants.TEXT_SIZE_ARRAY[_textSizeIndex]);
		// the callback, this will update listeners
		notifyObservers();
		// The index stops at 0. The reload is posted, so it runs after the setting change and the
		// observer pass.
		Runnable run = new Runnable() {

			@Override
			public void run() {
				// The flag is set before reload() starts.
				_startupColumn = true;
				view.reload();

			}
		};
		// This will run the above initiation
		_handler.post(run);
	}

	/**
	 * changes the index of the text size
	 *
	 * @param view
	 */
	public void increaseFontSize(final XanEduWebView view) {
		// in this instance, there should not be any change
		if (_textSizeIndex == 4)
			return;
		// change index forward
		this._textSizeIndex++;
		// apply the settings change change
		view.getSettings().setTextSize(Constants.TEXT_SIZE_ARRAY[_textSizeIndex]);

		// the callback to the interested object
		notifyObservers();
		// The index stops at 4, so TEXT_SIZE_ARRAY must hold at least five sizes. The reload is
		// posted, so it runs after the setting change and the observer pass.
		Runnable run = new Runnable() {

			@Override
			public void run() {
				_startupColumn = true;
				view.reload();

			}
		};
		// This will run the above initiation
		_handler.post(run);
	}

	/**
	 * Here we accept the number of columns rendered by the bridge on the client input.
	 * This is also where we can say what kind of device we are dealing with in terms of
	 * a multi-column rendering features.
	 *
	 * @param dims
	 */
	public void setRenderedDimsAndDeviceDims(String dims) {
		if (Constants.DEBUG) {
			Log.d(TAG, "dims = " + dims);
		}
		_displayOrientation = getDeviceOrientation();

		// the number of columns is the value after the last "|"
		dims = dims.substring(dims.lastIndexOf("|") + 1, dims.length());

		// With "a|b|12" the text after the last "|" is "12". With no "|" the whole string is
		// parsed. Text that is not an integer throws NumberFormatException.
		this._numColumnsInChap = Integer.parseInt(dims);

		this._lastColumnInCurrentChap = this._numColumnsInChap;

		if (this._lastColumnInCurrentChap - 1 >= 0) {
			this._lastColumnInCurrentChap = this._lastColumnInCurrentChap - 1;
		}

		// The last column is the count minus one, never below 0. 12 columns give 11, and 0 columns
		// give 0.
		this._lastColumnInCurrentChap = this._lastColumnInCurrentChap < 0 ? 0 : this._lastColumnInCurrentChap;
	}

	/**
	 * This is where the scrubber and scroller is deemed visible or not visible. We
	 * want to consider the type of device as we look at the dimensions in the render.
	 */
	public void setUpScrubber() {
		_handler.post(new Runnable() {

			@Override
			public void run() {
				// add the logic here with the settings for single / double column pages
				// as well as the dimentsions added upstream into the render.
				int numColumnsToShowScrubber;

				if (_displayOrientation == "landscape") {
					// In landscape the scrubber needs at least 3 columns, and in portrait at least
					// 2. Below that it is hidden and its position is left alone.
					numColumnsToShowScrubber = 3;
				} else {
					numColumnsToShowScrubber = 2;
				}

				// Hide or display the scrubber
				if (_numColumnsInChap < numColumnsToShowScrubber) {
					setScrubberVisibility(false);
					// The flag is stored first and then applied through a second post to the
					// handler.
					setScrubber(ViewController.this.getScrubberVisiblity());
				} else {
					setScrubberVisibility(true);
					setScrubber(ViewController.this.getScrubberVisiblity());

					setScrubberPosition();
				}
			}
		});
	}

	public EPubAgent getEPubAgent() {
		return this._ePubAgent;
	}

	/**
	 * Just what the name says
	 *
	 * @return portrait | landscape
	 */
	public String getDeviceOrientation() {
		Configuration config = this._ctx.getResources().getConfiguration();

		// The default is portrait; undefined and square orientations count as landscape.
		String orientation = "portrait";
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = "landscape";
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientation = "portrait";
		} else if (config.orientation == Configuration.ORIENTATION_UNDEFINED) {
			//undefined
			orientation = "landscape";
		} else if (config.orientation == Configuration.ORIENTATION_SQUARE) {
			orientation = "landscape";
		}

		return orientation;
	}

	/**
	 * Set the current chapter using the index
	 */
	public void setCurrentChapterIndex(int index) {
		// The index is stored as given, with no range check and no observer notification.
		this._currentChapterIndex = index;
	}

	/**
	 * This takes a URL with the path post-extraction, in other words
	 * from the manifest, and sets the chapter key in order that the
	 * chapter is synched with whatever href is being supplied.
	 *
	 * @param href
	 */
	public void setCurrentChapterKey(String href) {
		String id = "";
		String chapterHref;
		String loadBase;
		int startIndex;
		int endIndex;

		// The href may be something like FBC3E044-E257-471C-9E6E-860CDCC8579D/OEBPS/h319comp001.html#saucers
		chapterHref = href;
		if (chapterHref.contains("#")) {
			startIndex = chapterHref.lastIndexOf("/") + 1;
			endIndex = chapterHref.lastIndexOf("#");
			chapterHref = chapterHref.substring(startIndex, endIndex);
		} else {
			chapterHref = chapterHref.substring(chapterHref.lastIndexOf("/") + 1);
		}
		// Get the id using the chapterHref  IE h319comp001.html
		if (this._ePubAgent.getHtmlPath().length() == 0) {
			loadBase = "";
		} else {
			loadBase = this._ePubAgent.getHtmlPath() + "/";
		}

		// The manifest is searched with the HTML folder prefixed: "OEBPS/h319comp001.html" when
		// getHtmlPath() is "OEBPS". An empty HTML path leaves the bare file name.
		id = this._ePubAgent.getManifest().getIdByHref(loadBase + chapterHref);
		// Get the chapter index using an id
		this._currentChapterIndex = this._ePubAgent.getSpine().indexOf(id);
		this.notifyObservers();
		if (Constants.DEBUG) {
			Log.d(TAG, "setCurrentChapterKey(String url)  I FOUND YOU BUG! :P");
		}
	}

	/**
	 * We could be coming here from within a NavPoint incremental path. If this is the case
	 * then we come here looking for this cue to be set for whether this is a true or false. Having
	 * this in this class helps maintain local changes and takes the state logic away from the
	 * Activity.
	 *
	 * @return bool isAtLastPageOfPreviousChapter
	 */
	public boolean isAtLastPageOfPreviousChapter() {
		// This returns the flag that the dec paths raise when stepping back into the previous
		// chapter.
		return _goToLastColumnInChap;
	}

	public void setScrubberPosition() {
		// Sets the scrubberbar to the proper position within the chapter and column

		Runnable run = new Runnable() {

			@Override
			public void run() {
				// The percent is read when the post runs, not when it is queued.
				_scrubber.setProgress(getChapterProgressPerCent());
			}
		};
		// This will run the above initiation
		_handler.post(run);
	}

	/**
	 * Hidden means INVISIBLE, so the scrubber keeps its layout space.
	 */
	public int getScrubberVisiblity() {
		if (_scrubberIsVisible) {
			return View.VISIBLE;
		}
		return View.INVISIBLE;
	}

	public void setScrubberVisibility(boolean val) {
		_scrubberIsVisible = val;
	}


	public void setScrubber(final int val) {

		// for the local scope val needs to be promoted to final
		Runnable run = new Runnable() {

			@Override
			public void run() {
				_scrubber.setVisibility(val);
			}
		};
		_handler.post(run);
	}

	public void setIsAnchorLink(boolean isAnchorLink) {
		_isAnchorLink = isAnchorLink;
	}

	public void setIsConfigChange(boolean isConfigChanging) {
		_isConfigChange = isConfigChanging;
	}

	public boolean isConfigChange() {
		return _isConfigChange;
	}

	@Override
	public int getFontSizeIndex() {
		return _textSizeIndex;
	}

	public WebSettings.TextSize getTextSize() {
		return Constants.TEXT_SIZE_ARRAY[_textSizeIndex];
	}

	public boolean isUserScroll() {
		return _userScroll;
	}

	public void setUserScroll(boolean userScroll) {
		this._userScroll = userScroll;
	}

	public void setNumColumns(int numCols) {
		_numColumnsInChap = numCols;
	}

	public int getNumColumns() {
		return _numColumnsInChap;
	}

	public int getLastColumnInPrevChap() {
		return _lastColumnInPrevChap;
	}

	@Override
	public int getChapterProgressPerCent() {
		return _percentIntoChapter;
	}

	/**
	 * Here we'll have access to the current column, when we make the
	 * notifyObservers{} call.
	 *
	 * @param currentColumns
	 */
	public void updateControllerWithColumn(int currentColumns) {
		// The column is stored first, because the percent is computed from it.
		this._currentColumn = currentColumns;
		this.setChapterProgressPercent(_currentColumn);
		this.notifyObservers();
	}

	/**
	 * A helper method for making the path we'd like to go to
	 *
	 * @param spineHref An href to be made into an absolute path
	 * @return
	 */
	private String getHtmlPath(String spineHref) {
		return "file://" +
				this._ePubAgent.getOpfBasePath().getAbsolutePath() +
				File.separator + spineHref;
	}

	/**
	 * A helper method for making the path we'd like to go to
	 *
	 * @param spineHref An href to be made into an absolute path
	 * @return
	 */
	private String getPdfPath(String spineHref) {
		return this._ePubAgent.getOpfBasePath().getAbsolutePath() +
				File.separator + spineHref;
	}


	/**
	 * Only a XanEduWebView is paged, and any other view is ignored. In landscape on a device that
	 * is not single-column, two columns are on screen, so each step moves by two.
	 */
	@Override
	public void incPage(View view) {
		// If the view is an XanEduWebView
		if (view instanceof XanEduWebView) {

			XanEduWebView wView = (XanEduWebView) view;

			if (Constants.DEBUG) {
				Log.d(TAG, "incPage() fired");
			}
			// Initialize the skipConstant to 1
			int skipConstant = 1;
			// If the display orientation is landscape and it's not a single column device
			if ("landscape".equalsIgnoreCase(getDeviceOrientation()) && !mIsSingleColmnClassDevice) {
				//always traverses two pages
				skipConstant = 2;
			}

			// The move stays in this chapter only while the new column is below the count. With 10
			// columns and a step of 2, column 6 goes to 8, but column 8 would reach 10 and so
			// moves to the next chapter.
			this._isIncPage = true;
			// If there are more columns in this chapter increment the column and set the progress
			if ((this._currentColumn + skipConstant) < this._numColumnsInChap) {

				// INC Num Columns
				this._currentColumn += skipConstant;

				this.setChapterProgressPercent(_currentColumn);
				// Set scrubber position for the new column
				this.setScrubberPosition();
				// Update listeners
				this.notifyObservers();
				StringBuilder sb = new StringBuilder();
				// The page script receives the absolute target column, not the step.
				sb.append("javascript:Xan.pageRight(")
						.append(_currentColumn)
						.append(")");
				// Inc client column

				wView.loadUrl(sb.toString());

			} else {

				// On the last chapter nothing moves. Observers are notified and the handler gets
				// TOAST_SHORT with the text.
				if ((this._currentChapterIndex + 1) == this._numChapters) {
					this.notifyObservers();
					_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_TOAST_SHORT, "End Of Pack"));
					return;
				}

				// Set the last column from the previous chapter
				this._lastColumnInPrevChap = this._currentColumn;
				// Inc the index
				this._currentChapterIndex++;
				// Set the current column to the first column
				this._currentColumn = 0;
				// Set the percentage
				this.setChapterProgressPercent(_currentColumn);
				// Tell the scrubber to jump to the incremented progress
				this.setScrubberPosition();
				this.notifyObservers();

				// State and observers are updated before the load, so time tracking reads the new
				// chapter's title.
				incArticleFromWebView(wView, _ePubAgent.getManifest().getHrefById(_ePubAgent.getSpine().get(_currentChapterIndex)));
			}
		} // End if the view is an instanceof XanEduWebView
	}

	private void incArticleFromWebView(XanEduWebView wView, String href) {

		if (Constants.DEBUG) {
			Log.wtf(TAG, "incArticleFromWebView -- ViewController.java");
		}

		// HTML is loaded directly into the given WebView, and only PDFs go to the handler with
		// LOAD_NEXT_PDF.
		if (!href.endsWith(".pdf")) {
			if (this._ePubAgent.isArticleExpiredByDrm()) {
				StringBuilder sb = new StringBuilder();
				sb.append("file://")
						.append(this._ePubAgent.getOpfBasePath())
						.append("/")
						.append("drm_fallback.html");
				wView.loadUrl(sb.toString());
			} else {
				wView.loadUrl(getHtmlPath(href));
			}

		} else {
			// The PDF is loaded by the handler
			_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_LOAD_NEXT_PDF, getPdfPath(href)));
		}
		// The stop must come before the start. It hands over the previous article's title and open
		// time, and startTrackingTimeReadingArticle then overwrites both fields with the new
		// article's values.
		beginTheStoppingOfArticleTimeTracking();
		startTrackingTimeReadingArticle();
	}

	/**
	 * Moves the PDF forward by one page, or loads the next article at the
	 * end of the chapter.
	 *
	 * @param pdfContainer
	 */
	public void incPage(PdfContainer6 pdfContainer) {
		if (Constants.DEBUG) {
			Log.d(TAG, "Pdf incPage() fired");
		}
		// Initialize the skipColumn to 1
		int skipConstant = 1;
		if ("landscape".equalsIgnoreCase(getDeviceOrientation()) && mIsSingleColmnClassDevice) {
			skipConstant = 1;
		}
		// PDF pages advance by one in every orientation.
		this._isIncPage = true;
		// If there are more columns in this chapter increment the column and set the progress
		if ((this._currentColumn + skipConstant) < this._numColumnsInChap) {
			// INC Num Columns
			this._currentColumn += skipConstant;
			this.setChapterProgressPercent(_currentColumn);
			// Set scrubber position for the new column
			this.setScrubberPosition();
			// The PDF move itself is done by the handler on PAGE_PDF_RIGHT, with an argument of 1.
			this._handler.sendMessage(Message.obtain(this._handler, Constants.HANDLER_PAGE_PDF_RIGHT, 1));
			// Update listeners
			this.notifyObservers();
		} else {
			// If the current chapter index + 1 equals the number of chapters skip this
			if ((this._currentChapterIndex + 1) == this._numChapters) {
				this.notifyObservers();
				_handler.sendMessage(Message.obtain(this._handler, Constants.HANDLER_TOAST_SHORT, "End Of Pack"));
				return;
			}

			// Set the last column from the previous chapter
			this._lastColumnInPrevChap = this._currentColumn;
			// Inc the index
			this._currentChapterIndex++;
			// Set the current column to the first column
			this._currentColumn = 0;
			// Set the percentage
			this.setChapterProgressPercent(_currentColumn);
			// Tell the scrubber to jump to the incremented progress
			this.setScrubberPosition();
			// callback interface
			this.notifyObservers();
			// Loading goes through the handler, since this path has no WebView to load into.
			incArticle(_ePubAgent.getManifest().getHrefById(_ePubAgent.getSpine().get(_currentChapterIndex)));
		}

	}

	/**
	 * Asks the handler to load the next article.
	 *
	 * @param href
	 */
	private void incArticle(String href) {

		if (Constants.DEBUG) {
			Log.wtf(TAG, "incArticle -- ViewController.java");
		}

		// Unlike incArticleFromWebView, both HTML and PDF are loaded by the handler: 59 for HTML
		// and 60 for PDF.
		if (!href.endsWith(".pdf")) {
			if (_ePubAgent.isArticleExpiredByDrm()) {
				_handler.sendMessage(Message.obtain(_handler, 59, getHtmlPath("drm_fallback.html")));
			} else {
				_handler.sendMessage(Message.obtain(_handler, 59, getHtmlPath(href)));
			}
		} else {
			_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_LOAD_NEXT_PDF, getPdfPath(href)));
		}

		beginTheStoppingOfArticleTimeTracking();
		startTrackingTimeReadingArticle();
	}

	@Override
	public void decPage(View view) {
		if (view instanceof XanEduWebView) {
			XanEduWebView wView = (XanEduWebView) view;
			int skipConstant = 1;
			if ("landscape".equalsIgnoreCase(getDeviceOrientation()) && !mIsSingleColmnClassDevice) {
				//always traverses two pages
				skipConstant = 2;
			}

			this._isDecPage = true;

			if (Constants.DEBUG) {
				Log.d(TAG, "decPage() fired");
			}
			// If the current column - skipConstant is less than 0 go to the previous chapter
			if ((this._currentColumn - skipConstant) < 0) {

				// If value of the current chapter index is less than or equal to 0
				// then return to avoid an error as there are no more chapters to go back to
				if (this._currentChapterIndex <= 0) {
					// On the first chapter nothing moves, and the handler gets TOAST_SHORT with the
					// text.
					_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_TOAST_SHORT, "Already at First Page of Pack"));
					// return out of this method
					return;
				}
				//logic at the landing
				this._goToLastColumnInChap = true;

				// Decrement the current chapter index
				this._currentChapterIndex--;
				// Update observers
				this.notifyObservers();

				// The column is not reset here. _goToLastColumnInChap tells the loaded chapter to
				// land on its last column.
				decArticleFromWebView(wView, _ePubAgent.getManifest().getHrefById(_ePubAgent.getSpine().get(_currentChapterIndex)));
			} else {
				this._currentColumn = (this._currentColumn - skipConstant);
				this.setChapterProgressPercent(_currentColumn);
				this.setScrubberPosition();
				this.notifyObservers();
				StringBuilder sb = new StringBuilder();
				sb.append("javascript:Xan.pageLeft(")
						.append(_currentColumn)
						.append(")");
				wView.loadUrl(sb.toString());
			}

		}
	}

	/**
	 * Moves the PDF back by one page, or loads the previous article at the
	 * start of the chapter.
	 *
	 * @param pdfContainer
	 */
	public void decPage(PdfContainer6 pdfContainer) {
		int skipConstant = 1;
		if ("landscape".equalsIgnoreCase(getDeviceOrientation()) && mIsSingleColmnClassDevice) {
			skipConstant = 1;
		}

		this._isDecPage = true;
		if (Constants.DEBUG) {
			Log.d(TAG, "decPage() fired");
		}
		// If the current column - 1 is less than 0 go to the previous chapter
		if ((this._currentColumn - skipConstant) < 0) {
			// If value of the current chapter index is less than or equal to 0
			// then return to avoid an error as there are no more chapters to go back to
			if (this._currentChapterIndex <= 0) {
				_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_TOAST_SHORT, "Already at First Page of Pack"));
				// return out of this method
				return;
			}

			this._goToLastColumnInChap = true;
			// Decrement the current chapter index
			this._currentChapterIndex--;
			// Notify listeners of the change
			this.notifyObservers();

			decArticle(_ePubAgent.getManifest().getHrefById(_ePubAgent.getSpine().get(_currentChapterIndex)));
		} else {
			// Decrement the current column
			this._currentColumn = (this._currentColumn - skipConstant);
			// Reset the current percentage
			this.setChapterProgressPercent(_currentColumn);
			// Move the scrubber to the new position
			this.setScrubberPosition();
			// Notify the listeners
			this.notifyObservers();
			// The PDF step back is done by the handler on PAGE_PDF_LEFT, with an argument of 1.
			_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_PAGE_PDF_LEFT, 1));
		}
	}

	/**
	 * Here we make the final method call in the decrementing chain, i.e. load the URL.
	 *
	 * @param href
	 */
	private void decArticle(String href) {

		if (Constants.DEBUG) {
			Log.wtf(TAG, "decArticle -- ViewController.java");
		}

		// getHtmlPath determines path to be loaded
		if (!href.endsWith(".pdf")) {
			// The flag is set again here for HTML only; a PDF chapter gets it solely from decPage.
			this._goToLastColumnInChap = true;
			if (_ePubAgent.isArticleExpiredByDrm()) {
				_handler.sendMessage(Message.obtain(_handler, 59, getHtmlPath("drm_fallback.html")));
			} else {
				_handler.sendMessage(Message.obtain(_handler, 59, getHtmlPath(href)));
			}


		} else {
			// Needs to be the PDF Path
			_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_LOAD_NEXT_PDF, getPdfPath(href)));
		}
		beginTheStoppingOfArticleTimeTracking();
		startTrackingTimeReadingArticle();
	}

	/**
	 * Loads the previous article into the WebView, or asks the handler
	 * to load it if it is a PDF.
	 *
	 * @param wView
	 * @param href
	 */
	private void decArticleFromWebView(XanEduWebView wView, String href) {

		if (Constants.DEBUG) {
			Log.wtf(TAG, "decArticleFromWebView -- ViewController.java");
		}

		if (!href.endsWith(".pdf")) {
			if (this._ePubAgent.isArticleExpiredByDrm()) {
				StringBuilder sb = new StringBuilder();
				sb.append("file://")
						.append(this._ePubAgent.getOpfBasePath())
						.append("/")
						.append("drm_fallback.html");
				wView.loadUrl(sb.toString());
			} else {
				wView.loadUrl(getHtmlPath(href));
			}

		} else {
			_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_LOAD_NEXT_PDF, getPdfPath(href)));
		}
		beginTheStoppingOfArticleTimeTracking();
		startTrackingTimeReadingArticle();
	}

	/**
	 * Goto this so many pages in
	 *
	 * @param pdfContainer
	 * @param pdfGotoPosition This index is 0 based
	 */
	public void gotoPdfPage(PdfContainer6 pdfContainer, int pdfGotoPosition) {

		_gotoPdfPage = true;
		// Only the upper bound is clamped. With 10 columns, position 14 becomes 9.
		int maxCols = this._numColumnsInChap;
		// If the goto position is bigger than the max set it to the max
		if (pdfGotoPosition > (maxCols - 1)) {
			pdfGotoPosition = maxCols - 1;
		}
		this._currentColumn = pdfGotoPosition;
		// Notify the listeners
		this.notifyObservers();
		// The handler reloads through LOAD_NEXT_PDF with an empty path, using the column set above.
		_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_LOAD_NEXT_PDF, ""));
	}

	/**
	 * This method will be use for rotation purposes.
	 *
	 * @param column The column to go to
	 */
	@Override
	public void setCurrentColumn(int column) {
		this._currentColumn = column;
	}

	/**
	 * @return the _currentColumn
	 */
	@Override
	public int getCurrentColumn() {
		return _currentColumn;
	}

	/**
	 * @param scale The PDF scale to set.
	 */
	@Override
	public void setLeftPdfScale(float scale) {
		_pdfLeftScale = scale;
	}

	/**
	 * @return the scale of the PDF
	 */
	@Override
	public float getLeftPdfScale() {
		return _pdfLeftScale;
	}

	/**
	 * @param xPos The x position of the PDF
	 */
	@Override
	public void setLeftPdfXPos(int xPos) {
		_pdfLeftXPos = xPos;
	}

	/**
	 * @return the x Position of the PDF
	 */
	@Override
	public int getLeftPdfXPos() {
		return _pdfLeftXPos;
	}

	/**
	 * @param yPos The y position of the PDF
	 */
	@Override
	public void setLeftPdfYPos(int yPos) {
		_pdfLeftYPos = yPos;
	}

	/**
	 * @return the y Position of the PDF
	 */
	@Override
	public int getLeftPdfYPos() {
		return _pdfLeftYPos;
	}

	/**
	 * @param scale The PDF scale to set.
	 */
	@Override
	public void setRightPdfScale(float scale) {
		_pdfRightScale = scale;
	}

	/**
	 * @return the scale of the PDF
	 */
	@Override
	public float getRightPdfScale() {
		return _pdfRightScale;
	}

	/**
	 * @param xPos The x position of the PDF
	 */
	@Override
	public void setRightPdfXPos(int xPos) {
		_pdfRightXPos = xPos;
	}

	/**
	 * @return the x Position of the PDF
	 */
	@Override
	public int getRightPdfXPos() {
		return _pdfRightXPos;
	}

	/**
	 * @param yPos The y position of the PDF
	 */
	@Override
	public void setRightPdfYPos(int yPos) {
		_pdfRightYPos = yPos;
	}

	/**
	 * @return the y Position of the PDF
	 */
	@Override
	public int getRightPdfYPos() {
		return _pdfRightYPos;
	}

	/**
	 * @param scale The portrait PDF scale to set.
	 */
	@Override
	public void setPortraitPdfScale(Float scale) {
		_pdfPortraitScale = scale;
	}

	/**
	 * @return the portrait PDF scale.
	 */
	@Override
	public float getPortraitPdfScale() {
		// The field is a Float unboxed to float, so it must be set through setState or the setter
		// before this is called. A null value throws NullPointerException.
		return _pdfPortraitScale;
	}

	/**
	 * @param xPos The x position of the portrait PDF
	 */
	@Override
	public void setPortraitPdfXPos(int xPos) {
		_pdfPortraitXPos = xPos;
	}

	/**
	 * @return the x position of the portrait PDF
	 */
	@Override
	public int getPortraitPdfXPos() {
		return _pdfPortraitXPos;
	}

	/**
	 * @param yPos The y position of the portrait PDF
	 */
	@Override
	public void setPortraitPdfYPos(int yPos) {
		_pdfPortraitYPos = yPos;
	}

	/**
	 * @return the y position of the portrait PDF
	 */
	@Override
	public int getPortraitPdfYPos() {
		return _pdfPortraitYPos;
	}

	/**
	 * @param scale The landscape PDF scale to set.
	 */
	@Override
	public void setLandscapePdfScale(Float scale) {
		_pdfLandscapeScale = scale;
	}

	/**
	 * @return the landscape PDF scale.
	 */
	@Override
	public float getLandscapePdfScale() {
		// This unboxes like getPortraitPdfScale, so a null scale throws NullPointerException.
		return _pdfLandscapeScale;
	}

	/**
	 * @param xPos The x position of the landscape PDF
	 */
	@Override
	public void setLandscapePdfXPos(int xPos) {
		_pdfLandscapeXPos = xPos;
	}

	/**
	 * @return the x position of the landscape PDF
	 */
	@Override
	public int getLandscapePdfXPos() {
		return _pdfLandscapeXPos;
	}

	/**
	 * @param yPos The y position of the landscape PDF
	 */
	@Override
	public void setLandscapePdfYPos(int yPos) {
		_pdfLandscapeYPos = yPos;
	}

	/**
	 * @return the y position of the landscape PDF
	 */
	@Override
	public int getLandscapePdfYPos() {
		return _pdfLandscapeYPos;
	}

	public EPubSnapshot getSnapshot() {

		String chapId = _ePubAgent.getSpine().get(_currentChapterIndex);
		String href = _ePubAgent.getManifest().getHrefById(chapId);

		int type;
		if (href.contains(".pdf")) {
			type = Constants.TYPE_PDF;
		} else {
			type = Constants.TYPE_HTML;
		}

		// getSpine() is indexed with the current chapter, so that index must point inside the
		// spine.
		return new EPubSnapshot(this._ePubAgent.getPackID(),
				this._currentColumn,
				this._xPathToOnScreenTag,
				this._currentChapterIndex,
				type);

	}

	/**
	 * this can be considered the starting mechanism for tracking the time reading a particular article
	 * it does not actually start the thread, but is of a design to set up a value good for possible
	 * future calculations well past the actual reading portion of time spent on the article. so this
	 * is the equivalent of setting "started at" on a particular timer
	 * */
	public void startTrackingTimeReadingArticle() {

		if (Constants.DEBUG) {
			Log.wtf(TAG,"starting article timer");
		}

		// The title is looked up from the current chapter index, so callers move the index to the
		// new chapter before loading it. The inc and dec paths all do this first.
		this.articleOpenedAt = new Date();
		this.articleTitle = getEPubAgent().getChapterTitle(getCurrentChapterIndex());
	}// end startTrackingTimeReadingArticle

	/**
	 * this is the actual action of making the call to send the data to Analytics.
	 *
	 * @param category the category of the operation, for instance Reader, or sponsored Ads
	 * @param open_d the date stamp indicating when the activity was first opened
	 * @param close_d the date when the activity was exited, indicating the end of execution of an action
	 * @param bookId the id number of the book being viewed, used for the bookshelf look-up
	 * @param mbId the id number of the book seen by the financial model
	 * @param url the url that was requested to load, and we are doing all of this for
	 * */
	public void stopTrackingTimeReadingArticle(String category, Date open_d, Date close_d, String bookId, String mbId, String url){

		if (Constants.DEBUG) {
			Log.wtf(TAG,"stopping article timer and sending data to analytics api");
		}

		if ( null != open_d ) {

			// bookId must name a stored bookshelf item; the result is used without a null check.
			BookshelfItem item = XanModelDB.getInstance().getBookshelfItem(bookId);

			// Analytics is sent only when the item has both ids, and only when an open time
			// exists.
			if (!item.getMbId().isEmpty() && !item.getSBCustomerId().isEmpty()) {

				AnalyticsApi.logTimeOnTaskAndWhereSpent(category, open_d, close_d,
						mbId, url, item.getCustomerId(), item.getSBCustomerId(), bookId, item.getMbId());
			}
		}

		// Both fields are cleared even when nothing was sent.
		this.articleOpenedAt = null;
		this.articleTitle = null;
	}// end close the timer and submit the data

	/**
	 * Hands the article title, the time it was opened and the current time to the
	 * handler, which takes care of stopping the time tracking.
	 * */
	public void beginTheStoppingOfArticleTimeTracking(){
		// The list order is title, opened-at, now. Before the first start, title and opened-at are
		// both null.
		List<Object> names_d_t = new ArrayList<Object>(3);
		names_d_t.add ( this.articleTitle );
		names_d_t.add ( this.articleOpenedAt );
		names_d_t.add ( new Date() );
		// dispatchMessage runs the handler's handleMessage on the calling thread right away
		// instead of queuing it, so the stop is handled before this method returns.
		_handler.dispatchMessage(Message.obtain(_handler, Constants.HANDLER_STOP_TRACKING_TIME_IN_ARTICLE, names_d_t));
	}//end beginTheStoppingOfArticleTimeTracking

	private String articleTitle;

}
