package com.DormeDex.reader.classes.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;

import com.DormeDex.R;
import com.DormeDex.model.BookshelfItem;
import com.DormeDex.model.XanModelDB;
import com.DormeDex.reader.XanEduReaderActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The reader opens a pack whose one spine item is a two-page PDF and shows it in the PDF view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfImageManipulateViewTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private XanEduReaderActivity reader;
	private PdfImageManipulateView view;

	@Before
	public void openPack() throws Exception {
		// The first-open notice and its network ping are not what is tested here.
		RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit()
				.putBoolean("4242pdf_access", true).putBoolean("pdf_access", true).commit();
		XanModelDB.getInstance().insertBookshelfBook(new BookshelfItem("4242", "", "Pack", "1", "0", "0", "0", "", "", "", "", ""));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XanEduReaderActivity.class)
				.putExtra("com.DormeDex.reader.interfaces.Constants.ePubPackId", "4242")
				.putExtra("com.DormeDex.reader.interfaces.Constants.ePubDir", writePack(new File(tmp.getRoot(), "4242")));
		reader = Robolectric.buildActivity(XanEduReaderActivity.class, intent).setup().get();
		view = (PdfImageManipulateView) reader.findViewById(R.id.display_view);
		for (long end = System.currentTimeMillis() + 30000; view.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void showsPageAndTurnsToNext() {
		assertEquals(1, view.getPageNumber());
		Bitmap first = shown();
		assertTrue(hasInk(first));
		long down = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 200, 0));
		view.onTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
		view.onTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 50, 200, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, view.getPageNumber());
		assertTrue(hasInk(shown()) && !shown().sameAs(first));
	}

	@Test
	public void longPressedWordBecomesSavedHighlight() throws Exception {
		press(100, 705, 600);
		Field mode = XanEduReaderActivity.class.getDeclaredField("mCurrentActionMode");
		mode.setAccessible(true);
		((ActionMode) mode.get(reader)).getMenu().performIdentifierAction(R.id.highlight, 0);
		shadowOf(Looper.getMainLooper()).idle();
		String notes = new String(Files.readAllBytes(new File(reader.getDir("local_user_notes", 0), "4242.xanedu").toPath()), "UTF-8");
		assertTrue(notes, notes.contains("startXPath=\"0-4\" startOffset=\"1\"") && notes.contains("highlightedText=\"Hello\""));
	}

	@Test
	public void tapOnUriLinkOpensIt() {
		// PdfGestureFilter drops taps within 500 ms of its last double tap, which starts at 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		press(100, 705, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Intent opened = shadowOf(reader).getNextStartedActivity();
		assertEquals(Uri.parse("https://example.com/more"), opened.getData());
	}

	/** Touches the view at a page point (PDF user space) and lifts after holdMs. */
	private void press(float pageX, float pageY, long holdMs) {
		Rect page = view.getBounds();
		float x = page.left + page.width() * pageX / 612, y = page.top + page.height() * (792 - pageY) / 792;
		long down = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
		view.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	private Bitmap shown() {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static boolean hasInk(Bitmap page) {
		for (int x = 0; x < page.getWidth(); x += 2)
			for (int y = 0; y < page.getHeight(); y += 2)
				if (Color.alpha(page.getPixel(x, y)) > 0) return true;
		return false;
	}

	private static File writePack(File dir) throws IOException {
		put(dir, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		put(dir, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Pack</dc:title><dc:identifier id=\"id\">uuid-1</dc:identifier></metadata>"
				+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"a1\" href=\"pdf/article.pdf\" media-type=\"application/pdf\"/></manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"a1\"/></spine></package>");
		put(dir, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
				+ "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>Article</text></navLabel><content src=\"pdf/article.pdf\"/></navPoint></navMap></ncx>");
		try (PDDocument pdf = new PDDocument()) {
			for (String text : new String[] { "Hello world", "Second page" }) {
				PDPage page = new PDPage(PDRectangle.LETTER);
				pdf.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
					content.beginText();
					content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
					content.newLineAtOffset(72, 700);
					content.showText(text);
					content.endText();
				}
			}
			PDAnnotationLink link = new PDAnnotationLink();
			link.setRectangle(new PDRectangle(72, 695, 140, 25));
			link.setQuadPoints(new float[] { 72, 695, 212, 695, 212, 720, 72, 720 });
			PDActionURI uri = new PDActionURI();
			uri.setURI("https://example.com/more");
			link.setAction(uri);
			pdf.getPage(0).getAnnotations().add(link);
			new File(dir, "OEBPS/pdf").mkdirs();
			pdf.save(new File(dir, "OEBPS/pdf/article.pdf"));
		}
		return dir;
	}

	private static void put(File dir, String path, String content) throws IOException {
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(content);
		}
	}
}
