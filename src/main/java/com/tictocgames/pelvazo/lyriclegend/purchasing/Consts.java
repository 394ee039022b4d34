/*
 * Holds the market billing protocol's names: the bind action and package, the broadcast actions
 * and extras, and the request and answer bundle keys. It also holds ResponseCode, whose ordinals
 * stand for the market's numeric codes.
 */
package com.tictocgames.pelvazo.lyriclegend.purchasing;

/**
 * Names and codes of the market's in-app billing protocol, version 2.
 */
public class Consts {

    /** The market's response codes, in the order of their numeric values. */
    public enum ResponseCode {
        /**
         * Order carries the meaning here. BillingService compares codes with RESULT_OK.ordinal()
         * and converts numbers with valueOf(int), so inserting or reordering a constant changes
         * every code read.
         */
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        // An unknown value is taken as RESULT_ERROR.
        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = values();
            // Example: 4 gives RESULT_ITEM_UNAVAILABLE, while 7 or -1 gives RESULT_ERROR. The int
            // parameter makes this an overload beside the built-in valueOf(String).
            return index >= 0 && index < values.length ? values[index] : RESULT_ERROR;
        }
    }

    public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String MARKET_PACKAGE = "com.android.vending";

    // Intent actions: the app's own, then the market's broadcasts.
    public static final String ACTION_CONFIRM_NOTIFICATION = "com.example.dungeons.CONFIRM_NOTIFICATION";
    public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
    public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
    public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

    // Intent extras.
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
    public static final String INAPP_SIGNATURE = "inapp_signature";
    /**
     * Read with getLongExtra, so the sender must put a long. An int extra reads as the default -1
     * and matches no request.
     */
    public static final String INAPP_REQUEST_ID = "request_id";
    public static final String INAPP_RESPONSE_CODE = "response_code";

    // Request and answer bundle keys.
    public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
    public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
    public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
    public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    public static final String BILLING_REQUEST_NONCE = "NONCE";
    public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
    public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * Read as a long. When it is absent the value is -1, and the request is not kept.
     */
    public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
    public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
}
