/*
 * Drives LoginSSO's WebView client directly: an https page start starts nothing, back with history
 * stays on the screen, and a page start with the app's scheme starts QuicklinkActivity with that
 * URI, returns RESULT_OK and finishes.
 */
package com.DormeDex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.DormeDex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginSsoQuicklinkTest {

    @Test
    public void appSchemePageEndsSsoAndStartsQuicklink() {
        Intent start = new Intent().putExtra("URL.FOR.LAUNCH", "https://sso.example/login");
        LoginSSO sso = Robolectric.buildActivity(LoginSSO.class, start).setup().get();
        WebView web = sso.findViewById(R.id.webview);

        // Robolectric's WebView loads no pages, so the test calls the client's onPageStarted
        // itself as if navigation happened.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://sso.example/step2", null);
        assertNull(shadowOf(sso).getNextStartedActivity());
        // back goes to the previous page of the sign-in and keeps the screen
        shadowOf(web).pushEntryToHistory("https://sso.example/login");
        shadowOf(web).pushEntryToHistory("https://sso.example/step2");
        // Two history entries let back step the WebView back instead of closing the screen.
        sso.onBackPressed();
        assertFalse(sso.isFinishing());

        shadowOf(web).getWebViewClient().onPageStarted(web, "dormedex://quicklink?cpid=42", null);
        Intent next = shadowOf(sso).getNextStartedActivity();
        assertEquals("com.DormeDex.bookshelf.QuicklinkActivity", next.getComponent().getClassName());
        // The whole app-scheme URI, query included, is passed on as the intent's data.
        assertEquals("dormedex://quicklink?cpid=42", next.getDataString());
        assertEquals(Activity.RESULT_OK, shadowOf(sso).getResultCode());
        assertTrue(sso.isFinishing());
    }
}
