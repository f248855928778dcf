/*
 * An edit field styled from theme values, with an inset bevel background. The constructor reads
 * text colour, size, gravity, text and enabled state from style attributes, derives corner radius,
 * stroke width, minimum size and padding from Theme, and applies them. The overridden setEnabled
 * dims a disabled field to the theme's disabled alpha and keeps the enabled field in step with the
 * view.
 */
package org.garlavo.baseproject;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import common.AttrReader;
import common.AttrRes;
import common.ColorRes;
import common.StyleRes;
import common.Theme;

public class SmartEditText extends AppCompatEditText {

    protected int gravity;
    protected boolean enabled;
    protected int textColor;
    protected String text;
    protected float textSize;
    protected int minSize;
    protected float cornerRadius;
    protected float strokeWidth;
    protected int padding;
    protected Theme style;

    /**
     * Constructor.
     *
     * @param context The application context.
     * @param attrs The view attributes.
     */
    public SmartEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor.
     *
     * @param context The application context.
     * @param attrs The view attributes.
     * @param defStyleAttr The style resource id (default is 0).
     */
    public SmartEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Loaded before the attributes because the colour default and setEnabled both read from
        // style.
        style = Theme.fromContext(context);
        AttrReader reader = new AttrReader(context, StyleRes.editTextStyle, AttrRes.editTextStyleAttr, attrs);
        textColor = reader.getColor(AttrRes.editTextTextColorAttr, ContextCompat.getColor(context, style.defaultTextColor));
        textSize = reader.getFloat(AttrRes.editTextTextSizeAttr, 1);
        // Defaults to left-aligned, vertically centred text.
        gravity = reader.getInt(AttrRes.editTextGravityAttr, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        text = reader.getString(AttrRes.editTextTextAttr);
        enabled = reader.getBoolean(AttrRes.editTextEnabledAttr, true);
        reader.recycle();
        // initialize the style properties
        cornerRadius = Theme.cornerRadius(context);
        strokeWidth = Theme.strokeWidth(context);
        // The minimum size depends on textSize, so it is computed after the attribute is read; it
        // is applied to both height and width below.
        minSize = Theme.minSizeForText(getContext(), textSize);
        padding = Theme.padding(getContext());
        // customize the view
        setFocusable(true);
        setSoundEffectsEnabled(false);
        setIncludeFontPadding(false);
        // Only horizontal padding is set; vertical space comes from the minimum height instead.
        setPadding(padding, 0, padding, 0);
        setBackground(new BevelDrawable(context, this, cornerRadius, strokeWidth, ColorRes.surfaceColor, BevelDrawable.BevelStyle.INSET));
        setGravity(gravity);
        // set the fonts outside design time
        if (!isInEditMode()) {
            setTypeface(Theme.loadFont(context, Theme.FONT_REGULAR));
        }
        // The attribute value is treated as sp and converted, so the default of 1 also passes
        // through Theme.spToPx.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Theme.spToPx(getContext(), textSize));
        setTextColor(textColor);
        setText(text);
        setEnabled(enabled);
        setMinimumHeight(minSize);
        setMinimumWidth(minSize);
        invalidate();
    }

    /* Overridden Android View methods */

    @Override
    public void setEnabled(boolean enabled) {
        // Only a real change updates the view and the alpha. For example, calling
        // setEnabled(false) twice sets the alpha once, and the second call only invalidates.
        if (isEnabled() != enabled) {
            super.setEnabled(enabled);
            this.enabled = enabled;
            setAlpha(isEnabled() ? 1.0F : style.disabledAlpha);
        }
        invalidate();
    }
}
