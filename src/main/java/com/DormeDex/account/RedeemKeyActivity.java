package com.DormeDex.account;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.DormeDex.R;
import com.DormeDex.model.RedeemKeyInterface;
import com.DormeDex.model.XanModel;

@SuppressWarnings("unused")
public class RedeemKeyActivity extends Activity implements RedeemKeyInterface
{
	/**********************************************************************************************
	 * Class Constants
	 */
	private static final String TAG = "RedeemKeyActivity";
	private static final String STATE_DIALOG_ERROR_MSG = "xanedu.state.error.dialog.msg";
	private static final String STATE_DIALOG_ERROR_TITLE = "xanedu.state.error.dialog.title";
	
	/**********************************************************************************************
	 * Class Members
	 */

	private Bundle mCurrentState; // Saved state when Activity is paused.
	private AlertDialog mErrorDialog; // Error dialog for login activity.
	private String mErrorDialogMessage; // Message for error dialog.
	private String mErrorDialogTitle; // Title for error dialog.


	private EditText mKeyEditText = null;
	private Button mLoginButton = null;

	private ActionBar mActionBar = null;
	private Dialog mProgressDialog = null;

	/**
	 * User taps the redeem button to redeem the entered key
	 */
	private View.OnClickListener mRedeemKeyClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			startRedeemKey();
		}
	};

	/**
	 * Starts up edit boxes, login button listeners for the login action
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Set up current state.
		mCurrentState = savedInstanceState;
		if (mCurrentState == null) 
			// Activity being started for the first time.
		{
			mCurrentState = new Bundle();
		}
				

		setContentView(R.layout.redeem_key);

		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true); // Set back button on Action Bar.
		
		mLoginButton = (Button) findViewById(R.id.redeemButton);
		mLoginButton.setOnClickListener(mRedeemKeyClickListener);
		
		mKeyEditText = (EditText) findViewById(R.id.keyEditText);
	
		getActionBar().setDisplayShowTitleEnabled(false);
	}
	
	/**
	 * always called after onCreate
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		if (mCurrentState.containsKey(STATE_DIALOG_ERROR_MSG))
		{
			errorDialog(mCurrentState.getString(STATE_DIALOG_ERROR_MSG), mCurrentState.getString(STATE_DIALOG_ERROR_TITLE));
			mCurrentState.remove(STATE_DIALOG_ERROR_MSG);
			mCurrentState.remove(STATE_DIALOG_ERROR_TITLE);
		}
		
		if (XanModel.getInstance().isRedeemKeyBusy())
		{
			XanModel.getInstance().registerRedeemKey(this);
			if (mProgressDialog == null || !mProgressDialog.isShowing())
			{
				showProgress();
			}
		}
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();

		if (XanModel.getInstance().isRedeemKeyBusy())
		{
			XanModel.getInstance().unregisterRedeemKey();
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.action_bar_menu_login, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch(id)
		{
		case android.R.id.home:
			// Respond to the action bar's Up/Home button. Return this class's result.
			this.setResult(1005, this.getIntent());
			this.finish();
			break;
		case R.id.btn_library:
			// User wants to view the library.
			this.setResult(1004, this.getIntent());
			this.finish();
			break;
		default:
		}
		return true;
	}
	
	private void startRedeemKey()
	{
		String key = mKeyEditText.getText().toString();
		
		// A key must be entered before redeeming.
		if (key.length() == 0)
		{
			errorDialog("You must enter a valid key to redeem.", "Please Complete the Form");
		}
		else
		{		
			// Get modal.
			showProgress();
			XanModel.getInstance().startRedeemKey(this, key);
		}
	}
	
	/**
	 * Called the redeemkey request has completed in the XanModel.
	 */
	@Override
	public void finishedRedeemKey(int status, String message)
	{
		// Error dialog will be brought up only if status is not 0.
		hideProgress();
		// Return results, original Intent, and request.
		if (status == 0)
		{
			 setResult(Activity.RESULT_OK, this.getIntent());
			 this.getIntent().putExtra("COURSE_PACK_ID", XanModel.getInstance().getmRedeemKey().mPackID);
			 this.getIntent().putExtra("TITLE", XanModel.getInstance().getmRedeemKey().mTitle);
			 this.getIntent().putExtra("FILE_SIZE",  XanModel.getInstance().getmRedeemKey().mFileSize);
			 this.finish();
		}
		else
		{
			errorDialog(message, "Error");
		}

	}

	
	private void showProgress()
	{
			mProgressDialog = ProgressDialog.show(this, "Redeeming", "Redeeming Key, please wait...", true);
	}
	
	private void hideProgress()
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{		
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * On orientation change, the activity will need to restore the error dialog, if any.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (this.mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		if (this.mErrorDialog != null && mErrorDialog.isShowing())
		{
			outState.putString(STATE_DIALOG_ERROR_MSG, mErrorDialogMessage);
			outState.putString(STATE_DIALOG_ERROR_TITLE, mErrorDialogTitle);
			mErrorDialog.dismiss();
			mErrorDialog = null;
		}
	}
	

	public void errorDialog(String message, String title)
	{
		// Save for orientation changes.
		mErrorDialogMessage = message;
		mErrorDialogTitle = title;
	    mErrorDialog = new AlertDialog.Builder(this).create();
	    mErrorDialog.setCancelable(true);
	    mErrorDialog.setCanceledOnTouchOutside(true);
	    mErrorDialog.setTitle(title);
	    
	    mErrorDialog.setMessage(message);
	    mErrorDialog.show();
	}
	
}
