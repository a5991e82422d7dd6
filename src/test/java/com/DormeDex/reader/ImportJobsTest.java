/*
 * Tests two screens that receive files: XaneduFileActivity, which gets a .xanedu notes file
 * through ACTION_VIEW, and EPubDevouringActivity, which gets the path of a zipped pack. notesFile
 * writes a small XML notes file stamped with the current time, and open() hands it to the
 * importer. The tests then check the toast, the started reader intent and the copy kept under
 * xan_notes on external storage. The devouring test passes the unpacking result to
 * AccountActivity's onActivityResult and checks that the pack lands in the model.
 */
package com.DormeDex.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.DormeDex.ShelfFixture;
import com.DormeDex.account.AccountActivity;
import com.DormeDex.model.XanModel;
import com.DormeDex.reader.utils.Utils;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Files handed to the app: a .xanedu notes file for a pack on the shelf, an ePub for the devouring screen. */
@RunWith(RobolectricTestRunner.class)
public class ImportJobsTest {
    /**
     * Each extra key is this prefix plus a short name.
     */
    private static final String P = "com.DormeDex.reader.interfaces.Constants.";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ShelfFixture.reset();
    }

    @Test
    public void notesFileForShelvedPackIsKeptAndOpensTheReader() throws Exception {
        ShelfFixture.putPack(app, "1001");
        File notes = notesFile("1001");
        Activity importer = open(notes);

        assertTrue(importer.isFinishing());
        Intent reader = shadowOf(importer).getNextStartedActivity();
        assertEquals(XanEduReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1001", reader.getStringExtra(P + "ePubPackId"));
        File kept = new File(Environment.getExternalStorageDirectory(), "xan_notes/" + notes.getName());
        // The kept copy must match the imported file byte for byte.
        assertEquals(new String(Files.readAllBytes(notes.toPath())), new String(Files.readAllBytes(kept.toPath())));
    }

    @Test
    public void notesForPackNotOnShelfOrNotNewerThanKeptCopyAreRefused() throws Exception {
        ShelfFixture.putPack(app, "1001");
        // Pack 1002 is not on the shelf, so the importer only shows a toast and starts no
        // activity.
        Activity importer = open(notesFile("1002"));
        ShelfFixture.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("you do not have the EPub"));
        assertNull(shadowOf(importer).getNextStartedActivity());

        File notes = notesFile("1001");
        // The same file is imported twice: the first import is accepted, and the second is refused
        // because its lastmodified stamp is no newer than the kept copy.
        assertNotNull(shadowOf(open(notes)).getNextStartedActivity());
        importer = open(notes);
        ShelfFixture.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This version of notes file is older"));
        assertNull(shadowOf(importer).getNextStartedActivity());
    }

    /** Bob's notes file for the pack, as a mail app hands it over. */
    private File notesFile(String cpid) throws Exception {
        // Both lastmodified and creationDate use the app's date format from
        // Utils.dateInMillisToXanDate.
        String now = Utils.dateInMillisToXanDate(System.currentTimeMillis());
        // The file is placed in a Download folder under the parent of the cache directory.
        File notes = new File(app.getCacheDir().getParentFile(), "Download/Bob notes " + cpid + ".xanedu");
        notes.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(notes)) {
            w.write("<root><packID>" + cpid + "</packID><userName>Bob</userName><userGUID>guid-of-bob</userGUID><lastmodified>" + now
                    + "</lastmodified><href value=\"chapter1.xhtml\" itemTitle=\"Reading 1\"><note uniqueID=\"n1\" userID=\"4712\""
                    + " startXPath=\"/HTML[1]/BODY[1]/P[1]\" startOffset=\"0\" endXPath=\"/HTML[1]/BODY[1]/P[1]\" endOffset=\"5\""
                    + " highlightedText=\"Every\" creationDate=\"" + now + "\"/></href></root>");
        }
        return notes;
    }

    private Activity open(File notes) {
        return Robolectric.buildActivity(XaneduFileActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(notes))).setup().get();
    }

    @Test
    public void devouringScreenUnpacksEpubAndReturnsWhatAccountScreenReads() throws Exception {
        File epub = new File(app.getDir("ePubTemp", 0), "1001.epub");
        // ShelfFixture zips pack 1001 into ePubTemp, and that file's path goes in the epubfilepath
        // extra.
        ShelfFixture.zipPack("1001", epub);
        ActivityController<EPubDevouringActivity> screen = Robolectric.buildActivity(EPubDevouringActivity.class,
                new Intent(app, EPubDevouringActivity.class).putExtra("epubfilepath", epub.getPath())).setup();
        ShelfFixture.waitFor(() -> screen.get().isFinishing());

        // The screen finishes with RESULT_OK and an intent naming the pack id, the title, the
        // cover art file and the unpacked directory, which must contain OEBPS/chapter1.xhtml.
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        Intent result = shadowOf(screen.get()).getResultIntent();
        assertEquals("1001", result.getStringExtra(P + "ePubPackId"));
        assertEquals("Intro Biology", result.getStringExtra(P + "title"));
        assertTrue(((File) result.getSerializableExtra(P + "ePubCoverArt")).isFile());
        assertTrue(new File((File) result.getSerializableExtra(P + "ePubDir"), "OEBPS/chapter1.xhtml").isFile());

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Handing the result to the account screen puts the pack in the model with the title from
        // the result.
        shadowOf(account).callOnActivityResult(0x29c, Activity.RESULT_OK, result);
        assertEquals("Intro Biology", XanModel.getInstance().getBookshelfItem("1001").getTitleName());
    }
}
