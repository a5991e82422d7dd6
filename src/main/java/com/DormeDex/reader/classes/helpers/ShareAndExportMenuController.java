/*
 * Builds the share, print and export panels for the open pack and turns the user's choices into a
 * notes file, a PDF or a zip that is handed to the system. The panel views store each toggle in
 * the "preferences" SharedPreferences at once and post message codes to the supplied Handler. The
 * public doShareNotes, doPrint and doExportContent methods read those same keys back and gather
 * the local user's notes, plus collaborators' notes for print and export, into the shared mNotes
 * list. They filter that list, write a .xanedu file, a PDF or a zipped folder, and finish in
 * sendEmail or print. The mHas*, mUses*, mNotes and output-file fields carry state between these
 * steps. setHtml has to run before an export that copies the complete article, because
 * createFileSystem parses mHtml.
 */
package com.DormeDex.reader.classes.helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.DormeDex.R;
import com.DormeDex.reader.PrintDialogActivity;
import com.DormeDex.reader.classes.PdfGenerator;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.utils.FileUtils;
import com.DormeDex.reader.utils.Utils;
import com.DormeDex.reader.utils.ZipAgent;
import com.DormeDex.structure.ManifestItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ShareAndExportMenuController {
	/**
	 * Log tag used by the debug and error logging in this class.
	 */
	private static final String TAG = "ShareAndExportMenuCont";
	private static final boolean DEBUG_LOCAL = true;
	
	private View mShareAndExportHome;
	private View mShareView, mExportView;
	/**
	 * mHasHighlights and mHasComments are set to true by getTypesOfNotes and reassigned by
	 * sortUserXanNotes, and otherwise keep their earlier value between calls;
	 * mExportArticleComplete also decides in fillExportIntent whether the zip is attached.
	 */
	private boolean mHasHighlights, mHasComments, mHasUberNote, mHasUserNotes, mExportArticleComplete;
	/**
	 * Chooses the zip attachment over the PDF in fillExportIntent, together with
	 * mExportArticleComplete.
	 */
	private boolean mSendMultiple;
	private String mShareSubject;
	/**
	 * Both are fixed in the constructor from the chapter that is current at that moment; the title
	 * is matched against note chapter titles and the manifest href is used as a key into the
	 * notes-by-article map and for output file names.
	 */
	private String mArticleTitle, mArticleManifestKey; 
	/**
	 * Full XHTML document built by setHtml; createFileSystem parses it for images and writes it to
	 * disk.
	 */
	private String mHtml;
	
	private LayoutInflater mInflater;
	private Context mCtx;
	private LocalUser mLocalUser;
	private ArrayList<Collaborator> mCollabs;
	/**
	 * Working note list that each entry point rebuilds; it is sometimes cleared in place and
	 * sometimes replaced by another list object.
	 */
	private ArrayList<XanNote> mNotes = new ArrayList<XanNote>();
	/**
	 * Notes grouped by manifest href, as returned by XanNotesOrganizer.getNotesByArticle in
	 * sortUserXanNotes.
	 */
	private HashMap<String, ArrayList<XanNote>> mSortedNotes;
	private Handler mHandler;
	private SharedPreferences mPrefs;
	/**
	 * One editor reused for every toggle; each put is followed by commit so that a later read of
	 * mPrefs sees the new value.
	 */
	private SharedPreferences.Editor mEditor;
	private XanNotesOrganizer mOrganizer;
	private EPubAgent mEPubAgent;
	private XanEduDbAgent mDbAgent;
	private Button mShareCoursePackBtn, mShareArticleBtn, mExportCoursePackBtn, mExportArticleBtn;
	/**
	 * Snapshot of the preferences taken at the start of each entry point; mIsExport makes
	 * sendEmail build the export intent, and only doExportContent sets it.
	 */
	private boolean mUsesCollabs, mUsesHighlights, mUsesComments, mUsesArticle, mUsesUberNote, mIsExport;
	/**
	 * Receives every img source that the ImageGetter in createFileSystem is asked for; it is only
	 * appended to in this class.
	 */
	private ArrayList<String> mImages = new ArrayList<String>();
	/**
	 * Absolute path of the .xanedu file that doShareNotes wrote, read back by fillShareIntent.
	 */
	private String shareFileName;
	/**
	 * App-specific external files directory from getExternalFilesDir(null), where the shared notes
	 * file is written.
	 */
	private File mPublicStorageDir;
	/**
	 * mSharePdfFile is the PdfGenerator output attached for a PDF export or handed to the printer;
	 * mShareNotesFile is declared here only.
	 */
	private File mSharePdfFile, mShareNotesFile;
	/**
	 * mExportHtmlZip holds the folder that createFileSystem fills and returns; mZippedContent is
	 * the .zip file that createFileSystem creates and fillExportIntent attaches.
	 */
	private File mExportHtmlZip, mZippedContent;
	
	/**
	 * Captures the collaborators, user, handler and agents, and resolves the current chapter once:
	 * its spine id is mapped through the manifest to an href, and the chapter title is read at the
	 * same index. mHasUserNotes is also fixed here, so notes added later do not change it.
	 */
	public ShareAndExportMenuController(Context context, ArrayList<Collaborator> collabs, LocalUser localUser, Handler handler, XanEduDbAgent dbAgent, EPubAgent ebookAgent){
		mCtx = context;
		mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCollabs = collabs;
		mHandler = handler;
		mLocalUser = localUser;
		mPrefs = mCtx.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		mEditor = mPrefs.edit();
		mHasUserNotes = (!mLocalUser.notesList.isEmpty());
		mEPubAgent = ebookAgent;
		mDbAgent = dbAgent;
		mPublicStorageDir = mCtx.getExternalFilesDir(null);
		mArticleTitle = mEPubAgent.getChapterTitle(mEPubAgent.getCurrentChapterIndex());
		mArticleManifestKey = mEPubAgent.getManifest().getHrefById(mEPubAgent.getSpine().get(mEPubAgent.getCurrentChapterIndex()));
	}
	
	/**
	 * Prints notes as a PDF. The highlight, comment, uber-note and article-scope choices come from
	 * the export_share_* keys, while the collaborator and complete-article choices come from the
	 * export_pdf_* keys. The notes are gathered and filtered, and the PDF goes to the framework
	 * print dialog or, before KitKat, to PrintDialogActivity.
	 */
	public void doPrint(){
		mUsesCollabs = mPrefs.getBoolean("export_pdf_uses_collabs", true);
		mUsesHighlights = mPrefs.getBoolean("export_share_highlights", true);
		mUsesComments = mPrefs.getBoolean("export_share_comments", true);
		mUsesUberNote = mPrefs.getBoolean("export_share_ubernote", true);
		mUsesArticle = mPrefs.getBoolean("export_share_article_only", true);
		mExportArticleComplete = mPrefs.getBoolean("export_pdf_article_complete", true);
		
		// SHARE_AND_EXPORT_SHOW_EXPORT_VIEW returns the handler to the export options.
		boolean isNoPrefsSelected = (!mUsesCollabs && !mUsesComments && !mUsesHighlights && !mUsesUberNote);
		// A selected complete-article option is enough on its own to get past this check.
		if(isNoPrefsSelected && !mExportArticleComplete) {
            Toast.makeText(mCtx, "You must select something to export.", Toast.LENGTH_LONG).show();
            mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SHARE_AND_EXPORT_SHOW_EXPORT_VIEW));
            return;
        }
		
		// An empty string from the database counts as having no uber note.
		String uberNote = mDbAgent.getUberNoteByPackId(mEPubAgent.getPackID());
		boolean hasUberNote = (!uberNote.isEmpty());
		
		// Without user notes the highlight and comment flags keep whatever value they already
		// held.
		if(mHasUserNotes) getTypesOfNotes();
		
		// True unless at least one selected category actually has content. For example, with
		// highlights on but only comments present, comments off, and collaborators on with an
		// empty list, every term is false, so the value is true.
		boolean hasNothingToExport = ((mUsesUberNote && hasUberNote) ||
				(mUsesHighlights && mHasHighlights) ||
				(mUsesComments && mHasComments) ||
				(mUsesCollabs && !mCollabs.isEmpty()) ? false : true);
		
		// Stops here only when the complete-article option is off; otherwise the notes are still
		// gathered.
		if(!mExportArticleComplete && hasNothingToExport) {
			Toast.makeText(mCtx, "You currently have nothing to export.", Toast.LENGTH_LONG).show();
			return;
		} else {
			// populateNotesForExport starts mNotes afresh before adding the notes.
			populateNotesForExport();
		}
		
		// Covers the case where the flags showed content but, after gathering by article or spine,
		// no notes are left and neither the uber note nor the complete article can fill the
		// output.
		if(mNotes.isEmpty() && !mUsesUberNote && !mExportArticleComplete) {
			Toast.makeText(mCtx, "You currently have nothing to export.", Toast.LENGTH_LONG).show();
			return;
		}
		
		// When only the complete-article option got past the checks above, this block is skipped
		// and doPrint ends without producing a PDF.
		if(!hasNothingToExport){
			// Keeps only notes whose chapterTitle equals the title captured in the constructor,
			// comparing the strings exactly.
			if(mUsesArticle) {
				ArrayList<XanNote> articleNotes = new ArrayList<XanNote>();
				for(XanNote note : mNotes)
					if(note.chapterTitle.equals(mArticleTitle)) articleNotes.add(note);
				mNotes = articleNotes;
			}
			// Applies the highlight and comment toggles to what is left.
			filterNotes();
			
			// An empty string is passed instead of the stored uber note when its toggle is off.
			if(!mUsesUberNote) uberNote = "";
			
			mSharePdfFile = new PdfGenerator(mCtx, mNotes, mEPubAgent, uberNote).print();
			// PrintManager exists only from API 19 (KitKat), so older devices start
			// PrintDialogActivity with the PDF file URI and a title built from the pack or article
			// title plus " Notes".
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
				Intent printDialog = new Intent(mCtx, PrintDialogActivity.class);
				if(!mUsesArticle) printDialog.putExtra("title", mEPubAgent.getEPubTitle() + " Notes");
				else printDialog.putExtra("title", mArticleTitle + " Notes");
				printDialog.setDataAndType(Uri.fromFile(mSharePdfFile), "application/pdf");
				mCtx.startActivity(printDialog);
			}else
				print(mSharePdfFile);
		}
	}
	
	/**
	 * A note with non-null, non-empty noteText is treated as a comment and any other note as a
	 * highlight. Comments-only removes every highlight, highlights-only removes every comment,
	 * neither removes everything, and both keeps the list unchanged. For example, with highlights
	 * on and comments off, a note with text "see p.4" is removed and a note with null text stays.
	 * Iterator.remove allows deleting during the walk without a ConcurrentModificationException.
	 */
	private void filterNotes(){
		Iterator<XanNote> iter = mNotes.iterator();
		while(iter.hasNext()){
			XanNote item = iter.next();
			// user selected Comments not Highlights
			if(!mUsesHighlights && mUsesComments){
				if(item.noteText == null || item.noteText.isEmpty()) iter.remove();
			} else if(mUsesHighlights && !mUsesComments){ // user selected Highlights not Comments
				if(item.noteText != null && !item.noteText.isEmpty()) iter.remove();
 			} else if(!mUsesHighlights && !mUsesComments) // neither selected
 				iter.remove();
		}
	}

	/**
	 * Shares the user's own notes as a .xanedu file by email; collaborators are never included. It
	 * reads the export_share_* keys, drops inactive notes, groups the rest by article, writes the
	 * XML file and opens the send chooser.
	 */
	public void doShareNotes(){
		mUsesCollabs = false;	// not available when sharing
		mUsesHighlights = 	mPrefs.getBoolean("export_share_highlights", true);
		mUsesComments = 	mPrefs.getBoolean("export_share_comments", true);
		mUsesUberNote = 	mPrefs.getBoolean("export_share_ubernote", true);
		mUsesArticle = 		mPrefs.getBoolean("export_share_article_only", true);
		// ArrayList.clone gives a shallow copy, so the list can be filtered without touching the
		// user's own list, while the note objects themselves are shared.
		ArrayList<XanNote> allNotes = (ArrayList<XanNote>) mLocalUser.notesList.clone();
		mNotes.clear();
		// Only a status equal to "inactive", ignoring case, removes a note; a null status keeps
		// it.
		for(XanNote note : allNotes)
			if(!(note.status != null && note.status.equalsIgnoreCase("inactive")))
				mNotes.add(note);
		
		// Collaborators are not part of sharing, so only the three note types count toward a
		// selection. SHARE_AND_EXPORT_GOTO_SHARE_VIEW is posted back to the handler.
		boolean isNoPrefsSelected = (!mUsesComments && !mUsesHighlights && !mUsesUberNote);
        if(isNoPrefsSelected) {
            Toast.makeText(mCtx, "You must select something to share.", Toast.LENGTH_LONG).show();
            mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SHARE_AND_EXPORT_GOTO_SHARE_VIEW));
            return;
        } 
		
		// The timestamp is read alongside the text so that the notes file can carry both.
		String uberNote = mDbAgent.getUberNoteByPackId(mEPubAgent.getPackID());
		String uberNoteTimestamp = mDbAgent.getUberNoteDateByPackId(mEPubAgent.getPackID());
		mHasUberNote = (!uberNote.isEmpty());
		
		// Unlike the print and export paths, the highlight and comment flags here come from the
		// organizer over the filtered list, so inactive notes do not count.
		sortUserXanNotes();
		
		// Same test as in the export paths but without collaborators; for example, uber note on
		// and empty, highlights on and none present, and comments off give true.
		boolean hasNothingToShare = ((mUsesUberNote && mHasUberNote) ||
				(mUsesHighlights && mHasHighlights) ||
				(mUsesComments && mHasComments) ? false : true);
		
		if(hasNothingToShare) {
			Toast.makeText(mCtx, "You currently have nothing to share.", Toast.LENGTH_LONG).show();
			return;
		} else {
			// Sharing passes null for an unwanted uber note, where the PDF paths pass an empty
			// string.
			if(!mUsesUberNote) uberNote = null;
			String fileName;
			
			// Article scope replaces mNotes with the sorted list stored under the current
			// chapter's href, looked up through the spine index as in the constructor.
			if(mUsesArticle){
				String href = mEPubAgent.getManifest().getHrefById(mEPubAgent.getSpine().get(mEPubAgent.getCurrentChapterIndex()));
				mNotes = mSortedNotes.get(href);
				String chapterId = mEPubAgent.getSpine().get(mEPubAgent.getCurrentChapterIndex());
				String articlePath = Utils.stripPathAndRelativeLink(mEPubAgent.getManifest().getHrefById(chapterId));
				// User name, stripped article path and pack id joined by spaces; with userName
				// "ann", stripped path "ch1.html" and pack "P7" this gives "ann ch1.html in P7",
				// and the file becomes "ann ch1.html in P7.xanedu".
				fileName = mLocalUser.userName + " " + articlePath + " in " + mEPubAgent.getPackID();
			}else{
				// Whole-pack scope rebuilds mNotes in spine order by appending each chapter's
				// sorted list.
				mNotes.clear();
				for(String spineItem : mEPubAgent.getSpine()){
					String key = mEPubAgent.getManifest().getHrefById(spineItem);
					mNotes.addAll(mSortedNotes.get(key));
				}
				fileName = mLocalUser.userName + " " + mEPubAgent.getPackID();
			}
			
			// The creator writes into mPublicStorageDir under the same name that shareFileName is
			// later built from.
			XaneduFileCreator creator = new XaneduFileCreator(mCtx, mEPubAgent, mNotes, mPublicStorageDir, uberNote, uberNoteTimestamp, fileName + ".xanedu"); 
			
			// Sharing happens in two steps, serializing to an XML string and then writing the
			// file, and each step stops the share with a toast if it fails.
			String result = "";
			// If serializing fails, nothing is written or sent.
			try {
				result = creator.writeNotesToXmlString(mNotes);
			} catch (IllegalArgumentException | IllegalStateException | IOException e) {
				e.printStackTrace();
				Toast.makeText(mCtx, "The notes could not be shared.", Toast.LENGTH_LONG).show();
				return;
			}
			
			try {
				creator.writeXaneduFileFromXmlString(result);
			} catch (SecurityException | IOException e) {
				e.printStackTrace();
				Toast.makeText(mCtx, "The notes could not be shared.", Toast.LENGTH_LONG).show();
				return;
			}
			
			mSendMultiple = false;
			// Rebuilt from the same directory and file name used by the creator, so
			// fillShareIntent attaches the file that was just written.
			shareFileName = mPublicStorageDir.getAbsolutePath() + "/" + fileName + ".xanedu"; 
			
			// The subject uses the stored local user name preference, falling back to
			// mLocalUser.userName, and names the current chapter for article scope or the pack
			// title otherwise.
			if (mUsesArticle) mShareSubject = "Notes from " +
					mPrefs.getString("com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName", mLocalUser.userName) +
					" for " + mEPubAgent.getChapterTitle(mEPubAgent.getCurrentChapterIndex());
			else mShareSubject = "Notes from " +
					mPrefs.getString("com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName", mLocalUser.userName) +
					" for " + mEPubAgent.getEPubTitle();
			// mIsExport decides which intent is built; doShareNotes does not set it.
			sendEmail();
		}
	}
	
	/**
	 * Groups mNotes by article and takes the highlight and comment flags from the same organizer,
	 * replacing any values set earlier.
	 */
	private void sortUserXanNotes(){
		mOrganizer = new XanNotesOrganizer(mNotes, mEPubAgent);
		mHasHighlights = mOrganizer.hasHighlights();
		mHasComments = mOrganizer.hasComments();
		mSortedNotes = mOrganizer.getNotesByArticle();
        if(Constants.DEBUG) Log.d(TAG, "Sorted!");
	}
	
	/**
	 * Exports as email material using only the export_pdf_* keys. It can produce a notes PDF, a
	 * zipped copy of the current article with its images plus that PDF, or both, and then opens
	 * the send chooser.
	 */
	public void doExportContent(){
		mUsesCollabs = mPrefs.getBoolean("export_pdf_uses_collabs", true);
		mUsesHighlights = mPrefs.getBoolean("export_pdf_highlights", true);
		mUsesComments = mPrefs.getBoolean("export_pdf_comments", true);
		mUsesUberNote = mPrefs.getBoolean("export_pdf_ubernote", true);
		mUsesArticle = mPrefs.getBoolean("export_pdf_article_only", true);
		mExportArticleComplete = mPrefs.getBoolean("export_pdf_article_complete", true);

		// A chapter whose manifest href ends in ".pdf" is handed to the handler as message 82 when
		// the complete article is requested, before any note checks run.
		if (mExportArticleComplete && mArticleManifestKey.endsWith(".pdf")) {
			mHandler.sendMessage(Message.obtain(mHandler, 82));
			return;
		}
		
		boolean isNoPrefsSelected = (!mUsesCollabs && !mUsesComments && !mUsesHighlights && !mUsesUberNote);
        // As in doPrint, the complete-article option alone passes this check.
        if(isNoPrefsSelected && !mExportArticleComplete) {
            Toast.makeText(mCtx, "You must select something to export.", Toast.LENGTH_LONG).show();
            mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SHARE_AND_EXPORT_SHOW_EXPORT_VIEW));
            return;
        } 
		
		// An empty stored uber note counts as absent.
		String uberNote = mDbAgent.getUberNoteByPackId(mEPubAgent.getPackID());
		boolean hasUberNote = (!uberNote.isEmpty());
		
		if(mHasUserNotes) getTypesOfNotes();
		
		// False as soon as any selected category has content, including a non-empty collaborator
		// list when collaborators are selected.
		boolean hasNothingToExport =(
				(mUsesUberNote && hasUberNote) ||
				(mUsesHighlights && mHasHighlights) ||
				(mUsesComments && mHasComments) ||
				(mUsesCollabs && !mCollabs.isEmpty()) ? false : true);
		
		if(!mExportArticleComplete && hasNothingToExport) {
            Toast.makeText(mCtx, "You currently have nothing to export.", Toast.LENGTH_LONG).show();
			return;
		} else {
			populateNotesForExport();
		}
		
		// Stops only when there are no notes, the uber note is off and the complete article is
		// off.
		if(mNotes.isEmpty() && !mUsesUberNote && !mExportArticleComplete) {
			Toast.makeText(mCtx, "You currently have nothing to export.", Toast.LENGTH_LONG).show();
			return;
		}
		
		// The PDF is built only when notes content exists; otherwise mSharePdfFile keeps the value
		// it already held, which createFileSystem tests for null.
		if(!hasNothingToExport) {
			filterNotes();
			if(!mUsesUberNote) uberNote = "";
			mSharePdfFile = new PdfGenerator(mCtx, mNotes, mEPubAgent, uberNote).print();
		}

		// Both complete-article branches build the folder and the zip in the same way and differ
		// only in mSendMultiple. With highlights present the first branch runs and sets it to
		// true; with only the complete article selected the second runs and sets it to false, yet
		// fillExportIntent still attaches the zip because mExportArticleComplete is true.
		if (mExportArticleComplete && !hasNothingToExport) {
			mSendMultiple = true;
			mExportHtmlZip = createFileSystem(mSharePdfFile);
			try {
				// Passes the folder filled by createFileSystem and the zip path that it set in
				// mZippedContent.
				ZipAgent.zipFolder(mExportHtmlZip.getAbsolutePath(), mZippedContent.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mCtx, "The content could not be compressed.", Toast.LENGTH_LONG).show();
				return;
			}
		} else if (mExportArticleComplete) {
			mSendMultiple = false;
			mExportHtmlZip = createFileSystem(mSharePdfFile);
			try {
				ZipAgent.zipFolder(mExportHtmlZip.getAbsolutePath(), mZippedContent.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mCtx, "The content could not be compressed.", Toast.LENGTH_LONG).show();
				return;
			}
		} else mSendMultiple = false;
		
		// Makes sendEmail build the export intent.
		mIsExport = true;
		sendEmail();
	}
	
	/**
	 * Scans the user's full note list, inactive notes included, and stops each loop at the first
	 * match; it only ever sets the flags to true.
	 */
	private void getTypesOfNotes(){
		for(XanNote note : mLocalUser.notesList){
			if(!note.isComment){
				mHasHighlights = true;
				break;
			}
		}
		for(XanNote note : mLocalUser.notesList){
			if(note.isComment){
				mHasComments = true;
				break;
			}
		}
	}
	
	/**
	 * Writes the current article into a folder named after its stripped manifest href at the
	 * external storage root. It copies the referenced images and the HTML, and the PDF when one is
	 * given, into that folder, creates an empty zip file next to it, and returns the folder. File
	 * errors are printed and the method carries on with the next step.
	 */
	public File createFileSystem(File pdf){ // returns parent file for the zip
		// The getter returns no drawable; it exists only to record every img source that
		// Html.fromHtml reports.
		Html.ImageGetter imgGet = new Html.ImageGetter(){
			@Override
			public Drawable getDrawable(String source) {
				mImages.add(source);
				return null;
			}
		};
		
		// mHtml has to be set through setHtml first; the returned Spanned is discarded because
		// only the image sources are wanted.
		Html.fromHtml(mHtml, imgGet, null);
		File image, imageFolder = null, htmlFolder, html, optFolder, zip;
		ArrayList<ManifestItem> manifestItems;
		String imageSrc = "", imageName, location = "";
		ArrayList<File> imageFiles = new ArrayList<File>();
		
		if(!mEPubAgent.getHtmlPath().isEmpty()) location = "/" + mEPubAgent.getHtmlPath();
		
		for(String img : mImages){
			// Ends as the FileUtils.stripFilename result with every "." removed, for example
			// "../images" becomes "/images"; only the last image's value survives the loop.
			imageSrc = FileUtils.stripFilename(img);
			imageSrc = imageSrc.replace(".", "");
			imageName = Utils.stripPathAndRelativeLink(img);
			manifestItems = mEPubAgent.getManifest().getManifestItems();
			for (ManifestItem item : manifestItems){
				// A substring match, so imageName "fig1.png" matches both "images/fig1.png" and
				// "images/bigfig1.png", and every matching manifest item is added.
				if(item.href.contains(imageName)){
					image = new File(mEPubAgent.getOpfBasePath() + "/" + item.href);
					imageFiles.add(image);
				}
			}
		}
		
		// mkdirs also creates missing parents and simply returns false when the folder already
		// exists.
		optFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Utils.stripPathAndRelativeLink(mArticleManifestKey));
		optFolder.mkdirs();
		// imageSrc holds only the last image's value, with dots removed, as a folder inside
		// optFolder.
		if(!imageSrc.isEmpty()){
			imageFolder = new File(optFolder, imageSrc);
			imageFolder.mkdirs();
		}
		
		// This directory is rebuilt from optFolder and imageSrc, which is the same path as
		// imageFolder whenever imageSrc is non-empty.
		insertImagesIntoFileSystem(new File(optFolder, imageSrc), imageFiles);
		
		// The HTML goes under the book's own HTML path inside optFolder.
		htmlFolder = new File(optFolder + "/" + mEPubAgent.getHtmlPath());
		htmlFolder.mkdirs();
		// The article file keeps its stripped manifest name, for example "ch1.html", and receives
		// the full wrapped document from setHtml.
		html = new File(htmlFolder, Utils.stripPathAndRelativeLink(mArticleManifestKey));
		try {
			html.createNewFile();
			FileUtils.writeStringToFile(html, mHtml);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The zip sits at the external storage root with ".zip" appended to the stripped article
		// name, for example "ch1.html.zip"; createNewFile returns false without an exception if
		// the file already exists.
		zip = new File(Environment.getExternalStorageDirectory(), Utils.stripPathAndRelativeLink(mArticleManifestKey) + ".zip");
		mZippedContent = zip;
		try {
			zip.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The PDF is copied into the top of the folder under its own file name, so the zip carries
		// the notes next to the article.
		if(pdf != null){
			try {
				FileUtils.copyInputStreamToOutputStream(FileUtils.getInputStreamFromFile(pdf), FileUtils.getOutputStreamFromFile(new File(optFolder.getAbsolutePath() + "/" + pdf.getName())));
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return new File(optFolder.getAbsolutePath());
	}
	
	/**
	 * Rebuilds mNotes from a fresh list: collaborators' notes first, when selected, and then the
	 * user's notes, using one organizer for each source. Article scope takes the lists stored
	 * under mArticleManifestKey; whole-pack scope walks the spine and appends each chapter's list
	 * in reading order.
	 */
	private void populateNotesForExport(){
		mNotes = new ArrayList<XanNote>();
		ArrayList<XanNote> localNotes = (mHasUserNotes) ? mLocalUser.notesList : null;
		XanNotesOrganizer localHelper = new XanNotesOrganizer(localNotes, mEPubAgent);
		XanNotesOrganizer collabHelper = null;
		
		ArrayList<XanNote> collabNotes = new ArrayList<XanNote>();
		
		if(mUsesCollabs){
			// Notes of every collaborator are merged into one list before grouping.
			for(Collaborator collabs : mCollabs) collabNotes.addAll(collabs.notes);
			collabHelper = new XanNotesOrganizer(collabNotes, mEPubAgent);
		}
		
		if(mUsesArticle){
			if(mUsesCollabs){
				if(collabHelper.getNotesByArticle() != null)
					mNotes.addAll(collabHelper.getNotesByArticle().get(mArticleManifestKey));
			}
			if(mHasUserNotes){
				if(localHelper.getNotesByArticle() != null)
					mNotes.addAll(localHelper.getNotesByArticle().get(mArticleManifestKey));
			}	
		} else {
			if(mUsesCollabs){
				if(collabHelper.getNotesByArticle() != null){
					for(String spine_href : mEPubAgent.getSpine())
						mNotes.addAll(collabHelper.getNotesByArticle().get(mEPubAgent.getManifest().getHrefById(spine_href)));
				}	
			}
			if(mHasUserNotes){
				if(localHelper.getNotesByArticle() != null){
					for(String spine_href : mEPubAgent.getSpine())
						mNotes.addAll(localHelper.getNotesByArticle().get(mEPubAgent.getManifest().getHrefById(spine_href)));
				}	
			}
		}
	}
	
	/**
	 * Opens a system chooser titled "Send Email..." for an ACTION_SEND intent filled for either
	 * export or share.
	 */
	public void sendEmail(){
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		
		if(mIsExport) mCtx.startActivity(Intent.createChooser(fillExportIntent(emailIntent), "Send Email..."));
		else mCtx.startActivity(Intent.createChooser(fillShareIntent(emailIntent), "Send Email..."));	
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void print(final File pdfFile){
		PrintDocumentAdapter pda = new PrintDocumentAdapter(){

			@Override
			public void onLayout(PrintAttributes oldAttributes,
					PrintAttributes newAttributes,
					CancellationSignal cancellationSignal,
					LayoutResultCallback callback, Bundle metadata) {
				// A cancelled layout is reported through onLayoutCancelled and produces no
				// document info.
				if(cancellationSignal.isCanceled()) {
			        callback.onLayoutCancelled();
			        return;
			    }else{
			    	PrintDocumentInfo info = new PrintDocumentInfo.Builder(pdfFile.getAbsolutePath())
		                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
		                .build();              
			    	// Passing true for the changed flag tells the framework the content is new, so
			    	// it goes on to request a write.
			    	callback.onLayoutFinished(info, true);
			    }
			}

			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
			
			@Override
			public void onWrite(PageRange[] pages,
					ParcelFileDescriptor destination,
					CancellationSignal cancellationSignal,
					WriteResultCallback callback) {
				InputStream input = null;
				OutputStream output = null;
				 
		        try {
		 
		            input = new FileInputStream(pdfFile);
		            output = new FileOutputStream(destination.getFileDescriptor());
		 
		            byte[] buf = new byte[1024];
		            int bytesRead;
		 
		            // read returns -1 at end of file, so the loop stops there, and it also stops
		            // on a zero-length read.
		            while ((bytesRead = input.read(buf)) > 0) {
		                output.write(buf, 0, bytesRead);
		            }
		 
		            // The entire file is always written, so all pages are reported.
		            callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
		 
		        } catch (FileNotFoundException ee){
		            ee.printStackTrace();
		            callback.onWriteFailed(ee.getMessage());
		        } catch (Exception e) {
		            e.printStackTrace();
		            callback.onWriteFailed(e.getMessage());
		        } finally {
		            // Both streams are closed together, and any exception from closing is only
		            // printed.
		            try {
		                input.close();
		                output.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		        }	
			}
		};
		PrintManager printManager = (PrintManager) mCtx.getSystemService(Context.PRINT_SERVICE);
		// Starts the print job under a fixed job name with default attributes.
		printManager.print("Xanedu Print Document", pda, null);
	}
	
	/**
	 * Copies each image into the directory under its original file name; a failure on one image is
	 * printed and the loop continues with the next.
	 */
	private void insertImagesIntoFileSystem(File directory, ArrayList<File> images){
		for (File image : images){
			String name = image.getName();
			try {
				FileUtils.copyInputStreamToOutputStream(FileUtils.getInputStreamFromFile(image), FileUtils.getOutputStreamFromFile(new File(directory, name)));
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void insertCssIntoFileSystem(File to){
		try {
			FileUtils.insertFileIntoFileSystem(mCtx, to, "xanedu_css/xanedu-coursepack-android.css");
		}catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the share intent: a body explaining how to import the attached notes, with every
	 * "XanEdu Nimble" replaced by the app name string, the .xanedu file as a content URI, the
	 * subject set by doShareNotes and a custom MIME type.
	 */
	private Intent fillShareIntent(Intent emailIntent){
		String body = " has shared notes taken with the XanEdu Nimble App. "
				+ "To import these notes and highlights into your copy of the XanEdu Nimble Pack "
				+ "on either an iOS or an Android device:\n"
				+ "\n"
				+ "1) Make sure you are opening this email on your iOS or Android device\n"
				+ "\n"
				+ "2) Ensure that the XanEdu Nimble App is installed on your iOS or Android device\n"
				+ "\n"
				+ "3) On your iOS or Android device you must have your own copy of the same XanEdu Nimble Pack "
				+ "your friend or colleague took notes in\n"
				+ "\n"
				+ "When you are ready to import the attached notes into your copy of the XanEdu Nimble Pack "
				+ "in the XanEdu Nimble App:\n"
				+ "\n"
				+ " - On an iOS device, tap on the attachment, and choose to open the attachment in the XanEdu Nimble App.\n"
				+ "\n"
				+ " - On an Android device, tap on the attachment (tap Preview, where applicable) to import the notes and highlights.\n"
				+ "\n"
				+ "The XanEdu Nimble App will launch, and the Pack that corresponds to the notes and highlights you are importing will open.\n"
				+ "\n";
				
		
		// String.replace swaps every occurrence, not just the first.
		body = body.replace("XanEdu Nimble", mCtx.getString(R.string.xanedu_app));
		
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		File file = new File(shareFileName);
		try{
			// Attach the notes file through the FileProvider.
			emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mCtx, "com.SharedBook.fileprovider", file));
		}catch (Exception e){
			// If no content URI can be made, the error is logged and the intent is sent without an
			// attachment.
			Log.d(TAG, e.getMessage());
		}
		
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, mShareSubject);
		// The body text starts with a space so that it reads on from the prepended user name.
		emailIntent.putExtra(Intent.EXTRA_TEXT, mLocalUser.userName + body);

		emailIntent.setType("application/vnd.xanedu");

		// Lets the receiving app read the content URI without its own storage permission.
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		return emailIntent;
	}
	
	/**
	 * Fills the export intent: it attaches the zip with type application/zip when mSendMultiple or
	 * mExportArticleComplete is set, and the PDF with type application/pdf otherwise. With user
	 * "ann", title "Biology" and the zip chosen, the subject reads "ann has exported material from
	 * Biology in compressed Format".
	 */
	private Intent fillExportIntent(Intent emailIntent){
		String extension = null;
		String string = " has exported and sent you material from the XanEdu Nimble Android app.".replace("XanEdu Nimble", mCtx.getString(R.string.xanedu_app));
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (mSendMultiple || mExportArticleComplete){
			try{
				// Attach the zipped content through the FileProvider.
				emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mCtx, "com.SharedBook.fileprovider", mZippedContent));
			}catch (Exception e){
				Log.d(TAG, e.getMessage());
			}

			extension = " in compressed Format";
			emailIntent.setType("application/zip");
		}else{
			try{
				// Attach the PDF through the FileProvider.
				emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mCtx, "com.SharedBook.fileprovider", mSharePdfFile));
			}catch (Exception e){
				Log.d(TAG, e.getMessage());
			}
			
			extension = " in PDF Format";
			emailIntent.setType("application/pdf");
		}

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, mPrefs.getString("com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName", mLocalUser.userName) + " has exported material from " + mEPubAgent.getEPubTitle() + extension);
		emailIntent.putExtra(Intent.EXTRA_TEXT, mLocalUser.userName + string);

		return emailIntent;
	}
	
	/**
	 * Returns false when the article is expired under DRM and otherwise returns the agent's
	 * exportable flag; for example, not expired and exportable gives true.
	 */
	public boolean isArticleExpiredOrRestrictedByDrm(){
		return (mEPubAgent.isArticleExpiredByDrm()) ? false : mEPubAgent.isArticleExportable();
	}
	
	/**
	 * Inflates a new home panel on each call. Each row posts its message code to the handler, and
	 * per-pack preference flags hide rows: a non-exportable pack hides the share row, and a
	 * non-printable pack hides the print row. Only when printing is allowed does the special app
	 * config make the export row visible.
	 */
	public View getHomeView(){
		mShareAndExportHome = mInflater.inflate(R.layout.action_home, null);
		
		LinearLayout shareRow = (LinearLayout) mShareAndExportHome.findViewById(R.id.rowShareNotes);
		shareRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SHARE_AND_EXPORT_SHOW_SHARE_VIEW));
			}
		});
		
		LinearLayout printRow = (LinearLayout) mShareAndExportHome.findViewById(R.id.rowPrint);
		printRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_PRINT_SHOW_SHARE_VIEW));
			}
		});
		
		LinearLayout exportRow = (LinearLayout) mShareAndExportHome.findViewById(R.id.rowExportPdf);
		exportRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SHARE_AND_EXPORT_SHOW_EXPORT_VIEW));
			}
		});

		if(!mPrefs.getBoolean(mEPubAgent.getPackID() + "_content_is_exportable", true))
			shareRow.setVisibility(View.GONE);
		
		if(!mPrefs.getBoolean(mEPubAgent.getPackID() + "_content_is_printable", true))
			printRow.setVisibility(View.GONE);
		else if (Constants.SPECIAL_APP_CONFIG_ENABLE_PDF_EXPORT.containsKey("SharedBook"))
			exportRow.setVisibility(View.VISIBLE);
		
		return mShareAndExportHome;
	}

	/**
	 * Inflates a new share panel and wires it for emailing.
	 */
	public View getShareView(){
		mShareView = mInflater.inflate(R.layout.action_share, null);
		setupShareView();
		return mShareView;
	}

    /**
     * Reuses the share layout and the same mShareView field, replacing the email button with a
     * print button.
     */
    public View getPrintView(){
        mShareView = mInflater.inflate(R.layout.action_share, null);
        setupShareView(true);
        return mShareView;
    }
	
	/**
	 * The export panel uses the same layout file as share but is wired to the export_pdf_* keys.
	 */
	public View getExportView(){
		mExportView = mInflater.inflate(R.layout.action_share, null);
		setupExportView();
		return mExportView;
	}
	
	private void setupShareView() {
		setupShareView(false);
	}

    /**
     * Wires the scope buttons and the three toggles to the export_share_* keys, which doShareNotes
     * and doPrint read back. Every change is committed immediately, and the action button posts
     * HANDLER_SHARE_NOTES, or HANDLER_PRINT when isPrint is true.
     */
    private void setupShareView(boolean isPrint){
		mShareCoursePackBtn = (Button) mShareView.findViewById(R.id.share_coursepack_filter_button);
		mShareCoursePackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously, so a share started right after the click reads the
				// new scope.
				mEditor.putBoolean("export_share_article_only", false);
				mEditor.commit();
				updateShareButtons();
			}
		});
		
		mShareArticleBtn = (Button) mShareView.findViewById(R.id.share_article_filter_button);
		mShareArticleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.putBoolean("export_share_article_only", true);
				mEditor.commit();
				updateShareButtons();
			}
		});
		
		updateShareButtons();
		
		ToggleButton highlightSwitch = (ToggleButton) mShareView.findViewById(R.id.share_highlight_switch);
		highlightSwitch.setChecked(mPrefs.getBoolean("export_share_highlights", true));
		highlightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mEditor.putBoolean("export_share_highlights", isChecked);
				mEditor.commit();
			}
		});
		
		ToggleButton commentSwitch = (ToggleButton) mShareView.findViewById(R.id.share_comment_switch);
		commentSwitch.setChecked(mPrefs.getBoolean("export_share_comments", true));
		commentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mEditor.putBoolean("export_share_comments", isChecked);
				mEditor.commit();
			}
		});
		
		ToggleButton uberNoteSwitch = (ToggleButton) mShareView.findViewById(R.id.share_ubernotes_switch);
		uberNoteSwitch.setChecked(mPrefs.getBoolean("export_share_ubernote", true));
		uberNoteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mEditor.putBoolean("export_share_ubernote", isChecked);
				mEditor.commit();
			}
		});
		
		Button btn = (Button) mShareView.findViewById(R.id.share_email_button);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SHARE_NOTES));
			}
		});

        if (isPrint) {
            btn.setVisibility(View.GONE);

            Button btn2 = (Button) mShareView.findViewById(R.id.share_print_button);
            btn2.setVisibility(View.VISIBLE);
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_PRINT));
                }
            });
        }
	}

	/**
	 * The button for the scope already chosen is disabled; for example, with article_only true the
	 * course-pack button is enabled and the article button is disabled.
	 */
	private void updateShareButtons(){
		mShareCoursePackBtn.setEnabled(mPrefs.getBoolean("export_share_article_only", true));
		mShareArticleBtn.setEnabled(!mPrefs.getBoolean("export_share_article_only", true));
	}

	/**
	 * Wires the export panel to the export_pdf_* keys read by doExportContent. The collaborator
	 * toggle appears only when collaborators exist, and the complete-article toggle appears only
	 * for article scope.
	 */
	private void setupExportView(){
		mExportCoursePackBtn = (Button) mExportView.findViewById(R.id.share_coursepack_filter_button);
		mExportCoursePackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.putBoolean("export_pdf_article_only", false);
				mEditor.commit();
				updateExportButtons();
			}
		});
		
		mExportArticleBtn = (Button) mExportView.findViewById(R.id.share_article_filter_button);
		mExportArticleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.putBoolean("export_pdf_article_only", true);
				mEditor.commit();
				updateExportButtons();
			}
		});
		
		updateExportButtons();
		
		ToggleButton commentSwitch = (ToggleButton) mExportView.findViewById(R.id.share_comment_switch);
		commentSwitch.setChecked(mPrefs.getBoolean("export_pdf_comments", true));
		commentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mEditor.putBoolean("export_pdf_comments", isChecked);
				mEditor.commit();
			}
		});
		
		ToggleButton highlightSwitch = (ToggleButton) mExportView.findViewById(R.id.share_highlight_switch);
		highlightSwitch.setChecked(mPrefs.getBoolean("export_pdf_highlights", true));
		highlightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mEditor.putBoolean("export_pdf_highlights", isChecked);
				mEditor.commit();
			}
		});
			
		ToggleButton uberNoteSwitch = (ToggleButton) mExportView.findViewById(R.id.share_ubernotes_switch);
		uberNoteSwitch.setChecked(mPrefs.getBoolean("export_pdf_ubernote", true));
		uberNoteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mEditor.putBoolean("export_pdf_ubernote", isChecked);
				mEditor.commit();
			}
		});

		// With no collaborators, export_pdf_uses_collabs is stored as false, so the export and
		// print paths do not gather collaborator notes.
		if (!mCollabs.isEmpty()){
			RelativeLayout sharesListParent = (RelativeLayout) mExportView.findViewById(R.id.shareCollabsParent);
			sharesListParent.setVisibility(View.VISIBLE);

			ToggleButton sharesListSwitch = (ToggleButton) mExportView.findViewById(R.id.share_collab_switch);
			sharesListSwitch.setChecked(mPrefs.getBoolean("export_pdf_uses_collabs", true));
			sharesListSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mEditor.putBoolean("export_pdf_uses_collabs", isChecked);
					mEditor.commit();
				}
			});
		}else{
			mEditor.putBoolean("export_pdf_uses_collabs", false);
			mEditor.commit();
		}

		// The complete-article toggle is offered only while the scope is a single article.
		if (mPrefs.getBoolean("export_pdf_article_only", true)){
			RelativeLayout articleParent = (RelativeLayout) mExportView.findViewById(R.id.shareArticleParent);
			articleParent.setVisibility(View.VISIBLE);

			ToggleButton sharesListSwitch = (ToggleButton) mExportView.findViewById(R.id.share_article_switch);
			sharesListSwitch.setChecked(mPrefs.getBoolean("export_pdf_article_complete", true));
			sharesListSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mEditor.putBoolean("export_pdf_article_complete", isChecked);
					mEditor.commit();
				}
			});
		}

		Button btn = (Button) mExportView.findViewById(R.id.share_email_button);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_EXPORT_CONTENT));
			}
		});
	}
	
	/**
	 * Refreshes the scope buttons and repeats the collaborator and complete-article wiring after
	 * each scope change.
	 */
	private void updateExportButtons(){
		mExportCoursePackBtn.setEnabled(mPrefs.getBoolean("export_pdf_article_only", true));
		mExportArticleBtn.setEnabled(!mPrefs.getBoolean("export_pdf_article_only", true));

		if (!mCollabs.isEmpty()){
			RelativeLayout sharesListParent = (RelativeLayout) mExportView.findViewById(R.id.shareCollabsParent);
			sharesListParent.setVisibility(View.VISIBLE);

			ToggleButton sharesListSwitch = (ToggleButton) mExportView.findViewById(R.id.share_collab_switch);
			sharesListSwitch.setChecked(mPrefs.getBoolean("export_pdf_uses_collabs", true));
			sharesListSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mEditor.putBoolean("export_pdf_uses_collabs", isChecked);
					mEditor.commit();
				}
			});
		}else{
			mEditor.putBoolean("export_pdf_uses_collabs", false);
			mEditor.commit();
		}

		// Toggle complete instead of section of book.
		if (mPrefs.getBoolean("export_pdf_article_only", true)){
			RelativeLayout articleParent = (RelativeLayout) mExportView.findViewById(R.id.shareArticleParent);
			articleParent.setVisibility(View.VISIBLE);

			ToggleButton sharesListSwitch = (ToggleButton) mExportView.findViewById(R.id.share_article_switch);
			sharesListSwitch.setChecked(mPrefs.getBoolean("export_pdf_article_complete", true));
			sharesListSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mEditor.putBoolean("export_pdf_article_complete", isChecked);
					mEditor.commit();
				}
			});
		}else{
			// Whole-pack scope hides the toggle and stores export_pdf_article_complete as false,
			// so a later doExportContent takes the PDF-only path.
			RelativeLayout articleParent = (RelativeLayout) mExportView.findViewById(R.id.shareArticleParent);
			articleParent.setVisibility(View.GONE);

			mEditor.putBoolean("export_pdf_article_complete", false);
			mEditor.commit();
		}
	}
	
	/**
	 * Wraps the given markup in an XHTML 1.0 Transitional doctype and an html element, with a
	 * style block for page margins and highlight classes placed before the content.
	 * createFileSystem writes this exact string to disk, so it must be called before an export
	 * that copies the complete article.
	 */
	public void setHtml(String html){
		mHtml = html;
		mHtml = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" + 
				"<html><style type=\"text/css\"> #book > * { margin-left : 8% !important; margin-right: 8% !important; text-indent: 0px !important; } .highlight-user { background-color:#D3CFD4; } .highlight-localuser-00 { background-color:#ffea00; }.highlight-localuser-01 { background-color:#ff00ff; } .highlight-localuser-02 { background-color:#ffa800; } .highlight-localuser-03 { background-color:#9fff1a; } .highlight-localuser-04 { background-color:#00deff; } .highlight-localuser-05 { background-color:#D3CFD4; } </style>" + mHtml + "</html>";
	}
}
