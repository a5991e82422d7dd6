/*
 * Takes the pack id from the host of the link that opened the app, decoding it when it is in
 * base64 form and decodes to digits only. It then drives a chain of asynchronous model steps:
 * third-party login, login, easylink download, DRM, then devourer. Each step is started from the
 * previous step's completion callback. onResume either re-attaches this activity to whichever
 * model step is still busy or starts the chain, so a recreated activity rejoins work already in
 * progress. The pack id and link are static, so they are shared across instances and survive
 * recreation. One progress dialog spans the whole chain; errors, cancels and success all lead back
 * to the bookshelf.
 */
package com.DormeDex.bookshelf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.DormeDex.R;
import com.DormeDex.account.classes.XanCredentials;
import com.DormeDex.model.BookshelfItem;
import com.DormeDex.model.DRMInterface;
import com.DormeDex.model.DecryptionHelper;
import com.DormeDex.model.DevourerInterface;
import com.DormeDex.model.EasyLinkInterface;
import com.DormeDex.model.LoginInterface;
import com.DormeDex.model.ThirdPartyLoginInterface;
import com.DormeDex.model.XanModel;
import com.DormeDex.reader.interfaces.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class QuicklinkActivity extends BookshelfActivity implements ThirdPartyLoginInterface,
		LoginInterface, EasyLinkInterface, DevourerInterface, DRMInterface {
	private static final String TAG = "QuicklinkActivity";

	// Data
	private ProgressDialog mProgressDialog = null;

	// Store the query sent by the easy link
	private static Uri mQuery;
	/**
	 * Pack id taken from the link host; the later callbacks use it as a folder name under "epubs"
	 * and as "<id>.epub" under "ePubTemp".
	 */
	private static String mCPID;
	private XanCredentials mCreds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Check if activity was called with parameters
		Intent intent = getIntent();
		Uri data = intent.getData(); // this is the link the user just clicked
										// on

		Log.wtf(TAG, "Easylink: " + data);

		// Read later by the bookshelf fallback to decide whether a user id is stored.
		mCreds = new XanCredentials(this);

		// With no link data, mCPID and mQuery keep whatever an earlier link set, because they are
		// static.
		if (data != null) {
			// Get CPID sent by link
			mCPID = data.getHost();

			// Try to decode mCPID if it is base64 encoded
			if (mCPID.length() % 4 == 0 && mCPID.matches("^([A-Za-z0-9+/]{4})*"
					+ "([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$")) {
				String nmobID = DecryptionHelper.DecryptBase(mCPID);

				// The decoded value replaces the host only when it is all digits; otherwise the
				// raw host stays as the id.
				if (nmobID.matches("^[0-9]*$")) {
					// Set NMOB ID
					mCPID = nmobID;
				}
			}

			// Kept so later steps can pass the whole link to the model.
			mQuery = data;

			// Clear the link from the intent
			intent.setData(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any error dialog left from an earlier pass is dropped, and mWarnLogIn is reset in both
		// branches.
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
			mWarnLogIn = false;
		} else {
			mWarnLogIn = false;
		}

		// Register with model
		if (XanModel.getInstance().isThirdPartyLoginBusy()) {
			showProgress();
			XanModel.getInstance().registerThirdPartyLogin(this);
		} else if (XanModel.getInstance().isLoginBusy()) {
			// Show Progress Dialog
			showProgress();
			XanModel.getInstance().registerLogin(this);
		} else if (XanModel.getInstance().isEasyLinkBusy()) {
			// Show Progress Dialog
			showProgress();
			XanModel.getInstance().registerEasylink(this);
		} else if (XanModel.getInstance().isDRMBusy()) {
			// Show Progress Dialog
			showProgress();
			XanModel.getInstance().registerDRM(this);
		} else if (XanModel.getInstance().isDevourerBusy()) {
			// Show Progress Dialog
			showProgress();
			XanModel.getInstance().registerDevourer(this);
		} else {
			// Show Progress Dialog
			showProgress();

			// With the config key present, the chain skips login and starts at the download;
			// otherwise third-party login runs first on the link, flagged as manual.
			if (Constants.SPECIAL_APP_CONFIG_ENABLE_EASY_LINK.containsKey("SharedBook")) {
				XanModel.getInstance().startEasylink(this, mCPID, mQuery);
			} else {
				XanModel.getInstance().setManualLogin(true);
				XanModel.getInstance().startThirdPartyLogin(this, mQuery);
			}
		}
	}

	/**
	 * Only status 0 with a non-empty user id and password continues to startLogin, whose result
	 * arrives in finishedLogin; any other outcome ends the chain with an error dialog.
	 */
	@Override
	public void finishedThirdPartyLogin(int status, String message, String userid, String password) {
		if (status == 0) {
			if (!userid.isEmpty() && !password.isEmpty()) {
				// Pass credentials to model
				XanModel.getInstance().startLogin(this, userid, password);
			} else {
				mProgressDialog.dismiss();
				errorDialog(message, "Error Verifying Credentials");
			}
		} else {
			mProgressDialog.dismiss();
			errorDialog(message, "Error Verifying Credentials");
		}
	}

	/**
	 * After a successful login, an existing folder for the pack skips the download and opens the
	 * bookshelf; otherwise startEasylink runs and reports to finishedEasylink.
	 */
	@Override
	public void finishedLogin(int status, String message) {
		if (status == 0) {
			// Do not re-request the easylink if the query is null
			if (mQuery != null) {
				// The id is joined into a path next, so it must name a single entry directly
				// inside "epubs"; "../x" or "a/b" are rejected.
				if (!isDirectChild(this.getDir("epubs", Context.MODE_PRIVATE), mCPID)) {
					mProgressDialog.dismiss();
					errorDialog(message, "Error Processing Request");
					return;
				}
				String path = this.getDir("epubs", Context.MODE_PRIVATE).getAbsolutePath() + "/";
				File packDir = new File(path + mCPID);

				// Make sure user doesn't have the course pack already
				if (!packDir.exists()) {
					XanModel.getInstance().startEasylink(this, mCPID, mQuery);
				} else {
					mProgressDialog.dismiss();

					// The bookshelf is launched by class name. If lookup or start throws, this
					// activity (itself a BookshelfActivity) refreshes its own adapter instead.
					try {
						Intent intent = new Intent();
						intent.setClass(this, Class.forName("com.DormeDex.bookshelf.BookshelfActivity"));
						startActivity(intent);
						overridePendingTransition(0, 0); // removes transition
						finish();
					} catch (Exception ex) {
						Log.e(TAG, ex.toString());

						ArrayList<BookshelfItem> books = new ArrayList<BookshelfItem>();

						// Filter: with the config key, all items; with a stored user id,
						// non-withdrawn items; without one, only non-withdrawn items whose pack id
						// is "manual" in any letter case.
						if (Constants.SPECIAL_APP_CONFIG_LOGIN_NOT_REQUIRED.containsKey("SharedBook")) {
							books = XanModel.getInstance().getBookshelfItems();
						} else {
							if (!mCreds.getUserID().isEmpty()) {
								books = XanModel.getInstance().getNonWithdrawnBookshelfItems();
							} else {
								ArrayList<BookshelfItem> otherBooks = XanModel.getInstance()
										.getNonWithdrawnBookshelfItems();
								for (BookshelfItem book : otherBooks) {
									if (book.getCPID().equalsIgnoreCase("manual"))
										books.add(book);
								}
							}
						}

						mBookshelfAdapter.updateDataListing(books);
						mBookshelfAdapter.notifyDataSetChanged();
					}
				}
			} else {
				mProgressDialog.dismiss();
				errorDialog(message, "Error Processing Request");
			}

		} else {
			// Close Progress Dialog
			mProgressDialog.dismiss();

			// Display an error message
			errorDialog(message, "Error Verifying Credentials");
		}
	}

	/**
	 * The download is expected at ePubTemp/<id>.epub; on success, DRM processing runs on it and
	 * reports to finishedDRM.
	 */
	@Override
	public void finishedEasylink(int status, String message) {
		if (status == 0) {
			if (!isDirectChild(getDir("ePubTemp", 0), mCPID + ".epub")) {
				mProgressDialog.dismiss();
				errorDialog(message, "Error Downloading Pack");
				return;
			}
			XanModel.getInstance().startDRM(this, mCPID);
		} else {
			mProgressDialog.dismiss();
			errorDialog(message, "Error Downloading Pack");
		}
	}

	/**
	 * Passes the full path of the temporary epub to the devourer, whose result arrives in
	 * finishedDevourer.
	 */
	@Override
	public void finishedDRM(int status, String message) {
		// Get temporary location
		if (!isDirectChild(getDir("ePubTemp", 0), mCPID + ".epub")) {
			mProgressDialog.dismiss();
			errorDialog(message, "Error Processing Downloaded Pack");
			return;
		}
		// For example, id "123" gives "<ePubTemp dir>/123.epub".
		String path = getDir("ePubTemp", 0).getAbsolutePath() + "/";
		path += mCPID + ".epub";

		XanModel.getInstance().startDevourer(this, mCPID, path);
	}

	/**
	 * Last step of the chain. The progress dialog closes first in every case; success opens the
	 * bookshelf with the same fallback as finishedLogin.
	 */
	@Override
	public void finishedDevourer(int status, String message) {
		// Close Progress Dialog
		mProgressDialog.dismiss();

		if (status == 0) {
			try {
				Intent intent = new Intent();
				intent.setClass(this, Class.forName("com.DormeDex.bookshelf.BookshelfActivity"));
				startActivity(intent);
				overridePendingTransition(0, 0); // removes transition
				finish();
			} catch (Exception ex) {
				Log.e(TAG, ex.toString());

				ArrayList<BookshelfItem> books = new ArrayList<BookshelfItem>();

				if (Constants.SPECIAL_APP_CONFIG_LOGIN_NOT_REQUIRED.containsKey("SharedBook")) {
					books = XanModel.getInstance().getBookshelfItems();
				} else {
					if (!mCreds.getUserID().isEmpty()) {
						books = XanModel.getInstance().getNonWithdrawnBookshelfItems();
					} else {
						ArrayList<BookshelfItem> otherBooks = XanModel.getInstance().getNonWithdrawnBookshelfItems();
						for (BookshelfItem book : otherBooks) {
							if (book.getCPID().equalsIgnoreCase("manual"))
								books.add(book);
						}
					}
				}

				mBookshelfAdapter.updateDataListing(books);
				mBookshelfAdapter.notifyDataSetChanged();
			}
		} else {
			errorDialog(message, "Error Processing Downloaded Pack");
		}
	}

	/**
	 * A message and title equal to the login-warning strings are ignored. Any other pair shows a
	 * button-less, cancelable dialog, which the user leaves by back or an outside touch; either
	 * returns to the bookshelf.
	 */
	@Override
	public void errorDialog(String message, String title) {
		if (getString(R.string.log_in_warning_message).equals(message)
				&& getString(R.string.log_in_warning_title).equals(title)) {
			// Do nothing...
		} else {
			// Stored in the inherited field so onResume can dismiss it.
			mAlertDialog = new AlertDialog.Builder(this).create();
			mAlertDialog.setCancelable(true);
			mAlertDialog.setCanceledOnTouchOutside(true);
			// Captured because inside the listener "this" is the listener, not the activity.
			final Context context = this;
			mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					try {
						Intent intent = new Intent();
						intent.setClass(context, Class.forName("com.DormeDex.bookshelf.BookshelfActivity"));
						startActivity(intent);
						overridePendingTransition(0, 0); // removes transition
						finish();
					} catch (Exception ex) {
						Log.e(TAG, ex.toString());

						ArrayList<BookshelfItem> books = new ArrayList<BookshelfItem>();

						if (Constants.SPECIAL_APP_CONFIG_LOGIN_NOT_REQUIRED.containsKey("SharedBook")) {
							books = XanModel.getInstance().getBookshelfItems();
						} else {
							if (!mCreds.getUserID().isEmpty()) {
								books = XanModel.getInstance().getNonWithdrawnBookshelfItems();
							} else {
								ArrayList<BookshelfItem> otherBooks = XanModel.getInstance()
										.getNonWithdrawnBookshelfItems();
								for (BookshelfItem book : otherBooks) {
									if (book.getCPID().equalsIgnoreCase("manual"))
										books.add(book);
								}
							}
						}

						mBookshelfAdapter.updateDataListing(books);
						mBookshelfAdapter.notifyDataSetChanged();
					}
				}
			});
			mAlertDialog.setTitle(title);
			mAlertDialog.setMessage(message);
			mAlertDialog.show();
		}
	}//errorDialog

	/**
	 * Replaces any showing dialog so mProgressDialog always refers to the current one, which the
	 * callbacks dismiss.
	 */
	public void showProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = ProgressDialog.show(this, "Downloading", "Downloading Pack ", true);
	}

	/**
	 * Canonicalizes both paths and accepts the name only when its parent is exactly dir. For
	 * example, "123.epub" gives true, while "../123.epub" (parent is dir's parent) and "a/b"
	 * (parent is dir/a) give false. Null, an empty name or an IOException give false.
	 */
	private static boolean isDirectChild(File dir, String name) {
		if (name == null || name.isEmpty()) {
			return false;
		}
		try {
			File base = dir.getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return base.equals(target.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

}//QuicklinkActivity
