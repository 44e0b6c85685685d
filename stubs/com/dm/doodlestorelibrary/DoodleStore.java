// Stand-in for the store library (billing is not rebuilt). It answers unpaid: every buy is
// reported as a failed purchase. It makes no key and checks none. Only test code sets paid; then
// a buy succeeds at once, and a purchase not yet consumed is handed on again at each resume.
package com.dm.doodlestorelibrary;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DoodleStore {
    private static final String TAG = "DoodleStore";
    /** Set by tests alone. */
    public static boolean paid = false;

    private static InAppBillingStartConsumeListener startConsumeListener;
    private static PurchaseFinishedListener purchaseFinishedListener;

    private final Goods[] goods;
    private final List<Purchase> unconsumed = new ArrayList<>();
    private Activity activity;

    public interface InAppBillingStartConsumeListener {
        void onInAppBillingStartConsume(Purchase purchase);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFail(String sku);

        void onPurchaseSuccess();
    }

    public DoodleStore(String licenseKey, Goods[] goods) {
        this.goods = goods;
    }

    public static void setInAppBillingStartConsumeListener(InAppBillingStartConsumeListener listener) {
        startConsumeListener = listener;
    }

    public static void setPurchaseFinishedListener(PurchaseFinishedListener listener) {
        purchaseFinishedListener = listener;
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    public void onResume() {
        for (Purchase purchase : new ArrayList<>(unconsumed)) {
            startConsumeListener.onInAppBillingStartConsume(purchase);
        }
    }

    public void onDestroy() {
        activity = null;
    }

    public void buy(Goods item) {
        Log.i(TAG, "buy " + item.getSku() + (paid ? " (paid)" : " (unpaid)"));
        if (!paid) {
            purchaseFinishedListener.onPurchaseFail(item.getSku());
            return;
        }
        try {
            JSONObject json = new JSONObject()
                    .put("productIds", new JSONArray().put(item.getSku()))
                    .put("packageName", activity.getPackageName())
                    .put("purchaseToken", UUID.randomUUID().toString());
            // The stand-in signs nothing: the signature is empty.
            Purchase purchase = new Purchase(json.toString(), "");
            unconsumed.add(purchase);
            startConsumeListener.onInAppBillingStartConsume(purchase);
        } catch (org.json.JSONException e) {
            purchaseFinishedListener.onPurchaseFail(item.getSku());
        }
    }

    public void consumePurchase(Purchase purchase) {
        if (!unconsumed.remove(purchase)) {
            return;
        }
        for (Goods item : goods) {
            if (purchase.getSkus().contains(item.getSku())) {
                item.onPurchaseSuccess(purchase);
                purchaseFinishedListener.onPurchaseSuccess();
                return;
            }
        }
    }
}
