/*
 * Tests reading an XHTML chapter of pack 1001: opening it, page turns and the scrubber, the table
 * of contents and magic back, returning to the shelf, font size, image zoom, links, assessments
 * and video fullscreen. PageShadow replaces the web view's loadUrl and getUrl. It records every
 * loaded URL in a static list, which ReaderNotesTest also uses, and reports the last
 * non-javascript URL as the page. Each test puts the pack on a reset shelf. open() builds the
 * reader and waits for its first load, then pageLoaded and laidOut send the page script's
 * callbacks through js_android_hook. Checks mostly read lastUrl, the newest URL of any kind.
 */
package com.DormeDex.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.*;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.DormeDex.R;
import com.DormeDex.ServerStandIn;
import com.DormeDex.ShelfFixture;
import com.DormeDex.model.XanModel;
import com.DormeDex.model.XanServer;
import com.DormeDex.reader.classes.XanEduJavaScriptInterface;
import com.DormeDex.reader.classes.helpers.ImageManipulateView;

import java.io.File;
import java.net.HttpCookie;
import java.net.URI;
import java.nio.file.*;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Reading an XHTML chapter of pack 1001 (devoured from the stand-in server's data); the page script's calls are made on js_android_hook. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderReadingTest.PageShadow.class)
public class ReaderReadingTest {
    /** As a real web view, keeps its page URL while javascript: URLs are loaded into it; lists what is loaded. */
    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        /**
         * Static and shared by every test that uses this shadow, so it must be cleared at the
         * start of each test.
         */
        public static final java.util.List<String> loaded = new java.util.ArrayList<>();
        /**
         * Stays null until a non-javascript URL is loaded.
         */
        private String page;

        @Implementation
        protected void loadUrl(String url) {
            loaded.add(url);
            // A javascript: URL runs script in the current page without replacing it, so it must
            // not change the page URL that getUrl reports.
            if (!url.startsWith("javascript:")) page = url;
            // Calling the Robolectric shadow keeps its last-loaded-URL record up to date, which
            // lastUrl() relies on.
            super.loadUrl(url);
        }

        @Implementation
        protected String getUrl() {
            return page;
        }
    }

    private final Application app = org.robolectric.RuntimeEnvironment.getApplication();
    private final File packDir = new File(app.getDir("epubs", Context.MODE_PRIVATE), "1001");
    /**
     * The URL the reader is expected to load for the first chapter.
     */
    private final String chapterUrl = "file://" + new File(packDir, "OEBPS/chapter1.xhtml").getPath();
    private XanEduReaderActivity reader;
    private WebView web;
    private XanEduJavaScriptInterface js;

    @Before
    public void packOnShelf() throws Exception {
        ShelfFixture.reset();
        ShelfFixture.putPack(app, "1001");
        // Clears the shared URL list so that each test only sees its own loads.
        PageShadow.loaded.clear();
    }

    /** Starts the reader with the extras BookshelfActivity puts in, until the chapter file is loaded. */
    private void open() throws Exception {
        Intent intent = new Intent(app, XanEduReaderActivity.class)
                .putExtra("com.DormeDex.reader.interfaces.Constants.ePubDir", packDir)
                .putExtra("com.DormeDex.reader.interfaces.Constants.ePubUUID", (String) null)
                .putExtra("com.DormeDex.reader.interfaces.Constants.ePubPackId", "1001")
                .putExtra("com.DormeDex.reader.interfaces.Constants.OPEN_MASTER_NOTES", false);
        reader = Robolectric.buildActivity(XanEduReaderActivity.class, intent).setup().get();
        web = reader.findViewById(R.id.webView);
        // The chapter is loaded asynchronously; the first recorded URL marks the load.
        ShelfFixture.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        js = (XanEduJavaScriptInterface) shadowOf(web).getJavascriptInterface("js_android_hook");
    }

    /** The web view finished the page and the page script laid it out in 5 columns. */
    private void pageLoaded() {
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        // Layout report whose last field is 5 columns, so each column is 20% of the chapter:
        // column 1 shows 20% and column 4 shows 80%.
        js.pageLoadComplete("320|480|320|5");
        idle();
    }

    private void laidOut() {
        pageLoaded();
        // Column 0 on screen completes the handshake the reader waits for before showing its
        // position.
        js.didGoToColumn("0");
        idle();
    }

    @Test
    public void opensXhtmlChapterOfPackOnShelf() throws Exception {
        assertEquals("Intro Biology", XanModel.getInstance().getBookshelfItem("1001").getTitleName());
        ServerStandIn.start();
        // Signs in against the server started above before opening, so the reader opens as a
        // signed-in user.
        ShelfFixture.signIn(app);
        open();
        Dialog spinner = ShadowDialog.getLatestDialog();
        // The loading spinner closes once the chapter is ready.
        ShelfFixture.waitFor(() -> !spinner.isShowing());
        assertEquals(chapterUrl, web.getUrl());
        String html = new String(Files.readAllBytes(new File(packDir, "OEBPS/chapter1.xhtml").toPath()));
        // The chapter file on disk includes the reader's script tag and the book div that the
        // script works in.
        assertTrue(html.contains("src=\"xanedu_js/xanedu-coursepack-android.js\"") && html.contains("<div id=\"book\">"));
        assertTrue(new File(packDir, "OEBPS/xanedu_js/xanedu-coursepack-android.js").isFile());
        PageShadow.loaded.clear();
        laidOut();
        // The reader's first reaction to the layout report is to load the script's
        // pageLoadComplete call.
        assertTrue(PageShadow.loaded.get(0).startsWith("javascript:Xan.pageLoadComplete("));
        // With no saved place, the reader goes to the start of the book div.
        assertTrue(PageShadow.loaded.contains("javascript:Xan.gotoXPath('/HTML[1]/BODY[1]/DIV[1]')"));
        assertTrue(PageShadow.loaded.contains("javascript:Xan.findLeftMostOnScreenElementXpath()"));
        assertEquals("Reading 1: The cell", text(R.id.pageTitleLeft));
        assertEquals("0%", text(R.id.pageAndTotalPageLeft));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.seekBar).getVisibility());
    }

    @Test
    public void pageTurnsAndScrubber() throws Exception {
        open();
        laidOut();
        click("Prev");
        // At the first column of the first reading, Prev only shows a toast.
        assertEquals("Already at First Page of Pack", ShadowToast.getTextOfLatestToast());
        click("Next");
        // Next asks the script to show column 1, and the position moves to 20%.
        assertEquals("javascript:Xan.pageRight(1)", lastUrl());
        assertEquals("20%", text(R.id.pageAndTotalPageLeft));
        SeekBar scrubber = reader.findViewById(R.id.seekBar);
        assertEquals(20, scrubber.getProgress());
        js.onPageRight();
        // The left-most element query runs after a delay following onPageRight, so the clock is
        // moved on by 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("javascript:Xan.findLeftMostOnScreenElementXpath()", lastUrl());
        click("Prev");
        assertEquals("javascript:Xan.pageLeft(0)", lastUrl());
        assertEquals("0%", text(R.id.pageAndTotalPageLeft));

        SeekBar.OnSeekBarChangeListener listener = shadowOf(scrubber).getOnSeekBarChangeListener();
        // 60 % of 5 columns is column 3 (as a double, 0.6 lies just below 0.6)
        listener.onStartTrackingTouch(scrubber);
        scrubber.setProgress(60);
        listener.onStopTrackingTouch(scrubber);
        idle();
        assertEquals("javascript:Xan.gotoColumn(3)", lastUrl());
        listener.onStartTrackingTouch(scrubber);
        scrubber.setProgress(80);
        // While dragging, the change callback shows the percentage bubble with the current value.
        listener.onProgressChanged(scrubber, 80, true);
        idle();
        assertEquals("80%", text(R.id.pagePercentBubble));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.pagePercentBubble).getVisibility());
        // Releasing at 80% goes to column 4 and hides the bubble.
        listener.onStopTrackingTouch(scrubber);
        idle();
        assertEquals("javascript:Xan.gotoColumn(4)", lastUrl());
        assertEquals(View.INVISIBLE, reader.findViewById(R.id.pagePercentBubble).getVisibility());
        // The shown position is only updated once the script confirms the column.
        js.didGoToColumn("4");
        idle();
        assertEquals("80%", text(R.id.pageAndTotalPageLeft));

        // Next on the last column moves to the second reading, which is shown in display_view
        // while the web view is hidden.
        click("Next");
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.display_view).getVisibility());
        assertEquals("Reading 2: How cells divide", text(R.id.pageTitleLeft));
        click("Prev");
        // Prev from the second reading reloads the chapter file.
        assertEquals(chapterUrl, lastUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        pageLoaded();
        // After the reload, the reader goes back to the column where the chapter was left.
        assertEquals("javascript:Xan.gotoColumn(4)", lastUrl());
    }

    @Test
    public void tableOfContentsAndMagicBack() throws Exception {
        open();
        laidOut();
        click("Next");
        // The reported left-most element becomes the saved place that magic back returns to.
        js.getLeftMostElementXPath("/HTML[1]/BODY[1]/DIV[1]/P[2]");
        idle();
        View magicBack = bar(R.id.btn_magic_back);
        // Page turns alone do not enable magic back.
        assertFalse(magicBack.isEnabled());

        bar(R.id.btn_toc).performClick();
        idle();
        Dialog toc = ShadowDialog.getLatestDialog();
        ListView list = (ListView) ((ViewGroup) toc.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Reading 1: The cell", ((TextView) row.findViewById(R.id.toc_entry)).getText().toString());
        // Picking the first entry closes the table of contents and reloads its chapter.
        list.performItemClick(row, 0, 0);
        idle();
        assertFalse(toc.isShowing());
        assertEquals(chapterUrl, lastUrl());
        laidOut();
        assertEquals("0%", text(R.id.pageAndTotalPageLeft));
        // A jump from the table of contents enables magic back.
        assertTrue(magicBack.isEnabled());

        magicBack.performClick();
        idle();
        // Magic back returns to the place saved before the jump and is then turned off again.
        assertEquals("javascript:Xan.gotoXPath('/HTML[1]/BODY[1]/DIV[1]/P[2]')", lastUrl());
        assertFalse(magicBack.isEnabled());

        // An in-page anchor jump also goes to its XPath and saves the old place for magic back.
        js.anchorClicked("/HTML[1]/BODY[1]/DIV[1]/H1[1]");
        idle();
        assertEquals("javascript:Xan.gotoXPath('/HTML[1]/BODY[1]/DIV[1]/H1[1]')", lastUrl());
        assertTrue(magicBack.isEnabled());
    }

    @Test
    public void backToBookshelfKeepsThePlace() throws Exception {
        open();
        laidOut();
        click("Next");
        js.getLeftMostElementXPath("/HTML[1]/BODY[1]/DIV[1]/P[2]");
        idle();
        bar(R.id.btn_bookshelf).performClick();
        // Leaving for the shelf finishes the reader and stores readerActive as false.
        assertTrue(reader.isFinishing());
        assertFalse(app.getSharedPreferences("preferences", 0).getBoolean("com.DormeDex.reader.interfaces.Constants.readerActive", true));

        open();
        pageLoaded();
        // On reopening, the reader goes back to the element saved before leaving.
        assertEquals("javascript:Xan.gotoXPath('/HTML[1]/BODY[1]/DIV[1]/P[2]')", lastUrl());
    }

    @Test
    public void fontSize() throws Exception {
        open();
        laidOut();
        assertEquals(WebSettings.TextSize.NORMAL, web.getSettings().getTextSize());
        shadowOf(reader).clickMenuItem(R.id.btn_font_large);
        idle();
        // A font change updates the web view's text size and reloads the page once.
        assertEquals(WebSettings.TextSize.LARGER, web.getSettings().getTextSize());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        laidOut();
        shadowOf(reader).clickMenuItem(R.id.btn_font_small);
        // Two steps down from LARGER end at SMALLER.
        shadowOf(reader).clickMenuItem(R.id.btn_font_small);
        idle();
        assertEquals(WebSettings.TextSize.SMALLER, web.getSettings().getTextSize());
        open();
        // The chosen size is restored when the reader opens again.
        assertEquals(WebSettings.TextSize.SMALLER, web.getSettings().getTextSize());
    }

    @Test
    public void imageZoom() throws Exception {
        open();
        laidOut();
        String image = "file://" + new File(packDir, "OEBPS/images/cell.png").getPath();
        // Makes a hit test report an image at the pack's image file URL.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        // A touch before the long click gives the reader a touch position, as a real gesture
        // would.
        shadowOf(web).getOnTouchListener().onTouch(web, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageManipulateView view = (ImageManipulateView) dialog.findViewById(R.id.image);
        // The dialog shows the pack's image; its width of 16 comes from that image file.
        assertEquals(16, view.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void linksInContent() throws Exception {
        open();
        laidOut();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Web links are handled by the reader, which opens them in a browser with ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.org/cells"));
        Intent browser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/cells", browser.getDataString());
        // mailto links become an ACTION_SEND intent with the address and subject taken from the
        // link.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:prof@example.edu?subject=Cells"));
        Intent mail = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"prof@example.edu"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Cells", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // A link to a PDF file in the pack opens it in display_view and enables magic back.
        assertTrue(client.shouldOverrideUrlLoading(web, "file://" + new File(packDir, "OEBPS/article.pdf").getPath()));
        idle();
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.display_view).getVisibility());
        assertTrue(bar(R.id.btn_magic_back).isEnabled());
    }

    @Test
    public void assessmentLinkOpensAssessmentWithSessionCookie() throws Exception {
        open();
        laidOut();
        String quiz = "https://main.readerhost.example/diyint/retrieveAssessment?quiz=cells-1";
        // Assessment links are handled by the reader and open AssessmentActivity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, quiz));
        idle();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        String url = intent.getStringExtra("com.DormeDex.reader.interfaces.Constants.OPEN_ASSESSMENT_URL");
        // The assessment page URL wraps the original link and adds the pack id.
        assertEquals(XanServer.URL_ASSESSMENTS + "?url=" + quiz + "&pack_id=1001", url);

        HttpCookie session = new HttpCookie("SESSION", "s-4711");
        session.setDomain("sync.readerhost.example");
        XanServer.mCookies.add(new URI("https://sync.readerhost.example/"), session);
        // Starting the assessment with a session cookie in XanServer.mCookies must pass that
        // cookie to the web view's CookieManager.
        AssessmentActivity assessment = Robolectric.buildActivity(AssessmentActivity.class, intent).setup().get();
        WebView page = assessment.findViewById(R.id.assessmentWebView);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie("https://sync.readerhost.example/").contains("SESSION=s-4711"));
    }

    @Test
    public void videoFullscreenHidesActionBar() throws Exception {
        open();
        laidOut();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        boolean[] hidden = {false};
        // The callback records whether the reader ends the custom view when it is hidden.
        chrome.onShowCustomView(new View(reader), () -> hidden[0] = true);
        assertFalse(reader.getActionBar().isShowing());
        // Fullscreen video hides the action bar and sets the window's fullscreen flag.
        assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The video view is added to videoLayout.
        assertEquals(1, ((ViewGroup) reader.findViewById(R.id.videoLayout)).getChildCount());
        chrome.onHideCustomView();
        idle();
        assertTrue(hidden[0]);
        assertTrue(reader.getActionBar().isShowing());
        // Hiding the video restores the action bar and clears the fullscreen flag.
        assertEquals(0, reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private String lastUrl() {
        // Robolectric's last loaded URL, which can be a javascript: call or a page URL.
        return shadowOf(web).getLastLoadedUrl();
    }

    private View bar(int id) {
        // Items of the reader's custom action bar view.
        return reader.getActionBar().getCustomView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    private void click(String label) {
        // Clicks the first view, in depth-first order, whose text equals the label. It throws
        // NullPointerException if no view has that text.
        find(reader.getWindow().getDecorView(), label).performClick();
        idle();
    }

    private static View find(View v, String label) {
        // Checks a view before its children; contentEquals compares the label with any
        // CharSequence text.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    private static void idle() {
        // Runs the work posted through ShelfFixture.idle, as the other tests do.
        ShelfFixture.idle();
    }
}
