// Stand-in for the ads library (ads are not rebuilt): once created it "loads" one rewarded video
// for each configured unit on the main thread; showing one reports start and close, then the next
// one loads. Nothing is fetched or displayed.
package com.doodlemobile.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Set;

public class DoodleAds {
    private static DoodleAdsListener listener;
    private static final ArrayDeque<AdsType> readyVideos = new ArrayDeque<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void onCreate(Activity activity, DoodleAdsListener adsListener, Set<String> adNetworks) {
        onCreate(activity, adsListener);
    }

    public static void onCreate(Activity activity, DoodleAdsListener adsListener) {
        listener = adsListener;
        readyVideos.clear();
        for (DAdsConfig config : adsListener.getVideoAdsConfigs()) {
            loadVideo(config.type);
        }
    }

    private static void loadVideo(AdsType type) {
        handler.post(() -> {
            if (listener != null) {
                readyVideos.add(type);
                listener.onVideoAdsReady(type);
            }
        });
    }

    public static boolean isVideoAdsReady() {
        return !readyVideos.isEmpty();
    }

    public static void showVideoAds() {
        if (listener == null) {
            return;
        }
        AdsType type = readyVideos.poll();
        if (type == null) {
            // No video of any type is ready.
            listener.onVideoAdShowFailed(null);
            return;
        }
        listener.onVideoShowStart(type);
        handler.post(() -> {
            if (listener != null) {
                listener.onVideoAdsClosed(type);
                loadVideo(type);
            }
        });
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void onDestroy() {
        listener = null;
        readyVideos.clear();
    }
}
