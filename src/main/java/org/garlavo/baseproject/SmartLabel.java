/*
 * A compound view that shows an optional icon glyph beside text, inflated from a shared layout and
 * sized from the screen's smallest width. Text, icon, colour, size and enabled state are kept in
 * fields and passed to the two child TextViews. Every change to their content or minimum size runs
 * updatePadding again, so an empty icon collapses. In spinner mode the icon is replaced by a
 * spinner glyph that a background Timer rotates, with each angle posted back to the UI thread. The
 * timer stops when the view leaves the window and restarts on return if the spinner is still on.
 */
package org.garlavo.baseproject;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

public class SmartLabel extends LinearLayout {
    public TextView iconView;
    protected LinearLayout layout;
    public TextView textView;
    protected int cornerRadius;
    protected float density;
    protected boolean enabled;
    protected int gravity;
    protected int padding;
    protected boolean spinning;
    /**
     * Non-null only while the spinner animation runs.
     */
    protected Timer spinnerTimer;
    /**
     * Theme values read in the constructor before initAttributes; subclass setup relies on them
     * being set.
     */
    protected BaseApplication.ThemeAttributes style;
    protected String text;
    protected int textColor;
    protected String textIcon;
    protected float textScale;
    protected float textSize;

    public SmartLabel(Context context, AttributeSet attrs) {
        this(context, attrs, StyleRes.smartLabelStyle);
    }

    public SmartLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.style = BaseApplication.getStyleAttributes(context);
        // Overridable: SmartButton replaces this setup with its own.
        initAttributes(context, attrs, defStyle);
    }

    public void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        StyledAttributes styledAttributes = new StyledAttributes(context, StyleRes.smartLabelStyle, AttrRes.SmartLabel, attrs);
        this.textColor = styledAttributes.getColor(AttrRes.SmartLabel_textColor, ContextCompat.getColor(context, this.style.colorResId));
        this.text = styledAttributes.getString(AttrRes.SmartLabel_text);
        this.textIcon = styledAttributes.getString(AttrRes.SmartLabel_textIcon);
        this.textScale = styledAttributes.getFloat(AttrRes.SmartLabel_textScale, 1.0f);
        this.gravity = styledAttributes.getInt(AttrRes.SmartLabel_gravity, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.enabled = styledAttributes.getBoolean(AttrRes.SmartLabel_enabled, true);
        this.spinning = styledAttributes.getBoolean(AttrRes.SmartLabel_spinner, false);
        styledAttributes.recycle();
        // textSize and density both come from the smallest screen width, so text and padding scale
        // with the device.
        this.textSize = BaseApplication.getSmallestWidthDp(getContext());
        this.density = BaseApplication.getSmallestWidthScaled(getContext());
        this.padding = (int) (this.density * this.style.offsetX);
        // Truncates density times textScale before converting; for example, 20 × 1.26 = 25.2
        // becomes 25.
        int minHeight = BaseApplication.getMinDimensionPixels(getContext(), (int) (this.density * this.textScale));
        LayoutInflater.from(context).inflate(LayoutIds.smartLabel, this);
        this.layout = findViewById(IdRes.labelLayout);
        this.textView = findViewById(IdRes.label);
        this.iconView = findViewById(IdRes.icon);
        // isInEditMode is true in the layout editor preview, and the typeface lookup is skipped
        // there.
        if (!isInEditMode()) {
            this.iconView.setTypeface(BaseApplication.typefaces.get(BaseApplication.fontRegular));
            this.textView.setTypeface(BaseApplication.typefaces.get(BaseApplication.fontBold));
        }
        this.layout.setGravity(this.gravity);
        this.textView.setGravity(this.gravity);
        setFocusable(false);
        setSoundEffectsEnabled(false);
        setPadding(this.padding, this.padding, this.padding, this.padding);
        setTextSize(this.textSize);
        setTextColor(this.textColor);
        setTextIcon(this.textIcon);
        setText(this.text);
        setEnabled(this.enabled);
        // Runs after setTextIcon so that a running spinner replaces the icon glyph that was just
        // set.
        setSpinner(this.spinning);
        setMinimumWidth(minHeight);
        setMinimumHeight(minHeight);
        invalidate();
    }

    public boolean isSpinning() {
        return this.spinning;
    }

    // Collapses the icon view when it is empty and pads whichever views have content.
    protected void updatePadding() {
        boolean hasText = this.textView.getText() != null && this.textView.getText().length() > 0;
        boolean hasIcon = this.iconView.getText() != null && this.iconView.getText().length() > 0;
        // Lifts the width cap that a text-only state left, so a later icon or spinner shows.
        this.iconView.setMaxWidth(Integer.MAX_VALUE);
        // When neither view has content, no branch runs and the paddings stay as they were.
        if (hasIcon && hasText) {
            this.iconView.setPadding(this.padding, 0, this.padding, 0);
            this.textView.setPadding(this.padding, 0, this.padding, 0);
        } else if (hasIcon) {
            this.iconView.setPadding(this.padding, 0, this.padding, 0);
            // With an icon alone, the text view drops its minimum width so it adds no forced
            // width.
            this.textView.setMinWidth(0);
            this.textView.setMinimumWidth(0);
        } else if (hasText) {
            this.iconView.setMinWidth(0);
            this.iconView.setMinimumWidth(0);
            // A maximum width of 0 collapses the empty icon view.
            this.iconView.setMaxWidth(0);
            this.iconView.setPadding(0, 0, 0, 0);
            this.textView.setPadding(this.padding, 0, this.padding, 0);
        }
        this.iconView.invalidate();
        this.textView.invalidate();
    }

    public String getText() {
        return this.text;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public String getTextIcon() {
        return this.textIcon;
    }

    public float getTextSize() {
        return this.textSize;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only a real change updates the alpha; a disabled label fades to the style's normalAlpha.
        if (isEnabled() != enabled) {
            super.setEnabled(enabled);
            this.enabled = enabled;
            this.textView.setAlpha(enabled ? 1.0f : this.style.normalAlpha);
            this.iconView.setAlpha(enabled ? 1.0f : this.style.normalAlpha);
        }
        invalidate();
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        // Both child views take the same minimum, through both the View and the TextView setters.
        super.setMinimumHeight(minHeight);
        this.textView.setMinimumHeight(minHeight);
        this.textView.setMinHeight(minHeight);
        this.iconView.setMinimumHeight(minHeight);
        this.iconView.setMinHeight(minHeight);
        updatePadding();
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        super.setMinimumWidth(minWidth);
        this.textView.setMinimumWidth(minWidth);
        this.textView.setMinWidth(minWidth);
        this.iconView.setMinimumWidth(minWidth);
        this.iconView.setMinWidth(minWidth);
        updatePadding();
    }

    public void setSingleLine(boolean singleLine) {
        this.textView.setSingleLine(singleLine);
    }

    public void setSpinner(boolean spinning) {
        this.spinning = spinning;
        if (spinning) {
            // The guard keeps a second call from starting another timer.
            if (this.spinnerTimer == null) {
                this.iconView.setText(StringIds.spinnerIcon);
                this.spinnerTimer = new Timer();
                // The timer ticks every 2 ms on its own thread and advances one degree per tick,
                // wrapping at 360, so one turn takes about 720 ms.
                this.spinnerTimer.schedule(new TimerTask() {
                    int count = 0;

                    @Override
                    public void run() {
                        this.count = (this.count + 1) % 360;
                        setSpinnerRotation(this.count);
                    }
                }, 0, 2);
            }
        } else if (this.spinnerTimer != null) {
            // Stopping restores the stored icon without rotation.
            this.spinnerTimer.cancel();
            this.spinnerTimer = null;
            this.iconView.setRotation(0.0f);
            this.iconView.setText(this.textIcon);
        } else {
            // With no timer running, the icon is still reset, so the stored icon shows.
            this.iconView.setRotation(0.0f);
            this.iconView.setText(this.textIcon);
        }
        updatePadding();
        this.iconView.invalidate();
    }

    // A detached label stops its timer; attaching it again restarts a spinner that is still on.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The spinning flag is kept, so onAttachedToWindow can restart the animation.
        if (this.spinnerTimer != null) {
            this.spinnerTimer.cancel();
            this.spinnerTimer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.spinning) {
            setSpinner(true);
        }
    }

    protected void setSpinnerRotation(final int angle) {
        this.iconView.post(new Runnable() {
            @Override
            public void run() {
                // A tick that lands after the timer was cancelled sets the rotation to zero rather
                // than a stale angle.
                SmartLabel.this.iconView.setRotation(SmartLabel.this.spinnerTimer != null ? angle : 0.0f);
            }
        });
    }

    public void setText(int resId) {
        setText(getContext().getString(resId));
    }

    public void setText(CharSequence text) {
        // Keeps the string form for getText, while the view shows the CharSequence as given.
        this.text = text.toString();
        this.textView.setText(text);
        updatePadding();
    }

    public void setText(String text) {
        this.text = text;
        this.textView.setText(text);
        updatePadding();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        this.iconView.setTextColor(color);
        this.textView.setTextColor(color);
    }

    public void setTextIcon(int resId) {
        setTextIcon(getContext().getString(resId));
    }

    public void setTextIcon(String text) {
        this.textIcon = text;
        // While the spinner runs, the new icon is only stored; it shows once the spinner stops.
        if (this.spinnerTimer == null) {
            this.iconView.setText(text);
        }
        setSpinner(this.spinning);
        updatePadding();
    }

    public void setTextSize(float textSize) {
        // Both views use the size times textScale; for example, 16 with a scale of 1.5 gives 24
        // sp.
        this.iconView.setTextSize(this.textScale * textSize);
        this.textView.setTextSize(this.textScale * textSize);
        updatePadding();
        invalidate();
    }
}
