package com.DormeDex.reader;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.DormeDex.R;
import com.DormeDex.foxit.v6.backend.PdfContainer6;
import com.DormeDex.model.EPubSearcherInterface;
import com.DormeDex.model.SyncInterface;
import com.DormeDex.reader.classes.ViewController;
import com.DormeDex.reader.classes.XanEduWebView;
import com.DormeDex.reader.classes.helpers.Collaborator;
import com.DormeDex.reader.classes.helpers.EPubAgent;
import com.DormeDex.reader.classes.helpers.LocalUser;
import com.DormeDex.reader.classes.helpers.PdfImageManipulateView;
import com.DormeDex.reader.classes.helpers.Sticky;
import com.DormeDex.reader.classes.helpers.TOCArrayAdapter;
import com.DormeDex.reader.classes.helpers.XanNote;
import com.DormeDex.reader.interfaces.ListenerInterface;
import com.DormeDex.reader.utils.Utils;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Reader screen for ePub chapters (in mWebView) and PDFs (in mPDFView). mIsPDF picks the path, and
 * highlights and stickys go to whichever view is active.
 */
public class XanEduReaderActivity<ReaderActivity> extends Activity implements
		View.OnTouchListener, View.OnLongClickListener, ListenerInterface, DialogInterface.OnDismissListener, SeekBar.OnSeekBarChangeListener, EPubSearcherInterface, SyncInterface {

	private ArrayList<Collaborator> mCollabs = new ArrayList<Collaborator>();
	public ArrayList<Sticky> mStickys = new ArrayList<Sticky>();
	

	private ArrayList<View> mStickyViews = new ArrayList<View>();
	private ArrayList<View> mCommentsViews = new ArrayList<View>();

	private XanEduWebView mWebView;
	
	private PdfImageManipulateView mPDFView;

	private TextView mPageAndTotalPageLeft;
	private TextView mPageTitleLeft;

	private TextView mPageAndTotalPageRight;
	private TextView mPageTitleRight;

	private Rect mScrubberRect;

	private Rect mEPubFrameRect;

	private SeekBar mScrubber;

	private RelativeLayout mPageInfoLayoutRight;

	private FrameLayout mStickyOverlayFrame;

	public FrameLayout mCommentsOverlayFrame;

	public boolean mIsSingleColumnClassDevice;

	private String mCurrentSearchTerm;

	private EPubAgent mEPubAgent;
	
	private PdfContainer6 mPDFDoc;
	private boolean mIsPDF;

	private SharedPreferences mPrefs;

	private SharedPreferences.Editor mEditor;

	private boolean mPrefIsCollabChecked;

	// local user highlights and stickys
	private LocalUser mLocalUser = new LocalUser();

	private String mDisplayOrientation;

	private boolean mCommentsOff = false;
	
	private ViewController mController;
	
	public void updateOSD() {
		mDisplayOrientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait"
				: "landscape";

		mPageTitleLeft.setText(mEPubAgent.getChapterTitle(mEPubAgent
				.getCurrentChapterIndex()));
		int columnIndex = mController.getCurrentColumn();
		String pageNumberString;
		
		if (!mIsPDF) {
			pageNumberString = mController.getChapterProgressPercent(columnIndex)
					+ "%";
		} else {
			// Columns are 0-based. Column 4 of 10 shows "Page 5 of 10: ".
			pageNumberString = "Page " + (columnIndex + 1) + " of "
					+ mController.getNumColumns()+ ": ";
		}
		mPageAndTotalPageLeft.setText(pageNumberString);

		// Only ePub in portrait on a two-column device shows a right page, which is one column
		// ahead of the left.
		if (mDisplayOrientation.equals("portrait")
				&& !mIsSingleColumnClassDevice && !(mIsPDF)) {
			if (mPageInfoLayoutRight.getVisibility() != View.VISIBLE) {
				mPageInfoLayoutRight.setVisibility(View.VISIBLE);
			}

			mPageTitleRight.setText(mEPubAgent.getChapterTitle(mEPubAgent
					.getCurrentChapterIndex()));

			String pageNumberRightString = mController.getChapterProgressPercent(
					columnIndex + 1) + "%";
			mPageAndTotalPageRight.setText(pageNumberRightString);

		} else {
			if (mPageInfoLayoutRight.getVisibility() != View.GONE) {
				mPageInfoLayoutRight.setVisibility(View.GONE);
			}
		}

		if (mScrubber.getVisibility() == View.VISIBLE) {
			mScrubber.setProgress(mController
					.getChapterProgressPerCent());
		}
	}

	private void updateInitialPageLoadProgress(int progress) {
		if (com.DormeDex.reader.interfaces.Constants.DEBUG){
			Log.d("XanEduReaderActivity", "updateInitialPageLoadProgress  progress = " + progress);
		}
		// Activity.setProgress takes 0 to 10000, so 50 percent is sent as 5000. At 100 nothing is
		// set.
		if (progress < 100) {
			this.setTitle(R.string.app_loading);
			this.setProgress(progress * 100);
		}
	}

	private void pageFinished() {
		String currentUrl = mWebView.getUrl();
		if (currentUrl != null && !currentUrl.isEmpty()) {

			EPubAgent agent = mController.getEPubAgent();
			// Manifest hrefs include the content folder. Example: folder "OEBPS" and URL file
			// "ch1.xhtml" are looked up as "OEBPS/ch1.xhtml". With no folder there is no leading
			// slash.
			String htmlPath = mEPubAgent.getHtmlPath().isEmpty() ? "" : mEPubAgent.getHtmlPath() + "/";

			String manifestId = agent.getManifest().getIdByHref(
					htmlPath +  Utils.stripPathAndRelativeLink(currentUrl));
			// This is -1 when the URL is not in the manifest or spine, and it is passed on as the
			// chapter index.
			int page = agent.getSpine().indexOf(manifestId);

			int chapterIndex = page - 1;
			
			// This must run before the two rects below are read. scrubberTop is measured from the
			// top of the ePub frame.
			getDisplayMetrics();
			getEPubFrameViewMetrics(); // get mEPubFrameRect

			int useRegularSelectionView = 0;
			int scrubberTop = mScrubberRect.top - mEPubFrameRect.top;

			if (mIsSingleColumnClassDevice) {
				useRegularSelectionView = 1;
			} else {
				useRegularSelectionView = 2;
			}

			if (mController._pageFromItemClick) {
			
				// The flag is cleared before loading, so it applies to this one page load only.
				mController._pageFromItemClick = false;
				mController.setCurrentChapterIndex(page);
				mWebView.loadUrl("javascript:Xan.pageLoadComplete("
						+ useRegularSelectionView
						+ ", " + mEPubFrameRect.width() + ", "
						+ scrubberTop + ");");

				if (mController._isAnchorLink) {
	
					mController._isAnchorLink = false;
					String anchorId = Utils.getAnchorId(mController._link);
					// Queued after pageLoadComplete, so the anchor jump runs after the page has
					// been set up.
					mWebView.loadUrl("javascript:Xan.loadAnchorFromId("
							+ jsString(anchorId) + ")");
				}

			} else if (mController.isPageFromAnchor) {
				mController.isPageFromAnchor = false;
				mController.setCurrentChapterIndex(page);
			} else {
				mController.setCurrentChapterIndex(page);

				mWebView.loadUrl("javascript:Xan.pageLoadComplete("
						+ useRegularSelectionView + ", " + mEPubFrameRect.width()
						+ ", " + scrubberTop + ");");
			}
		}

	}

	private ListView doTableOfContentsListView() {

		LayoutInflater inflater = this.getLayoutInflater();

		ListView mTableOfContentsListView = (ListView) inflater.inflate(
				R.layout.toc_list_layout, null);
		mTableOfContentsListView.setAdapter(new TOCArrayAdapter(this,
				R.id.toc_entry, mEPubAgent.getNavMap().getNavPoints()));
		mTableOfContentsListView.setOnItemClickListener(mController);

		return mTableOfContentsListView;
	}

	private void getAppPreferences() {
		// Edits staged in mEditor are not visible through mPrefs until commit, so every contains
		// and get before that line sees what was stored earlier.
		if (mPrefs != null) {

			if (mPrefs.contains("collab_highlights_on")) {
				mPrefIsCollabChecked = mPrefs.getBoolean(
						"collab_highlights_on", true);

			} else {
				setShareAndExportPrefs();
			}

			if (!mPrefs
					.contains("active_highlight_color")) {
				// The stored default is the view id of the first colour check box.
				mEditor.putInt(
						"active_highlight_color",
						R.id.highlight_00_check);
			}

			if (!mPrefs
					.contains("com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName")) {
				mLocalUser.userName = "LocalUser";

				mEditor.putString(
						"com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName",
						mLocalUser.userName);
			} else {
				mLocalUser.userName = mPrefs.getString(
						"com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName",
						"LocalUser");
			}

			if (!mPrefs
					.contains("xan_localuser_uuid")) {
				mLocalUser.userId = UUID.randomUUID().toString();

				mEditor.putString(
						"xan_localuser_uuid",
						mLocalUser.userId);
			} else {
				mLocalUser.userId = mPrefs
						.getString(
								"xan_localuser_uuid",
								UUID.randomUUID().toString());
			}

			if (mPrefs.contains("xanedu.dialog.search.state"))
				mCurrentSearchTerm = mPrefs
						.getString("xanedu.dialog.search.state", "");
			else {
				mCurrentSearchTerm = "";
			}

			if (mPrefs
					.contains("xan_localuser_uuid")) {
				mLocalUser.userId = mPrefs.getString(
						"xan_localuser_uuid",
						UUID.randomUUID().toString());

			} else {

				// no local user guid
				mEditor.putString(
						"xan_localuser_uuid",
						UUID.randomUUID().toString());
			}

			mEditor.commit();

			// Read again after commit so that the default written by setShareAndExportPrefs takes
			// effect.
			mPrefIsCollabChecked = mPrefs.getBoolean(
					"collab_highlights_on", true);
			
			if (com.DormeDex.reader.interfaces.Constants.DEBUG){
				Log.d("XanEduReaderActivity", "Pause for the cause in getAppPrefs");
			}

		} else {
			// no shared preferences mapping
			mLocalUser.userId = UUID.randomUUID().toString();

			mEditor.putString(
					"xan_localuser_uuid",
					mLocalUser.userId);

			mEditor.putString("com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName",
					"LocalName");

			setShareAndExportPrefs();

			mEditor.commit();
		}
	}

	/**
	 * Only stages values. The caller must commit.
	 */
	private void setShareAndExportPrefs() {
		mEditor.putBoolean(
				"collab_highlights_on", true);

		mEditor.putBoolean(
				"export_pdf_uses_collabs",
				true);
		mEditor.putBoolean(
				"export_pdf_article_only",
				false);
		mEditor.putBoolean(
				"export_pdf_highlights",
				true);
		mEditor.putBoolean(
				"export_pdf_comments",
				true);
		mEditor.putBoolean(
				"export_pdf_ubernote",
				true);

		mEditor.putBoolean(
				"export_share_uses_collabs",
				true);
		mEditor.putBoolean(
				"export_share_article_only",
				false);
		mEditor.putBoolean(
				"export_share_highlights",
				true);
		mEditor.putBoolean(
				"export_share_comments",
				true);
		mEditor.putBoolean(
				"export_share_ubernote",
				true);
	}

	/**
	 * A placeholder list with the single row "Empty List".
	 */
	private ListView emptyListView() {
		LayoutInflater inflater = this.getLayoutInflater();

		ListView listview = (ListView) inflater.inflate(R.layout.toc_list_layout,
				null);

		String[] emptyListArray = { "Empty List" };

		listview.setAdapter(new ArrayAdapter<String>(this, R.layout.toc_view,
				emptyListArray));

		return listview;
	}

	/* collaborator highlights and stickys methods */

	private void addLocalUserStickys() {
		// The sticky id is the list size when added, so ids match list positions while the list is
		// only appended. A null status counts as active.
		for (XanNote note : mLocalUser.notesList) {

			if (note.isComment) {
				if (note.status == null
						|| note.status.equalsIgnoreCase("active"))
					mStickys.add(new Sticky(mStickys.size(), note, true));
			}
		}
	}

	public void refreshAllChapterHighlights() {
		if (mPrefIsCollabChecked) {

			String manifestHref = "";
			
			if (!mIsPDF) {
				manifestHref = mWebView.getUrl();
			} else if (mPDFDoc != null){
				manifestHref = mPDFDoc.getCurrentUrl();
				if (manifestHref == null)
					manifestHref = "";
			}
			
			if (manifestHref == null)
				manifestHref = "";
			
			
			for (Collaborator collab : mCollabs) {

				// Each collaborator's visibility is a boolean pref keyed by their GUID, and it
				// defaults to shown.
				if (!mPrefs.getBoolean(collab.userGUID, true))
					continue;
				
				for (XanNote note : collab.notes) {
				
					// A chapter matches by substring of the current URL or PDF URL.
					if (note.chapterRelativeHref != null && manifestHref.contains(note.chapterRelativeHref))
					{									
						if (mIsPDF){
							// For PDF notes, startOffset holds the 1-based page. parseInt throws
							// on non-numeric text.
							if (Integer.parseInt(note.startOffset) != (mController.getCurrentColumn() + 1)){
								continue;
							}
						}
						
						String highlightType;
						// Other types get a prefix. Type "3" becomes "highlight-localuser-03".
						if (note.highlightType.equalsIgnoreCase("highlight-user")){ 
							highlightType = note.highlightType;
						}else {	
							highlightType = "highlight-localuser-0" + note.highlightType;
						}
				
						String paramString = jsString(note.startXPath) + ", "
						+ jsNumber(note.startOffset) + ", " + jsString(note.endXPath) + ", "
						+ jsNumber(note.endOffset) + ", " + jsString(note.uniqueID) + ", "
						+ jsString(highlightType);
		
						if (!mIsPDF) {
							mWebView.loadUrl("javascript:Xan.performHighlightForPathsAndOffsetsWithIdAndStyle ("
								+ paramString + ")");
						} else {
							mPDFView.addSelection(note, highlightType);
						}
						
						
					}
				}
			}
		}
		// Local notes are applied after collaborator notes.
		if (!mLocalUser.notesList.isEmpty())
			doLocalUserHighlights();
			
	}

	private void doLocalUserHighlights() {
		
		String manifestHref = "";
		
		if (!mIsPDF) {
			manifestHref = mWebView.getUrl();
		} else if (mPDFDoc != null){
			manifestHref = mPDFDoc.getCurrentUrl();

			if (manifestHref == null)
				manifestHref = "";
		}
				

				for (XanNote note : mLocalUser.notesList) {
					if (manifestHref != null && note != null && note.chapterRelativeHref != null) {
						// A null userId is normalised to "" before the note is used.
						if (note.userId == null)
							note.userId = "";

						if (note.status == null
								|| !(note.status.equalsIgnoreCase("inactive"))) {
							
							if (!manifestHref.contains(note.chapterRelativeHref)) 
								continue;
					
							
							if (mIsPDF){
								if (Integer.parseInt(note.startOffset) != (mController.getCurrentColumn() + 1)){
									continue;
								}
							}
							
							String highlightType = "highlight-localuser-0"
									+ note.highlightType;

							String paramString = jsString(note.startXPath) + ", "
									+ jsNumber(note.startOffset) + ", "
									+ jsString(note.endXPath) + ", " + jsNumber(note.endOffset)
									+ ", " + jsString(note.uniqueID) + ", "
									+ jsString(highlightType);

							if (!mIsPDF) {
								mWebView.loadUrl("javascript:Xan.performHighlightForPathsAndOffsetsWithIdAndStyle ("
										+ paramString + ")");
							} else {
								mPDFView.addSelection(note, highlightType);
							}

						}

					}
				}
	}

	public void refreshStickys() {

		if (mStickyViews != null) {
			mStickyViews.clear();
		} else {
			mStickyViews = new ArrayList<View>();
		}

		// Pre-sizes the list with nulls to give one slot per sticky index. clearAllStickys skips
		// the null slots.
		for (int i = 0; i < mStickys.size(); i++) {
			mStickyViews.add(null);
		}

		if (mPrefIsCollabChecked) {

			String chapterHref = "";
			
			if (!mIsPDF) {
				chapterHref = mWebView.getUrl();
			} else if (mPDFDoc != null){
				chapterHref = mPDFDoc.getCurrentUrl();
				if (chapterHref == null)
					chapterHref = "";
			} 
						

			for (Collaborator collab : mCollabs) {
				if (!mPrefs.getBoolean(collab.userGUID, true))
					continue;
				for (XanNote note : collab.notes) {

					if (chapterHref.contains(note.chapterRelativeHref)) {
						
						if (mIsPDF){
							if (Integer.parseInt(note.startOffset) != (mController.getCurrentColumn() + 1)){
								continue;
							}
						}

						if (note.isComment) {
							// If no sticky matches, the id stays 0. If several match, the last one
							// wins.
							int stickyId = 0;
							for (Sticky theSticky : mStickys) {
								if (theSticky.noteEquals(note)) {
									stickyId = mStickys.indexOf(theSticky);
								}
							}

							setStickyForNote(stickyId, note);
							
							// Inline comment views are only for PDFs, and only while comments are
							// on.
							if (mIsPDF && note.isInlineComment() && !mCommentsOff ){
								setCommentForNote(stickyId, note);
							}
									
						}
					}
				}
			}
		}

		if (!mLocalUser.notesList.isEmpty())
			doLocalUserStickys();

	}

	private void doLocalUserStickys() {
		
		String manifestHref = "";
		
		if (!mIsPDF) {
			manifestHref = mWebView.getUrl();
		} else if (mPDFDoc != null){
			manifestHref = mPDFDoc.getCurrentUrl();
			if (manifestHref == null) {
				manifestHref = "";
			}
		}

		if (manifestHref == null) {
			manifestHref = "";
		}
				
				
				for (XanNote note : mLocalUser.notesList) {
					if ((note.status == null
							|| !(note.status.equalsIgnoreCase("inactive")))
							&& note.chapterRelativeHref != null
							&& manifestHref.contains(note.chapterRelativeHref)) {
						
						if (mIsPDF){
							if (Integer.parseInt(note.startOffset) != (mController.getCurrentColumn() + 1)){
								continue;
							}
						}

						if (note.isComment) {
							int stickyId = 0;
							for (Sticky theSticky : mStickys) {
								if (theSticky.noteEquals(note)) {
									stickyId = mStickys.indexOf(theSticky);
								}
							}
							setStickyForNote(stickyId, note);
							
							if (mIsPDF && note.isInlineComment() && !mCommentsOff ){
								setCommentForNote(stickyId, note);
							}
						}
					}
				}
	}

	/**
	 * In PDF mode, collaborator notes use removeAllHighlights and local notes use
	 * removeSelectedHighlight.
	 */
	public void clearAllHighlightsAndStickys() {
		for (Collaborator collab : mCollabs) {

			for (XanNote note : collab.notes) {
				String paramString = jsString(note.uniqueID);
				
				if (!mIsPDF) {
					mWebView.loadUrl("javascript:Xan.removeHighlightsForIdStub2 ("
						+ paramString + ")");
				} else {
					mPDFView.removeAllHighlights(note.uniqueID);
				}
				
				
			}
		}
		for (XanNote note : mLocalUser.notesList) {
			String paramString = jsString(note.uniqueID);

			if (!mIsPDF) {
				mWebView.loadUrl("javascript:Xan.removeHighlightsForIdStub2 ("
					+ paramString + ")");
			} else {
				mPDFView.removeSelectedHighlight(note.uniqueID);
			}
		}

		clearAllStickys();
	}

	public void clearAllChapterHighlightsAndStickys() {

		// This path is ePub-only and expects the web view to have a URL.
		String currentChapterHref = mWebView.getUrl();

		for (Collaborator collab : mCollabs) {

			for (XanNote note : collab.notes) {

				if (currentChapterHref.contains(note.chapterRelativeHref)) {
					String paramString = jsString(note.uniqueID);
					mWebView.loadUrl("javascript:Xan.removeHighlightsForIdStub2 ("
							+ paramString + ")");
				}
			}
		}

		for (XanNote note : mLocalUser.notesList) {
			if (currentChapterHref.contains(note.chapterRelativeHref)) {
				String paramString = jsString(note.uniqueID);
				mWebView.loadUrl("javascript:Xan.removeHighlightsForIdStub2 ("
						+ paramString + ")");
			}
		}

		clearAllStickys();
	}

	/**
	 * Listeners are detached and views hidden as well as removed from the overlay. mPDFView is
	 * invalidated in both modes, so it must be non-null.
	 */
	private void clearAllStickys() {

		mStickyOverlayFrame.removeAllViews();

		for (View sticky : mStickyViews) {
			if (sticky == null)
				continue;

			sticky.setVisibility(View.GONE);
			sticky.setOnClickListener(null);
		}

		mStickyViews.clear();

		mStickyOverlayFrame.invalidate();
		
		for (View comment : mCommentsViews){
			if (comment == null)
				continue;

			comment.setVisibility(View.GONE);
			comment.setOnClickListener(null);
		}
		
		mCommentsOverlayFrame.removeAllViews();
		mCommentsViews.clear();
		mCommentsOverlayFrame.invalidate();
		mPDFView.invalidate();
		
	}

	private static String jsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length() + 2);
		sb.append('\'');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'') {
				sb.append("\\'");
			} else if (c == '"') {
				sb.append("\\\"");
			} else if (c < 0x20 || c == '%' || c == '<' || c == '>'
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	/**
	 * A null value becomes the JS literal null. Otherwise " 12 " becomes Number('12'), which gives
	 * 12. Non-numeric text gives NaN in the page.
	 */
	private static String jsNumber(String value) {
		if (value == null)
			return "null";
		return "Number(" + jsString(value.trim()) + ")";
	}

}
