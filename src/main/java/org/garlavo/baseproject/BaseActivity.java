/*
 * Hosts one fragment container and a banner slot, and runs navigation through a fragment stack
 * kept on the application object, so an existing stack is shown again when the activity is
 * recreated. Each push or pop shows the stack's last entry and then refreshes the banner. Banners
 * stay off until the ad SDK's initialization callback, started in onStart, sets adsReady. After
 * that, updateBanner shows or removes the banner by the application's ad setting and keeps the
 * screen on while ads show. On the root fragment, leaving takes a second back press within three
 * seconds.
 */
package org.garlavo.baseproject;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class BaseActivity extends FragmentActivity {
    public BaseApplication app;
    public ViewGroup bannerContainer;
    /**
     * False from onCreate until the ad SDK finishes initializing; updateBanner does nothing while
     * it is false.
     */
    private boolean adsReady;
    /**
     * Set by the first back press on the root fragment and cleared three seconds later by
     * confirmExit's delayed task.
     */
    protected boolean toastShown = false;

    public void addFragmentWithArgs(Fragment newFragment, Bundle arguments) {
        // Fragments are identified by class, so an instance whose class is already on the stack is
        // ignored and never gets the arguments.
        if (!hasFragment(newFragment)) {
            newFragment.setArguments(arguments);
            this.app.fragments.addLast(newFragment);
            // An enter animation of 0 means the new fragment appears without animation.
            replaceFragment(newFragment, 0, AnimRes.pushExit);
        }
    }

    protected void replaceFragment(Fragment replaceFragment, int enterAnim, int exitAnim) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(enterAnim, exitAnim);
        // The class name is also the fragment tag, matching how hasFragment identifies stack
        // entries.
        transaction.replace(IdRes.fragmentContainer, replaceFragment, replaceFragment.getClass().getName());
        transaction.commit();
        // Every fragment change re-checks the banner; with forceUpdate false, a banner already
        // attached is reused.
        updateAds();
    }

    public void showFragment(Fragment newFragment, Bundle arguments) {
        if (!hasFragment(newFragment)) {
            newFragment.setArguments(arguments);
            this.app.fragments.addLast(newFragment);
            replaceFragment(newFragment, AnimRes.pushEnter, AnimRes.pushExit);
        }
    }

    public boolean popFragment() {
        // With fewer than two entries there is nothing to go back to, so onBackPressed falls
        // through to the exit check.
        if (this.app.fragments.size() < 2) {
            return false;
        }
        this.app.fragments.removeLast();
        // Shows the new last entry with the pop animations; the removed fragment is no longer
        // referenced by the stack.
        replaceFragment(this.app.fragments.getLast(), AnimRes.popEnter, AnimRes.popExit);
        return true;
    }

    /**
     * Hook called in onCreate before the theme and layout are set; it does nothing here.
     */
    public void onSetup() {

    }

    /**
     * Returns true when the link was handled, which makes restoreFragments push only the first
     * fragment.
     */
    public boolean handleDeepLink(Uri uri) {
        return false;
    }

    public void updateAds() {
        updateBanner(false);
    }

    public void updateBanner(boolean forceUpdate) {
        if (this.adsReady) {
            // Showing ads keeps the screen awake; removing them clears that flag.
            if (this.app.shouldShowAds()) {
                this.app.getAdManager().addBanner(this.bannerContainer, forceUpdate);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                return;
            }
            this.app.getAdManager().removeBanner(this.bannerContainer);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void restoreFragments(Fragment firstFragment, Fragment secondFragment) {
        if (this.app.fragments.size() >= 1) {
            // An existing stack is shown again as it is, without animation, and both fragments
            // passed in are ignored.
            replaceFragment(this.app.fragments.getLast(), 0, 0);
            return;
        }
        boolean isEmpty = app.getDataManager().isEmpty();
        boolean deepLinked = false;
        if (getIntent().getData() != null) {
            deepLinked = handleDeepLink(getIntent().getData());
        }
        // The second fragment goes on top of the first only when the data manager is empty, no
        // deep link was handled and a second fragment was given.
        if (!isEmpty || deepLinked || secondFragment == null) {
            pushFragment(firstFragment);
            return;
        }
        pushFragment(firstFragment);
        pushFragment(secondFragment);
    }

    @Override
    public void onBackPressed() {
        // popFragment runs first, so the exit check only happens on the root fragment.
        if (!popFragment() && confirmExit()) {
            // Sends the user to the home screen instead of finishing this activity.
            Intent startMain = new Intent("android.intent.action.MAIN");
            startMain.addCategory("android.intent.category.HOME");
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startMain.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(startMain);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (BaseApplication) getApplication();
        this.app.logMessage("BaseActivity", "onCreate()");
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.adsReady = false;
        onSetup();
        // The theme is set before setContentView so the layout inflates with it.
        setTheme(StyleRes.appTheme);
        setContentView(LayoutIds.activityBase);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.app.logMessage("BaseActivity", "onStart()");
        this.bannerContainer = findViewById(IdRes.bannerContainer);
        // Runs on every start, and each completion forces a new banner with updateBanner(true).
        this.app.getAdManager().initialize(new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                BaseActivity.this.app.logMessage("BaseActivity", "onStart().onInitializationComplete()");
                BaseActivity.this.adsReady = true;
                BaseActivity.this.updateBanner(true);
            }
        });
    }

    protected boolean hasFragment(Fragment newFragment) {
        String newFragmentName = newFragment.getClass().getName();
        for (Fragment fragment : this.app.fragments) {
            if (fragment.getClass().getName().equals(newFragmentName)) {
                return true;
            }
        }
        return false;
    }

    public BaseApplication getApp() {
        return this.app;
    }

    // Asks for a second back press within three seconds before leaving.
    protected boolean confirmExit() {
        // A second press while the flag is still set confirms the exit.
        if (this.toastShown) {
            return true;
        }
        Toast.makeText(this, getString(StringIds.exitConfirmation), Toast.LENGTH_SHORT).show();
        this.toastShown = true;
        // Posted to the main looper, so the flag is cleared on the UI thread 3000 ms later.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseActivity.this.toastShown = false;
            }
        }, 3000);
        return false;
    }

    /**
     * Pushes without arguments and with no enter animation.
     */
    public void pushFragment(Fragment newFragment) {
        addFragmentWithArgs(newFragment, null);
    }
}
