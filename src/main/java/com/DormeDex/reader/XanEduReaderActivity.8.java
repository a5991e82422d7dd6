package com.DormeDex.reader;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.DormeDex.R;
import com.DormeDex.account.classes.XanCredentials;
import com.DormeDex.foxit.v6.backend.PdfContainer6;
import com.DormeDex.model.EPubSearcherInterface;
import com.DormeDex.model.HighlightColorAdapter;
import com.DormeDex.model.SyncInterface;
import com.DormeDex.reader.classes.ViewController;
import com.DormeDex.reader.classes.XanEduWebView;
import com.DormeDex.reader.classes.helpers.Collaborator;
import com.DormeDex.reader.classes.helpers.EPubAgent;
import com.DormeDex.reader.classes.helpers.LocalUser;
import com.DormeDex.reader.classes.helpers.LocalUserNoteAgent;
import com.DormeDex.reader.classes.helpers.PdfImageManipulateView;
import com.DormeDex.reader.classes.helpers.ShareAndExportMenuController;
import com.DormeDex.reader.classes.helpers.Sticky;
import com.DormeDex.reader.classes.helpers.XanEduDbAgent;
import com.DormeDex.reader.classes.helpers.XanNote;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.interfaces.ListenerInterface;
import com.DormeDex.reader.utils.Utils;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Reader activity for either web content or PDFs. mIsPDF selects between the mWebView path and the
 * mPDFDoc/mPDFView path throughout.
 */
public class XanEduReaderActivity<ReaderActivity> extends Activity implements View.OnTouchListener, View.OnLongClickListener, ListenerInterface, DialogInterface.OnDismissListener, SeekBar.OnSeekBarChangeListener, EPubSearcherInterface, SyncInterface {
	public boolean mIsSingleColumnClassDevice;
	private XanEduWebView mWebView;
	private PdfContainer6 mPDFDoc;
	private ViewController mController;
	private Dialog mSettingsDialog, mChangeColorDialog, mPDFDialog;
	private ArrayList<Collaborator> mCollabs = new ArrayList<Collaborator>();
	private XanEduDbAgent mDbAgent;
	private EPubAgent mEPubAgent;
	public ArrayList<Sticky> mStickys = new ArrayList<Sticky>();
	private LocalUserNoteAgent mLocalUserNotesAgent;

	private LocalUser mLocalUser = new LocalUser();
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;

	private String mCoursePackID, mXanUserName = "";

	private XanCredentials mCreds;
	private int mDisplayWidth, mDisplayHeight;
	private PdfImageManipulateView mPDFView;
	private boolean mEditHighlightMode, mPrefIsCollabChecked;
	private ArrayList<View> mStickyViews = new ArrayList<View>();

	private ViewFlipper mShareAndExportFlipper;
	private Dialog mShareAndExportDialog;
	private ShareAndExportMenuController mShareAndExportMenu;

	private boolean mIsPDF, mIsPhone = false;
	private String mDisplayOrientation;
	private Resources mRes;

	/**
	 * Repositions the existing sticky views for the current page. If no views exist yet, it builds
	 * them through refreshStickys instead.
	 */
	public void updateStickys() {
		if(mStickyViews.isEmpty()){
			refreshStickys();
		}else{
			if (mPrefIsCollabChecked) {
				String curPage = "";
				if (!mIsPDF) {
					curPage = mWebView.getUrl();
				} else {
					if (mPDFDoc != null) {
						curPage = mPDFDoc.getCurrentUrl();
					}
					// Only the PDF path guards against a null URL, because getCurrentUrl may
					// return null.
					if (curPage == null) {
						curPage = "";
					}
				}
				for (Collaborator collaborator : mCollabs) {
					// A collaborator's notes show unless their userGUID preference has been set to
					// false; a missing key counts as shown.
					if (!mPrefs.getBoolean(collaborator.userGUID, true)) {
						continue;
					}
					ArrayList<XanNote> stickys = collaborator.notes;
					for (XanNote note : stickys) {
						// Page matching is a substring test on the current URL, not an equality
						// test.
						if (curPage.contains(note.chapterRelativeHref)) {
							// In PDF mode a note's startOffset must parse as a decimal integer and
							// is one-based, while the controller's column is zero-based: column 2
							// matches startOffset "3". In web mode every note on the chapter is
							// placed.
							if (!mIsPDF || Integer.parseInt(note.startOffset) == mController.getCurrentColumn() + 1) {
								if (note.isComment) {
									int index = 0;
									for (Sticky sticky : mStickys) {
										if(sticky.noteEquals(note)){
											// If several stickies match, the last one wins; if
											// none match, index stays 0 and the first sticky view
											// is moved.
											index = mStickys.indexOf(sticky);
										}
									}
									Point position = mPDFView.updateStickyPosition(note);
									if(position != null){
										// This relies on mStickys and mStickyViews lining up by
										// index, so a note's Sticky and its view share one
										// position.
										View view = mStickyViews.get(index);
										if(view == null){
											continue;
										}
										RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.miniStickyParent);
										
										ImageView img = (ImageView) view.findViewWithTag(note);
										int y = position.y;
										if ("landscape".equalsIgnoreCase(mDisplayOrientation) && !mIsSingleColumnClassDevice && !mIsPDF) {
											// Both branches set the same padding: left is the
											// display width minus 20dp, top is the point's y minus
											// 5dp. At density 2.0 with width 1080 and y 300, that
											// is left 1040 and top 290; the casts truncate the
											// float dimensions.
											parent.setPadding(mDisplayWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mRes.getDisplayMetrics()), y - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mRes.getDisplayMetrics()), 0, 0);
										} else {
											parent.setPadding(mDisplayWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mRes.getDisplayMetrics()), y - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mRes.getDisplayMetrics()), 0, 0);
										}
									}
								}
							}
						}
					}
				}
			}
			if (!mLocalUser.notesList.isEmpty()) {
				String curPage = "";
				if (!mIsPDF) {
					curPage = mWebView.getUrl();
				} else {
					if (mPDFDoc != null) {
						curPage = mPDFDoc.getCurrentUrl();
					}
					if (curPage == null) {
						curPage = "";
					}
				}
				for (XanNote note : mLocalUser.notesList) {
					// Inactive notes are skipped, compared case-insensitively; a null status
					// counts as active.
					if(note.status != null && note.status.equalsIgnoreCase("inactive")){
						continue;
					}
					if (curPage.contains(note.chapterRelativeHref)) {
						if (!mIsPDF || Integer.parseInt(note.startOffset) == mController.getCurrentColumn() + 1) {
							if (note.isComment) {
								int index = 0;
								for (Sticky sticky : mStickys) {
									if(sticky.noteEquals(note)){
										index = mStickys.indexOf(sticky);
									}
								}
								Point position = mPDFView.updateStickyPosition(note);
								if(position != null){
									View view = mStickyViews.get(index);
									if(view == null){
										continue;
									}
									RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.miniStickyParent);
									
									ImageView img = (ImageView) view.findViewWithTag(note);
									int y = position.y;
									if ("landscape".equalsIgnoreCase(mDisplayOrientation) && !mIsSingleColumnClassDevice && !mIsPDF) {
										parent.setPadding(mDisplayWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mRes.getDisplayMetrics()), y - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mRes.getDisplayMetrics()), 0, 0);
									} else {
										parent.setPadding(mDisplayWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mRes.getDisplayMetrics()), y - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mRes.getDisplayMetrics()), 0, 0);
									}
								}
							}
						}
					}
				}
			}

		}
	}

	private boolean mCommentsOff = false;
	private FrameLayout mStickyOverlayFrame;
	public FrameLayout mCommentsOverlayFrame;
	private float mActionBarHeight;
	private ActionBar mActionBar;
	private FrameLayout mUberParent;
	private ArrayList<View> mCommentsViews = new ArrayList<View>();

	@SuppressLint("NewApi")
	private void showCollabStickysByCollaborator(Collaborator userOrCollab) {
		mStickyOverlayFrame.removeAllViews();
		for (View vi : mStickyViews) {
			if(vi == null){
				continue;
			}
			vi.setVisibility(View.GONE);
			vi.setOnClickListener(null);
		}
		mStickyViews.clear();
		mStickyOverlayFrame.invalidate();
		mCommentsOverlayFrame.removeAllViews();
		for (View vi : mCommentsViews) {
			if(vi == null){
				continue;
			}
			vi.setVisibility(View.GONE);
			vi.setOnClickListener(null);
		}
		mCommentsViews.clear();
		mCommentsOverlayFrame.invalidate();
	}

	private void setStickyForNote(int counter, XanNote note){
		int size;
		size = mStickyViews.size();
		// Pads with nulls so index counter exists before a view is stored there. With size 2 and
		// counter 4, it adds indices 2, 3 and 4. Readers of the list must skip null entries.
		for (int i = size; i <= counter; i++) {
			mStickyViews.add(null);
		}
		if(!mIsPDF){
			// The counter goes into the script unquoted as a number, and uniqueID goes in as a
			// single-quoted string.
			String args = (counter) + ", '" + note.uniqueID + "'";
			mWebView.loadUrl("javascript:Xan.getSetStickyPosition(" + args + ")");
		}else{
			mPDFView.getStickyPosition(counter, note);
		}
			
	}

	private void setCommentForNote(int counter, XanNote note){
		int size;
		size = mCommentsViews.size();
		for (int i = size; i <= counter; i++) {
			mCommentsViews.add(null);
		}
		if(!mIsPDF){
			// Web content gets only the padding; only PDFs ask for a comment position.
			return ;
		}else{
			mPDFView.getCommentPosition(counter, note);
		}
			
	}

	private WindowManager.LayoutParams setMenuDialogParams(WindowManager.LayoutParams p, int menuType) {
		// Any orientation other than "portrait" gets the landscape sizes.
		boolean isLandsStyle = mDisplayOrientation.equalsIgnoreCase("portrait") ? false : true;
		Rect rectgle = new Rect();
		mUberParent.getDrawingRect(rectgle);

		// heights not set below stay WRAP_CONTENT
		int newHeight = WindowManager.LayoutParams.WRAP_CONTENT, newWidth = 0;
		int newXPos, newYPos;
		newYPos = rectgle.top;
		int rectHeight = rectgle.height();
		int rectWidth = rectgle.width();

		// With RIGHT gravity, p.x is measured from the right edge, so the usual x of 8 keeps the
		// dialog 8px in from that side. Cases that switch to CENTER_HORIZONTAL use x 0.
		p.gravity = Gravity.RIGHT | Gravity.TOP;

		// The action bar height is cached once it is non-zero. While the bar reports 0, each call
		// asks again.
		if (mActionBarHeight == 0) {
			mActionBarHeight = mActionBar.getHeight();
		}
		newYPos += (int) mActionBarHeight;

		p.y = newYPos;
		if (mIsPhone) {
			switch (menuType) {
			case 1:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 2;
				} else {
					// Division runs before multiplication here, so the result is truncated to
					// whole hundreds first: 1199 / 100 * 85 = 935, whereas 1199 * 4 / 5 = 959.
					newHeight = rectHeight / 100 * 85;
					newWidth = rectWidth / 100 * 80;
				}
				newXPos = 8;
				break;
			case 2:
				if (isLandsStyle) {
					newHeight = rectHeight / 100 * 70;
					newWidth = rectWidth / 2;
				} else {
					newHeight = rectHeight / 2;
					newWidth = rectWidth / 100 * 70;
				}
				newXPos = 0;
				p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				break;
			case 3:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 2;
				} else {
					newHeight = rectHeight / 100 * 85;
					newWidth = rectWidth / 100 * 70;
				}
				newXPos = 8;
				break;
			case 4:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 4 * 3;
				} else {
					newHeight = rectHeight / 100 * 85;
					newWidth = rectWidth / 100 * 90;
				}
				newXPos = 8;
				break;
			case 5:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 2;
				} else {
					newHeight = rectHeight / 2;
					newWidth = rectWidth / 100 * 75;					
				}
				newXPos = 8;
				break;
			case 6:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 2;
				} else {
					newHeight = rectHeight / 100 * 85;
					newWidth = rectWidth / 100 * 80;
				}
				newXPos = 8;
				break;
			case 7:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 2 ;
				} else {
					newHeight = rectHeight / 100 * 85;
					newWidth = rectWidth / 100 * 75;
				}
				newXPos = 8;
				break;
			case 8:
				// Case 8 sizes from the display rather than the parent rect, and in landscape it
				// also takes off the action bar height.
				p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				if (isLandsStyle) {
					newHeight = mDisplayHeight / 100 * 70;
					newWidth = mDisplayWidth - (mDisplayWidth / 8);
					newHeight = newHeight - (int) mActionBar.getHeight();
				} else {
					newHeight = mDisplayHeight / 100 * 75;
					newWidth = mDisplayWidth / 100 * 90;
				}
				newXPos = 0;
				break;
			case 9:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 2;
				} else {
					newHeight = rectHeight / 100 * 85;
					newWidth = rectWidth / 100 * 80;
				}
				p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				newXPos = 0;
				break;
			default:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 2;
				} else {
					newHeight = rectHeight / 100 * 70;
					newWidth = rectWidth / 100 * 75;
				}
				newXPos = 8;
			}
		} else {
			switch (menuType) {
			case 1:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 3;
				} else {
					newHeight = rectHeight / 2;
					newWidth = rectWidth / 2;
				}
				newXPos = 8;
				break;
			case 2:
				if (isLandsStyle) {
					newHeight = rectHeight * 2 / 3;
					newWidth = rectWidth / 2;
				} else {
					newHeight = rectHeight / 2;
					newWidth = rectWidth * 2 / 3;
				}
				newXPos = 0;
				p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				break;
			case 3:
				if (isLandsStyle) {
					newWidth = rectWidth / 3;
				} else {
					newWidth = rectWidth / 2;
				}
				newXPos = 8;
				break;
			case 4:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 2;
				} else {
					newHeight = rectHeight / 2;
					newWidth = rectWidth / 3 * 2;
				}
				newXPos = 8;
				// Tablet menu 4 is anchored left, so its x of 8 counts from the left edge.
				p.gravity = Gravity.TOP | Gravity.LEFT;
				break;
			case 5:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 3;
				} else {
					newHeight = rectHeight / 2;
					newWidth = rectWidth / 2;
				}
				newXPos = 8;
				break;
			case 6:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 3;
				} else {
					newHeight = rectHeight / 2;
					newWidth = rectWidth / 2;
				}
				newXPos = 8;
				break;
			case 7:
				if (isLandsStyle) {
					newWidth = rectWidth / 3 ;
				} else {
					newWidth = rectWidth / 2;
				}
				newXPos = 8;
				break;
			case 8:
				p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				if (isLandsStyle) {
					newHeight = mDisplayHeight / 2;
					newWidth = mDisplayWidth - (mDisplayWidth / 8);
					newHeight = newHeight - (int) mActionBar.getHeight();
				} else {
					newHeight = mDisplayHeight - (mDisplayHeight / 3);
					newWidth = mDisplayWidth - (mDisplayWidth / 4);
				}
				newXPos = 0;
				break;
			case 9:
				if (isLandsStyle) {
					newWidth = rectWidth / 3;
				} else {
					newWidth = rectWidth / 2;
				}
				p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				newXPos = 0;
				break;
			default:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 3;
				} else {
					newHeight = rectHeight / 2;
					newWidth = rectWidth / 2;
				}
				newXPos = 8;
			}
		}
		p.x = newXPos;
		p.width = newWidth;
		p.height = newHeight;

		return p;
	}

	@SuppressWarnings({ "deprecation" })
	protected void showPdfDialog() {
		mPDFDialog = new Dialog(this, R.style.TOCStyle);
		TextView text = (TextView) getLayoutInflater().inflate(R.layout.xan_about_view, null);
		if (mCommentsOff) {
			text.setText(R.string.pdf_icon_text);
		} else {
			text.setText(R.string.pdf_icon_text_with_comment);
		}
		text.setMovementMethod(new ScrollingMovementMethod());
		mPDFDialog.setContentView(text);
		mPDFDialog.setTitle("PDF Formatted Content");

		mPDFDialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = mPDFDialog.getWindow().getAttributes();
		lp = setMenuDialogParams(lp, 9);
		mPDFDialog.getWindow().setAttributes(lp);

		mPDFDialog.show();

	}
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void showShareAndExportViewHome() {
		mShareAndExportDialog = new Dialog(this, R.style.TOCStyle) {
			@Override
			public void onBackPressed() {
				// Child 0 is the home page. From a subpage, back restores the "Action" title, the
				// type-1 size and tag 0 before flipping back. From home, back closes the dialog.
				int current = mShareAndExportFlipper.getDisplayedChild();
				if (current > 0) {
					setDialogCustomTitleBackListener(mShareAndExportDialog, null);
					TextView title = (TextView) mShareAndExportDialog.findViewById(R.id.dialogTitleText);
					title.setText("Action");
					WindowManager.LayoutParams lp = mShareAndExportDialog.getWindow().getAttributes();
					lp = setMenuDialogParams(lp, 1);
					mShareAndExportDialog.getWindow().setAttributes(lp);
					mShareAndExportFlipper.setTag(0);
					mShareAndExportFlipper.showPrevious();
				} else {
					dismiss();
				}
			}
		};
		mShareAndExportFlipper = (ViewFlipper) getLayoutInflater().inflate(R.layout.highlight_parent_flipper, null);
		
		View homePage = mShareAndExportMenu.getHomeView();
		mShareAndExportDialog  = setDialogContentAndCustomTitle(mShareAndExportDialog, mShareAndExportFlipper, "Action");
		
		setDialogCustomTitleBackListener(mShareAndExportDialog, null);
		// The home view always sits at index 0; the share, print and export views are inserted at
		// index 1.
		mShareAndExportFlipper.addView(homePage, 0);
		mShareAndExportFlipper.setTag(0);

		mShareAndExportDialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = mShareAndExportDialog.getWindow().getAttributes();
		lp = setMenuDialogParams(lp, 1);
		mShareAndExportDialog.getWindow().setAttributes(lp);

		mShareAndExportDialog.show();
	}
	
	private void showShareView(){
		View shareView = mShareAndExportMenu.getShareView();
		mShareAndExportFlipper.addView(shareView, 1);
		// The flipper tag records the open subpage: 0 home, 1 share, 2 export, 3 print.
		mShareAndExportFlipper.setTag(1);
		TextView title = (TextView) mShareAndExportDialog.findViewById(R.id.dialogTitleText);
		title.setText("Share Notes");
		setDialogCustomTitleBackListener(mShareAndExportDialog, new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Focus is cleared before message 50 is sent to mHandler, rather than flipping
				// back directly.
				mShareAndExportFlipper.clearFocus();
				Message msg = Message.obtain(mHandler, 50);
				mHandler.sendMessage(msg);
			}
		});
		mShareAndExportFlipper.showNext();
	}
	
	private void showPrintView(){
		View printView = mShareAndExportMenu.getPrintView();
		mShareAndExportFlipper.addView(printView, 1);
		mShareAndExportFlipper.setTag(3);
		TextView title = (TextView) mShareAndExportDialog.findViewById(R.id.dialogTitleText);
		title.setText("Print");
		setDialogCustomTitleBackListener(mShareAndExportDialog, new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mShareAndExportFlipper.clearFocus();
				Message msg = Message.obtain(mHandler, 50);
				mHandler.sendMessage(msg);
			}
		});
		mShareAndExportFlipper.showNext();
	}

	private void showExportView(String html){
		mShareAndExportMenu.setHtml(html);
		View exportView = mShareAndExportMenu.getExportView();
		mShareAndExportFlipper.addView(exportView, 1);
		mShareAndExportFlipper.setTag(2);
		TextView title = (TextView) mShareAndExportDialog.findViewById(R.id.dialogTitleText);
		title.setText("Export");
		setDialogCustomTitleBackListener(mShareAndExportDialog, new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mShareAndExportFlipper.clearFocus();
				Message msg = Message.obtain(mHandler, 50);
				mHandler.sendMessage(msg);
			}
		});
		mShareAndExportFlipper.showNext();
	}
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void doChangeColorDialog() {
		mChangeColorDialog = new Dialog(this, R.style.TOCStyle);
		mChangeColorDialog.setContentView(doChangeColorListView());
		mChangeColorDialog.setTitle("Change Highlight Color");

		mChangeColorDialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = mChangeColorDialog.getWindow().getAttributes();
		lp = setMenuDialogParams(lp, 3);
		mChangeColorDialog.getWindow().setAttributes(lp);

		mChangeColorDialog.show();
	}

	private void doAddNote() {
		XanNote thisNote = getSelectedNote();
		if(thisNote == null){
			return ;
		}
		// For an existing comment, this opens the matching sticky; if no sticky matches, nothing
		// is shown. Otherwise the note is marked as a comment before the sticky dialog is built.
		if(thisNote.isComment){
			for(Sticky sticky : mStickys){
				if (sticky.noteEquals(thisNote)) {
					showUserStickyDialog(sticky);			
					return ;
				}
			}

		}else{
			thisNote.isComment = true;
			createUserStickyDialog(thisNote);
		}


	}
	

	private ListView doChangeColorListView() {
		ListView colorListView = (ListView) getLayoutInflater().inflate(R.layout.toc_list_layout, null);
		ArrayList<String> colorsStringList = new ArrayList<String>();
		// SETTINGS_COLOR_PREF_KEYS and defaultColorArr must each hold at least six entries. An
		// unset preference falls back to the matching default string.
		int colorPrefsArrSize = 6;
		int defaultColorArr[] = { R.string.color00Default, R.string.color01Default, R.string.color02Default, R.string.color03Default, R.string.color04Default, R.string.color05Default };
		for (int i = 0; i < colorPrefsArrSize; i++) {
			String colorPref = mPrefs.getString(Constants.SETTINGS_COLOR_PREF_KEYS[i], mRes.getString(defaultColorArr[i]));
			colorsStringList.add(colorPref);
		}
		ArrayList<String> stringList = colorsStringList;
		HighlightColorAdapter myListAdapter = new HighlightColorAdapter(this, stringList);
		colorListView.setAdapter(myListAdapter);
		colorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				XanNote thisNote = getSelectedNote();
		
				if (!mEditHighlightMode) {
					// Outside edit mode, the tapped row sets the active color for new highlights.
					// commit writes synchronously.
					mEditor.putInt("active_highlight_color", Constants.SETTINGS_COLOR_CHECK_MARKS[position]);
					mEditor.commit();
				}else {
					if(thisNote != null){
						// highlightType stores the row position as a decimal string, e.g. "2". The
						// notes file is rewritten before reloading, and the event is logged
						// afterwards.
						thisNote.highlightType = ""+position;
						thisNote.updatedDate = Utils.dateInMillisToXanDate(Calendar.getInstance().getTime().getTime());

						mLocalUserNotesAgent.createNotesFile(mLocalUser.notesList, mDbAgent.getUberNoteByPackId(mEPubAgent.getPackID()), 
								mDbAgent.getUberNoteDateByPackId(mEPubAgent.getPackID()));

						reloadNotesAndHighlights();
						thisNote.logUpdatedHighlightEvent(mCreds.getUserID(), mXanUserName, mCoursePackID);
					}
				}
				// The dialog closes in every case, even in edit mode when no note is selected.
				mChangeColorDialog.dismiss();

			}
		});
		return colorListView;
	}
}
