/*
 * Runs work posted from other threads on the main looper. handleMessage switches on msg.what and
 * casts msg.obj to whatever that case needs. Each case opens a URL, hides a view, shows a toast,
 * calls back into the MainActivity it holds, or sends the device's IPv4 address to the game. Any
 * exception, including a ClassCastException from an obj of the wrong type, is caught and logged
 * with the message number, so one bad message does not stop later ones. A code with no case is
 * ignored.
 */
package com.cg.archery;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Runs on the main thread what MainActivity and FacebookHelper post from other threads. What a
 * message throws is logged, not let through.
 */
public class MessageHandler extends Handler {
    private final MainActivity activity;

    public MessageHandler(MainActivity activity) {
        // Binding to the main looper, whatever thread builds the handler, is what lets every case
        // touch views and start activities.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 0:
                case 8:
                    openUrl("market://details?id=" + activity.getPackageName());
                    break;
                // obj must be the View to hide; GONE also gives up its layout space.
                case 3:
                    ((View) msg.obj).setVisibility(View.GONE);
                    break;
                case 12:
                    openUrl((String) msg.obj);
                    break;
                case 13:
                    // Codes 13 and 14 differ only in toast length, and obj must be the text.
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case 14:
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 100:
                    activity.Callback_FacebookLink((String) msg.obj);
                    break;
                case 101:
                    // Unlike the other callbacks, 101 accepts a null obj and passes "", and any
                    // other object is passed as its toString.
                    activity.Callback_FacebookUnlink(msg.obj == null ? "" : msg.obj.toString());
                    break;
                case 102:
                    activity.FacebookLink();
                    break;
                case 103:
                    activity.FacebookUnlink();
                    break;
                case 104:
                    activity.FacebookShare((FacebookHelper.ShareContent) msg.obj);
                    break;
                case 105:
                    activity.TwitterShare();
                    break;
                case 106:
                    activity.UnityAdsPlay();
                    break;
                case 107:
                    activity.facebookAuth();
                    break;
                case 108:
                    activity.Callback_FacebookAuth((String) msg.obj);
                    break;
                case 109:
                    activity.getFacebookFriends();
                    break;
                case 110:
                    activity.Callback_GetFacebookFriends((String) msg.obj);
                    break;
                case 111:
                    activity.FacebookLogin();
                    break;
                case 112:
                    activity.Callback_FacebookLogin((String) msg.obj);
                    break;
                case 113:
                    activity.FacebookLogout();
                    break;
                case 114:
                    activity.Callback_FacebookLogout((String) msg.obj);
                    break;
                case 116:
                    activity.handCheckHasPurchaseNeedCertify();
                    break;
                case 117:
                    activity.handlePurchaseCertifySuccess((String) msg.obj);
                    break;
                case 118:
                    activity.notifyMsg((String) msg.obj);
                    break;
                case 119:
                    activity.CancelAllNotify();
                    break;
                case 120:
                    activity.InviteFriends();
                    break;
                case 121:
                    activity.Callback_FacebookInviteFriend((String) msg.obj);
                    break;
                // obj is ignored; the address, or "" when none is found, goes to the game's
                // platform object as Callback_GetIp.
                case 1000:
                    UnityPlayer.UnitySendMessage(MainActivity.UnityPlatformObjName, "Callback_GetIp", getIpAddress());
                    break;
            }
        } catch (Exception e) {
            Log.e("archery", "message " + msg.what + " failed", e);
        }
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // If no installed app handles the Uri, startActivity throws, and handleMessage logs it
        // instead of crashing.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, or "" when none.
     */
    private static String getIpAddress() {
        // Interfaces and their addresses are taken in enumeration order, so the result is simply
        // the first match; an interface with only IPv6 addresses is passed over.
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to list interfaces ends in "", the same answer the game gets when there is
            // no address.
            Log.e("archery", "getIpAddress", e);
        }
        return "";
    }
}
