package com.DormeDex.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.DormeDex.reader.utils.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

/**
 * Runs one pack download on its own thread. The result reaches mCallback through mHandler, so
 * finishedDownload runs on the thread whose Looper was current when this object was constructed.
 */
public class Download extends XanServer implements Runnable {
	/***************************************************************************************************************************
     CONSTANTS
    ***************************************************************************************************************************/
	private static final String TAG = "Download";
	
	/***************************************************************************************************************************
     CLASS DATA MEMBERS
    ***************************************************************************************************************************/
	private DownloadInterface mCallback = null;
	private String mCPID = null;
	/**
	 * Set true when a download is started and cleared only by halt(); the copy loop checks it before each
	 * buffer is written.
	 */
	private volatile boolean mKeepDownloading = true;
	private static final int BUFFER_SIZE = 16384;
	
	
	/***************************************************************************************************************************
     getters and setters
    ***************************************************************************************************************************/
	public String getCPID() {
		return (this.mCPID);
	}
	

	
	/*********************************************************************************************
	 public void startDownload(cpid) - The public entry point to download a course pack.
	    													This will create the thread class and issue it's run method.
	 call run in a new thread.
	 cpid:the course pack ID to download
	 */
	public void startDownload(DownloadInterface callback, String cpid) {
		Log.wtf(TAG, "startDownload:"+cpid);
		this.mCallback = callback;
		// Error state is reset here, before the thread starts, so a result left from an earlier
		// download is never reported again.
		this.mCPID = cpid;
		this.mError = 0;
		this.mErrorMessage = "";
		this.mKeepDownloading = true;
		Thread thread = new Thread(this);
		
		thread.start();
	}
	
	
	
	/*********************************************************************************************
	 public void run() - Started by startDownload.
	    									runs the download in a separate thread, and then calls mCallback
	    									when the download is done.
	 (interface method implementation)
	 */
	public void run() {
		
		try {
			downloadCoursePack();
		} catch (Exception e) {
			this.mError = ERROR_DOWNLOAD;
			this.mErrorMessage = "Could not download pack.";
		} finally {
			// Sent from finally, so the callback fires exactly once per run, whether the download
			// succeeded, failed or threw.
			mHandler.sendEmptyMessage(0);
		}
		
	}
	
	
	
	/***************************************************************************************************************************
     public void downloadCoursePack
    ***************************************************************************************************************************/
	public void downloadCoursePack() {

		try {
			// Target path is <app dir>/ePubTemp/<cpid>.epub; for cpid "123" the file is
			// ".../ePubTemp/123.epub". An existing file of that name is overwritten.
			String filename = this.mContext.getDir("ePubTemp", Context.MODE_PRIVATE).getAbsolutePath() + "/" + this.mCPID + ".epub";
	
			HttpsURLConnection connection = null;
			URL fileURL = null;
			URI uri = null;
			try {
				String downloadUrl = this.URL_PROTOCOL_DOWNLOAD + mCPID;
				uri = URI.create(downloadUrl);
				fileURL = new URL(downloadUrl);
			}
			catch (Exception e) {
				// malformed download URL
				this.mError = ERROR_DOWNLOAD;
				this.mErrorMessage = "Could not download pack, please check your network connectivity";
				return;
			}
			// The host is resolved before any connection is opened, so an offline device gets the
			// connectivity message instead of an I/O failure.
			if (!NetworkUtils.testDNS(uri.getHost())) {
				this.mError = ERROR_DOWNLOAD;
				this.mErrorMessage = "Could not download pack, please check your network connectivity";
				return;
			}
			// The URL must be https; any other scheme makes this cast throw, and run() reports
			// that as the generic download failure.
			connection = (HttpsURLConnection)fileURL.openConnection();
	
			connection.setRequestMethod("GET");
	
	        if ( !mCookies.getCookies().isEmpty() ) {
	            for ( HttpCookie cookie : mCookies.getCookies() ) {
	            	// All stored cookies are sent in a single Cookie header, joined by ";".
	            	connection.setRequestProperty("Cookie", TextUtils.join(";",  mCookies.getCookies()));
	            }
	        }
	
			connection.connect();
	
			// expect HTTP 200 OK, so we don't mistakenly save error report
			// instead of the file
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				this.mError = ERROR_DOWNLOAD;
				this.mErrorMessage = "Could not download pack.";
				return;
			}
	
			// download the file
			this.mError = 0;
			this.mErrorMessage = "";
			InputStream input = new BufferedInputStream(connection.getInputStream());
	
			File file = new File(filename);
			OutputStream output = null;
			try {
				output = new FileOutputStream(file);
	
				byte data[] = new byte[BUFFER_SIZE];
				int count = 0;
				// Each chunk is written on the pass after it is read. The first pass writes 0 bytes
				// because count starts at 0, and the final -1 is never written.
				while (this.mKeepDownloading && count != -1) {
					output.write(data, 0, count);
					count = input.read(data, 0, BUFFER_SIZE);
				}
	
			} finally {
				try {
					if (output != null)
						output.close();
				} finally {
					input.close();
					connection.disconnect();
				}
			}
			
	
			// update the creation date for the epub
			BookshelfItem bookshelfItem = XanModel.getInstance().getBookshelfItem(this.mCPID);
			if (bookshelfItem != null) {
				String timestamp = String.valueOf((new Date()).getTime());
				// The creation date is stored as epoch milliseconds in string form.
				bookshelfItem.setCreatedAtDate(timestamp);
				XanModelDB.getInstance().updateBookshelfBook(bookshelfItem);
			}
	
			// delete the downloaded pack if interrupted
			if (!this.mKeepDownloading)
				file.delete();
		}
		catch (IOException e) {
			this.mError = ERROR_DOWNLOAD;
			this.mErrorMessage = "Could not download pack.";
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mCallback.finishedDownload(mError, mErrorMessage);
		}
	};
	

	public void halt() {
		// Only stops the copy loop. The partial file is then deleted, and the callback still fires
		// with error 0.
		this.mKeepDownloading = false;
	}

	
	
}
