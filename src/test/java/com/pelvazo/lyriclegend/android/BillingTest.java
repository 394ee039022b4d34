/*
 * Robolectric tests that call the activity's purchase methods and check two outputs: the request
 * Bundles the MarketBillingService object records, and the messages to the game, read from the
 * UnityPlayer log tag. setUp routes the market's bind intent to that object, so BillingService
 * binds to it in-process. Market broadcasts are simulated by sending them, letting BillingReceiver
 * start BillingService, then creating and starting that service by hand. The main looper is idled
 * after each step because bind callbacks and ResponseHandler's posts run there.
 */
package com.pelvazo.lyriclegend.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.MarketBillingService;
import com.tictocgames.pelvazo.lyriclegend.purchasing.BillingService;
import com.tictocgames.pelvazo.lyriclegend.purchasing.Consts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MarketBillingService market;
    private ActivityController<LyricLegendUnityPlayerActivity> controller;

    @Before
    public void setUp() {
        // The host's part: the market's bind intent reaches the stand-in.
        market = new MarketBillingService(app);
        // The intent must match the one BillingService binds with, in both action and package, or
        // the bind gets no service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE),
                new ComponentName(Consts.MARKET_PACKAGE, "MarketBillingService"), market);
        controller = Robolectric.buildActivity(LyricLegendUnityPlayerActivity.class).setup();
    }

    private static List<String> gameMessages() {
        // Robolectric clears the log between tests, so this list holds only the current test's
        // messages.
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private Bundle lastRequest() {
        return market.requests.get(market.requests.size() - 1);
    }

    // The host's part: runs the BillingService that the app started.
    private void runStartedService() {
        // Each call takes the next recorded intent off the list. Only the intent BillingReceiver
        // gave a component ends the loop.
        Intent intent = shadowOf(app).getNextStartedService();
        while (intent.getComponent() == null) {
            intent = shadowOf(app).getNextStartedService(); // passes over the market's bind intents
        }
        // A new BillingService, not the activity's. It finds earlier requests only through the
        // static sSentRequests, and it binds on its own before sending.
        Robolectric.buildService(BillingService.class, intent).create().startCommand(0, 1);
        shadowMainLooper().idle();
    }

    private void marketBroadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowMainLooper().idle();
        runStartedService();
    }

    @Test
    public void billingSupported() {
        // True means queued behind the bind. Idling connects the bind and sends
        // CHECK_BILLING_SUPPORTED.
        assertTrue(controller.get().PurchaseCheckSupported());
        shadowMainLooper().idle();
        assertEquals("CHECK_BILLING_SUPPORTED", lastRequest().getString("BILLING_REQUEST"));
        assertEquals(List.of("PurchaseObserver.OnBillingSupported true"), gameMessages());
    }

    @Test
    public void billingErrorPaths() {
        // Code 3 is not RESULT_OK's 0, so support is reported false.
        market.responseCode = Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE.ordinal();
        controller.get().PurchaseCheckSupported();
        market.responseCode = Consts.ResponseCode.RESULT_ITEM_UNAVAILABLE.ordinal();
        // With code 4 the market gives no buy page, so the purchase code reaches the game without
        // any broadcast. Both requests wait in one queue and report in order.
        controller.get().PurchaseServicePurchaseItem("uuid-1", "song.pack");
        shadowMainLooper().idle();
        assertEquals(List.of("PurchaseObserver.OnBillingSupported false",
                "PurchaseObserver.OnRequestPurchaseResponse {\"productId\":\"song.pack\",\"responseCode\":\"RESULT_ITEM_UNAVAILABLE\"}"),
                gameMessages());

        shadowOf(app).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
        assertFalse(Robolectric.buildActivity(LyricLegendUnityPlayerActivity.class).setup().get().PurchaseCheckSupported());
    }

    @Test
    public void purchase() {
        LyricLegendUnityPlayerActivity activity = controller.get();
        assertTrue(activity.PurchaseServicePurchaseItem("uuid-1", "song.pack"));
        shadowMainLooper().idle();
        assertEquals("song.pack", lastRequest().getString("ITEM_ID"));
        assertEquals("uuid-1", lastRequest().getString("DEVELOPER_PAYLOAD"));
        assertEquals(MarketBillingService.BUY_PAGE_ACTION, shadowOf(activity).getNextStartedActivity().getAction());

        // The market numbers REQUEST_ID by its count of recorded requests, so the purchase, being
        // the first, gets 1. The L keeps the id a long, and code 1 is RESULT_USER_CANCELED.
        marketBroadcast(new Intent(Consts.ACTION_RESPONSE_CODE).putExtra("request_id", 1L).putExtra("response_code", 1));
        assertEquals(List.of("PurchaseObserver.OnRequestPurchaseResponse {\"productId\":\"song.pack\",\"responseCode\":\"RESULT_USER_CANCELED\"}"),
                gameMessages());

        // The service built for this broadcast binds afresh, and the idle in runStartedService
        // sends its queued GET_PURCHASE_INFORMATION.
        marketBroadcast(new Intent(Consts.ACTION_NOTIFY).putExtra("notification_id", "n-1"));
        assertEquals("GET_PURCHASE_INFORMATION", lastRequest().getString("BILLING_REQUEST"));
        assertArrayEquals(new String[] { "n-1" }, lastRequest().getStringArray("NOTIFY_IDS"));
        assertTrue(lastRequest().containsKey("NONCE"));

        marketBroadcast(new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED)
                .putExtra("inapp_signed_data", "data-1").putExtra("inapp_signature", "sig-1"));
        // Index 1, because the cancel message above is still at index 0.
        assertEquals("PurchaseObserver.OnPurchaseStateChange {\"signedData\":\"data-1\",\"signature\":\"sig-1\"}",
                gameMessages().get(1));
    }

    @Test
    public void confirmNotification() {
        controller.get().PurchaseServiceConfirmNotification("n-7");
        runStartedService();
        assertEquals("CONFIRM_NOTIFICATIONS", lastRequest().getString("BILLING_REQUEST"));
        assertArrayEquals(new String[] { "n-7" }, lastRequest().getStringArray("NOTIFY_IDS"));
    }

    @Test
    public void noMessagesAfterDestroy() {
        controller.get().PurchaseServicePurchaseItem("uuid-1", "song.pack");
        shadowMainLooper().idle();
        controller.pause().stop().destroy();
        // Code 0 would be RESULT_OK. The empty list shows that no message reaches the game after
        // the activity is destroyed.
        marketBroadcast(new Intent(Consts.ACTION_RESPONSE_CODE).putExtra("request_id", 1L).putExtra("response_code", 0));
        assertEquals(List.of(), gameMessages());
    }
}
