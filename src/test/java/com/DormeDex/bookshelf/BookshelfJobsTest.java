/*
 * Exercises the bookshelf screen under Robolectric: cover and list layouts, deleting a pack, the
 * update notice, library search into the reader, and the settings and info dialogs. setUp starts
 * the ServerStandIn server, resets the app through ShelfFixture, signs in and puts pack 1001 on
 * the shelf. open() then builds BookshelfActivity and waits until the login and pack-info refresh
 * of the XanModel singleton are done, so the rows show server data. Results are read from the row
 * views, the model, the epubs directory and the "preferences" SharedPreferences file.
 */
package com.DormeDex.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.DormeDex.R;
import com.DormeDex.ServerStandIn;
import com.DormeDex.ShelfFixture;
import com.DormeDex.model.BookshelfItem;
import com.DormeDex.model.XanModel;
import com.DormeDex.reader.ReaderReadingTest;
import com.DormeDex.reader.XanEduReaderActivity;
import com.DormeDex.reader.classes.XanEduJavaScriptInterface;
import com.DormeDex.reader.interfaces.Constants;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Bookshelf jobs: shelf and list views, delete, update notice, library search, settings, app info. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderReadingTest.PageShadow.class)
public class BookshelfJobsTest {
    /**
     * A key is this prefix plus a short name, so the test rebuilds the same strings to read intent
     * extras and preferences.
     */
    private static final String P = "com.DormeDex.reader.interfaces.Constants.";
    private Application app;
    private BookshelfActivity shelf;

    @Before
    public void setUp() throws Exception {
        ServerStandIn.start();
        app = ShelfFixture.reset();
        ShelfFixture.signIn(app);
        ShelfFixture.putPack(app, "1001");
    }

    /** Starts the bookshelf and lets its library refresh (login, pack info from the server) finish. */
    private void open() throws Exception {
        shelf = Robolectric.buildActivity(BookshelfActivity.class).setup().get();
        ShelfFixture.waitFor(() -> !XanModel.getInstance().isLoginBusy() && !XanModel.getInstance().isMyXanEduInfoBusy());
    }

    private View row() {
        // Asks the adapter for a new row 0 with no recycled view, so each call shows the current
        // state; after a change the tests call it again instead of reusing an older row.
        ListView list = shelf.findViewById(R.id.listViewBookshelf);
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void shelfShowsCoverAndListButtonSwitchesToTitles() throws Exception {
        open();
        ImageButton cover = row().findViewById(R.id.shelfBtn0);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // Slot 0 of the first row shows pack 1001, whose id is carried as the button's tag.
        assertEquals("1001", cover.getTag());
        assertNotNull(cover.getDrawable());

        // The list menu item toggles the layout and saves the choice: the first press stores
        // BOOKSHELF_LIST and a second press stores BOOKSHELF_SHELF again.
        shadowOf(shelf).clickMenuItem(R.id.btn_list);
        assertEquals("Intro Biology", ((TextView) row().findViewById(R.id.coursepackTextView)).getText().toString());
        SharedPreferences prefs = app.getSharedPreferences("preferences", 0);
        assertEquals(BookshelfActivity.BOOKSHELF_LIST, prefs.getInt(BookshelfActivity.PREFS_BOOKSHELF_VIEW_TYPE, 0));
        shadowOf(shelf).clickMenuItem(R.id.btn_list);
        assertEquals(BookshelfActivity.BOOKSHELF_SHELF, prefs.getInt(BookshelfActivity.PREFS_BOOKSHELF_VIEW_TYPE, 0));
    }

    @Test
    public void editThenTapDeletesThePackAfterConfirming() throws Exception {
        open();
        // In edit mode each cover shows a delete marker, and a tap on it brings up the Delete Pack
        // confirmation.
        shadowOf(shelf).clickMenuItem(R.id.btn_edit);
        View row = row();
        assertEquals(View.VISIBLE, row.findViewById(R.id.deleteImageView0).getVisibility());
        row.findViewById(R.id.shelfBtn0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Pack", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion started by the positive button finish before the model entry,
        // the pack's directory under epubs and the emptied slot are checked.
        ShelfFixture.idle();
        assertNull(XanModel.getInstance().getBookshelfItem("1001"));
        assertFalse(new File(app.getDir("epubs", 0), "1001").exists());
        assertEquals(View.INVISIBLE, row().findViewById(R.id.shelfBtn0).getVisibility());
    }

    @Test
    public void newerServerCopyShowsUpdateNoticeInsteadOfOpening() throws Exception {
        // the copy on the shelf dates from 2023; the server's MODIFYDATE of pack 1001 is 2024-01-05
        BookshelfItem item = XanModel.getInstance().getBookshelfItem("1001");
        // An older creation time, saved through updateBookshelfItems, makes the shelf copy older
        // than the modify date that open() then fetches from the server.
        item.setCreatedAtDate("1672531200000");
        ArrayList<BookshelfItem> items = new ArrayList<>();
        items.add(item);
        XanModel.getInstance().updateBookshelfItems(items);
        open();

        View row = row();
        assertEquals(View.VISIBLE, row.findViewById(R.id.updateAvailableIndicator).getVisibility());
        // With an update pending, the tap shows the Download Updates dialog and starts no
        // activity.
        row.findViewById(R.id.shelfBtn0).performClick();
        assertEquals("Download Updates", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(shelf).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "de")
    public void libraryRefreshOnAGermanDeviceStoresTheServerDate() throws Exception {
        // The de qualifier switches the device locale, yet the stored modified date must still be
        // the millisecond value of the server's MODIFYDATE.
        open();
        // MODIFYDATE 20240105143000, New York time
        assertEquals("1704483000000", XanModel.getInstance().getBookshelfItem("1001").getModifiedDate());
    }

    @Test
    public void librarySearchListsHitAndOpensReaderAtIt() throws Exception {
        open();
        shadowOf(shelf).clickMenuItem(R.id.btn_search);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.search_edit_text)).setText("nucleus");
        dialog.findViewById(R.id.search_icon).performClick();
        ExpandableListView results = dialog.findViewById(R.id.expandable_search_list);
        // The wait needs both the searcher flag clear and an adapter on the results list before
        // group views can be built.
        ShelfFixture.waitFor(() -> !XanModel.getInstance().isEPubSearcherBusy() && results.getExpandableListAdapter() != null);
        View group = results.getExpandableListAdapter().getGroupView(0, true, null, results);
        assertEquals("Intro Biology", ((TextView) group.findViewById(android.R.id.text1)).getText().toString());

        View hit = results.getExpandableListAdapter().getChildView(0, 0, false, null, results);
        // Position 1 is the flat-list position of the first child, which comes right after its
        // group at 0. The click starts the reader with the pack id and a SearchResult bundle whose
        // text contains the search word.
        results.performItemClick(hit, 1, 0);
        Intent reader = shadowOf(shelf).getNextStartedActivity();
        assertEquals("com.DormeDex.reader.XanEduReaderActivity", reader.getComponent().getClassName());
        assertEquals("1001", reader.getStringExtra(P + "ePubPackId"));
        assertTrue(reader.getBundleExtra(P + "SearchResult").getString(P + "SearchResultToString").contains("nucleus"));

        // a word found nowhere: only the notice, not the previous search's hits
        ((EditText) dialog.findViewById(R.id.search_edit_text)).setText("quasar");
        dialog.findViewById(R.id.search_icon).performClick();
        View none = dialog.findViewById(R.id.no_search_results);
        // The wait ends when the no-results notice becomes visible, and the results list must then
        // be GONE rather than merely empty.
        ShelfFixture.waitFor(() -> !XanModel.getInstance().isEPubSearcherBusy() && none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());

        // the reader opened from the hit goes to the hit's paragraph once the chapter is laid out
        ReaderReadingTest.PageShadow.loaded.clear();
        XanEduReaderActivity opened = Robolectric.buildActivity(XanEduReaderActivity.class, reader).setup().get();
        WebView page = opened.findViewById(R.id.webView);
        ShelfFixture.waitFor(() -> page.getUrl() != null);
        // The test fires onPageFinished and then the js_android_hook pageLoadComplete callback by
        // hand, in that order; only after both does it expect the gotoXPath call among the loaded
        // URLs.
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        ((XanEduJavaScriptInterface) shadowOf(page).getJavascriptInterface("js_android_hook")).pageLoadComplete("320|480|320|5");
        ShelfFixture.idle();
        assertTrue(ReaderReadingTest.PageShadow.loaded.contains("javascript:Xan.gotoXPath('/HTML[1]/BODY[1]/DIV[1]/P[1]')"));
    }

    @Test
    public void settingsStoreActiveColourLabelAndNickname() throws Exception {
        open();
        shadowOf(shelf).clickMenuItem(R.id.btn_option);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.highlight02Container).performClick();
        SharedPreferences prefs = app.getSharedPreferences("preferences", 0);
        // Tapping a colour row stores the id of that row's check view under
        // active_highlight_color, not a colour value.
        assertEquals(R.id.highlight_02_check, prefs.getInt("active_highlight_color", 0));

        dialog.findViewById(R.id.highlight_01_edit_button).performClick();
        ShelfFixture.idle();
        EditText label = dialog.findViewById(R.id.edit_label_text_box);
        label.setText("Key terms");
        // The IME done action commits the label, and the 01 edit button's label is stored under
        // SETTINGS_COLOR_PREF_KEYS[1].
        label.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Key terms", prefs.getString(Constants.SETTINGS_COLOR_PREF_KEYS[1], null));

        // The back arrow leaves the label page, and idling lets the dialog switch pages before the
        // nickname row is tapped.
        dialog.findViewById(R.id.dialogTitleBack).performClick();
        ShelfFixture.idle();
        dialog.findViewById(R.id.nicknameContainer).performClick();
        ShelfFixture.idle();
        EditText nick = dialog.findViewById(R.id.nickname_edit_text);
        nick.setText("Ann");
        nick.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Ann", prefs.getString(P + "xaneduLocalUserName", null));
    }

    @Test
    public void infoDialogSendsSupportMail() throws Exception {
        open();
        shadowOf(shelf).clickMenuItem(R.id.btn_xanedu);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.rowVisitWebsite).getVisibility());
        dialog.findViewById(R.id.rowSendEmail).performClick();
        // The mail row starts a chooser that wraps the real ACTION_SEND intent as EXTRA_INTENT,
        // addressed to the customer_support string, and the info dialog is closed.
        Intent chooser = shadowOf(shelf).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.customer_support), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertFalse(dialog.isShowing());
    }
}
