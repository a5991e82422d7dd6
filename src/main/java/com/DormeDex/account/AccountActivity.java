/*
 * Runs the account screen: it checks stored credentials, logs in, fetches the user's available
 * packs and registration info, and drives a pack download through download, devour and sync steps.
 * Each step is started on the XanModel singleton with this activity as listener and reports back
 * through one of the finished callbacks, which starts the next step or shows an error dialog.
 * Because those jobs can outlive the activity, onResume re-registers with any that are still busy,
 * and onPause or onDestroy unregisters. mCPID carries the pack id between steps and across
 * recreation, and mCancelDownload stops the chain at the next callback.
 */
package com.DormeDex.account;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.DormeDex.R;
import com.DormeDex.account.classes.AccountAdapter;
import com.DormeDex.account.classes.XanCredentials;
import com.DormeDex.model.DRMInterface;
import com.DormeDex.model.DevourerInterface;
import com.DormeDex.model.Download;
import com.DormeDex.model.DownloadInterface;
import com.DormeDex.model.LoginInterface;
import com.DormeDex.model.LogoutInterface;
import com.DormeDex.model.RegistrationInfoInterface;
import com.DormeDex.model.RetrieveAvailableCoursepacks;
import com.DormeDex.model.RetrieveAvailableCoursepacksInterface;
import com.DormeDex.model.SyncInterface;
import com.DormeDex.model.XanModel;

import java.io.File;

public class AccountActivity extends Activity implements LoginInterface,
        LogoutInterface, RetrieveAvailableCoursepacksInterface,
        RegistrationInfoInterface, DownloadInterface, DevourerInterface,
        DRMInterface, SyncInterface
{
    // Extras
    public static final String EXTRA_SCREEN_NAME = "SCREEN_NAME";
    public static final String EXTRA_COURSE_PACK_ID = "COURSE_PACK_ID";
    public static final String EXTRA_COOKIE_STORE = "COOKIE_STORE";
    public static final String EXTRA_PASSWORD = "PASSWORD";
    public static final String EXTRA_FULL_NAME = "FULL_NAME";
    public static final String EXTRA_FILE_SIZE = "FILE_SIZE";
    public static final String EXTRA_TITLE = "TITLE";

    // Error
    public static final int ERROR_OK = 0;
    /**
     * This class sets mError to ERROR_LOGIN or ERROR_DOWNLOAD when it fails to launch login or
     * start a job; the callbacks only compare their error against ERROR_OK.
     */
    public static final int ERROR_CONNECTION = -1000001;
    public static final int ERROR_REGISTRATION = -1000002;
    public static final int ERROR_DOWNLOAD = -1000003;
    public static final int ERROR_AVAILABLE = -1000004;
    public static final int ERROR_LOGIN = -1000005;
    public static final int ERROR_DEVOUR = -1000006;
    public static final int ERROR_XML = -1000007;
    public static final int ERROR_LOGOUT = -1000008;
    public static final int ERROR_BROWSER = -1000009;
    public static final int ERROR_FORGOT = -1000010;
    public static final int ERROR_KEY = -1000011;

    // Download status codes
    public static final int DOWNLOAD_STATUS_CANCEL = -2;
    public static final int DOWNLOAD_STATUS_ERROR = -1;
    public static final int DOWNLOAD_STATUS_IDLE = 0;
    public static final int DOWNLOAD_STATUS_RUNNING = 1;
    public static final int DOWNLOAD_STATUS_FINISHED = 2;

    // Request codes
    public static final int ACCOUNT_LOGIN_REQUEST = 1001;
    public static final int ACCOUNT_BUY = 1002;
    public static final int ACCOUNT_REDEEM_KEY = 1003;
    public static final int ACCOUNT_LIBRARY = 1004; // also the result code
    public static final int ACCOUNT_DO_NADA = 1005;
    /**
     * Request code whose result carries a devoured ePub back to onActivityResult; unlike the other
     * request codes it is private.
     */
    private static int ACCOUNT_EPUB_DEVOUR = 0x29c;

    // HTTP response code
    static final public int HTTP_OK = 200;

    // Buffer size
    static final int BUFFER_SIZE = 16384;

    /*******************************************************************************************/

    public static int mError = 0;
    /**
     * Static, so these values are shared by every instance of this screen; onResume resets the
     * error pair, and mFullName is cleared when leaving for the library or logging out.
     */
    public static String mErrorMessage = "";
    public static String mFullName = "";
    protected int mDownloadStatus = DOWNLOAD_STATUS_IDLE;

    private static final String TAG = "AccountActivity";
    protected final static boolean DEVOUR_NEW = true;

    private ListView mAccountListView = null;
    private AccountAdapter mAccountAdapter = null;
    /**
     * Pack id used by the whole download chain. It is set by startCoursepackDownload, by the buy
     * and redeem results, or by a running download found in onResume, and it is saved across
     * recreation in onSaveInstanceState.
     */
    protected String mCPID = null;
    private ProgressDialog mResumeProgressDialog = null;
    protected String mScreenName = "";
    protected String mPassword = "";
    private ActionBar mActionBar = null;
    private TextView mNoCoursepacksView = null;
    /**
     * Built fresh in each onResume; setScreenname reads the username from it, so it must be set
     * before a non-empty name is shown.
     */
    private XanCredentials mCreds = null;

    /**
     * Set by cancelDownload and cleared when a new download starts; the callbacks check it so they
     * stop the chain instead of starting the next step.
     */
    private boolean mCancelDownload = false;
    private AlertDialog mDownloadDialog = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);

        // Restores the pack id written by onSaveInstanceState so a recreated screen keeps tracking
        // the same pack.
        if (savedInstanceState != null)
        {
            mCPID = savedInstanceState.getString(EXTRA_COURSE_PACK_ID);
        }

        if (getActionBar() != null){
            getActionBar().setDisplayShowTitleEnabled(false);
        }
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);

        mNoCoursepacksView = (TextView) findViewById(R.id.empty);
        mNoCoursepacksView.setText(getText(R.string.NoPacks));
        mNoCoursepacksView.setVisibility(View.GONE);

        mAccountListView = (ListView) findViewById(R.id.coursepackListView);
        mAccountAdapter = new AccountAdapter(this);
        mAccountListView.setAdapter(mAccountAdapter);

        // An empty name shows "Not logged in." without reading mCreds, which is still null until
        // onResume.
        setScreenname("");
    }

    /*****************************************************************************************************************************/
    /**                                                          Non-Static                      */
    /*****************************************************************************************************************************/

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        //Checks to see if there is credentials stored and if not it will take
        //user to the LoginActivity
        mCreds = new XanCredentials( this );
        // Both username and password must be non-empty to log in; otherwise the login screen opens
        // and its result arrives in onActivityResult.
        if ( !mCreds.getUsername().isEmpty() && !mCreds.getPassword().isEmpty() )
        {
            // Check for an already running RetrieveAvailableCoursepack thread
            if ( XanModel.getInstance().isRetrieveAvailableCoursepacksBusy() )
            {
                // Attaches to the fetch already in flight instead of starting a second login; its
                // result comes to finishedRetrieveAvailableCoursepacks.
                XanModel.getInstance().registerRetrieveAvailableCoursepacks(this);
            }

            else // Not busy, so log in again
            {
                showResumeProgress();

                mScreenName = mCreds.getUsername();
                mPassword = mCreds.getPassword();

                // Starts the login, then pack retrieval, then registration info chain; the
                // progress dialog stays up until finishedLogin fails or
                // finishedRetrieveAvailableCoursepacks runs.
                XanModel.getInstance().startLogin(this, mScreenName, mPassword);

            }
        }

        else
        {
            launchLoginActivity();
        }

        // Reset errors
        mError = ERROR_OK;
        // Clears the shared error state before any new job reports.
        mErrorMessage = "";

        RetrieveAvailableCoursepacks retrieveAvailableCoursePacks =
                XanModel.getInstance().getRetrieveAvailableCoursepacks();

        // Here the empty-list message starts hidden; only finishedRetrieveAvailableCoursepacks
        // makes it visible. The adapter is refreshed unless a finished fetch reported zero titles.
        if ( retrieveAvailableCoursePacks != null && retrieveAvailableCoursePacks.mTitles.size() == 0)
        {
            mNoCoursepacksView.setVisibility( View.GONE );
        }

        else//retrieveAvailableCoursePacks is null so there is nothing to get a size from or its size is not 0.
        {
            mNoCoursepacksView.setVisibility( View.GONE );
            //nofity the adapter that it needs to try to load the coursepack again
            mAccountAdapter.notifyDataSetChanged();
        }

        // Check for an already running Download thread
        if (XanModel.getInstance().isDownloadBusy())
        {
            // The else-if chain re-attaches to at most one running job, checked in the order
            // download, devour, sync. A running download also supplies mCPID so the later steps
            // use its pack.
            Download download = XanModel.getInstance().registerDownload(this);
            showDownloadDialog();
            mCPID = download.getCPID();
        }

        // Check for already running Devourer thread
        else if ( XanModel.getInstance().isDevourerBusy() )
        {
            XanModel.getInstance().registerDevourer(this);
            showDownloadDialog();
        }

        // Check for already running Sync thread
        else if ( XanModel.getInstance().isSyncBusy() )
        {
            // Sync is re-registered without reopening the progress dialog; finishedSync still
            // calls hideDownloadDialog, which does nothing when none is showing.
            XanModel.getInstance().registerSync(this,null);
        }

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        // Dialogs are dismissed before the window goes away; onResume shows the download dialog
        // again if a download or devour is still busy.
        hideDownloadDialog();
        hideResumeProgress();

        if ( XanModel.getInstance().isDownloadBusy() )
        {
            // Detaching stops results from reaching a paused screen; the jobs keep running and are
            // picked up again in onResume.
            XanModel.getInstance().unregisterDownload();
        }

        if ( XanModel.getInstance().isRetrieveAvailableCoursepacksBusy() )
        {
            XanModel.getInstance().unregisterRetrieveAvailableCoursepacks();
        }

        if ( XanModel.getInstance().isSyncBusy() )
        {
            XanModel.getInstance().unregisterSync();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A running devour stays registered while the screen is paused, since its result starts
        // the sync. A closed screen no longer gets it; a recreated one registers in onResume.
        if ( XanModel.getInstance().isDevourerBusy() )
        {
            XanModel.getInstance().unregisterDevourer();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_COURSE_PACK_ID, mCPID);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.action_bar_menu_account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
            case R.id.btn_library:
            {
                // Clears the shared name so that finishedRetrieveAvailableCoursepacks on a later
                // visit does not act on a stale value.
                mFullName = "";
                finish();
            }
            break;

            case R.id.btn_buy:
            {
                // The buy screen answers with a XanBrowserActivity result code, which is handled
                // under ACCOUNT_BUY in onActivityResult.
                startActivityForResult(new Intent(this, AvailableCoursepacksActivity.class), ACCOUNT_BUY);
            }
            break;

            case R.id.btn_redeem_key:
            {
                startActivityForResult(new Intent(this, RedeemKeyActivity.class), ACCOUNT_REDEEM_KEY);
            }
            break;

            case R.id.btn_logout:
            {
                setScreenname("");
                mFullName = "";

                // finishedLogout closes this screen whether or not the logout succeeded.
                startLogout();
            }
            break;

            default:
            break;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data)
    {
        if ( requestCode == ACCOUNT_LOGIN_REQUEST )
        {
            if ( resultCode == Activity.RESULT_OK )
            {
                // Get available course packs for the new user
                XanModel.getInstance().startRetrieveAvailableCoursepacks(this);
            }

            else if ( resultCode == Activity.RESULT_CANCELED )
            {
                // Leaving login without signing in closes this screen as well; otherwise onResume
                // would find no credentials and open login again.
                finish();
            }
        }

        else if ( requestCode == ACCOUNT_EPUB_DEVOUR ){
            if(resultCode == Activity.RESULT_OK){
                // Extras are read by these literal key strings, so the screen that returns this
                // result must use the same keys.
                String cpid = data.getStringExtra("com.DormeDex.reader.interfaces.Constants.ePubPackId");
                String title = data.getStringExtra("com.DormeDex.reader.interfaces.Constants.title");
                File ePubImage = (File)data.getSerializableExtra("com.DormeDex.reader.interfaces.Constants.ePubCoverArt");
                Log.wtf("AccountActivity", "Cover File name" + ePubImage.getName() );
                // Adds the devoured pack to the bookshelf under its id and cover path, then
                // refreshes the list so it appears.
                XanModel.getInstance().insertBookshelfItem(cpid,ePubImage.getPath(),title, "0");
                mAccountAdapter.notifyDataSetChanged();
            }
            else if ( resultCode == Activity.RESULT_CANCELED ){
                Toast.makeText(this, "EPub Read canceled, you will need to download\n" +
                        "the ePub file again.", Toast.LENGTH_SHORT).show();
            }
        }

        else if ( requestCode == ACCOUNT_BUY )
        {
            if ( resultCode == XanBrowserActivity.XANBROWSER_CANCEL )
            {
                finish();
            }

            else if ( resultCode == XanBrowserActivity.XANBROWSER_CPID )
            {
                mCPID = data.getStringExtra("CPID");
                // Goes through startCoursepackDownload so that a pack already on the bookshelf
                // prompts the user before being replaced.
                startCoursepackDownload(mCPID);
            }

            else if ( resultCode == XanBrowserActivity.XANBROWSER_DEFER )
            {
                // Do nothing
            }

            else if ( resultCode == ACCOUNT_LIBRARY )
            {
                finish();
            }
        }

        else if ( requestCode == ACCOUNT_REDEEM_KEY )
        {
            if ( resultCode == Activity.RESULT_OK )
            {
                mCPID = data.getStringExtra(EXTRA_COURSE_PACK_ID);
                // A redeemed key downloads at once, without the duplicate check that a purchase
                // goes through.
                performCoursepackDownload();
            }

            else if ( resultCode == ACCOUNT_LIBRARY )
            {
                finish();
            }

            else if ( resultCode == Activity.RESULT_CANCELED )
            {
                Toast.makeText(this, "Redeem key canceled.", Toast.LENGTH_LONG).show();

            }
        }
    }

    /**********************************************************************************************/
    /**                                    Download Methods (Private)                             */
    /**********************************************************************************************/
    
    private void startLogout()
    {
        XanModel.getInstance().startLogout(this);
    }

    private void launchLoginActivity()
    {
        Intent intent = new Intent();
        try
        {
            // The class is looked up by name at run time; if it cannot be found, the failure is
            // stored in mError and mErrorMessage and no screen opens.
            intent.setClass(this, Class.forName("com.DormeDex.account.LoginActivity"));
            startActivityForResult(intent, ACCOUNT_LOGIN_REQUEST);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
            mError = ERROR_LOGIN;
            mErrorMessage = "Could not launch LoginActivity.";
        }
    }

    /**********************************************************************************************/
    /**                                     Download Methods (Public)                             */
    /**********************************************************************************************/
    
     private void performCoursepackDownload()
     {
         // Clears any earlier cancel so this run's callbacks carry on through devour and sync.
         mCancelDownload = false;
          // Launch Download
          try
          {
              // The dialog is shown before the job starts so its Cancel button is available for
              // the whole run. A failure to start is kept in mError rather than shown.
              showDownloadDialog();
              XanModel.getInstance().startDownload(this, mCPID);
          }
          catch (Exception e)
          {
              Log.e(TAG, " CoursepackDownload PostLaunch: " + e.toString());
              mError = ERROR_DOWNLOAD;
              mErrorMessage = "Could not start thread to download pack.";
          }
      }
      
      public void startCoursepackDownload(String cpid)
      {
          mCPID = cpid;
          
          // A pack with a bookshelf entry triggers the replace prompt, and only that prompt's
          // Download button goes on to download.
          if (!coursepackExists(mCPID))
          {
              performCoursepackDownload();
          }
          else
          {
              promptUserReDownload();
          }
      }

      private boolean coursepackExists(final String cpid)
      {
          // Any non-null bookshelf entry for the id counts as present.
          return XanModel.getInstance().getBookshelfItem(cpid) != null;
      }

      /**********************************************************************************************/
      /**                                         Download Methods (Runnables)                      */
      /**********************************************************************************************/
      private void runDevour()
      {
          if (mCancelDownload == false)
          {
              // The file path is the private ePubTemp directory plus "/<cpid>.epub"; for pack id
              // 123 it ends in "/123.epub", and startDevourer receives that path.
              File tempFolder = this.getDir("ePubTemp", Context.MODE_PRIVATE);
              String filePath = tempFolder.getAbsolutePath() + "/" + mCPID + ".epub";

              XanModel.getInstance().startDevourer(this, mCPID, filePath);
          }
      }

      private void runSync()
      {
          if (mCancelDownload == false)
          {
              XanModel.getInstance().startSync(this, null,mCPID);
          }
      }

      private void cancelDownload()
      {
          // Tells the model to stop the download and sets the flag so any callback that still
          // arrives does not start the next step.
          XanModel.getInstance().cancelDownload();
          mCancelDownload = true;
      }

      private void startDRM()
      {
          try
          {
              // A failure to start is logged and stored in mError and mErrorMessage with the
              // exception text; no dialog is shown.
              XanModel.getInstance().startDRM(this, mCPID);
          }
          catch (Exception e) 
          {
                Log.e("AccountActivity CoursepackDownload PostLaunch: ", e.toString());
                mError = ERROR_DOWNLOAD;
                mErrorMessage = "DRM: " + e.toString();
          }
      }
      
    /*****************************************************************************************************************************/
    /**                                            Interface Methods                                                 */
    /*****************************************************************************************************************************/
    // LOGIN //
      @Override
      public void finishedLogin(int error, String errorMessage)
      {
          if (error == ERROR_OK) // On successful login, start to retrieve available coursepacks
          {
              // A successful login does not end the progress dialog;
              // finishedRetrieveAvailableCoursepacks hides it.
              XanModel.getInstance().startRetrieveAvailableCoursepacks(this);
          }
          else
          {
              hideResumeProgress();
              errorDialog(errorMessage, "Error");
          }
          
      }

      // Logout // 
      @Override
      public void finishedLogout(int error, String errorMessage)
      {
          if (error != ERROR_OK)
          {
              errorDialog(errorMessage, "Error");
          }
          
          // Finishes after any error dialog has been created; errorDialog checks isFinishing,
          // which is still false at that point.
          finish();
      }

      // RetrieveAvailableCoursepacks //
    @Override
    public void finishedRetrieveAvailableCoursepacks( int error, String errorMessage )
    {
        if ( error == ERROR_OK )
        {
            // With a good screenname, we can get registration info
            XanModel.getInstance().startRegistrationInfo(this);

            //CHECK TO SEE IF THERE ARE ANY COURSEPACK IN THIS USER'S LIBRARY
            hideResumeProgress();
            // This tests the shared static mError, set by this screen's own start failures, not
            // the error passed in.
            if (mError != ERROR_OK) {
                errorDialog(errorMessage, "Error");
            }

            RetrieveAvailableCoursepacks retrieveAvailableCoursePacks =
                    XanModel.getInstance().getRetrieveAvailableCoursepacks();

            // Zero titles makes the empty message visible; otherwise the message is hidden and the
            // list is reloaded.
            if ( retrieveAvailableCoursePacks.mTitles.size() == 0 )
            {
                mNoCoursepacksView.setVisibility( View.VISIBLE );
            }

            else
            {
                mNoCoursepacksView.setVisibility( View.GONE );
                //nofity the adapter that it needs to try to load the coursepack again
                mAccountAdapter.notifyDataSetChanged();
            }

            // A non-empty mFullName only switches the label to the logged-in text; setScreenname
            // shows the stored username, not this name.
            if ( mFullName != "" )
            {
                setScreenname(mFullName);
            }
        }
        else
        {
            hideResumeProgress();
            errorDialog(errorMessage, "Error");
        }

    }

      // RegistrationInfo //
    @Override
    public void finishedRegistrationInfo(int error, String errorMessage)
    {
        if (error == ERROR_OK)
        {
            // Any non-empty full name switches the label to the logged-in text, while an empty one
            // shows "Not logged in."
            setScreenname(XanModel.getInstance().getRegistrationInfo().mFullName);
        }
        else
        {
            errorDialog(errorMessage, "Error");
        }
    }
    
    /**********************************************************************************************/
    /**                                        Download Interfaces                                            */
    /**********************************************************************************************/

    @Override
    public void finishedDownload(int error, String errorMessage)
    {
        Log.d(TAG, "Finished Download");
        if (error == ERROR_OK)
        {
            if (!mCancelDownload)
            {
                // The DRM step is passed by calling its callback directly with success, so the
                // chain goes straight on to devour.
                finishedDRM(ERROR_OK, "");
            }
            else
            {
                hideDownloadDialog();
            }
        }
        else
        {
            hideDownloadDialog();
            errorDialog(errorMessage, "Error");
        }
    }

    @Override
    public void finishedDRM(int error, String errorMessage)
    {
        if (error == ERROR_OK)
        {
            if (!mCancelDownload)
            {
                // Next step is devouring the downloaded file; the dialog stays up until
                // finishedSync runs or an error occurs.
                runDevour();
            }
            else
            {
                hideDownloadDialog();
            }
        }
        else
        {
            hideDownloadDialog();
            errorDialog(errorMessage, "Error");
        }
    }

    @Override
    public void finishedDevourer(int error, String errorMessage)
    {
        if (error == ERROR_OK)
        {
            // A successful devour starts sync; runSync does nothing once the download has been
            // cancelled.
            runSync();
        }
        else
        {
            hideDownloadDialog();
            errorDialog(errorMessage, "Error");
        }
    }

    @Override
    public void finishedSync(int error, String errorMessage)
    {
        // The dialog closes on every sync outcome, and only success shows the completion toast.
        hideDownloadDialog();

        if (error == ERROR_OK)
        {
            Toast.makeText(this, "Your download is complete. Download another " +
                    "Pack or tap the Library button to start using the Pack " +
                    "you just downloaded.", Toast.LENGTH_LONG).show();
        }

        else // error != ERROR_OK
        {
            errorDialog(errorMessage, "Error");
        }
    }
    
    /**********************************************************************************************/
    /**                                    Misc Private Methods                                   */
    /**********************************************************************************************/

    private void setScreenname(String screenName)
    {
        //Updates TextView of who is currently logged in
        TextView textView = (TextView) findViewById(R.id.loggedInAsTextView);
        // Only the empty check uses the argument. Any other value shows the stored username with a
        // leading two characters plus "__" removed, so "ab__jdoe" shows as "Logged in as: jdoe"
        // and "jdoe" stays as is.
        if(screenName.equalsIgnoreCase("")){
            textView.setText("Not logged in.");
        }
        else{
            textView.setText("Logged in as: " + mCreds.getUsername()
                    .replaceFirst("^..__",""));
        }
    }
    private void showResumeProgress()
    {
        if ( mResumeProgressDialog == null )
            hideResumeProgress();

        // Indeterminate dialog shown while login and pack retrieval run; the reference is kept so
        // that hideResumeProgress can dismiss it.
        mResumeProgressDialog = ProgressDialog.show(AccountActivity.this,"Processing",
                "Retrieving available titles",true);
    }


    private void hideResumeProgress()
    {
        // Only a showing dialog is dismissed and its field cleared; a dismiss failure is logged
        // and the field is cleared anyway.
        if (mResumeProgressDialog != null && mResumeProgressDialog.isShowing())
        {
            try
            {
                mResumeProgressDialog.dismiss();
            }
            catch (Exception e)
            {
                Log.d(TAG, e.getMessage());
            }
            mResumeProgressDialog = null;
        }
    }

    private void promptUserReDownload()
    {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        
        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(true);
        alert.setTitle("Duplicate");
        alert.setMessage("This Pack is already on your bookshelf.  Would you like to replace it with a new copy?");
        
        alert.setButton2("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Do nothing
            }
        });

        // Only Download goes on; Cancel or dismissing the prompt leaves the existing pack as is.
        alert.setButton("Download", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                 performCoursepackDownload();
            }
        });
        
        alert.show();
    }

    private void hideDownloadDialog()
    {
        if (mDownloadDialog != null && mDownloadDialog.isShowing())
        {
            try
            {
                mDownloadDialog.dismiss();
            }
            catch (Exception e)
            {
                Log.d(TAG, e.getMessage());
            }
            mDownloadDialog = null;
        }
    }

    public void showDownloadDialog()
    {
        // Returns early so the repeated calls from onResume and performCoursepackDownload never
        // stack two dialogs.
        if (mDownloadDialog != null && mDownloadDialog.isShowing())
        {
            return;
        }
        mDownloadDialog = new ProgressDialog(this);
        mDownloadDialog.setTitle("Downloading");
        mDownloadDialog.setMessage("Please wait while your Pack is being downloaded.");
        mDownloadDialog.setButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // The field is nulled so that hideDownloadDialog and a later showDownloadDialog
                // treat the dialog as gone while the confirm prompt is up.
                mDownloadDialog.dismiss();
                mDownloadDialog = null;
                showCancelDownloadDialog();
            }
        });
        mDownloadDialog.show();
    }

    public void showCancelDownloadDialog()
    {
        AlertDialog alert = new AlertDialog.Builder(this).create();

        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(true);
        alert.setTitle("Cancel Download");
        alert.setMessage("Are you sure you want to cancel the download?");

        alert.setButton2("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Do nothing
            }
        });

        alert.setButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Confirming stops the download through the model and marks the run as cancelled.
                cancelDownload();
            }
        });

        alert.show();
    }

    public void errorDialog(String errorMessage, String title)
    {
        // Bail if activity is finishing
        if (!isFinishing())
        {
            // Each call builds a new dialog and keeps no reference to it, so several errors show
            // as separate dialogs.
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setCancelable(true);
            alert.setCanceledOnTouchOutside(true);
            alert.setTitle(title);
            alert.setMessage(errorMessage);
            alert.show();
        }
    }
}
