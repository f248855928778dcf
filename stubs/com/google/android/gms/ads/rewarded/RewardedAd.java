// Stand-in for the Google Mobile Ads SDK, which is not served here: no ad network is reached.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * With no ad network, a load fails; only a test's own call to serveForTest makes the next load
 * serve an ad.
 */
public class RewardedAd {
    private static boolean serveNext;
    private static boolean showFailsNext;

    private final boolean showFails;
    private FullScreenContentCallback callback;

    private RewardedAd(boolean showFails) {
        this.showFails = showFails;
    }

    /**
     * For tests: the next load serves an ad, which fails to show when showFails is set.
     */
    public static void serveForTest(boolean showFails) {
        serveNext = true;
        showFailsNext = showFails;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, final RewardedAdLoadCallback loadCallback) {
        final boolean serve = serveNext;
        final boolean showFails = showFailsNext;
        serveNext = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (serve) {
                    loadCallback.onAdLoaded(new RewardedAd(showFails));
                } else {
                    loadCallback.onAdFailedToLoad(new LoadAdError("No ad network"));
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Reports the ad shown, grants one reward, then reports it dismissed.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (showFails) {
            callback.onAdFailedToShowFullScreenContent(new AdError("The ad could not be shown"));
            return;
        }
        callback.onAdShowedFullScreenContent();
        listener.onUserEarnedReward(new RewardItem());
        callback.onAdDismissedFullScreenContent();
    }
}
