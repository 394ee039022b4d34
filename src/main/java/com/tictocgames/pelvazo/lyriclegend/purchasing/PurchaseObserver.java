/*
 * Base class the app extends to receive billing results. ResponseHandler posts each call to
 * mHandler, so the callbacks and startBuyPageActivity run on that handler's thread, and the buy
 * page starts from mActivity.
 */
package com.tictocgames.pelvazo.lyriclegend.purchasing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

/**
 * Receives the billing results, on the thread of the handler it was given, and starts the market's
 * buy page from its activity.
 */
public abstract class PurchaseObserver {
    private static final String TAG = "PurchaseObserver";
    private final Activity mActivity;
    /**
     * Package-private so ResponseHandler can post to it.
     */
    final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(String signedData, String signature);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);

    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        try {
            // A failure is only logged, so no observer callback reports that the buy page did not
            // open.
            mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Couldn't start the buy page", e);
        }
    }
}
