/*
 * Downloads one EPUB file, named by the content id, from the server into the app's private
 * ePubTemp directory on a background thread and reports the outcome through an EasyLinkInterface
 * callback. startEasylink records the request and clears the error state, then run performs the
 * download. Failures set mError and mErrorMessage and post to the handler, which passes them to
 * the callback on the thread whose Looper it bound to.
 */
package com.DormeDex.model;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.DormeDex.reader.utils.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class Easylink extends XanServer implements Runnable {

	private static final String TAG = "QuicklinkActivity";

	private final String mUsername = "YOUR_USERNAME";
	private final String mPassword = "YOUR_PASSWORD";

	protected String mHost = URL_HOST;
	protected String mURL = URL_SERVER;
	protected String mCPID = null;
	protected String mReq = null;
	protected String mDeviceGUID = null;

	protected Uri mQuery = null;

	private EasyLinkInterface mCallback = null;

	/**
	 * Bytes read per chunk: a 40,000-byte file arrives as reads of 16384, 16384 and 7232 bytes,
	 * and then -1 ends the loop.
	 */
	static final int BUFFER_SIZE = 16384;

	public Easylink() {
	}

	/**
	 * query must be non-null, because its REQ parameter is read at once; the download thread
	 * starts before this returns.
	 */
	public void startEasylink(EasyLinkInterface callback, String cpid, Uri query, String deviceGUID) {
		Log.wtf(TAG, "startEasylink:" + cpid + "with query: " + query);

		mCallback = callback;

		mCPID = cpid;
		mQuery = query;
		mReq = mQuery.getQueryParameter("REQ");
		mDeviceGUID = deviceGUID;

		mError = 0;
		mErrorMessage = "";

		new Thread(this).start();
	}

	public void run() {
		easylinkDownload();
		// Failure paths in easylinkDownload post their own message, so posting here only on
		// success keeps it to one callback per run.
		if (mError == 0) {
			handler.sendEmptyMessage(0);
		}
	}

	public void easylinkDownload() {
		try {
			File tempDir = XanModel.getInstance().getContext().getDir("ePubTemp", Context.MODE_PRIVATE);
			String targetPath = tempDir.getAbsolutePath() + "/" + mCPID + ".epub";
			// Canonical paths resolve '..' and symbolic links, so an id such as '../x', whose file
			// would land outside ePubTemp, is rejected before any network access.
			if (!isInsideDirectory(tempDir, new File(targetPath))) {
				mError = ERROR_DOWNLOAD;
				mErrorMessage = "Invalid document identifier";
				handler.sendEmptyMessage(0);
				return;
			}
			String downloadURL = mURL + mCPID + ".epub";

			URI baseURI = null;
			URL theURL = null;
			try {
				baseURI = URI.create(downloadURL);
				theURL = new URL(downloadURL);
			} catch (Exception e) {
				mError = -1000003;
				mErrorMessage = "Could not connect to host, please check your network connectivity";
				handler.sendEmptyMessage(0);
				return;
			}

			if (NetworkUtils.testDNS(baseURI.getHost()) == false) {
				mError = -1000003;
				mErrorMessage = "Could not connect to host, please check your network connectivity";
				handler.sendEmptyMessage(0);
				return;
			}

			// setDefault replaces the process-wide Authenticator, so these credentials answer
			// authentication challenges for every URL connection in the app.
			Authenticator.setDefault(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(mUsername, mPassword.toCharArray());
				}
			});

			HttpsURLConnection ucon = (HttpsURLConnection) theURL.openConnection();
			// getResponseCode sends the request, and any final status other than 200 ends with the
			// connectivity error.
			if ((ucon.getResponseCode() != HttpsURLConnection.HTTP_OK)) {
				mError = -1000003;
				mErrorMessage = "Could not connect to host, please check your network connectivity";
				handler.sendEmptyMessage(0);
				return;
			}

			BufferedInputStream is = null;
			FileOutputStream fileOut = null;
			try {
				is = new BufferedInputStream(ucon.getInputStream());
				File target = new File(targetPath);
				fileOut = new FileOutputStream(target);

				byte data[] = new byte[BUFFER_SIZE];
				int count = 0;
				// count starts at 0, so the first write is empty; each pass writes the previous
				// chunk and reads the next until read returns -1.
				while (count != -1) {
					fileOut.write(data, 0, count);
					count = is.read(data, 0, BUFFER_SIZE);
				}
			} finally {
				try {
					if (fileOut != null) {
						fileOut.close();
					}
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} finally {
						ucon.disconnect();
					}
				}
			}

		} catch (IOException e) {
			mError = ERROR_DOWNLOAD;
			mErrorMessage = e.getMessage();
			handler.sendEmptyMessage(0);
			return;
		}
	}

	/**
	 * Appending the separator keeps a sibling such as ePubTemp2 from matching the ePubTemp prefix.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return filePath.startsWith(prefix);
	}

	/**
	 * Built with no Looper argument, so an Easylink must be constructed on a thread that has a
	 * Looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mCallback.finishedEasylink(mError, mErrorMessage);
		}
	};
}
