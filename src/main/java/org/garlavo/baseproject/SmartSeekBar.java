package org.garlavo.baseproject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.res.ResourcesCompat;

import common.AttrReader;
import common.AttrRes;
import common.ColorRes;
import common.StringRes;
import common.StyleRes;
import common.Theme;

/**
 * Custom-drawn seek bar holding an int value clamped to [minValue, maxValue]. The thumb is a
 * minSize-wide bevel with a text label, moved by touch.
 */
public class SmartSeekBar extends LinearLayoutCompat implements View.OnTouchListener {

    protected Drawable trackDrawable;
    protected Drawable thumbDrawable;
    protected int value;
    protected int minValue = 1;
    protected int maxValue = 100;
    /**
     * Starts from the field defaults; setMinValue and setMaxValue recompute it.
     */
    protected int range;
    protected int width;
    protected int height;
    protected int thumbWidth;
    protected int thumbHalfWidth;
    protected int trackLength;
    protected float textSize;
    protected int minSize;
    protected float cornerRadius;
    protected float strokeWidth;
    protected boolean insetTrack;
    protected boolean outsetThumb;
    protected String thumbLabel;
    protected Paint paint = new Paint();
    protected Theme style;
    protected ValueChangeListener valueChangeListener;

    /**
     * Constructor.
     *
     * @param context The application context.
     * @param attrs The view attributes.
     */
    public SmartSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor.
     *
     * @param context The application context.
     * @param attrs The view attributes.
     * @param defStyle The style resource id (default is 0).
     */
    public SmartSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initialize the style properties
        style = Theme.fromContext(context);
        cornerRadius = Theme.cornerRadius(context);
        strokeWidth = Theme.strokeWidth(context);
        textSize = Theme.spToPx(getContext(), 1);
        minSize = Theme.minHeight(getContext());
        // Without attributes the value and range come from the default bounds.
        range = maxValue - minValue;
        value = minValue;
        // setup the attribute properties
        if (attrs != null) {
            AttrReader reader = new AttrReader(context, StyleRes.seekBarStyle, AttrRes.seekBarStyleAttr, attrs);
            try {
                setEnabled(reader.getBoolean(AttrRes.seekBarEnabledAttr, true));
                // Order matters: both bounds are set before setValue so the clamp and range use
                // the new limits. The value defaults to the minimum.
                setMinValue(reader.getInt(AttrRes.seekBarMinValueAttr, 1));
                setMaxValue(reader.getInt(AttrRes.seekBarMaxValueAttr, 100));
                // No listener is registered yet, so this notification reaches nobody.
                setValue(reader.getInt(AttrRes.seekBarValueAttr, getMinValue()));
                insetTrack = reader.getBoolean(AttrRes.seekBarInsetTrackAttr, true);
                outsetThumb = reader.getBoolean(AttrRes.seekBarOutsetThumbAttr, true);
            } finally {
                reader.recycle();
            }
        }
        // setup the view properties
        setFocusable(true);
        setSoundEffectsEnabled(false);
        setOnTouchListener(this);
        setClickable(true);
        setMinimumHeight(minSize);
        setMinimumWidth(minSize);
        // A ViewGroup skips onDraw by default, so without this line the thumb and label would
        // never be painted.
        setWillNotDraw(false);
        thumbLabel = getResources().getString(StringRes.thumbLabel);
        paint.setTypeface(Theme.loadFont(context, Theme.FONT_BOLD));
        paint.setTextSize(textSize);
        paint.setColor(ResourcesCompat.getColor(getResources(), ColorRes.neutralColor, null));
    }

    /**
     * Notifies the change listener that the value has been changed.
     */
    private void notifyValueChanged(int value) {
        if (valueChangeListener != null) {
            valueChangeListener.onValueChanged(value);
        }
    }

    /**
     * Returns the height occupied by the thumb label.
     */
    private int getThumbIconHeight() {
        Rect textBounds = new Rect();
        paint.getTextBounds(thumbLabel, 0, thumbLabel.length(), textBounds);
        return textBounds.height();
    }

    /**
     * Returns the width occupied by the thumb label.
     */
    private int getThumbIconWidth() {
        Rect textBounds = new Rect();
        paint.getTextBounds(thumbLabel, 0, thumbLabel.length(), textBounds);
        return textBounds.width();
    }

    /**
     * Returns the maximum value allowed.
     */
    public int getMaxValue() {
        return maxValue;
    }

    /**
     * Returns the minimum value allowed.
     */
    public int getMinValue() {
        return minValue;
    }

    /**
     * Returns the current value.
     */
    public int getValue() {
        return value;
    }

    /* Overridden Android View methods */

    /**
     * Draws the seek bar elements.
     *
     * @param canvas Canvas to draw on.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The drawables are created in onMeasure, so nothing is painted before the first measure.
        if (trackDrawable != null && thumbDrawable != null) {
            trackDrawable.setBounds(0, 0, width, height);
            trackDrawable.draw(canvas);
            // Maps value onto [0, trackLength]. Example: min 1, max 100 (range 99), width 300,
            // minSize 48 gives trackLength 252. Value 50 gives (49/99)*252 = 124.7, so the thumb
            // is at 124, and value 100 puts its right edge at width.
            int thumbLeft = (int) (((float)(value-minValue)/range) * trackLength);
            thumbDrawable.setBounds(0, 0, thumbWidth, height);
            canvas.save();
            canvas.translate(thumbLeft, 0);
            thumbDrawable.draw(canvas);
            canvas.restore();
            // computes the label position
            float thumbTextX = (minSize-getThumbIconWidth())/2.0F;
            // The label is centred in a minSize square at the thumb's left edge, measured from the
            // top rather than from the view height. The baseline lands at (minSize +
            // textHeight)/2.
            float thumbTextY = (minSize-getThumbIconHeight())/2.0F;
            // draws the label text
            canvas.save();
            canvas.translate(thumbLeft, 0);
            canvas.drawText(thumbLabel, thumbTextX, minSize-thumbTextY, paint);
            canvas.restore();
        }
    }

    /**
     * Initializes the seek bar measurements.
     *
     * @param widthSize The width measure spec.
     * @param heightSize The height measure spec.
     */
    @Override
    protected synchronized void onMeasure(int widthSize, int heightSize) {
        super.onMeasure(widthSize, heightSize);
        // initialize the measurements
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        thumbWidth = minSize;
        thumbHalfWidth = minSize/2;
        // The thumb is minSize wide, so its left edge travels only over width - minSize.
        trackLength = width - minSize;
        // initialize the drawables
        if (trackDrawable == null || thumbDrawable == null) {
            trackDrawable = new BevelDrawable(getContext(), this, cornerRadius, strokeWidth, ColorRes.neutralColor, BevelDrawable.BevelStyle.INSET, insetTrack, outsetThumb, outsetThumb, insetTrack);
            thumbDrawable = new BevelDrawable(getContext(), this, cornerRadius, strokeWidth, ColorRes.thumbColor, BevelDrawable.BevelStyle.OUTSET, true, true, true, true);
        }
        setMeasuredDimension(width, height);
        setBackground(trackDrawable);
        // customize the view
        setContentDescription(null);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Handles the touch events changing the seek bar value.
     *
     * @param v View touched.
     * @param event Event launched.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // x is clamped to [thumbHalfWidth, width - thumbHalfWidth] so the thumb centre
                // follows the finger. Example: width 300, half width 24, range 99, min 1, x 150
                // gives 1 + (126/252)*99 = 50.5, truncated to 50. Any x at or below 24 gives the
                // minimum, and any x at or above 276 gives the maximum.
                int thumbLeft = (int) event.getX();
                thumbLeft = thumbLeft < thumbHalfWidth ? thumbHalfWidth : Math.min(thumbLeft, width-(thumbHalfWidth));
                // Fires the listener on every down, move and up event, even when the value is
                // unchanged.
                setValue((int)(minValue + (((float)(thumbLeft-thumbHalfWidth))/trackLength) * range));
        }
        // Consuming every event keeps the gesture coming, but it also means onTouchEvent is never
        // reached, so click and long-click listeners do not fire.
        return true;
    }

    /**
     * Sets the maximum value.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        // Changing a bound does not re-clamp the current value.
        range = maxValue - minValue;
        invalidate();
    }

    /**
     * Sets the minimum value.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        range = maxValue - minValue;
        invalidate();
    }

    /**
     * Registers a callback to be invoked when the value of this SeekBar has changed.
     *
     * @param listener The callback that will run.
     */
    public void setOnValueChangeListener(ValueChangeListener listener) {
        this.valueChangeListener = listener;
    }

    /**
     * Sets the seek bar value.
     */
    public void setValue(int value) {
        // Values below minValue become minValue and values above maxValue become maxValue. The
        // listener is notified even when the stored value does not change.
        this.value = value >= minValue ? Math.min(value, maxValue) : minValue;
        invalidate();
        notifyValueChanged(this.value);
    }

    /**
     * Interface for callbacks to be invoked when the value changes.
     */
    public interface ValueChangeListener {
        void onValueChanged(int value);
    }
}
