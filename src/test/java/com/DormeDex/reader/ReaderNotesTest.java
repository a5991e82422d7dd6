/*
 * Tests the reader's annotation features on the XHTML chapter of pack 1001: highlighting, colours,
 * copying, sticky notes, removal, the annotation lists, the master note, search, sharing, export
 * and printing. Before each test, openChapter puts the pack on an emptied shelf and open() starts
 * the reader, waits for the chapter load, takes the js_android_hook interface and sends the page
 * script's layout and column callbacks itself. Helpers such as select, pressHighlight and
 * highlight give the script's side of a gesture. The tests then check the javascript: URLs
 * recorded in the static PageShadow.loaded list, and the notes read back from storage through
 * LocalUserNoteAgent. Because that list and Printer.job are static, open() and some tests clear or
 * reset them first.
 */
package com.DormeDex.reader;

import static org.junit.Assert.*;
import static com.DormeDex.ShelfFixture.idle;
import static com.DormeDex.ShelfFixture.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.v4.content.FileProvider;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.DormeDex.R;
import com.DormeDex.ShelfFixture;
import com.DormeDex.reader.ReaderReadingTest.PageShadow;
import com.DormeDex.reader.classes.XanEduJavaScriptInterface;
import com.DormeDex.reader.classes.helpers.LocalUserNoteAgent;
import com.DormeDex.reader.classes.helpers.XanNote;
import com.DormeDex.reader.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Annotation jobs on the XHTML chapter of pack 1001. The page script does not run here: the test answers for it
 * through the js_android_hook interface, as the script's Xan.* functions do, and reads the javascript: URLs the
 * reader loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReaderReadingTest.PageShadow.class, ReaderNotesTest.Tabs.class, ReaderNotesTest.Tab.class, ReaderNotesTest.Printer.class})
public class ReaderNotesTest {
    // XPath of the first paragraph. It is sent in the faked script replies and then matched by
    // prefix in painted(), so the two must stay the same string.
    static final String P1 = "/HTML[1]/BODY[1]/DIV[1]/P[1]";

    /** TabHost and its TabSpec run their own code (Robolectric's stand-ins never put the tab content in the view). */
    @Implements(TabHost.class)
    public static class Tabs extends ShadowViewGroup {
    }

    // Registered beside Tabs with no @Implementation methods, so TabSpec's own code runs as well.
    @Implements(TabHost.TabSpec.class)
    public static class Tab {
    }

    /** Takes print jobs (the framework's PrintManager has no print service here). */
    @Implements(PrintManager.class)
    public static class Printer {
        /**
         * Name of the last print job. It is static and kept between calls, so a test sets it to
         * null before printing to see a new job arrive.
         */
        static String job;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            // Only the name is recorded; null is returned in place of a PrintJob.
            job = name;
            return null;
        }
    }

    // Replaced by every call to open(), so a test that reopens the pack goes on with the new
    // activity.
    XanEduReaderActivity reader;
    // Fetched again from the new web view on each open(), so script callbacks always reach the
    // current activity.
    XanEduJavaScriptInterface js;

    @Before
    public void openChapter() throws Exception {
        // reset() empties the shelf and returns the context that putPack puts pack 1001 into.
        ShelfFixture.putPack(ShelfFixture.reset(), "1001");
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        open(false);
    }

    /** Opens pack 1001 with the extras BookshelfActivity puts in; the chapter then loads and is laid out. */
    void open(boolean masterNotes) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The reader reads its extras under keys made of this class-name prefix plus the field
        // name.
        String c = "com.DormeDex.reader.interfaces.Constants.";
        Intent intent = new Intent(app, XanEduReaderActivity.class)
                .putExtra(c + "ePubDir", new File(app.getDir("epubs", Context.MODE_PRIVATE), "1001"))
                .putExtra(c + "ePubUUID", (String) null).putExtra(c + "ePubPackId", "1001")
                .putExtra(c + "OPEN_MASTER_NOTES", masterNotes);
        // Cleared so that lastLoaded() and the contains checks only see URLs loaded by this
        // activity.
        PageShadow.loaded.clear();
        reader = Robolectric.buildActivity(XanEduReaderActivity.class, intent).setup().get();
        WebView web = reader.findViewById(R.id.webView);
        // The reader loads the chapter asynchronously; the first recorded URL shows it has
        // started.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        js = (XanEduJavaScriptInterface) shadowOf(web).getJavascriptInterface("js_android_hook");
        // web.getUrl() comes from PageShadow and returns the chapter file URL, not the last
        // javascript: URL, just as a real web view would report it.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        // Reports the page as laid out; the last field is the column count, which is 2 here.
        js.pageLoadComplete("320|480|320|2");
        // Tells the reader that the first column is on screen, which completes the layout
        // handshake.
        js.didGoToColumn("0");
        idle();
    }

    static String lastLoaded() {
        // Most recent URL given to loadUrl, javascript: ones included. It throws
        // IndexOutOfBoundsException when nothing has been loaded since the last clear.
        return PageShadow.loaded.get(PageShadow.loaded.size() - 1);
    }

    Menu actionMenu() {
        // The active selection mode lives in a private field. It is null when no mode was started,
        // and getMenu then fails.
        ActionMode mode = ReflectionHelpers.getField(reader, "mCurrentActionMode");
        return mode.getMenu();
    }

    /** A long press on a word: the script selects it, starts the selection mode and reports the box. */
    Menu select() {
        // The order matches the script: the selection mode starts first, then the selected word's
        // box is reported.
        js.startSelectionMode();
        js.updateSelectionBox("10|20|110|40");
        // Runs the work the reader posted, so the action menu exists before it is read.
        idle();
        return actionMenu();
    }

    /** A long press on a highlight: the script starts the selection mode and reports the highlight's id. */
    Menu pressHighlight(String id) {
        js.startSelectionMode();
        js.highlightClicked(id);
        idle();
        // The reader must answer a highlight press by asking the script to select that highlight.
        assertEquals("javascript:Xan.selectHighlight('" + id + "');", lastLoaded());
        return actionMenu();
    }

    /** Highlights characters 6-12 ("living") of the first paragraph; returns the saved note. */
    XanNote highlight() {
        // Choosing Highlight makes the reader ask the script for the selection's paths, offsets
        // and text, with a 5000-character limit.
        select().performIdentifierAction(R.id.highlight, 0);
        assertTrue(PageShadow.loaded.contains("javascript:Xan.getSelectionPathsAndOffsetsAndSelectedText(5000)"));
        // Reply in the script's format path|start|path|end|text: offsets 6 to 12 cover the six
        // characters of "living".
        js.getSelectedText(P1 + "|6|" + P1 + "|12|living");
        idle();
        List<XanNote> notes = savedNotes();
        // Assumes that new notes are appended, so the last stored note is the one just made.
        return notes.get(notes.size() - 1);
    }

    List<XanNote> savedNotes() {
        // A new agent reads the stored notes file, so the result shows what was written, not the
        // reader's in-memory state.
        LocalUserNoteAgent agent = new LocalUserNoteAgent(reader);
        try {
            agent.populateLocalUserNotes("1001");
        } catch (Exception e) {
            // Rethrown unchecked so that helpers and tests can call savedNotes() without declaring
            // exceptions.
            throw new AssertionError(e);
        }
        return agent.getLocalUserXanNotes();
    }

    /** Whether the page script was asked to paint this note (from a selection or in a redraw) in this style. */
    static boolean painted(XanNote note, String style) {
        // Matches on the paint call's prefix, which carries P1, and its suffix, which carries the
        // note id and style. For example, the default colour gives "highlight-localuser-00", and
        // after picking row 3 it is "highlight-localuser-03".
        return PageShadow.loaded.stream().anyMatch(u -> u.startsWith("javascript:Xan.performHighlightForPathsAndOffsetsWithIdAndStyle ('" + P1 + "'")
                && u.endsWith("'" + note.uniqueID + "', '" + style + "')"));
    }

    @Test
    public void highlightIsSavedAndPainted() {
        XanNote note = highlight();
        assertEquals("living", note.highlightedText);
        assertEquals(P1 + "|6|" + P1 + "|12", note.startXPath + "|" + note.startOffset + "|" + note.endXPath + "|" + note.endOffset);
        assertEquals("chapter1.xhtml", note.chapterRelativeHref);
        assertFalse(note.isComment);
        assertTrue(painted(note, "highlight-localuser-00"));

        // The script reports a selection longer than the limit; the reader answers with a dialog
        // naming the 5000-character limit.
        js.highlightLimitExceeded();
        idle();
        assertTrue(message().contains("(5000 characters)"));
    }

    void pickColour(int row) {
        // The colour dialog's content view holds only the colour list as its first child. The row
        // index is passed as both position and id, with no row view.
        ListView list = (ListView) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, row, row);
        idle();
    }

    @Test
    public void colourPickedForNewHighlightsAndForAHighlight() {
        // Changing colour with a plain selection sets the colour for the next new highlight, so
        // the note made next gets type "3".
        select().performIdentifierAction(R.id.change_color, 0);
        pickColour(3);
        XanNote note = highlight();
        assertEquals("3", note.highlightType);
        assertTrue(painted(note, "highlight-localuser-03"));

        // Changing colour on an existing highlight updates its stored type and repaints it. The
        // note is still the only one stored, so it is at index 0.
        pressHighlight(note.uniqueID).performIdentifierAction(R.id.change_color, 0);
        pickColour(1);
        assertEquals("1", savedNotes().get(0).highlightType);
        assertTrue(painted(note, "highlight-localuser-01"));
    }

    ClipboardManager clipboard() {
        return (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void copyPutsSelectionOnClipboardWithinLimit() {
        // Copy makes the reader ask the script for the selection, and the text arrives through a
        // separate callback.
        select().performIdentifierAction(R.id.copy, 0);
        assertTrue(PageShadow.loaded.contains("javascript:Xan.getSelectionForCopyPaste()"));
        // The script sends HTML-escaped text; the reader unescapes "&amp;" before putting it on
        // the clipboard.
        js.getSelectionForCopyPaste("cells &amp; genes");
        idle();
        assertEquals("cells & genes", clipboard().getPrimaryClip().getItemAt(0).getText().toString());

        select().performIdentifierAction(R.id.copy, 0);
        // Builds a string of 1001 'a' characters from a new char array, which starts out as NULs.
        // This is one over the 1000-character copy limit.
        js.getSelectionForCopyPaste(new String(new char[1001]).replace('\0', 'a'));
        idle();
        // An over-limit copy leaves the clipboard unchanged and shows a dialog naming the limit.
        assertEquals("cells & genes", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(message().contains("(1000 characters)"));
    }

    @Test
    public void noteAddedToHighlightIsSavedAndItsStickyReopensIt() {
        XanNote note = highlight();
        // A second highlight makes sure the note text goes only to the pressed highlight, which is
        // checked at index 1 below.
        highlight();
        pressHighlight(note.uniqueID).performIdentifierAction(R.id.add_note, 0);
        EditText text = dialog().findViewById(R.id.stickyEditText);
        text.requestFocus();
        text.setText("Cells first");
        // Dismissing the sticky dialog is what stores the text, as the savedNotes checks after it
        // show.
        dialog().dismiss();
        idle();
        XanNote saved = savedNotes().get(0);
        assertTrue(saved.isComment);
        assertEquals("Cells first", saved.noteText);
        assertNotEquals("Cells first", savedNotes().get(1).noteText);
        // After saving, the reader asks the script where to place the sticky for column 0 and this
        // note id.
        assertTrue(PageShadow.loaded.contains("javascript:Xan.getSetStickyPosition(0, '" + note.uniqueID + "')"));

        // Answers the position query; the reader then shows the miniSticky view, and tapping it
        // reopens the same note.
        js.getSetStickyPosition("0|100|50");
        idle();
        click(reader.findViewById(R.id.miniSticky));
        assertEquals("Cells first", ((EditText) dialog().findViewById(R.id.stickyEditText)).getText().toString());
    }

    @Test
    public void removedHighlightIsUnpaintedAndMarkedInactive() {
        XanNote note = highlight();
        // Removal asks the script to unpaint the highlight. The note stays stored with status
        // "inactive" rather than being deleted.
        pressHighlight(note.uniqueID).performIdentifierAction(R.id.remove_highlight, 0);
        assertTrue(PageShadow.loaded.contains("javascript:Xan.removeHighlightsForIdStub2 ('" + note.uniqueID + "')"));
        assertEquals("inactive", savedNotes().get(0).status);
        // Clearing first means the redraw check below only sees paint calls made after the reload.
        PageShadow.loaded.clear();
        // A fresh page load makes the reader repaint the stored notes; inactive ones must not be
        // painted.
        js.pageLoadComplete("320|480|320|2");
        idle();
        assertFalse(painted(note, "highlight-localuser-00"));
    }

    void clickMenu(int itemId) {
        // Builds and prepares the options menu as the window does. The visibility assert then
        // makes a hidden item fail the test instead of being selected anyway.
        MenuBuilder menu = new MenuBuilder(reader);
        reader.onCreateOptionsMenu(menu);
        reader.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(itemId).isVisible());
        reader.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
        idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static Dialog dialog() {
        // Always the most recently shown dialog, so helpers that call it again after a new dialog
        // opens get the new one.
        return ShadowDialog.getLatestDialog();
    }

    static String message() {
        // Text of the standard message view of an alert dialog, which is the topmost dialog.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps row pos of a list the way the list does, with the row's own view. */
    static void clickRow(ListView list, int pos) {
        // Builds the row's view from the adapter and passes it along, for item listeners that read
        // from the clicked view.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle();
    }

    /** Bob's notes as the notes sync leaves them: a note on this chapter, a highlight on a chapter the pack no longer has. */
    void collaboratorNotes() throws Exception {
        // The reader reads collaborator note files from the xan_notes folder of external storage;
        // here one is written directly.
        File dir = new File(Environment.getExternalStorageDirectory(), "xan_notes");
        dir.mkdirs();
        String note = "<note uniqueID=\"%s\" userID=\"bob-tablet\" startXPath=\"" + P1 + "\" startOffset=\"49\" endXPath=\"" + P1
                + "\" endOffset=\"56\" highlightType=\"2\" highlightedText=\"nucleus\" creationDate=\"2024-01-05T14:30:00.000Z\" %s/>";
        // The file carries two notes for pack 1001. The first is on chapter1.xhtml and has note
        // text; the second is on chapter0.xhtml, a chapter the pack lacks, which makes it an
        // orphan.
        Files.writeString(new File(dir, "web 1001.xanedu").toPath(), "<?xml version=\"1.0\"?><root><packID>1001</packID>"
                + "<userName>bob</userName><userGUID>bob-tablet</userGUID><lastmodified>2024-01-05T14:30:00.000Z</lastmodified>"
                + "<href value=\"chapter1.xhtml\" itemTitle=\"Reading 1: The cell\">" + String.format(note, "bob-1", "note=\"See the nucleus\"")
                + "</href><href value=\"chapter0.xhtml\" itemTitle=\"Reading 0\">" + String.format(note, "bob-2", "") + "</href></root>");
        // A new page-load report makes the reader read the notes again and paint the
        // collaborator's highlight.
        js.pageLoadComplete("320|480|320|2");
        idle();
    }

    @Test
    public void collaboratorStickyOpensTheirNote() throws Exception {
        collaboratorNotes();
        // The collaborator note with note text gets a sticky, so the reader asks for its position.
        assertTrue(PageShadow.loaded.contains("javascript:Xan.getSetStickyPosition(0, 'bob-1')"));
        js.getSetStickyPosition("0|100|50");
        idle();
        click(reader.findViewById(R.id.miniSticky));
        assertEquals("See the nucleus", ((TextView) dialog().findViewById(R.id.sticky_collabText)).getText().toString());
        // The date line of the collaborator sticky ends with " by " followed by the userName from
        // the file.
        assertTrue(((TextView) dialog().findViewById(R.id.sticky_collabDateText)).getText().toString().endsWith(" by bob"));
    }

    @Test
    public void annotationListsShowArticlePackOrphanedAndCollaborators() throws Exception {
        XanNote mine = highlight();
        collaboratorNotes();
        clickMenu(R.id.btn_notes);
        Dialog notes = dialog();
        ListView collabs = notes.findViewById(R.id.collab_list);
        assertEquals(View.VISIBLE, notes.findViewById(R.id.rowCollaborators).getVisibility());
        assertEquals("bob", ((TextView) collabs.getAdapter().getView(0, null, collabs).findViewById(R.id.collab_name)).getText().toString());
        // Collaborator highlights are painted with the "highlight-user" style, not a local-user
        // colour.
        assertTrue(PageShadow.loaded.stream().anyMatch(u -> u.endsWith("'bob-1', 'highlight-user')")));
        PageShadow.loaded.clear();
        // Turning off the collaborator switch unpaints that collaborator's highlight and does not
        // paint it again.
        click(notes.findViewById(R.id.collab_switch));
        assertTrue(PageShadow.loaded.contains("javascript:Xan.removeHighlightsForIdStub2 ('bob-1')"));
        assertFalse(PageShadow.loaded.stream().anyMatch(u -> u.contains("'bob-1', 'highlight")));

        click(notes.findViewById(R.id.rowCoursePackHighlights));
        ListView list = notes.findViewById(R.id.highlight_comment_list);
        // The course-pack list starts with a chapter-title row, which is a plain String and not a
        // note.
        assertEquals("Reading 1: The cell", list.getAdapter().getItem(0));
        assertEquals(3, list.getAdapter().getCount());
        click(notes.findViewById(R.id.dialogTitleBack));

        // This row is only shown because the second collaborator note points to a chapter that is
        // not in the pack.
        assertEquals(View.VISIBLE, notes.findViewById(R.id.rowOrphanedHighlights).getVisibility());
        click(notes.findViewById(R.id.rowOrphanedHighlights));
        list = notes.findViewById(R.id.highlight_comment_list);
        assertEquals("bob-2", ((XanNote) list.getAdapter().getItem(1)).uniqueID);
        // Tapping an orphaned note cannot navigate, so a warning dialog is shown instead.
        clickRow(list, 1);
        assertEquals(reader.getString(R.string.orphaned_warning_dialog_message), message());
        click(notes.findViewById(R.id.dialogTitleBack));

        click(notes.findViewById(R.id.rowArticleHighlights));
        list = notes.findViewById(R.id.highlight_comment_list);
        assertEquals("bob-1", ((XanNote) list.getAdapter().getItem(1)).uniqueID);
        assertEquals(mine.uniqueID, ((XanNote) list.getAdapter().getItem(2)).uniqueID);
        // Tapping the local user's own highlight closes the notes dialog and moves to that
        // highlight's XPath.
        clickRow(list, 2);
        assertFalse(notes.isShowing());
        assertEquals("javascript:Xan.gotoXPath('" + P1 + "')", lastLoaded());
    }

    @Test
    public void masterNoteIsStoredAndOpensWithThePack() throws Exception {
        clickMenu(R.id.btn_notes);
        // The notes row opens the editor for the pack-wide master note.
        click(dialog().findViewById(R.id.rowNotes));
        EditText text = dialog().findViewById(R.id.localUserUberNote);
        text.requestFocus();
        text.setText("Read chapter 2 by Friday");
        // Dismissing the dialog stores the master note and its date.
        dialog().dismiss();
        idle();
        LocalUserNoteAgent agent = new LocalUserNoteAgent(reader);
        agent.populateLocalUserNotes("1001");
        assertEquals("Read chapter 2 by Friday", agent.getLocalUserMasterNote());
        // The stored date must lie within the last minute, which shows it was set at save time.
        assertTrue(Utils.xanDateToDate(agent.getLocalUserMasterNoteDate()).getTime() > System.currentTimeMillis() - 60000);

        // Reopening with OPEN_MASTER_NOTES true opens the master-note editor with the stored text
        // at launch.
        open(true);
        assertEquals("Read chapter 2 by Friday", ((EditText) dialog().findViewById(R.id.localUserUberNote)).getText().toString());
    }

    @Test
    public void packSearchListsHitsAndGoesToOne() throws Exception {
        clickMenu(R.id.btn_search);
        Dialog search = dialog();
        // a search without hits leaves the search button usable for the next one
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("quasar");
        click(search.findViewById(R.id.search_icon));
        // The search runs in the background, so the test waits for its no-results view.
        waitFor(() -> search.findViewById(R.id.no_search_results).getVisibility() == View.VISIBLE);
        assertTrue(search.findViewById(R.id.search_icon).isEnabled());
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("nucleus");
        click(search.findViewById(R.id.search_icon));
        ExpandableListView list = search.findViewById(R.id.expandable_search_list);
        // Waits until the results adapter is set and the list is shown.
        waitFor(() -> list.getExpandableListAdapter() != null && list.getVisibility() == View.VISIBLE);
        ExpandableListAdapter results = list.getExpandableListAdapter();
        // Hits are grouped, and the article group is not always first. It is found by its title,
        // and the other group is taken to be at index 1.
        int group = results.getGroup(0).equals(reader.getString(R.string.search_article_list)) ? 0 : 1;
        assertEquals(1, results.getChildrenCount(group));
        // ExpandableListView dispatches clicks by flat position, so the child's packed position is
        // converted before the click.
        list.performItemClick(results.getChildView(group, 0, true, null, list), list.getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(group, 0)), 0);
        idle();
        assertFalse(search.isShowing());
        assertEquals("javascript:Xan.gotoXPath('" + P1 + "')", lastLoaded());
    }

    /** Opens Action (menu btn_action) and picks a row of its home page. */
    Dialog action(int row) {
        clickMenu(R.id.btn_action);
        // The Action dialog; the row click below opens one of its pages.
        Dialog action = dialog();
        click(action.findViewById(row));
        return action;
    }

    Intent chosen() {
        // The reader wraps each share in a chooser; the intent that was really sent is its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareNotesSendsXaneduFileByMail() throws Exception {
        highlight();
        click(action(R.id.rowShareNotes).findViewById(R.id.share_email_button));
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/vnd.xanedu", send.getType());
        // The receiving app must be granted read access to the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("Notes from LocalUser for Intro Biology", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The URI's authority and path show the file was shared through the app's FileProvider
        // from external_files.
        assertEquals("com.SharedBook.fileprovider", uri.getAuthority());
        assertEquals("/external_files/LocalUser 1001.xanedu", uri.getPath());
        // The shared file is written to the app's external files folder and must contain the
        // highlight made above.
        String shared = Files.readString(new File(reader.getExternalFilesDir(null), "LocalUser 1001.xanedu").toPath());
        assertTrue(shared, shared.contains("highlightedText=\"living\""));
    }

    @Test
    public void actionMenuFollowsThePacksShareAndPrintRights() {
        SharedPreferences prefs = reader.getSharedPreferences("preferences", 0);
        // Per-pack flags, keyed by pack id, control the Action rows; turning off export hides only
        // the share row.
        prefs.edit().putBoolean("1001_content_is_exportable", false).commit();
        clickMenu(R.id.btn_action);
        assertEquals(View.GONE, dialog().findViewById(R.id.rowShareNotes).getVisibility());
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.rowPrint).getVisibility());
        dialog().dismiss();
        // With printing also turned off, nothing is left to offer, and the menu item shows a
        // warning dialog in place of the Action dialog.
        prefs.edit().putBoolean("1001_content_is_printable", false).commit();
        clickMenu(R.id.btn_action);
        assertEquals(reader.getString(R.string.action_warning_dialog_message), message());
    }

    @Test
    public void exportRowIsHiddenInThisFlavourAndItsPathMailsTheArticleZipped() throws Exception {
        highlight();
        clickMenu(R.id.btn_action);
        View export = dialog().findViewById(R.id.rowExportPdf);
        // The export row is hidden, but performClick still runs its listener, so its code path is
        // tested anyway.
        assertEquals(View.GONE, export.getVisibility());
        click(export);
        // Export starts by asking the script for the page HTML.
        assertEquals("javascript:Xan.grabHtml();", lastLoaded());
        // Sample page HTML with a painted highlight and one image; the image file must be bundled
        // into the zip.
        js.getHtmlFromPage("<body><div id=\"book\"><p>Every <span class=\"xan-hl highlight-localuser-00\">living</span> thing"
                + "<img src=\"images/cell.png\"/></p></div></body>");
        idle();
        click(dialog().findViewById(R.id.share_article_filter_button));
        click(dialog().findViewById(R.id.share_article_switch));
        click(dialog().findViewById(R.id.share_email_button));
        Intent send = chosen();
        assertEquals("application/zip", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The zip is written at the external storage root, with the chapter file name plus ".zip".
        assertEquals("/external/chapter1.xhtml.zip", uri.getPath());
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(Environment.getExternalStorageDirectory(), "chapter1.xhtml.zip"))) {
            zip.stream().forEach(e -> entries.add(e.getName()));
        }
        // Entries sit under a folder named after the chapter: the chapter, its image, and a notes
        // PDF named after the pack id.
        assertTrue(entries.toString(), entries.containsAll(List.of("chapter1.xhtml/chapter1.xhtml", "chapter1.xhtml/images/cell.png",
                "chapter1.xhtml/1001 Notes.pdf")));
    }

    @Test
    public void printHandsNotesPdfToPrintManager() throws Exception {
        highlight();
        Printer.job = null;
        click(action(R.id.rowPrint).findViewById(R.id.share_print_button));
        // The print button passes a job with this name to PrintManager and writes the notes PDF to
        // the external files folder.
        assertEquals("Xanedu Print Document", Printer.job);
        assertTrue(new File(reader.getExternalFilesDir(null), "1001 Notes.pdf").exists());
    }
}
