/*
 * Signs a user in against the account service on a background thread and reports the result
 * through LoginInterface. startLogin stores the credentials and starts the thread. login posts
 * them, checks the HTTP status and parses the XML reply. Only when ErrorCode is '0' does it save
 * the session cookies into mCookies and record the user id, username and password through
 * XanServer's static setters. run's finally posts one message for the handler to deliver.
 */
package com.DormeDex.model;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.DormeDex.XanApplication;
import com.DormeDex.reader.utils.NetworkUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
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

public class Login extends XanServer implements Runnable {

	private static String TAG = "LoginActivity";

	private LoginInterface mCallback = null;

	private String mUsername = null;
	private String mPassword = null;
	private String mDeviceGUID = null;
	/**
	 * Not reset by startLogin, so a reply without a userid element keeps the value from an earlier
	 * call on the same object.
	 */
	private String mUserID = null;
	/**
	 * These hide the mError and mErrorMessage inherited from XanServer; everything in this class,
	 * including the handler, reads and writes these copies.
	 */
	public int mError = 0;
	public String mErrorMessage = "";

	public void startLogin(LoginInterface callback, String username, String password, String deviceGUID) {
		mCallback = callback;
		mUsername = username;
		mPassword = password;
		mDeviceGUID = deviceGUID;
		mError = 0;
		mErrorMessage = "";

		new Thread(this).start();
	}

	/**
	 * Runtime failures not caught in login, such as a reply with no root node, become ERROR_LOGIN;
	 * the finally posts exactly one message either way.
	 */
	public void run() {
		try {
			login();
		} catch (Exception e) {
			Log.e("XanEdu error ", e.toString());
			mError = ERROR_LOGIN;
			mErrorMessage = "Could not log in.  Verify that the internet connection is online.";
		} finally {
			mHandler.sendEmptyMessage(0);
		}
	}

	private void login() {
		URI baseURL = null;
		URL submit_url = null;

		try {
			baseURL = URI.create(URL_ACCOUNT);
			submit_url = new URL(URL_ACCOUNT);
		} catch (Exception e) {
			mError = ERROR_LOGIN;
			mErrorMessage = "Could not connect to host, please check your network connectivity";
			return;
		}

		String deviceInfo = XanApplication.getAppDeviceInfo();

		if (NetworkUtils.testDNS(baseURL.getHost()) == false) {
			mError = ERROR_LOGIN;
			mErrorMessage = "Could not connect to host, please check your network connectivity";
			return;
		}

		mError = 0;
		mErrorMessage = "";

		HttpsURLConnection urlConnection = null;
		try {

			urlConnection = (HttpsURLConnection) submit_url.openConnection();
			urlConnection.setReadTimeout(10000 /* milliseconds */);
			urlConnection.setConnectTimeout(15000 /* milliseconds */);
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);

			Map<String, String> params = new HashMap<String, String>();
			params.put("ScreenName", mUsername);
			params.put("Password", mPassword);
			params.put("DeviceGUID", mDeviceGUID);
			params.put("XML", "1");
			params.put("device", deviceInfo);

			OutputStream os = urlConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(getQuery(params));
			writer.flush();
			writer.close();
			os.close();

			// The POST is already sent by this point, so connect() is ignored once getOutputStream
			// has opened the connection.
			urlConnection.connect();

			Log.wtf(TAG, urlConnection.getResponseMessage());
			// Any status but 200 ends the attempt before the body is read as XML.
			if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
				mError = ERROR_LOGIN;
				mErrorMessage = "Could not log in.  Verify that the internet connection is online.";
				return;
			} else {
				mError = 0;
				mErrorMessage = "";
			}

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = null;
			Document doc = null;
			String errorCode = null;

			try {
				dBuilder = dbFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				mError = ERROR_XML;
				mErrorMessage = "Could not parse XML.";
			}

			if (dBuilder == null)
				return;

			InputStream is = urlConnection.getInputStream();
			try {
				doc = dBuilder.parse(is);
			} catch (IllegalStateException ex) {
				// report this error
				ex.printStackTrace();
				mError = ERROR_XML;
				mErrorMessage = "Could not parse XML.";
			} catch (SAXException ex) {
				// report this error
				ex.printStackTrace();
				mError = ERROR_XML;
				mErrorMessage = "Could not parse XML.";
			} finally {
				// The stream is closed whether parsing succeeded or not.
				is.close();
			}

			if (doc == null)
				return;

			doc.getDocumentElement().normalize();

			// The document's first child is treated as the root; its direct children match
			// case-insensitively, so <UserID> sets mUserID just as <userid> would.
			NodeList node_list = doc.getChildNodes().item(0).getChildNodes();
			String errorMessage = null;

			for (int s = 0; s < node_list.getLength(); s++) {
				Node node = node_list.item(s);

				if (node.getNodeName().equalsIgnoreCase("ErrorCode")) {

					errorCode = node.getTextContent();
				}

				if (node.getNodeName().equalsIgnoreCase("ErrorMsg")) {

					errorMessage = node.getTextContent();
				}

				if (node.getNodeName().equalsIgnoreCase("userid")) {
					mUserID = node.getTextContent();
				}

			}

			// Success needs an explicit ErrorCode of '0'. A reply with no ErrorCode counts as a
			// failure, and a missing ErrorMsg then leaves the message null.
			if (errorCode != null && errorCode.equalsIgnoreCase("0")) {
				Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
				List<String> cookiesHeader = headerFields.get("Set-Cookie");

				if (cookiesHeader != null) {
					for (String cookie : cookiesHeader) {
						// HttpCookie.parse returns a list and only its first cookie is kept; for
						// 'SID=abc; Path=/' that is SID with path /. Each cookie is filed under
						// the account URI.
						mCookies.add(baseURL, HttpCookie.parse(cookie).get(0));
					}
				}
				// Credentials reach the XanServer state only after the server accepted them.
				XanServer.setUserID(mUserID);
				XanServer.setUsername(mUsername);
				XanServer.setPassword(mPassword);
			} else {
				mError = ERROR_LOGIN;
				mErrorMessage = errorMessage;
			}

		} catch (IOException ex) {
			ex.printStackTrace();
			mError = ERROR_LOGIN;
			mErrorMessage = "Could not log in.  Verify that the internet connection is online.";
		} finally {
			// Runs on every path after the connection is opened, including the early returns
			// above.
			if (urlConnection != null)
				urlConnection.disconnect();
		}
	}

	/**
	 * Bound to the Looper of the thread that constructs this Login, which must have one.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mCallback.finishedLogin(mError, mErrorMessage);
		}
	};
}
