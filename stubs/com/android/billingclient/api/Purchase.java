// Stand-in for the Play Billing library's Purchase: the purchase's JSON and its signature.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject parsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    /**
     * Only productIds is read here; the Play Billing library also falls back to a single productId
     * field.
     */
    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = parsedJson.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            skus.add(ids.optString(i));
        }
        return skus;
    }

    public String getPackageName() {
        return parsedJson.optString("packageName");
    }

    public String getPurchaseToken() {
        return parsedJson.optString("purchaseToken");
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Purchase && originalJson.equals(((Purchase) o).originalJson)
                && signature.equals(((Purchase) o).signature);
    }

    @Override
    public int hashCode() {
        return originalJson.hashCode();
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
