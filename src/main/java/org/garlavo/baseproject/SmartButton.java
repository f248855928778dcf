/*
 * A styled button view built on the label's icon-and-text layout. It draws its border with a bevel
 * background and handles its own touches. It acts as a plain button, as a toggle that flips its
 * checked state on press, or as a checkable member when its direct parent is a SmartButtonGroup.
 * For a group member, a click toggles the button and the group's click listener then sets the
 * single checked button. The checked state is drawn through the pressed state, so setChecked,
 * setPressed and the touch handler all drive the same visual flag.
 */
package org.garlavo.baseproject;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

public class SmartButton extends SmartLabel implements Checkable, View.OnTouchListener, RadioGroup.OnCheckedChangeListener {
    protected BevelDrawable.BorderStyle borderStyle;
    protected boolean[] borderSides;
    /**
     * Set when a drag leaves the button's bounds or the gesture is cancelled; read on release to
     * skip the click.
     */
    protected boolean cancelled = false;
    /**
     * Drawn through the pressed state: setChecked presses a checked button.
     */
    protected boolean checked;
    /**
     * The button's frame in parent coordinates, captured on ACTION_DOWN and tested on each
     * ACTION_MOVE.
     */
    private Rect bounds;
    /**
     * Vertical offset in pixels passed to the bevel background, derived from the style's offsetY.
     */
    protected int inset;
    protected boolean toggleButton;

    public SmartButton(Context context, AttributeSet attrs) {
        this(context, attrs, StyleRes.smartButtonStyle);
    }

    public SmartButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        StyledAttributes styledAttributes = new StyledAttributes(context, StyleRes.smartButtonStyle, AttrRes.SmartButton, attrs);
        this.cornerRadius = styledAttributes.getColorOrResource(AttrRes.SmartButton_cornerRadius, 0);
        // The style is already set, because SmartLabel's constructor assigns it before calling
        // this method.
        this.textColor = styledAttributes.getColor(AttrRes.SmartButton_textColor, ContextCompat.getColor(context, this.style.colorResId));
        this.textScale = styledAttributes.getFloat(AttrRes.SmartButton_textScale, 1.0f);
        this.gravity = styledAttributes.getInt(AttrRes.SmartButton_gravity, Gravity.CENTER);
        this.textIcon = styledAttributes.getString(AttrRes.SmartButton_textIcon);
        this.text = styledAttributes.getString(AttrRes.SmartButton_text);
        this.toggleButton = styledAttributes.getBoolean(AttrRes.SmartButton_toggleButton, false);
        this.checked = styledAttributes.getBoolean(AttrRes.SmartButton_checked, false);
        this.enabled = styledAttributes.getBoolean(AttrRes.SmartButton_enabled, true);
        this.borderStyle = BevelDrawable.BorderStyle.fromValue(styledAttributes.getInt(AttrRes.SmartButton_borderStyle, BevelDrawable.BorderStyle.OUTSET.value));
        // Sides are stored as left, top, right, bottom, and are passed to applyBackground in that
        // order.
        this.borderSides = new boolean[4];
        this.borderSides[0] = styledAttributes.getBoolean(AttrRes.SmartButton_leftBorder, true);
        this.borderSides[1] = styledAttributes.getBoolean(AttrRes.SmartButton_topBorder, true);
        this.borderSides[2] = styledAttributes.getBoolean(AttrRes.SmartButton_rightBorder, true);
        this.borderSides[3] = styledAttributes.getBoolean(AttrRes.SmartButton_bottomBorder, true);
        styledAttributes.recycle();
        this.textSize = BaseApplication.getSmallestWidthDp(getContext());
        this.density = BaseApplication.getSmallestWidthScaled(getContext());
        // Padding and inset scale the style offsets by the smallest-width factor. For example, a
        // factor of 20 and an offsetX of 0.25 give 5 px.
        this.padding = (int) (this.density * this.style.offsetX);
        this.inset = (int) (this.density * this.style.offsetY);
        // Rounds density times textScale up before converting. For example, 20 × 1.26 = 25.2
        // becomes 26.
        int minHeight = BaseApplication.getMinDimensionPixels(getContext(), (int) Math.ceil((double) this.density * (double) this.textScale));
        LayoutInflater.from(context).inflate(LayoutIds.smartLabel, this);
        this.layout = findViewById(IdRes.labelLayout);
        this.textView = findViewById(IdRes.label);
        this.iconView = findViewById(IdRes.icon);
        if (!isInEditMode()) {
            this.iconView.setTypeface(BaseApplication.typefaces.get(BaseApplication.fontRegular));
            this.textView.setTypeface(BaseApplication.typefaces.get(BaseApplication.fontBold));
        }
        // The inner layout's minimum leaves out both the top and the bottom padding; for example,
        // minHeight 60 and padding 5 give 50.
        this.layout.setMinimumHeight((minHeight - this.padding) - this.padding);
        this.layout.setGravity(this.gravity);
        setMinimumWidth(this.padding + minHeight);
        setMinimumHeight(this.padding + minHeight);
        setFocusable(false);
        setSoundEffectsEnabled(this.style.enabled);
        // Horizontal padding is twice the vertical padding.
        setPadding(this.padding + this.padding, this.padding, this.padding + this.padding, this.padding);
        setGravity(this.gravity);
        setTextSize(this.textSize);
        setTextColor(this.textColor);
        setTextIcon(this.textIcon);
        setText(this.text);
        setEnabled(this.enabled);
        setToggleButton(this.toggleButton);
        setChecked(this.checked);
        // Built after padding and inset are known, because the background takes both.
        applyBackground(this.borderStyle, this.borderSides[0], this.borderSides[1], this.borderSides[2], this.borderSides[3]);
        // The button is its own touch listener, so onTouch decides when performClick runs.
        setOnTouchListener(this);
        refreshDrawableState();
        invalidate();
    }

    public boolean isCheckable() {
        // Checkable only as a direct child of a group. A button nested deeper is still registered
        // by the group, but it does not toggle itself on click.
        return getParent() instanceof SmartButtonGroup;
    }

    public void applyBackground(BevelDrawable.BorderStyle borderStyle, boolean leftBorder, boolean topBorder, boolean rightBorder, boolean bottomBorder) {
        setBackground(new BevelDrawable(getContext(), this, this.padding, this.inset, this.cornerRadius, borderStyle, leftBorder, topBorder, rightBorder, bottomBorder));
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        radioGroup.check(checkedId);
    }

    // Toggle buttons fire on press; plain buttons fire on release unless the touch left their bounds.
    @Override
    public boolean onTouch(View button, MotionEvent event) {
        if (isEnabled() && isClickable()) {
            switch (event.getAction()) {
                // A toggle button fires at once, while a plain button only shows as pressed until
                // release.
                case MotionEvent.ACTION_DOWN:
                    this.cancelled = false;
                    if (!this.toggleButton) {
                        setPressed(true);
                    } else {
                        performClick();
                    }
                    this.bounds = new Rect(button.getLeft(), button.getTop(), button.getRight(), button.getBottom());
                    break;
                // A cancelled plain button only drops its pressed state and does not click.
                case MotionEvent.ACTION_UP:
                    if (!this.toggleButton && !this.cancelled) {
                        performClick();
                    }
                    if (!this.toggleButton && this.cancelled) {
                        setPressed(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The event coordinates are view-local, so the view's left and top are added
                    // to compare them with the parent-space bounds.
                    this.cancelled = !this.bounds.contains(button.getLeft() + ((int) event.getX()), button.getTop() + ((int) event.getY()));
                    break;
                case MotionEvent.ACTION_CANCEL:
                    this.cancelled = true;
                    // On cancel, the look falls back to the checked state, so a checked toggle
                    // stays pressed.
                    setPressed(this.checked);
                    break;
            }
        }
        // Consumes every event, even when disabled, so the view's own onTouchEvent handling is
        // skipped.
        return true;
    }

    @Override
    public boolean performClick() {
        // Toggle and group buttons flip their checked state before the click listener runs; plain
        // buttons only drop the pressed look.
        if (this.toggleButton || isCheckable()) {
            toggle();
        } else {
            setPressed(false);
        }
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Pressed mirrors checked, which is how a checked button looks selected.
        setPressed(checked);
        refreshDrawableState();
        invalidate();
    }

    @Override
    public void setPressed(boolean isPressed) {
        super.setPressed(isPressed);
        invalidate();
    }

    @Override
    public void setSpinner(boolean spinning) {
        super.setSpinner(spinning);
        invalidate();
    }

    public void setToggleButton(boolean toggleButton) {
        this.toggleButton = toggleButton;
        // Reapplies the checked state so the pressed look matches the new mode.
        setChecked(this.checked);
    }

    @Override
    public void toggle() {
        setChecked(!this.checked);
    }
}
