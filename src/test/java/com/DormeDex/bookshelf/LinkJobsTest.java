package com.DormeDex.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.DormeDex.R;

import com.DormeDex.ServerStandIn;
import com.DormeDex.ShelfFixture;
import com.DormeDex.account.classes.XanCredentials;
import com.DormeDex.model.XanModel;
import com.DormeDex.reader.ReaderReadingTest;
import com.DormeDex.reader.XanEduReaderActivity;
import com.DormeDex.reader.classes.XanEduJavaScriptInterface;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs started from outside: a quick link with third-party login, DRM expiry. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderReadingTest.PageShadow.class)
public class LinkJobsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        ServerStandIn.start();
        app = ShelfFixture.reset();
        // the app has been opened before, signed out since
        app.getSharedPreferences("preferences", 0).edit().putBoolean("log_in_nag", true).commit();
    }

    @Test
    public void quickLinkSignsInThroughPartnerDownloadsPackAndGoesToShelf() throws Exception {
        // not on this device yet: downloaded with the app's download account, refused by DRM, devoured
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dormedex://1001?STUDENTID=S1001&REQ=token-1"));
        QuicklinkActivity quick = Robolectric.buildActivity(QuicklinkActivity.class, link).setup().get();
        // The test waits for the activity to finish so the login, download and DRM steps complete
        // before their results are checked.
        ShelfFixture.waitFor(() -> quick.isFinishing());
        assertEquals(BookshelfActivity.class.getName(), shadowOf(quick).getNextStartedActivity().getComponent().getClassName());
        // A new XanCredentials instance reads back the username and user id that the partner login
        // stored.
        XanCredentials creds = new XanCredentials(app);
        assertEquals("alice", creds.getUsername());
        assertEquals("4711", creds.getUserID());
        assertTrue(XanModel.getInstance().isLoggedIn());
        // The DRM refusal leaves two articles recorded for pack 1001.
        assertEquals(2, XanModel.getInstance().getDRMArticles("1001").size());
        BookshelfActivity shelf = Robolectric.buildActivity(BookshelfActivity.class).setup().get();
        ShelfFixture.waitFor(() -> !XanModel.getInstance().isMyXanEduInfoBusy());
        ListView list = shelf.findViewById(R.id.listViewBookshelf);
        assertEquals("1001", list.getAdapter().getView(0, null, list).findViewById(R.id.shelfBtn0).getTag());

        // on the shelf now: the next link to it goes straight to the shelf
        QuicklinkActivity again = Robolectric.buildActivity(QuicklinkActivity.class, link).setup().get();
        ShelfFixture.waitFor(() -> again.isFinishing());
        assertEquals(BookshelfActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPartnerLoginShowsErrorAndCancelGoesToShelf() throws Exception {
        // This link matches the accepted one except for STUDENTID, which the server refuses.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dormedex://1001?STUDENTID=S9999&REQ=token-1"));
        QuicklinkActivity quick = Robolectric.buildActivity(QuicklinkActivity.class, link).setup().get();
        ShelfFixture.waitFor(() -> !XanModel.getInstance().isThirdPartyLoginBusy());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error Verifying Credentials", shadowOf(error).getTitle().toString());
        // A refused login stores nothing, so the username reads back empty.
        assertEquals("", new XanCredentials(app).getUsername());
        // Cancelling the error dialog and then idling lets the cancel handling start the shelf and
        // finish the quick-link screen.
        error.cancel();
        ShelfFixture.idle();
        assertEquals(BookshelfActivity.class.getName(), shadowOf(quick).getNextStartedActivity().getComponent().getClassName());
        assertTrue(quick.isFinishing());
    }

    @Test
    public void drmRefusalMarksArticlesExpiredAndTocOpensFallbackPage() throws Exception {
        ShelfFixture.putPack(app, "1001");
        // A one-element array is a holder the lambda can write to. It starts at 1, so the wait
        // ends once the callback reports any other code.
        int[] drm = {1};
        XanModel.getInstance().startDRM((code, msg) -> drm[0] = code, "1001");
        ShelfFixture.waitFor(() -> drm[0] != 1);
        assertEquals(2, XanModel.getInstance().getDRMArticles("1001").size());

        String p = "com.DormeDex.reader.interfaces.Constants.";
        // The reader takes the pack id and its unpacked directory under epubs as extras.
        Intent open = new Intent(app, XanEduReaderActivity.class).putExtra(p + "ePubPackId", "1001")
                .putExtra(p + "ePubDir", new File(app.getDir("epubs", 0), "1001"));
        XanEduReaderActivity reader = Robolectric.buildActivity(XanEduReaderActivity.class, open).setup().get();
        WebView page = reader.findViewById(R.id.webView);
        ShelfFixture.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        reader.getActionBar().getCustomView().findViewById(R.id.btn_toc).performClick();
        // The table of contents opens as a dialog whose content view holds the ListView as its
        // first child. After tapping entry 0 and idling, drm_fallback.html must be the last loaded
        // page.
        ListView toc = (ListView) ((ViewGroup) reader.mTocDialog.findViewById(android.R.id.content)).getChildAt(0);
        toc.performItemClick(toc.getAdapter().getView(0, null, toc), 0, 0);
        ShelfFixture.idle();
        String fallback = shadowOf(page).getLastLoadedUrl();
        assertTrue(fallback, fallback.endsWith("/OEBPS/drm_fallback.html"));

        // the fallback page is not in the spine: the reader stays at its chapter, turns to the next and keeps its place
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        XanEduJavaScriptInterface js = (XanEduJavaScriptInterface) shadowOf(page).getJavascriptInterface("js_android_hook");
        // Layout is reported by hand through the js_android_hook interface before the right-page
        // turn.
        js.pageLoadComplete("320|480|320|1");
        ShelfFixture.idle();
        reader.onRightPageClick(null);
        ShelfFixture.idle();
        assertEquals("Reading 2: How cells divide", ((TextView) reader.findViewById(R.id.pageTitleLeft)).getText().toString());
        // Leaving through the bookshelf button keeps the place, so a second reader built from the
        // same intent opens at the chapter reached by the turn.
        reader.getActionBar().getCustomView().findViewById(R.id.btn_bookshelf).performClick();
        XanEduReaderActivity again = Robolectric.buildActivity(XanEduReaderActivity.class, open).setup().get();
        assertEquals("Reading 2: How cells divide", ((TextView) again.findViewById(R.id.pageTitleLeft)).getText().toString());
    }
}
