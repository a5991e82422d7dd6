/*
 * Prints notes through PdfGenerator over the reader pack fixture, then reads the PDF back with
 * PDFBox to check the page count and the order of the text. The print helper returns a pair: the
 * page count as a string, and the extracted text with each run of whitespace reduced to one space.
 * Line and page breaks therefore do not affect the text assertions.
 */
package com.DormeDex.reader.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.DormeDex.model.XanModel;
import com.DormeDex.reader.classes.helpers.EPubAgent;
import com.DormeDex.reader.classes.helpers.ReaderPackFixture;
import com.DormeDex.reader.classes.helpers.XanEduDbAgent;
import com.DormeDex.reader.classes.helpers.XanNote;

import java.io.File;
import java.util.ArrayList;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PdfGeneratorTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private String[] print(ArrayList<XanNote> notes, String uberNote) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// XanModel is a shared singleton, and it gets the test context before the agent and the
		// generator are built.
		XanModel.getInstance().setContext(ctx);
		// The agent reads pack 4711 as written by ReaderPackFixture; its title "Pack Title" is the
		// one that heads the printed notes.
		EPubAgent agent = new EPubAgent(ctx, "", ReaderPackFixture.write(tmp.getRoot(), "4711"), new XanEduDbAgent(ctx));
		File pdf = new PdfGenerator(ctx, notes, agent, uberNote).print();
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			return new String[] { String.valueOf(doc.getNumberOfPages()), new PDFTextStripper().getText(doc).replaceAll("\\s+", " ") };
		}
	}

	private static XanNote note(String highlight, String noteText, String type) {
		XanNote note = new XanNote();
		note.chapterTitle = "Chapter One";
		note.highlightedText = highlight;
		note.noteText = noteText;
		note.highlightType = type;
		return note;
	}

	@Test
	public void writesNotesOverPagesAndTheMasterNote() throws Exception {
		ArrayList<XanNote> notes = new ArrayList<XanNote>();
		for (int i = 0; i < 30; i++) {
			// Thirty notes are built. Their highlight types cycle through 0 to 5, and only even
			// indexes get a comment, so odd notes carry a null note text. Each highlight holds
			// parentheses and a backslash, so the text must come back unchanged through PDF text
			// encoding.
			notes.add(note("passage " + i + " (see p. 4) \\ end", i % 2 == 0 ? "comment " + i : null, String.valueOf(i % 6)));
		}

		String[] pdf = print(notes, "my master note");

		// Thirty notes plus the master note fill exactly two pages.
		assertEquals("2", pdf[0]);
		assertTrue(pdf[1], pdf[1].startsWith("Notes for Pack Title Chapter One passage 0 (see p. 4) \\ end comment 0 passage 1"));
		// The master note follows the last passage, under its own "Master Note" heading.
		assertTrue(pdf[1].contains("passage 29 (see p. 4) \\ end Master Note my master note"));
	}

	@Test
	public void leavesOutAnEmptyMasterNote() throws Exception {
		ArrayList<XanNote> notes = new ArrayList<XanNote>();
		notes.add(note("only passage", "", "0"));

		// An empty note text and an empty master note add nothing, so only the header, the chapter
		// title and the passage remain.
		assertEquals("Notes for Pack Title Chapter One only passage", print(notes, "")[1].trim());
	}
}
