/*
 * Hosts the Unity player and adds public methods that read the app version and SIM carrier
 * details, drive in-app billing and request a Tapjoy featured app. The billing observer, receiver
 * and service are created lazily by purchaseServiceEnsureStarted. That method runs from onCreate
 * and onResume and at the start of each billing method. The objects are released in onDestroy, and
 * the synchronized start and stop methods guard these shared fields. Billing results come back
 * through LLPurchaseObserver, registered with ResponseHandler, which relays them as messages to
 * the Unity object named PurchaseObserver.
 */
package com.pelvazo.lyriclegend.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;
import com.tictocgames.pelvazo.lyriclegend.purchasing.BillingReceiver;
import com.tictocgames.pelvazo.lyriclegend.purchasing.BillingService;
import com.tictocgames.pelvazo.lyriclegend.purchasing.Consts;
import com.tictocgames.pelvazo.lyriclegend.purchasing.PurchaseObserver;
import com.tictocgames.pelvazo.lyriclegend.purchasing.PurchaseStateChangeMessage;
import com.tictocgames.pelvazo.lyriclegend.purchasing.RequestPurchaseResponseMsg;
import com.tictocgames.pelvazo.lyriclegend.purchasing.ResponseHandler;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class LyricLegendUnityPlayerActivity extends UnityPlayerActivity implements View.OnClickListener,
        TapjoyFeaturedAppNotifier {

    /**
     * Name of the Unity game object that receives the billing callback messages.
     */
    private static final String  UNITY_PURCHASE_OBSERVER = "PurchaseObserver";
    private static final String TAG = LyricLegendUnityPlayerActivity.class.getSimpleName();

    /**
     * These three fields are null until purchaseServiceEnsureStarted runs, and null again after
     * purchaseServiceEnsureStopped.
     */
    private BillingReceiver mBillingReceiver  = null;
    private BillingService  mBillingService   = null;
    private LLPurchaseObserver mPurchaseObserver = null;

    View bannerView;
    String displayText;
    boolean update_text = false;
    /**
     * Created with the activity, so it is bound to that thread's looper. It is passed to the
     * purchase observer and used to post mUpdateResults.
     */
    final Handler mHandler = new Handler();
    final Runnable mUpdateResults = new Runnable() {
        public void run()
        {
        }
    };

    /**
     * Reads versionName from this package's PackageInfo and falls back to the empty string if the
     * package lookup throws.
     */
    public String getVersionName() {
        String versionName = "";

        try{
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            versionName = pInfo.versionName;
        }catch (PackageManager.NameNotFoundException e1) {
            Log.e(TAG,"Name not found", e1);
        }
        return versionName;
    }

    /**
     * The SIM operator string starts with the three-digit MCC, so "12345" gives "123". A null
     * string or one shorter than three characters gives the empty string.
     */
    public String getCarrierMCC() {
        String CarrierMCC = "";

        TelephonyManager tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tel.getSimOperator();
        if (networkOperator != null && networkOperator.length() >= 3) {
            CarrierMCC = networkOperator.substring(0, 3); }
        return CarrierMCC;
    }

    /**
     * Takes everything after the first three characters, so "12345" gives "45". An operator string
     * of exactly three characters gives "", and a null or shorter one also gives "".
     */
    public String getCarrierMNC() {
        String CarrierMNC = "";
        TelephonyManager tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tel.getSimOperator();
        if (networkOperator != null && networkOperator.length() >= 3) {
            CarrierMNC = networkOperator.substring(3); }
        return CarrierMNC;
    }

    /**
     * Returns the SIM operator name, turning null into the empty string.
     */
    public String getCarrierName() {

        TelephonyManager tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String CarrierName = tel.getSimOperatorName();
        if (CarrierName == null)
        {
            CarrierName = "";
        }
        return CarrierName;
    }


    /**
     * Starts the billing objects if needed. Returns false when checkBillingSupported reports
     * failure, which the log treats as a request that did not go out.
     */
    public boolean PurchaseCheckSupported() {
        Log.i(TAG, "PurchaseCheckSupported()...");

        purchaseServiceEnsureStarted();

        boolean result = true;

        if (!mBillingService.checkBillingSupported()) {
            Log.i(TAG, "PurchaseCheckSupported() request failed (service may not be started)");
            result = false;
        }

        return result;
    }


    /**
     * Returns whether the billing service accepted the purchase request. The outcome reaches Unity
     * later through LLPurchaseObserver's callbacks.
     */
    public boolean PurchaseServicePurchaseItem(String uuid, String sku) {

        Log.i(TAG, "Attempting to purchase " + sku + "  with uuid: " +  uuid);

        purchaseServiceEnsureStarted();

        boolean result = true;
        // The argument order differs from this method's parameters: sku comes first, then uuid.
        if (!mBillingService.requestPurchase(sku, uuid)) {
            Log.i(TAG, "PurchaseServicePurchaseItem() request purchase failed - " + sku + "  uuid - " +  uuid);
            result = false;
        }
        else {
            Log.i(TAG, "PurchaseServicePurchaseItem() Purchase went out. sku - " + sku + "  uuid - " +  uuid);
        }

        return result;
    }

    // Lazily creates the purchase observer, billing receiver and billing service.
    private synchronized void purchaseServiceEnsureStarted() {
        Log.d(TAG, "purchaseServiceEnsureStarted()");

        // Each object is built only when its field is null, so repeated calls do nothing extra.
        // The observer is registered once per creation and unregistered in
        // purchaseServiceEnsureStopped.
        if (mPurchaseObserver == null) {
            mPurchaseObserver = new LLPurchaseObserver(mHandler);
            ResponseHandler.register(mPurchaseObserver);
        }
        if (mBillingReceiver == null) {
            mBillingReceiver = new BillingReceiver();
        }
        if (mBillingService == null) {
            mBillingService = new BillingService();
            // The service is given this activity as its context before any request can be made
            // through it.
            mBillingService.setContext(this);
        }

    }

    // Intentionally a no-op; the service is stopped in onDestroy.
    public synchronized void PurchaseServiceStop() {
        Log.d(TAG, "PurchaseServiceStop() // stubbed out");
    }

    // Releases the purchase observer, billing service and billing receiver.
    private synchronized  void purchaseServiceEnsureStopped() {
        Log.d(TAG, "purchaseServiceEnsureStopped()");
        // Unregisters before clearing the field so ResponseHandler stops holding this observer.
        // The next purchaseServiceEnsureStarted then builds and registers a fresh one.
        if (mPurchaseObserver != null) {
            ResponseHandler.unregister(mPurchaseObserver);
            mPurchaseObserver = null;
        }

        if (mBillingService != null) {
            // Unbinds the service connection before the reference is dropped.
            mBillingService.unbind();
            mBillingService = null;
        }

        if (mBillingReceiver != null) {
            mBillingReceiver = null;
        }
    }

    // Inform the purchasing system that the item was received from Unity. Stops notifications from continuing to be sent.
    public void PurchaseServiceConfirmNotification(String notificationId) {
        Log.d(TAG, "PurchaseServiceConfirmNotification() NotificationId=" + notificationId);

        // Sends an explicit intent to BillingService through the application context, with the id
        // wrapped in a one-element array. This path does not use mBillingService.
        Intent i = new Intent(Consts.ACTION_CONFIRM_NOTIFICATION);
        i.setClass(getApplicationContext(), BillingService.class);
        i.putExtra(Consts.NOTIFICATION_ID, new String[] { notificationId } );
        getApplicationContext().startService(i);
    }

    /**
     * Performs the same check as PurchaseCheckSupported, without the logging.
     */
    public boolean PurchaseServiceCheckAvailable() {
        purchaseServiceEnsureStarted();
        return mBillingService.checkBillingSupported();
    }


    /**
     * Relays billing callbacks to the Unity PurchaseObserver object. Billing support is sent as
     * "true" or "false"; purchase-state changes and purchase responses are sent as JSON.
     */
    private class LLPurchaseObserver extends PurchaseObserver {
        public LLPurchaseObserver(Handler handler) {
            super(LyricLegendUnityPlayerActivity.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            Log.i(TAG + " - onBillingSupported()", "supported:"+ supported);
            UnityPlayer.UnitySendMessage(UNITY_PURCHASE_OBSERVER, "OnBillingSupported", String.valueOf(supported));
        }

        @Override
        public void onPurchaseStateChange(String signedData, String signature) {
            Log.i(TAG + " - onPurchaseStateChange()", "signedData:"+ signedData);
            // If formatting the signed data throws, the exception is logged at debug level and
            // Unity receives no message for this change.
            try
            {
                String msg = PurchaseStateChangeMessage.formatAsJson(signedData, signature);
                UnityPlayer.UnitySendMessage(UNITY_PURCHASE_OBSERVER, "OnPurchaseStateChange", msg);
            }
            catch (Exception ex)
            {
                Log.d(TAG, ex.getMessage(), ex);
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
            Log.i(TAG + " - onRequestPurchaseResponse()", "productId=" + request.mProductId
                    + ", responseCode=" + responseCode);
            // As with state changes, a formatting failure is only logged and no response message
            // is sent.
            try
            {
                String msg = RequestPurchaseResponseMsg.formatAsJson(request.mProductId, responseCode);
                UnityPlayer.UnitySendMessage(UNITY_PURCHASE_OBSERVER, "OnRequestPurchaseResponse", msg);
            }
            catch (Exception ex)
            {
                Log.d(TAG, ex.getMessage(), ex);
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
          // Restore results are only logged; nothing is sent to Unity.
          Log.d(TAG, "onRestoreTransactionsResponse called...WHY???");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate() called");

        super.onCreate(savedInstanceState);

        // Billing starts once the Unity player is set up, so the observer is registered before any
        // purchase method is called.
        purchaseServiceEnsureStarted();
    }

    /**
     * Asks Tapjoy for a featured app with this activity as the notifier. The answer arrives in
     * getFeaturedAppResponse or getFeaturedAppResponseFailed.
     */
    public void TapjoyGetFeaturedApp(){
        // Code to check whether a FeaturedApp exists for Unity project.
        TapjoyConnect.getTapjoyConnectInstance().getFeaturedApp(this);
    }


    public void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject)
    {
        Log.i(TAG,"TAP JOY FEATURED APP: getFeaturedAppResponse() Displaying Featured App..");
        // Shows the full-screen ad without reading the passed featuredAppObject.
        TapjoyConnect.getTapjoyConnectInstance().showFeaturedAppFullScreenAd();
    }
    public void getFeaturedAppResponseFailed(String error)
    {
        Log.i(TAG,"TAP JOY FEATURED APP: No Featured App to display: " + error);
        // Records the message text and flag, then posts mUpdateResults to the handler's thread;
        // that runnable's body is empty.
        update_text = true;
        displayText = "No Featured App to display.";
        mHandler.post(mUpdateResults);
    }


    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy() called");
        // Runs super.onDestroy first, then releases the billing objects, which unbinds the
        // service.
        super.onDestroy();
        purchaseServiceEnsureStopped();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreates any missing billing objects; when all three already exist, this call does
        // nothing.
        purchaseServiceEnsureStarted();
    }

}
