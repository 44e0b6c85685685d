/*
 * Represents a purchasable item, identified by its sku, whose purchase outcome is passed to the
 * Unity side through UnitySendMessage. A successful purchase sends the sku to the object named by
 * MainActivity.UnityPlatformObjName, while Certify packs one purchase's details into a single
 * string for the Platform object's certification callback.
 */
package com.cg.archery;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.dm.doodlestorelibrary.Goods;
import com.unity3d.player.UnityPlayer;

public class HintGoods extends Goods {
    private Activity mainActivity;
    private int increment;
    private boolean adFree;

    public HintGoods(Activity activity, String sku, int increment, boolean adFree) {
        super(sku);
        this.mainActivity = activity;
        this.increment = increment;
        this.adFree = adFree;
    }

    @Override
    public final void onPurchaseSuccess(Purchase purchase) {
        UnityPlayer.UnitySendMessage(MainActivity.UnityPlatformObjName, "OnPurchaseSuccess", sku);
    }

    /**
     * Joins the first sku, package name, token and signature with '#'; any further skus are left
     * out.
     */
    public static void Certify(Purchase purchase) {
        String goodID = purchase.getSkus().get(0);
        String packageName = purchase.getPackageName();
        String purchaseToken = purchase.getPurchaseToken();
        String signature = purchase.getSignature();
        Log.i("archery purchase", "payLoad:" + signature);
        String goodsInfo = goodID + "#" + packageName + "#" + purchaseToken + "#" + signature;
        Log.i("archery purchase", "goodsInfo:" + goodsInfo);
        Log.i("archery purchase", "android call Unity Platform");
        UnityPlayer.UnitySendMessage("Platform", "Callback_CertifyPurchase", goodsInfo);
    }
}
