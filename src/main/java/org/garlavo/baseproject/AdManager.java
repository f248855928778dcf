/*
 * Wraps the Google Mobile Ads SDK for one context: it sets test devices and starts the SDK, keeps
 * one adaptive banner in a container the caller supplies, and loads rewarded ads. The banner field
 * is the shared state. addBanner replaces it only when needed, destroying the old view first, and
 * removeBanner destroys and clears it.
 */
package org.garlavo.baseproject;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Arrays;

public class AdManager {
    Context context;
    private AdView banner;
    private DisplayMetrics displayMetrics;
    private String adUnitId;
    private String testDeviceIds;

    public AdManager(Context context, String adUnitId, String testDeviceIds) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.testDeviceIds = testDeviceIds;
        this.displayMetrics = context.getResources().getDisplayMetrics();
    }

    // Builds an adaptive banner as wide as the screen and reserves its height in the parent.
    private synchronized AdView createBanner(ViewGroup parent) {
        // Converts pixels to dp, the unit the adaptive size call expects. For example, 1080 px at
        // density 2.625 gives 411 dp after truncation.
        int adWidthDp = (int) (this.displayMetrics.widthPixels / this.displayMetrics.density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.context, adWidthDp);
        log("AdManager", "loadBanner() - adSize = " + adSize);
        AdView adView = new AdView(this.context);
        adView.setAdUnitId(this.adUnitId);
        adView.setAdSize(adSize);
        // Reserves the banner's height before the ad loads, so the layout does not jump when it
        // fills in. removeBanner sets it back to zero.
        parent.setMinimumHeight(adSize.getHeightInPixels(this.context));
        return adView;
    }

    public synchronized void addBanner(ViewGroup adsView, boolean forceUpdate) {
        // A banner is reused only when it is still attached to this same container; a detached
        // banner, or one in another container, is rebuilt.
        if (forceUpdate || this.banner == null || this.banner.getParent() == null || !this.banner.getParent().equals(adsView)) {
            if (this.banner != null) {
                this.banner.destroy();
            }
            this.banner = createBanner(adsView);
            this.banner.loadAd(buildAdRequest());
            // Clears the container so it holds only the new banner.
            adsView.removeAllViews();
            adsView.addView(this.banner);
            log("AdManager", "addBanner() - currentBanner = " + this.banner + ", parent = " + this.banner.getParent());
        } else {
            log("AdManager", "addBanner() - reusing banner");
        }
    }

    public synchronized AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public void log(String TAG, String message) {
        Log.d(TAG, message);
    }

    public synchronized void initialize(final OnInitializationCompleteListener listener) {
        log("AdManager", "initilize()");
        // A comma-separated list that must be non-null; spaces around entries are kept as part of
        // each id.
        String[] testDeviceIds = this.testDeviceIds.split(",");
        RequestConfiguration.Builder params = new RequestConfiguration.Builder();
        params.setTestDeviceIds(Arrays.asList(testDeviceIds));

        RequestConfiguration configuration = params.build();
        // The configuration is set before MobileAds.initialize so it applies from the first
        // request.
        MobileAds.setRequestConfiguration(configuration);
        log("AdManager", "requestConfiguration=" + configuration);

        MobileAds.initialize(this.context, listener);
        MobileAds.setAppVolume(0.5f);
    }

    public synchronized void loadRewardedAd(String adUnitId, RewardedAdLoadCallback callback) {
        // Uses the ad unit passed in, not the banner unit given to the constructor; the result
        // arrives through the callback.
        RewardedAd.load(this.context, adUnitId, buildAdRequest(), callback);
    }

    public synchronized void removeBanner(ViewGroup adsView) {
        log("AdManager", "removeBanner()");
        if (this.banner != null) {
            this.banner.destroy();
            this.banner = null;
        }
        adsView.removeAllViews();
        adsView.setMinimumHeight(0);
    }
}
