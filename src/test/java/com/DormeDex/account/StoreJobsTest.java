/*
 * Drives the account screen's two store menu items under Robolectric against the server started by
 * ServerStandIn. setUp signs in through ShelfFixture, builds AccountActivity and waits until the
 * XanModel singleton has registration info and its login, registration and pack-list flags are
 * clear, so menu clicks meet a settled screen. The menu helper clicks an item, checks which
 * activity was started for result and returns that intent. Each test then builds the target screen
 * from it, because Robolectric only records started activities.
 */
package com.DormeDex.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.DormeDex.R;
import com.DormeDex.ServerStandIn;
import com.DormeDex.ShelfFixture;
import com.DormeDex.model.XanModel;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCookieSyncManager;

/** Store jobs reached from the account screen: buy (packs for sale) and redeem key. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    private AccountActivity account;

    @Before
    public void setUp() throws Exception {
        ServerStandIn.start();
        Application app = ShelfFixture.reset();
        ShelfFixture.signIn(app);
        account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        XanModel m = XanModel.getInstance();
        ShelfFixture.waitFor(() -> m.getRegistrationInfo() != null && !m.isRegistrationInfoBusy() && !m.isLoginBusy()
                && !m.isRetrieveAvailableCoursepacksBusy());
    }

    /**
     * Reads the next intent started for result, so each call consumes one recorded start; the
     * returned intent keeps whatever extras the account screen put on it.
     */
    private Intent menu(int item, Class<?> expected) {
        shadowOf(account).clickMenuItem(item);
        Intent next = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void redeemItemOpensKeyScreenAndShowsServerRefusal() throws Exception {
        RedeemKeyActivity redeem = Robolectric.buildActivity(RedeemKeyActivity.class, menu(R.id.btn_redeem_key, RedeemKeyActivity.class)).setup().get();
        ((EditText) redeem.findViewById(R.id.keyEditText)).setText("ABCD-1234");
        redeem.findViewById(R.id.redeemButton).performClick();
        // The refusal arrives asynchronously, so the test waits for the redeem busy flag to clear
        // before it fetches the latest dialog.
        ShelfFixture.waitFor(() -> !XanModel.getInstance().isRedeemKeyBusy());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This key is not valid.", shadowOf(error).getMessage().toString());
    }

    @Test
    public void buyItemListsPacksForSaleAndBuyOpensStorefront() throws Exception {
        AvailableCoursepacksActivity store = Robolectric.buildActivity(AvailableCoursepacksActivity.class, menu(R.id.btn_buy, AvailableCoursepacksActivity.class)).setup().get();
        ShelfFixture.waitFor(() -> !XanModel.getInstance().isBuyAvailableCoursepacksBusy());
        ListView list = store.findViewById(R.id.coursepackListView);
        // Only one pack is offered for sale, so row 0 is the only row.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Organic Chemistry Readings", ((TextView) row.findViewById(R.id.coursepackTextView)).getText().toString());
        assertEquals("PackID: 1002", ((TextView) row.findViewById(R.id.coursePackIDTextView)).getText().toString());

        row.findViewById(R.id.buyButton).performClick();
        // The buy button starts the browser screen for result from the store activity and passes
        // the row's pack id as the CPID extra.
        Intent browser = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(XanBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("1002", browser.getStringExtra("CPID"));

        // as in a process where no reader has been opened: no cookie-sync manager yet
        Field instance = ShadowCookieSyncManager.class.getDeclaredField("sRef");
        instance.setAccessible(true);
        instance.set(null, null);
        XanBrowserActivity page = Robolectric.buildActivity(XanBrowserActivity.class, browser).setup().get();
        WebView web = page.findViewById(R.id.webView1);
        // The page loads a storefront address built from the CPID extra, so it ends in
        // PackId=1002.
        assertEquals("https://storefront.example/cgi-bin/cppurchase?ACTION=SELPACK&PackId=1002", shadowOf(web).getLastLoadedUrl());
    }
}
