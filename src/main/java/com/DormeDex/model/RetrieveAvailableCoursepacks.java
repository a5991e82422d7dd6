/*
 * Fetches the list of available coursepacks over HTTPS on a background thread and reports the
 * outcome through a Handler. startRetrieveAvailableCoursepacks resets the three result lists and
 * the error state, then starts a thread whose run() calls retrieveAvailableCoursepacks; that
 * method sends a GET with any stored cookies and parses the XML reply into the lists. run() always
 * posts one message, and the Handler then passes the error code and message to the callback, so
 * the lists should be read only after that callback.
 */
package com.DormeDex.model;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.DormeDex.reader.utils.NetworkUtils;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RetrieveAvailableCoursepacks extends XanServer implements
		Runnable {
	private final static String TAG = "RetrieveAvailableCoursepacks";
	/**
	 * Static, so every instance shares it: each start call replaces it, and any pending Handler
	 * message reaches the callback set most recently.
	 */
	private static RetrieveAvailableCoursepacksInterface mCallback = null;
	/**
	 * Only the initial capacity of each list; more than 256 coursepacks still fit because the
	 * lists grow.
	 */
	private static int mMaxCoursepacks = 256;
	/**
	 * The three lists are filled independently, so index i matches across them only when every
	 * COURSEPACK element has exactly one TITLE, PACKID and FILESIZE child.
	 */
	public ArrayList<String> mTitles = null;
	public ArrayList<String> mPackIDs = null;
	public ArrayList<String> mFileSizes = null;
	/**
	 * Created without a Looper argument, so it is bound to the Looper of the thread that
	 * constructs this object, and the callback runs there rather than on the worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mCallback.finishedRetrieveAvailableCoursepacks(mError,
					mErrorMessage);
		}
	};

	public RetrieveAvailableCoursepacks() {
	}

	public void startRetrieveAvailableCoursepacks(
			RetrieveAvailableCoursepacksInterface callback) {
		mCallback = callback;
		mTitles = new ArrayList<String>(mMaxCoursepacks);
		mPackIDs = new ArrayList<String>(mMaxCoursepacks);
		mFileSizes = new ArrayList<String>(mMaxCoursepacks);
		mError = 0;
		mErrorMessage = "";
		Thread thread = new Thread(this);
		thread.start();
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * The finally block posts the message, and so triggers the callback, even when an unchecked
	 * exception escapes the fetch; such an exception replaces any earlier error with
	 * ERROR_AVAILABLE.
	 */
	public void run() {
		try {
			retrieveAvailableCoursepacks();
		} catch (Exception e) {
			Log.e("XanEdu error ", e.toString());
			mError = ERROR_AVAILABLE;
			mErrorMessage = "Could not get retrieve available packs.";
		} finally {
			mHandler.sendEmptyMessage(0);
		}
		return;
	}

	private void retrieveAvailableCoursepacks() {
		URI uri = null;
		URL url = null;
		try {
			uri = URI.create(XanServer.URL_RETRIEVE_AVAILABLE);
			url = new URL(XanServer.URL_RETRIEVE_AVAILABLE);
		} catch (Exception e) {
			mError = ERROR_AVAILABLE;
			mErrorMessage = "Could not get retrieve available packs.";
			return;
		}
		// An unresolvable host gets its own error code and a connectivity message before any
		// connection is opened.
		if (!NetworkUtils.testDNS(uri.getHost())) {
			mError = -1000003;
			mErrorMessage = "Could not connect to host, please check your network connectivity";
			return;
		}
		try {
			HttpsURLConnection urlConnection = (HttpsURLConnection) url
					.openConnection();
			urlConnection.setRequestMethod("GET");
			// All stored cookies are joined with ";" into one Cookie header value.
			if (!mCookies.getCookies().isEmpty()) {
				for (HttpCookie cookie : mCookies.getCookies()) {
					urlConnection.setRequestProperty("Cookie",
							TextUtils.join(";", mCookies.getCookies()));
				}
			}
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
					mError = ERROR_XML;
					mErrorMessage = "Could not process XML.";
				}
				// A failed parser setup has already set ERROR_XML, so returning here reports that
				// error.
				if (db == null) {
					return;
				}
				try {
					// An IOException while reading or parsing the reply goes to the outer catch
					// and is reported as ERROR_AVAILABLE rather than ERROR_XML.
					document = db.parse(getRequestResponse(urlConnection));
				} catch (IllegalStateException e) {
					e.printStackTrace();
					mError = ERROR_XML;
					mErrorMessage = "Could not process XML.";
				} catch (SAXException e) {
					e.printStackTrace();
					mError = ERROR_XML;
					mErrorMessage = "Could not process XML.";
				}
				if (document == null) {
					return;
				}
				// Merges adjacent text nodes so getTextContent returns each field whole;
				// whitespace text nodes between elements are named "#text", match none of the tags
				// below and are skipped.
				document.getDocumentElement().normalize();
				NodeList coursepackNodes = document
						.getElementsByTagName("COURSEPACK");
				for (int i = 0; i < coursepackNodes.getLength(); ++i) {
					Node coursepackNode = coursepackNodes.item(i);
					NodeList children = coursepackNode.getChildNodes();
					for (int j = 0; j < children.getLength(); ++j) {
						Node child = children.item(j);
						String name = child.getNodeName();
						String text = child.getTextContent();
						if (name.equals("TITLE")) {
							mTitles.add(text);
						} else if (name.equals("PACKID")) {
							mPackIDs.add(text);
						} else if (name.equals("FILESIZE")) {
							mFileSizes.add(text);
						}
					}
				}

			} else {
				mError = ERROR_AVAILABLE;
				mErrorMessage = "Could not get retrieve available packs.";
			}
		} catch (IOException e) {
			e.printStackTrace();
			mError = ERROR_AVAILABLE;
			mErrorMessage = "Could not get retrieve available packs.";
		}
	}
}
