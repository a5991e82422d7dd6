/*
 * Drives the account, login and bookshelf activities and the model's jobs against the stub server,
 * checking dialogs, toasts, stored credentials, files on disk and the server's devices.log. setUp
 * resets only app-side state; the server process keeps running across tests. Jobs run on worker
 * threads and report through the main looper, so await idles that looper until a condition holds,
 * and results of activities started for a result are handed back by hand with receiveResult.
 */
package com.DormeDex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.DormeDex.R;
import com.DormeDex.ServerStandIn;
import com.DormeDex.account.classes.XanCredentials;
import com.DormeDex.bookshelf.BookshelfActivity;
import com.DormeDex.model.BookshelfItem;
import com.DormeDex.model.SyncInterface;
import com.DormeDex.model.XanModel;
import com.DormeDex.model.XanModelDB;
import com.DormeDex.model.XanServer;
import com.DormeDex.reader.classes.helpers.CollabNoteAgent;
import com.DormeDex.reader.classes.helpers.Collaborator;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.CookieManager;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account and server jobs (login, account list, download, logout, library refresh, sync) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Returns at once if something already listens, so only the first test waits for the
		// server.
		ServerStandIn.start();
		app = RuntimeEnvironment.getApplication();
		// Granted before any screen or job starts, so their storage checks pass.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// the model, its database, the stored-credentials handle and the cookies are process-wide: start each test afresh
		for (Field f : new Field[] { XanModel.class.getDeclaredField("mInstance"), XanModelDB.class.getDeclaredField("mInstance"),
				XanServer.class.getDeclaredField("mCreds") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
		// Runs after the fields are cleared, so the context goes to the model obtained now, not to
		// the previous test's one.
		XanModel.getInstance().setContext(app);
		// A fresh cookie store means no session cookie from an earlier test is sent.
		XanServer.mCookies = new CookieManager().getCookieStore();
	}

	/**
	 * Stores credentials only, with no server call, as the login screen leaves them after success.
	 */
	private void signIn(String name, String password, String id) {
		XanCredentials creds = new XanCredentials(app);
		creds.setUsername(name);
		creds.setPassword(password);
		creds.setUserID(id);
	}

	/**
	 * Each round idles the main looper first, so callbacks posted by worker threads run before the
	 * check; after 20 s the assertion fails with "timed out", and the 50 ms sleep lets worker
	 * threads progress.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	private static String dialogMessage() {
		// The latest alert of this test, which may be an older dialog; a dialog without a message
		// gives the string "null", and no dialog gives null.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The first start without a user opens the account screen, which opens the login; later starts only warn. */
	@Test
	public void firstStartForcesLoginThenWarns() {
		BookshelfActivity shelf = Robolectric.buildActivity(BookshelfActivity.class).setup().get();
		// getNextStartedActivity pops the first activity the bookshelf started during setup.
		Intent account = shadowOf(shelf).getNextStartedActivity();
		assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
		AccountActivity screen = Robolectric.buildActivity(AccountActivity.class, account).setup().get();
		ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(AccountActivity.ACCOUNT_LOGIN_REQUEST, login.requestCode);

		Robolectric.buildActivity(BookshelfActivity.class).setup();
		// Read without waiting, so the warning is shown during setup of the second bookshelf.
		assertEquals(app.getString(R.string.log_in_warning_message), dialogMessage());
	}

	/** Empty form, wrong password, then the right one: credentials stored, and the account screen lists the packs. */
	@Test
	public void loginWithWrongThenGoodPassword() throws Exception {
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		ShadowActivity.IntentForResult request = shadowOf(account).getNextStartedActivityForResult();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
		login.findViewById(R.id.loginButton).performClick();
		// Checked right after the click with no await: the empty-form check runs locally.
		assertEquals("You must enter a username and a password.", dialogMessage());

		type(login, R.id.usernameEditText, "alice");
		type(login, R.id.passwordEditText, "wrong");
		login.findViewById(R.id.loginButton).performClick();
		// The wrong password needs a server round trip, so the test waits for its dialog; the
		// stored user ID stays empty.
		await(() -> "Invalid user name or password.".equals(dialogMessage()));
		assertTrue(new XanCredentials(app).getUserID().isEmpty());

		type(login, R.id.passwordEditText, "alice-pass");
		login.findViewById(R.id.loginButton).performClick();
		await(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("4711", new XanCredentials(app).getUserID());
		assertTrue(XanModel.getInstance().isLoggedIn());
		// Robolectric does not pass the login's result to the separately built account screen, so
		// the test delivers it; the account screen then loads the user's one pack.
		shadowOf(account).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		ListView list = account.findViewById(R.id.coursepackListView);
		await(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void typedUserNameSurvivesRotation() {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		type(login.get(), R.id.usernameEditText, "alice");
		// recreate tears the activity down and builds a new one from its saved state, as rotation
		// does.
		login.recreate();
		assertEquals("alice", ((EditText) login.get().findViewById(R.id.usernameEditText)).getText().toString());
	}

	/** Forgot password for a known and an unknown user; the help text. */
	@Test
	public void forgotPasswordAndHelp() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.usernameEditText, "alice");
		login.findViewById(R.id.forgotpasswordButton).performClick();
		// Both answers come from the server, so each is awaited; the typed user name decides which
		// message is shown.
		await(() -> "Your password will be sent to the email address we have on record.".equals(dialogMessage()));

		type(login, R.id.usernameEditText, "nobody");
		login.findViewById(R.id.forgotpasswordButton).performClick();
		await(() -> "No account found for that user name.".equals(dialogMessage()));

		login.findViewById(R.id.infoButton).performClick();
		// The info dialog is local and appears without waiting.
		assertEquals(app.getString(R.string.login_info), dialogMessage());
		assertEquals("Login Info", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}

	private AccountActivity accountListed() throws Exception {
		AccountActivity screen = Robolectric.buildActivity(AccountActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.coursepackListView);
		// Also waits for the registration-info job to end, so the callers' later steps do not run
		// alongside it.
		await(() -> list.getAdapter().getCount() > 0 && !XanModel.getInstance().isRegistrationInfoBusy());
		return screen;
	}

	/** With stored credentials the account screen logs in and lists the user's packs and name; Library closes it. */
	@Test
	public void accountListsPacksAndName() throws Exception {
		signIn("alice", "alice-pass", "4711");
		AccountActivity screen = accountListed();
		ListView list = screen.findViewById(R.id.coursepackListView);
		// getView with no recycled view inflates a fresh row for position 0; it is read, not
		// attached to the list.
		TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.coursepackTextView);
		assertEquals("Intro Biology", title.getText().toString());
		assertEquals("Logged in as: alice", ((TextView) screen.findViewById(R.id.loggedInAsTextView)).getText().toString());
		// an expired session: the server answers with a non-zero ErrorCode
		XanServer.mCookies.removeAll();
		XanModel.getInstance().startRegistrationInfo(screen);
		// Awaited, as the failing job reports back through the main looper.
		await(() -> "Could not get registration information.".equals(dialogMessage()));
		shadowOf(screen).clickMenuItem(R.id.btn_library);
		assertTrue(screen.isFinishing());
	}

	/** The download button fetches, devours and syncs the pack until it stands on the bookshelf. */
	@Test
	public void downloadPutsPackOnBookshelf() throws Exception {
		signIn("alice", "alice-pass", "4711");
		AccountActivity screen = accountListed();
		ListView list = screen.findViewById(R.id.coursepackListView);
		// The button comes from a row inflated outside the list; its click listener is what the
		// test exercises.
		View download = list.getAdapter().getView(0, null, list).findViewById(R.id.downloadButton);
		download.performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		// Any toast ends the wait; this prefix check then tells success from a failure message.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your download is complete."));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		BookshelfItem item = XanModel.getInstance().getBookshelfItem("1001");
		assertEquals("Intro Biology", item.getTitleName());
		assertTrue(new File(item.getCoverImage()).isFile());
		// The ePub is unpacked under the app directory epubs, in a folder named by the pack id.
		assertTrue(new File(app.getDir("epubs", 0), "1001/OEBPS/chapter1.xhtml").isFile());
		download.performClick();
		// Checked without waiting: a pack already on the shelf is refused at once.
		assertEquals("Duplicate", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

		BookshelfActivity shelf = Robolectric.buildActivity(BookshelfActivity.class).setup().get();
		// The new bookshelf tags the pack's view with its id.
		assertNotNull(shelf.getWindow().getDecorView().findViewWithTag("1001"));
	}

	/** Closing the account screen while the pack installs: the install ends without reporting to the closed screen. */
	@Test
	public void closedScreenGetsNoInstallResult() throws Exception {
		signIn("alice", "alice-pass", "4711");
		ActivityController<AccountActivity> screen = Robolectric.buildActivity(AccountActivity.class).setup();
		ListView list = screen.get().findViewById(R.id.coursepackListView);
		await(() -> list.getAdapter().getCount() > 0 && !XanModel.getInstance().isRegistrationInfoBusy());
		list.getAdapter().getView(0, null, list).findViewById(R.id.downloadButton).performClick();
		// Waiting for the devourer makes the screen close mid-install rather than during the
		// download.
		await(() -> XanModel.getInstance().isDevourerBusy());
		screen.pause().stop().destroy();
		// Both jobs must end, as the sync follows the install; the pack is still stored, and no
		// toast appeared.
		await(() -> !XanModel.getInstance().isDevourerBusy() && !XanModel.getInstance().isSyncBusy());
		assertNotNull(XanModel.getInstance().getBookshelfItem("1001"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** Log out clears the user and closes the screen; Library on the login screen closes both; another user can log in. */
	@Test
	public void logoutAndBackToLibrary() throws Exception {
		signIn("alice", "alice-pass", "4711");
		AccountActivity screen = accountListed();
		shadowOf(screen).clickMenuItem(R.id.btn_logout);
		// The label is already changed when the click returns; finishing is awaited.
		assertEquals("Not logged in.", ((TextView) screen.findViewById(R.id.loggedInAsTextView)).getText().toString());
		await(screen::isFinishing);
		List<String> devices = Files.readAllLines(Paths.get("target/stub-server/devices.log"));
		// The stub server appends to devices.log; its last line must end with the tab-separated
		// logout entry for this user and this device's UUID.
		assertTrue(devices.get(devices.size() - 1).endsWith("\tlogout\talice\t" + XanModel.getInstance().getUUID()));
		assertTrue(new XanCredentials(app).getUsername().isEmpty());
		assertTrue(new XanCredentials(app).getUserID().isEmpty());
		assertFalse(XanModel.getInstance().isLoggedIn());

		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		ShadowActivity.IntentForResult login = shadowOf(account).getNextStartedActivityForResult();
		LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		shadowOf(loginScreen).clickMenuItem(R.id.btn_library);
		assertTrue(loginScreen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(loginScreen).getResultCode());
		// Handing RESULT_CANCELED to the account screen by hand makes it close as well.
		shadowOf(account).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertTrue(account.isFinishing());

		// A login screen started without the account screen still stores the new user's ID.
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(next, R.id.usernameEditText, "bob");
		type(next, R.id.passwordEditText, "bob-pass");
		next.findViewById(R.id.loginButton).performClick();
		await(next::isFinishing);
		assertEquals("4712", new XanCredentials(app).getUserID());
	}

	/** The bookshelf logs in with stored credentials, adopts signed-out notes and takes the server's pack info; packs gone from the library are withdrawn. */
	@Test
	public void bookshelfRefreshesLibrary() throws Exception {
		signIn("alice", "alice-pass", "4711");
		XanModel.getInstance().insertBookshelfItem("1001", "", "Intro Biology", "0");
		XanModel.getInstance().insertBookshelfItem("1999", "", "Old Pack", "0");
		File notes = app.getDir("local_user_notes", 0);
		// An empty notes file named by pack id alone, with no user id, is the signed-out notes the
		// refresh adopts as "<pack id> <user id>.xanedu".
		new File(notes, "1001.xanedu").createNewFile();
		Robolectric.buildActivity(BookshelfActivity.class).setup();
		// The server's mbId value marks the refresh as done.
		await(() -> "56".equals(XanModel.getInstance().getBookshelfItem("1001").getMbId()));
		assertTrue(new File(notes, "1001 4711.xanedu").isFile());
		BookshelfItem pack = XanModel.getInstance().getBookshelfItem("1001");
		assertEquals("N", pack.getPackExportable());
		assertEquals("Y", XanModel.getInstance().getBookshelfItem("1999").getPackWithdrawn());
		// Only the withdrawn pack drops out, leaving one.
		assertEquals(1, XanModel.getInstance().getNonWithdrawnBookshelfItems().size());
	}

	/** bob's synced notes come back to alice's sync as a collaborator's notes. */
	@Test
	public void syncBringsOtherUsersNotesAsCollaborator() throws Exception {
		signIn("bob", "bob-pass", "4712");
		// Notes files are named pack id, a space and user id; this one holds a single note by the
		// second user.
		File bobNotes = new File(app.getDir("local_user_notes", 0), "1001 4712.xanedu");
		try (FileWriter w = new FileWriter(bobNotes)) {
			w.write("<?xml version=\"1.0\"?><root><packID>1001</packID><userName>Bob</userName><userGUID>bob-tablet</userGUID>"
					+ "<lastmodified>2024-01-05T14:30:00Z</lastmodified><href value=\"chapter1.xhtml\" itemTitle=\"Cells\">"
					+ "<note uniqueID=\"bob-1\" userID=\"bob-tablet\" startXPath=\"/html/body/p\" startOffset=\"0\" endXPath=\"/html/body/p\""
					+ " endOffset=\"5\" highlightType=\"highlight-yellow\" highlightedText=\"Cells\" creationDate=\"2024-01-05T14:30:00Z\""
					+ " note=\"Bob was here\"/></href></root>");
		}
		// Starts at 1 and is not reset: after the first sync sets 0, a non-zero value after the
		// second proves the second reported a failure.
		int[] result = { 1 };
		SyncInterface done = (code, message) -> result[0] = code;
		XanModel.getInstance().startSync(done, null, "1001");
		// Waits on the job flag, not on the callback.
		await(() -> !XanModel.getInstance().isSyncBusy());
		assertEquals(0, result[0]);
		// the server refuses a pack outside the user's library, and the sync reports that
		XanModel.getInstance().startSync(done, null, "9999");
		await(() -> !XanModel.getInstance().isSyncBusy());
		assertNotEquals(0, result[0]);

		signIn("alice", "alice-pass", "4711");
		boolean[] refresh = { false };
		// Records whether the sync posted a message with what 91 to the shelf's handler, which
		// runs on the main looper that await idles.
		Handler shelf = new Handler(Looper.getMainLooper(), m -> refresh[0] = m.what == 91);
		XanModel.getInstance().startSync(done, shelf, "1001");
		await(() -> refresh[0]);
		// Where the sync leaves the notes downloaded for the pack on external storage, named "web"
		// and the pack id.
		File web = new File(Environment.getExternalStorageDirectory(), "xan_notes/web 1001.xanedu");
		// The agent takes an activity, built here without running its lifecycle.
		CollabNoteAgent agent = new CollabNoteAgent(Robolectric.buildActivity(Activity.class).get());
		agent.populateCollaborator("", web);
		Collaborator bob = agent.getCollaborator();
		assertTrue(bob.isCollaborator);
		// The first note read back carries the second user's text.
		assertEquals("Bob was here", bob.notes.get(0).noteText);
	}
}
