/*
 * A two-part toggle built on SmartLabel: an inflated row whose icon view shows one of two resource
 * strings for the checked state, and whose label view shows the text. The constructor first reads
 * colour, size, text, checked and enabled from the style attributes. It then inflates the layout,
 * and only after that pushes the values through the setters, because setChecked, setTextColor and
 * setTextSizePx write to the inflated subviews. A click plays the button sound and flips the state
 * through toggle.
 */
package org.garlavo.baseproject;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import common.AttrReader;
import common.AttrRes;
import common.ColorRes;
import common.LayoutRes;
import common.Sounds;
import common.StringRes;
import common.StyleRes;
import common.Theme;
import common.ViewIds;

public class SmartCheckButton extends SmartLabel implements Checkable {

    // class variables
    protected boolean checked;
    /**
     * Both state strings are loaded once in the constructor from string resources, and setChecked
     * only swaps between them.
     */
    protected final String checkedText;
    protected final String uncheckedText;

    /**
     * Constructor.
     *
     * @param context The application context.
     * @param attrs The view attributes.
     */
    public SmartCheckButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor.
     *
     * @param context The application context.
     * @param attrs The view attributes.
     * @param defStyle The style resource id (default is 0).
     */
    public SmartCheckButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, false);
        checkedText = context.getString(StringRes.checkedText);
        uncheckedText = context.getString(StringRes.uncheckedText);
        // When an attribute is absent, text size defaults to 1 and colour to the theme's default
        // text colour; the reader is recycled before the layout is inflated.
        AttrReader reader = new AttrReader(context, StyleRes.checkButtonStyle, AttrRes.checkButtonStyleAttr, attrs);
        textColor = reader.getColor(AttrRes.checkButtonTextColorAttr, ContextCompat.getColor(context, style.defaultTextColor));
        textSize = reader.getFloat(AttrRes.checkButtonTextSizeAttr, 1);
        text = reader.getString(AttrRes.checkButtonTextAttr);
        checked = reader.getBoolean(AttrRes.checkButtonCheckedAttr, false);
        enabled = reader.getBoolean(AttrRes.checkButtonEnabledAttr, true);
        reader.recycle();
        // inflate the layout and extract the subviews
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaches the inflated tree to this view; the three findViewById lookups below rely on
        // the ids in that layout.
        inflater.inflate(LayoutRes.checkable_layout, this, true);
        contentLayout = (LinearLayout) findViewById(ViewIds.contentLayout);
        labelView = (TextView) findViewById(ViewIds.labelView);
        iconView = (TextView) findViewById(ViewIds.checkView);
        // set the fonts outside design time
        if (!isInEditMode()) {
            iconView.setTypeface(Theme.loadFont(context, Theme.FONT_BOLD));
            labelView.setTypeface(Theme.loadFont(context, Theme.FONT_REGULAR));
        }
        setFocusable(true);
        setSoundEffectsEnabled(false);
        setPadding(0, 0, 0, 0);
        setText(text);
        setTextSizePx(textSize);
        setTextColor(textColor);
        // Must come after inflation because setChecked writes to iconView; it shows the initial
        // state read from the attribute.
        setChecked(checked);
        setEnabled(enabled);
        setSpinner(false);
        applyStyle(iconView, viewStyle);
        applyStyle(this, viewStyle);
        // listener
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Sounds.playSound(getContext(), "SOUND_BUTTON_CLICK");
                // Every click simply inverts checked, with no group handling, unlike
                // SmartRadioButton.
                toggle();
            }
        });
        refreshDrawableState();
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        iconView.setText(checked ? checkedText : uncheckedText);
        invalidate();
    }

    @Override
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // The icon keeps the fixed neutral colour whatever is passed; only the label takes the
        // given colour, which is also kept in textColor.
        iconView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.neutralColor));
        labelView.setTextColor(textColor);
    }

    @Override
    public void setTextSizePx(float textSize) {
        // The icon size stays at 1 sp converted to pixels, while the label follows the argument,
        // which is treated as an sp value and converted by Theme.spToPx before use.
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Theme.spToPx(getContext(), 1));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Theme.spToPx(getContext(), textSize));
        updateLayout();
        invalidate();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
