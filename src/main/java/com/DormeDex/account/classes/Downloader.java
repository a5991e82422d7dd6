/*
 * Downloads a coursepack EPUB over HTTPS into the app's private "ePubTemp" directory as the pack
 * ID plus ".epub", recording progress in mDownloadStatus. run calls downloadCoursePack, posts a
 * message that dismisses the progress dialog, and, if the status reached FINISHED, opens the saved
 * file in the reader activity found by class name; it then resets the status to IDLE. Server base
 * URL and host come from XanServer, and credentials reach the connection through a process-wide
 * default Authenticator. onBind returns null, so clients cannot bind to the service.
 */
package com.DormeDex.account.classes;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.DormeDex.model.XanServer;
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

public class Downloader extends Service {
	/**
	 * Each read pulls at most 16384 bytes.
	 */
	static final int BUFFER_SIZE = 16384;
	public static final int DOWNLOAD_STATUS_ERROR = -1;
	public static final int DOWNLOAD_STATUS_IDLE = 0;
	public static final int DOWNLOAD_STATUS_RUNNING = 1;
	public static final int DOWNLOAD_STATUS_FINISHED = 2;

	protected int mDownloadStatus = DOWNLOAD_STATUS_IDLE;
	/**
	 * Pack ID used both in the download URL and in the saved file name; it must be set before run.
	 */
	protected String mCPID;
	private final String mUsername;
	private final String mPassword;
	private final String mHost;
	private final String mURL;
	private ProgressDialog progressDialog = null;
	

	public Downloader() {
		mUsername = "USERNAME_PLACEHOLDER";
		mPassword = "PASSWORD_PLACEHOLDER";
		mHost = XanServer.URL_HOST;
		mURL = XanServer.URL_SERVER;
	}
	
	
	public void run() {
		try {
			downloadCoursePack();
		} catch (Exception e) {
			// Any exception from the download is only logged; the finally block still dismisses
			// the dialog and resets the status.
			Log.e("XanEdu error ", e.toString());
		}finally {
			
		// The Handler was built on the thread that constructed the service, so the dismissal runs
		// through that thread's message queue.
		handler.sendEmptyMessage(0);
         
        if (mDownloadStatus == DOWNLOAD_STATUS_FINISHED) {
			// Must build the same path as downloadCoursePack, or the reader would be pointed at a
			// file that was never written.
			String path = getDir("ePubTemp", MODE_PRIVATE).getAbsolutePath() + "/" + mCPID + ".epub";
	        Intent i = new Intent();
	        i.putExtra("epubfilepath", path);
	        try {
				// Loaded by name at runtime; if the class is absent the stack trace is printed and
				// no activity opens.
				i.setClass(Downloader.this, Class.forName("com.DormeDex.reader.EPubDevouringActivity"));
				// A service has no task of its own to start the activity in.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// The status always ends as IDLE, so FINISHED or ERROR can be seen only while run is still
		// executing.
		mDownloadStatus = DOWNLOAD_STATUS_IDLE;
		
		}
		

	}
	
    private Handler handler = new Handler() {
        @Override 
        public void handleMessage(Message msg) {
        	// Dismisses only when a dialog has been assigned to the field.
        	if (progressDialog != null) {
        		progressDialog.dismiss();
        	}
          
        }
    };
	
	
	public void downloadCoursePack() {
		try {
			mDownloadStatus = DOWNLOAD_STATUS_RUNNING;
	        String path = getDir("ePubTemp", MODE_PRIVATE).getAbsolutePath() + "/" + mCPID + ".epub";

	        // The base URL is joined directly with the pack ID, so mURL must already end with any
	        // needed separator.
	        String addr = mURL + mCPID + ".epub";
	        URI uri;
	        URL url;
	        try {
				// A malformed address makes either call throw, which ends the download with ERROR
				// before any connection.
				uri = URI.create(addr);
				url = new URL (addr);
			} catch (Exception e) {
				mDownloadStatus = DOWNLOAD_STATUS_ERROR;
				return;
			}
			// A failed DNS lookup of the host ends with ERROR without opening a connection.
			if (!NetworkUtils.testDNS(uri.getHost())) {
				mDownloadStatus = DOWNLOAD_STATUS_ERROR;
				return;
			}
			// Replaces the default Authenticator for the whole process, so other connections that
			// ask for credentials receive these too.
			Authenticator.setDefault(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(mUsername, mPassword.toCharArray());
				}
			} );

			// The cast requires the address to use https.
			HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
        	// Any status other than 200 ends with ERROR and no file is created.
        	if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
    			mDownloadStatus = DOWNLOAD_STATUS_ERROR;
        		return;
        	}
			BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
			File outFile = new File(path);
			FileOutputStream out = new FileOutputStream(outFile);
			byte[] data = new byte[BUFFER_SIZE];
			int n = 0;
			// n starts at 0 so the first write is empty; each later write saves the previous
			// chunk. A 20000-byte body is read as 16384, then 3616, then -1, which stops the loop
			// without writing.
			while (n != -1) {
				out.write(data, 0, n);
				n = in.read(data, 0, BUFFER_SIZE);
			}
			out.close();
			mDownloadStatus = DOWNLOAD_STATUS_FINISHED;
		} catch (IOException ioe) {
			mDownloadStatus = DOWNLOAD_STATUS_ERROR;
            handler.sendEmptyMessage(0);
         
		}
	}

	

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
}
