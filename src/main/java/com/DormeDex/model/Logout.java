/*
 * Signs the user out on a background thread and clears the stored session whether or not the
 * servers are reachable. startLogout captures the screen name and device UUID, then clears the
 * static credentials at once on the calling thread. When both hosts resolve, logout sends a GET
 * with the stored cookies to the account logout URL and, if that returns 200, a POST to the second
 * URL. It then empties mCookies and the credentials again, and run's finally posts one message for
 * LogoutInterface.
 */
package com.DormeDex.model;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.DormeDex.account.classes.XanCredentials;
import com.DormeDex.reader.utils.NetworkUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class Logout extends XanServer implements Runnable {
	private static final String TAG = "Logout";
	private LogoutInterface mCallback = null;
	private String mUsername = "";
	private String mPassword = "";
	private String mGUID = "";
	
	public void startLogout(LogoutInterface call) {
		mCallback = call;
		mError = 0;
		mErrorMessage = "";
		
		// The screen name is read before the static values below are cleared.
		XanCredentials creds = new XanCredentials(mContext);
		mUsername = creds.getScreenname();
		mGUID=XanModel.getInstance().getUUID();
		XanServer.setUsername("");
		XanServer.setPassword("");
		XanServer.setUserID("");
		
		new Thread(this).start();
	}
	
	private void logout() {
		URI baseURL = null;
		URI sbBaseURL = null;
		URL submit_url = null;
		URL sbSubmit_url=null;

		try {
			sbBaseURL=URI.create(URL_SB_LOGOUT);
			baseURL = URI.create(URL_LOGOUT);
			sbSubmit_url=new URL(URL_SB_LOGOUT);
			submit_url = new URL(URL_LOGOUT);
		} catch (Exception e) {e.printStackTrace();
			mError = -1000007;
			mErrorMessage = "Error logging out";
			return;
		}

		// Both hosts must resolve for either request to be made. Otherwise logout skips to
		// clearing local state, and mError stays 0 unless that clearing throws.
		if (NetworkUtils.testDNS(baseURL.getHost()) == true && NetworkUtils.testDNS(sbBaseURL.getHost())==true) {
			try {
				
				HttpsURLConnection sbUrlConnection=(HttpsURLConnection) sbSubmit_url.openConnection();
				sbUrlConnection.setReadTimeout(10000 /* milliseconds */);
				sbUrlConnection.setConnectTimeout(15000 /* milliseconds */);
				sbUrlConnection.setRequestMethod("POST");
				sbUrlConnection.setDoInput(true);
				sbUrlConnection.setDoOutput(true);
				
				HttpsURLConnection urlConnection = (HttpsURLConnection) submit_url.openConnection();
				urlConnection.setRequestMethod("GET");
				
				
				// Every pass sets the same header, all stored cookies joined with ';', on both
				// connections so both requests carry the same cookies.
				if (!mCookies.getCookies().isEmpty()) {
					for (HttpCookie cookie : mCookies.getCookies()) {
						urlConnection.setRequestProperty("Cookie", TextUtils.join(";", mCookies.getCookies()));
						sbUrlConnection.setRequestProperty("Cookie", TextUtils.join(";", mCookies.getCookies()));
					}
				}

				urlConnection.connect();
				Log.wtf(TAG, urlConnection.getResponseMessage());

				// A non-200 status returns here, so the second request is skipped; stored
				// cookies are removed before returning.
				if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
					mError = -1000007;
					mErrorMessage = "Error logging out";
					mCookies.removeAll();
					return;
				} else {
					mError = 0;
					mErrorMessage = "";
				}
				// Cookies set by the logout reply are stored here, then cleared along with the
				// rest by removeAll below.
				Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
				List<String> cookiesHeader = headerFields.get("Set-Cookie");

				if (cookiesHeader != null) {
					for (String cookie : cookiesHeader) {
						mCookies.add(baseURL, HttpCookie.parse(cookie).get(0));
					}
				}
				Map<String,String> params = new HashMap<String,String>();
				params.put("username",mUsername);
				params.put("guid",mGUID);
				// The second connection was only configured above; getOutputStream opens it now,
				// after the first response has been handled. Reading the response sends the request.
				OutputStream os = sbUrlConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(getQuery(params));
				writer.flush();
				writer.close();
				os.close();
				sbUrlConnection.connect();
				// The second endpoint's status is only logged and does not change mError.
				Log.d(TAG, "partner logout: " + sbUrlConnection.getResponseCode());
			} catch (IOException e) {e.printStackTrace();
				// A failure in either request gives -1000008, but the local clearing below still
				// runs.
				mError = -1000008;
				mErrorMessage = "Could not process XML.";
			}
		} else {
			Log.d("Logout","Logging out without internet connection.");
		}
		
		// Reached after both the online and offline paths, so cookies and credentials are cleared
		// whatever the servers answered.
		try {
			mCookies.removeAll();
			XanServer.setUsername("");
			XanServer.setPassword("");
			XanServer.setUserID("");
			
		}catch (Exception ex) {
			ex.printStackTrace();
			mError = -1000007;
			mErrorMessage = "Error logging out";
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mCallback.finishedLogout(mError, mErrorMessage);
		}
	};
	
	/**
	 * Lets other code post to this handler, which triggers finishedLogout with the current error
	 * state.
	 */
	public Handler getHandler() {
		return mHandler;
	}
	/**
	 * Any exception escaping logout becomes ERROR_LOGOUT; the finally posts exactly one message.
	 */
	public void run() {
		try {
			logout();
		} catch (Exception e) {
			Log.e("XanEdu error ", e.toString());
			mError = ERROR_LOGOUT;
			mErrorMessage = "Could not log out.";
		} finally {
			mHandler.sendEmptyMessage(0);
		}
	}
}
