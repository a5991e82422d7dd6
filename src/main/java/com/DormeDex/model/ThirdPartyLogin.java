/*
 * Signs a user in from a query-string hand-off and then registers the device, on a background
 * thread. startThirdPartyLogin reads the STUDENTID and REQ parameters from the given Uri, clears
 * earlier results and starts a thread; run() calls loginCheck and always posts a Handler message
 * that passes the error, message, screen name and password to the callback. loginCheck posts a
 * form to the login endpoint and reads the XML reply. Only when the reply's ErrorCode is "0" does
 * it store the session cookies and call registerDevice, and a failed registration discards the
 * credentials and cookies.
 */
package com.DormeDex.model;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.DormeDex.XanApplication;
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
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ThirdPartyLogin extends XanServer implements Runnable {
	private static String TAG = "ThirdPartyLoginActivity";
	private ThirdPartyLoginInterface mCallback = null;
	private String mUsername = null;
	private String mPassword = null;
	private String mDeviceGUID = null;
	private Uri mQuery = null;
	private String mUser = null;
	private String mReq = null;
	public int mError = 0;
	public String mErrorMessage = "";
	/**
	 * Bound to the Looper of the thread that constructs this object, so the callback runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mCallback.finishedThirdPartyLogin(mError, mErrorMessage, mUsername,
					mPassword);
		}
	};

	public ThirdPartyLogin() {
	}

	public void startThirdPartyLogin(ThirdPartyLoginInterface callback,
			Uri query, String guid) {
		mCallback = callback;
		mDeviceGUID = guid;
		mQuery = query;
		// getQueryParameter returns null for an absent parameter, and that null is what goes into
		// the request map later.
		mUser = mQuery.getQueryParameter("STUDENTID");
		mReq = mQuery.getQueryParameter("REQ");
		mError = 0;
		mErrorMessage = "";
		mUsername = null;
		mPassword = null;
		Thread thread = new Thread(this);
		thread.start();
	}

	public void run() {
		try {
			loginCheck();
		} catch (Exception e) {
			Log.e("XanEdu error ", e.toString());
			mError = ERROR_LOGIN;
			mErrorMessage = "Could not log in.  Verify that the internet connection is online.";
		} finally {
			mHandler.sendEmptyMessage(0);
		}
		return;
	}

	/**
	 * Returns true only when the login reply has ErrorCode "0" and device registration then gets
	 * HTTP 200; each false return leaves an error code and message set.
	 */
	public boolean loginCheck() {
		boolean isLoggedIn = false;
		URL url = null;
		URI uri = null;
		try {
			uri = URI.create(XanServer.URL_LOGIN);
			url = new URL(XanServer.URL_LOGIN);
		} catch (Exception e) {
			mError = ERROR_CONNECTION;
			mErrorMessage = "Could not connect to host, please check your network connectivity";
			return false;
		}
		if (!NetworkUtils.testDNS(uri.getHost())) {
			mError = ERROR_CONNECTION;
			mErrorMessage = "Could not connect to host, please check your network connectivity";
			return false;
		}
		mError = 0;
		mErrorMessage = "";
		try {
			HttpsURLConnection urlConnection = (HttpsURLConnection) url
					.openConnection();
			// Gives up after 15 s connecting or 10 s waiting for data; a timeout is an IOException
			// and is reported as a login error.
			urlConnection.setReadTimeout(10000);
			urlConnection.setConnectTimeout(15000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);

			Map<String, String> queryParams = new HashMap<String, String>();
			queryParams.put("STUDENTID", mUser);
			queryParams.put("REQ", mReq);
			queryParams.put("DeviceGUID", mDeviceGUID);
			OutputStream os = urlConnection.getOutputStream();
			BufferedWriter bfW = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			bfW.write(getQuery(queryParams));
			bfW.flush();
			bfW.close();
			os.close();
			urlConnection.connect();
			if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
				mError = 0;
				mErrorMessage = "";
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder db = null;
				Document document = null;
				try {
					db = dbf.newDocumentBuilder();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					Log.e(TAG, "Error Text: " + e.toString());
					mError = ERROR_XML;
					mErrorMessage = "Could not parse XML.";
				}
				if (db == null) {
					return false;
				}
				try {
					document = db.parse(getRequestResponse(urlConnection));
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e(TAG, "Error Text: " + e.toString());
					mError = ERROR_XML;
					mErrorMessage = "Could not parse XML.";
				} catch (SAXException e) {
					e.printStackTrace();
					Log.e(TAG, "Error Text: " + e.toString());
					mError = ERROR_XML;
					mErrorMessage = "Could not parse XML.";
				}
				if (document == null) {
					return false;
				}
				document.getDocumentElement().normalize();
				String errorCode = null;
				// Only the children of the document's first node are scanned, so ErrorCode,
				// SCREENNAME and PASSWORD must be direct children of the root element; tag names
				// match in any case.
				Node responseElement = document.getChildNodes().item(0);
				NodeList userNodes = responseElement.getChildNodes();
				for (int j = 0; j < userNodes.getLength(); ++j) {
					Node userNode = userNodes.item(j);
					String key = userNode.getNodeName();
					String value = userNode.getTextContent();
					if (key.equalsIgnoreCase("ErrorCode")) {
						errorCode = value;
					} else if (key.equalsIgnoreCase("SCREENNAME")) {
						// The screen name and password are kept as soon as they are read, and are
						// cleared again below if ErrorCode is not "0".
						mUsername = value;
					} else if (key.equalsIgnoreCase("PASSWORD")) {
						mPassword = value;
					}
				}
				// An ErrorCode of "0" means the login was accepted
				if (errorCode != null && errorCode.equalsIgnoreCase("0")) {
					// From each Set-Cookie header, only the first cookie that HttpCookie.parse
					// returns is stored, under the login URI.
					List<String> cookieStrings = urlConnection.getHeaderFields()
							.get("Set-Cookie");
					if (cookieStrings != null) {
						for (String cookieString : cookieStrings) {
							mCookies.add(uri,
									HttpCookie.parse(cookieString).get(0));
						}
					}
					// A successful login is not enough on its own; the overall result is whatever
					// device registration returns.
					isLoggedIn = registerDevice();
				} else {
					Log.e(TAG, "Log in error");
					mUsername = null;
					mPassword = null;
					mError = ERROR_LOGIN;
					mErrorMessage = "Could not log in.  Verify that the internet connection is online.";
				}
			} else {
				mError = ERROR_LOGIN;
				mErrorMessage = "Could not log in.  Verify that the internet connection is online.";
				return false;
			}
		} catch (IOException e) {
			Log.e(TAG, "Error Text: " + e.toString());
			e.printStackTrace();
			mError = ERROR_LOGIN;
			mErrorMessage = "Could not log in.  Verify that the internet connection is online.";
		}
		return isLoggedIn;
	}
	/**
	 * Posts the student ID (not the returned screen name), the device GUID and the device
	 * description to the device endpoint; HTTP 200 means success. Any other status stores the
	 * server's reply body as the error message. That case, like an exception, clears the username,
	 * password and all stored cookies, so nothing from the login survives.
	 */
	private boolean registerDevice() {
		URL url = null;
		URI uri = null;
		try {
			uri = URI.create(XanServer.URL_SB_DEVICE);
			url = new URL(XanServer.URL_SB_DEVICE);
		} catch (Exception e) {
			mError = ERROR_CONNECTION;
			mErrorMessage = "Could not connect to host, please check your network connectivity";
			return false;
		}
		if (!NetworkUtils.testDNS(uri.getHost())) {
			mError = ERROR_CONNECTION;
			mErrorMessage = "Could not connect to host, please check your network connectivity";
			return false;
		}
		try {
			HttpsURLConnection urlConnection = (HttpsURLConnection) url
					.openConnection();
			urlConnection.setReadTimeout(10000);
			urlConnection.setConnectTimeout(15000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			Map<String, String> queryParams = new HashMap<String, String>();

			queryParams.put("username", mUser);
			queryParams.put("guid", mDeviceGUID);
			queryParams.put("device", XanApplication.getAppDeviceInfo());

			OutputStream os = urlConnection.getOutputStream();
			BufferedWriter bfW = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			bfW.write(getQuery(queryParams));
			bfW.flush();
			bfW.close();
			os.close();
			urlConnection.connect();
			if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
				return true;
			} else {
				// Registration rejected: drop the credentials and session
				mError = -1000005;
				mErrorMessage = getRequestResponseString(urlConnection);
				mUsername = null;
				mPassword = null;
				mCookies.removeAll();
				return false;
			}
		} catch (Exception e) {
			Log.e(TAG, "Error Text: " + e.toString());
			mError = ERROR_LOGIN;
			mErrorMessage = "Could not log in.  Verify that the internet connection is online.";
			mUsername = null;
			mPassword = null;
			mCookies.removeAll();
			return false;
		}
	}
}
