package com.DormeDex.reader;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.Toast;

import com.DormeDex.model.BookshelfItem;
import com.DormeDex.model.XanModel;
import com.DormeDex.reader.classes.helpers.CollabNoteAgent;
import com.DormeDex.reader.classes.helpers.Collaborator;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.utils.FileUtils;
import com.DormeDex.reader.utils.Utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Entry point for an incoming notes file. It validates the file, reads its collaborator data,
 * caches a copy, checks that the course pack is installed and that the file is newer, copies it to
 * external storage, then opens the reader and finishes.
 */
public class XaneduFileActivity extends Activity {
	//Log tag
	private static final String TAG = "XaneduFileActivity";
	private static final boolean DEBUG_LOCAL = true;

	//Handler for posting messages to the UI thread.
	private Handler  mHandler    = new Handler();

	//Local filesystem urls.
	private File mBaseEPubsDir;
	private File mCurrentEPubDir;

	//Intent to launch this activity....
	private Intent mIntent;

	//The User agent who will manage collaborator notes
	private CollabNoteAgent mCollabAgent;

	//References for saved user information
	private String mLocalUserName;
	private String mLocalUserGUID;
	private String mIncomingUserGUID;

	//Our utility collaborator object for managing the
	//data contained within the file
	private Collaborator mCollab;

	//project ID for the incoming collab file.
	private String mCoursePackID;

	//Reference to the Application's shared Preferences file
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;

	//Reference to the ContentResolver
	private ContentResolver mContentResolver;

	// URI references
	private Uri mUri;

	private String mFileName;

	//Column projection for getting the filename..
	private static final String[] QUERY_PROJ_FILENAME
	= new String[] {
		OpenableColumns.DISPLAY_NAME
	};
	//Error messages display string constants
	private static final int BAD_MIME 				       = 1;
	private static final int EPUB_NOT_LOADED		   = 2;
	private static final int FILE_ERROR_FROM_MAIL	   = 3;
	private static final int FILE_ERROR_OLD_VERSION	   = 4;
	private static final int IMPORT_OWN_NOTES		       = 5;

	/**
	 * FileFilter for retrieving only the .xanedu files whose
	 * names contain the name of the incoming notes file.
	 */
	private FileFilter _fileNameFilter = new FileFilter() {
		public boolean accept(File pathname) {
			return (pathname.getName().contains(".xanedu")&&pathname.getName().contains(mFileName));
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPrefs = getSharedPreferences("preferences",MODE_PRIVATE);
		mLocalUserName = mPrefs.getString("com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName",
				"com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName");
		//generate a new GUID to use if the value is null...
		mLocalUserGUID = mPrefs.getString("xan_localuser_uuid", UUID.randomUUID().toString());
		mCollabAgent = new CollabNoteAgent(XaneduFileActivity.this);

		mContentResolver = XaneduFileActivity.this.getContentResolver();

		mIntent = getIntent();
		mUri = mIntent.getData();
		mEditor = mPrefs.edit();
		//Check for valid incoming URI
		if (mUri==null){
			dieGracefully(BAD_MIME);
			return;
		}
		//Pull MIME type
		final String mimeType = mContentResolver.getType(mUri);
		
		// Providers that report a MIME type take the display-name path. When getType returns null,
		// only a file: URI whose name contains ".xanedu" is accepted. Both paths call
		// dieGracefully themselves on failure, so returning here is enough.
		boolean validMime = false;
		if (mimeType!=null){
			validMime = fileProcessed(mimeType);
			if (!validMime)
				return;
		}else{
			validMime = fileProcessed();
			if (!validMime)
				return;
		}
		// Reached only when processing succeeded; mCoursePackID and mCurrentEPubDir are set by
		// then.
		launchEPubByPackID();
	}

	private boolean fileProcessed(){
		mFileName = getFilenameFromUriSchemePath(mUri.getSchemeSpecificPart());
		// An empty filename from getFilenameFromUriSchemePath fails the ".xanedu" check and ends
		// as BAD_MIME.
		boolean isValid = mUri.getScheme().contains("file")&&mFileName!=null&&mFileName.contains(".xanedu");
		if (!isValid){
			dieGracefully(BAD_MIME);
			return false;
		}
		InputStream notesIS = null;
		try {
			// populateCollaborator consumes this stream. The copy step further down therefore
			// reopens the URI to read from the start.
			notesIS = mContentResolver.openInputStream(mUri);
			mCollabAgent.populateCollaborator(mLocalUserName, notesIS);
			mCollab = mCollabAgent.getCollaborator();
			mCoursePackID = mCollab.packId;
			mIncomingUserGUID = mCollab.userGUID;

			//Prevent local user from loading their own notes in...
			if (mLocalUserGUID.equalsIgnoreCase(mIncomingUserGUID)){
				dieGracefully(IMPORT_OWN_NOTES);
				return false;
			}
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			dieGracefully(FILE_ERROR_FROM_MAIL);
			return false;
		}catch(Exception e2) {
			e2.printStackTrace();
			dieGracefully(FILE_ERROR_FROM_MAIL);
			return false;
		}finally {
			try {
				FileUtils.closeIS(notesIS);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			notesIS = mContentResolver.openInputStream(mUri);
			if (!bufferXaneduFile( notesIS)){
				dieGracefully(FILE_ERROR_FROM_MAIL);
				return false;
			}
		}catch (FileNotFoundException e){
			dieGracefully(FILE_ERROR_FROM_MAIL);
			e.printStackTrace();
			return false;
		}catch(Exception e) {
			e.printStackTrace();
			dieGracefully(FILE_ERROR_FROM_MAIL);
			return false;
		}
		// Order matters. The pack must exist before the version check, and the version check must
		// pass before storeXaneduFile, so an older file never overwrites the installed one.
		if (!checkForEPubByPackID(mCollab.packId)){
			dieGracefully(EPUB_NOT_LOADED);
			return false;
		}
		if (!isNewestVersionXanFile()){
			dieGracefully(FILE_ERROR_OLD_VERSION);
			return false;
		}else{
			if (!storeXaneduFile()){				
				dieGracefully(FILE_ERROR_FROM_MAIL);
				return false;
			}
		}
		return true;
	}

	/**
	 * Extracts the filename (the part after the last '/')
	 * from the scheme-specific part of the URI.
	 * @return the filename, or an empty String if none
	 */
	private String getFilenameFromUriSchemePath(String path){
		String filename = "";
		// Both '/' and '.' must appear somewhere in the path, not necessarily in the last segment.
		// For example, "///sdcard/Download/a.xanedu" gives "a.xanedu"; a path without a '/' gives
		// "".
		if (path.contains("/")&&path.contains(".")){
			int beginPosition = path.lastIndexOf("/")+1;
			filename = path.substring(beginPosition, path.length());
		}
		return filename;
	}

	/**
	 * Validates the incoming MIME type, reads the collaborator
	 * data, buffers the file and stores it.
	 * @return true if the notes file was accepted and stored
	 */
	private boolean fileProcessed(String mimeType){
		boolean status = false;

		//Quick validate by MIME type here...

		if ((mimeType.equalsIgnoreCase("application/vnd.xanedu"))
				||(mimeType.equalsIgnoreCase("application/xanedu"))
				||(mimeType.equalsIgnoreCase("text/plain")) 
				||(mimeType.equalsIgnoreCase("application/octet-stream")))
		{
			status = true;
		}else{
			dieGracefully(BAD_MIME);
			return status;
		}
		mFileName = Utils.getContentFileName(mContentResolver, mUri,QUERY_PROJ_FILENAME);
		if (mFileName != null) {
			// getName drops any directory part of the display name, for example "x/../n.xanedu"
			// becomes "n.xanedu". Together with the rejection of "", "." and "..", later File(dir,
			// mFileName) calls always name a direct child of dir.
			mFileName = new File(mFileName).getName();
		}
		if (mFileName == null || mFileName.length() == 0
				|| mFileName.equals(".") || mFileName.equals("..")) {
			dieGracefully(FILE_ERROR_FROM_MAIL);
			return false;
		}
		InputStream notesIS = null;
		try {
			notesIS = mContentResolver.openInputStream(mUri);
			mCollabAgent.populateCollaborator(mLocalUserName, notesIS);
			mCollab = mCollabAgent.getCollaborator();
			mCoursePackID = mCollab.packId;
			mIncomingUserGUID = mCollab.userGUID;

			//Prevent local user from loading their own notes in...
			if (mLocalUserGUID.equalsIgnoreCase(mIncomingUserGUID)){
				dieGracefully(IMPORT_OWN_NOTES);
				return false;
			}
		} catch (FileNotFoundException e2) {
			dieGracefully(FILE_ERROR_FROM_MAIL);
			e2.printStackTrace();
			return false;
		}catch(Exception e2) {
			e2.printStackTrace();
			dieGracefully(FILE_ERROR_FROM_MAIL);
			return false;
		}finally {
			try {
				FileUtils.closeIS(notesIS);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			notesIS = mContentResolver.openInputStream(mUri);
			
			// A false result is turned into an exception so it shares the FILE_ERROR_FROM_MAIL
			// handling.
			if (!bufferXaneduFile( notesIS)) {
				throw new Exception("Failed to buffer .xanedu File");
			}
		}catch (FileNotFoundException e){
			e.printStackTrace();
			dieGracefully(FILE_ERROR_FROM_MAIL);
			return false;
		}catch(Exception e) {
			e.printStackTrace();
			dieGracefully(FILE_ERROR_FROM_MAIL);
			return false;
		}

		if (!checkForEPubByPackID(mCollab.packId)){
			dieGracefully(EPUB_NOT_LOADED);
			return false;
		}
		if (!isNewestVersionXanFile()){
			dieGracefully(FILE_ERROR_OLD_VERSION);
			return false;
		}else{
			if (!storeXaneduFile()){
				
				dieGracefully(FILE_ERROR_FROM_MAIL);
				return false;
			}
		}
		return true;
	}

	/**
	 * This method will copy the buffered .xanedu file from the
	 * cache directory to the notes folder on external storage
	 * for future use.
	 * 
	 */
	private boolean storeXaneduFile(){
		boolean fileSuccessfullyMoved = false;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		
		// Reads the copy written by bufferXaneduFile, so this must run after it. Both steps use
		// mFileName as the name.
		File tocopy = new File(XaneduFileActivity.this.getCacheDir(), mFileName);
		try {
			inputStream = FileUtils.getInputStreamFromFile(tocopy);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}catch (SecurityException e1) {
			e1.printStackTrace();
		}
		File dir = new File(Environment.getExternalStorageDirectory(), 
				"xan_notes");
		dir.mkdirs();
		if (dir.exists()){
			
			File destFile = new File(dir.getAbsolutePath(), mFileName);
			try {
				outputStream = FileUtils.getOutputStreamFromFile(destFile);
			}catch (FileNotFoundException e3) {
				e3.printStackTrace();
			}catch (SecurityException e3) {
				e3.printStackTrace();
			}
			// If either stream could not be opened, nothing is copied and false is returned.
			if (inputStream==null||outputStream==null){
				FileUtils.closeQuietly(inputStream);
				FileUtils.closeQuietly(outputStream);
				return fileSuccessfullyMoved;
			}
			try {
				FileUtils.copyInputStreamToOutputStream(inputStream, outputStream);
			}catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				return fileSuccessfullyMoved;
			} catch (IOException e) {
				e.printStackTrace();
				return fileSuccessfullyMoved;
			} finally {
				FileUtils.closeQuietly(inputStream);
				FileUtils.closeQuietly(outputStream);
			}
		}else{
			FileUtils.closeQuietly(inputStream);
		}
		// Success is judged only by the destination existing. A file already at that path also
		// counts. If the directory could not be created, this is false.
		File resultFile = new File(dir, mFileName);
		if (resultFile.isFile()){
			fileSuccessfullyMoved = true;
		}
		return fileSuccessfullyMoved;
	}

	/**
	 * This method will iterate through all of the collab note files 
	 * associated with this course packId and find out if the notes
	 * being imported are of a more recent version...
	 * 
	 * If the method cannot validate that this is the newest version
	 * then it will notify the  user the version is not the newest
	 * and they cannot load this notes file...
	 * 
	 * @return Boolean  Will return true if there are no other notes files present (AKA nothing to compare will always be appended...
	 * 					this will add risk of duplicating notes and causing an odd application state to occur because of this.
	 * */
	private boolean isNewestVersionXanFile(){
		// Matches only names that contain both ".xanedu" and the incoming filename, so only
		// earlier copies of the same file are compared.
		FileFilter fileNameFilter = _fileNameFilter;
		/**
		 * Get a list of all notes installed on this instance of the application
		 */
		final ArrayList<File> filesList = mCollabAgent.getNotesListByPackId(mCollab.packId);
		/**
		 * cruise through the list and look for the xanedu 
		 * files especially ...
		 */
		if (filesList.isEmpty()){
			// No installed notes for this pack, so the incoming file is accepted.
			return true;
		}
		for (File f : filesList){
			//Going through each of the xanedu files first, 
			if (fileNameFilter.accept(f)){
				/**
				 * Get the user data here.......
				 * first step will be to retrieve the file 
				 * and decode the XML data out of it in order 
				 * to retrieve the metadata out of the file.  
				 * 
				 * We are really only concerned with the 
				 * lastModified and if the file is of the same 
				 * incoming user GUID
				 */
				
				//1.  Get an incoming stream for the file...
				FileReader inputStream = null;


				//2.  Create the Xml PullParser and objects to support
				//    storing the xml data for further use.
				XmlPullParserFactory factory;
				try {
					factory    = XmlPullParserFactory.newInstance();
				} catch (XmlPullParserException e1) {
					e1.printStackTrace();
					return false;
				}
				factory.setNamespaceAware(true);
				XmlPullParser myParser;
				try {
					myParser   = factory.newPullParser();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					return false;
				}

				//3.  Set input on the parser
				try {
					inputStream = new FileReader(f);
					myParser.setInput(inputStream);
				} catch (XmlPullParserException e){
					e.printStackTrace();
					FileUtils.closeQuietly(inputStream);
					return false;
				}catch(FileNotFoundException e) {
					e.printStackTrace();
					return false;
				}

				//4.  Loop through the file and retrieve the data from the lastmodified and userGUID field. 

				int eventType; // This is an int version of the event
				boolean inLastModifiedTag = false;
				boolean inUserNameTag = false;
				boolean inGUIDTag = false;
				Date remoteLastModifiedDate = null;
				String remoteUserGUID = null;

				try {
					eventType = myParser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						if (eventType == XmlPullParser.START_TAG) {

							// Tag names match case-insensitively. The flags record which element's
							// text the next TEXT event belongs to.
							if ("lastmodified".equalsIgnoreCase(myParser.getName())){
								inLastModifiedTag = true;
							}else if ("userName".equalsIgnoreCase(myParser.getName())){
								inUserNameTag = true;
							}else if ("userGUID".equalsIgnoreCase(myParser.getName())){
								inGUIDTag = true;
							}
							if (Constants.DEBUG)
								Log.d(TAG, "Start tag "+myParser.getName());

						} else if(eventType == XmlPullParser.END_TAG) {

							if ("lastmodified".equalsIgnoreCase(myParser.getName())){
								inLastModifiedTag = false;
							}else if ("userName".equalsIgnoreCase(myParser.getName())){
								inUserNameTag = false;	
							}else if ("userGUID".equalsIgnoreCase(myParser.getName())){
								inGUIDTag = false;
							}
							if (Constants.DEBUG)
								Log.d(TAG, "End tag "+myParser.getName());

						} else if(eventType == XmlPullParser.TEXT) {
							if (Constants.DEBUG){
								Log.d(TAG, "XmlPullParser.TEXT = "+myParser.getText());
							}

							if (inUserNameTag){
								// The user name text is read but not kept.
								myParser.getText();
							}else if(inLastModifiedTag){
								try {
									// If several lastmodified elements exist, the last one parsed
									// wins.
									remoteLastModifiedDate = Utils.xanDateToDate(myParser.getText());
								} catch (ParseException e) {
									e.printStackTrace();
									return false;
								}
							}else if(inGUIDTag){
								remoteUserGUID = myParser.getText();
							}
						}
						try {
							eventType = myParser.next();
						} catch (XmlPullParserException e) {
							e.printStackTrace();
							return false;
						} catch (IOException e) {
							e.printStackTrace();
							return false;
						}
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					return false;
				} finally {
					FileUtils.closeQuietly(inputStream);
				}
				//If we have the same remote userGUID
				if(mIncomingUserGUID.equalsIgnoreCase(remoteUserGUID)) {					
					/**
					 * see if the incoming ver is newer than our last saved version....
					 */
					Date checkedAgainstToThis = null;
					try {
						checkedAgainstToThis = Utils.xanDateToDate(mCollab.lastModified);
					} catch (ParseException e) {
						e.printStackTrace();
						return false;
					}
					// The incoming file must be strictly newer. An equal timestamp is rejected
					// like an older one.
					if (!remoteLastModifiedDate.before(checkedAgainstToThis)){
						//the installed version is the same or newer than the incoming one
						return false;
					}else{
						// Keep checking. Every matching file from the same user must be older
						// before the method reaches its final true.
						continue;
					}
				}else{
					//There is a different user here so probably a legacy notes file from another user just
					// skip it and keep checking the remaining files...
					continue;
				}

			}
		}
		return true;
	}

	private boolean bufferXaneduFile(InputStream stream){
		boolean fileSuccessfullyMoved = false;
		File dir  = XaneduFileActivity.this.getCacheDir();

		OutputStream outputStream = null;
		try {
			// Any earlier cached file with the same name is overwritten.
			outputStream = FileUtils.getOutputStream(dir.getAbsolutePath()+"/"+mFileName);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		InputStream inputStream = stream;
		try {
			FileUtils.copyInputStreamToOutputStream(inputStream, outputStream);
		}catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			return fileSuccessfullyMoved;
		}
		catch (IOException e) {
			e.printStackTrace();
			return fileSuccessfullyMoved;
		}
		// After a completed copy, success is judged by the cached file existing.
		File resultFile = new File(dir.getAbsolutePath()+"/"+mFileName);
		if (resultFile.isFile()){
			fileSuccessfullyMoved = true;
		}
		return fileSuccessfullyMoved;
	}

	/**
	 * Launches the course into the XanEduReaderActivity.
	 */
	private void launchEPubByPackID() {
		if(mCoursePackID == null) {
			// shouldn't ever get there, but just in case...
			return;
		}

		final Intent ebookIntent = new Intent();
		// pass the course's directory and packID to the reader activity
		ebookIntent.putExtra("com.DormeDex.reader.interfaces.Constants.ePubDir", mCurrentEPubDir);
		ebookIntent.putExtra("com.DormeDex.reader.interfaces.Constants.ePubPackId", mCoursePackID);

		//Save the preference for this selection and commit it to disk
		try {			
			BookshelfItem item = XanModel.getInstance().getBookshelfItem(mCoursePackID);
			// Flags are stored per pack, for example pack "123" gives key
			// "123_content_is_exportable". They are true only for exactly "Y".
			mEditor.putBoolean(mCoursePackID+"_content_is_exportable", item.getPackExportable().equals("Y"));
			mEditor.putBoolean(mCoursePackID+"_content_is_printable", item.getPackPrintable().equals("Y"));
			// commit writes synchronously, so the values are on disk before the reader starts.
			mEditor.commit();

			// If the reader class cannot be found, nothing is launched, but the activity still
			// finishes.
			final Class<?> cls = Class.forName("com.DormeDex.reader.XanEduReaderActivity");
			ebookIntent.setClass(this, cls);
			startActivity(ebookIntent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		finish();
	}

	/**
	 * Check for a specific EPub via its course Pack
	 * ID and determine if we have it on the device…
	 * @param packId
	 * @return true if the EPub directory exists
	 */
	private boolean checkForEPubByPackID(String packId) {
		// This also sets mCurrentEPubDir, which launchEPubByPackID passes on, so it must run before
		// the launch.
		mBaseEPubsDir = this.getDir("epubs", MODE_PRIVATE);
		final String baseStr = mBaseEPubsDir.getAbsolutePath() + "/";

		boolean itemFound = false;
		mCurrentEPubDir = new File(baseStr
				+ packId);

		if(mCurrentEPubDir.exists()) {
			itemFound = true;
		}

		return itemFound;

	}

	private void dieGracefully(int errorCode){
		// Default text, used for FILE_ERROR_FROM_MAIL and for any unknown code.
		String displayString = "XanEdu Nimble encountered an error while loading\nthe notes, please retry.  If you continue to receive this message, contact :";
		switch (errorCode) {
		case BAD_MIME:
			displayString = "XanEdu Nimble was unable to read this filetype.\nPlease ask the sender to resend the file.";
			break;
		case EPUB_NOT_LOADED:
			displayString = "XanEdu Nimble was unable to import these notes\nas you do not have the EPub for which these notes apply.";
			break;
		case FILE_ERROR_FROM_MAIL:
			break;
		case FILE_ERROR_OLD_VERSION:
			displayString = "This version of notes file is older than\na notes file already installed...";
			break;
		case IMPORT_OWN_NOTES:
			displayString = "XanEdu Nimble encountered an error while loading\nthe notes:  You cannot import your own notes.";
			break;
		default:
			break;
		}
		final String msg = displayString;
		// The toast is posted to run after the current call returns. finish() below does not wait
		// for it.
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(XaneduFileActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
		// Every error path ends the activity, so callers must return right after calling this.
		finish();
	}

}
