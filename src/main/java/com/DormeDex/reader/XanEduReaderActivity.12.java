package com.DormeDex.reader;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.DormeDex.R;
import com.DormeDex.model.EPubSearcherInterface;
import com.DormeDex.model.SyncInterface;
import com.DormeDex.model.XanModel;
import com.DormeDex.reader.classes.EPubSnapshotQueue;
import com.DormeDex.reader.classes.ViewController;
import com.DormeDex.reader.classes.helpers.EPubAgent;
import com.DormeDex.reader.classes.helpers.ImageManipulateView;
import com.DormeDex.reader.classes.helpers.LocalUser;
import com.DormeDex.reader.classes.helpers.LocalUserNoteAgent;
import com.DormeDex.reader.classes.helpers.NotesAndCommentsMenuController;
import com.DormeDex.reader.classes.helpers.SettingsMenuController;
import com.DormeDex.reader.classes.helpers.Sticky;
import com.DormeDex.reader.classes.helpers.XanEduDbAgent;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.interfaces.ListenerInterface;
import com.DormeDex.reader.utils.Utils;

public class XanEduReaderActivity<ReaderActivity> extends Activity implements View.OnTouchListener, View.OnLongClickListener, ListenerInterface, DialogInterface.OnDismissListener, SeekBar.OnSeekBarChangeListener, EPubSearcherInterface, SyncInterface {

	//toc
	public Dialog mTocDialog;
	private ProgressDialog mSpinnerView;

	//menu and action
	private Dialog mCommentsAndHighlightsDialog;
	private Dialog mShareAndExportDialog;
	private Dialog mSettingsDialog;
	private Dialog mSearchDialog;
	private Dialog mChangeColorDialog;
	private Dialog mPDFDialog;
	private Dialog mActionWarningDialog;
	private Dialog mImageDialog;
	private Dialog mCollabCommentStickyView;
	private Dialog mCreateCommentStickyView;
	private Dialog mUserCommentStickyView;
	private Dialog mUberNoteDialog;
	private String mCurrentSearchTerm;
	private ViewFlipper mCommentFlipper;
	private ViewFlipper mShareAndExportFlipper;
	private ViewFlipper mSettingsFlipper;
	private ImageManipulateView mImageManipulator;
	private Sticky mStickyOnScreen; //used for state restore, hold Collab sticky or User sticky in memory

	//controllers
	private NotesAndCommentsMenuController mCollabMenu;
	private SettingsMenuController mSettingsMenu;
	private LocalUserNoteAgent mLocalUserNotesAgent;

	//ePub objects
	private ViewController mController;
	private EPubAgent mEPubAgent;
	private EPubSnapshotQueue mMagicBackQueue = new EPubSnapshotQueue();
	private XanEduDbAgent mDbAgent;
	private LocalUser mLocalUser = new LocalUser();
	private boolean mCommentsOff = false;

	private void showNotesViewHome(){
		mCommentsAndHighlightsDialog = new Dialog(this, R.style.TOCStyle){
			@Override
            public void onBackPressed ()
            {
            	
            	// Any child past index 0 means a sub page is showing. Back restores the home size,
            	// tag and position instead of closing.
            	if (mCommentFlipper.getDisplayedChild() > 0){
            		//not on home screen, go back to it
            		WindowManager.LayoutParams params = mCommentsAndHighlightsDialog.getWindow().getAttributes();
            		// Uses the same size argument as on open, so the home page regains its
            		// original size.
            		mCommentsAndHighlightsDialog.getWindow().setAttributes(setMenuDialogParams(params, 6));
            		mCommentFlipper.setTag(Integer.valueOf(0));
            		mCommentFlipper.showPrevious();  
            	}
            	else {
            		this.dismiss ();  
            	}
            }
		};
		
		
		// The home view depends on whether comments are off.
		View homeView = mCollabMenu.getHomeView(mCommentsOff);
		
		//create flipper for dialog view
		mCommentFlipper = (ViewFlipper) getLayoutInflater().inflate(R.layout.highlight_parent_flipper, null);
		// The home view must sit at index 0. Sub pages are added at index 1, and the back handling
		// counts on this order.
		mCommentFlipper.addView(homeView, 0);
		//we are at home set tag as such
		mCommentFlipper.setTag(Integer.valueOf(0));


		//add flipper view to dialog
		setDialogContentAndCustomTitle(mCommentsAndHighlightsDialog, mCommentFlipper, "Annotations");
		//set title back button
		setDialogCustomTitleBackListener(mCommentsAndHighlightsDialog, null);

		mCommentsAndHighlightsDialog.setCanceledOnTouchOutside(true);
		//set dialog size
		WindowManager.LayoutParams params = mCommentsAndHighlightsDialog.getWindow().getAttributes();
		mCommentsAndHighlightsDialog.getWindow().setAttributes(setMenuDialogParams(params, 6));
		mCommentsAndHighlightsDialog.show();
	}

	private void showNotesViewUberNote(){
		mUberNoteDialog = new Dialog(this, R.style.UberNoteStyle);
		TabHost uberNoteView = (TabHost) mCollabMenu.getUberNoteView();

		//if not portrait, use the landscape background for the tab content
		 int orientation = getResources().getConfiguration().orientation;
		   // Anything other than portrait, not just landscape, gets the landscape background.
		   if(orientation!=Configuration.ORIENTATION_PORTRAIT){

			 ((FrameLayout)uberNoteView.findViewById(android.R.id.tabcontent)).setBackgroundResource(R.drawable.bg_ubernote_land);

		   }

		//add uber note tab view to dialog
		mUberNoteDialog.setContentView(uberNoteView);


		//load content from db
		EditText uberEdit = (EditText) uberNoteView.findViewById(R.id.localUserUberNote);
		// Loaded by pack id, so each pack has its own note.
		uberEdit.append(mDbAgent.getUberNoteByPackId(mEPubAgent.getPackID()));

		//add on focus listener so when losing focus store note to disk
		uberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only focus loss stores. Gaining focus does nothing.
				if (!hasFocus){
					storeUberNote();
				}
			}
		});

		mUberNoteDialog.setCanceledOnTouchOutside(true);
		mUberNoteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				//hide keyboard and clear focus of the note field
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				Dialog uberNote = (Dialog) dialog;
				imm.hideSoftInputFromWindow(uberNote.findViewById(R.id.localUserUberNote).getWindowToken(), 0);
				// Clearing focus on the focused field fires its focus-change listener with
				// hasFocus false, which calls storeUberNote.
				uberNote.findViewById(R.id.localUserUberNote).clearFocus();
			}
		});

		//set dialog size
		WindowManager.LayoutParams params = mUberNoteDialog.getWindow().getAttributes();
		mUberNoteDialog.getWindow().setAttributes(setMenuDialogParams(params, 8));
		mUberNoteDialog.show();
	}

	/**
	 * Reached from the note field's focus-loss listener, so dismissing the dialog stores the note.
	 * The database row is rewritten only when the text differs, so an unchanged note keeps its
	 * stored date.
	 */
	private void storeUberNote(){
		//store uber note
		EditText uberNote = (EditText) mUberNoteDialog.findViewById(R.id.localUserUberNote);
		String uberNoteText = uberNote.getText().toString();
		String uberNoteInDb = mDbAgent.getUberNoteByPackId(mEPubAgent.getPackID());
		
		if (!uberNoteText.equals(uberNoteInDb)){
			mDbAgent.updateUberNote(mEPubAgent.getPackID(), uberNoteText, Utils.dateInMillisToXanDate(0));
		}

		//write notes file
		mLocalUserNotesAgent.createNotesFile(mLocalUser.notesList, mDbAgent.getUberNoteByPackId(mEPubAgent.getPackID()), mDbAgent.getUberNoteDateByPackId(mEPubAgent.getPackID()));
	}

	private void showSettingsViewHome(){
		mSettingsDialog = new Dialog(this, R.style.TOCStyle){
			@Override
            public void onBackPressed ()
            {
            	
            	// Mirrors the title-bar back path: the title, hidden back button, size and page
            	// tag are all reset before flipping.
            	if (mSettingsFlipper.getDisplayedChild() > 0){
            		//not on home screen, go back to it
            		setDialogCustomTitleBackListener(mSettingsDialog, null);
            		TextView dialogTitle = (TextView) mSettingsDialog.findViewById(R.id.dialogTitleText);
            		dialogTitle.setText("Settings");
            		WindowManager.LayoutParams params = mSettingsDialog.getWindow().getAttributes();
            		mSettingsDialog.getWindow().setAttributes(setMenuDialogParams(params, 7));
            		mSettingsFlipper.setTag(R.layout.settings_flipper, Integer.valueOf(0));
            		mSettingsFlipper.showPrevious();  
            	}
            	else {
            		this.dismiss ();  
            	}
            }
		};
		
		
		View settingsView = mSettingsMenu.getSettingsView();
		
		//create flipper for dialog view
		mSettingsFlipper = (ViewFlipper) getLayoutInflater().inflate(R.layout.settings_flipper, null);
		mSettingsFlipper.addView(settingsView, 0);
		//we are at home set tag as such
		mSettingsFlipper.setTag(R.layout.settings_flipper, Integer.valueOf(0));


		//add flipper view to dialog
		setDialogContentAndCustomTitle(mSettingsDialog, mSettingsFlipper, "Settings");
		//set title back button
		setDialogCustomTitleBackListener(mSettingsDialog, null);
		mSettingsDialog.setCanceledOnTouchOutside(true);
		//set dialog size
		WindowManager.LayoutParams params = mSettingsDialog.getWindow().getAttributes();
		mSettingsDialog.getWindow().setAttributes(setMenuDialogParams(params, 7));
		// Dismissal, including taps outside, is handled by this activity's onDismiss.
		mSettingsDialog.setOnDismissListener(this);
		mSettingsDialog.show();
	}
	
	/**
	 * Rebuilds the home view at index 0 rather than reusing the old one, then steps back to it
	 * from the second page. Title, back button and page tag are reset to the home state.
	 */
	private void flipSettingsViewHome(){
		//remove child at index 0
		mSettingsFlipper.removeViewAt(0);
		View settingsView = mSettingsMenu.getSettingsView();
		//add home view to front
		mSettingsFlipper.addView(settingsView, 0);
		mSettingsFlipper.setTag(R.layout.settings_flipper, Integer.valueOf(0));
		
		TextView dialogTitle = (TextView) mSettingsDialog.findViewById(R.id.dialogTitleText);
		dialogTitle.setText("Settings");
		
		setDialogCustomTitleBackListener(mSettingsDialog, null);
		
		mSettingsFlipper.showPrevious();  

	}
	/**
	 * shows the label edit page for settings menu
	 */
	private void showSettingsEditLabelView (int tagId){
		// Unmatched container ids keep 0, and that value is stored as the label tag.
		int tag = 0; //defaults to zero
		switch (tagId){
		case R.id.highlight01Container:
			tag = 1;
			break;
		case R.id.highlight02Container:
			tag = 2;
			break;
		case R.id.highlight03Container:
			tag = 3;
			break;
		case R.id.highlight04Container:
			tag = 4;
			break;
		case R.id.highlight05Container:
			tag = 5;
			break;
		}
		View settingsLabelEditView = mSettingsMenu.getSettingsLabelEditView(tag);
		//if there is a second view remove it
		if (mSettingsFlipper.getChildCount() > 1){
			mSettingsFlipper.removeViewAt(1);
		}
		//add view after the home view
		mSettingsFlipper.addView(settingsLabelEditView, 1);
		mSettingsFlipper.setTag(R.layout.settings_flipper, Integer.valueOf(1));
		// The second keyed tag holds the label number for saveState. Keys for setTag(int, Object)
		// must be resource ids, hence the layout and string ids.
		mSettingsFlipper.setTag(R.string.clear, Integer.valueOf(tag));		
		
		TextView dialogTitle = (TextView) mSettingsDialog.findViewById(R.id.dialogTitleText);
		dialogTitle.setText("Label Name");
		
		//add onclick on back button listener
		setDialogCustomTitleBackListener(mSettingsDialog, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//clear focus of the flipper before leaving
				mSettingsFlipper.clearFocus();
				//notify handler
				mHandler.sendMessage(Message.obtain(mHandler, 43));
			}
		});
		
		mSettingsFlipper.showNext();
	}
	
	
	private void showSettingsNickNameView (){
		//if there is a second view remove it
		if (mSettingsFlipper.getChildCount() > 1){
			mSettingsFlipper.removeViewAt(1);
		}
		
		View settingsNicknameView = mSettingsMenu.getSettingsNicknameView();
		//add view after the home view
		mSettingsFlipper.addView(settingsNicknameView, 1);
		mSettingsFlipper.setTag(R.layout.settings_flipper, Integer.valueOf(2));
		
		TextView dialogTitle = (TextView) mSettingsDialog.findViewById(R.id.dialogTitleText);
		dialogTitle.setText("Set Nickname");
		
		//add onclick on back button listener
		setDialogCustomTitleBackListener(mSettingsDialog, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//clear focus of the flipper before leaving
				mSettingsFlipper.clearFocus();
				//notify handler
				mHandler.sendMessage(Message.obtain(mHandler, 40));
			}
		});
		
		mSettingsFlipper.showNext();
	}
	/**
	 * shows the sync page for settings menu
	 */
	private void showSettingsSyncView (){
		//if there is a second view remove it
		if (mSettingsFlipper.getChildCount() > 1){
			mSettingsFlipper.removeViewAt(1);
		}
		//add sync view
		View settingsSyncView = mSettingsMenu.getSettingsSyncView();
		//add view after the home view
		mSettingsFlipper.addView(settingsSyncView, 1);
		mSettingsFlipper.setTag(R.layout.settings_flipper, Integer.valueOf(2));

		//set title
		TextView dialogTitle = (TextView) mSettingsDialog.findViewById(R.id.dialogTitleText);
		dialogTitle.setText("Sync");

		//add listener to back
		setDialogCustomTitleBackListener(mSettingsDialog, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//clear focus of the flipper before leaving
				mSettingsFlipper.clearFocus();
				//notify handler
				mHandler.sendMessage(Message.obtain(mHandler, 40));
			}
		});
		mSettingsFlipper.showNext();
	}

	private void showNotesViewCoursePack(){
		View coursePackCommentView = mCollabMenu.getCoursePackCommentView2();
		// Added at index 1 behind the home view, then shown with showNext.
		mCommentFlipper.addView(coursePackCommentView, 1);
		//show the new view
		mCommentFlipper.showNext();
		// Shares tag 2 with the orphaned view, so state save cannot tell the two apart.
		mCommentFlipper.setTag(Integer.valueOf(2));
		//change title
		TextView dialogTitle = (TextView) mCommentsAndHighlightsDialog.findViewById(R.id.dialogTitleText);
		dialogTitle.setText("Pack");
		//add click listener to back button
		setDialogCustomTitleBackListener(mCommentsAndHighlightsDialog, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHandler.sendMessage(Message.obtain(mHandler, 39));
			}
		});

	}

	private void showNotesViewOrphaned(){
		View orphanedCommentView = mCollabMenu.getOrphanedCommentView();
		mCommentFlipper.addView(orphanedCommentView, 1);
		//show the new view
		mCommentFlipper.showNext();
		mCommentFlipper.setTag(Integer.valueOf(2));
		//change title
		TextView dialogTitle = (TextView) mCommentsAndHighlightsDialog.findViewById(R.id.dialogTitleText);
		dialogTitle.setText("Orphaned");
		//add click listener to back button
		setDialogCustomTitleBackListener(mCommentsAndHighlightsDialog, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHandler.sendMessage(Message.obtain(mHandler, 39));
			}
		});

	}
	
	private void showNotesViewArticle(){
		//href of the current chapter
		String hrefById = mEPubAgent.getManifest().getHrefById((String) mEPubAgent.getSpine().get(mController.getCurrentChapterIndex()));
		
		View articleCommentView = mCollabMenu.getArticleCommentView2(hrefById);
		mCommentFlipper.addView(articleCommentView, 1);
		//show the new view
		mCommentFlipper.showNext();
		// Tag 1 marks the article page for saveState.
		mCommentFlipper.setTag(Integer.valueOf(1));
		//change title
		TextView dialogTitle = (TextView) mCommentsAndHighlightsDialog.findViewById(R.id.dialogTitleText);
		dialogTitle.setText("Article");
		//add click listener to back button
		setDialogCustomTitleBackListener(mCommentsAndHighlightsDialog, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendMessage(Message.obtain(mHandler, 39));
			}
		});
	}

	
	/**
	 * A null listener hides the back button instead of clearing it. Any earlier listener stays
	 * attached while the button is gone.
	 */
	private void setDialogCustomTitleBackListener(Dialog dialog, View.OnClickListener listener){
		//sets back listener to custom title of dialog
		ImageView dialogBackButton = (ImageView) dialog.findViewById(R.id.dialogTitleBack);
		if (listener != null){
			dialogBackButton.setOnClickListener(listener);
			dialogBackButton.setVisibility(View.VISIBLE);
		}
		else {
			dialogBackButton.setVisibility(View.GONE);
		}
	}
	
	private Dialog setDialogContentAndCustomTitle(Dialog dialog, View dialogContent, String title){
		//add features, set the view content and set title
		dialog.getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		dialog.setContentView(dialogContent);
		dialog.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.dialog_custom_title);

		
		TextView dialogCustomTitle = (TextView) dialog.findViewById(R.id.dialogTitleText);
		dialogCustomTitle.setText(title);
		return dialog;
	}
	
	/**
	 * Same feature order as setDialogContentAndCustomTitle, but with the search title layout and
	 * its own title text id.
	 */
	private Dialog setSearchDialogContentAndProgressSpinner(Dialog dialog, View dialogContent, String title){
		//add features, set the view content and set title
		dialog.getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		dialog.setContentView(dialogContent);
		dialog.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.dialog_search_custom_title);

		
		TextView dialogCustomTitle = (TextView) dialog.findViewById(R.id.dialogSearchTitleText);
		dialogCustomTitle.setText(title);
		return dialog;
	}
	
	/**
	 * Dismisses every open dialog and records which one was open, and on which page, under fixed
	 * bundle keys. Any restore code must use the same key strings. The spinner is dismissed
	 * without being recorded.
	 */
	private Bundle saveState(Bundle outState) {
		//use to find open or active windows that need to be closed
		if (Constants.DEBUG)
			Log.d("XanEduReaderActivity", "Saving State Bundle");
		
		//look for open dialogs
		if (mSpinnerView != null && mSpinnerView.isShowing()){
			mSpinnerView.dismiss();
		}

		if (mTocDialog != null && mTocDialog.isShowing()){
			outState.putBoolean("xanedu.dialog.toc", true);
			mTocDialog.dismiss();
		}

		if (mActionWarningDialog != null && mActionWarningDialog.isShowing()){
			mActionWarningDialog.dismiss();
		}

		if (mCommentsAndHighlightsDialog != null && mCommentsAndHighlightsDialog.isShowing()){
			// The comment flipper's tag is 0 for home, 1 for article and 2 for pack. The orphaned
			// view also sets 2, so it is saved under the coursepack key. The unboxing throws if
			// the tag is null, so every path that shows this dialog must set the tag first.
			int page = (Integer) mCommentFlipper.getTag();
			switch (page){
			case 0:
				outState.putBoolean("xanedu.dialog.notes.home", true);
				break;
			case 1:
				outState.putBoolean("xanedu.dialog.notes.article", true);
				break;
			case 2:
				outState.putBoolean("xanedu.dialog.notes.coursepack", true);
			}
			mCommentsAndHighlightsDialog.dismiss();
		}

		if (mUberNoteDialog != null && mUberNoteDialog.isShowing()){
			outState.putBoolean("xanedu.dialog.ubernote", true);
			mUberNoteDialog.dismiss();
		}

		if (mImageDialog != null && mImageDialog.isShowing()){
			//save image view state
			outState.putParcelable("xanedu.dialog.image.state", mImageManipulator.onSaveInstanceState());
			outState.putBoolean("xanedu.dialog.image", true);
			mImageDialog.dismiss();
		}

		if (mCollabCommentStickyView != null && mCollabCommentStickyView.isShowing()){
			outState.putBoolean("xanedu.dialog.collab.comment", true);
			//save sticky object
			outState.putSerializable("xanedu.dialog.collab.comment.state", mStickyOnScreen);
			mCollabCommentStickyView.dismiss();
		}

		if (mCreateCommentStickyView != null && mCreateCommentStickyView.isShowing()){
			outState.putBoolean("xanedu.dialog.user.comment", true);
			//save sticky object
			outState.putSerializable("xanedu.dialog.user.comment.state", mStickyOnScreen);
			mCreateCommentStickyView.dismiss();
		}

		if (mUserCommentStickyView != null && mUserCommentStickyView.isShowing()){
			outState.putBoolean("xanedu.dialog.user.comment", true);
			//save sticky object
			outState.putSerializable("xanedu.dialog.user.comment.state", mStickyOnScreen);
			mUserCommentStickyView.dismiss();
		}

		if (mSettingsDialog != null && mSettingsDialog.isShowing()){
			//added to state bundle
			int page = (Integer) mSettingsFlipper.getTag(R.layout.settings_flipper);
			switch (page){
			case 0:
				outState.putBoolean("xanedu.dialog.settings.home", true);
				break;
			case 1:
				//added to state bundle
				outState.putBoolean("xanedu.dialog.settings.label.edit", true);
				// Set to 1 to 5 by showSettingsEditLabelView, or 0 for an unmatched container id.
				// It is used directly as an array index.
				int labelId = (Integer) mSettingsFlipper.getTag(R.string.clear);
				outState.putInt("xanedu.dialog.settings.label.state", Constants.SETTINGS_COLOR_CONTAINERS[labelId]);
				break;
			case 2:
				//added to state bundle
				outState.putBoolean("xanedu.dialog.settings.nick.edit", true);
			}
			mSettingsDialog.dismiss();
		}

		if (mSearchDialog != null && mSearchDialog.isShowing()){
			outState.putBoolean("xanedu.dialog.search", true);
			//saves Current Search Term so that it can be added to the search box
			outState.putString("xanedu.dialog.search.state", mCurrentSearchTerm);
			//unregister a busy searcher
			if (XanModel.getInstance().isEPubSearcherBusy()){
				XanModel.getInstance().unregisterEPubSearcher();
			}
			mSearchDialog.dismiss();
		}

		//sync
		if (XanModel.getInstance().isSyncBusy()){
			//unregister a busy sync and remember it
			XanModel.getInstance().unregisterSync();
			outState.putBoolean("xanedu.syncing", true);
		}
		
		if (mChangeColorDialog != null && mChangeColorDialog.isShowing()){
			mChangeColorDialog.dismiss();
		}

		if (mShareAndExportDialog != null && mShareAndExportDialog.isShowing()){
			//save page
			Integer page = (Integer) mShareAndExportFlipper.getTag();
			switch (page){
				case 0:
					outState.putBoolean("xanedu.state.dialog.action.home", true);
					break;
				case 1:
					outState.putBoolean("xanedu.state.dialog.action.share", true);
					break;
				case 2:
					outState.putBoolean("xanedu.state.dialog.action.export", true);
					break;
				case 3:
					outState.putBoolean("xanedu.state.dialog.action.print", true);
					break;
			}
			
			mShareAndExportDialog.dismiss();
		}

		if (mPDFDialog != null && mPDFDialog.isShowing()){
			outState.putBoolean("xanedu.dialog.pdf", true);
			mPDFDialog.dismiss();
		}

		//check if magic back has backing array to save
		if (!mMagicBackQueue.isEmpty()){
			outState.putParcelableArrayList("xanedu.state.magic.back.queue", mMagicBackQueue.getBackingList());
		}

		return outState;
	}
}
