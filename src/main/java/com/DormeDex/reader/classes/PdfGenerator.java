package com.DormeDex.reader.classes;

import android.content.Context;
import android.util.Log;

import com.DormeDex.reader.classes.helpers.EPubAgent;
import com.DormeDex.reader.classes.helpers.XanNote;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.pdf.Line;
import com.DormeDex.reader.pdf.PDFWriter;
import com.DormeDex.reader.pdf.Paragraph;
import com.DormeDex.reader.pdf.Sheet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Writes notes to a letter-size PDF in the app's external files folder: under each chapter title,
 * every note's highlighted text over its highlight color and its note text below, then the uber
 * note unless it is empty.
 */
public class PdfGenerator {

	private static final String TAG = "PdfGenerator";
	private static final int PAGE_WIDTH = 612;
	private static final int PAGE_HEIGHT = 792;
	private static final int LEFT = 50;
	private static final int RIGHT = 562;
	private static final int TOP = 730;
	private static final int BOTTOM = 62;
	private static final int LEADING = 14;
	private static final int INDENT = 20;

	private Context mCtx;
	private ArrayList<XanNote> mNotes;
	private EPubAgent mEPubAgent;
	private String mUberNote;
	private PDFWriter mWriter;
	private int mY;

	public PdfGenerator(Context ctx, ArrayList<XanNote> notes, EPubAgent ePubAgent, String uberNote) {
		mCtx = ctx;
		mNotes = notes;
		mEPubAgent = ePubAgent;
		mUberNote = uberNote;
	}

	/**
	 * Returns the written file, or null when it could not be written.
	 */
	public File print() {
		mWriter = new PDFWriter(PAGE_WIDTH, PAGE_HEIGHT);
		mWriter.setFont("Type1", "Helvetica");
		startPage(false);
		String chapter = null;
		for (XanNote note : mNotes) {
			if (note.chapterTitle != null && !note.chapterTitle.equals(chapter)) {
				chapter = note.chapterTitle;
				write(new Paragraph(chapter, mWriter.getPageCount(), RIGHT - LEFT, LEFT), null, null);
			}
			write(new Paragraph(note.highlightedText, note.highlightType, RIGHT - LEFT, LEFT, true),
					color(Sheet.PDF_RGB_COLOR, note.highlightType), null);
			if (note.noteText != null && !note.noteText.isEmpty()) {
				write(new Paragraph(note.noteText, note.highlightType, RIGHT - LEFT - INDENT, LEFT + INDENT), null,
						color(Paragraph.PDF_RGB_COLOR, note.highlightType));
			}
		}
		if (mUberNote != null && !mUberNote.isEmpty()) {
			write(new Paragraph("Master Note", mWriter.getPageCount(), RIGHT - LEFT, LEFT), null, null);
			write(new Paragraph(mUberNote, RIGHT - LEFT, LEFT), null, null);
		}

		File file = new File(mCtx.getExternalFilesDir(null), mEPubAgent.getPackID() + " Notes.pdf");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(mWriter.asString().getBytes(Constants.PDF_ENCODING));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "print() could not write " + file, e);
			return null;
		}
		return file;
	}

	/**
	 * Every page but the first starts on a new PDF page; each is headed by the pack title over a
	 * rule.
	 */
	private void startPage(boolean newPage) {
		if (newPage) {
			mWriter.newPage();
		}
		mWriter.addRawContent("0 0 0 rg\n");
		mWriter.addText(LEFT, TOP + 2, 14, "Notes for " + mEPubAgent.getEPubTitle());
		mWriter.addLine(LEFT, TOP, RIGHT, TOP);
		mY = TOP - 2 * LEADING;
	}

	/**
	 * Writes the paragraph's lines top down, each over a background rectangle if one is given.
	 */
	private void write(Paragraph paragraph, String background, String textColor) {
		for (Line line : paragraph.mLines) {
			if (mY < BOTTOM) {
				startPage(true);
			}
			if (background != null) {
				mWriter.addRawContent(background + " rg\n" + paragraph.getIndent() + " " + (mY - paragraph.getPaint().descent())
						+ " " + line.measuredWidth + " " + line.fontSize + " re\nf\n");
			}
			mWriter.addRawContent((textColor != null ? textColor : "0 0 0") + " rg\n");
			mWriter.addText(paragraph.getIndent(), mY, line.fontSize, line.content);
			mY -= LEADING;
		}
		mY -= LEADING / 2;
	}

	private static String color(HashMap<String, String> palette, String highlightType) {
		String rgb = palette.get(highlightType);
		return rgb != null ? rgb : palette.get("highlight-user");
	}
}
