/*
 * Writes pack 4242 to disk as an EPUB folder: a container, an OPF whose only spine item is a PDF,
 * an NCX, and a two-page Letter PDF built with PDFBox whose first page has a URI link over "Hello
 * world". The pack is listed on the bookshelf and opened in XanEduReaderActivity. The other
 * helpers pump the main looper until a condition holds, turn PDF page points into touches on the
 * view, and fetch the menu of the activity's current action mode by reflection. press and
 * selectionMenu both need the reader and view that open returns, so open comes first.
 */
package com.DormeDex.reader.classes.helpers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.DormeDex.R;
import com.DormeDex.model.BookshelfItem;
import com.DormeDex.model.XanModelDB;
import com.DormeDex.reader.XanEduReaderActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Pack 4242 whose one spine item is a two-page PDF ("Hello world" with a URI link, "Second page"), opened in the reader. */
public final class PdfPackFixture {

	/** Lists pack 4242 on the shelf with the given MB id, writes it under root and opens it until the PDF page shows. */
	public static XanEduReaderActivity open(File root, String mbId) throws Exception {
		// The XanModelDB singleton outlives a test: replace any row an earlier test left.
		XanModelDB.getInstance().insertBookshelfBooks("4242", new ArrayList<>(List.of(new BookshelfItem("4242", "", "Pack", "1", "0", "0", "0", "", "", mbId, "", ""))));
		// Both extra keys are the full constant-name strings. The directory is the one writePack
		// returns, which is root/4242.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XanEduReaderActivity.class)
				.putExtra("com.DormeDex.reader.interfaces.Constants.ePubPackId", "4242")
				.putExtra("com.DormeDex.reader.interfaces.Constants.ePubDir", writePack(new File(root, "4242")));
		// setup() runs the activity through create, start and resume. The display view may not be
		// visible yet when it returns, so the next line pumps the looper until it is.
		XanEduReaderActivity reader = Robolectric.buildActivity(XanEduReaderActivity.class, intent).setup().get();
		View view = reader.findViewById(R.id.display_view);
		// The boolean result is discarded, so after a 30 s timeout the method still returns the
		// reader.
		idleUntil(() -> view.getVisibility() == View.VISIBLE);
		return reader;
	}

	/** Runs the main looper until the condition holds, for at most 30 s. */
	public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
		// Each pass tests the condition first. It returns false once more than 30 s of wall-clock
		// time have passed; otherwise it runs pending main-looper work and sleeps 20 ms so
		// background threads can post their results.
		for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) return false;
			shadowOf(Looper.getMainLooper()).idle();
		}
		return true;
	}

	/** Touches the view at a page point (PDF user space) and lifts after holdMs. */
	public static void press(PdfImageManipulateView view, float pageX, float pageY, long holdMs) {
		Rect page = view.getBounds();
		// A Letter page is 612 by 792 points with y pointing up, while view y points down, hence
		// 792 - pageY. Example: with bounds at the origin, 612 wide and 792 high, point (100, 705)
		// maps to x 100, y 87.
		float x = page.left + page.width() * pageX / 612, y = page.top + page.height() * (792 - pageY) / 792;
		long down = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The looper clock moves forward by holdMs between down and up, and the length of that gap
		// decides tap versus long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
		// The up event takes its time from the advanced clock, so the gesture lasts holdMs.
		view.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The menu of the selection action mode a long press started. */
	public static Menu selectionMenu(XanEduReaderActivity reader) throws ReflectiveOperationException {
		// The field is found by its exact private name, so renaming it in the activity makes
		// getDeclaredField throw NoSuchFieldException.
		Field mode = XanEduReaderActivity.class.getDeclaredField("mCurrentActionMode");
		mode.setAccessible(true);
		// If the field holds null, the call to getMenu throws NullPointerException.
		return ((ActionMode) mode.get(reader)).getMenu();
	}

	private static File writePack(File dir) throws IOException {
		// full-path points the reader at OEBPS/content.opf; the other files are located relative
		// to it.
		ReaderPackFixture.put(dir, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		// The manifest lists the NCX and the PDF, but the spine holds only the PDF, so the article
		// is the pack's single reading item.
		ReaderPackFixture.put(dir, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Pack</dc:title><dc:identifier id=\"id\">uuid-1</dc:identifier></metadata>"
				+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"a1\" href=\"pdf/article.pdf\" media-type=\"application/pdf\"/></manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"a1\"/></spine></package>");
		// The NCX labels the PDF "Article", the title that search results show for it.
		ReaderPackFixture.put(dir, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
				+ "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>Article</text></navLabel><content src=\"pdf/article.pdf\"/></navPoint></navMap></ncx>");
		try (PDDocument pdf = new PDDocument()) {
			for (String text : new String[] { "Hello world", "Second page" }) {
				PDPage page = new PDPage(PDRectangle.LETTER);
				pdf.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
					content.beginText();
					content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
					// Each page has one line, starting at (72, 700) in 24-point Helvetica; press
					// coordinates are chosen to fall on this line.
					content.newLineAtOffset(72, 700);
					content.showText(text);
					content.endText();
				}
			}
			PDAnnotationLink link = new PDAnnotationLink();
			// The rectangle is x 72, y 695, width 140, height 25, so it covers x 72 to 212 and y
			// 695 to 720. The quad points give the same box as four corners.
			link.setRectangle(new PDRectangle(72, 695, 140, 25));
			link.setQuadPoints(new float[] { 72, 695, 212, 695, 212, 720, 72, 720 });
			PDActionURI uri = new PDActionURI();
			uri.setURI("https://example.com/more");
			link.setAction(uri);
			// Only the first page gets the link; the second page has none.
			pdf.getPage(0).getAnnotations().add(link);
			// The OEBPS/pdf folder must exist before save can write article.pdf into it.
			new File(dir, "OEBPS/pdf").mkdirs();
			pdf.save(new File(dir, "OEBPS/pdf/article.pdf"));
		}
		return dir;
	}
}
