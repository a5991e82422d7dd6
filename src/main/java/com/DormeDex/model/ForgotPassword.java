/*
 * Sends a password-reminder request for one username on a background thread and reports the result
 * through ForgotPasswordInterface. startForgotPassword resets the error state and starts the
 * thread. run calls forgotPassword, whose failures only set mError and mErrorMessage. run's
 * finally then posts exactly one message, and the handler delivers the result on the thread that
 * built this object.
 */
package com.DormeDex.model;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.DormeDex.reader.utils.NetworkUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ForgotPassword extends XanServer implements Runnable {

	private static String TAG = "LoginActivity";

	private ForgotPasswordInterface mCallback = null;

	private String mUsername = null;

	public void startForgotPassword(ForgotPasswordInterface callback, String username) {
		mCallback = callback;
		mUsername = username;
		mError = 0;
		mErrorMessage = "";
		new Thread(this).start();
	}

	/**
	 * Exceptions not caught inside forgotPassword, such as a runtime error while walking the XML,
	 * end up here as -1000005.
	 */
	public void run() {
		try {
			forgotPassword();
		} catch (Exception e) {
			Log.e("XanEdu error ", e.toString());
			mError = -1000005;
			mErrorMessage = "Could not log in.";
		} finally {
			mHandler.sendEmptyMessage(0);
		}
	}

	private void forgotPassword() {
		URI baseURL = null;
		URL submit_url = null;

		try {
			baseURL = URI.create(URL_FORGOT_PASSWORD);
			submit_url = new URL(URL_FORGOT_PASSWORD);
		} catch (Exception e) {
			mError = -1000007;
			mErrorMessage = "Could not connect to host, please check your network connectivity";
			return;
		}

		// A failed lookup returns before any connection is opened.
		if (NetworkUtils.testDNS(baseURL.getHost()) == false) {
			mError = -1000007;
			mErrorMessage = "Could not connect to host, please check your network connectivity";
			return;
		}

		try {

			HttpsURLConnection urlConnection = (HttpsURLConnection) submit_url.openConnection();
			urlConnection.setReadTimeout(10000 /* milliseconds */);
			urlConnection.setConnectTimeout(15000 /* milliseconds */);
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);

			Map<String, String> params = new HashMap<String, String>();
			params.put("USERNAME", mUsername);
			params.put("ACTION", "EMAILINFO");
			params.put("DeviceGUID", "123456789012345678901234567890123456");
			params.put("XML", "1");

			// getOutputStream opens the connection and writing the body commits the POST, so the
			// later connect() call is ignored.
			OutputStream os = urlConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(getQuery(params));
			writer.flush();
			writer.close();
			os.close();

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = null;
			InputStream is = null;
			Document doc = null;
			String errorCode = null;

			urlConnection.connect();

			// Reading the response message waits for the reply; the status is only logged, and
			// parsing decides the outcome.
			Log.wtf(TAG, urlConnection.getResponseMessage());

			try {
				dBuilder = dbFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				// report this error
				e.printStackTrace();
				mError = ERROR_XML;
				mErrorMessage = "Could not parse XML.";
			}

			// A parser that could not be configured leaves ERROR_XML set and ends the request.
			if (dBuilder == null)
				return;

			try {
				is = getRequestResponse(urlConnection);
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
			}
			// A null document means parsing failed and ERROR_XML is already recorded.
			if (doc == null)
				return;

			doc.getDocumentElement().normalize();

			// Only direct children of the document's first node are scanned, and names match
			// case-insensitively, so <errorcode> and <ErrorCode> are both read.
			NodeList node_list = doc.getChildNodes().item(0).getChildNodes();

			for (int s = 0; s < node_list.getLength(); s++) {
				Node node = node_list.item(s);

				if (node.getNodeName().equalsIgnoreCase("ErrorCode")) {

					errorCode = node.getTextContent();
				}

				if (node.getNodeName().equalsIgnoreCase("ErrorMsg")) {

					// The server's text replaces mErrorMessage even when ErrorCode is 0, so the
					// callback may receive a message on success.
					mErrorMessage = node.getTextContent();
				}
			}

			// A missing ErrorCode leaves mError at 0; any other value, for example '3', gives
			// -1000005.
			if (errorCode != null)
				if (!errorCode.equalsIgnoreCase("0")) {
					mError = -1000005;
				}

		} catch (IOException ex) {
			// Write or read failures on the connection land here with -1000010.
			ex.printStackTrace();
			mError = -1000010;
			mErrorMessage = "Could not parse XML.";
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mCallback.finishedForgotPassword(mError, mErrorMessage);
		}
	};
}
