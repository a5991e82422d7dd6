package com.DormeDex.reader;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.DormeDex.R;
import com.DormeDex.account.classes.XanCredentials;
import com.DormeDex.foxit.v6.backend.PdfContainer6;
import com.DormeDex.model.AnalyticsApi;
import com.DormeDex.model.BookshelfItem;
import com.DormeDex.model.EPubSearcherInterface;
import com.DormeDex.model.SyncInterface;
import com.DormeDex.model.XanModel;
import com.DormeDex.model.XanModelDB;
import com.DormeDex.reader.classes.ViewController;
import com.DormeDex.reader.classes.helpers.CollabNoteAgent;
import com.DormeDex.reader.classes.helpers.Collaborator;
import com.DormeDex.reader.classes.helpers.EPubAgent;
import com.DormeDex.reader.classes.helpers.EPubInfoObject;
import com.DormeDex.reader.classes.helpers.ExpandableSearchListAdapter;
import com.DormeDex.reader.classes.helpers.LocalUser;
import com.DormeDex.reader.classes.helpers.LocalUserNoteAgent;
import com.DormeDex.reader.classes.helpers.NotesAndCommentsMenuController;
import com.DormeDex.reader.classes.helpers.PdfSearchArrayAdapter;
import com.DormeDex.reader.classes.helpers.PdfSearchResult;
import com.DormeDex.reader.classes.helpers.SearchArrayAdapter;
import com.DormeDex.reader.classes.helpers.SearchResultWrapper;
import com.DormeDex.reader.classes.helpers.SettingsMenuController;
import com.DormeDex.reader.classes.helpers.ShareAndExportMenuController;
import com.DormeDex.reader.classes.helpers.Sticky;
import com.DormeDex.reader.classes.helpers.XHTMLSearchResult;
import com.DormeDex.reader.classes.helpers.XanEduDbAgent;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.interfaces.ListenerInterface;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reader screen that also receives touch, seek bar, dialog dismiss, pack search and sync
 * callbacks. Search and sync results come back through the methods of this class and through
 * mHandler.
 */
public class XanEduReaderActivity<ReaderActivity> extends Activity
		implements OnTouchListener, OnLongClickListener,
		ListenerInterface, OnDismissListener, OnSeekBarChangeListener,
		EPubSearcherInterface, SyncInterface{

	private ViewController mController;

	private EPubAgent mEPubAgent;
	private EPubInfoObject mEPubInfo;
	private XanEduDbAgent mDbAgent;

	private LocalUserNoteAgent mLocalUserNotesAgent;
	private CollabNoteAgent mCollabAgent;

	private XanCredentials mCreds;
	private String mCoursePackID;
	private SharedPreferences.Editor mEditor;

	private ArrayList<Collaborator> mCollabs = new ArrayList<Collaborator>();
	public ArrayList<Sticky> mStickys = new ArrayList<Sticky>();
	private LocalUser mLocalUser = new LocalUser();
	public boolean mIsManual =false;

	public boolean mIsSingleColumnClassDevice; //indicates if a particular device uses a single-column layout in landscape mode.

	public Dialog mTocDialog;
	private SettingsMenuController mSettingsMenu;

	private Dialog mSearchDialog;
	private View mSearchView;
	private EditText mEditSearch;
	private ImageButton mSearchButton;
	private ExpandableSearchListAdapter mSearchAdapter;
	public ProgressBar mSearchSpinner;
	private String mCurrentSearchTerm;

	private PdfContainer6 mPDFDoc;




	private ProgressDialog mSpinnerView;

	private String mXanUserName="";

	private ShareAndExportMenuController mShareAndExportMenu;
	private NotesAndCommentsMenuController mCollabMenu;
	private String mDisplayOrientation;



	private void setupShareAndExportMenu() {
		mShareAndExportMenu=new ShareAndExportMenuController(this, mCollabs, mLocalUser, mHandler, mDbAgent, mEPubAgent);
	}

	private void setupCollabMenu() {
		mCollabMenu=new NotesAndCommentsMenuController(this, mCollabs, mLocalUser, mHandler, mEPubAgent);
	}

	private void setupSettingsMenu() {
		mSettingsMenu=new SettingsMenuController(this, mHandler, mLocalUser);
		mSettingsMenu.setShowSync(true);
	}

	private void showTOCDialog(){
		mTocDialog=new Dialog(this, R.style.TOCStyle);

		mTocDialog.setContentView(doTableOfContentsListView());
		mTocDialog.setTitle("Table Of Contents");
		mTocDialog.setCanceledOnTouchOutside(true);

		// Window attributes are changed on the copy and written back with setAttributes, so the
		// new size takes effect.
		WindowManager.LayoutParams params=mTocDialog.getWindow().getAttributes();
		mTocDialog.getWindow().setAttributes(setMenuDialogParams(params, 4));
		mTocDialog.show();

	}
	private void showOverCharacterLimitDialog() {

		TextView title = new TextView(this);
		title.setText("Comment Warning");
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTypeface(null, Typeface.BOLD);
		title.setTextSize(20);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("This comment is over the character limit, please reduce the number of characters before saving.")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		builder.setCustomTitle(title);
		// All warning dialogs share mActionWarningDialog. Each call replaces the reference without
		// dismissing the earlier dialog.
		mActionWarningDialog = builder.create();
		mActionWarningDialog.setCanceledOnTouchOutside(true);
		mActionWarningDialog.show();

	}

	private Dialog mActionWarningDialog;

	private void showActionWarningDialog(String title, String message) {
		TextView popupTitle = new TextView(this);
		// A null title or message falls back to the string resources.
		if (title == null){
			popupTitle.setText(R.string.action_warning_dialog_title);
		}else{
			popupTitle.setText(title);
		}
		popupTitle.setPadding(10, 10, 10, 10);
		popupTitle.setGravity(Gravity.CENTER);
		popupTitle.setTypeface(null, Typeface.BOLD);
		popupTitle.setTextSize(20);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);


		if (message == null){
			builder.setMessage(R.string.action_warning_dialog_message);
		}else{
			builder.setMessage(message);
		}
		builder.setCustomTitle(popupTitle);
		mActionWarningDialog = builder.create();
		mActionWarningDialog.setCanceledOnTouchOutside(true);
		mActionWarningDialog.show();
	}



	private void showPrintRestrictionDialog(){
		TextView popupTitle = new TextView(this);
		popupTitle.setText(R.string.print_warning_dialog_title);
		popupTitle.setPadding(10,10,10,10);
		popupTitle.setGravity(Gravity.CENTER);
		popupTitle.setTypeface(null, Typeface.BOLD);
		popupTitle.setTextSize(20);


		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.print_warning_dialog_message)
		.setCustomTitle(popupTitle);
		mActionWarningDialog = builder.create();
		mActionWarningDialog.setCanceledOnTouchOutside(true);
		mActionWarningDialog.show();

	}





	/**
	 * Displays the Search dialog
	 */
	private void showSearchDialog(){


		mSearchDialog=new Dialog(this, R.style.TOCStyle){

			@Override
			public void onBackPressed() {

				// A search still running is stopped and unregistered before the dialog closes.
				if (XanModel.getInstance().isEPubSearcherBusy()){
					XanModel.getInstance().stopEPubSearcher();
					XanModel.getInstance().unregisterEPubSearcher();
				}

				// A null field is stored as "", so the saved term is never null.
				mCurrentSearchTerm=mEditSearch.getText()!=null? mEditSearch.getText().toString() : "";
				mEditor.putString("search_term_current", mCurrentSearchTerm);
				mEditor.commit();
				dismiss();
			}
		};
		mSearchView=getLayoutInflater().inflate(R.layout.expandable_search_view, null);
		mSearchButton=(ImageButton) mSearchView.findViewById(R.id.search_icon);

		mEditSearch=(EditText) mSearchView.findViewById(R.id.search_edit_text);

		// While an earlier search is still busy, the keyboard is kept down on reopen.
		if (XanModel.getInstance().isEPubSearcherBusy()){
			killInputMethod(mEditSearch);
		}

		// Restores the last term, which was kept in mCurrentSearchTerm and in preferences.
		mEditSearch.append(mCurrentSearchTerm);

		final ExpandableListView lv=(ExpandableListView) mSearchView.findViewById(R.id.expandable_search_list);
		final TextView nr=(TextView) mSearchView.findViewById(R.id.no_search_results);


		mEditSearch.setHint(R.string.search_pack_hint);

		final EPubSearcherInterface searcherInterface = this;
		mSearchButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The field is disabled before the term is read, whether or not a search then
				// starts.
				mEditSearch.setEnabled(false);
				Editable et=mEditSearch.getText();

				if (et!=null){
					mSearchSpinner=(ProgressBar)mSearchDialog.findViewById(R.id.search_progress_bar);
					if (mSearchSpinner.getVisibility()!=View.VISIBLE){
						mSearchSpinner.setVisibility(View.VISIBLE);
					}

					mCurrentSearchTerm=et.toString();
					killInputMethod(mEditSearch);
					lv.setVisibility(View.GONE);
					nr.setVisibility(View.GONE);

					if (mSearchAdapter!=null){
						mSearchAdapter.clear();
					}

					// Results are delivered later through searcherInterface, which is this
					// activity, and through mHandler.
					XanModel.getInstance().startEPubSearcherForPack(searcherInterface, mHandler, mEPubInfo, mCoursePackID, mCurrentSearchTerm);

				}else{
					mCurrentSearchTerm="";
				}


				// The term is saved on every click. If the field was null, it is saved as "".
				mEditor.putString("search_term_current", mCurrentSearchTerm);
				mEditor.commit();
			}
		});

		mEditSearch.setOnEditorActionListener(new OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView textField, int actionId, KeyEvent event) {
				mEditSearch.setEnabled(false);
				CharSequence et = textField.getText();



				// Only the IME search action starts a search. Any other action clears the saved
				// term and returns false, so the event is not consumed.
				if (actionId==EditorInfo.IME_ACTION_SEARCH && et!=null){
					mSearchSpinner=(ProgressBar)mSearchDialog.findViewById(R.id.search_progress_bar);
					if (mSearchSpinner.getVisibility()!=View.VISIBLE){
						mSearchSpinner.setVisibility(View.VISIBLE);
					}
					mCurrentSearchTerm=et.toString();
					killInputMethod(mEditSearch);
					lv.setVisibility(View.GONE);
					nr.setVisibility(View.GONE);

					if (mSearchAdapter!=null){
						mSearchAdapter.clear();
					}


					XanModel.getInstance().startEPubSearcherForPack(searcherInterface, mHandler, mEPubInfo, mCoursePackID, mCurrentSearchTerm);

					mEditor.putString("search_term_current", mCurrentSearchTerm);
					mEditor.commit();
					return true;
				}else{
					mCurrentSearchTerm="";

					mEditor.putString("search_term_current", mCurrentSearchTerm);
					mEditor.commit();
					return false;
				}

			}

		});

		mSearchDialog=setSearchDialogContentAndProgressSpinner(mSearchDialog, mSearchView, "Search");



		mSearchDialog.setCanceledOnTouchOutside(true);

		// Cancel stops a running search and posts message 88, but unlike the back key it does not
		// save the term.
		mSearchDialog.setOnCancelListener(new OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				if (XanModel.getInstance().isEPubSearcherBusy()){
					XanModel.getInstance().stopEPubSearcher();
					XanModel.getInstance().unregisterEPubSearcher();
				}

				mHandler.sendMessage(Message.obtain(mHandler, 88));
			}

		});


		WindowManager.LayoutParams params=mSearchDialog.getWindow().getAttributes();
		params=setMenuDialogParams(params, 5);



		mSearchDialog.getWindow().setAttributes(params);

		mSearchDialog.show();


	}



	private void performSyncAction(){

		executeSync();
	}


	private void executeSync(){
		//create Notes File
		mLocalUserNotesAgent.createNotesFile(mLocalUser.notesList,
				mDbAgent.getUberNoteByPackId(mEPubAgent.getPackID()),
				mDbAgent.getUberNoteDateByPackId(mEPubAgent.getPackID()));

		XanModel.getInstance().startSync(this, mHandler, mCoursePackID);
	}

	@Override
	public void finishedSync(int errorOrSuccess, String errorMessage) {
		
		// Any nonzero value is an error and is only logged. The spinner is dismissed and its title
		// cleared in both cases.
		if (errorOrSuccess != 0)
		{
			Log.d("XanEduReaderActivity", "Sync finished with error: "+ errorMessage);
		}

		mSpinnerView.dismiss();
		mSpinnerView.setTitle("");

	}



	/**
	 * Reloads the collaborator and local user notes, then redraws highlights and stickys.
	 */
	private void reloadNotesAndHighlights(){


		// Existing highlights and stickys are cleared before the collab lists are replaced, so
		// nothing drawn from the old lists stays on screen.
		clearAllHighlightsAndStickys();


		mEPubInfo.reloadCollabs(this);
		mCollabs= mEPubInfo.mCollabs;
		mCollabAgent = mEPubInfo.mCollabAgent;
		mStickys = mEPubInfo.mStickys;


		// mIsManual is only ever set true here, never reset.
		if ("manual".equalsIgnoreCase(mEPubAgent.getPackID())){
			mIsManual=true;
		}

		// A failure while loading local notes is logged and swallowed. The steps below still run
		// with whatever the agent holds.
		try{
			mLocalUserNotesAgent.populateLocalUserNotes(mEPubAgent.getPackID());
			String masterNote =mLocalUserNotesAgent.getLocalUserMasterNote();
			if (masterNote!=null){
				String masterNoteDate =mLocalUserNotesAgent.getLocalUserMasterNoteDate();
				// The database uber note is updated only when both the note and its date are
				// non-null.
				if (masterNoteDate!=null){
					//Update database
					mDbAgent.updateUberNote(mEPubAgent.getPackID(), masterNote, masterNoteDate);
				}
			}


		}catch (Exception e){
			Log.d("XanEduReaderActivity", e.toString());
		}

		mLocalUser.notesList=mLocalUserNotesAgent.getLocalUserXanNotes();

		// notesList must not be null here.
		mLocalUser.hasNotes =!(mLocalUser.notesList.isEmpty());

		// Local stickys are added before the refresh, so they are drawn with the collab ones.
		addLocalUserStickys();
		refreshAllChapterHighlights();
		refreshStickys();

	}





	/**
	 * Takes the PDF search results, extracts the information and populates the search list view.
	 * By implementing the ArrayList<PdfSearchResult> into the ListView the result text can be in one text field.
	 */
	private void performPdfSearch(){
		// A null result list means the search threw. showPdfSearchListView shows an error row for
		// null and a "No Results" row for an empty list, so keep null and empty apart.
		ArrayList<PdfSearchResult> searchResults = new ArrayList<PdfSearchResult>();

		try{
			searchResults = mPDFDoc.searchArticle(mCurrentSearchTerm);
		} catch (Exception e) {
			e.printStackTrace();
			//reload the current chunk
			recoverPdf();
			searchResults = null;
		}

		if (searchResults!=null){
			// The search runs over the loaded chunk only, so every hit gets the current chapter's
			// title and spine key. Null entries are skipped.
			for (PdfSearchResult result : searchResults){
				if (result!=null){
					result.setPageTitle(mEPubAgent.getChapterTitle(mEPubAgent.getCurrentChapterIndex()));
					result.setChapSpineKey((String) mEPubAgent.getSpine().get(mEPubAgent.getCurrentChapterIndex()));  //get chapter href and relevant info
				}
			}
		}

		showPdfSearchListView(searchResults);

	}

	private void recoverPdf(){
		// Uses mController's chapter index, not mEPubAgent's, to find the chunk to reload.
		int chapterIndex = mController.getCurrentChapterIndex();
		String chapterHref = (String) mEPubAgent.getSpine().get(chapterIndex); //spine id of the current chapter
		String href = getPdfPath(mEPubAgent.getManifest().getHrefById(chapterHref)); //get path to current chunk

		initPdfView(href);
	}




	/**
	 * Creates and populates the Search ListView.
	 * @param currentSearchResults
	 */
	private void createSearchResultsList(String currentSearchResults){

		ArrayList<XHTMLSearchResult> searchResults=getSearchResultsFromXml(currentSearchResults);

		showSearchListView(searchResults);

	}
	
	
	private void logSearchWhenListViewItemClicked(SearchResultWrapper wrapper) {
		String searchTerm = mEditSearch.getText().toString();
		// The field's current text is logged as the search term. It may differ from
		// mCurrentSearchTerm if it was edited after the search.
		String resultText = wrapper.getResultText(searchTerm, 30);
		BookshelfItem bookshelfItem = XanModelDB.getInstance().getBookshelfItem(mCoursePackID);
		// Stays "" when the wrapper is neither PDF nor XHTML.
		String chapterTitle = "";
		if (wrapper.isPDF()) {
			chapterTitle = wrapper._pdfSearchResults.getPageTitle();
		} else if (wrapper.isXhtml()) {
			chapterTitle = wrapper._xhtmlSearchResults.htmlTitle;
		}
		// bookshelfItem must be found for mCoursePackID.
		AnalyticsApi.logSearch(searchTerm, resultText, chapterTitle, "yes", mCreds.getUserID(), mXanUserName,
				bookshelfItem.getCustomerId(), bookshelfItem.getSBCustomerId(), mCoursePackID, bookshelfItem.getMbId());
	}


	private void showSearchListView(Hashtable<String, ArrayList<SearchResultWrapper>> searchResults){

		final ExpandableListView lv=(ExpandableListView) mSearchView.findViewById(R.id.expandable_search_list);

		lv.setOnChildClickListener(new OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				SearchResultWrapper wrapper=(SearchResultWrapper) v.getTag();

				if (Constants.DEBUG) Log.d("XanEduReaderActivity", wrapper.toString());

				logSearchWhenListViewItemClicked(wrapper);
				gotoSearchResult(wrapper);

				// Returning false leaves the click unconsumed.
				return false;
			}

		});


		if (!searchResults.isEmpty()){

			mSearchAdapter=new ExpandableSearchListAdapter(this, searchResults);
			lv.setAdapter(mSearchAdapter);

		}else{


			lv.setVisibility(View.GONE);
			TextView nr=(TextView) mSearchView.findViewById(R.id.no_search_results);
			nr.setVisibility(View.VISIBLE);
		}

		// Groups are expanded by position 0 to count-1, one per key.
		int groupCount=searchResults.keySet().size();
		for (int i=0; i< groupCount; i++){
			lv.expandGroup(i);
		}

		lv.setVisibility(View.VISIBLE);


	}


	private void showSearchListView(ArrayList<XHTMLSearchResult> searchResults){


		final ListView lv=(ListView) mSearchView.findViewById(R.id.search_list);


		lv.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				XHTMLSearchResult result=(XHTMLSearchResult) v.getTag();

				if (Constants.DEBUG) Log.d("XanEduReaderActivity", result.toString());


				logSearchWhenListViewItemClicked(new SearchResultWrapper(result));
				gotoSearchResult(result);

			}

		});


		if (!searchResults.isEmpty()){
			SearchArrayAdapter adapter = new SearchArrayAdapter(this, R.layout.search_list_items, searchResults, mCurrentSearchTerm);
			lv.setAdapter(adapter);

		}else{
			// With no hits, a single text row replaces the results adapter.
			String[] nr=new String[1];
			nr[0]="No Results Found for Search Term";

			lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nr));
		}

		// The spinner is hidden only if a search click has already looked it up.
		if (mSearchSpinner!=null){
			if (mSearchSpinner.getVisibility()==View.VISIBLE){
				mSearchSpinner.setVisibility(View.GONE);
			}
		}

		lv.setVisibility(View.VISIBLE);


	}


	private void showPdfSearchListView(ArrayList<PdfSearchResult> searchResults){

		final ListView lv=(ListView) mSearchView.findViewById(R.id.search_list);

		lv.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				PdfSearchResult pdfResult = (PdfSearchResult) v.getTag();
				if (Constants.DEBUG) Log.d("XanEduReaderActivity", pdfResult.toString());

				logSearchWhenListViewItemClicked(new SearchResultWrapper(pdfResult));
				gotoPdfSearchResult(pdfResult);

			}

		});

		if (searchResults!=null){
			if (!searchResults.isEmpty()){
				PdfSearchArrayAdapter adapter = new PdfSearchArrayAdapter(this, R.layout.search_list_items, searchResults, mCurrentSearchTerm);
				lv.setAdapter(adapter);
			}else{
				lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[] {"No Results Found for Search Term"}));
			}
		}else{
			lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[] {"Error occurred during search, please try again."}));
		}

		if (mSearchSpinner!=null){
			if (mSearchSpinner.getVisibility()==View.VISIBLE){
				mSearchSpinner.setVisibility(View.GONE);
			}
		}

		lv.setVisibility(View.VISIBLE);
	}


	/**
	 * Goto the page of the search result text clicked
	 * @param pdfResult
	 */
	protected void gotoPdfSearchResult(PdfSearchResult pdfResult){

		// The search dialog is closed before navigating, so the page change is not hidden behind
		// it.
		if (mSearchDialog!=null){
			if (mSearchDialog.isShowing()){
				mSearchDialog.dismiss();
			}
		}
		String chapterHref = mEPubAgent.getManifest().getHrefById(pdfResult.getChapSpineKey());
		String ref = getPdfPath(mEPubAgent.getManifest().getHrefById(pdfResult.getChapSpineKey()));

		// If the loaded PDF already belongs to the hit's chapter, it jumps within it. Otherwise
		// the chunk is loaded at the hit's page. Observers are notified on both paths.
		if (mPDFDoc!=null && mPDFDoc.getCurrentUrl().contains(chapterHref)){
			mController._gotoPdfPage = true;
			mController.gotoPdfPage(mPDFDoc, pdfResult.getPage());
		}else{
			loadNextPdfFromLink(ref, pdfResult.getPage());
		}
		mController.notifyObservers();

	}



	/**
	 * Maps a page index to the page that starts its spread. Example: in two-column landscape, page
	 * 5 gives 4, page 4 stays 4 and page 0 stays 0. In portrait, or on a single-column device, the
	 * page is returned unchanged.
	 */
	private int correctForLandscapePaging(int page){
		int updatedPage = page;

		if ("landscape".equalsIgnoreCase(mDisplayOrientation) && !mIsSingleColumnClassDevice){
			//in two-column landscape layout, odd pages are moved back by one
			if (page>0 && page%2!=0){
				updatedPage=page-1;
			}
		}
		
		return updatedPage;
	}

}
