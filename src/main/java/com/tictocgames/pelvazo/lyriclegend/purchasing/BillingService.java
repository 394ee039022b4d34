/*
 * Sends in-app billing requests to the market's binder service and turns the market's broadcasts
 * into further requests or results. Each request is a BillingRequest subclass. runRequest sends it
 * at once when mService is set; otherwise it binds and queues the request in mPendingRequests,
 * which onServiceConnected drains in order. A request whose run returns a non-negative id stays in
 * the static sSentRequests until a RESPONSE_CODE broadcast, arriving through onStartCommand, takes
 * it back out and hands it the code. Results leave only through ResponseHandler's static methods.
 */
package com.tictocgames.pelvazo.lyriclegend.purchasing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.tictocgames.pelvazo.lyriclegend.purchasing.Consts.ResponseCode;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Sends billing requests to the market's billing service, binding to it on the first request, and
 * handles the market's broadcasts that BillingReceiver hands it. The activity also uses it as a
 * plain object, after setContext.
 */
public class BillingService extends Service implements ServiceConnection {
    private static final String TAG = "BillingService";
    private static final SecureRandom RANDOM = new SecureRandom();

    // Sent requests by request id, from every instance: the market's RESPONSE_CODE broadcast
    // reaches the started service, not always the object that sent the request.
    private static final HashMap<Long, BillingRequest> sSentRequests = new HashMap<>();

    /**
     * Null until onServiceConnected, and null again after a disconnect, an unbind or a
     * RemoteException. runIfConnected reads null as not connected.
     */
    private IMarketBillingService mService;
    /**
     * Holds requests made before the bind completed, oldest first. Each instance keeps and drains
     * its own queue.
     */
    private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<>();

    abstract class BillingRequest {
        // Sends the request now, or once the market service connects. False when it can't be bound.
        boolean runRequest() {
            // True means sent or queued, not accepted: the market's verdict comes later through
            // ResponseHandler. After a RemoteException mService is null, so the request is queued
            // behind a fresh bind.
            if (runIfConnected()) {
                return true;
            }
            if (bindToMarketBillingService()) {
                mPendingRequests.add(this);
                return true;
            }
            return false;
        }

        boolean runIfConnected() {
            if (mService == null) {
                return false;
            }
            try {
                long requestId = run();
                // run returns -1 when no broadcast will follow, so such requests are not kept. A
                // missing REQUEST_ID also gives -1.
                if (requestId >= 0) {
                    synchronized (sSentRequests) {
                        sSentRequests.put(requestId, this);
                    }
                }
                return true;
            } catch (RemoteException e) {
                Log.w(TAG, "Market billing service failed", e);
                // Dropping the binder makes runRequest bind again instead of reusing one that
                // failed.
                mService = null;
                return false;
            }
        }

        // Returns the market's request id, or -1 when no response code is to follow.
        abstract long run() throws RemoteException;

        /**
         * Only RequestPurchase overrides this, so codes for the other request kinds are taken out
         * of the map and dropped.
         */
        void responseCodeReceived(ResponseCode responseCode) {
        }

        Bundle makeRequestBundle(String method) {
            Bundle request = new Bundle();
            request.putString(Consts.BILLING_REQUEST_METHOD, method);
            request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
            request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
            return request;
        }

        long send(Bundle request) throws RemoteException {
            return mService.sendBillingRequest(request).getLong(Consts.BILLING_RESPONSE_REQUEST_ID, -1);
        }
    }

    class CheckBillingSupported extends BillingRequest {
        @Override
        long run() throws RemoteException {
            Bundle response = mService.sendBillingRequest(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
            int responseCode = response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE);
            // Answered in the reply, not by broadcast. Billing counts as supported only when the
            // code is 0, the ordinal of RESULT_OK, so ResponseCode's order must match the market's
            // numbers.
            ResponseHandler.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK.ordinal());
            return -1;
        }
    }

    public class RequestPurchase extends BillingRequest {
        public final String mProductId;
        final String mDeveloperPayload;

        RequestPurchase(String productId, String developerPayload) {
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }

        @Override
        long run() throws RemoteException {
            Bundle request = makeRequestBundle("REQUEST_PURCHASE");
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
            Bundle response = mService.sendBillingRequest(request);
            PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
            // Example: with code 4 the market sends no PURCHASE_INTENT. The observer gets
            // RESULT_ITEM_UNAVAILABLE at once, and -1 keeps the request out of sSentRequests.
            if (pendingIntent == null) {
                // No buy page: the market's code is the whole answer.
                responseCodeReceived(ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
                return -1;
            }
            // The buy page is opened on the observer's handler, with an empty fill-in intent. The
            // returned request id lets the later RESPONSE_CODE broadcast find this request.
            ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
            return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, -1);
        }

        @Override
        void responseCodeReceived(ResponseCode responseCode) {
            // Passes itself so the observer can read mProductId.
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    /** Named by PurchaseObserver's callback; this app sends no RESTORE_TRANSACTIONS. */
    public class RestoreTransactions {
    }

    class ConfirmNotifications extends BillingRequest {
        final String[] mNotifyIds;

        ConfirmNotifications(String[] notifyIds) {
            mNotifyIds = notifyIds;
        }

        @Override
        long run() throws RemoteException {
            Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
            request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
            return send(request);
        }
    }

    class GetPurchaseInformation extends BillingRequest {
        final String mNotifyId;

        GetPurchaseInformation(String notifyId) {
            mNotifyId = notifyId;
        }

        @Override
        long run() throws RemoteException {
            Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
            request.putLong(Consts.BILLING_REQUEST_NONCE, RANDOM.nextLong());
            request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, new String[] { mNotifyId });
            return send(request);
        }
    }

    public void setContext(Context context) {
        // ContextWrapper allows only one base context, so a second call on the same object, or a
        // call on a service the system started, throws IllegalStateException.
        attachBaseContext(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients cannot bind. The object is reached through startService, as BillingReceiver
        // does, or is used directly.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (Consts.ACTION_CONFIRM_NOTIFICATION.equals(action)) {
            new ConfirmNotifications(intent.getStringArrayExtra(Consts.NOTIFICATION_ID)).runRequest();
        } else if (Consts.ACTION_NOTIFY.equals(action)) {
            new GetPurchaseInformation(intent.getStringExtra(Consts.NOTIFICATION_ID)).runRequest();
        } else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
            ResponseHandler.purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA),
                    intent.getStringExtra(Consts.INAPP_SIGNATURE));
        } else if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
            BillingRequest request;
            synchronized (sSentRequests) {
                // Removed, so each request gets at most one code. A missing request_id reads as
                // -1, which is never stored, so it finds nothing.
                request = sSentRequests.remove(intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1));
            }
            if (request != null) {
                // A missing response_code becomes RESULT_ERROR, as does any number outside the
                // enum.
                request.responseCodeReceived(ResponseCode.valueOf(intent.getIntExtra(Consts.INAPP_RESPONSE_CODE,
                        ResponseCode.RESULT_ERROR.ordinal())));
            }
        }
        // After the process is killed, the system does not restart the service to redeliver
        // intents.
        return START_NOT_STICKY;
    }

    public boolean checkBillingSupported() {
        return new CheckBillingSupported().runRequest();
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        return new RequestPurchase(productId, developerPayload).runRequest();
    }

    private boolean bindToMarketBillingService() {
        // setPackage makes the intent explicit, which bindService requires on current Android.
        Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
        // True only means the bind has started. The binder arrives later in onServiceConnected, on
        // the main thread.
        if (bindService(intent, this, Context.BIND_AUTO_CREATE)) {
            return true;
        }
        Log.e(TAG, "Could not bind to the market billing service");
        return false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IMarketBillingService.Stub.asInterface(service);
        // Drains oldest first and stops at the first request that throws. That request and the
        // rest stay queued, with mService now null.
        while (!mPendingRequests.isEmpty() && mPendingRequests.peek().runIfConnected()) {
            mPendingRequests.remove();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    public void unbind() {
        try {
            // unbindService throws IllegalArgumentException when this object holds no binding, so
            // unbind may be called whether or not a request ever bound. Queued requests are kept.
            unbindService(this);
        } catch (IllegalArgumentException e) {
            // Never bound.
        }
        mService = null;
    }
}
