/*
 * Hosts the Unity player and gives the game's script side native entry points for ads, in-app
 * billing, Facebook, Flurry analytics, local notifications, sharing, vibration and device queries.
 * onCreate sets these up in a fixed order: memory and API level first, then super.onCreate, ads,
 * device id, country, a loading overlay, billing listeners, the message handler, Facebook, the A/B
 * split and the vibrator. Many script-facing methods only post a numbered Message to msgHandler or
 * myHandler and do no work themselves. Results go back to script through
 * UnityPlayer.UnitySendMessage. The purchases list is shared by the billing listener, the
 * verification handlers and consumption.
 */
package com.cg.archery;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.android.billingclient.api.Purchase;
import com.dm.doodlestorelibrary.DoodleStore;
import com.dm.doodlestorelibrary.Goods;
import com.doodlemobile.helper.AdsType;
import com.doodlemobile.helper.BannerConfig;
import com.doodlemobile.helper.DAdsConfig;
import com.doodlemobile.helper.DoodleAds;
import com.doodlemobile.helper.DoodleAdsListener;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MainActivity extends UnityPlayerActivityNew implements DoodleAdsListener {

    public static String ActivityName = "com.cg.archery.MainActivity";
    /**
     * Name of the Unity GameObject that receives every UnitySendMessage call in this class; the
     * object in the scene must carry exactly this name.
     */
    public static String UnityPlatformObjName = "Platform";
    protected Vibrator vibrator;
    public DeviceUuidFactory deviceUuidFactory;
    public  FacebookHelper facebookHelper;
    public MessageHandler msgHandler;

    /**
     * Becomes true only after DoodleAds.onCreate has run, either inside the MobileAds callback or
     * in the Error fallback. Pause, resume and video checks test it so DoodleAds is not used
     * before it is created.
     */
    boolean  doodleAdsCreated = false;
    /**
     * Key of the stored player id, read by initABTest2 from the preferences file named after the
     * package.
     */
    private static final String  PlayerUid = "PlayerUid_Name";

    /**
     * The file named by CurVersion_Prefs_Key holds the chosen version type under
     * CurVersion_Type_Key; 0, the read default, means no type has been assigned yet.
     */
    private static final String  CurVersion_Type_Key = "CurVersion_Type_Key";
    private static final String  CurVersion_Prefs_Key = "CurVersion_Prefs_Key";
    private static final String  ABTest_CurType_Key = "ABTest_CurType_Key_V1_2_2";
    private SharedPreferences prefs;
    /**
     * Written only by initABTest2 and reported by internalGetABTestType; it keeps its default 0
     * unless that method runs.
     */
    private int abTestType;

    private static final String ABTest_Prefs_Key = "ABTest_Prefs_Key";
    private DoodleStore store;
    private Goods[] goodsArray;
    /**
     * Version type shared by the A/B methods: 1 or 2 for a fresh install, 3 or 4 once the app has
     * been updated.
     */
    private static int abVersionType;
    /**
     * Static and starts true; only internalHideFakeLoading clears it, and isFakeLoadingShowing
     * reports it.
     */
    private static boolean isShowingFakeLoading = true;
    /**
     * Set by initABTest; true while the install has never been updated, since install and
     * last-update times are then equal.
     */
    private boolean isFirstInstall;

    private RelativeLayout fakeLoading;

    /**
     * Message code for myHandler that starts a purchase; the payload is the sku string.
     */
    public static final int MSG_CALL_BILLING = 100001;
    /**
     * Purchases waiting for verification. CertifyPurchase adds to it, the head is sent to
     * HintGoods.Certify, and handlePurchaseCertifySuccess consumes and removes entries.
     */
    private ArrayList<Purchase> purchases = new ArrayList<>();
    /**
     * Message code for myHandler that builds the store; it does not clash with the 8 sent to
     * msgHandler by internalUpdateVersion, because the two handlers are separate.
     */
    private final int HANDLER_BILLING_CREATE = 8;


    @Override
    public void onCreate(Bundle icicle) {
        Log.i("archery", "onCreate java1");
        try {
            // Available memory in megabytes is captured before super.onCreate; if reading it
            // throws, the field keeps its default of 0.
            phoneMemory = _GetPhoneMemory(this);
        } catch (Exception e) {

            e.printStackTrace();
        }
        try {
            // Replaces the field default of 8; that default stays only if this read throws.
            API_LEVEL = Build.VERSION.SDK_INT;
        } catch (Exception e) {

            e.printStackTrace();
        }
        super.onCreate(icicle);
        try {
            // The screen stays on from launch; stopKeepingScreenOn can clear the flag later.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Var.CheckIds(this);
        prefs = this.getSharedPreferences("adsFree", MODE_PRIVATE);
        // Defaults to true when no value has ever been stored under "notification".
        isNotificationOn = prefs.getBoolean("notification", true);

        notificationUtil = new NotificationUtil(this);
        // With the MobileAds path, DoodleAds is created later inside a callback, so
        // doodleAdsCreated may still be false when onCreate returns.
        initDoodleAds();

        try {
            // If construction throws, the field stays null, and internalUuid then returns an empty
            // string through its catch.
            deviceUuidFactory = new DeviceUuidFactory(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            DeviceCountryHelper.InitCountryCode(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 加载 fake loading
        try {
            // The overlay layout is added on top of the Unity view. The fake_loading view inside
            // it is kept so internalHideFakeLoading can hand it to msgHandler.
            View unityPlayerView = getLayoutInflater().inflate(R.layout.activity_main, null);
            addContentView(unityPlayerView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            fakeLoading = findViewById(R.id.fake_loading);
            isShowingFakeLoading = true;
            Log.d("archery","isShowingFakeLoading = true");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 初始化billing
        DoodleStore.setInAppBillingStartConsumeListener(new DoodleStore.InAppBillingStartConsumeListener() {
            @Override
            public void onInAppBillingStartConsume(Purchase purchase) {
                Log.i("archery purchase", "onInAppBillingStartConsume");
                CertifyPurchase(purchase);

            }
        });
        // Both purchase outcomes are only logged; the queue above drives the real flow.
        DoodleStore.setPurchaseFinishedListener(new  DoodleStore.PurchaseFinishedListener() {
            @Override
            public void onPurchaseFail(String sku) {

                Log.i("archery purchase","onPurchaseFail");

            }

            @Override
            public void onPurchaseSuccess() {
                Log.i("archery purchase","onPurchaseSuccess");

            }
        });

        // Must be created before InitFacebook, because FacebookHelper receives this handler in its
        // constructor.
        msgHandler = new MessageHandler(this);
        InitFacebook(icicle);
        try {
            // Writes a Base64 SHA digest of each signing certificate to the log and nothing else.
            // A failed package or algorithm lookup is silently ignored.
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.cg.archery",
                    PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                for (Signature signature : packageInfo.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    if (md != null && signature != null) {
                        md.update(signature.toByteArray());
                        Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Runs before onStart, so Flurry already has its version name and has been built when
            // onStartSession is called.
            initABTest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        requestNotificationPermission();
    }

    private static final String notification_prefs_name = "notification_prefs_name";
    private static final String request_notification_count_key = "request_notification_count_key";
    /**
     * Asks for POST_NOTIFICATIONS only on API 33 and later, where it is a runtime permission. A
     * stored counter limits the system prompt to one request for as long as the app data is kept.
     */
    private void requestNotificationPermission() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
            return;
        }
        SharedPreferences sp = getSharedPreferences(notification_prefs_name, Context.MODE_PRIVATE);
        int count = sp.getInt(request_notification_count_key, 0);
        // First launch: count is 0, so 1 is committed and the prompt is shown. On later launches
        // count is 1, so the request is skipped even if the user dismissed the prompt.
        if(count < 1) {
            sp.edit().putInt(request_notification_count_key, count + 1).commit();
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
        }
    }

    void initDoodleAds() {
        try {
            // Only above API 18; on older devices nothing runs and doodleAdsCreated stays false,
            // so every ad call is skipped.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                MobileAds.initialize(this, initializationStatus -> {
                    // Logs the name, description and latency of every mediation adapter once
                    // MobileAds finishes initializing.
                    Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                    for (String adapterClass : statusMap.keySet()) {
                        AdapterStatus status = statusMap.get(adapterClass);
                        Log.d("DoodleAds", String.format("admob Adapter name: %s, Description: %s, Latency: %d",
                                adapterClass, status.getDescription(), status.getLatency()));
                    }
                    Set<String> set = new HashSet<>();
                    set.add("com.google.android.gms.ads.MobileAds");
                    // Running inside the initialization callback means DoodleAds is created only
                    // after MobileAds has completed.
                    DoodleAds.onCreate(this, this, set);
                    doodleAdsCreated = true;
                });
            }
        } catch (Error e) {
            e.printStackTrace();
            DoodleAds.onCreate(this, this);
            doodleAdsCreated = true;
        }
    }

    /**
     * Below API 15 the helper is null. Every Facebook entry point then returns early, and most of
     * them answer script with an empty string.
     */
    void InitFacebook(Bundle savedInstanceState){
        int SDK_INT = Build.VERSION.SDK_INT;
        if(SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            facebookHelper = new FacebookHelper(this, msgHandler);
            Log.e("FB", "tokenvalid=" + facebookHelper.CheckCurTokenValid() +" >>:" + SDK_INT);
        }
        else
        {
            facebookHelper=null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop; the agent itself was built earlier by initABTest.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

    }
    /**
     * Re-reads the stored type on every call and also overwrites the static abVersionType. When
     * nothing is stored (0) it returns 3 without saving it, e.g. a stored 2 returns 2 and an empty
     * store returns 3.
     */
    public int internalGetABVersionType() {
        SharedPreferences prefs = getSharedPreferences(CurVersion_Prefs_Key, MODE_PRIVATE);
        abVersionType=prefs.getInt(CurVersion_Type_Key,0);
        if (abVersionType!=0)
            return abVersionType;

        return  3;
    }
    public int internalGetABTestType() {
        return abTestType;
    }

    public boolean getFirstTimeInstallState() {
        return isFirstInstall;
    }

    /**
     * Assigns a persistent version type. Fresh install with nothing stored: random 1 or 2, saved.
     * Updated install with nothing stored: random 3 or 4, saved. Updated install with 1 or 2
     * stored: promoted to 3 or 4 and saved. A stored value on a fresh install is kept as is. The
     * type then adds a suffix to the Flurry version name.
     */
    private void initABTest() {
        String versionName = "Unknown";
        isFirstInstall = false;
        final PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            // Both times are equal until the first update is installed over the app; an uninstall
            // and reinstall makes them equal again.
            isFirstInstall = packageInfo.firstInstallTime == packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }
        SharedPreferences prefs =getSharedPreferences(CurVersion_Prefs_Key, MODE_PRIVATE);
        abVersionType=prefs.getInt(CurVersion_Type_Key,0);
        Log.i("ABTest", "abVersionType:" + abVersionType);
        if(isFirstInstall&&abVersionType==0) {
            if (Math.random() < 0.5)
                abVersionType = 1;
            else
                abVersionType = 2;
            prefs.edit().putInt(CurVersion_Type_Key, abVersionType).commit();
            Log.i("ABTest", "abVersionType:" + abVersionType);
        }
        else if (isFirstInstall && abVersionType!=0){
            Log.i("ABTest", "isFirstInstall&&abVersionType!=0");
        }
        else if (!isFirstInstall&&abVersionType==0){
            if (Math.random() < 0.5)
                abVersionType = 3;
            else
                abVersionType = 4;
            prefs.edit().putInt(CurVersion_Type_Key, abVersionType).commit();
            Log.i("ABTest", "!isFirstInstall&&abVersionType==0: " + abVersionType);
        }else {
                if (1==abVersionType)
                    abVersionType = 3;
                else if (2==abVersionType)
                    abVersionType = 4;
            Log.i("ABTest", "!isFirstInstall&&abVersionType!=0 : " + abVersionType);
            prefs.edit().putInt(CurVersion_Type_Key, abVersionType).commit();
        }

        Log.i("ABTest", "abTestType2:" + abVersionType);


        // Only types 1 and 2 get "_A" or "_B"; for 3 and 4 Flurry sees the plain versionName.
        String postfix = "";
        if (abVersionType == 1)
            postfix = "_A";
        else if (abVersionType == 2)
            postfix = "_B";

        Log.i("ABTest", "isFirstInstall: " + isFirstInstall + "  postfix: " + postfix + " abVersionType: " + abVersionType);
        Log.i("ABTest", "setVersionName:" + versionName + postfix);
        // The version name is set before the agent is built, so the first reported session already
        // carries the suffix.
        FlurryAgent.setVersionName(versionName + postfix);
        new FlurryAgent.Builder().withLogEnabled(false).build(this, "YOUR_FLURRY_API_KEY");
    }

    /**
     * Variant of initABTest. It keeps a separate A/B type in its own preferences file. When no
     * type exists yet it derives 3 or 4 from the parity of the stored player id's last character.
     * The postfix comes from abTestType, not from abVersionType.
     */
    private  void initABTest2() {
        String versionName = "Unknown";
        isFirstInstall = false;
        final PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            isFirstInstall = packageInfo.firstInstallTime == packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }

        Log.i("ABTest", "isFirstInstall:" + isFirstInstall);
        SharedPreferences prefs =getSharedPreferences(ABTest_Prefs_Key, MODE_PRIVATE);
        abTestType=prefs.getInt(ABTest_CurType_Key,0);
        Log.i("ABTest", "abTestType1:" + abTestType);

        prefs= getSharedPreferences(CurVersion_Prefs_Key, MODE_PRIVATE);
        abVersionType=prefs.getInt(CurVersion_Type_Key,0);
        // Fresh install with no stored A/B type: a random 1 or 2 is written to both files, and the
        // version type mirrors it.
        if(isFirstInstall && abTestType ==0) {
            if (Math.random() < 0.5)
                abTestType= 1;
            else
                abTestType = 2;
            abVersionType = abTestType;
            Log.i("ABTest", "Random: " + abTestType+"   --abVersionType:" + abVersionType);
            prefs =getSharedPreferences(ABTest_Prefs_Key, MODE_PRIVATE);
            prefs.edit().putInt(ABTest_CurType_Key, abTestType).commit();

            prefs = getSharedPreferences(CurVersion_Prefs_Key, MODE_PRIVATE);
            prefs.edit().putInt(CurVersion_Type_Key, abVersionType).commit();
        }

        // After the block above, this branch is reached only on an updated install with neither
        // type stored. If the player id is empty, nothing is saved.
        if (abVersionType == 0 && abTestType == 0) {
            try {
                String playid = "";
                SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                playid = sp.getString(PlayerUid, "");
                Log.i("ABTest", "playid: " + playid + "   playeridferences::" + sp);
                if (!playid.isEmpty()) {
                    char[] playchars = playid.toCharArray();
                    // getNumericValue gives 7 for '7' (odd → 3) and 4 for '4' (even → 4). For a
                    // letter such as 'b' it gives 11 (odd → 3). A character with no value gives
                    // -1, and since -1 % 2 is -1, that yields 4.
                    int cNum = Character.getNumericValue(playchars[playid.length() - 1]);
                    if (cNum % 2 == 1)
                        abVersionType = 3;
                    else
                        abVersionType = 4;
                    prefs= getSharedPreferences(CurVersion_Prefs_Key, MODE_PRIVATE);
                    prefs.edit().putInt(CurVersion_Type_Key, abVersionType).commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (!isFirstInstall) {
            if (abVersionType==0){
                String playid = "";
                SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                playid = sp.getString(PlayerUid, "");
                Log.i("ABTest", "NotFirstInstall playid: " + playid);
                if (!playid.isEmpty()) {
                    char[] playchars = playid.toCharArray();
                    int cNum = Character.getNumericValue(playchars[playid.length() - 1]);
                    if (cNum % 2 == 1)
                        abVersionType = 3;
                    else
                        abVersionType = 4;
                    prefs=getSharedPreferences(CurVersion_Prefs_Key, MODE_PRIVATE);
                    prefs.edit().putInt(CurVersion_Type_Key, abVersionType).commit();
                }
            }else {
                if (1==abVersionType)
                    abVersionType = 3;
                else if (2==abVersionType)
                    abVersionType = 4;
                Log.i("ABTest", "NotFirstInstall  abVersionType: " + abVersionType);
                // prefs still points at the CurVersion_Prefs_Key file from its last reassignment,
                // so the promoted value lands in the version file.
                prefs.edit().putInt(CurVersion_Type_Key, abVersionType).commit();
            }
        }

        Log.i("ABTest", "abTestType2:" + abTestType);
        String postfix = "";
        if (abTestType == 1)
            postfix = "_A";
        else if (abTestType == 2)
            postfix = "_B";

        Log.i("ABTest", "isFirstInstall: " + isFirstInstall + "  postfix: " + postfix + " abVersionType: " + abVersionType);
        Log.i("ABTest", "setVersionName:" + versionName + postfix);
        FlurryAgent.setVersionName(versionName + postfix);

        new FlurryAgent.Builder().withLogEnabled(false).build(this, "YOUR_FLURRY_API_KEY");
    }


    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ad lifecycle calls are forwarded only once DoodleAds has been created.
        if (doodleAdsCreated)
        {
            DoodleAds.onPause();
        }
        if(facebookHelper!=null)
            facebookHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (doodleAdsCreated)
        {
            DoodleAds.onResume();
        }
        // store stays null until myHandler has processed HANDLER_BILLING_CREATE, so resume before
        // internalCreateBilling skips it.
        if(store != null){
            store.onResume();
        }
        if(facebookHelper!=null)
            facebookHelper.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DoodleAds.onDestroy();
        if(store != null){
            store.onDestroy();
        }
        if(facebookHelper!=null)
            facebookHelper.onDestroy();
    }

    /**
     * Ignores null. The contains check means a purchase equal to one already queued is not added
     * again when the listener fires repeatedly.
     */
    private void CertifyPurchase(Purchase purchase){
        if (purchase!=null)
            Log.i("archery purchase","CertifyPurchase:" + purchase.toString());
        if(purchase == null){
            return;
        }
        if(purchases == null){
            purchases = new ArrayList<>();
        }
        if(!purchases.contains(purchase)){
            purchases.add(purchase);
        }
    }
    //执行非unity线程消息列表中的验证工作

    public void interalCheckHasPurchaseNeedCertify(){
        // Posts what 116 with no payload to msgHandler, so the check is done by that handler
        // rather than on the calling thread.
        Message msg = Message.obtain();
        msg.what = 116;
        msg.obj = null;
        msgHandler.sendMessage(msg);
        Log.i("archery purchase","interalCheckHasPurchaseNeedCertify:" + msg);

    }

    /**
     * Posts what 117 with the verified sku as payload to msgHandler.
     */
    public void internalPurchaseCertifySucess(String sku){
        Message msg = Message.obtain();
        msg.what = 117;
        msg.obj = sku;
        msgHandler.sendMessage(msg);
        Log.i("archery purchase","internalPurchaseCertifySucess:" + msg);

    }

    /**
     * Sends only the head of the queue for verification; the rest wait. Example: with [A(sku x),
     * B(sku y)], A is certified first, and success for "x" consumes and removes A, then calls back
     * here so B is certified next.
     */
    public void handCheckHasPurchaseNeedCertify(){
        Log.i("archery purchase","handCheckHasPurchaseNeedCertify:");

        if(purchases  == null){
            Log.i("archery purchase","error purchases == null:" );
            purchases = new ArrayList<>();

        }
        else{
            Log.i("archery purchase","purchases != null:" );

        }
        if(purchases.isEmpty()){
            Log.i("archery purchase","purchases.isEmpty()" );

            return ;
        }

        // The head stays in the list until a matching success arrives, so calling this again
        // re-sends the same purchase.
        Purchase purchase = purchases.get(0);
        if(purchase != null){
            Log.i("archery purchase","HintGoods.Certify:"+purchase );

            HintGoods.Certify(purchase);
        }
    }

    public void handlePurchaseCertifySuccess(String sku){
        Log.i("archery purchase","handlePurchaseCertifySuccess:" + sku);
        if(purchases  == null){
            Log.i("archery purchase","error purchases == null:" );
            purchases = new ArrayList<>();

        }
        else{
            Log.i("archery purchase","purchases != null:" );

        }
        if(purchases.isEmpty()){
            return ;
        }

        Purchase purchase = null;
        for(int i = 0 ; i < purchases.size();i++){
            // Matches on the first sku of each purchase, and the first match wins. An unknown sku
            // matches nothing, so nothing is removed and the same head is certified again.
            if(purchases.get(i).getSkus().get(0).equals(sku)){
                purchase = purchases.get(i);
                break;
            }
        }

        Log.i("archery purchase","purchases.size():" + purchases.size());

        if(purchase != null) {
            // Consumption happens before removal. If consumePurchase throws IllegalStateException,
            // it is only printed and the purchase is still removed.
            ConsumePurchase(purchase);
            purchases.remove(purchase);
        }
        handCheckHasPurchaseNeedCertify();
    }

    /**
     * store must already exist. Any exception other than IllegalStateException propagates to the
     * caller.
     */
    private void ConsumePurchase(Purchase purchase){
        try{
            store.consumePurchase(purchase);
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    /**
     * packetName is a '#'-separated sku list; "a#b#c" builds three HintGoods. The store itself is
     * built later on myHandler. This must run before internalBilling, because the billing message
     * reads goodsArray.
     */
    public void internalCreateBilling(String packetName){
        Log.i("archery purchase","internalCreateBilling");
        String[] goods = packetName.split("#");

        goodsArray = new Goods[goods.length];
        for(int i = 0 ; i < goods.length ;i++){
            goodsArray[i] = new HintGoods(this, goods[i], 0, true);
        }
        Log.i("archery purchase","myHandler.sendEmptyMessage(HANDLER_BILLING_CREATE);");

        myHandler.sendEmptyMessage(HANDLER_BILLING_CREATE);
    }

    public void internalBilling(String sku){
        Log.i("archery purchase","internalBilling");
        // The sku travels as the message payload and is matched in MyHandler.
        myHandler.sendMessage(myHandler.obtainMessage(MSG_CALL_BILLING,sku));
    }

    /**
     * Does nothing if the overlay was never inflated. Otherwise the flag is cleared at once, while
     * the view itself is handled later by msgHandler as message 3.
     */
    public void internalHideFakeLoading() {
        Log.i("archery purchase","internalHideFakeLoading");
        if (fakeLoading == null) {
            return;
        }
        isShowingFakeLoading = false;
        Message msg = new Message();
        msg.what = 3;
        msg.obj = fakeLoading;
        msgHandler.sendMessage(msg);
    }

    public boolean isFakeLoadingShowing() {
        return isShowingFakeLoading;
    }

    //Model
    public String getModel() {
        return Build.MODEL;
    }
    /**
     * Falls back to a text share when path is empty, missing or not a regular file. Otherwise the
     * file is shared as PNG through a FileProvider content Uri that the receiving app may read.
     * Intent work runs on the UI thread because Unity calls in from its own thread.
     */
    public void shareImage(final String path, final String msgContent,final int bestScore) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                boolean isTextShare = false;
                if (path != null && !path.equals("")) {
                    File f = new File(path);
                    if (f != null && f.exists() && f.isFile()) {
                        isTextShare = false;
                    } else {
                        isTextShare = true;
                    }
                } else {
                    isTextShare = true;
                }
                if (isTextShare) {
                    shareIntent.setType("text/plain");
                    // The text joins msgContent, the quoted app name, bestScore and a store link
                    // for this package that carries a share referrer.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, msgContent+"\"" + getString(R.string.app_name) + "\" This game is so AWESOME！My best score is "+bestScore+",come and beat me now！Download from Google Play! https://play.google.com/store/apps/details?id="  + getPackageName()+"&referrer=utm_source%3Dshare");
                } else {
                    shareIntent.setType("image/png");
                    // The authority must match a FileProvider declared for packageName +
                    // ".fileprovider", or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".fileprovider", new File(path));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // Needed by the chooser's target activities to start as a new task; the caller
                // here is an Activity, though.
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, "Share image using"));
            }
        });
    }

    // showLongToast
    public void showToastLong(String tip) {
        try {
            // Code 13 asks msgHandler for a long toast; showToastShort uses 14 for a short one.
            Message msg = new Message();
            msg.what = 13;
            msg.obj = tip;
            msgHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // showShortToast
    public void showToastShort(String tip) {
        try {
            Message msg = new Message();
            msg.what = 14;
            msg.obj = tip;
            msgHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used only if reading SDK_INT in onCreate throws.
     */
    private int API_LEVEL = 8;
    /**
     * Created during activity construction, so the no-argument Handler constructor binds it to the
     * main thread's looper; billing work posted here therefore runs on the main thread.
     */
    private MyHandler myHandler = new MyHandler();

    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Searches goodsArray linearly and buys the first goods whose sku matches,
                    // then returns. No match does nothing. A missing goodsArray or store throws,
                    // which the outer catch prints.
                    case MSG_CALL_BILLING:
                        LogUtils.out("handler billing calling");
                        String sku = (String)msg.obj;
                        for(int i = 0 ; i < goodsArray.length; i++){
                            if(goodsArray[i].getSku().equals(sku)){
                                store.buy(goodsArray[i]);
                                return ;
                            }
                        }
                        break;
                    case HANDLER_BILLING_CREATE:

                        // Built once per HANDLER_BILLING_CREATE with every goods from
                        // internalCreateBilling; each new message replaces the previous store.
                        store = new DoodleStore("YOUR_GOOGLE_PLAY_LICENSE_KEY",goodsArray);
                        store.onCreate(MainActivity.this);
                        Log.i("archery purchase","HANDLER_BILLING_CREATE new store end");
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getAPILevel() {
        return API_LEVEL;
    }

    /**
     * Available memory in megabytes, filled once in onCreate.
     */
    private long phoneMemory = 0;

    public long getPhoneMemory() {
        return phoneMemory;
    }

    /**
     * Only logs; internalTwitterShare posts message 105 instead.
     */
    public void TwitterShare() {

        Log.e("twitter share","");

    }

    public void internalGetIp() {
        // Code 1000 is handled by msgHandler.
        msgHandler.sendEmptyMessage(1000);
    }

    /**
     * A NameNotFoundException is the only way to get false here.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public void Vibrate(long milliseconds) {
        vibrator.vibrate(milliseconds);
    }
    public void Vibrate(long[] pattern, int repeat) {
        // repeat is an index into pattern where looping restarts, and -1 plays the pattern once.
        vibrator.vibrate(pattern, repeat);
    }
    public void CancelVibrate()
    {
        vibrator.cancel();
    }
    /**
     * availMem is in bytes, and shifting right by 20 gives whole megabytes: 3221225472 >> 20 =
     * 3072. It reports available memory, not total, and returns 0 on any exception.
     */
    public long _GetPhoneMemory(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo.availMem >> 20;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * false when there is no active network, when it is not connected, or when the lookup throws.
     */
    public boolean CheckNetworkAccess() {
        try {
            ConnectivityManager ConnectivityMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = ConnectivityMgr.getActiveNetworkInfo();
            return (activeNetworkInfo != null) && (activeNetworkInfo.isConnected());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public int internalSdkVersion() {
        return SdkVersion();
    }

    int SdkVersion() {
        return Build.VERSION.SDK_INT;
    }
    /**
     * Taken from the current locale's country, unlike internalGetCountryCode, which asks
     * DeviceCountryHelper.
     */
    public String internalCountryCode() {
        return getResources().getConfiguration().locale.getCountry();
    }
    /**
     * Empty string when the helper has no code; internalGetCountryCodeType returns "nil" in the
     * same case.
     */
    public String internalGetCountryCode() {
        String countryCode = DeviceCountryHelper.getCountryCode();
        if (countryCode != null) {
            return countryCode;
        }
        return "";
    }

    public String internalGetCountryCodeType() {
        String countryCodeType = DeviceCountryHelper.getCountryCodeType();
        if (countryCodeType != null) {
            return countryCodeType;
        }
        return "nil";
    }
    public String internalGetUUIdType(){
        return deviceUuidFactory.getUuidType();
    }
    /**
     * Returns an empty string when the factory is null, throws, or yields no UUID.
     */
    public String internalUuid() {
        Log.d("archery","internalUuid:");
        String uuidString = "";
        try {
            UUID deviceUuid = deviceUuidFactory.getDeviceUuid();
            if (deviceUuid != null) {
                uuidString = deviceUuid.toString();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuidString;
    }

    private NotificationUtil notificationUtil;
    private boolean isNotificationOn = true;

    public boolean isNotificationOn() {

        return isNotificationOn;
    }

    /**
     * The four fields are packed by NotificationUtil.packStr and posted to msgHandler as what 118.
     */
    public void internalNotify(int id, long time, String title, String msg) {
        Message message = Message.obtain();
        message.what = 118;
        message.obj = NotificationUtil.packStr(id,time,title,msg);
        msgHandler.sendMessage(message);
        Log.d("archery","internalNotify:"+message);
    }


    /**
     * Expects "id___time___title___text". Extra pieces are ignored, so
     * "7___60000___Hi___See___you" sets text to "See". Fewer than four pieces throws
     * ArrayIndexOutOfBoundsException, and a non-numeric id or time throws NumberFormatException.
     */
    public void notifyMsg(String msg) {
        String[] ptime = msg.split("___");
        int id = Integer.parseInt(ptime[0]);
        long time = Long.parseLong(ptime[1]);
        String title = ptime[2];
        String text = ptime[3];
        notificationUtil.SetNotification(id, time, title, text);
        Log.d("archery","notifyMsg:"+id+"   time:"+time);
    }

    /**
     * Posts what 119 to msgHandler; CancelAllNotify is the direct variant.
     */
    public void interCancelAllNotify() {
        Message message = Message.obtain();
        message.what = 119;
        message.obj = null;
        msgHandler.sendMessage(message);
    }

    public void CancelAllNotify() {
        notificationUtil.CancelAllNotify(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("archery","onActivityResult:"+requestCode);
        // Facebook sees the result before the superclass does.
        if (facebookHelper!=null)
            facebookHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs a Flurry event named label with a single key/value parameter.
     */
    public void internalFlurry(String label,String key ,String value) {
        Log.i("Unity","internalFlurryButton:"+key+"   "+value);
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put(key,value);
        FlurryAgent.logEvent(label,articleParams);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are applied again every time the window regains focus, such as after a
        // dialog or another activity.
        if (hasFocus) {
            enterImmersiveMode();
        }
    }

    /**
     * IMMERSIVE_STICKY exists from KitKat (API 19), so older devices keep their system bars.
     */
    private void enterImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    public void stopKeepingScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Unlike most Facebook entry points, a null helper returns silently with no callback.
     * Otherwise the content is filled here and posted as what 104.
     */
    public void internalFacebookShare(int id, String title, String dsp, String addDsp){
        if (facebookHelper == null) return;
        FacebookHelper.ShareContent content = facebookHelper.newShareContent();
        content.id      = id;
        content.title   = title;
        content.dsp     = dsp;
        content.addDsp  = addDsp;
        Message msg = new Message();
        msg.what = 104; // use by handler in Main cross thread
        msg.obj  = content;
        msgHandler.sendMessage(msg);
    }

    public void initInviteFriends() {

        msgHandler.sendEmptyMessage(120);
    }

    public void internalTwitterShare() {
        msgHandler.sendEmptyMessage(105);
    }

    public void internalFacebookLink() {
        msgHandler.sendEmptyMessage(102);
    }

    public void internalFacebookUnlink() {
        msgHandler.sendEmptyMessage(103);
    }

    public void internalFacebookLogin() {
        msgHandler.sendEmptyMessage(111);
    }

    public void internalFacebookLogout() {
        msgHandler.sendEmptyMessage(113);
    }

    public void internalRating() {
        Log.i("tag"," rating game");
        // Code 0 on msgHandler starts the rating flow.
        msgHandler.sendEmptyMessage(0);
    }

    public void internalShowQuitHints() {
        Log.i("archery"," internalShowQuitHints");
        // Goes through the short-toast message path (14).
        showToastShort("Click again to exit the game!");
    }

    /**
     * Returns an empty string when versionName is null or empty, or when the lookup throws before
     * versionName is read.
     */
    public String getAppVersionName() {
        Log.e("AppVersionName","Enter!! ");
        String versionName = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    "com.cg.archery", PackageManager.GET_SIGNATURES);
            versionName = packageInfo.versionName;
            Log.i("getAppVersionName"," versionName:"+versionName);


            if (null == versionName || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    public void internalUpdateVersion() {
        Log.i("tag"," version update");

        msgHandler.sendEmptyMessage(8);
    }

    public void internalPushGame(String url) {
        Message message = new Message();
        message.what = 12;
        message.obj = url;
        msgHandler.sendMessage(message);
    }

    /**
     * true when the package is not installed, which means the game should be promoted.
     */
    public boolean internalNeedPushGame(String packageName) {
        return !isAppInstalled(packageName);
    }

    public void internalGetFacebookFriends() {
        msgHandler.sendEmptyMessage(109);
    }

    public void internalAuthFacebook() {
        msgHandler.sendEmptyMessage(107);
    }

    public void Callback_GetFacebookFriends(String jsonStr) {
        Log.e("FB", "Callback_GetFacebookFriends");
        UnityPlayer.UnitySendMessage(UnityPlatformObjName, "Callback_GetFacebookFriends", jsonStr);
    }

    /**
     * Null or empty input sends nothing. The Unity method name must match exactly as written.
     */
    public void Callback_GetUserAvatarUrl(String idAndUrl) {
        if (idAndUrl == null || idAndUrl.isEmpty()) return;
        UnityPlayer.UnitySendMessage(UnityPlatformObjName, "Callback_GetFacebookUserAvartar", idAndUrl);
    }

    public void Callback_FacebookAuth(String jsonStr){
        UnityPlayer.UnitySendMessage(UnityPlatformObjName, "Callback_FacebookAuth",  jsonStr);
    }

    public void Callback_FacebookLogin(String jsonStr) {

        UnityPlayer.UnitySendMessage(UnityPlatformObjName, "Callback_FacebookLogin", jsonStr);
    }

    public void Callback_FacebookLogout(String jsonStr) {

        UnityPlayer.UnitySendMessage(UnityPlatformObjName, "Callback_FacebookLogout", jsonStr);
    }

    public void Callback_FacebookLink(String jsonStr) {

        UnityPlayer.UnitySendMessage(UnityPlatformObjName, "Callback_FacebookLink", jsonStr);
    }

    public void Callback_FacebookUnlink(String jsonStr) {

        UnityPlayer.UnitySendMessage(UnityPlatformObjName, "Callback_FacebookUnlink", jsonStr);
    }

    public void Callback_FacebookInviteFriend(String jsonStr) {

        UnityPlayer.UnitySendMessage(UnityPlatformObjName, "Callback_FacebookInviteFriends", jsonStr);
    }

    public boolean internalIsFacebookToken(){
        if (facebookHelper==null) return false;
        return facebookHelper.CheckCurTokenValid();
    }

    public void FacebookLogin()
    {
        // Without a helper, script gets an immediate empty-string callback; the other Facebook
        // wrappers below follow the same pattern.
        if(facebookHelper==null) {
            Callback_FacebookLogin("");
            return;
        }
        facebookHelper.login();
    }

    public void FacebookLogout(){
        if (facebookHelper==null) {
            Callback_FacebookLogout("");
            return;
        }
        facebookHelper.logout();
    }

    public void FacebookLink()
    {
        Log.e("FB", "FacebookLink");
        if (facebookHelper==null) {
            Callback_FacebookLink("");
            return;
        }
        facebookHelper.link();
    }

    public void FacebookUnlink()
    {
        if(facebookHelper==null) {
            Callback_FacebookUnlink("");
            return;
        }
        facebookHelper.unlink();
    }
    public void facebookAuth(){
        if(facebookHelper==null) {
            Callback_FacebookAuth("");
            return;
        }
        facebookHelper.auth();
    }
    public void getFacebookFriends(){
        if (facebookHelper==null) {
            Callback_GetFacebookFriends("");
            return;
        }
        facebookHelper.getFriends();
    }

    public void FacebookShare(FacebookHelper.ShareContent content){
        if (facebookHelper==null)
            return;
        facebookHelper.share(content);
        Log.e("facebook share","");
    }

    public void InviteFriends(){
        if (facebookHelper==null) {
            Callback_FacebookInviteFriend("");
            return;
        }
        // Passes false to inviteFriends; results arrive through Callback_FacebookInviteFriend.
        facebookHelper.inviteFriends(false);
    }

    @Override
    public void onInterstitialAdLoaded() {

    }

    @Override
    public void onInterstitialAdLoadError(AdsType adsType, int errorCode) {

    }

    @Override
    public void onInterstitialAdClosed() {

    }

    @Override
    public void onVideoAdLoadError(AdsType adsType, int i) {

    }

    @Override
    public int onAdaptiveBannerHeight(int i) {
        return 0;
    }

    @Override
    public DAdsConfig[] getVideoAdsConfigs() {
        // Only one rewarded-video source is configured.
        DAdsConfig[] configs = {
                new DAdsConfig(AdsType.Admob, "YOUR_ADMOB_REWARDED_AD_UNIT_ID"),

        };
        return configs;
    }

    @Override
    public void onVideoAdsReady(AdsType adsType) {
        Log.d("DoodleAds"," onVideoAdsReady:" + adsType);
    }

    @Override
    public void onVideoAdsClosed(AdsType adsType) {
        // Script is told the video finished on every close callback, with an empty payload.
        Log.d("DoodleAds"," onVideoAdsClosed:" + adsType);
        UnityPlayer.UnitySendMessage(UnityPlatformObjName, "OnVideoPlayFinished", "");
    }

    @Override
    public void onVideoAdsSkipped(AdsType adsType){
        Log.d("DoodleAds"," onVideoAdsSkiped:" + adsType);
    }

    @Override
    public void onVideoAdShowFailed(AdsType adsType) {

    }

    @Override
    public void onVideoShowStart(AdsType adsType) {

    }

    /**
     * Shows a video only when DoodleAds exists and a video is ready; otherwise it returns
     * silently.
     */
    public void UnityAdsPlay() {
        if (!doodleAdsCreated) return;
        if(!DoodleAds.isVideoAdsReady()) return;
        DoodleAds.showVideoAds();
    }

    /**
     * Checks doodleAdsCreated first, so DoodleAds is not queried before it is created.
     */
    public boolean internalIsVideoAvailable(){
        return doodleAdsCreated && DoodleAds.isVideoAdsReady();
    }

    public void internalPlayVideo() {
        Log.i("internalPlayVideo","PlayVideo");
        // Code 106 on msgHandler triggers video playback.
        msgHandler.sendEmptyMessage(106);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public BannerConfig[] getAdmobBannerConfigs() {
        // Returning null supplies no banner configuration to DoodleAds.
        return null;
    }

    @Override
    public DAdsConfig[] getInterstitialConfigs() {
        return null;
    }

}
