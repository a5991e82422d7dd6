/*
 * Opens the PDF pack fixture in the reader activity and drives PdfImageManipulateView with
 * synthetic touches. A right-to-left swipe turns from page 1 to page 2. A long press followed by
 * the highlight menu action writes a highlight into the pack's local notes file. A short tap on
 * the linked text starts an activity for the link's URI. A rendered page counts as shown if
 * sampled pixels include any with nonzero alpha.
 */
package com.DormeDex.reader.classes.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.DormeDex.R;
import com.DormeDex.reader.XanEduReaderActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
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
		// An empty MB id is passed; open waits until the display view is visible before returning.
		reader = PdfPackFixture.open(tmp.getRoot(), "");
		view = (PdfImageManipulateView) reader.findViewById(R.id.display_view);
	}

	@Test
	public void showsPageAndTurnsToNext() {
		assertEquals(1, view.getPageNumber());
		Bitmap first = shown();
		assertTrue(hasInk(first));
		long down = SystemClock.uptimeMillis();
		// The three events share one down time and move from x 300 through 200 to 50 on the same
		// row, a 250-pixel leftward drag within 20 ms.
		view.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 200, 0));
		view.onTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
		view.onTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 50, 200, 0));
		// Running the queued main-looper work lets the page change finish before the page number
		// and the bitmap are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, view.getPageNumber());
		// Page 2 must show ink and must also differ from page 1's bitmap, so the same image shown
		// again does not pass.
		assertTrue(hasInk(shown()) && !shown().sameAs(first));
	}

	@Test
	public void longPressedWordBecomesSavedHighlight() throws Exception {
		// Page point (100, 705) lies on "Hello", since the text starts at x 72 on baseline 700 in
		// 24-point type. Holding for 600 ms makes the touch a long press.
		PdfPackFixture.press(view, 100, 705, 600);
		PdfPackFixture.selectionMenu(reader).performIdentifierAction(R.id.highlight, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The highlight is saved as 4242.xanedu, named after the pack id, in the app's
		// local_user_notes folder.
		String notes = new String(Files.readAllBytes(new File(reader.getDir("local_user_notes", 0), "4242.xanedu").toPath()), "UTF-8");
		assertTrue(notes, notes.contains("startXPath=\"0-4\" startOffset=\"1\"") && notes.contains("highlightedText=\"Hello\""));
	}

	@Test
	public void tapOnUriLinkOpensIt() {
		// PdfGestureFilter drops taps within 500 ms of its last double tap, which starts at 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The same point with no hold is a tap. It lies inside the link box, which spans x 72 to
		// 212 and y 695 to 720.
		PdfPackFixture.press(view, 100, 705, 0);
		// Advancing the clock 400 ms lets delayed tap handling run before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Intent opened = shadowOf(reader).getNextStartedActivity();
		assertEquals(Uri.parse("https://example.com/more"), opened.getData());
	}

	private Bitmap shown() {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static boolean hasInk(Bitmap page) {
		// Stepping by 2 on both axes samples one pixel in four; a single pixel with nonzero alpha
		// is enough.
		for (int x = 0; x < page.getWidth(); x += 2)
			for (int y = 0; y < page.getHeight(); y += 2)
				if (Color.alpha(page.getPixel(x, y)) > 0) return true;
		return false;
	}
}
