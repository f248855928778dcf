/*
 * Sets up process-wide services at app start and keeps them for activities to reach. onCreate
 * reads a system setting into the test-lab flag, caches display metrics, and creates the data
 * manager, ad manager and sound pool. It then loads three fonts into a shared table and reads the
 * theme attributes. Static helpers derive sizes from the cached metrics and theme ratios. When the
 * test-lab flag is set, hasPermission grants everything, so shouldShowAds is false and rateApp
 * does nothing. init should run before onCreate's body, because the AdManager is built from
 * whatever ad ids are held at that point.
 */
package org.garlavo.baseproject;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

public class BaseApplication extends Application
{
  public static final int fontLight = FontIds.fontLight;
  public static final int fontRegular = FontIds.fontRegular;
  public static final int fontBold = FontIds.fontBold;

  /**
   * Shared across the process and keyed by font resource id. It is empty until onCreate fills it,
   * so a lookup before then yields null.
   */
  public static final SparseArray<Typeface> typefaces = new SparseArray<>();

  public final LinkedList<Fragment> fragments = new LinkedList<Fragment>();

  /**
   * Used by log until init replaces it.
   */
  private String logTag = "org.garlavo.baseproject";
  private String adUnitId;
  private String adAppId;
  /**
   * Milliseconds added to a stored grant time in hasPermission to get that grant's expiry.
   */
  private long adFreeDuration;
  private AdManager adManager;
  private boolean testLab;

  protected static ThemeAttributes styleAttributes;

  protected BaseDataManager dataManager;

  private SoundPool soundPool;

  /**
   * Filled by the first getDisplayMetrics call or by onCreate, which overwrites it; later calls
   * return the same object.
   */
  private static DisplayMetrics displayMetrics;

  public static DisplayMetrics getDisplayMetrics(Context context)
  {
    if (displayMetrics == null)
    {
      displayMetrics = context.getResources().getDisplayMetrics();
    }
    return displayMetrics;
  }

  /**
   * Returns the larger of the given size and the minDimen resource in pixels: 10 with a 24 px
   * minimum gives 24.
   */
  public static int getMinDimensionPixels(Context context, int dimensionPixels)
  {
    return Math.max(dimensionPixels, context.getResources().getDimensionPixelSize(DimenIds.minDimen));
  }

  /**
   * Multiplies by the theme's borderRatio, default 0.065: 400 px gives 26.
   */
  public static float scaleDimension(Context context, int pixelSize)
  {
    return pixelSize * getStyleAttributes(context).borderRatio;
  }

  /**
   * Takes the shorter screen side in dp, truncates it to an int and scales it. For example,
   * 1080x1920 at density 2.625 gives 411 dp, and 411 * 0.065 = 26.7.
   */
  public static float getSmallestWidthDp(Context context)
  {
    DisplayMetrics displaymetrics = getDisplayMetrics(context);
    float min = Math.min(displaymetrics.widthPixels / displaymetrics.density, displaymetrics.heightPixels
        / displaymetrics.density);
    return scaleDimension(context, (int)min);
  }

  /**
   * Same as getSmallestWidthDp but in raw pixels: a 1080-pixel short side gives 1080 * 0.065 =
   * 70.2.
   */
  public static float getSmallestWidthScaled(Context context)
  {
    DisplayMetrics displaymetrics = getDisplayMetrics(context);
    float min = Math.min(displaymetrics.widthPixels, displaymetrics.heightPixels);
    return scaleDimension(context, (int)min);
  }

  /**
   * Linear scan that returns the first matching index, or -1 when the value is absent or the array
   * is empty.
   */
  public static int indexOf(final int[] intArray, final int value)
  {
    int index = -1;
    for (int i = 0; i < intArray.length; i++)
    {
      if (intArray[i] == value)
      {
        index = i;
        break;
      }
    }
    return index;
  }

  /**
   * Built lazily from the given context if asked for before onCreate; onCreate then replaces it
   * with one built from the application.
   */
  public static ThemeAttributes getStyleAttributes(Context context)
  {
    if (styleAttributes == null)
    {
      styleAttributes = new ThemeAttributes(context);
    }
    return styleAttributes;
  }

  public void log(String message)
  {
    Log.d(logTag, message);
  }

  public void logMessage(String method, String message)
  {
    log(method + " - " + message);
  }

  public AdManager getAdManager()
  {
    return adManager;
  }

  public BaseDataManager getDataManager()
  {
    return dataManager;
  }

  /**
   * Only stores the log tag, ad ids and ad-free duration and logs; it does not create the
   * AdManager itself.
   */
  public void init(String logTag, String adUnitId, String adAppId, long adFreeDuration)
  {
    this.logTag = logTag;
    this.adUnitId = adUnitId;
    this.adAppId = adAppId;
    this.adFreeDuration = adFreeDuration;
    log("########################################################################");
    logMessage("BaseApplication", "init()");
  }

  /**
   * Ads show only outside the test lab and only when no unexpired grant is stored under the
   * advertisement permission key.
   */
  public synchronized boolean shouldShowAds()
  {
    boolean hasAdPermission = hasPermission("PERMISSION_ADVERTISMENT");
    return !testLab && !hasAdPermission;
  }

  public synchronized boolean isTestLab()
  {
    return testLab;
  }

  /**
   * Returns the sound id to pass to playSound; soundPool exists only after onCreate.
   */
  public int loadSound(int resId)
  {
    return soundPool.load(this, resId, 1);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Any failure during startup, such as getPackageInfo not finding the package, is rethrown, so
    // the app does not carry on half initialized.
    try
    {
      log("########################################################################");

      // The setting name is kept encoded and decoded here. An absent setting reads as null, which
      // Boolean.valueOf turns into false.
      String settingName = new String(Base64.decode("ZmlyZWJhc2UudGVzdC5sYWI=", Base64.DEFAULT), StandardCharsets.ISO_8859_1);
      testLab = Boolean.TRUE.equals(Boolean.valueOf(Settings.System.getString(getContentResolver(), settingName)));
      log(String.format("%s %s v%s %s", getPackageName(), getText(StringIds.appNameText), getPackageManager().getPackageInfo(
      getPackageName(), 0).versionName, testLab ? "test" : ""));
      log("########################################################################");

      displayMetrics = getResources().getDisplayMetrics();
      log("display: " + displayMetrics.widthPixels + "x" + displayMetrics.heightPixels);

      // A subclass may assign its own data manager before calling super.onCreate; the base one is
      // created only when none was set.
      if (dataManager == null)
      {
        dataManager = new BaseDataManager(this);
        log("datamanager: BaseDataManager");
      }
      log("datamanager: loaded");

      adManager = new AdManager(this, adUnitId, adAppId);
      log("adManager: loaded");

      // SoundPool.Builder needs API 21; older devices use the deprecated constructor with one
      // stream on the music channel.
      soundPool = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new SoundPool.Builder().build()
          : new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
      log("soundManager: loaded");

      typefaces.put(fontRegular, ResourcesCompat.getFont(this, fontRegular));
      typefaces.put(fontLight, ResourcesCompat.getFont(this, fontLight));
      typefaces.put(fontBold, ResourcesCompat.getFont(this, fontBold));
      log("fonts: loaded");

      // Recreated from the application context even if a lookup before onCreate already built one.
      styleAttributes = new ThemeAttributes(this);
      log("variables: loaded");
    }
    catch (Exception exception)
    {
      throw new RuntimeException("Failed to create BaseApplication.. ", exception);
    }
  }

  /**
   * Volume is the music-stream level divided by five times its maximum, so it peaks at 0.2: level
   * 10 of 15 gives 10 / 75 = 0.133. The sound plays once at priority 1 with the given rate.
   */
  public synchronized void playSound(int sound, float playbackRate)
  {
    AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
    float maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    float vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    float volume = vol / (maxVol * 5);
    soundPool.play(sound, volume, volume, 1, 0, playbackRate);
  }

  /**
   * Tries the store app link first. If starting it throws, it falls back to the web store page,
   * and if that also throws it shows a toast.
   */
  public void rateApp(BaseActivity activity)
  {
    if (isTestLab())
    {
      return;
    }

    try
    {
      Uri uri = Uri.parse("market://details?id=" + getPackageName());
      Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
      activity.startActivity(goToMarket);
    }
    catch (Exception ex)
    {
      try
      {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(goToMarket);
      }
      catch (Exception exc)
      {
        Toast.makeText(this, getString(StringIds.storeErrorText), Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Grants in the test lab. Otherwise the stored value is read as a start time in milliseconds,
   * and the grant holds while start plus adFreeDuration is after now. With 1000 stored and a 500
   * duration, the grant holds at time 1400 and lapses at 1600. A missing or empty value denies,
   * and a value that is not a decimal long makes Long.valueOf throw.
   */
  public boolean hasPermission(String permissionId)
  {
    if (isTestLab())
    {
      return true;
    }
    String value = dataManager.getString(permissionId);
    return value != null && value.length() > 0 ? (Long.valueOf(value) + adFreeDuration) > System
        .currentTimeMillis() : false;
  }

  /**
   * Theme values read once from a style; each getter falls back to the shown default when the
   * style leaves that attribute out.
   */
  public static class ThemeAttributes
  {
    public boolean enabled;
    public float bevelRatio;
    public float borderRatio;
    public float offsetX;
    public float offsetY;
    public float pressedAlpha;
    public float normalAlpha;
    public int backgroundResId;
    public int colorResId;
    public float strokeScale;

    ThemeAttributes(Context context)
    {
      // The AttrRes constants serve as indexes into this array, so they must match the order of
      // AttrRes.themeAttributes.
      TypedArray array = context.obtainStyledAttributes(StyleRes.themeStyle, AttrRes.themeAttributes);
      try
      {
        enabled = array.getBoolean(AttrRes.enabled, false);
        backgroundResId = array.getResourceId(AttrRes.backgroundResId, 0);
        pressedAlpha = array.getFloat(AttrRes.pressedAlpha, 0.12f);
        bevelRatio = array.getFloat(AttrRes.bevelRatio, 0.25f);
        offsetX = array.getFloat(AttrRes.offsetX, 0.0f);
        offsetY = array.getFloat(AttrRes.offsetY, 0.0f);
        borderRatio = array.getFloat(AttrRes.borderRatio, 0.065f);
        colorResId = array.getResourceId(AttrRes.colorResId, android.R.color.black);
        array.getResourceId(AttrRes.fallbackColor, ColorIds.fallbackColor);
        normalAlpha = array.getFloat(AttrRes.normalAlpha, 0.75f);
        strokeScale = array.getFloat(AttrRes.strokeScale, 0.1f);
      }
      finally
      {
        // Recycled in finally so the TypedArray is released even if a read throws.
        array.recycle();
      }
    }
  }
}
