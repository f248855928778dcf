/*
 * A blank square view whose side is the size attribute times the smallest-width scale factor,
 * measured at exactly that size whatever the parent offers.
 */
package org.garlavo.baseproject;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SmartSpacer extends View {
    protected int size;

    public SmartSpacer(Context context, AttributeSet attrs) {
        this(context, attrs, StyleRes.smartSpacerStyle);
    }

    public SmartSpacer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        BaseApplication.getStyleAttributes(this.getContext());
        StyledAttributes styledAttributes = new StyledAttributes(this.getContext(), StyleRes.smartSpacerStyle, AttrRes.SmartSpacer, attrs);
        float sizeMultiplier = styledAttributes.getFloat(AttrRes.SmartSpacer_size, 1.0F);
        styledAttributes.recycle();
        // For example, a size of 0.5 with a factor of 20 gives 10 px, truncated toward zero.
        this.size = (int)(sizeMultiplier * BaseApplication.getSmallestWidthScaled(this.getContext()));
        this.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both incoming specs are ignored, so weights or match_parent do not stretch the spacer.
        super.onMeasure(MeasureSpec.makeMeasureSpec(this.size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.size, MeasureSpec.EXACTLY));
    }
}
