/*
 * Login screen that offers a username/password form and, when the app is configured for it, a SAML
 * single-sign-on link. Login and forgot-password requests go to the model singleton, which calls
 * back finishedLogin or finishedForgotPassword. A successful login returns RESULT_OK to the caller
 * and finishes. The SAML link opens LoginSSO with a destination URL; a RESULT_OK from any activity
 * started here closes this screen with RESULT_CANCELED. Error and help dialogs share one dialog
 * field, and a dialog that is showing is saved in the Bundle and shown again in onResume.
 */
package com.DormeDex.account;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.DormeDex.R;
import com.DormeDex.model.ForgotPasswordInterface;
import com.DormeDex.model.LoginInterface;
import com.DormeDex.model.XanModel;
import com.DormeDex.reader.interfaces.Constants;

public class LoginActivity extends Activity implements LoginInterface,
		ForgotPasswordInterface {

	private static String TAG = "LoginActivity";

	public static String EXTRA_LOGIN_COOKIES = "LOGIN_COOKIES";

	/**
	 * Request code used when starting LoginSSO; onActivityResult does not check the request code.
	 */
	public static final int LOGIN_SSO = 1005;

	private EditText mUsernameEditText = null;
	private EditText mPasswordEditText = null;

	private static final String STATE_DIALOG_ERROR_MSG = "xanedu.state.error.dialog.msg";
	private static final String STATE_DIALOG_ERROR_TITLE = "xanedu.state.error.dialog.title";

	/**
	 * Static text loaded from resources in onCreate; both the hidden help view and helpDialog use
	 * it.
	 */
	private static String mLoginExplanation = "";

	private ActionBar mActionBar = null;

	private Bundle mCurrentState;

	private TextView mSamlButton;
	private TextView mHelpText;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mLoginExplanation = getResources().getString(R.string.login_info);

		if (getActionBar() != null) {
			getActionBar().setDisplayShowTitleEnabled(false);
		}

		if (savedInstanceState == null) {
			mCurrentState = new Bundle();
		} else {
			mCurrentState = savedInstanceState;
		}

		// The SAML layout is used only when the config map has the "SharedBook" key. Either layout
		// must provide the help text, the three buttons and both edit texts, because they are
		// looked up below without null checks.
		if (Constants.SPECIAL_APP_CONFIG_LOG_IN_SAML.containsKey("SharedBook")) {
			setContentView(R.layout.saml_login);
			mSamlButton = ((TextView) findViewById(R.id.samlLinkButton));
			mSamlButton.setOnClickListener(mSamlLoginClickListener);
		}

		else {
			setContentView(R.layout.login);
		}

		mHelpText = ((TextView) findViewById(R.id.helpTextView));
		mHelpText.setText(mLoginExplanation);
		mHelpText.setClickable(true);
		// The inline help view stays hidden; the info button shows the same text in a dialog
		// instead.
		mHelpText.setVisibility(View.GONE);

		final Button b = (Button) findViewById(R.id.loginButton);
		b.setOnClickListener(mLoginClickListener);

		final Button bFpw = (Button) findViewById(R.id.forgotpasswordButton);
		bFpw.setOnClickListener(mForgotPasswordClickListener);

		final Button bInfo = (Button) findViewById(R.id.infoButton);
		bInfo.setOnClickListener(mInfoClickListener);

		mUsernameEditText = (EditText) findViewById(R.id.usernameEditText);
		mPasswordEditText = (EditText) findViewById(R.id.passwordEditText);

		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK, in practice from LoginSSO, ends this screen with RESULT_CANCELED. Other
		// result codes leave the form open.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.action_bar_menu_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.btn_library:
		case android.R.id.home:
			// Both the library button and home cancel and return the original intent.
			setResult(Activity.RESULT_CANCELED, getIntent());
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	private View.OnClickListener mLoginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startLogin();
		}
	};

	private View.OnClickListener mForgotPasswordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startForgotPassword();
		}
	};

	private View.OnClickListener mInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			showHideHelp();
		}
	};

	private void showHideHelp() {
		helpDialog();
	}

	private View.OnClickListener mSamlLoginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			launchSamlUrl();
		}
	};

	private void launchSamlUrl() {
		String mUrl;
		Intent intent;

		mUrl = getString(R.string.saml_login_destination);
		// An empty destination resource turns the SAML link into a no-op.
		if (mUrl.isEmpty())
			return;

		intent = new Intent();
		// The extra key must match the one LoginSSO reads; without it LoginSSO loads its fallback
		// page.
		intent.putExtra("URL.FOR.LAUNCH", mUrl);
		try {
			intent.setClass(this,
					Class.forName("com.DormeDex.account.LoginSSO"));
			startActivityForResult(intent, LOGIN_SSO);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, "UNABLE to launch login sso activity");
		}
	}

	private void startLogin() {
		// Both fields are required. The check uses raw length, so a value made only of spaces
		// passes.
		if (mUsernameEditText.getText().toString().length() == 0
				|| mPasswordEditText.getText().toString().length() == 0) {

			errorDialog("You must enter a username and a password.",
					"Please Complete the Form");
		} else {

			// The manual-login flag is set before the request starts; the outcome arrives in
			// finishedLogin.
			XanModel.getInstance().setManualLogin(true);
			XanModel.getInstance().startLogin(
					this,
					mUsernameEditText.getText().toString(),
					mPasswordEditText.getText().toString());
		}
	}

	private void startForgotPassword() {
		// Only the username is needed; the outcome arrives in finishedForgotPassword.
		if (mUsernameEditText.getText().toString().length() == 0) {
			errorDialog("You must enter a username.",
					"Please Complete the Form");
		} else {
			XanModel.getInstance().startForgotPassword(this,
					mUsernameEditText.getText().toString());
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The text of a showing dialog is saved so that the recreated activity can show it again;
		// the dialog is dismissed and its reference cleared.
		if (mErrorDialog != null && mErrorDialog.isShowing()) {
			outState.putString(STATE_DIALOG_ERROR_MSG, mErrorDialogMessage);
			outState.putString(STATE_DIALOG_ERROR_TITLE, mErrorDialogTitle);
			mErrorDialog.dismiss();
			mErrorDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCurrentState != null) {
			// Only the message key is removed, but it alone decides whether a dialog is restored,
			// so the dialog is shown once.
			if (mCurrentState.containsKey(STATE_DIALOG_ERROR_MSG)) {
				errorDialog(mCurrentState.getString(STATE_DIALOG_ERROR_MSG),
						mCurrentState.getString(STATE_DIALOG_ERROR_TITLE,
								"Error"));
				mCurrentState.remove(STATE_DIALOG_ERROR_MSG);
			}
		}
	}

	@Override
	public void finishedForgotPassword(int status, String errorString) {
		// Status 0 means success; the confirmation reuses the error dialog, so it is also restored
		// after recreation.
		if (status == 0) {
			errorDialog(
					"Your password will be sent to the email address we have on record.",
					"Forgot Password");
		} else {
			errorDialog(errorString, "Error");
		}
	}

	@Override
	public void finishedLogin(int status, String errorString) {
		// On success the original intent comes back with RESULT_OK; on failure the form stays open
		// and shows the model's error text.
		if (status == 0)
		{

			setResult( Activity.RESULT_OK, getIntent() );
			finish();

		} else {

			errorDialog(errorString, "Error");
		}
	}

	private AlertDialog mErrorDialog;
	private String mErrorDialogMessage;
	private String mErrorDialogTitle;

	public void errorDialog(String message, String title) {
		mErrorDialogMessage = message;
		mErrorDialogTitle = title;

		mErrorDialog = new AlertDialog.Builder(this).create();
		mErrorDialog.setCancelable(true);

		mErrorDialog.setCanceledOnTouchOutside(true);
		mErrorDialog.setTitle(title);
		mErrorDialog.setMessage(message);
		mErrorDialog.show();
	}

	/**
	 * The help dialog uses the same fields as errorDialog, so a help dialog that is showing when
	 * state is saved comes back through errorDialog with the title "Login Info".
	 */
	public void helpDialog() {
		mErrorDialogMessage = mLoginExplanation;
		mErrorDialogTitle = "Login Info";

		mErrorDialog = new AlertDialog.Builder(this).create();
		mErrorDialog.setCancelable(true);

		mErrorDialog.setCanceledOnTouchOutside(true);
		mErrorDialog.setTitle(mErrorDialogTitle);
		mErrorDialog.setMessage(mErrorDialogMessage);
		mErrorDialog.show();
	}

}
