/*
 * Uploads a coursepack's local notes to the sync endpoint and stores the notes the server returns,
 * on a background thread. startSync stores the callback and pack ID, clears the static error state
 * and starts a thread; run() calls sync() and then posts a Handler message that reports mError and
 * mErrorMessage to the callback. sync() checks the user and pack IDs, makes sure the pack's notes
 * file exists, posts a multipart form that carries it, and then writes the two XML strings from
 * the JSON reply: one to shared storage and one over the local notes file.
 */
package com.DormeDex.model;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.DormeDex.account.classes.XanCredentials;
import com.DormeDex.reader.classes.helpers.LocalUserNoteAgent;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.utils.FileUtils;
import com.DormeDex.reader.utils.NetworkUtils;
import com.DormeDex.utils.MultipartUtility;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Sync extends XanServer implements Runnable {
	private final static String TAG = "Sync";
	private static SyncInterface mCallback = null;
	/**
	 * These error fields are static, so concurrent syncs share them and the callback sees
	 * whichever values were written last.
	 */
	private static int mError = 0;
	private static String mErrorMessage = "";
	private String mPackID;
	/**
	 * Being static, the Handler binds to the Looper of the thread that first initializes this
	 * class.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mCallback.finishedSync(mError, mErrorMessage);
		}
	};

	public Sync() {
	}

	public void startSync(SyncInterface callback, String packID) {
		Log.wtf(TAG, "Sync starting");
		mCallback = callback;

		mPackID = packID;

		mError = 0;
		mErrorMessage = "";
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * sync() reports failures only through the error fields; the message is posted once it returns
	 * normally.
	 */
	public void run() {
		sync();
		mHandler.sendEmptyMessage(0);
		return;
	}

	private void sync() {
		XanCredentials credentials = new XanCredentials(XanModel
				.getInstance().getContext());
		String userID = credentials.getUserID();
		// A null, empty or "0" user ID, or a null, empty or "Manual" pack ID in any case, ends the
		// sync with the unavailable code before any file or network work.
		if (userID == null || userID.isEmpty() || userID.equals("0")) {
			mError = -1000005;
			mErrorMessage = "Sync unavailable.";
			return;
		}
		if (mPackID == null || mPackID.isEmpty()
				|| mPackID.equalsIgnoreCase("Manual")) {
			mError = -1000005;
			mErrorMessage = "Sync unavailable.";
			return;
		}
		LocalUserNoteAgent localNotesAgent = new LocalUserNoteAgent(
				XanModel.getInstance().getContext());
		File notesFile = localNotesAgent.getNotesFileForPackId(mPackID);
		// Creates an empty notes file so it can be uploaded and later overwritten; if creation
		// fails, the failure is only logged and the upload leaves out the file part.
		if (!notesFile.exists()) {
			try {
				notesFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Uri uri = Uri.parse(XanServer.URL_SYNC);
		if (!NetworkUtils.testDNS(uri.getHost())) {
			mError = ERROR_CONNECTION;
			mErrorMessage = "Could not connect to host, please check connectivity";
			return;
		}
		try {
			MultipartUtility multipart = new MultipartUtility(uri.toString(),
					"UTF-8");
			multipart.addFormField("user_id", userID);
			multipart.addFormField("user_guid", XanModel.getInstance().getUUID());
			multipart.addFormField("course_pack_id", mPackID);
			multipart.addFormField("app_version", "4.0.3");
			if (notesFile.exists() && notesFile.getPath().contains(mPackID)) {
				multipart.addFilePart("filedata", notesFile);
			}
			String response = multipart.finish();
			if (Constants.DEBUG) {
				Log.d(TAG, "Response: " + response);
			}
			// The response must be JSON with both "web" and "ipad" keys. getString throws if
			// either is missing, and the catch below sets mError.
			final JSONTokener tokener = new JSONTokener(response);
			final JSONObject jsonResponse = new JSONObject(tokener);
			String webNotesXML = jsonResponse.getString("web");
			String localNotesXML = jsonResponse.getString("ipad");
			if (webNotesXML == null)
				webNotesXML = "";
			if (localNotesXML == null)
				localNotesXML = "";
			InputStream inputStream = null;
			// Web notes go to shared storage, local notes overwrite the pack's notes file
			if (!webNotesXML.isEmpty()) {
				// The web copy is named "web " plus the pack ID plus ".xanedu" inside xan_notes,
				// so pack 42 gives "web 42.xanedu".
				inputStream = new ByteArrayInputStream(
						webNotesXML.getBytes(Charset.forName("UTF8")));
				if (!bufferXaneduFile("web " + mPackID + ".xanedu",
						inputStream)) {
					Log.d(TAG, "Failed to sync web notes");
					mError = -1000001;
					mErrorMessage = "Sync failed.";
				}
			}
			// This runs even if the web write failed, so both writes are attempted and either
			// failure gives the same "Sync failed." result.
			if (!localNotesXML.isEmpty()) {
				if (Constants.DEBUG)
					Log.d(TAG, "Returned Notes: " + localNotesXML);
				inputStream = new ByteArrayInputStream(
						localNotesXML.getBytes(Charset.forName("UTF8")));
				if (!bufferLocalXaneduFile(notesFile, inputStream)) {
					Log.d(TAG, "Failed to sync local user notes");
					mError = -1000001;
					mErrorMessage = "Sync failed.";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mError = -1000001;
			mErrorMessage = "Sync failed.";
		}
	}

	/**
	 * Opens the given file for writing and copies the stream into it; copy errors are only logged,
	 * and true is returned whenever the path is a regular file afterwards.
	 */
	private boolean bufferLocalXaneduFile(File cacheFile, InputStream inputStream) {
		cacheFile.mkdir();
		if (!cacheFile.exists())
			return false;
		OutputStream outputStream = null;
		try {
			outputStream = FileUtils.getOutputStreamFromFile(cacheFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		try {
			FileUtils.copyInputStreamToOutputStream(inputStream, outputStream);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		File writtenFile = new File(cacheFile.getAbsolutePath());
		if (!writtenFile.isFile())
			return false;
		return true;
	}

	/**
	 * Writes the stream to the named file in a xan_notes directory on external storage, creating
	 * the directory if needed; as above, success means only that the target is a regular file
	 * afterwards.
	 */
	private boolean bufferXaneduFile(String filename, InputStream inputStream) {
		File dir = new File(Environment.getExternalStorageDirectory(), "xan_notes");
		dir.mkdirs();
		if (!dir.exists())
			return false;
		BufferedOutputStream outputStream = null;
		try {
			outputStream = FileUtils.getOutputStream(dir.getAbsolutePath()
					+ "/" + filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		try {
			FileUtils.copyInputStreamToOutputStream(inputStream, outputStream);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		File writtenFile = new File(dir.getAbsolutePath() + "/" + filename);
		if (!writtenFile.isFile())
			return false;
		return true;
	}

	/**
	 * Reads the file line by line and logs its text with the pack ID and path; a read error is
	 * ignored and whatever was read so far is logged.
	 */
	private void logFileContents(final File file) {
		String ret = "";
		StringBuilder myText = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;
			while ((line = br.readLine()) != null) {
				myText.append(line);
				myText.append('\n');
			}
			br.close();
		} catch (IOException e) {
		}
		ret = myText.toString();
		Log.d(TAG, "Pack: " + mPackID + ", File: " + file.getPath()
				+ ", Contents: " + ret);
	}

}
