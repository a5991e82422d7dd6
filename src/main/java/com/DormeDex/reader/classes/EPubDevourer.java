/*
 * Imports an EPUB file into the app, doing all the work during construction: the constructor hands
 * the file to an EPubAgent along with a per-user UUID read from private preferences, records the
 * agent through a XanEduDbAgent, deletes the source file and closes the database agent. Static
 * helpers remove an imported pack's directory under the app-private "epubs" directory together
 * with its database rows. Instance methods cancel an import in progress and read metadata back
 * from the agent.
 */
package com.DormeDex.reader.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.DormeDex.reader.classes.helpers.EPubAgent;
import com.DormeDex.reader.classes.helpers.XanEduDbAgent;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class EPubDevourer {

	// General data Members
	private Context mCtx;
	/**
	 * Opened from the app-private "preferences" file and read only for the user UUID.
	 */
	private SharedPreferences mPrefs;
	
	// designated data members
	private String mEPubFilepath;
	private XanEduDbAgent mDbAgent;
	private String mUserUUID;
	private EPubAgent mEPubAgent;

	
	// handling canceled devour
	private boolean mCancelDevour = false;

	// tag for DEBUG_LOCAL
	private static final String TAG = "EPubDevourer";
	private static final boolean DEBUG_LOCAL = true;

	/**
	 * Runs the whole import synchronously; if building the EPubAgent throws, the database push and
	 * the source-file deletion are never reached, so the original file stays in place.
	 */
	public EPubDevourer(Context ctx, String filepath) throws FileNotFoundException, SecurityException, IOException, ParserConfigurationException, SAXException, XmlPullParserException {
		// Prep General Members
		mCtx = ctx; 
		mPrefs = mCtx.getSharedPreferences("preferences", Context.MODE_PRIVATE);

		// set up the database agent
		mDbAgent = new XanEduDbAgent(ctx);
		// Prep Members
		mEPubFilepath = filepath;
		
		// retrieve the userUUID to distribute highlights across devices
		// --- OR Create User UUID randomly if missing
		mUserUUID = mPrefs.getString("xan_localuser_uuid", UUID.randomUUID().toString());
		// Create the ePubAgent object that extracts, digests, data & places in db
		mEPubAgent = new EPubAgent(ctx, mUserUUID, mEPubFilepath);
		
		// The database row is written before the source file is deleted.
		pushBookToDatabase(mEPubAgent);
		
		deleteEpubFile(mEPubFilepath);
		
		mDbAgent.close();
	
	}

	/**
	 * Deletes the directory named packId inside the app-private "epubs" directory if it exists,
	 * then deletes that pack's book rows and returns the count; the rows are deleted even when the
	 * directory is already gone.
	 */
	public static int deleteCoursePack(Context context, String packId) {
		File epubsDir = context.getDir("epubs", Context.MODE_PRIVATE);
		File packDir = new File(epubsDir, packId);
		if (packDir.exists() && packDir.isDirectory()) {
			FileUtils.deleteFileSystem(packDir);
		}
		XanEduDbAgent dbA = new XanEduDbAgent(context);
		int rowsDeleted = dbA.deleteBookByPackId(packId);
		dbA.close();
		return rowsDeleted;
	}
	
	/**
	 * Stops the agent first, then deletes the pack directory and rows through deleteCoursePack and
	 * returns its row count.
	 */
	public static int cancelDevour(Context ctx, EPubAgent epubAgent, String packId, String filepath) {
		// first cancel epub digestion
		epubAgent.cancel();
		// then delete the pack from the /epubs dir
		return deleteCoursePack(ctx, packId);
	}
	
	public static void deleteEpubFile(String filepath) {
		File objFile = new File(filepath);
		if (objFile.exists()) FileUtils.deleteFileSystem(objFile);
	}
	
	/**
	 * Sets the cancel flag, stops the agent, then removes both the source file and the directory
	 * the agent extracted into; unlike cancelDevour, it does not touch database rows.
	 */
	public void deleteAllFilesUponCancellation() {
		// set Cancel Devour flag
		mCancelDevour = true;
		// stop EPub Agent operations
		mEPubAgent.cancel();
		// delete original file
		deleteOriginalFile();
		// delete all files pulled from zipfile
		deleteExtractedPackDir();

	}

	/**
	 * Skips deletion when the agent or its base path is null.
	 */
	private void deleteExtractedPackDir() {
		if (mEPubAgent != null && mEPubAgent.getBasePathWithPackId() != null) {
			if (mEPubAgent.getBasePathWithPackId().exists()) FileUtils.deleteFileSystem(mEPubAgent.getBasePathWithPackId());
		}
	}

	private void deleteOriginalFile() {
		File objFile = new File(mEPubFilepath);
		if (objFile.exists()) FileUtils.deleteFileSystem(objFile);
		
	}

	/**
	 * These getters read straight from mEPubAgent.
	 */
	public File getEPubDirectory() {
		return mEPubAgent.getBasePathWithPackId();
	}
	
	public String getEPubUUID() {
		return mEPubAgent.getUUID();
	}

	public File getEPubCoverArtPath() {
		return mEPubAgent.getCoverArtPath();
	}

	public String getEPubTitle() {
		return mEPubAgent.getEPubTitle();
	}
	
	public String getEPubPackId() {
		return mEPubAgent.getPackID();
	}
	
	/**
	 * Builds "<epubs dir>/<packId>", with packId taken from the source file name, and reports
	 * whether that path is an existing directory.
	 */
	private boolean checkPackExists(String filepath) {

		StringBuilder filePath = new StringBuilder();
		filePath.append(mCtx.getDir("epubs", Context.MODE_PRIVATE).getAbsolutePath() + "/");
		String packId = stripPathAndFileExtension(mEPubFilepath);
		filePath.append(packId);
		File objFile = new File(filePath.toString());
		if (objFile.exists() && objFile.isDirectory()) return true;
		else return false;
	}

	/**
	 * Example: "/sdcard/Download/pack42.epub" gives "pack42", the text between the last '/' and
	 * the last '.'; "pack42.epub" gives "pack42"; "/tmp/pack42" gives "pack42"; a name with
	 * neither character gives "".
	 */
	private String stripPathAndFileExtension(String filepath) {
		String retStr = "";
		if (filepath.contains("/") && filepath.contains(".")) retStr = filepath.substring(mEPubFilepath.lastIndexOf('/') + 1, mEPubFilepath.lastIndexOf('.'));
		else if (filepath.contains("/")) retStr = filepath.substring(mEPubFilepath.lastIndexOf('/') + 1, mEPubFilepath.length());
		else if (filepath.contains(".")) retStr = filepath.substring(0, mEPubFilepath.lastIndexOf('.'));
		return retStr;
	}

	/**
	 * addEPub returns the new row id, which is logged only when Constants.DEBUG is set.
	 */
	public void pushBookToDatabase(EPubAgent epuba) {
		int rowSeq = mDbAgent.addEPub(epuba);
		if (Constants.DEBUG) Log.d(TAG, "pushBookToDatabase()  : rowId = " + rowSeq);
	}


}
