/*
 * Singleton facade that starts the app's background operations, such as login, course pack
 * download and install, key redemption, ePub search and sync. It tracks one busy flag per
 * operation and relays each worker's completion to whichever listener is attached at that moment.
 * Each start method stores the caller's listener, creates its worker on first use and reuses it
 * afterwards, and hands the worker this object as its callback. The worker later calls the
 * matching finished method here, which forwards the result and clears the flag, so register and
 * unregister let a screen attach or detach while work continues. setContext must run before any
 * method that touches preferences or assets, because the preference objects are created there.
 */
package com.DormeDex.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.DormeDex.account.classes.XanCredentials;
import com.DormeDex.reader.classes.EPubDevourer;
import com.DormeDex.reader.classes.helpers.EPubInfoObject;
import com.DormeDex.reader.classes.helpers.SearchResultWrapper;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

/**
 * Implements every worker's callback interface, so this one object can be passed to each worker as
 * its listener and then route results onward.
 */
public class XanModel implements BuyAvailableCoursepacksInterface, DownloadInterface, ForgotPasswordInterface, LoginInterface, LogoutInterface, RedeemKeyInterface, RegistrationInfoInterface, RetrieveAvailableCoursepacksInterface, DevourerInterface, EasyLinkInterface, DRMInterface, MyXanEduInfoInterface, ThirdPartyLoginInterface, EPubSearcherInterface, SyncInterface{

	/**
	 * Created on the first getInstance call and then shared by every caller.
	 */
	private static XanModel mInstance = null;

    /**
     * Declared volatile so that a value written by cancelDownload on one thread is seen by
     * isCancelled called from another thread.
     */
    private volatile boolean mIsCancelled = false;
    private Context mContext = null;
    /**
     * Both preference fields stay null until setContext runs, so any UUID, manual or
     * search-for-library call made before then fails.
     */
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;
	
	/**
	 * Each operation below keeps the same three fields: the reused worker, the listener that
	 * currently receives its result, and a flag that is true from start until finished.
	 */
	private Easylink mEasylink = null;
	private EasyLinkInterface mEasylinkCallback = null;
	private boolean mEasyLinkBusy = false;
	
	private Devourer mDevourer = null;
	private DevourerInterface mDevourerCallback = null;
	private boolean mDevourerBusy = false;
	
	private BuyAvailableCoursepacks mBuyAvailableCoursepacks = null;
	private BuyAvailableCoursepacksInterface mBuyAvailableCoursepacksCallback = null;
	private boolean mBuyAvailableCoursepacksBusy = false;
	
	private Download mDownload = null;
	private DownloadInterface mDownloadCallback = null;
	private boolean mDownloadBusy = false;
	
	private ForgotPassword mForgotPassword = null;
	private ForgotPasswordInterface mForgotPasswordCallback = null;
	private boolean mForgotPasswordBusy = false;
	
	private Login mLogin = null;
	private LoginInterface mLoginCallback = null;
	private boolean mLoginBusy = false;
	/**
	 * When this is true as a login finishes, a logout deadline 30 days ahead is saved and the flag
	 * is reset.
	 */
	private boolean mManualLogin = false;
	
	private ThirdPartyLogin mThirdPartyLogin = null;
	private ThirdPartyLoginInterface mThirdPartyLoginCallback = null;
	private boolean mThirdPartyLoginBusy = false;
	
	private Logout mLogout = null;
	private LogoutInterface mLogoutCallback = null;
	private boolean mLogoutBusy = false;
	
	private RedeemKey mRedeemKey = null;
	private RedeemKeyInterface mRedeemKeyCallback = null;
	private boolean mRedeemKeyBusy = false;
	
	/**
	 * Unlike the other groups, these three fields are static, so they belong to the class rather
	 * than to the single instance.
	 */
	private static RegistrationInfo mRegistrationInfo = null;
	private static RegistrationInfoInterface mRegistrationInfoCallback = null;
	private static boolean mRegistrationInfoBusy = false;
	
	private RetrieveAvailableCoursepacks mRetrieveAvailableCoursepacks = null;
	private RetrieveAvailableCoursepacksInterface mRetrieveAvailableCoursepacksCallback = null;
	private boolean mRetrieveAvailableCoursepacksBusy = false;
	
	private MyXanEduInfo mMyXanEduInfo = null;
	private MyXanEduInfoInterface mMyXanEduInfoCallback = null;
	private boolean mMyXanEduInfoBusy = false;

	private DRM mDRM = null;
	private DRMInterface mDRMCallback = null;
	private boolean mDRMBusy = false;
	
	private EPubSearcher mEPubSearcher = null;
	private EPubSearcherInterface mEPubSearcherCallback = null;
	private boolean mEPubSearcherBusy = false;
	/**
	 * The search result Handler, which receives Message objects in addition to the listener
	 * callback.
	 */
	private Handler mEPubSearcherHandler = null;
	
	private Sync mSync = null;
	private SyncInterface mSyncCallback = null;
	private boolean mSyncBusy = false;
	private Handler mSyncHandler = null;
	/**
	 * The pack name passed to the most recent startSync, which isSyncingPack checks against.
	 */
	private String mSyncPack = "";
	
	/**
	 * Private so that the only way to obtain an instance is through getInstance.
	 */
	private XanModel(){
		
	}

	/**
	 * Lazily creates the single instance on first use; callers then need setContext before any
	 * preference-backed method.
	 */
	public static XanModel getInstance() {
		if(mInstance == null) {
			mInstance = new XanModel();
		}
		return mInstance;
	}
	
	/**
	 * The user counts as logged in only when a Login worker exists, meaning startLogin has run in
	 * this process, XanServer holds a cookie store, and a non-empty user id is saved.
	 */
	public boolean isLoggedIn(){
        String userId = new XanCredentials(getContext()).getUserID();
		if(mLogin != null){
	        if((XanServer.mCookies != null) && (!userId.isEmpty())){ 

	        	// A single expired cookie makes the whole session count as logged out, while an
	        	// empty cookie list passes the loop and returns true.
	        	List<HttpCookie> cookies = XanServer.mCookies.getCookies();
	        	for (HttpCookie cookie : cookies) {
	        		if(cookie.hasExpired())
	        			return false;
	        	}
	        	
	            return true;
	        } else {
	            return false;
	        }
		} else {
			return false;
		}
	}
		
    // Check to see if a UUID exists, if not, create a new one.
    public void checkForUUID(){
		String uuid = mPrefs.getString("xan_localuser_uuid", "");
		// A missing key and an empty stored value are both treated as absent; a fresh random UUID
		// is then written with commit, which saves synchronously.
		if(uuid == null || uuid.equalsIgnoreCase("")){
			uuid = UUID.randomUUID().toString();
			mEditor.putString("xan_localuser_uuid",uuid);
			mEditor.commit();
		}
    }
    
	// Returns the UUID stored in SharedPreferences
	public String getUUID(){
		String uuid;
		// A UUID is generated and saved only when the key is missing; in the else branch the key
		// is known to exist, so the random default passed to getString is not used.
		if(!mPrefs.contains("xan_localuser_uuid")){
			uuid = UUID.randomUUID().toString();
			mEditor.putString("xan_localuser_uuid",uuid);
			mEditor.commit();
		} else {
			uuid = mPrefs.getString("xan_localuser_uuid",UUID.randomUUID().toString());
		}
		return uuid;
	}
	
	// Sets the UUID
	public void setUUID(String uuid){
		mPrefs.getString("xan_localuser_uuid", "");
		// Overwrites any stored UUID; commit is synchronous, so later getUUID calls and start
		// methods read the new value.
		mEditor.putString("xan_localuser_uuid", uuid);
		mEditor.commit();
	}
	
	// Halt Downloads
	public void cancelDownload(){
		// The shared flag is set before either worker is halted. Download is checked first, so if
		// both are busy only Download is halted. The flag stays true until startEasylink,
		// startDevourer, startDownload or checkManual resets it.
		setmIsCancelled(true);
		if(mDownloadBusy){
			mDownload.halt();
		} else if (mDevourerBusy){
			mDevourer.halt();
		}
	}
	
	/**
	 * Reset to false by startEasylink, startDevourer, startDownload and checkManual, but not by
	 * the other start methods.
	 */
	public void setmIsCancelled(boolean value){
		this.mIsCancelled = value;
	}
	
	public boolean isCancelled(){
		return mIsCancelled;
	}
	
    public void setContext(Context c) {
        this.mContext = c;
        // Opens the app-private "preferences" file, then passes the same Context to XanServer for
        // its own use.
        mPrefs = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
        XanServer.setContext(mContext);
    }
	
    public Context getContext() {
        return mContext;
    }
    
    /**
     * Installs the bundled manual, or reinstalls it once when the version marker key is absent.
     * For example, a first run with an old manual on the shelf and no marker deletes its files and
     * row, copies the asset, and starts the Devourer. Later runs skip the reinstall while the row
     * exists.
     */
    public void checkManual(DevourerInterface callback){
    	setmIsCancelled(false);
    	    	
    	BookshelfItem book = getBookshelfItem("manual");
    	
    	if(book != null){
	    	// Only the marker key's presence is checked, not its value, and an existing manual
	    	// without the marker is removed before reinstalling.
	    	if(!mPrefs.contains("update_manual_epub_v3_001")){
	    		deleteCoursePack("manual");
	    		book = null;
	    	}
    	} 
    	
    	if (book == null){
    		Log.d("MANUAL_INSTALLING", "Installing/Reinstalling Manual");
    		// The asset is copied into the app-private "ePubTemp" directory, and the Devourer then
    		// receives that path with the pack name "manual".
    		String path = mContext.getDir("ePubTemp", Context.MODE_PRIVATE).getAbsolutePath()+"/manual.epub";
    		if(getInstance().loadFileFromAssets("Manual.epub",path)){
				//Install the Manual.epub from Assets
	    		getInstance().startDevourer(callback, "manual", path);
    		}
    	}
    	
    	// The marker is written on every call, even when the copy fails, so a failed reinstall is
    	// not retried through the marker. A missing shelf entry still triggers a fresh install
    	// next time. apply saves asynchronously, unlike the commit calls elsewhere.
    	mEditor.putBoolean("update_manual_epub_v3_001", true);
    	mEditor.apply();
    }
    
    /**
     * Copies an asset to a file path in 16 KB chunks and returns true only if the whole copy
     * succeeds. FileOutputStream truncates any existing file at that path.
     */
    public boolean loadFileFromAssets(String fileName, String outFileName){
    	
    	BufferedInputStream is = null;
    	FileOutputStream oS = null;
    	try {
			is = new BufferedInputStream(mContext.getResources().getAssets().open(fileName));
			File outFile = new File(outFileName);
			oS = new FileOutputStream(outFile);
			byte[] bytes = new byte[16384];
			// Example: a 40000-byte asset reads 16384, 16384 and 7232 bytes, then -1 ends the loop
			// with totalBytesRead at 40000.
			int numRead = is.read(bytes, 0, bytes.length);
			int totalBytesRead = 0;
			while (numRead != -1){
				oS.write(bytes,0,numRead);
				totalBytesRead += numRead;
				numRead = is.read(bytes, 0, bytes.length);
			}
			Log.wtf("loadFileFromAssets", String.format("Number of bytes read: %d", totalBytesRead));
			// These explicit closes run on success; the quiet closes in finally also release the
			// streams when an exception skips them.
			oS.close();
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			FileUtils.closeQuietly(oS);
			FileUtils.closeQuietly(is);
		}
    	
    	return true;
    }
    
	// DRM Methods
	
	// Calls into XanModelDB to get ArrayList of all DRM Articles for course pack.
	public ArrayList<DRMArticleData> getDRMArticles(String courseKey){
		return XanModelDB.getInstance().getDRMArticleList(courseKey);
	}
	
	// Calls into XanModelDB to save a new DRM article.
	public void persistDRMArticle(DRMArticleData data){
		XanModelDB.getInstance().insertDRMArticle(data);
	}
	
	// XanModelDB Methods
	
	// Calls into XanModelDB to get a list of all bookshelf items
	public ArrayList<BookshelfItem> getBookshelfItems(){
		return XanModelDB.getInstance().getBookshelfItems();
	}
	
	// Calls into XanModelDB to get a list of all non withdrawn bookshelf items
	public ArrayList<BookshelfItem> getNonWithdrawnBookshelfItems(){
		return XanModelDB.getInstance().getNonWithdrawnBookshelfItems();
	}
	
	// Calls into XanModelDB to update all bookshelf items.
	public void updateBookshelfItems(ArrayList<BookshelfItem> items){
		XanModelDB.getInstance().updateBookshelfBooks(items);
	}
	
	// Calls into XanModelDB to get a specific Bookshelf Item based on its package name.
	public BookshelfItem getBookshelfItem(String packageName){
		return XanModelDB.getInstance().getBookshelfItem(packageName);
	}
	
	// Calls into XanModelDB to insert a new Bookshelf Item
	public void insertBookshelfItem(String cpid, String coverImage, String titleName, String fileSize, 
			String packWithdrawn, String packExportable, String packPrintable, String customerId, String sbCustomerId, String mbId, 
			String modifiedDate){
		// The insert is skipped silently when the cpid already exists, so a duplicate is ignored
		// rather than updated. The current time in epoch milliseconds, as a string, goes just
		// before modifiedDate.
		if(!XanModelDB.getInstance().ePubExists(cpid)){
			XanModelDB.getInstance().insertBookshelfItem(cpid, coverImage, titleName, fileSize, packWithdrawn, packExportable, packPrintable, 
					customerId, sbCustomerId, mbId, String.valueOf((new Date()).getTime()), modifiedDate);
		}
	}
	
	// Calls into XanModelDB with minimal parameters to insert a new Bookshelf Item
	public void insertBookshelfItem(String cpid, String coverImage, String titleName, String fileSize){
		// Uses the same duplicate guard as the full overload, so an existing cpid keeps its stored
		// values.
		if(!XanModelDB.getInstance().ePubExists(cpid)){
			// Positionally these are packWithdrawn "N", packExportable "Y", packPrintable "Y", then
			// customerId, sbCustomerId, mbId and modifiedDate as "0".
			XanModelDB.getInstance().insertBookshelfItem(cpid, coverImage, titleName, fileSize, "N", "Y", "Y", "0", "0",
					"0", String.valueOf((new Date()).getTime()), "0");
		}
	}
	
	public boolean getEpubExists(String packageName){
		return XanModelDB.getInstance().ePubExists(packageName);
	}
	
	
	// Delete the Course Pack files and its bookshelf entry
	public void deleteCoursePack(String packName){
		// Removes the pack's files through EPubDevourer first, then deletes its bookshelf row from
		// the database.
		EPubDevourer.deleteCoursePack(mContext, packName);
		XanModelDB.getInstance().deleteBookshelfItem(packName);
	}
	
	// Easylink Methods
	public boolean isEasyLinkBusy(){
		return mEasyLinkBusy;
	}
	
	// Starts the Easylink Async class and sets the initial properties.
	public void startEasylink(EasyLinkInterface callback, String barcode, Uri uri){
		// Clears any earlier cancellation so a new Easylink run is not treated as cancelled from
		// the start.
		setmIsCancelled(false);
		mEasylinkCallback = callback;
		if (mEasylink == null) {
			mEasylink = new Easylink();
		} 
		
		String uuid;
		// Uses the same lookup as getUUID: a missing key gets a fresh UUID, committed before use,
		// so Easylink and the logins send one shared identifier.
		if(!mPrefs.contains("xan_localuser_uuid")){
			uuid = UUID.randomUUID().toString();
			mEditor.putString("xan_localuser_uuid",uuid);
			mEditor.commit();
		} else {
			uuid = mPrefs.getString("xan_localuser_uuid",UUID.randomUUID().toString());
		}
		
		mEasylink.startEasylink(this, barcode, uri, uuid);
		// The flag is raised only after the worker has been handed this object as its listener.
		mEasyLinkBusy = true;
	}
	
	@Override
	// Called by Easylink Async when it is finished.
	public void finishedEasylink(int code, String message) {
		// If no listener is attached, the result is dropped, but the busy flag is still cleared.
		if (mEasylinkCallback != null) {
			mEasylinkCallback.finishedEasylink(code, message);
		}
		mEasyLinkBusy = false;
	}

	// Unregisters the Easylink event listener.
	public void unregisterEasylink(){
		mEasylinkCallback = null;
	}
	
	// Registers the Easylink event listener and returns the Easylink Async object.
	public Easylink registerEasylink(EasyLinkInterface callback){
		// Lets a screen reattach to an operation that is running or has finished. The returned
		// worker is null if startEasylink has never run.
		mEasylinkCallback = callback;
		return mEasylink;
	}
	
	// Returns the Easylink Async object
	public Easylink getEasylink(){
		return mEasylink;
	}
	
	// Devourer Methods
	public boolean isDevourerBusy(){
		return mDevourerBusy;
	}
	
	// This method is called to create a Devourer object and set the necessary objects.
	public void startDevourer(DevourerInterface callback, String packName, String filePath){
		setmIsCancelled(false);
		
		mDevourerCallback = callback;
		if(mDevourer == null){
			// The single Devourer is created once and reused for every later pack install.
			mDevourer = new Devourer();
		} 
		mDevourer.startDevourer(this, packName, filePath);
		mDevourerBusy = true;
	}
	
	// Called by Devourer when it is finished.
	@Override
	public void finishedDevourer(int code, String message) {
		if (mDevourerCallback != null) {
			mDevourerCallback.finishedDevourer(code, message);
		}
		mDevourerBusy = false;
	}
	
	// Unregisters the Devourer event listener.
	public void unregisterDevourer(){
		mDevourerCallback = null;
	}
	
	// Registers the Devourer event listener and returns the Devourer object.
	public Devourer registerDevourer(DevourerInterface callback){
		// Replaces whatever listener was set, so only the most recent registrant receives
		// finishedDevourer. The result is null before the first startDevourer.
		mDevourerCallback = callback;
		return mDevourer;
	}
	
	public Devourer getDevourer(){
		return mDevourer;
	}
	
	// BuyAvailableCoursePacks Methods
	public boolean isBuyAvailableCoursepacksBusy(){
		return mBuyAvailableCoursepacksBusy;
	}
	
	/**
	 * Unlike the download and install starts, this does not reset the shared cancelled flag.
	 */
	public void startBuyAvailableCoursepacks(BuyAvailableCoursepacksInterface callback){
		mBuyAvailableCoursepacksCallback = callback;
		if(mBuyAvailableCoursepacks == null){
			mBuyAvailableCoursepacks = new BuyAvailableCoursepacks();
		}
		mBuyAvailableCoursepacks.startBuyAvailableCoursepacks(this);
		mBuyAvailableCoursepacksBusy = true;
	}
	
	@Override
	public void finishedBuyAvailableCoursepacks(int code, String message) {
		if(mBuyAvailableCoursepacksCallback != null){
			mBuyAvailableCoursepacksCallback.finishedBuyAvailableCoursepacks(code, message);
		}
		mBuyAvailableCoursepacksBusy = false;
	}
	
	public void unregisterBuyAvailableCoursepacks(){
		mBuyAvailableCoursepacksCallback = null;
	}
	
	public BuyAvailableCoursepacks registerBuyAvailableCoursepacks(BuyAvailableCoursepacksInterface callback){
		mBuyAvailableCoursepacksCallback = callback;
		return mBuyAvailableCoursepacks;
	}
	
	public BuyAvailableCoursepacks getBuyAvailableCoursepacks(){
		return mBuyAvailableCoursepacks;
	}
	
	// Download Methods
	public boolean isDownloadBusy(){
		return mDownloadBusy;
	}
	
	// This method is called to create a Download object and set the necessary objects.
	public void startDownload(DownloadInterface callback, String cpid){
		setmIsCancelled(false);
		
		mDownloadCallback = callback;
		if(mDownload == null){
			mDownload = new Download();
		} 
		mDownload.startDownload(this, cpid);
		mDownloadBusy = true;
	}
	
	// Called by Download when it is finished.
	@Override
	public void finishedDownload(int code, String message) {
		// The listener is checked at completion time, so one attached after startDownload through
		// registerDownload still gets the result.
		if (mDownloadCallback != null) {
			mDownloadCallback.finishedDownload(code, message);
		}
		mDownloadBusy = false;
	}
	
	// Unregisters the Download event listener.
	public void unregisterDownload(){
		mDownloadCallback = null;
	}
	
	// Registers the Download event listener and returns the Download object.
	public Download registerDownload(DownloadInterface callback){
		mDownloadCallback = callback;
		return mDownload;
	}
	
	public Download getDownload(){
		return mDownload;
	}
	
	// ForgotPassword Methods
	public boolean isForgotPasswordBusy(){
		return mForgotPasswordBusy;
	}
	
	/**
	 * The email is passed straight to the worker; this method neither checks nor stores it.
	 */
	public void startForgotPassword(ForgotPasswordInterface callback, String email){
		mForgotPasswordCallback = callback;
		if(mForgotPassword == null){
			mForgotPassword = new ForgotPassword();
		}
		mForgotPassword.startForgotPassword(this, email);
		mForgotPasswordBusy = true;
	}
	
	@Override
	public void finishedForgotPassword(int code, String message) {
		if(mForgotPasswordCallback != null){
			mForgotPasswordCallback.finishedForgotPassword(code, message);
		}
		mForgotPasswordBusy = false;
	}
	
	public void unregisterForgotPassword(){
		mForgotPasswordCallback = null;
	}
	
	public ForgotPassword registerForgotPassword(ForgotPasswordInterface callback){
		mForgotPasswordCallback = callback;
		return mForgotPassword;
	}
	
	public ForgotPassword getForgotPassword(){
		return mForgotPassword;
	}
	
	// Login Methods
	public boolean isLoginBusy(){
		return mLoginBusy;
	}
	
	
	/**
	 * Set before a login starts so that whichever login path finishes next saves the 30-day logout
	 * deadline.
	 */
	public void setManualLogin(boolean manual) {
		this.mManualLogin = manual;
	}

	public void startLogin(LoginInterface callback, String email, String password){
		mLoginCallback = callback;
		if(mLogin == null){
			// Creating the Login worker here is also what allows isLoggedIn to return true later
			// in this process.
			mLogin = new Login();
		}
		
		String uuid;
		if(!mPrefs.contains("xan_localuser_uuid")){
			uuid = UUID.randomUUID().toString();
			mEditor.putString("xan_localuser_uuid",uuid);
			mEditor.commit();
		} else {
			uuid = mPrefs.getString("xan_localuser_uuid",UUID.randomUUID().toString());
		}
		
		mLogin.startLogin(this, email, password, uuid);
		mLoginBusy = true;
	}
	
	@Override
	public void finishedLogin(int code, String message) {
		// The listener runs while mLoginBusy is still true, and the flag clears only after it
		// returns.
		if(mLoginCallback != null){
			mLoginCallback.finishedLogin(code, message);
		}
		mLoginBusy = false;
		
		if(mManualLogin) {
			// One day is 86400000 ms, so 30 days adds 2,592,000,000 ms, which exceeds the int
			// range. The L suffix keeps the multiplication in long arithmetic.
			long timeStamp = System.currentTimeMillis() + 86400000L * 30;
			mEditor.putLong("log_out_timer", timeStamp);
			mEditor.apply();
			// Cleared so that a later login without setManualLogin(true) does not move the
			// deadline again.
			mManualLogin = false;
		}
	}
	
	public void unregisterLogin(){
		mLoginCallback = null;
	}
	
	public Login registerLogin(LoginInterface callback){
		mLoginCallback = callback;
		return mLogin;
	}
	
	public Login getLogin(){
		return mLogin;
	}
	
	// ThirdPartyLogin Methods
	public boolean isThirdPartyLoginBusy(){
		return mThirdPartyLoginBusy;
	}
	
	public void startThirdPartyLogin(ThirdPartyLoginInterface callback, Uri uri){
		mThirdPartyLoginCallback = callback;
		if(mThirdPartyLogin == null){
			mThirdPartyLogin = new ThirdPartyLogin();
		}
		
		String uuid;
		if(!mPrefs.contains("xan_localuser_uuid")){
			uuid = UUID.randomUUID().toString();
			mEditor.putString("xan_localuser_uuid",uuid);
			mEditor.commit();
		} else {
			uuid = mPrefs.getString("xan_localuser_uuid",UUID.randomUUID().toString());
		}
		
		// The UUID is read or created the same way as in startLogin, so both login paths send the
		// same identifier.
		mThirdPartyLogin.startThirdPartyLogin(this, uri, uuid);
		mThirdPartyLoginBusy = true;
	}
	
	@Override
	public void finishedThirdPartyLogin(int code, String message, String username, String password) {
		if(mThirdPartyLoginCallback != null){
			mThirdPartyLoginCallback.finishedThirdPartyLogin(code, message, username, password);
		}
		mThirdPartyLoginBusy = false;
		
		// Applies the same manual-login deadline as finishedLogin, and either path consumes the
		// shared flag when it finishes.
		if(mManualLogin) {
			long timeStamp = System.currentTimeMillis() + 86400000L * 30;
			mEditor.putLong("log_out_timer", timeStamp);
			mEditor.apply();
			mManualLogin = false;
		}
	
	}
	
	public void unregisterThirdPartyLogin(){
		mThirdPartyLoginCallback = null;
	}
	
	public ThirdPartyLogin registerThirdPartyLogin(ThirdPartyLoginInterface callback){
		mThirdPartyLoginCallback = callback;
		return mThirdPartyLogin;
	}
	
	public ThirdPartyLogin getThirdPartyLogin(){
		return mThirdPartyLogin;
	}
	
	// Logout Methods
	public boolean isLogoutBusy(){
		return mLogoutBusy;
	}
	
	public void startLogout(LogoutInterface callback){
		mLogoutCallback = callback;
		if(mLogout == null){
			mLogout = new Logout();
		}
		// Like the other start methods, this does not check whether a logout is already busy
		// before restarting the worker.
		mLogout.startLogout(this);
		mLogoutBusy = true;
	}
	
	@Override
	public void finishedLogout(int code, String message) {
		if(mLogoutCallback != null){
			mLogoutCallback.finishedLogout(code, message);
		}
		mLogoutBusy = false;
	}
	
	public void unregisterLogout(){
		mLogoutCallback = null;
	}
	
	public Logout registerLogout(LogoutInterface callback){
		mLogoutCallback = callback;
		return mLogout;
	}
	
	public Logout getLogout(){
		return mLogout;
	}
	
	// RedeemKey Methods
	public boolean isRedeemKeyBusy(){
		return mRedeemKeyBusy;
	}
	
	public void startRedeemKey(RedeemKeyInterface callback, String key){
		mRedeemKeyCallback = callback;
		if(mRedeemKey == null){
			mRedeemKey = new RedeemKey();
		}
		mRedeemKey.startRedeemKey(this, key);
		mRedeemKeyBusy = true;
	}
	
	@Override
	public void finishedRedeemKey(int code, String message) {
		if(mRedeemKeyCallback != null){
			mRedeemKeyCallback.finishedRedeemKey(code, message);
		}
		// The flag clears whether or not a listener was attached to receive the result.
		mRedeemKeyBusy = false;
	}
	
	public void unregisterRedeemKey(){
		mRedeemKeyCallback = null;
	}
	
	public RedeemKey registerRedeemKey(RedeemKeyInterface callback){
		mRedeemKeyCallback = callback;
		return mRedeemKey;
	}
	
	public RedeemKey getmRedeemKey(){
		return mRedeemKey;
	}
	
	// RegistrationInfo Methods
	public boolean isRegistrationInfoBusy(){
		return mRegistrationInfoBusy;
	}
	
	public void startRegistrationInfo(RegistrationInfoInterface callback){
		mRegistrationInfoCallback = callback;
		if(mRegistrationInfo == null){
			// The worker is held in a static field, so it is shared at class level rather than per
			// instance.
			mRegistrationInfo = new RegistrationInfo();
		}
		mRegistrationInfo.startRegistrationInfo(this);
		mRegistrationInfoBusy = true;
	}
	
	@Override
	public void finishedRegistrationInfo(int code, String message) {
		if(mRegistrationInfoCallback != null){
			mRegistrationInfoCallback.finishedRegistrationInfo(code, message);
		}
		mRegistrationInfoBusy = false;
	}
	
	public void unregisterRegistrationInfo(){
		mRegistrationInfoCallback = null;
	}
	
	public RegistrationInfo registerRegistrationInfo(RegistrationInfoInterface callback){
		mRegistrationInfoCallback = callback;
		return mRegistrationInfo;
	}
	
	public RegistrationInfo getRegistrationInfo(){
		return mRegistrationInfo;
	}
	
	// RetrieveAvailableCoursepacks Methods
	public boolean isRetrieveAvailableCoursepacksBusy(){
		return mRetrieveAvailableCoursepacksBusy;
	}
	
	public void startRetrieveAvailableCoursepacks(RetrieveAvailableCoursepacksInterface callback){
		mRetrieveAvailableCoursepacksCallback = callback;
		if(mRetrieveAvailableCoursepacks == null){
			mRetrieveAvailableCoursepacks = new RetrieveAvailableCoursepacks();
		}
		mRetrieveAvailableCoursepacks.startRetrieveAvailableCoursepacks(this);
		mRetrieveAvailableCoursepacksBusy = true;
	}
	
	@Override
	public void finishedRetrieveAvailableCoursepacks(int code, String message) {
		if(mRetrieveAvailableCoursepacksCallback != null){
			mRetrieveAvailableCoursepacksCallback.finishedRetrieveAvailableCoursepacks(code, message);
		}
		mRetrieveAvailableCoursepacksBusy = false;
	}
	
	public void unregisterRetrieveAvailableCoursepacks(){
		mRetrieveAvailableCoursepacksCallback = null;
	}
	
	public RetrieveAvailableCoursepacks registerRetrieveAvailableCoursepacks(RetrieveAvailableCoursepacksInterface callback){
		mRetrieveAvailableCoursepacksCallback = callback;
		return mRetrieveAvailableCoursepacks;
	}
	
	public RetrieveAvailableCoursepacks getRetrieveAvailableCoursepacks(){
		return mRetrieveAvailableCoursepacks;
	}
	
	// MyXanEduInfo Methods
	public boolean isMyXanEduInfoBusy(){
		return mMyXanEduInfoBusy;
	}
	
	public void startMyXanEduInfo(MyXanEduInfoInterface callback, boolean epubInfoModel){
		// The flag is raised before the worker starts, so it already reads true while
		// startMyXanEduInfo runs.
		mMyXanEduInfoBusy = true;
		mMyXanEduInfoCallback = callback;
		if(mMyXanEduInfo == null){
			mMyXanEduInfo = new MyXanEduInfo();
		}
		mMyXanEduInfo.startMyXanEduInfo(this, epubInfoModel);
	}
	
	@Override
	public void finishedMyXanEduInfo(int code, String message, boolean bookUpdated) {
		// The flag is cleared before forwarding, so a listener that checks isMyXanEduInfoBusy
		// inside its callback sees false. Most other operations clear their flag after the
		// callback.
		mMyXanEduInfoBusy = false;
		if(mMyXanEduInfoCallback != null){
			mMyXanEduInfoCallback.finishedMyXanEduInfo(code, message, bookUpdated);
		}
	}
	
	public void unregisterMyXanEduInfo(){
		mMyXanEduInfoCallback = null;
	}
	
	public MyXanEduInfo registerMyXanEduInfo(MyXanEduInfoInterface callback){
		mMyXanEduInfoCallback = callback;
		return mMyXanEduInfo;
	}
	
	public MyXanEduInfo getMyXanEduInfo(){
		return mMyXanEduInfo;
	}
	
	// DRM Methods
	public boolean isDRMBusy(){
		return mDRMBusy;
	}
	
	public void startDRM(DRMInterface callback, String articleName){
		mDRMCallback = callback;
		if(mDRM == null){
			mDRM = new DRM();
		}
		mDRM.startDRM(this, articleName);
		mDRMBusy = true;
	}
	
	@Override
	public void finishedDRM(int code, String message) {
		if(mDRMCallback != null){
			mDRMCallback.finishedDRM(code, message);
		}
		mDRMBusy = false;
	}
	
	public void unregisterDRM(){
		mDRMCallback = null;
	}
	
	public DRM registerDRM(DRMInterface callback){
		mDRMCallback = callback;
		return mDRM;
	}
	
	public DRM getDRM(){
		return mDRM;
	}
	
	// EPubSearcher Methods
	public boolean isEPubSearcherBusy(){
		return mEPubSearcherBusy;
	}
	
	public void startEPubSearcherForPack(EPubSearcherInterface callback, Handler pHandler, EPubInfoObject object, String packID, String searchTerm){
		mEPubSearcherCallback = callback;
		// Results go both to the listener and, as Message objects, to this Handler; either may be
		// null.
		mEPubSearcherHandler = pHandler;
		if(mEPubSearcher == null){
			mEPubSearcher = new EPubSearcher();
		}
		mEPubSearcher.startEPubSearcherForPack(this, pHandler, object, packID, searchTerm);
		mEPubSearcherBusy = true;
	}
	
	public void startEPubSearcherForLibrary(EPubSearcherInterface callback, Handler pHandler, ArrayList<BookshelfItem> items, String query){
		mEPubSearcherCallback = callback;
		mEPubSearcherHandler = pHandler;
		if(mEPubSearcher == null){
			mEPubSearcher = new EPubSearcher();
		}
		// The library search also receives the preferences, which the pack search does not get.
		mEPubSearcher.startEPubSearcherForLibrary(this, pHandler, mPrefs, items, query);
		mEPubSearcherBusy = true;
	}
	
	@Override
	public void finishedEPubSearcher(int code, String message, Hashtable<String, ArrayList<SearchResultWrapper>> value) {
		if(mEPubSearcherCallback != null){
			// The listener is notified first. The same results map then goes to the Handler as the
			// obj of a HANDLER_EPUB_SEARCH_COMPLETE message.
			mEPubSearcherCallback.finishedEPubSearcher(code, message, value);
		}
		
		if(mEPubSearcherHandler != null){
			Message msg = Message.obtain(mEPubSearcherHandler, Constants.HANDLER_EPUB_SEARCH_COMPLETE, value);
			mEPubSearcherHandler.sendMessage(msg);
		}
		mEPubSearcherBusy = false;
	}
	
	@Override
	public void updateEPubSearcherResults(Hashtable<String, ArrayList<SearchResultWrapper>> value) {
		if(mEPubSearcherCallback != null){
			mEPubSearcherCallback.updateEPubSearcherResults(value);
		}
		
		if(mEPubSearcherHandler != null){
			Message msg = Message.obtain(mEPubSearcherHandler, Constants.HANDLER_EPUB_SEARCH_UPDATE, value);
			mEPubSearcherHandler.sendMessage(msg);
		}
		
	}
	
	public void unregisterEPubSearcher(){
		// Both delivery routes are detached, so later results reach neither until
		// registerEPubSearcher or a new search sets them.
		mEPubSearcherCallback = null;
		mEPubSearcherHandler = null;
	}
	
	public void registerEPubSearcher(EPubSearcherInterface callback, Handler handler){
		mEPubSearcherCallback = callback;
		mEPubSearcherHandler = handler;
	}
	
	public void stopEPubSearcher(){
		// Needs an earlier start call, because only the two start methods create mEPubSearcher.
		mEPubSearcher.stopExecution();
	}
	
	@Override
	public void finishedSync(int code, String message) {
		// The flag clears before anything is notified, so both the Handler and the listener
		// observe the sync as finished.
		mSyncBusy = false;
		// Only code 0 posts HANDLER_REFRESH_NOTES_POST_SYNC; any other code skips the Handler and
		// reaches only the listener.
		if(code == 0){
			if(mSyncHandler != null){
				Message msg = Message.obtain(mSyncHandler, Constants.HANDLER_REFRESH_NOTES_POST_SYNC);
				mSyncHandler.sendMessage(msg);
			}
		}
		
		if(mSyncCallback != null){
			mSyncCallback.finishedSync(code, message);
		}
		
	}
	
	public void unregisterSync(){
		mSyncCallback = null;
		mSyncHandler = null;
	}
	
	public void registerSync(SyncInterface callback, Handler handler){
		mSyncCallback = callback;
		mSyncHandler = handler;
	}
	
	public boolean isSyncBusy(){
		return mSyncBusy;
	}
	
	public void startSync(SyncInterface callback, Handler handler, String packName){
		// Unlike most operations, the flag and pack name are set before the worker starts.
		mSyncBusy = true;
		mSyncCallback = callback;
		mSyncHandler = handler;
		mSyncPack = packName;
		if(mSync == null){
			mSync = new Sync();
		}
		mSync.startSync(this, packName);
	}
	
	public boolean isSyncingPack(String packName){
		// The comparison ignores case, so "Pack1" and "PACK1" count as the same pack.
		return mSyncPack.equalsIgnoreCase(packName);
	}
}
