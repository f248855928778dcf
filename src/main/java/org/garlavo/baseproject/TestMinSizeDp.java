/*
 * Shows the minimum touch size in pixels on a yellow, centered label, sized to that square, with
 * text half as tall. The size is 6.5% of the screen's shorter side in dp, never below 48 dp,
 * converted back to pixels.
 */
package org.garlavo.baseproject;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

public class TestMinSizeDp extends AppCompatTextView
{
    public TestMinSizeDp(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TestMinSizeDp(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setFocusable(true);
        setPadding(0, 0, 0, 0);
        setBackgroundColor(Color.YELLOW);
        setGravity(Gravity.CENTER);
        int size = getMinTouchSizePx(context);
        setText("" + size);
        // Integer division, so an odd size rounds down; for example, 105 px gives 52 px text.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size/2);
        setTextColor(ResourcesCompat.getColor(getResources(), ColorIds.minSizeTextColor, null));
        setMinimumWidth(size);
        setMinWidth(size);
        setMinimumHeight(size);
        setHeight(size);
    }

    public static int dpToPx(Context context, float dp)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the cast rounds positive values to the nearest pixel.
        return (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics) + 0.5f);
    }

    public static DisplayMetrics getMetrics(Context context)
    {
        return context.getResources().getDisplayMetrics();
    }

    public static int getMinTouchSizePx(Context context)
    {
        // At density 2 with a 1080 px shorter side, 540 dp * 0.065 = 35.1, so the 48 dp floor
        // applies and gives 96 px. With a 1600 px side, 800 dp gives 52 dp, which is 104 px.
        return dpToPx(context, Math.max(getTouchScale(context), 48.0f));
    }

    public static float getTouchScale(Context context)
    {
        DisplayMetrics metrics = getMetrics(context);
        int min = Math.min(metrics.widthPixels, metrics.heightPixels);
        return pxToDp(context, min) * 0.065f;
    }

    public static float pxToDp(Context context, int px)
    {
        DisplayMetrics displayMetrics = getMetrics(context);
        // Truncated to whole dp before being returned as a float.
        int dp = (int)(px / displayMetrics.density);
        return dp;
    }


}
