/*
 * Shows a blue placeholder text view at the size a banner would take, chosen once at construction
 * from the current orientation. In portrait that is the full screen width by 15% of the height; in
 * landscape, 35% of the width by the full height. The size is applied as a minimum and printed as
 * pixels, dp and density.
 */
package org.garlavo.baseproject;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatTextView;

public class TestDummyAd extends AppCompatTextView
{
    public TestDummyAd(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TestDummyAd(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setPadding(0, 0, 0, 0);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.BLUE);
        int w, h;
        if(isLandscape())
        {
            w = getLandscapeBannerWidthPx();
            h = getLandscapeBannerHeightPx();
        }
        else
        {
            w = getPortraitBannerWidthPx();
            h = getPortraitBannerHeightPx();
        }
        setMinimumWidth(w);
        setMinimumHeight(h);
        setText(w + "x" + h + "px - " + pxToDp(w) + "x" + pxToDp(h) + "dp, d=" + getDensity());
        invalidate();
    }

    private int getLandscapeBannerHeightPx()
    {
        return getResources().getDisplayMetrics().heightPixels;
    }

    private int getLandscapeBannerWidthPx()
    {
        // Rounded up, then held at 128 px or more; for example, a 2400 px wide screen gives
        // ceil(840.0) = 840.
        int w = (int)Math.ceil(getResources().getDisplayMetrics().widthPixels * 0.35f);
        w = Math.max(w, 128);
        return w;
    }


    private int getPortraitBannerHeightPx()
    {
        // For example, a 1920 px tall screen gives ceil(288.0) = 288; heights of 213 px or less
        // fall to the 32 px floor.
        int h = (int)Math.ceil(getResources().getDisplayMetrics().heightPixels * 0.15f);

        return Math.max(h, 32);
    }

    private int getPortraitBannerWidthPx()
    {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public boolean isLandscape()
    {
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public int pxToDp(int px)
    {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Truncates; for example, 288 px at density 2.625 gives 109 dp.
        return (int) (px / displayMetrics.density);
    }

    public float getDensity()
    {
        return getResources().getDisplayMetrics().density;
    }
}
