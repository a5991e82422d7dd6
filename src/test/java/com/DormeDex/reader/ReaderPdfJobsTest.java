/*
 * Tests reader actions on the PDF article of pack 4242: inline comments, the PDF info dialog, the
 * first-open access notice, and copying a selection. Each test calls open, which can first mark
 * access as already seen, so that the notice and its server report only happen in
 * firstOpenOfPdfNotifiesServer. It then opens the pack through PdfPackFixture in a temporary
 * folder and keeps the page view. Tests drive the action bar with click and the page with tap and
 * PdfPackFixture.press, then check views, dialogs, the clipboard or the stored notes file.
 */
package com.DormeDex.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.DormeDex.R;
import com.DormeDex.ServerStandIn;
import com.DormeDex.reader.classes.helpers.PdfImageManipulateView;
import com.DormeDex.reader.classes.helpers.PdfPackFixture;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Reader jobs on a PDF article: inline comments, PDF info, the first-open access notice, copy of a selection. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPdfJobsTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The same "preferences" file the reader reads, so flags written here are seen by the reader
	 * opened afterwards.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0);
	private XanEduReaderActivity reader;
	private PdfImageManipulateView view;

	private void open(String mbId, boolean accessSeen) throws Exception {
		// Sets both the pack-specific key and the general key that mark the access notice as seen.
		if (accessSeen) prefs.edit().putBoolean("4242pdf_access", true).putBoolean("pdf_access", true).commit();
		reader = PdfPackFixture.open(tmp.getRoot(), mbId);
		view = (PdfImageManipulateView) reader.findViewById(R.id.display_view);
	}

	/** Picks an action-bar item as the window does, after checking onPrepareOptionsMenu shows it. */
	private void click(int itemId) {
		// Builds the menu the way the window does; the visibility assert makes a hidden item fail
		// the test.
		MenuBuilder menu = new MenuBuilder(reader);
		reader.onCreateOptionsMenu(menu);
		reader.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(itemId).isVisible());
		reader.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String notesFile() throws Exception {
		// Read again on every call, so it always shows the latest saved state of the pack's notes.
		return Files.readString(new File(reader.getDir("local_user_notes", 0), "4242.xanedu").toPath());
	}

	/** Taps the page at a PDF point; PdfGestureFilter drops taps within 500 ms of its last double tap. */
	private void tap(float pageX, float pageY) {
		// Waiting one second first puts any earlier double tap more than 500 ms back, so this tap
		// is not dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		PdfPackFixture.press(view, pageX, pageY, 0);
		// Lets 400 ms of posted work run, so the tap's result is in place before the next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	@Test
	public void commentIsWrittenShownAndDeleted() throws Exception {
		open("mb-1", true);
		click(R.id.btn_comments);
		// Dismissing the comments introduction records that it was seen.
		ShadowDialog.getLatestDialog().findViewById(R.id.comments_initial_parent).performClick();
		assertTrue(prefs.getBoolean("comments_initial", false));
		// The first tap opens a comment input at that point, and the second tap elsewhere commits
		// the typed text as an inline comment.
		tap(300, 400);
		((EditText) reader.findViewById(R.id.comment_text_input)).setText("Look here");
		tap(300, 200);
		assertTrue(notesFile(), notesFile().contains("type=\"inline-comment\"") && notesFile().contains("note=\"Look here\""));
		View box = reader.findViewById(R.id.commentBoxParent);
		assertEquals("Look here", ((TextView) box.findViewById(R.id.comment_text_box)).getText().toString());

		// A long press on the comment opens a list dialog. Item 1 and then the positive button
		// delete the comment: it is marked inactive and its box is removed.
		box.findViewById(R.id.commentEventCapture).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(notesFile(), notesFile().contains("status=\"inactive\""));
		assertNull(reader.findViewById(R.id.commentBoxParent));
	}

	private String pdfInfoShown() {
		// The PDF info dialog's content has a single TextView as its first child.
		return ((TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	@Test
	public void pdfMenuShowsPdfInfo() throws Exception {
		open("mb-1", true);
		click(R.id.btn_pdf);
		// Opened with mbId "mb-1", the info text is the variant that mentions comments.
		assertEquals(reader.getString(R.string.pdf_icon_text_with_comment), pdfInfoShown());
	}

	@Test
	public void firstOpenOfPdfNotifiesServer() throws Exception {
		ServerStandIn.start();
		// A random user id makes the log line below unique to this run.
		String user = UUID.randomUUID().toString();
		prefs.edit().putString("xan_localuser_uuid", user).commit();
		// With access not seen, opening shows the info dialog at once and reports the access to
		// the server.
		open("", false);
		assertEquals(reader.getString(R.string.pdf_icon_text), pdfInfoShown());
		File log = new File("target/stub-server/pdf-access.log");
		// The report is sent asynchronously, so the test idles until the log has a line with the
		// pack id and this user.
		assertTrue(PdfPackFixture.idleUntil(() -> log.exists() && Files.readString(log.toPath()).contains("4242\t" + user)));
	}

	@Test
	public void copyPutsSelectedWordOnClipboard() throws Exception {
		open("", true);
		// Unlike tap, which passes 0 as the last argument, this press passes 600 and selects the
		// word under the point, which opens the selection menu.
		PdfPackFixture.press(view, 100, 705, 600);
		PdfPackFixture.selectionMenu(reader).performIdentifierAction(R.id.copy, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
