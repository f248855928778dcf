/*
 * A radio-style option built on SmartLabel that inflates the same checkable layout as the check
 * button and shows one of two resource labels in its icon slot. After reading the style attributes
 * and inflating, the constructor pushes the values through the setters, which depend on the
 * inflated subviews. A click on an unchecked button plays the sound and either passes its view id
 * to the nearest SmartButtonGroup ancestor or, with no such ancestor, toggles itself. Clicking a
 * checked button does nothing.
 */
package org.garlavo.baseproject;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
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

public class SmartRadioButton extends SmartLabel implements Checkable {

    // class variables
    protected boolean checked;
    protected String uncheckedLabel;
    protected String checkedLabel;

    /**
     * Constructor.
     *
     * @param context The application context.
     * @param attrs The view attributes.
     */
    public SmartRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor.
     *
     * @param context The application context.
     * @param attrs The view attributes.
     * @param defStyle The style resource id (default is 0).
     */
    public SmartRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, false);
        // Loaded once; setChecked swaps the icon between these two strings.
        checkedLabel = context.getString(StringRes.radioCheckedLabel);
        uncheckedLabel = context.getString(StringRes.radioUncheckedLabel);
        AttrReader reader = new AttrReader(context, StyleRes.radioButtonStyle, AttrRes.radioButtonStyleAttr, attrs);
        textColor = reader.getColor(AttrRes.radioButtonTextColorAttr, ContextCompat.getColor(context, style.defaultTextColor));
        textSize = reader.getFloat(AttrRes.radioButtonTextSizeAttr, 1);
        text = reader.getString(AttrRes.radioButtonTextAttr);
        checked = reader.getBoolean(AttrRes.radioButtonCheckedAttr, false);
        enabled = reader.getBoolean(AttrRes.radioButtonEnabledAttr, true);
        reader.recycle();
        // inflate the layout creating the XML tree
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a non-null root and no attach flag, LayoutInflater attaches the inflated tree to
        // this view.
        inflater.inflate(LayoutRes.checkable_layout, this);
        contentLayout = (LinearLayout) findViewById(ViewIds.contentLayout);
        labelView = (TextView) findViewById(ViewIds.labelView);
        iconView = (TextView) findViewById(ViewIds.checkView);
        // set the fonts outside design time
        if (!this.isInEditMode()) {
            iconView.setTypeface(Theme.loadFont(context, Theme.FONT_MEDIUM));
            labelView.setTypeface(Theme.loadFont(context, Theme.FONT_REGULAR));
        }
        this.setFocusable(true);
        setSoundEffectsEnabled(false);
        setPadding(0, 0, 0, 0);
        setSpinner(false);
        setText(text);
        setTextSizePx(textSize);
        setTextColor(textColor);
        // Needs the inflated views, so it comes after inflation; it sets the icon for the initial
        // state.
        setChecked(checked);
        setEnabled(enabled);
        applyStyle(this, viewStyle);
        applyStyle(iconView, viewStyle);
        // listener
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button that is already checked ignores clicks, so tapping it cannot uncheck
                // it.
                if (!isChecked()) {
                    Sounds.playSound(getContext(), "SOUND_BUTTON_CLICK");
                    if (isInButtonGroup()) {
                        // The group receives this view's id, and the state change is left to the
                        // group.
                        getButtonGroup().setCheckedButtonId(v.getId());
                    } else {
                        toggle();
                    }
                }
            }
        });
        refreshDrawableState();
        invalidate();
    }

    public boolean isInButtonGroup() {
        return getButtonGroup() != null;
    }

    /**
     * Walks up through all ancestors, not only the direct parent, so a button nested in other
     * layouts inside a group still finds it. It returns null once a parent is not a ViewGroup,
     * such as at the view root.
     */
    public SmartButtonGroup getButtonGroup() {
        ViewGroup group = (ViewGroup) getParent();
        while (group != null) {
            if (group instanceof SmartButtonGroup) {
                return (SmartButtonGroup) group;
            }
            ViewParent parent = group.getParent();
            group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        }
        return null;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Goes through setTextIcon, whereas SmartCheckButton writes to iconView directly.
        setTextIcon(checked ? checkedLabel : uncheckedLabel);
        invalidate();
    }

    @Override
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // The icon stays in the neutral colour; only the label takes the passed colour.
        iconView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.neutralColor));
        labelView.setTextColor(textColor);
    }

    @Override
    public void setTextSizePx(float textSize) {
        // As in SmartCheckButton, the icon is fixed at 1 sp while the label size follows the
        // argument, converted from sp.
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Theme.spToPx(getContext(), 1));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Theme.spToPx(getContext(), textSize));
        updateLayout();
        invalidate();
    }

    @Override
    public void toggle() {
        // Reached from a click only when there is no enclosing group; inside a group, clicks go to
        // the group instead.
        setChecked(!isChecked());
    }
}
