/*
 * A linear layout that measures itself to the largest box of the ratioX:ratioY aspect that fits
 * the space offered. At construction it hides itself on screens whose width-to-height ratio is
 * above minScreenRatio. All three values come from layout attributes and default to 1.
 */
package org.garlavo.baseproject;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

public class SmartRatioLayout extends LinearLayout {
    private float minScreenRatio;
    private float ratioX;
    private float ratioY;

    public SmartRatioLayout(Context context, AttributeSet attrs) {
        this(context, attrs, StyleRes.smartRatioLayoutStyle);
    }

    public SmartRatioLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        StyledAttributes styledAttributes = new StyledAttributes(context, StyleRes.smartRatioLayoutStyle, AttrRes.SmartRatioLayout, attrs);
        this.ratioX = styledAttributes.getFloat(AttrRes.SmartRatioLayout_ratioX, 1.0f);
        this.ratioY = styledAttributes.getFloat(AttrRes.SmartRatioLayout_ratioY, 1.0f);
        this.minScreenRatio = styledAttributes.getFloat(AttrRes.SmartRatioLayout_minScreenRatio, 1.0f);
        styledAttributes.recycle();
        setFocusable(false);
        setPadding(0, 0, 0, 0);
        // Hidden on screens wider than the configured ratio.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A 1080×2400 portrait screen gives 0.45 and stays visible with the default of 1, while
        // 2400×1080 gives about 2.22 and is hidden. Checked only here, so setMinScreenRatio does
        // not change visibility.
        if ((float) metrics.widthPixels / metrics.heightPixels > this.minScreenRatio) {
            setVisibility(GONE);
        }
    }

    public float getMinScreenRatio() {
        return this.minScreenRatio;
    }

    public float getRatioX() {
        return this.ratioX;
    }

    public float getRatioY() {
        return this.ratioY;
    }

    // Fits the largest box with the configured aspect ratio into the available space.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The height that matches the full available width; for example, width 900 at 16:9 gives
        // 506.
        int targetHeight = (int) (width * this.ratioY / this.ratioX);
        // If more height is available it is trimmed; otherwise the width shrinks to fit the
        // height, so a height of 400 gives a width of 711.
        if (height > targetHeight) {
            height = targetHeight;
        } else {
            width = (int) (height * this.ratioX / this.ratioY);
        }
        // Children are measured against the exact fitted size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setMinScreenRatio(float minScreenRatio) {
        this.minScreenRatio = minScreenRatio;
    }
}
