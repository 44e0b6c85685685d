// Stand-in for the ads library's listener: what the host activity answers and is told.
package com.doodlemobile.helper;

import android.app.Activity;

public interface DoodleAdsListener {
    Activity getActivity();

    BannerConfig[] getAdmobBannerConfigs();

    DAdsConfig[] getInterstitialConfigs();

    DAdsConfig[] getVideoAdsConfigs();

    int onAdaptiveBannerHeight(int height);

    void onInterstitialAdLoaded();

    void onInterstitialAdLoadError(AdsType adsType, int errorCode);

    void onInterstitialAdClosed();

    void onVideoAdLoadError(AdsType adsType, int errorCode);

    void onVideoAdsReady(AdsType adsType);

    void onVideoShowStart(AdsType adsType);

    void onVideoAdsClosed(AdsType adsType);

    void onVideoAdsSkipped(AdsType adsType);

    void onVideoAdShowFailed(AdsType adsType);
}
