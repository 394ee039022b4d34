package com.tictocgames.pelvazo.lyriclegend.purchasing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The message that tells the game the market's response code for a purchase request.
 */
public class RequestPurchaseResponseMsg {
    public static String formatAsJson(String productId, Consts.ResponseCode responseCode) throws JSONException {
        return new JSONObject().put("productId", productId).put("responseCode", responseCode.name()).toString();
    }
}
