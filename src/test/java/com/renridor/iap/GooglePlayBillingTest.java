/*
 * Tests GooglePlayBilling's static API against the in-memory PlayStore. The tests cover connecting
 * and reconnecting, product JSON, purchases, acknowledge, consume, pending purchases, setup
 * failures with retries, the legacy SKU path and logging. A dynamic proxy stands in for the game's
 * scripts: it records each callback and keeps its last first argument so JSON answers can be
 * parsed. The billing stub calls listeners at once, so every callback has arrived when the API
 * call returns. setUp clears GooglePlayBilling's static state and resets the store before every
 * test.
 */
package com.renridor.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.PlayStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {

    /** Held for good: the collector's finalize() on a lost instance would clear the state mid-test. */
    private static final GooglePlayBilling RESET = new GooglePlayBilling();
    /**
     * Holds the callbacks in arrival order as "Name(first argument)"; OnLog lines go to log
     * instead.
     */
    private final List<String> events = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    /**
     * Holds the first argument of the latest non-log callback as text; buy() and the JSON checks
     * parse it.
     */
    private String last;
    /** The game scripts' side: each callback is recorded as "Name(first argument)", OnLog apart. */
    private final GooglePlayBillingProxy proxy = (GooglePlayBillingProxy) Proxy.newProxyInstance(
            GooglePlayBillingProxy.class.getClassLoader(), new Class<?>[] { GooglePlayBillingProxy.class },
            (self, method, args) -> {
                if (method.getName().equals("OnLog")) {
                    log.add((String) args[0]);
                } else {
                    // String.valueOf turns an int code or a boolean into text; for example, a
                    // cancelled purchase records OnPurchaseFailure(1).
                    last = String.valueOf(args[0]);
                    events.add(method.getName() + "(" + last + ")");
                }
                return null;
            });
    private Activity activity;

    @Before
    public void setUp() {
        // Clears the static connection state the previous test left, so each test begins
        // uninitialized.
        RESET.finalize();
        // Empties the catalogue and purchases; the two products are given different currencies so
        // the second one's own fields can be told apart.
        PlayStore.reset();
        PlayStore.addProduct("coins_100", "$0.99", 990000L, "USD");
        PlayStore.addProduct("coins_500", "€3.99", 3990000L, "EUR");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void initialize(boolean logging) {
        GooglePlayBilling.Initialize(activity, activity, proxy, logging);
    }

    private String lastEvent() {
        return events.get(events.size() - 1);
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** Buys productId with the store set to paid and returns the receipt. */
    private JsonObject buy(String productId) {
        GooglePlayBilling.InitializeProducts(productId);
        PlayStore.setPaid(true);
        GooglePlayBilling.InitiatePurchase(productId);
        // If the purchase had failed, last would hold a bare code, and getAsJsonObject would throw
        // here instead of returning a receipt.
        return json(last).getAsJsonArray("purchases").get(0).getAsJsonObject();
    }

    /**
     * The products come back in request order; the second carries micros 3990000 for €3.99 and
     * currency EUR.
     */
    private void assertProducts() {
        GooglePlayBilling.InitializeProducts("coins_100,coins_500");
        JsonArray skus = json(last).getAsJsonArray("skus");
        assertEquals(2, skus.size());
        JsonObject second = skus.get(1).getAsJsonObject();
        assertEquals("coins_100", skus.get(0).getAsJsonObject().get("productId").getAsString());
        assertEquals("coins_500", second.get("productId").getAsString());
        assertEquals("€3.99", second.get("price").getAsString());
        assertEquals(3990000L, second.get("price_amount_micro").getAsLong());
        assertEquals("EUR", second.get("price_currency_code").getAsString());
    }

    @Test
    public void connectsDisconnectsAndReinitializes() {
        initialize(false);
        // The connection change is reported before the initialize result.
        assertEquals(List.of("OnConnectionStateChanged(true)", "OnInitializeComplete(OK)"), events);
        assertTrue(GooglePlayBilling.IsInitialized() && GooglePlayBilling.IsConnected());

        GooglePlayBilling.Disconnect();
        assertFalse(GooglePlayBilling.IsConnected());

        GooglePlayBilling.ReInitialize();
        // Index 2, because ReInitialize connects again after the first two events.
        assertEquals("OnConnectionStateChanged(true)", events.get(2));
        assertEquals("OnInitializeComplete(OK)", lastEvent());
        assertTrue(GooglePlayBilling.IsConnected());
    }

    @Test
    public void initializeProductsAnswersTheProductsJson() {
        initialize(false);
        assertProducts();
    }

    @Test
    public void purchaseFailsUnpaidAndCompletesWithAReceiptWhenPaid() {
        initialize(false);
        GooglePlayBilling.InitializeProducts("coins_100");
        GooglePlayBilling.InitiatePurchase("coins_100");
        // After reset the store is unpaid, so the flow reports USER_CANCELED, which is 1.
        assertEquals("OnPurchaseFailure(" + BillingResponseCode.USER_CANCELED + ")", lastEvent());

        JsonObject receipt = buy("coins_100");
        assertEquals("GooglePlay", receipt.get("Store").getAsString());
        assertEquals("coins_100", receipt.get("productId").getAsString());
        assertEquals(1, receipt.get("purchaseState").getAsInt());
        JsonObject original = json(receipt.get("originalJson").getAsString());
        assertEquals("coins_100", original.get("productId").getAsString());
        // The receipt's TransactionID equals purchaseToken inside originalJson, and later tests
        // pass it as the token for acknowledge and consume.
        assertEquals(receipt.get("TransactionID").getAsString(), original.get("purchaseToken").getAsString());
    }

    @Test
    public void acknowledgesAnOwnedPurchase() {
        initialize(false);
        String token = buy("coins_100").get("TransactionID").getAsString();
        GooglePlayBilling.AcknowledgePurchase(token);
        // Acknowledge completes with an empty message, hence the empty brackets.
        assertEquals("OnAcknowledgePurchaseComplete()", lastEvent());
    }

    @Test
    public void consumesAnOwnedPurchase() {
        initialize(false);
        String token = buy("coins_500").get("TransactionID").getAsString();
        GooglePlayBilling.ConsumePurchase(token);
        // Consume completes with the consumed token as its argument.
        assertEquals("OnConsumeComplete(" + token + ")", lastEvent());
    }

    @Test
    public void listsPendingPurchases() {
        initialize(false);
        String token = buy("coins_100").get("TransactionID").getAsString();
        // The purchase stays owned until it is consumed, so it is listed here.
        GooglePlayBilling.GetPendingPurchases();
        JsonArray purchases = json(last).getAsJsonArray("purchases");
        assertEquals(1, purchases.size());
        assertEquals(token, purchases.get(0).getAsJsonObject().get("TransactionID").getAsString());
    }

    @Test
    public void setupFailuresAreReportedOrRetriedUpToTheLimit() {
        // Reported as a single OnInitializeFailure with -1026, one of GooglePlayBilling's own
        // codes, and the client stays disconnected.
        PlayStore.setSetupResponse(BillingResponseCode.BILLING_UNAVAILABLE);
        initialize(false);
        assertEquals(List.of("OnInitializeFailure(-1026)"), events);
        assertFalse(GooglePlayBilling.IsConnected());

        // State is cleared again so the second Initialize really starts a connection.
        RESET.finalize();
        events.clear();
        // With response 6 and logging on, 21 setup results are logged before the same -1026
        // failure is given.
        PlayStore.setSetupResponse(6);
        initialize(true);
        assertEquals(List.of("OnInitializeFailure(-1026)"), events);
        assertEquals(21, log.stream().filter(m -> m.contains("onBillingSetupFinished")).count());
    }

    @Test
    public void aSecondInitializeAnswersOkWithoutConnectingAgain() {
        initialize(true);
        // The second call only answers OK: one setup is logged and there is no second connection
        // event.
        initialize(true);
        assertEquals(List.of("OnConnectionStateChanged(true)", "OnInitializeComplete(OK)", "OnInitializeComplete(OK)"),
                events);
        assertEquals(1, log.stream().filter(m -> m.contains("onBillingSetupFinished")).count());
    }

    @Test
    public void legacyFormatGivesTheSameJsonAndStillLaunchesPurchases() {
        // The store now reports product details as unsupported, so products are fetched through
        // the SKU path; the JSON must match the other path field for field.
        PlayStore.setProductDetailsSupported(false);
        initialize(false);
        assertProducts();
        GooglePlayBilling.InitiatePurchase("coins_500");
        assertEquals("OnPurchaseFailure(" + BillingResponseCode.USER_CANCELED + ")", lastEvent());
    }

    @Test
    public void unknownProductsAndTokensReachTheFailureCallbacks() {
        initialize(false);
        // never_queried was never fetched, so it fails with ITEM_UNAVAILABLE (4); the unknown
        // token fails both acknowledge and consume with ITEM_NOT_OWNED (8).
        GooglePlayBilling.InitiatePurchase("never_queried");
        GooglePlayBilling.AcknowledgePurchase("no-such-token");
        GooglePlayBilling.ConsumePurchase("no-such-token");
        // subList starts at 2 because events 0 and 1 are the connection and initialize pair.
        assertEquals(List.of("OnPurchaseFailure(" + BillingResponseCode.ITEM_UNAVAILABLE + ")",
                "OnAcknowledgePurchaseFailure(" + BillingResponseCode.ITEM_NOT_OWNED + ")",
                "OnConsumeFailure(" + BillingResponseCode.ITEM_NOT_OWNED + ")"), events.subList(2, 5));
    }

    @Test
    public void logIsHeardOnlyWhileLoggingIsOn() {
        initialize(false);
        GooglePlayBilling.InitializeProducts("coins_100");
        // With logging off, no OnLog call reaches the proxy.
        assertTrue(log.isEmpty());

        // Calling Initialize again with logging on makes log lines heard even though the client is
        // already connected.
        initialize(true);
        GooglePlayBilling.InitializeProducts("coins_100");
        assertTrue(log.contains("[GooglePlayBilling - Native] InitializeProducts() - INVOKED"));
    }
}
