/*
 * Drives the banner, the ad-reward screen and test-lab mode through the launched activity. The
 * test ad classes choose whether a rewarded ad is served, and the PERMISSION entry of the data
 * manager tells whether ads are removed. adScreen opens the reward screen from a stored game, and
 * button finds its controls in the top fragment. Results arrive asynchronously, so each action is
 * followed by settle before spinners, toasts and stored values are checked.
 */
package org.garlavo.checkmate;

import static org.garlavo.checkmate.TestSupport.app;
import static org.garlavo.checkmate.TestSupport.click;
import static org.garlavo.checkmate.TestSupport.settle;
import static org.garlavo.checkmate.TestSupport.start;
import static org.garlavo.checkmate.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.lang.reflect.Field;

import org.garlavo.baseproject.BaseApplication;
import org.garlavo.baseproject.SmartButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The banner, the ad-reward screen and test-lab mode. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String PERMISSION = "PERMISSION_ADVERTISMENT";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60L * 60L * 1000L;

    /**
     * Stores a game, starts the app and taps More; settle lets the fragment change finish before
     * the top fragment is checked.
     */
    private static ChessBaseActivity adScreen() {
        store(1, true);
        ChessBaseActivity activity = start();
        click(activity, R.id.btnMore);
        settle();
        assertTrue(activity.app.fragments.getLast() instanceof AdRewardFragment);
        return activity;
    }

    private static SmartButton button(ChessBaseActivity activity, int id) {
        return activity.app.fragments.getLast().requireView().findViewById(id);
    }

    /**
     * The keep-screen-on flag comes and goes with the banner, so tests use it as a second sign
     * that ads are on.
     */
    private static boolean keepsScreenOn(ChessBaseActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void bannerShowsOnceTheSdkIsReady() {
        ChessBaseActivity activity = start();
        ViewGroup banner = activity.findViewById(R.id.bannerContainer);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertTrue(banner.getMinimumHeight() > 0);
        assertTrue(keepsScreenOn(activity));
    }

    @Test
    public void removeAdsStoresThePermissionAndHidesTheBannerForADay() {
        ChessBaseActivity activity = adScreen();
        // With serveForTest(false) the reward flow completes, as the stored permission below
        // shows.
        RewardedAd.serveForTest(false);
        SmartButton removeAds = button(activity, R.id.btnRemoveAds);
        removeAds.performClick();
        assertTrue(removeAds.isSpinning());
        // While the button spins, Back is ignored and the reward screen stays on top.
        button(activity, R.id.btnBack).performClick();
        assertTrue(activity.app.fragments.getLast() instanceof AdRewardFragment);

        settle();
        // The permission is stored as a millisecond timestamp in decimal text, within a minute of
        // now.
        long granted = Long.parseLong(app().getDataManager().getString(PERMISSION));
        assertTrue(System.currentTimeMillis() - granted < 60000);
        assertFalse(removeAds.isSpinning());
        assertFalse(removeAds.isEnabled());
        ViewGroup banner = activity.findViewById(R.id.bannerContainer);
        // Granting the permission empties the banner container and zeroes its minimum height.
        assertEquals(0, banner.getChildCount());
        assertEquals(0, banner.getMinimumHeight());
        assertFalse(keepsScreenOn(activity));

        // A timestamp one day and one second old, an age of 86,401,000 ms, has expired, so
        // updateAds puts the banner back.
        app().getDataManager().putString(PERMISSION, (System.currentTimeMillis() - DAY - 1000) + "");
        activity.updateAds();
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void bannerStaysAwayWhileThePermissionIsCurrent() {
        // A permission granted just now keeps the banner out from the first start.
        app().getDataManager().putString(PERMISSION, System.currentTimeMillis() + "");
        ChessBaseActivity activity = start();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.bannerContainer)).getChildCount());
    }

    @Test
    public void failedLoadOrShowStopsTheSpinnerWithAConnectionError() {
        ChessBaseActivity activity = adScreen();
        String error = activity.getString(R.string.connection_error);
        SmartButton removeAds = button(activity, R.id.btnRemoveAds);
        // Without serveForTest the click ends in the connection error toast, and the button is
        // enabled again.
        removeAds.performClick();
        settle();
        assertFalse(removeAds.isSpinning());
        assertTrue(removeAds.isEnabled());
        assertEquals(error, ShadowToast.getTextOfLatestToast());

        // After serveForTest(true) the flow still fails: a second toast appears and no permission
        // is stored.
        RewardedAd.serveForTest(true);
        removeAds.performClick();
        settle();
        assertFalse(removeAds.isSpinning());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertNull(app().getDataManager().getString(PERMISSION));
    }

    @Test
    public void supportUsShowsTheAdAndStoresNothing() {
        ChessBaseActivity activity = adScreen();
        // Watching a support ad grants no permission, leaves Remove ads enabled and shows no
        // toast.
        RewardedAd.serveForTest(false);
        SmartButton supportUs = button(activity, R.id.btnSupportUs);
        supportUs.performClick();
        settle();
        assertFalse(supportUs.isSpinning());
        assertNull(app().getDataManager().getString(PERMISSION));
        assertTrue(button(activity, R.id.btnRemoveAds).isEnabled());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void rateOpensTheMarketPageElseTheWebPageElseAToast() {
        ChessBaseActivity activity = adScreen();
        // The first try is the market intent, which Robolectric records without resolving.
        button(activity, R.id.btnRateThisApp).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=org.garlavo.checkmate", intent.getDataString());

        // checkActivities(true) makes unresolvable intents fail, so with no page resolvable a
        // store error toast appears.
        shadowOf(app()).checkActivities(true);
        button(activity, R.id.btnRateThisApp).performClick();
        assertEquals(activity.getString(R.string.store_error), ShadowToast.getTextOfLatestToast());

        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=org.garlavo.checkmate"));
        // Once the web intent resolves, rating falls back to the web page.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        button(activity, R.id.btnRateThisApp).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void testLabShowsNoAdsAndIgnoresMoreRateAndAdButtons() throws Exception {
        // testLab is private in BaseApplication, so reflection switches it on before the activity
        // starts.
        Field testLab = BaseApplication.class.getDeclaredField("testLab");
        testLab.setAccessible(true);
        testLab.set(app(), true);
        store(1, true);
        ChessBaseActivity activity = start();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.bannerContainer)).getChildCount());

        // In test-lab mode More opens nothing, and only the first fragment stays.
        click(activity, R.id.btnMore);
        assertEquals(1, activity.app.fragments.size());

        // The reward screen is shown directly; its ad and rate buttons then do nothing: no
        // spinner, no started activity and no permission.
        activity.showFragment(new AdRewardFragment(), null);
        settle();
        RewardedAd.serveForTest(false);
        button(activity, R.id.btnRemoveAds).performClick();
        button(activity, R.id.btnRateThisApp).performClick();
        settle();
        assertFalse(button(activity, R.id.btnRemoveAds).isSpinning());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(app().getDataManager().getString(PERMISSION));
    }
}
