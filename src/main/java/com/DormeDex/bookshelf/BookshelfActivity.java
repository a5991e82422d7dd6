/*
 * Shows the user's course packs as a shelf or a list, and hosts the action-bar dialogs for
 * settings, library search, app info, privacy text and first-run nickname entry. Book lists come
 * from the XanModel singleton, filtered by login state and the "SharedBook" entries in the
 * Constants config maps, and are pushed into BookshelfAdapter in onCreate, in onResume and
 * whenever the model's callbacks (the implemented interfaces) report back. Search and settings
 * navigation post messages to mHandler, which rebuilds title-keyed search results or flips the
 * settings ViewFlipper. Open dialogs are recorded into the saved-state Bundle and dismissed in
 * onSaveInstanceState, then rebuilt from that Bundle in the next onPrepareOptionsMenu. Opening a
 * book starts the reader activity by class name, passing the pack's folder inside the private
 * "epubs" directory.
 */
package com.DormeDex.bookshelf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ViewFlipper;

import com.DormeDex.R;
import com.DormeDex.account.classes.XanCredentials;
import com.DormeDex.bookshelf.classes.BookshelfAdapter;
import com.DormeDex.model.BookshelfItem;
import com.DormeDex.model.DevourerInterface;
import com.DormeDex.model.EPubSearcherInterface;
import com.DormeDex.model.LoginInterface;
import com.DormeDex.model.MyXanEduInfoInterface;
import com.DormeDex.model.XanModel;
import com.DormeDex.model.XanModelDB;
import com.DormeDex.reader.classes.helpers.ExpandableSearchListAdapter;
import com.DormeDex.reader.classes.helpers.LocalUser;
import com.DormeDex.reader.classes.helpers.SearchResultWrapper;
import com.DormeDex.reader.classes.helpers.SettingsMenuController;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.utils.FileUtils;
import com.DormeDex.reader.utils.Utils;
import com.DormeDex.structure.XanEpub;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * The bookshelf screen, which also receives the model's download, info-sync, login and search
 * callbacks.
 */
public class BookshelfActivity extends PermissionActivity implements OnDismissListener, DevourerInterface, MyXanEduInfoInterface, LoginInterface, EPubSearcherInterface {

	private static final boolean DEBUG_LOCAL = true;
	private static final String TAG = "BookshelfActivity";

	/**
	 * Key in the "preferences" file holding BOOKSHELF_SHELF or BOOKSHELF_LIST; it is written on
	 * first launch and on every mode toggle.
	 */
	public static final String PREFS_BOOKSHELF_VIEW_TYPE = "prefs_bookshelf_view_type";
	/**
	 * Read in onResume to reopen a book when the reader-active flag is still true.
	 */
	public static final String PREFS_COURSE_PACK_ID = "CoursePackID";
	public static final String PREFS_COVER_IMAGE = "CoverImage";
	public static final String PREFS_TITLE_NAME = "TitleName";

	/**
	 * BOOKSHELF_SHELF and BOOKSHELF_LIST are passed to BookshelfAdapter and also pick which of the
	 * four action-bar menus is inflated.
	 */
	protected ListView bookshelfListView;

	//Parameters to BookshelfAdapter
	public static final int BOOKSHELF_SHELF = 1;
	public static final int BOOKSHELF_LIST = 2;

	/**
	 * Stays 0 until onCreate loads it from preferences; afterwards it always holds one of the two
	 * BOOKSHELF_ values.
	 */
	private int mBookshelfMode = 0;
	
	//Dialog Types
	private static final int DIALOG_SEARCH = 1;
	/**
	 * These values are passed to setMenuDialogParams as menuType, alongside 0 for the settings and
	 * info dialogs. On tablets any type above DIALOG_TYPE_PRIVACY other than DIALOG_SEARCH gets
	 * WRAP_CONTENT height, so 0 and 127 wrap, while -255 and -300 get a fixed height.
	 */
	private static final int DIALOG_TYPE_ABOUT = 127;
	private static final int DIALOG_TYPE_PRIVACY = -255;
	private static final int DIALOG_TYPE_COVER_CONFRM = -300;

	//Dialog Padding
	private static final int DIALOG_PADDING_X = 8;

	//Save Instance State Keys
	private static final String STATE_BOOKSHELF_IN_EDIT_MODE = "xanedu.bookshelf.edit.mode";
	/**
	 * Bundle keys written by saveBookshelfState. Most are presence flags, so restoreDialogState
	 * tests containsKey rather than reading the stored value.
	 */
	private static final String STATE_DIALOG_DELETE_ACTIVE = "xanedu.dialog.delete.active";
	private static final String STATE_DIALOG_DELETE_CPID = "xanedu.dialog.delete.cpid";
	private static final String STATE_DIALOG_SETTINGS_HOME = "xanedu.settings.home";
	private static final String STATE_DIALOG_SETTINGS_LABEL_EDIT = "xanedu.settings.label.edit";
	private static final String STATE_SETTINGS_LABEL_DATA_KEY = "xanedu.dialog.settings.label.state";
	private static final String STATE_DIALOG_SETTINGS_NICKNAME_EDIT = "xanedu.settings.nick.edit";
	private static final String STATE_DIALOG_XAN = "xanedu.dialog.xan";
	private static final String STATE_DIALOG_XAN_ABOUT = "xanedu.dialog.xan.about";
	private static final String STATE_DIALOG_XAN_PRIVACY = "xanedu.dialog.xan.privacy";
	private static final String STATE_DIALOG_SEARCH = "xanedu.dialog.search";
	private static final String STATE_TEMP_NICKNAME = "xanedu.dialog.temp.nickname";
	
	/**
	 * Page markers stored on mSettingsFlipper under the R.layout.settings_flipper tag, so
	 * saveBookshelfState can tell which settings page is showing; SETTINGS_HOME_VIEW also serves
	 * as child index 0 and as menuType 0.
	 */
	private static final int SETTINGS_HOME_VIEW = 0;
	private static final int SETTINGS_COLOR_VIEW = 1;
	private static final int SETTINGS_NICKNAME_VIEW = 2;
	
	/**
	 * Rebuilt on every showSettingsViewHome call, together with mSettingsFlipper.
	 */
	private Dialog mSettingsDialog;
	private ViewFlipper mSettingsFlipper;
	/**
	 * Must be created by setupSettingsMenu before showSettingsViewHome, which reads its home view.
	 */
	private SettingsMenuController mSettingsMenu;
	/**
	 * Shared by the info dialog and the cover-confirm dialog, so it holds whichever was built
	 * last.
	 */
	private Dialog mXanDialog;
	private Dialog mAboutDialog;
	private Dialog mPrivacyPolicyDialog;
	private WebView mWebView;
	private Dialog mSearchDialog;
	/**
	 * Prefilled into the search box on each dialog build and persisted under "search_term_current"
	 * so a recreated activity can restore it.
	 */
	private String mCurrentSearchTerm = "";
	private EditText mEditSearch;
	private ProgressBar mSearchSpinner;
	private ImageButton mSearchButton;
	/**
	 * Inflated anew for each search dialog; the handler looks up the results list inside it.
	 */
	private View mSearchView;
	/**
	 * The savedInstanceState from onCreate, never null there. onResume reads edit mode from it,
	 * and onPrepareOptionsMenu restores dialogs from it before restoreDialogState sets it to null,
	 * so dialog restore runs once.
	 */
	private Bundle mCurrentState;
	private View mAccountButton;
	
	protected String mCPID;

	public static final int DOWNLOAD_STATUS_ERROR = -1;
	public static final int DOWNLOAD_STATUS_IDLE = 0;
	public static final int DOWNLOAD_STATUS_RUNNING = 1;
	public static final int DOWNLOAD_STATUS_FINISHED = 2;

	protected int mDownloadStatus = DOWNLOAD_STATUS_IDLE;

	/**
	 * An empty user ID is treated throughout as "not logged in".
	 */
	private XanCredentials mCreds;

	protected BookshelfAdapter mBookshelfAdapter = null;
	/**
	 * Null until the first non-empty results arrive; each search-button press resets it so the
	 * next results build a fresh list through showSearchListView.
	 */
	protected ExpandableSearchListAdapter mSearchAdapter = null;

	private SharedPreferences mPrefs;
	/**
	 * One editor is reused for the whole activity, so each commit or apply also writes any puts
	 * left pending by earlier calls.
	 */
	private Editor mEditor;

	private boolean mIsSingleColumnDevice;
	/**
	 * Re-read from resources in onStart, onRestart and onResume; it chooses the small menus and
	 * the phone branch of dialog sizing.
	 */
	private boolean mIsPhone = false;
	public boolean mWarnLogIn = false;
	/**
	 * Set by onResume on the first anonymous visit so the account screen opens; later anonymous
	 * visits set mWarnLogIn instead.
	 */
	private boolean mForceLogIn = false;

	public AlertDialog mAlertDialog;
	protected AlertDialog mNickNameDialog = null;
	private EditText mNicknameEditText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaced with an empty bundle so mCurrentState is never null after onCreate.
		if (null == savedInstanceState) 
			savedInstanceState = new Bundle();

		setContentView(R.layout.bookshelf);

		// The action bar may be absent depending on the theme, so every use is null-checked.
		if(getActionBar() != null){
			getActionBar().setDisplayShowTitleEnabled(false);
		}

		// Forces the private sHasPermanentMenuKey flag to false through reflection so the action
		// bar shows its overflow button even on devices with a hardware menu key; any failure,
		// such as the field not existing, is silently ignored.
		try{
			ViewConfiguration config = ViewConfiguration.get(this);

			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

			if(menuKeyField != null) {
				menuKeyField.setAccessible(true);

				menuKeyField.setBoolean(config, false);
			}
		}
		catch(Exception e){}
		
		// Every preference this class reads or writes lives in the private "preferences" file.
		mPrefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		mEditor = mPrefs.edit();
		
		mCreds = new XanCredentials(this);
		
		//fix for naming issue
		if(mPrefs.contains("com.xanedu.reader.interfaces.Constants.xaneduLocalUserName")){
			Log.d(TAG, mPrefs.getString("com.xanedu.reader.interfaces.Constants.xaneduLocalUserName", "NO USERNAME"));
			// Copies the nickname stored under the com.xanedu-prefixed key to the
			// com.DormeDex-prefixed key read elsewhere in this class, defaulting to "Reader User",
			// then removes the first key so the move happens only once.
			mEditor.putString("com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName", mPrefs.getString("com.xanedu.reader.interfaces.Constants.xaneduLocalUserName", "Reader User"));
			mEditor.remove("com.xanedu.reader.interfaces.Constants.xaneduLocalUserName");
			mEditor.commit();
		}
		// On first launch the shelf layout is chosen and saved; otherwise the stored mode is used.
		if(!mPrefs.contains(PREFS_BOOKSHELF_VIEW_TYPE)){
			mBookshelfMode = BookshelfActivity.BOOKSHELF_SHELF;
			mEditor.putInt(PREFS_BOOKSHELF_VIEW_TYPE, BookshelfActivity.BOOKSHELF_SHELF);
			mEditor.commit();
		} else {
			mBookshelfMode = mPrefs.getInt(PREFS_BOOKSHELF_VIEW_TYPE, 
					BookshelfActivity.BOOKSHELF_SHELF);
		}

		// Logout timer, only for a logged-in user when the logout-timer config has "SharedBook". A
		// stored deadline already in the past clears the user ID and starts logout; a stored 0
		// means no deadline yet, so one is written.
		if(!mCreds.getUserID().isEmpty() && Constants.SPECIAL_APP_CONFIG_LOGOUT_TIMER.containsKey("SharedBook")) {
			long logOutTimer = mPrefs.getLong("log_out_timer", 0);
			if(logOutTimer > 0 && System.currentTimeMillis() > logOutTimer) {			
				mCreds.setUserID("");
				XanModel.getInstance().startLogout(null);
			} else if (logOutTimer == 0) {
				// expires 30 days from now
				mEditor.putLong("log_out_timer", System.currentTimeMillis() + 2592000000L);
				mEditor.apply();
			}
		}
		
		mIsSingleColumnDevice = Utils.isSingleColumnClassDevice(getResources());

		mIsPhone = getResources().getBoolean(R.bool.IsPhone);
		
		ArrayList<BookshelfItem> mBookshelfItems;
		
		// Picks the books to show. When login is not required, all items are shown after a
		// one-time created-at stamping; a logged-in user sees non-withdrawn items; an anonymous
		// user sees only non-withdrawn items whose CPID equals "manual", ignoring case. onResume
		// and the two model callbacks repeat this same selection.
		if(Constants.SPECIAL_APP_CONFIG_LOGIN_NOT_REQUIRED.containsKey("SharedBook")){
			ArrayList<BookshelfItem> addStamps = XanModel.getInstance().getBookshelfItems();
			if(!mPrefs.contains("set_created_at_for_existing")){
				// Stamps every existing item once; the "set_created_at_for_existing" flag is put
				// on the shared editor and written by its next commit or apply.
				setCreatedAtForExisting(addStamps);
			}
			mBookshelfItems = XanModel.getInstance().getBookshelfItems();
		} else {
			if(!mCreds.getUserID().isEmpty()){
				mBookshelfItems = XanModel.getInstance().getNonWithdrawnBookshelfItems();
			} else {
				mBookshelfItems = new ArrayList<BookshelfItem>();
	
				ArrayList<BookshelfItem> unfiltered = XanModel.getInstance().getNonWithdrawnBookshelfItems();
				for(BookshelfItem b: unfiltered){
					if(b.getCPID().equalsIgnoreCase("manual")){
						mBookshelfItems.add(b);
					}
				}
			}
		}
			
		// The adapter owns edit mode and the cancel-download dialog, both restored from saved
		// state in onResume.
		mBookshelfAdapter = new BookshelfAdapter(this, mBookshelfMode, mIsSingleColumnDevice, mBookshelfItems);
		bookshelfListView = (ListView) findViewById(R.id.listViewBookshelf);

		bookshelfListView.setAdapter(mBookshelfAdapter);

		mCurrentState = savedInstanceState;

		/* Get UUID */
		XanModel.getInstance().checkForUUID();

		// Only apps whose install-manual config has "SharedBook" get the manual check.
		if(Constants.SPECIAL_APP_CONFIG_INSTALL_MANUAL.containsKey("SharedBook")) {
			XanModel.getInstance().checkManual(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mIsPhone = getResources().getBoolean(R.bool.IsPhone);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mIsPhone = getResources().getBoolean(R.bool.IsPhone);
	}
	@Override
	protected void onResume() {

		super.onResume();

		// A null literal resolves to the EditText overload, the more specific one, so besides
		// hiding the keyboard this disables mSearchButton if a search dialog was built earlier.
		killInputMethod(null);

		mIsPhone = getResources().getBoolean(R.bool.IsPhone);

		// Same deadline test as in onCreate; here an expired deadline only starts logout and
		// leaves the stored user ID as it is.
		if(!mCreds.getUserID().isEmpty() && Constants.SPECIAL_APP_CONFIG_LOGOUT_TIMER.containsKey("SharedBook")) {
			long logOutTimer = mPrefs.getLong("log_out_timer", 0);
			if(logOutTimer > 0 && System.currentTimeMillis() > logOutTimer) {
				XanModel.getInstance().startLogout(null);
			} else if (logOutTimer == 0) {
				// expires 30 days from now
				mEditor.putLong("log_out_timer", System.currentTimeMillis() + 2592000000L);
				mEditor.apply();
			}
		}

		// Only when login is required and nobody is logged in. The first such resume writes
		// "log_in_nag" and forces the account screen; every later one shows the warning dialog
		// instead.
		if(mCreds.getUserID().isEmpty() && !Constants.SPECIAL_APP_CONFIG_LOGIN_NOT_REQUIRED.containsKey("SharedBook")){
			if(!mPrefs.contains("log_in_nag")){
				mEditor.putBoolean("log_in_nag", true);
				mEditor.apply();
				mForceLogIn = true;
			} else {
				mWarnLogIn = true;
			}
		}
		
		// A true reader-active flag reopens the pack stored under "CoursePackID" if that is
		// non-empty; otherwise the flag is written back as false explicitly.
		if(mPrefs.contains("com.DormeDex.reader.interfaces.Constants.readerActive") && mPrefs.getBoolean("com.DormeDex.reader.interfaces.Constants.readerActive", false)){
			String packId = mPrefs.getString(PREFS_COURSE_PACK_ID, "");
			if(packId != null && packId.length() > 0){
				launchReaderWithExistingPackID(packId);
			}
		} else {
			mEditor.putBoolean("com.DormeDex.reader.interfaces.Constants.readerActive", false);
			mEditor.commit();
		}
		
		// mCurrentState is still set here on the first resume, before onPrepareOptionsMenu clears
		// it, so edit mode and the cancel-download dialog come back from the saved bundle.
		if(null != mCurrentState){
			if(mCurrentState.containsKey(STATE_BOOKSHELF_IN_EDIT_MODE)){
				mBookshelfAdapter.setEditMode(mCurrentState.getBoolean(STATE_BOOKSHELF_IN_EDIT_MODE));
			}

			if(mCurrentState.containsKey(STATE_DIALOG_DELETE_ACTIVE)){
				mBookshelfAdapter.showCancelDownloadDialog(mCurrentState.getString(STATE_DIALOG_DELETE_CPID));
			}
		}

		// Recomputed on every resume with the same rules as onCreate, so books added or withdrawn
		// while away show up.
		ArrayList<BookshelfItem> mBookshelfItems;
		
		if(Constants.SPECIAL_APP_CONFIG_LOGIN_NOT_REQUIRED.containsKey("SharedBook")){
			mBookshelfItems = XanModel.getInstance().getBookshelfItems();
		} else {
			if(!mCreds.getUserID().isEmpty()){
				mBookshelfItems = XanModel.getInstance().getNonWithdrawnBookshelfItems();
			} else {
				mBookshelfItems = new ArrayList<BookshelfItem>();
	
				ArrayList<BookshelfItem> unfiltered = XanModel.getInstance().getNonWithdrawnBookshelfItems();
				for(BookshelfItem b: unfiltered){
					if(b.getCPID().equalsIgnoreCase("manual")){
						mBookshelfItems.add(b);
					}
				}
			}
		}
		
		mBookshelfAdapter.updateDataListing(mBookshelfItems);
		mBookshelfAdapter.notifyDataSetChanged();

		if(Constants.DEBUG){
			Log.wtf(TAG, "Bookshelf - onResume - List updated");
		}

		RelativeLayout uberParent = (RelativeLayout) findViewById(R.id.uberParent);
		getActionBar();

		// Server sync runs only when the model's info fetch is idle and a network exists. With
		// stored credentials it logs in first if needed, and finishedLogin then starts the sync;
		// if already logged in it adopts note files once and syncs directly. Without credentials
		// only login-not-required apps sync. The boolean passed to startMyXanEduInfo is true
		// exactly when login is not required.
		if(!XanModel.getInstance().isMyXanEduInfoBusy()){
			if(isNetworkAvailable()){
				if(!mCreds.getUsername().isEmpty() && !mCreds.getPassword().isEmpty()){
					if(!XanModel.getInstance().isLoggedIn()){
						XanModel.getInstance().startLogin(this, mCreds.getUsername(),mCreds.getPassword());
					} else {
						if(Constants.SPECIAL_APP_CONFIG_LOGIN_NOT_REQUIRED.containsKey("SharedBook")){
							if(!mPrefs.contains("adopt_existing_notes")){
								adoptExistingNotesFiles();
							}
							XanModel.getInstance().startMyXanEduInfo(this, true);
						} else {
							if(!mPrefs.contains("adopt_existing_notes")){
								adoptExistingNotesFiles();
							}
							XanModel.getInstance().startMyXanEduInfo(this, false);
						}
					}
				} else {
					/*for apps who do NOT require login but we want to pull from server*/
					if(Constants.SPECIAL_APP_CONFIG_LOGIN_NOT_REQUIRED.containsKey("SharedBook")){
						if(!mPrefs.contains("adopt_existing_notes")){
							adoptExistingNotesFiles();
						}
						XanModel.getInstance().startMyXanEduInfo(this, true);
					} 
				}
			}
		}

		else {
			// A fetch is already running, so this activity is only re-attached as its listener;
			// onPause detaches it.
			XanModel.getInstance().registerMyXanEduInfo(this);
		}

		/* Ask for login if necessary */
		if (mForceLogIn && !mPermissionsRequest) {
			launchAccount();
			mForceLogIn = mWarnLogIn = false;
		}
		if (mWarnLogIn && !mPermissionsRequest) {
			errorDialog(getString(R.string.log_in_warning_message),getString(R.string.log_in_warning_title));
			mWarnLogIn = false;
		}
		
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard for the whole window, since a dialog field may still hold focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		if(mNickNameDialog != null && mNickNameDialog.isShowing())
			mNickNameDialog.dismiss();
		// onResume registers this activity again if the fetch is still running when it returns.
		if(XanModel.getInstance().isMyXanEduInfoBusy()){
			XanModel.getInstance().unregisterMyXanEduInfo();
		}
	}

	/**
	 * Opens a pack without the master-notes dialog.
	 */
	public void launchReaderWithExistingPackID(String packID) {
		launchReaderWithExistingPackID(packID, false);
	}
	
	/**
	 * With the pack-open-confirm config set, a cover preview is shown first and its tap opens
	 * epub.pac_id; the packID argument is used only in the other branch.
	 */
	public void launchReaderWithExistingPackID(String packID, final XanEpub epub){
		if(Constants.SPECIAL_APP_CONFIG_PACK_OPEN_CONFIRM.containsKey("SharedBook")){
			doCoverConfirmDialog(epub);
		} else {
			launchReaderWithExistingPackID(packID, false);
		}
	}
	
	/**
	 * Builds the reader intent. The pack folder is the private "epubs" directory plus "/" plus the
	 * pack ID, for example ".../1234" for pack "1234"; the UUID extra is an explicit null String.
	 */
	private void launchReaderWithExistingPackID(String packID, boolean openMasterNotesDialog) {

		String epubPath = "";
		File epub;
		Intent intent = new Intent();

		File tmpDir = this.getDir("epubs", Context.MODE_PRIVATE);
		epubPath = tmpDir.getAbsolutePath() + "/" + packID;

		epub = new File(epubPath);

		intent.putExtra("com.DormeDex.reader.interfaces.Constants.ePubDir", epub);
		intent.putExtra("com.DormeDex.reader.interfaces.Constants.ePubUUID", (String) null);
		intent.putExtra("com.DormeDex.reader.interfaces.Constants.ePubPackId", packID);
		intent.putExtra("com.DormeDex.reader.interfaces.Constants.OPEN_MASTER_NOTES", openMasterNotesDialog);

		BookshelfItem book;
		try {
			book = XanModel.getInstance().getBookshelfItem(packID);

			// The reader reads these per-pack flags from preferences; "Y" becomes true and any
			// other value false.
			mEditor.putBoolean(packID + "_content_is_exportable", book.getPackExportable().equals("Y"));
			mEditor.putBoolean(packID + "_content_is_printable", book.getPackPrintable().equals("Y"));
			mEditor.commit();

			String launchClass = "com.DormeDex.reader.XanEduReaderActivity";

			// The reader is started by class name, so a missing class only prints a stack trace
			// and nothing opens.
			intent.setClass(this, Class.forName(launchClass));

			startActivity(intent);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tags each note file with the current user ID. A file whose path contains neither the ID nor
	 * a space is renamed from "name.xanedu" to "name <ID>.xanedu"; for example "pack42.xanedu"
	 * with ID "s9" becomes "pack42 s9.xanedu". With an empty ID, contains("") is true for every
	 * path, so nothing is renamed. Any exception is only logged, and the done-flag is written in
	 * every case, so this runs once.
	 */
	public void adoptExistingNotesFiles(){
		String studentID = mCreds.getUserID();
		try {
			File dir = this.getDir("local_user_notes", Context.MODE_PRIVATE);

			ArrayList<String> files = FileUtils.getCurrentDirList(dir);

			for(int i=0;i<files.size();i++){
				String current = files.get(i);
				Log.d(TAG, current);

				if(!current.contains(studentID) && !current.contains(" ")){
					File temp = new File(current);
					String fileName = temp.getName();

					String newName = fileName.replace(".xanedu", "");
					if(!studentID.isEmpty())
						newName = newName + " "+studentID;
					newName = newName + ".xanedu";
					temp.renameTo(new File(dir, newName));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		mEditor.putBoolean("adopt_existing_notes", true);
		mEditor.apply();
	}

	/**
	 * Gives every item the same current time in milliseconds as a string and writes each back
	 * through XanModelDB.
	 */
	public void setCreatedAtForExisting(ArrayList<BookshelfItem> addStamps){
		for(BookshelfItem b : addStamps){
			String asTime = String.valueOf(new Date().getTime());
			b.setCreatedAtDate(asTime);
			XanModelDB.getInstance().updateBookshelfBook(b);
		}
		mEditor.putBoolean("set_created_at_for_existing", true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Dialogs are recorded and dismissed before the framework saves view state.
		super.onSaveInstanceState(saveBookshelfState(outState == null ? new Bundle() : outState));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Restores dialogs only on the first menu preparation after creation, because
		// restoreDialogState sets mCurrentState to null.
		if(null != mCurrentState)
			restoreDialogState(mCurrentState);
		// Until a local user name is stored, each menu preparation either shows the nickname
		// dialog or, when that config is off, stores the app name as the user name.
		if(!mPrefs.contains("com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName")){

			if(Constants.SPECIAL_APP_CONFIG_SHOW_NICKNAME_DIALOG.containsKey("SharedBook")){
				showNicknameDialog();
			} else {
				mEditor.putString("com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName", getString(R.string.xanedu_app));
				mEditor.apply();	
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.btn_account:
			launchAccount();
			return true;
		case R.id.btn_edit:
			toggleEdit();
			return true;
		case R.id.btn_list:
			changeBookshelfMode();
			return true;
		case R.id.btn_option:
			// A new settings controller must exist before the dialog reads its home view.
			setupSettingsMenu();
			showSettingsViewHome();
			return true;
		case R.id.btn_search:
			doAllSearch();
			return true;
		case R.id.btn_xanedu:
			doXanDialog();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void toggleEdit() {
		mBookshelfAdapter.toggleEdit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Four menus: list or shelf mode crossed with phone or larger screen; for example a phone
		// in list mode gets action_bar_menu1_list_sm.
		inflater.inflate(BookshelfActivity.BOOKSHELF_LIST == mBookshelfMode 
		? (mIsPhone ? R.menu.action_bar_menu1_list_sm : R.menu.action_bar_menu1_list) 
		: (mIsPhone ? R.menu.action_bar_menu1_sm : R.menu.action_bar_menu1), menu);
		mAccountButton = menu.findItem(R.id.btn_account).getActionView();

		return true;
	}

	/* do nickname stuff */

	private void showNicknameDialog(){

		// Builds the nickname prompt, prefilled with text saved across recreation. The OK button,
		// the keyboard's Done action and losing focus each accept the text only if it contains at
		// least one non-whitespace character.
		AlertDialog.Builder builder;   		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.nickname_dialog,
				(ViewGroup) findViewById(R.id.layout_root));

		mNicknameEditText = (EditText) layout.findViewById(R.id.nicknameEditText);

		if(mCurrentState != null && mCurrentState.containsKey(STATE_TEMP_NICKNAME)){	
			mNicknameEditText.append(mCurrentState.getString(STATE_TEMP_NICKNAME, ""));
		}

		Button okButton = (Button) layout.findViewById(R.id.nicknameOKButton);

		okButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String nickname = mNicknameEditText.getText().toString();
				// The regex matches when any non-whitespace character is present: "  " is
				// rejected, " Ann " is accepted as typed.
				if(!nickname.isEmpty() && Pattern.matches(".*\\S++.*",nickname))
					onNicknameOK(nickname);
			}
		});

		mNicknameEditText.setOnEditorActionListener(new OnEditorActionListener() {   
			@Override
			public boolean onEditorAction(
					final TextView v, int actionId, KeyEvent event)
			{
				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					String nickname = v.getText().toString();
					if(!nickname.isEmpty() && Pattern.matches(".*\\S++.*",nickname)){
						onNicknameOK(nickname);
						return true;
					}
				}
				return false;
			}});

		mNicknameEditText.setOnFocusChangeListener(new OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Moving focus away also saves, so the name can be stored without pressing OK.
				if(!hasFocus)
				{	
					String nickname = ((TextView) v).getText().toString();
					if(!nickname.isEmpty() && Pattern.matches(".*\\S++.*",nickname))
						onNicknameOK(nickname);
				}

			}
		});

		builder = new AlertDialog.Builder(this);
		builder.setView(layout);

		mNickNameDialog = builder.create();
		// Outside touches cannot close it; cancelability is left at the builder default.
		mNickNameDialog.setCanceledOnTouchOutside(false);
		mNickNameDialog.setOnDismissListener(new OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Hides the keyboard once the prompt closes by any path.
				killInputMethod(null);
			}
		});

		mNickNameDialog.show();
	}

	/**
	 * Stores the name under the local-user-name key, writing "LocalUser" for an empty string, then
	 * closes the prompt.
	 */
	private void onNicknameOK(String nickname)
	{
		Log.wtf("nickname", nickname);
		if(nickname.length()==0)
		{
			mEditor.putString("com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName", "LocalUser");
		} else {
			mEditor.putString("com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName", nickname);
		}
		mEditor.commit();
		mNickNameDialog.dismiss();
		
	}

	/**
	 * Model callback through DevourerInterface: any non-zero code raises an alert, and the list is
	 * refreshed in every case using the same selection as onCreate.
	 */
	@Override
	public void finishedDevourer(int errorCode, String errorString){
		if(errorCode != 0){
			errorDialog(errorString,"Error");
		}
		ArrayList<BookshelfItem> mBookshelfItems;
		
		if(Constants.SPECIAL_APP_CONFIG_LOGIN_NOT_REQUIRED.containsKey("SharedBook")){
			mBookshelfItems = XanModel.getInstance().getBookshelfItems();
		} else {
			if(!mCreds.getUserID().isEmpty()){
				mBookshelfItems = XanModel.getInstance().getNonWithdrawnBookshelfItems();
			} else {
				mBookshelfItems = new ArrayList<BookshelfItem>();
	
				ArrayList<BookshelfItem> unfiltered = XanModel.getInstance().getNonWithdrawnBookshelfItems();
				for(BookshelfItem b: unfiltered){
					if(b.getCPID().equalsIgnoreCase("manual")){
						mBookshelfItems.add(b);
					}
				}
			}
		}
		
		mBookshelfAdapter.updateDataListing(mBookshelfItems);
		mBookshelfAdapter.notifyDataSetChanged();
	}

	/**
	 * Errors are only logged; the list is refreshed only when the sync reports new items.
	 */
	@Override
	public void finishedMyXanEduInfo(int errorCode, String errorString, boolean hasNewBookshelfItems) {
		if (errorCode != 0) {
			Log.d("Error",errorString);
		} else if (hasNewBookshelfItems) {
			ArrayList<BookshelfItem> mBookshelfItems;
			
			if(Constants.SPECIAL_APP_CONFIG_LOGIN_NOT_REQUIRED.containsKey("SharedBook")){
				mBookshelfItems = XanModel.getInstance().getBookshelfItems();
			} else {
				if(!mCreds.getUserID().isEmpty()){
					mBookshelfItems = XanModel.getInstance().getNonWithdrawnBookshelfItems();
				} else {
					mBookshelfItems = new ArrayList<BookshelfItem>();
		
					ArrayList<BookshelfItem> unfiltered = XanModel.getInstance().getNonWithdrawnBookshelfItems();
					for(BookshelfItem b: unfiltered){
						if(b.getCPID().equalsIgnoreCase("manual")){
							mBookshelfItems.add(b);
						}
					}
				}
			}
			
			mBookshelfAdapter.updateDataListing(mBookshelfItems);
			mBookshelfAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * On success, note files are adopted once and the info sync is started, or this activity
	 * re-attaches to a sync already running; without a network nothing more happens.
	 */
	@Override
	public void finishedLogin(int errorCode, String errorString) {
		if (errorCode != 0) {
			Log.d("Error",errorString);
		} else {
			
			if(!mPrefs.contains("adopt_existing_notes")){
				adoptExistingNotesFiles();
			}
			if(!XanModel.getInstance().isMyXanEduInfoBusy()){
				if(isNetworkAvailable()){
					if(Constants.SPECIAL_APP_CONFIG_LOGIN_NOT_REQUIRED.containsKey("SharedBook")){
						XanModel.getInstance().startMyXanEduInfo(this, true);
					} else {
						XanModel.getInstance().startMyXanEduInfo(this, false);
					}
				}
			} else {
				XanModel.getInstance().registerMyXanEduInfo(this);
			}
		}
	}

	/**
	 * Left empty; search results are handled in mHandler's search cases.
	 */
	@Override
	public void updateEPubSearcherResults(Hashtable<String, ArrayList<SearchResultWrapper>> hashTable) {
	}

	@Override
	public void finishedEPubSearcher(int errorCode, String errorString, Hashtable<String, ArrayList<SearchResultWrapper>> hashTable) {
		if (errorCode != 0) {
			Log.d("Error",errorString);
		}
	}
	
	/**
	 * The dialog stays reachable through mAlertDialog and closes on back or on an outside touch.
	 */
	public void errorDialog(String message, String title){
		mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.setCancelable(true);
		mAlertDialog.setCanceledOnTouchOutside(true);
		mAlertDialog.setTitle(title);
		mAlertDialog.setMessage(message);
		mAlertDialog.show();
	}

	/**
	 * Created during construction, so it is bound to the main thread's looper and every case may
	 * touch views directly.
	 */
	private Handler mHandler = new Handler(){
		@Override public void handleMessage(Message msg) {
			Hashtable<String, ArrayList<SearchResultWrapper>> resultsByPackId;
			switch(msg.what){

			//Settings Menu Section
			case Constants.HANDLER_SETTINGS_FLIP_BACK: // show settings home
			{
				// Back to settings home: hides the title back arrow, resets the title, inserts a
				// fresh settings view at index 0, marks the flipper as home and steps back one
				// child.
				setDialogCustomTitleBackListener(mSettingsDialog, null);	
				((TextView)mSettingsDialog.findViewById(R.id.dialogTitleText)).setText("Settings");
				View v = mSettingsMenu.getSettingsView();
				mSettingsFlipper.addView(v, SETTINGS_HOME_VIEW);
				mSettingsFlipper.setTag(R.layout.settings_flipper, SETTINGS_HOME_VIEW);
				mSettingsFlipper.showPrevious();
			}
			break;

			case Constants.HANDLER_SETTINGS_SHOW_LABELNAME_VIEW: // show edit label view
			{
				// msg.obj carries the clicked highlight container's view ID, which
				// showSettingsEditLabelView maps to a label index.
				showSettingsEditLabelView((Integer)msg.obj);
			}
			break;

			case Constants.HANDLER_SETTINGS_SHOW_NICKNAME_VIEW: // show nickname edit view
			{
				showSettingsNickNameView();
			}
			break;

			case Constants.HANDLER_SETTINGS_FLIP_BACK_FROM_LABEL_EDIT: // settings edit done
			{
				TextView labelEditText = (TextView)mSettingsFlipper.findViewById(R.id.edit_label_text_box);
				String enteredText = labelEditText.getText().toString();

				// Index tagged by showSettingsEditLabelView; for example a tap on
				// highlight02Container stores the text under SETTINGS_COLOR_PREF_KEYS[2].
				int idx = (Integer) mSettingsFlipper.getTag(R.string.clear);

				SharedPreferences preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);

				SharedPreferences.Editor editor = preferences.edit();

				editor.putString(Constants.SETTINGS_COLOR_PREF_KEYS[idx], enteredText);

				editor.commit();

				setDialogCustomTitleBackListener(mSettingsDialog, null);	
				((TextView)mSettingsDialog.findViewById(R.id.dialogTitleText)).setText("Settings");
				mSettingsFlipper.showPrevious();
			}
			break;

			//Search Dialog section
			case Constants.HANDLER_EPUB_SEARCH_UPDATE: // partial search results
			{
				// Results arrive keyed by pack ID and are re-keyed by book title for display, so
				// two packs with the same title end up as one group, the later one replacing the
				// earlier.
				resultsByPackId = (Hashtable<String, ArrayList<SearchResultWrapper>>) msg.obj;
				
				Hashtable<String, ArrayList<SearchResultWrapper>> hashWithFriendlyKeys = new Hashtable<String, ArrayList<SearchResultWrapper>>();
				for(Enumeration<String> books = resultsByPackId.keys(); books.hasMoreElements();){
					String current = books.nextElement();
					BookshelfItem curItem;
					curItem = XanModel.getInstance().getBookshelfItem(current);
					hashWithFriendlyKeys.put(curItem.getTitleName(), resultsByPackId.get(current));
				}
				// An existing adapter is updated in place and the groups it reports as expanded
				// are expanded again; otherwise the list is built for the first time.
				if(mSearchAdapter != null){
					mSearchAdapter.updateDataSet(hashWithFriendlyKeys);
					mSearchAdapter.notifyDataSetChanged();
					
					ExpandableListView searchListView = (ExpandableListView) mSearchView.findViewById(R.id.expandable_search_list);
	
					for(int i=0; i < hashWithFriendlyKeys.size(); i++){
						if(mSearchAdapter.isExpanded(i)){
							try{
								searchListView.expandGroup(i);
							}catch(NullPointerException e){
								// An exception from expandGroup is caught and logged so one bad
								// group does not stop the loop.
								Log.d(TAG, "Hit that weird null pointer exception...wth....");
							}
						}
					}
				} else {
					showSearchListView(hashWithFriendlyKeys);
				}
			}
			break;

			case Constants.HANDLER_EPUB_SEARCH_COMPLETE: // search finished
			{
				// Final results go through the same re-keying and display as partial ones, then
				// the search controls are released.
				resultsByPackId = (Hashtable<String, ArrayList<SearchResultWrapper>>) msg.obj;
				Hashtable<String, ArrayList<SearchResultWrapper>> hashWithFriendlyKeys = new Hashtable<String, ArrayList<SearchResultWrapper>>();
				for(Enumeration<String> books = resultsByPackId.keys(); books.hasMoreElements();){
					String current = books.nextElement();
					BookshelfItem curItem;
					curItem = XanModel.getInstance().getBookshelfItem(current);
					hashWithFriendlyKeys.put(curItem.getTitleName(), resultsByPackId.get(current));
				}
				if(mSearchAdapter != null){
					mSearchAdapter.updateDataSet(hashWithFriendlyKeys);
					mSearchAdapter.notifyDataSetChanged();
					ExpandableListView searchListView = (ExpandableListView) mSearchView.findViewById(R.id.expandable_search_list);
					for (int i = 0; i < hashWithFriendlyKeys.size(); i++) {
						if (mSearchAdapter.isExpanded(i)) {
							try{
								searchListView.expandGroup(i);
							}catch(NullPointerException e){
								Log.d(TAG, "Hit that weird null pointer exception...wth....");
							}
						}
					}
				} else {
					showSearchListView(hashWithFriendlyKeys);
				}
				
				if (mSearchSpinner != null) {
					if(mSearchSpinner.getVisibility() == View.VISIBLE){
						mSearchSpinner.setVisibility(View.GONE);
						
					}
				}
				
				// Undoes killInputMethod, which disabled the field and set TYPE_NULL input while
				// the search ran.
				if(mEditSearch != null){
					mEditSearch.setEnabled(true);
					mEditSearch.setFocusable(true);
					mEditSearch.setInputType(InputType.TYPE_CLASS_TEXT);
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					mEditSearch.requestFocus();
				}
				
				if(mSearchButton != null){
					mSearchButton.setEnabled(true);
				}
			}
			break;

			/*
			 * Handle Closing Keyboard where necessary.
			 * */
			case Constants.HANDLE_CLEAR_SOFT_INPUT:
			{
				// The null literal selects the EditText overload, which also disables
				// mSearchButton.
				killInputMethod(null);
			}
			break;
			}
		}
	};

	/**
	 * Toggles shelf and list, persists the choice and tells the adapter.
	 */
	private void changeBookshelfMode() {
		if(BookshelfActivity.BOOKSHELF_SHELF == mBookshelfMode){
			mBookshelfMode = BookshelfActivity.BOOKSHELF_LIST;
		} else {
			mBookshelfMode = BookshelfActivity.BOOKSHELF_SHELF;
		}

		mEditor.putInt(PREFS_BOOKSHELF_VIEW_TYPE, mBookshelfMode);
		mEditor.commit();

		mBookshelfAdapter.setBookshelfMode(mBookshelfMode);
		mBookshelfAdapter.notifyDataSetChanged();

		// Makes onCreateOptionsMenu run again so the menu matching the new mode is inflated.
		invalidateOptionsMenu();
	}

	/**
	 * Started by class name; a missing class only prints a stack trace.
	 */
	private void launchAccount() {
		Intent intent = new Intent();
		try {
			intent.setClass(this, 
					Class.forName("com.DormeDex.account.AccountActivity"));

			startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Info dialog with email, website and privacy rows. The website row is hidden, and the privacy
	 * row is made visible only when the privacy config has "SharedBook".
	 */
	private void doXanDialog() {

		mXanDialog = new Dialog(this,R.style.TOCStyle);
		View v = getLayoutInflater().inflate(
				R.layout.xan_view,null);
		mXanDialog.setContentView(v);
		((TextView)mXanDialog.findViewById(android.R.id.title)).setEllipsize(TruncateAt.END);
		String title = getString(R.string.xanedu_app_long_title) + " Info";
		mXanDialog.setTitle(title);
		mXanDialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams mWlp = mXanDialog.getWindow().getAttributes();
		// Sized with menuType 0, so on tablets its height wraps its content.
		mXanDialog.getWindow().setAttributes(setMenuDialogParams(mWlp, 0));


		LinearLayout llv = (LinearLayout) mXanDialog.findViewById(R.id.rowSendEmail);

		llv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sendEmail();
			}
		});
		
		llv = (LinearLayout) mXanDialog.findViewById(R.id.rowVisitWebsite);

		llv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				visitWebsite();

			}
		});
		llv.setVisibility(View.GONE);
		
		llv = (LinearLayout) mXanDialog.findViewById(R.id.rowPrivacyPolicy);

		llv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showPrivacy();

			}
		});
		if(Constants.SPECIAL_APP_CONFIG_PRIVACY.containsKey("SharedBook")){
			llv.setVisibility(View.VISIBLE);
		}

		mXanDialog.show();

	}

	/**
	 * Cover preview before opening a pack, built in mXanDialog. The pack's first spine item is
	 * loaded into a WebView with JavaScript on; after each load the page's Xan.scaleImages
	 * function is called. Either the button or any finger lift on the page opens the pack.
	 */
	private void doCoverConfirmDialog(final XanEpub epub){
		mXanDialog = new Dialog(this,R.style.CoverConfirm);
		View v = getLayoutInflater().inflate(R.layout.cover_confirm_dialog,null);
		Button button = (Button) v.findViewById(R.id.cover_confirm_button);
		button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				launchReaderWithExistingPackID(epub.pac_id);
			}
		});
		mWebView = (WebView) v.findViewById(R.id.cover_confirm_dialog);
		WebSettings settings = mWebView.getSettings();
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setSupportZoom(false);
		settings.setBlockNetworkImage(false);
		settings.setBuiltInZoomControls(false);
		settings.setDisplayZoomControls(false);
		settings.setUseWideViewPort(false);
		settings.setAppCacheEnabled(false);
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				mWebView.loadUrl("javascript:Xan.scaleImages()");
				super.onPageFinished(view, url);
			}
		});
		mWebView.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					launchReaderWithExistingPackID(epub.pac_id);
				}
				// Returning false leaves the touch to the WebView as well.
				return false;
			}
		});
		String url = epub.getFirstSpineItemURL();
		mWebView.loadUrl(url);
		
		mXanDialog.setContentView(v);
		mXanDialog.setCanceledOnTouchOutside(true);
		mXanDialog.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The WebView cache is cleared whenever the preview closes.
				mWebView.clearCache(true);
			}
		});
				
		WindowManager.LayoutParams mWlp = mXanDialog.getWindow().getAttributes();
		// The cover type makes the dialog centered with no offset; on a phone in portrait it takes
		// 75 percent of width and height.
		mXanDialog.getWindow().setAttributes(setMenuDialogParams(mWlp, DIALOG_TYPE_COVER_CONFRM));

		mXanDialog.show();
	}
	
	/**
	 * Replaces the info dialog with a scrollable text dialog sized as the privacy type, which on
	 * tablets gets a fixed height instead of wrapping.
	 */
	protected void showPrivacy() {
		if(mXanDialog != null && mXanDialog.isShowing())
			mXanDialog.dismiss();
		mPrivacyPolicyDialog = new Dialog(this,R.style.TOCStyle);
		TextView tv = (TextView) getLayoutInflater().inflate(R.layout.xan_text_view,
				null);

		tv.setMovementMethod(new ScrollingMovementMethod());
		mPrivacyPolicyDialog.setContentView(tv);
		mPrivacyPolicyDialog.setTitle("Privacy Policy");
		mPrivacyPolicyDialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams mWlp = mPrivacyPolicyDialog.getWindow().getAttributes();
		mPrivacyPolicyDialog.getWindow().setAttributes(setMenuDialogParams(mWlp, DIALOG_TYPE_PRIVACY));

		mPrivacyPolicyDialog.show();

	}
	
	/**
	 * Closes the info dialog first so it is not left behind the browser.
	 */
	protected void visitWebsite() {
		if(mXanDialog != null && mXanDialog.isShowing())
			mXanDialog.dismiss();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://www.reader-vendor.example/business"));
		startActivity(intent);
	}

	/**
	 * Closes the info dialog, then offers a chooser for a message addressed to the
	 * customer_support string resource with a subject naming the app.
	 */
	protected void sendEmail() {
		if(mXanDialog != null && mXanDialog.isShowing())
			mXanDialog.dismiss();

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Email from "+getString(R.string.xanedu_app)+" app");
		String[] emails = {getString(R.string.customer_support)};
		emailIntent.putExtra(Intent.EXTRA_EMAIL, emails); 
		emailIntent.setType("text/html");
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));

	}

	private void doAllSearch() {
		showSearchDialog();		
	}

	/**
	 * Sizes a dialog from the drawing rectangle of uberParent. Integer division runs before
	 * multiplying: a 1080-pixel width gives 1080/100 = 10, then 10*75 = 750 rather than 810.
	 */
	private WindowManager.LayoutParams setMenuDialogParams(WindowManager.LayoutParams mWlp, int menuType){

		Rect mDisplayRect = new Rect();
		RelativeLayout uberParent = (RelativeLayout) findViewById(R.id.uberParent);
		uberParent.getDrawingRect(mDisplayRect);
		int dialogWidth = 0;
		int dialogHeight = 0;
		int x = 0;
		int y = 0;
		
		// Phones in portrait: search takes 75 percent of width and half the height, the cover
		// preview 75 by 75 percent, all others 75 percent wide and 85 percent high. In landscape
		// every type gets half the width and four fifths of the height.
		if(mIsPhone){
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){//portrait
				if(menuType == DIALOG_SEARCH){
					dialogHeight = mDisplayRect.height()/2;
					dialogWidth = (mDisplayRect.width()/100)*75;
					y = mDisplayRect.top;
				} else if (DIALOG_TYPE_COVER_CONFRM == menuType) {
					dialogHeight = (mDisplayRect.height()/100)*75;
					dialogWidth = (mDisplayRect.width()/100)*75;
					y = mDisplayRect.top;
				} else {
					dialogHeight = (mDisplayRect.height()/100)*85;
					dialogWidth = (mDisplayRect.width()/100)*75;
					y = mDisplayRect.top;
				}
			} else {//landscape
				if(DIALOG_TYPE_ABOUT == menuType){
					dialogHeight = (mDisplayRect.height()/5)*4;
					dialogWidth = mDisplayRect.width()/2;
					y = mDisplayRect.top;
				} else {
					dialogHeight = (mDisplayRect.height()/5)*4;
					dialogWidth = mDisplayRect.width()/2;
					y = mDisplayRect.top;
				}
			}
		} else {
			// Tablets: height starts as WRAP_CONTENT for types above -255 except search; any
			// height still 0 afterwards becomes half the height in portrait or four fifths in
			// landscape. Example, portrait 800 by 1200 with type 0: width 400 and wrapped height.
			if(menuType > DIALOG_TYPE_PRIVACY && menuType != DIALOG_SEARCH){
				dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){//portrait
				if(DIALOG_TYPE_ABOUT == menuType){
					dialogWidth = (mDisplayRect.width()/5)*3;
				} else if (DIALOG_SEARCH == menuType || DIALOG_TYPE_COVER_CONFRM == menuType) {
					dialogWidth = mDisplayRect.width()/2;
					dialogHeight = mDisplayRect.height()/2;
				} else {
					dialogWidth = mDisplayRect.width()/2;
				}
				if(dialogHeight == 0)dialogHeight = (mDisplayRect.height()/2);
				y = mDisplayRect.top;
			} else {//landscape
				if(DIALOG_TYPE_ABOUT == menuType){
					dialogWidth = (mDisplayRect.width()/5)*2;
				} else if (DIALOG_SEARCH == menuType) {
					dialogWidth = mDisplayRect.width()/3;
					dialogHeight = (mDisplayRect.height()/5)*4;
				} else {
					dialogWidth = mDisplayRect.width()/3;
				}
				if(dialogHeight == 0)dialogHeight = (mDisplayRect.height()/5)*4;
				y = mDisplayRect.top;
			}
		}
		
		// Cover previews are centered; every other dialog is pinned top-right below the action
		// bar, with x measured from the right edge because the gravity includes RIGHT.
		if(menuType == DIALOG_TYPE_COVER_CONFRM){
			mWlp.gravity = Gravity.CENTER;
		} else {
			mWlp.gravity = Gravity.TOP | Gravity.RIGHT;
			if(getActionBar() != null){
				y += getActionBar().getHeight();
			}
			mWlp.y = y;
			x = DIALOG_PADDING_X;
			mWlp.x = -x;
		}
		mWlp.height = dialogHeight;
		mWlp.width = dialogWidth;

		
		return mWlp;
	}

	/**
	 * Builds the settings dialog around a new flipper whose child 0 is the controller's home view.
	 * Back on a sub-page returns home and resizes; back on home closes the dialog.
	 * setupSettingsMenu must have run first.
	 */
	private void showSettingsViewHome() {
		mSettingsDialog = new Dialog(this, R.style.TOCStyle){
			@Override
			public void onBackPressed(){
				if(mSettingsFlipper.getDisplayedChild() > 0){
					setDialogCustomTitleBackListener(mSettingsDialog, null);
					((TextView)mSettingsDialog.findViewById(R.id.dialogTitleText)).setText("Settings");
					WindowManager.LayoutParams attr = mSettingsDialog.getWindow().getAttributes();
					mSettingsDialog.getWindow().setAttributes(setMenuDialogParams(attr, SETTINGS_HOME_VIEW));
					mSettingsFlipper.setTag(R.layout.settings_flipper, SETTINGS_HOME_VIEW);
					mSettingsFlipper.showPrevious();
				} else {
					dismiss();
				}
			}
		};

		/* Add it to a new instance of the flipper */
		View v = mSettingsMenu.getSettingsView();
		mSettingsFlipper = (ViewFlipper) getLayoutInflater().inflate(R.layout.settings_flipper, null);
		mSettingsFlipper.addView(v, SETTINGS_HOME_VIEW); 
		mSettingsFlipper.setTag(R.layout.settings_flipper, SETTINGS_HOME_VIEW);

		/* Create Custom Dialog View */
		mSettingsDialog = setDialogContentAndCustomTitle(mSettingsDialog, mSettingsFlipper, "Settings");

		/* Hide the title back button */
		setDialogCustomTitleBackListener(mSettingsDialog, null);

		mSettingsDialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams mWlp = mSettingsDialog.getWindow().getAttributes();
		mSettingsDialog.getWindow().setAttributes(setMenuDialogParams(mWlp, SETTINGS_HOME_VIEW));

		// onDismiss clears focus in the flipper when this dialog closes.
		mSettingsDialog.setOnDismissListener(this);
		mSettingsDialog.show();
	}

	/**
	 * Maps a highlight container ID to label index 1 to 4, with 0 for any other ID, then pushes
	 * the label editor as child 1. restoreDialogState passes the ID taken from
	 * Constants.SETTINGS_COLOR_CONTAINERS, which this switch turns back into an index.
	 */
	private void showSettingsEditLabelView(int id) {
		int idx = 0;

		switch(id) {
		case R.id.highlight01Container:
			idx = 1;
			break;
		case R.id.highlight02Container:
			idx = 2;
			break;
		case R.id.highlight03Container:
			idx = 3;
			break;
		case R.id.highlight04Container:
			idx = 4;
			break;
		}

		/* Add it to a new instance of the flipper */
		View v = mSettingsMenu.getSettingsLabelEditView(idx);
		mSettingsFlipper.addView(v, 1); 
		mSettingsFlipper.setTag(R.layout.settings_flipper, SETTINGS_COLOR_VIEW);
		// The index is stored on the flipper for the save handler and for saveBookshelfState.
		mSettingsFlipper.setTag(R.string.clear, idx);

		((TextView)mSettingsDialog.findViewById(R.id.dialogTitleText)).setText("Label Name");
		setDialogCustomTitleBackListener(mSettingsDialog, new View.OnClickListener(){
			@Override
			public void onClick(View view){
				mSettingsFlipper.clearFocus();
				// Going back is routed through mHandler, which rebuilds the home page.
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SETTINGS_FLIP_BACK));
			}
		});

		mSettingsFlipper.showNext();
	}

	/**
	 * Pushes the nickname editor as child 1 and marks the flipper so saveBookshelfState can
	 * restore this page.
	 */
	private void showSettingsNickNameView() {

		/* Add it to a new instance of the flipper */
		View v = mSettingsMenu.getSettingsNicknameView();
		mSettingsFlipper.addView(v, 1); 
		mSettingsFlipper.setTag(R.layout.settings_flipper, SETTINGS_NICKNAME_VIEW);

		((TextView)mSettingsDialog.findViewById(R.id.dialogTitleText)).setText("Set Nickname");
		setDialogCustomTitleBackListener(mSettingsDialog, new View.OnClickListener(){
			@Override
			public void onClick(View view){
				mSettingsFlipper.clearFocus();
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SETTINGS_FLIP_BACK));
			}
		});

		mSettingsFlipper.showNext();
	}

	/**
	 * Library search dialog. Searched books are all items when login is not required, otherwise
	 * all non-withdrawn items, without the manual-only filter used on the shelf. Results come back
	 * as messages to mHandler.
	 */
	private void showSearchDialog() {
		ArrayList<BookshelfItem> bookshelfItems;
		if(Constants.SPECIAL_APP_CONFIG_LOGIN_NOT_REQUIRED.containsKey("SharedBook")){
			bookshelfItems = XanModel.getInstance().getBookshelfItems();
		} else {
			bookshelfItems = XanModel.getInstance().getNonWithdrawnBookshelfItems();
		}
		
		mSearchDialog = new Dialog(this, R.style.TOCStyle){
			@Override
			public void onBackPressed(){
				//stop the searcher, if it's running
				if(XanModel.getInstance().isEPubSearcherBusy())
				{
					XanModel.getInstance().stopEPubSearcher();
					XanModel.getInstance().unregisterEPubSearcher();
				}

				// Back stops any running search, keeps the typed term for the next open and
				// releases the search controls before closing.
				TextView textView = (TextView)BookshelfActivity.this.mSearchView.findViewById(R.id.search_edit_text);
				mCurrentSearchTerm = textView.getText() != null ? textView.getText().toString() : "";
				mEditor.putString("search_term_current", mCurrentSearchTerm);
				mEditor.commit();

				if (mSearchSpinner != null && mSearchSpinner.getVisibility() == View.VISIBLE) {
					mSearchSpinner.setVisibility(View.GONE);
				}
				if(mEditSearch  != null){
					mEditSearch.setFocusable(true);
					mEditSearch.setEnabled(true);
					mEditSearch.setInputType(InputType.TYPE_CLASS_TEXT);
				}

				dismiss();
			}
		};

		// Kept so the listeners below can pass the activity rather than their own anonymous
		// instance.
		final EPubSearcherInterface searcher = this;

		mSearchView = getLayoutInflater().inflate(R.layout.expandable_search_view, null);

		mSearchButton = (ImageButton) mSearchView.findViewById(R.id.search_icon);		 
		mEditSearch = (EditText) mSearchView.findViewById(R.id.search_edit_text);

		// If a search from before recreation is still running, the new field starts disabled with
		// the keyboard hidden.
		if (XanModel.getInstance().isEPubSearcherBusy()) {
			killInputMethod(mEditSearch);
		}
		
		final ExpandableListView searchListView = (ExpandableListView) mSearchView.findViewById(R.id.expandable_search_list); 
		final TextView noResultsText = (TextView) mSearchView.findViewById(R.id.no_search_results);
		
		mEditSearch.append(mCurrentSearchTerm);
		mEditSearch.setHint(R.string.search_library_hint);

		final ArrayList<BookshelfItem> finalBookshelfItems = bookshelfItems;
		
		mSearchButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Dropping the adapter makes the first results of the new search build a fresh
				// list.
				mSearchAdapter = null;
				
				CharSequence searchQuery = mEditSearch.getText();
				if (searchQuery != null) {
					// The spinner is looked up in the dialog, not in mSearchView.
					mSearchSpinner = (ProgressBar) mSearchDialog.findViewById(R.id.search_progress_bar);
					if(mSearchSpinner.getVisibility() != View.VISIBLE){
						mSearchSpinner.setVisibility(View.VISIBLE);
					}
					mCurrentSearchTerm = searchQuery.toString();
					killInputMethod(mEditSearch);
					searchListView.setVisibility(View.GONE);
					noResultsText.setVisibility(View.GONE);

					//clear original adapter 
					if(mSearchAdapter != null){
						mSearchAdapter.clear();
						mSearchAdapter.notifyDataSetChanged();
					}
					
					// mHandler is passed so progress and completion arrive as HANDLER_EPUB_SEARCH
					// messages.
					XanModel.getInstance().startEPubSearcherForLibrary(
							searcher, mHandler, finalBookshelfItems, mCurrentSearchTerm);

				} else {
					mCurrentSearchTerm = "";
				}
				mEditor.putString("search_term_current", mCurrentSearchTerm);
				mEditor.commit();

			}
		});		

		mEditSearch.setOnEditorActionListener( new OnEditorActionListener(){     
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				CharSequence searchQuery = v.getText();
				// Only the keyboard's Search action starts a search; any other action clears the
				// stored term and returns false so default handling continues. Unlike the button,
				// this path keeps an existing adapter, so results update it in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH && searchQuery != null) {

					mSearchSpinner = (ProgressBar) mSearchDialog.findViewById(R.id.search_progress_bar);
					if(mSearchSpinner.getVisibility() != View.VISIBLE){
						mSearchSpinner.setVisibility(View.VISIBLE);
					}

					mCurrentSearchTerm = searchQuery.toString();
					killInputMethod(mEditSearch);

					searchListView.setVisibility(View.GONE);
					noResultsText.setVisibility(View.GONE);

					//clear original adapter 
					if(mSearchAdapter != null){
						mSearchAdapter.clear();
						mSearchAdapter.notifyDataSetChanged();
					}

					XanModel.getInstance().startEPubSearcherForLibrary(
							searcher, mHandler, finalBookshelfItems, mCurrentSearchTerm);

					mEditor.putString("search_term_current", mCurrentSearchTerm);
					mEditor.commit();

					return true;
				}
				mCurrentSearchTerm = "";
				mEditor.putString("search_term_current", mCurrentSearchTerm);
				mEditor.commit();
				return false;

			}});	

		mSearchDialog = setSearchDialogContentAndProgressSpinner(mSearchDialog, mSearchView, "Search");
		mSearchDialog.setCanceledOnTouchOutside(true);

		// Runs for outside-touch cancellation, since back is handled by the override above; it
		// stops any running search and posts the keyboard-clearing message.
		mSearchDialog.setOnCancelListener(new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				//stop the searcher, if it's running
				if(XanModel.getInstance().isEPubSearcherBusy())
				{
					XanModel.getInstance().stopEPubSearcher();
					XanModel.getInstance().unregisterEPubSearcher();
				}

				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLE_CLEAR_SOFT_INPUT));

			}});
		WindowManager.LayoutParams mWlp = mSearchDialog.getWindow().getAttributes();
		mSearchDialog.getWindow().setAttributes(setMenuDialogParams(mWlp, DIALOG_SEARCH));
		mSearchDialog.show();
	}

	/**
	 * Builds the results list. Tapping a highlight or note result logs the search event and jumps
	 * to its wrapped result; a master-note result opens the pack with the master-notes dialog; any
	 * other result jumps to its location.
	 */
	private void showSearchListView(Hashtable<String, ArrayList<SearchResultWrapper>> returnedSearchResults) {

		ExpandableListView searchListView = (ExpandableListView) mSearchView.findViewById(R.id.expandable_search_list); 

		searchListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				SearchResultWrapper result = (SearchResultWrapper) v.getTag();

				if(Constants.DEBUG){
					Log.d(TAG, result.toString());
				}
				if(result.isHighlightAndNote()){
					result._highlightsAndNotesSearchResult.note.LogHighlightAndNoteSearchedEvent(mEditSearch.getText().toString(), "yes", mCreds.getUserID(), mCreds.getScreenname(), result._pacID);
					gotoSearchResult(result._highlightsAndNotesSearchResult.searchResultWrapper);
				} else if(result.isMasterNote()){
					
					launchReaderWithExistingPackID(result.masterNoteSearchResult.coursePackId, true);
					
				} else {
					gotoSearchResult(result);
				}
				return false;
			}
		});

		// With no results the list is hidden and the empty-results text is shown instead.
		if (!returnedSearchResults.isEmpty()) {
			mSearchAdapter = new ExpandableSearchListAdapter(this, returnedSearchResults);
			searchListView.setAdapter(mSearchAdapter);
			searchListView.setVisibility(View.VISIBLE);
		} else {
			searchListView.setVisibility(View.GONE);
			TextView noResultsText = (TextView) mSearchView.findViewById(R.id.no_search_results);
			noResultsText.setVisibility(View.VISIBLE);
		}

		// Expands every group index up to the group count; with empty results this runs zero
		// times.
		for (int i = 0; i < returnedSearchResults.keySet().size(); i++) {
			searchListView.expandGroup(i);
		}
	}

	/**
	 * Opens the reader at a search result. A null or empty pack ID returns with nothing done.
	 * Besides the usual pack extras, a bundle carries the PDF flag and the result's parsable
	 * string, with null stored as "".
	 */
	public void gotoSearchResult(SearchResultWrapper curSRW) {
		String epubPath = "";
		File epub;

		Intent intent = new Intent();

		String packID = curSRW._pacID;
		if(packID == null)return;
		if(packID.equals("")) return;

		File tmpDir = this.getDir("epubs", Context.MODE_PRIVATE);
		epubPath = tmpDir.getAbsolutePath() + "/" + packID;

		epub = new File(epubPath);

		intent.putExtra("com.DormeDex.reader.interfaces.Constants.ePubDir", epub);
		intent.putExtra("com.DormeDex.reader.interfaces.Constants.ePubUUID", (String) null);
		intent.putExtra("com.DormeDex.reader.interfaces.Constants.ePubPackId", packID);

		Bundle bundle = new Bundle();

		bundle.putBoolean("com.DormeDex.reader.interfaces.Constants.SearchResultISPDF", curSRW.isPDF());
		String stringRep = curSRW.toParsableString();
		if(stringRep == null) stringRep = "";

		bundle.putString("com.DormeDex.reader.interfaces.Constants.SearchResultToString", stringRep);

		intent.putExtra("com.DormeDex.reader.interfaces.Constants.SearchResult", bundle);

		SharedPreferences.Editor editor = mPrefs.edit();

		BookshelfItem book;
		try {
			book = XanModel.getInstance().getBookshelfItem(packID);

			editor.putBoolean(packID + "_content_is_exportable", book.getPackExportable().equals("Y"));
			editor.putBoolean(packID + "_content_is_printable", book.getPackPrintable().equals("Y"));
			editor.commit();

			// The reader-active flag and active pack ID are written before launching; a missing
			// reader class resets the flag to false.
			editor.putBoolean("com.DormeDex.reader.interfaces.Constants.readerActive", true);
			
			editor.putString("com.DormeDex.reader.interfaces.Constants.activeCoursePackId", packID);
			editor.commit();

			String launchClass = "com.DormeDex.reader.XanEduReaderActivity";

			intent.setClass(this, Class.forName(launchClass));
			startActivity(intent);
		} catch (ClassNotFoundException e) {

			editor.putBoolean("com.DormeDex.reader.interfaces.Constants.readerActive", false);
			editor.commit();
			e.printStackTrace();
		}
	}

	/**
	 * Sets or disables the back functionality for custom dialog titles
	 * @param dialog Dialog to operate on
	 * @param listener OnClickListener to set, or null to disable
	 */
	private void setDialogCustomTitleBackListener(Dialog dialog, OnClickListener listener){
		// The dialog must use a custom title layout that contains dialogTitleBack. Hiding the
		// arrow leaves its earlier click listener attached.
		ImageView backView = (ImageView)dialog.findViewById(R.id.dialogTitleBack);
		if(listener != null){
			backView.setOnClickListener(listener);
			backView.setVisibility(View.VISIBLE);
		} else {
			backView.setVisibility(View.GONE);
		}
	}

	private Dialog setDialogContentAndCustomTitle(Dialog dialog, View v, String title){
		// Window features must be requested before setContentView and set afterwards, so these
		// three calls cannot be reordered.
		dialog.getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		dialog.setContentView(v);
		dialog.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.dialog_custom_title);
		((TextView)dialog.findViewById(R.id.dialogTitleText)).setText(title);
		return dialog;
	}
	
	/**
	 * Stores edit mode and the open dialogs in the bundle, dismissing those dialogs.
	 */	
	private Bundle saveBookshelfState(Bundle b){
		/* Save Edit mode state */
		b.putBoolean(STATE_BOOKSHELF_IN_EDIT_MODE, mBookshelfAdapter.isEditEnabled());

		/* Save the currently shown dialog */
		if(mNickNameDialog != null){
			// The typed nickname is kept only if non-empty and free of any whitespace, since \S++
			// must match the whole text: "Ann" is kept, "Ann Lee" is not. The prompt is dismissed
			// whenever it exists.
			String text = mNicknameEditText.getText().toString();
			if(!text.isEmpty() && Pattern.matches("\\S++", text))
			{
				b.putString(STATE_TEMP_NICKNAME, text);
			}
			mNickNameDialog.dismiss();
		}
		
		// Saved only when the adapter reports the dialog and has a pack ID to delete.
		if(mBookshelfAdapter.isCancelDownloadDialogPresent() && mBookshelfAdapter.getCpidToDelete() != null){
			b.putBoolean(STATE_DIALOG_DELETE_ACTIVE, true);
			b.putString(STATE_DIALOG_DELETE_CPID, mBookshelfAdapter.getCpidToDelete());
		}

		if(mSettingsDialog != null && mSettingsDialog.isShowing()){
			// The flipper's page tag picks the key; the label page also stores the container ID
			// for its index so the same page can be rebuilt.
			switch((Integer) mSettingsFlipper.getTag(R.layout.settings_flipper)){
			case SETTINGS_HOME_VIEW:
				b.putBoolean(STATE_DIALOG_SETTINGS_HOME, true);
				break;
			case SETTINGS_COLOR_VIEW:
				b.putBoolean(STATE_DIALOG_SETTINGS_LABEL_EDIT, true);
				int index = (Integer) mSettingsFlipper.getTag(R.string.clear);
				b.putInt(STATE_SETTINGS_LABEL_DATA_KEY, Constants.SETTINGS_COLOR_CONTAINERS[index]);
				break;
			case SETTINGS_NICKNAME_VIEW:
				b.putBoolean(STATE_DIALOG_SETTINGS_NICKNAME_EDIT, true);
				break;
			}
			mSettingsDialog.dismiss();
		}
		if(mXanDialog != null && mXanDialog.isShowing()){
			b.putBoolean(STATE_DIALOG_XAN, true);
			mXanDialog.dismiss();
		}
		if(mAboutDialog != null && mAboutDialog.isShowing()){
			b.putBoolean(STATE_DIALOG_XAN_ABOUT, true);
			mAboutDialog.dismiss();
		}
		if(mPrivacyPolicyDialog != null && mPrivacyPolicyDialog.isShowing()){
			b.putBoolean(STATE_DIALOG_XAN_PRIVACY, true);
			mPrivacyPolicyDialog.dismiss();
		}
		if(mSearchDialog != null && mSearchDialog.isShowing()){
			b.putBoolean(STATE_DIALOG_SEARCH, true);
			// Only the listener is detached; the search keeps running so restoreDialogState can
			// attach to it again.
			if(XanModel.getInstance().isEPubSearcherBusy()){
				XanModel.getInstance().unregisterEPubSearcher();
			}
			mSearchDialog.dismiss();
		}

		return b;
	}

	/**
	 * Restores at most one dialog, the first whose key is present, in this order: settings home,
	 * label edit, nickname edit, info, search. Settings pages rebuild the controller and home page
	 * before pushing the sub-page.
	 */
	private void restoreDialogState(Bundle b){
		if(b.containsKey(STATE_DIALOG_SETTINGS_HOME)){
			setupSettingsMenu();
			showSettingsViewHome();
		} else if(b.containsKey(STATE_DIALOG_SETTINGS_LABEL_EDIT)){
			setupSettingsMenu();
			showSettingsViewHome();
			showSettingsEditLabelView(b.getInt(STATE_SETTINGS_LABEL_DATA_KEY));
		} else if(b.containsKey(STATE_DIALOG_SETTINGS_NICKNAME_EDIT)){
			setupSettingsMenu();
			showSettingsViewHome();
			showSettingsNickNameView();
		} else if(b.containsKey(STATE_DIALOG_XAN)){
			doXanDialog();
		} else if(b.containsKey(STATE_DIALOG_SEARCH)){
		    // The term comes from preferences, written on each search and on back.
		    mCurrentSearchTerm = mPrefs.getString("search_term_current", "");
			showSearchDialog();
			// A search still running from before recreation gets this activity and mHandler as
			// receivers again and shows the spinner.
			if(XanModel.getInstance().isEPubSearcherBusy()){
				XanModel.getInstance().registerEPubSearcher(this, mHandler);
				if(mSearchView != null){
					mSearchSpinner = (ProgressBar) mSearchDialog.findViewById(R.id.search_progress_bar);
					if(mSearchSpinner.getVisibility() != View.VISIBLE){
						mSearchSpinner.setVisibility(View.VISIBLE);
					}
				} 
			}
		} 

		// Clearing the bundle keeps later menu preparations from reopening the dialogs.
		mCurrentState = null;
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true whenever the system reports an active network, without checking whether it
		// is connected.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null
		if (networkInfo != null) {
			return true;
		}
		return false;
	}

	/**
	 * Disables the given field and sets TYPE_NULL input so the keyboard cannot reopen on it, hides
	 * the keyboard for the focused view and keeps it hidden for the window. The search button is
	 * disabled even when the field is null; the search-complete handler re-enables both.
	 */
	private void killInputMethod(EditText field){

		if(field != null){
			field.setEnabled(false);
			field.setInputType(InputType.TYPE_NULL);
			field.clearFocus();
		}

		View view = this.getCurrentFocus();
		if(view != null){
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if(mSearchButton != null){
			mSearchButton.setEnabled(false);
		}
	}

	private void killInputMethod(View view){
		if(view != null){
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * A new controller with mHandler and a new LocalUser is created on each call, so its clicks
	 * post to this activity's handler.
	 */
	private void setupSettingsMenu() {
		mSettingsMenu = new SettingsMenuController(this, mHandler, new LocalUser());
	}

	/**
	 * Sets dialog content, title, and search progress bar
	 * @param dialog Dialog to operate on
	 * @param v the view for the custom dialog
	 * @param title the title of the custom dialog as a string
	 */	
	private Dialog setSearchDialogContentAndProgressSpinner(Dialog dialog, View v, String title){
		// Same ordering rule as the settings title: request the feature, set content, then set the
		// title layout.
		dialog.getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		dialog.setContentView(v);
		dialog.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.dialog_search_custom_title);
		((TextView)dialog.findViewById(R.id.dialogSearchTitleText)).setText(title);
		return dialog;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		// Only the settings dialog has this activity as its dismiss listener; clearing focus drops
		// any focused field in the flipper as it closes.
		if (((Dialog) dialog).equals(mSettingsDialog)) {
			mSettingsFlipper.clearFocus();
		}
	}
}
