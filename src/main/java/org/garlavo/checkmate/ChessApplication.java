/*
 * After base setup, it passes a log level and comma-separated key=value settings to initSettings.
 * It then registers three named sounds that share one raw resource, differing only by float
 * argument.
 */
package org.garlavo.checkmate;

import common.BaseApplication;

public final class ChessApplication extends BaseApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Initialize Settings
        initSettings("LOG_LEVEL=debug",
                "MAX_FAILED_REQUEST=4," +
                "TEST_DEVICE_ID=YOUR_TEST_DEVICE_ID," +
                "APP_ID=YOUR_ADMOB_APP_ID," +
                "BANNER_ID=YOUR_BANNER_AD_UNIT_ID," +
                "REWARDED_ID=YOUR_REWARDED_AD_UNIT_ID");
        registerSound("MOVE_SOUND", R.raw.sound_ok, 1f);
        registerSound("ERROR_SOUND", R.raw.sound_ok, 1.25f);
        registerSound("WIN_SOUND", R.raw.sound_ok, 1.5f);
    }
}
