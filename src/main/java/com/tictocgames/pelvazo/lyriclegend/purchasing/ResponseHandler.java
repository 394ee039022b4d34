/*
 * Holds at most one observer in a static field, which each register replaces, and hands it
 * BillingService's results. Every static method wraps its call in deliver, which posts it to the
 * observer's handler, so the call runs later on that handler's thread.
 */
package com.tictocgames.pelvazo.lyriclegend.purchasing;

import android.app.PendingIntent;
import android.content.Intent;

import java.util.function.Consumer;

/**
 * Hands BillingService's results to the registered PurchaseObserver. With none registered, nothing
 * is delivered.
 */
public class ResponseHandler {
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        sPurchaseObserver = null;
    }

    private static synchronized void deliver(Consumer<PurchaseObserver> call) {
        // Captured so the posted call reaches the observer registered at this moment, even if it
        // is unregistered before the handler runs.
        PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.mHandler.post(() -> call.accept(observer));
        }
    }

    static void checkBillingSupportedResponse(boolean supported) {
        deliver(observer -> observer.onBillingSupported(supported));
    }

    static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
        deliver(observer -> observer.startBuyPageActivity(pendingIntent, intent));
    }

    static void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
        deliver(observer -> observer.onRequestPurchaseResponse(request, responseCode));
    }

    static void purchaseStateChanged(String signedData, String signature) {
        deliver(observer -> observer.onPurchaseStateChange(signedData, signature));
    }
}
