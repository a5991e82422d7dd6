/*
 * Shows the coursepack titles the user can buy and sends the outcome of a purchase back to the
 * activity that opened this screen. onCreate registers this activity with the model singleton and
 * starts the request. The answer comes back through finishedBuyAvailableCoursepacks, which fills
 * the list or shows the empty-state text from the model's title list. launchXanBrowser opens the
 * purchase browser for one CPID, and onActivityResult passes its result code straight to this
 * activity's caller before finishing. An error dialog that is showing when state is saved is
 * stored in the Bundle and shown again in onResume.
 */
package com.DormeDex.account;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.DormeDex.R;
import com.DormeDex.account.classes.AvailableCoursepacksAdapter;
import com.DormeDex.model.BuyAvailableCoursepacksInterface;
import com.DormeDex.model.XanModel;

public class AvailableCoursepacksActivity extends Activity implements BuyAvailableCoursepacksInterface {

	final static int BUFFER_SIZE     = 16384;
	
	/**
	 * Request code for the purchase browser; onActivityResult reacts to no other request code.
	 */
	private static final int AVAILABLE_COURSEPACK_PURCHASE = 1;

	/**
	 * Text shown when the model's title list is empty; it is passed through Html.fromHtml, so only
	 * the body text appears.
	 */
	private static String mNoCoursepacks = 
			"<html><body>There are currently no titles available in mobile format for purchase at your institution." +
					"</body></html>";

	public static final String EXTRA_AVAILABLE_COURSEPACKID = "CoursePackID";
	/**
	 * Key under which the purchased CPID is returned to the caller; it is the same string as the
	 * key read from the browser's result.
	 */
	public static final String AVAILABLE_EXTRA_CPID = "CPID";
	
	public static final String EXTRA_SCREEN_NAME = "SCREEN_NAME";
	public static final String EXTRA_FULL_NAME = "FULL_NAME";
	public static final String EXTRA_COOKIE_STORE = "COOKIE_STORE";
	public static final String EXTRA_PASSWORD = "PASSWORD";
	
	public static final int ACCOUNT_LOGIN_REQUEST = 1001;	
	public static final int DOWNLOAD_STATUS_IDLE     = 0;
	public static final int DOWNLOAD_STATUS_RUNNING  = 1;
	public static final int DOWNLOAD_STATUS_FINISHED = 2;
	public static final int DOWNLOAD_STATUS_ERROR    = -1;

	protected int mDownloadStatus    = DOWNLOAD_STATUS_IDLE;

	
	private ListView mAccountListView = null;
	private AvailableCoursepacksAdapter mAvailableCoursepacksAdapter = null;
	
	protected String mCPID = null;

	private ProgressDialog mProgressDialog = null;

	/**
	 * Bundle keys for the message and title of the error dialog; onSaveInstanceState writes them
	 * and onResume reads them.
	 */
	private static final String STATE_DIALOG_ERROR_MSG = "xanedu.state.error.dialog.msg"; 
	private static final String STATE_DIALOG_ERROR_TITLE = "xanedu.state.error.dialog.title";
	
	protected String mScreenName = "";
	protected String mPassword = "";
	protected String mFullName = ""; 
	/**
	 * Either the restored instance state or an empty Bundle, so onResume can test keys without a
	 * null check.
	 */
	private Bundle mCurrentState;

	private ActionBar mActionBar = null;

	private TextView mNoCoursepacksView = null;
	
	/**
	 * Becomes nonzero only when launchXanBrowser cannot start the browser;
	 * finishedBuyAvailableCoursepacks then shows mErrorMessage instead of the request's own error.
	 */
	private int mError = 0;
	private String mErrorMessage = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ( savedInstanceState == null )
		{
			mCurrentState = new Bundle();
		} else
		{
			mCurrentState = savedInstanceState;
		}

		setContentView(R.layout.available_coursepacks);
		
		mActionBar = getActionBar();
		if ( mActionBar != null )
		{	
			mActionBar.setDisplayShowTitleEnabled( false );
			mActionBar.setDisplayHomeAsUpEnabled(true);			
		}
		
		mNoCoursepacksView = (TextView)this.findViewById(R.id.empty);
		// Hidden at first; only an empty title list from the model makes it visible.
		mNoCoursepacksView.setVisibility( View.INVISIBLE );
		mNoCoursepacksView.setText( Html.fromHtml( mNoCoursepacks ) );
		
		mAccountListView = (ListView)this.findViewById(R.id.coursepackListView);
		mAvailableCoursepacksAdapter = new AvailableCoursepacksAdapter( this );
		mAccountListView.setAdapter( mAvailableCoursepacksAdapter );

		// The heading uses the full name from the model's registration info, which is available
		// before the request returns.
		setScreenname( XanModel.getInstance().getRegistrationInfo().mFullName );
		// This activity is passed as the callback; the result arrives in
		// finishedBuyAvailableCoursepacks.
		XanModel.getInstance().startBuyAvailableCoursepacks( this );

	}
	
	@Override
	protected void onResume() {

		super.onResume();
		// The empty-state check runs again on every resume from the model's current list; when
		// titles exist, the adapter is told to redraw.
		if ( XanModel.getInstance().getBuyAvailableCoursepacks().mTitles.size() ==0 ) {
			
			mNoCoursepacksView.setVisibility( View.VISIBLE );
		}
		else {
			mNoCoursepacksView.setVisibility( View.INVISIBLE );		
			mAvailableCoursepacksAdapter.notifyDataSetChanged();
		}
		
		if ( mCurrentState != null )
		{
			// A dialog restored from saved state is shown once; removing both keys stops later
			// resumes of the same instance from showing it again.
			if (mCurrentState.containsKey( STATE_DIALOG_ERROR_MSG ))
			{
				errorDialog( mCurrentState.getString( STATE_DIALOG_ERROR_MSG ), mCurrentState.getString( STATE_DIALOG_ERROR_TITLE, "Error" ));
				mCurrentState.remove( STATE_DIALOG_ERROR_MSG );
				mCurrentState.remove( STATE_DIALOG_ERROR_TITLE );
			}
		}
		
		
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Home finishes without setting a result, so the caller receives the default
		// RESULT_CANCELED; the library button returns 1004 with the original intent.
		switch ( item.getItemId() )
		{
			case R.id.btn_library:
			case android.R.id.home:
			{
				if ( item.getItemId() == android.R.id.home )
				{
					finish();
				} else
				{
					setResult( 1004, getIntent() );
					finish();
				}
				break;
			}
			
			default:
			{
				break;
			}	
		}
		
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate( R.menu.action_bar_menu_login, menu );
		return true;		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Each recognised browser result code is passed unchanged to this activity's caller. An
		// unrecognised code leaves this screen open.
		switch ( requestCode ) {

			case AVAILABLE_COURSEPACK_PURCHASE: {

				if ( resultCode ==   XanBrowserActivity.XANBROWSER_CPID ) {

					// For this result code the browser must return an Intent that holds a CPID
					// extra, because data is used without a null check.
					final String cpid = data.getStringExtra( "CPID" );
					getIntent().putExtra( AVAILABLE_EXTRA_CPID, cpid );
					setResult( XanBrowserActivity.XANBROWSER_CPID, getIntent() );
					finish();
				} else if ( resultCode == XanBrowserActivity.XANBROWSER_CANCEL ) {

					setResult( XanBrowserActivity.XANBROWSER_CANCEL, getIntent() );
					finish();
				} else if ( resultCode == XanBrowserActivity.XANBROWSER_DEFER ) {
					
					setResult( XanBrowserActivity.XANBROWSER_DEFER, getIntent() );
					finish();					
				} else if ( resultCode == XanBrowserActivity.XANBROWSER_UNDEFINED ) {
					
					setResult( XanBrowserActivity.XANBROWSER_UNDEFINED, getIntent() );
					finish();					
				}

				break;
			}
		}
	}
	
	private void setScreenname(String fullname) {
		final TextView screennameTextView = (TextView)findViewById( R.id.loggedInAsTextView );
		screennameTextView.setText( "Logged in as: " + fullname );
	}
		
	public void launchXanBrowser(String cpid) {

		final Intent intent = new Intent();
		intent.putExtra( "CPID", cpid );
		try {
			// The class is looked up by name at run time; if that fails, the error is only stored
			// and appears at the next finishedBuyAvailableCoursepacks.
			intent.setClass( this, Class.forName( "com.DormeDex.account.XanBrowserActivity" ) );
			startActivityForResult( intent, AVAILABLE_COURSEPACK_PURCHASE );
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			mError = -1000009;
			mErrorMessage = "Could not process XML.";
		} 
	}

	@Override
	public void finishedBuyAvailableCoursepacks(int status, String errorString) {

		// Any progress dialog is closed before the list is updated.
		if ( mProgressDialog != null )
		{
			mProgressDialog.dismiss();
		}

		if ( XanModel.getInstance().getBuyAvailableCoursepacks().mTitles.size() ==0 ) {
			
			mNoCoursepacksView.setVisibility( View.VISIBLE );
		}
		else {
			// GONE, unlike the INVISIBLE used in onResume, also frees the view's layout space.
			mNoCoursepacksView.setVisibility( View.GONE );		
			mAvailableCoursepacksAdapter.notifyDataSetChanged();
		}
		
		if ( mFullName != "" ) {

			setScreenname( mFullName );
		}
				
		// A stored launch error takes priority; otherwise any nonzero status shows the errorString
		// supplied by the model.
		if ( mError != 0 ) {
			
			errorDialog( mErrorMessage, "Error" );
		} else if ( status != 0 ) {

			errorDialog( errorString, "Error" );
		}

	}	
	
	
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// A progress dialog is not kept across recreation; it is dismissed and dropped here.
		if ( mProgressDialog != null && mProgressDialog.isShowing() )
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		// The text of a showing error dialog is saved so that the recreated activity can show it
		// again in onResume.
		if ( mErrorDialog != null && mErrorDialog.isShowing() )
		{
			outState.putString( STATE_DIALOG_ERROR_MSG, mErrorDialogMessage );
			outState.putString( STATE_DIALOG_ERROR_TITLE, mErrorDialogTitle );
			mErrorDialog.dismiss();
			mErrorDialog = null;
		}
	}
	   
	private AlertDialog mErrorDialog;
	private String mErrorDialogMessage;
	private String mErrorDialogTitle;
	
	/**
	 * Each call builds a new dialog and records its message and title for onSaveInstanceState; a
	 * dialog shown earlier is not dismissed, only its reference is replaced.
	 */
	public void errorDialog( String message, String title ) {
		
		mErrorDialogMessage = message;
		mErrorDialogTitle = title;
		
		mErrorDialog = new AlertDialog.Builder(this).create();
		mErrorDialog.setCancelable( true );

		mErrorDialog.setCanceledOnTouchOutside( true );
		mErrorDialog.setTitle( title );
		mErrorDialog.setMessage( message );
		mErrorDialog.show();		
	}
}
