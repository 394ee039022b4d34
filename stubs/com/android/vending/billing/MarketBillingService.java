// Stand-in for the market app's billing service: answers each request at once with responseCode
// and a fresh REQUEST_ID (an accepted REQUEST_PURCHASE with a buy page) and keeps the requests.
// Nothing is bought: the market's later broadcasts come only from a test's own calls.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MarketBillingService extends IMarketBillingService.Stub {
    public static final String BUY_PAGE_ACTION = "com.android.vending.billing.BUY_PAGE";

    public final List<Bundle> requests = new ArrayList<>();
    public int responseCode = 0;
    private final Context mContext;

    public MarketBillingService(Context context) {
        mContext = context;
    }

    @Override
    public synchronized Bundle sendBillingRequest(Bundle request) {
        requests.add(request);
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", responseCode);
        response.putLong("REQUEST_ID", requests.size());
        if (responseCode == 0 && "REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST"))) {
            response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(mContext, 0,
                    new Intent(BUY_PAGE_ACTION), PendingIntent.FLAG_IMMUTABLE));
        }
        return response;
    }
}
