package com.tictocgames.pelvazo.lyriclegend.purchasing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The message that tells the game of a purchase state change.
 */
public class PurchaseStateChangeMessage {
    public static String formatAsJson(String signedData, String signature) throws JSONException {
        return new JSONObject().put("signedData", signedData).put("signature", signature).toString();
    }
}
