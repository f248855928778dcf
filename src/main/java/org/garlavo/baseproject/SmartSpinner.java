/*
 * Builds a drop-down picker from a read-only text field and a SmartButton, both inflated from a
 * layout and styled from theme values and XML attributes. A tap on the text field is forwarded to
 * the button. The button opens a popup list of the current model, sized to the activity's root
 * view. Choosing a row dismisses the popup, stores that row's string as the selection, shows it in
 * the text field and notifies the value listener. The model must be set before the dropdown is
 * opened or an item is selected, because both read it directly.
 */
package org.garlavo.baseproject;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

import common.AppTheme;
import common.Colors;
import common.Ids;
import common.Layouts;
import common.StyledAttributes;
import common.Styleables;
import common.Styles;

public class SmartSpinner extends LinearLayoutCompat
{
    protected AppTheme theme;
    protected float borderWidth;
    protected float borderRadius;
    protected int minSize;
    protected int paddingPx;
    protected int textColor;
    protected float textSize;
    protected float arrowSize;
    protected int gravity;
    protected String text;
    protected boolean enabled;
    protected TextView textView;
    protected SmartButton button;
    /**
     * Strings offered in the popup; setSelectedItem accepts only values found here.
     */
    protected String[] model;
    /**
     * Currently shown value; null until setSelectedItem runs.
     */
    protected String selectedItem;
    public interface ValueChangedListener
    {
        void onValueChanged(String newValue);
    }
    /**
     * Optional; while null, selection changes are not reported.
     */
    protected ValueChangedListener valueChangedListener;

    public SmartSpinner(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Reads border, padding and minimum touch size from AppTheme, and the rest from styled
     * attributes. The attribute defaults are the theme text color, a size factor of 1, left and
     * vertically centered gravity, and enabled. Listeners are created before the views are wired,
     * so one instance serves the text field, the button and the spinner itself.
     */
    public SmartSpinner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        theme = AppTheme.from(context);
        borderWidth = AppTheme.getBorderWidth(context);
        borderRadius = AppTheme.getBorderRadius(context);
        minSize = AppTheme.getMinTouchSizePx(getContext());
        paddingPx = AppTheme.getPaddingPx(getContext());
        theme = AppTheme.from(context);
        StyledAttributes styleAttributes = new StyledAttributes(context, Styles.smartSpinner, Styleables.smartSpinner, attrs);
        textColor = styleAttributes.getColor(Styleables.smartSpinnerTextColor, ContextCompat.getColor(context,
                theme.textColorId));
        textSize = styleAttributes.getFloat(Styleables.smartSpinnerTextSize, 1);
        arrowSize = styleAttributes.getFloat(Styleables.smartSpinnerArrowSize, 1);
        gravity = styleAttributes.getInt(Styleables.viewGravity, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        text = styleAttributes.getString(Styleables.smartSpinnerText);
        enabled = styleAttributes.getBoolean(Styleables.smartSpinnerEnabled, true);
        // Recycled once every attribute has been read; nothing below uses styleAttributes again.
        styleAttributes.recycle();

        // CONSTANTS
        final int outerColor = theme.outerColor;
        this.clickListener = new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A tap on the text is routed through the button, so both paths open the dropdown
                // the same way; clicks on the spinner itself match neither branch.
                if(view == textView)
                    button.performClick();
                if(view == button)
                    showDropdown();
            }
        };
        this.itemClickListener = new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes the same model array that showDropdown passed to the list.
                setSelectedItem(model[position]);
                // The listener receives the stored value, read back after setSelectedItem has
                // applied its fallback.
                if(valueChangedListener != null)
                    valueChangedListener.onValueChanged(getSelectedItem());
            }
        };

        // inflate pre-built layout
        LayoutInflater.from(context).inflate(Layouts.smartSpinner, this, true);
        // Both views must exist before setEnabled or setSelectedItem runs, because both methods
        // touch them.
        textView = (TextView)findViewById(Ids.spinnerText);
        button = (SmartButton)findViewById(Ids.spinnerButton);

        // isInEditMode is true in the layout editor; there the custom typeface is not loaded.
        if(!isInEditMode())
        {
            Typeface typeface = AppTheme.getTypeface(context, AppTheme.defaultFont);
            textView.setTypeface(typeface);
        }

        // Disable focus on text view
        textView.setFocusable(false);


        // Background (outset)
        textView.setBackground(new BevelDrawable(context, textView,
                borderWidth, borderRadius, outerColor, BevelDrawable.BevelStyle.OUTSET,
                                  true   , false, false, true, false));
        textView.setIncludeFontPadding(false); // no vertical padding
        textView.setPadding(paddingPx, 0, paddingPx, 0);
        textView.setGravity(gravity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                AppTheme.getTextSizePx(getContext(), textSize));
        textView.setTextColor(textColor);
        textView.setText(text);
        textView.setAlpha(1);
        // Removing the key listener and the input type stops the text from being edited or raising
        // the soft keyboard.
        textView.setKeyListener(null);
        textView.setInputType(EditorInfo.TYPE_NULL);
        textView.setOnClickListener(clickListener);
        button.setOnClickListener(clickListener);
        button.setTextSizePx(1);
        button.textView.setPadding(0, 0, 0, 0);
        // this view setup
        setFocusable(true);
        setSoundEffectsEnabled(false);
        setBackground(null);
        setPadding(0, 0, 0, 0);
        // Runs after textView and button are found, because the override below sets their alpha.
        setEnabled(enabled);
        setGravity(Gravity.CENTER_VERTICAL);
        setOnClickListener(clickListener);

        // The outer view gets a minimum side of minSize plus one border on each side. For example,
        // minSize 96 and borderWidth 3 give 102 px; any fraction of the border sum is dropped by
        // the cast.
        setViewSize(this,
                minSize + (int)(borderWidth + borderWidth));
        // TextViews passed to setViewSize get a fixed square size, so the button's label is
        // exactly minSize by minSize.
        setViewSize(button.innerView, minSize);
        setViewSize(button.textView, minSize);
        setMinimumHeight(minSize);
        setMinimumWidth(minSize);
        textView.setMinimumWidth(minSize);
        textView.setMinimumHeight(minSize);
        // The text field gets only minimum sizes, so it can grow wider than the button.
        textView.setMinWidth(minSize);

        // In the layout editor a sample model is set so the preview has data; nothing is selected,
        // so the text still shows the attribute text.
        if(isInEditMode())
        {
            String[] dummyData = {
                    "CANADA-QC-MONTREAL",
                    "AUSTRALIA-ALICE SPRINGS",
                    "AUSTRALIA-BRISBANE",
                    "AUSTRALIA-DARWIN",
                    "AUSTRALIA-MELBOURNE",
                    "AUSTRALIA-PERTH",
                    "AUSTRALIA-SYDNEY",
                    "AUSTRIA-VIENNA"};
            setModel(dummyData);
        }

        invalidate();
    }

    /**
     * Assigned once in the constructor, before any view receives it as its click handler.
     */
    private final OnClickListener clickListener;
    private final OnItemClickListener itemClickListener;
    /**
     * Other views get only a minimum size; TextViews are pinned to side by setting min, max and
     * actual width, plus height.
     */
    protected void setViewSize(View view, int side)
    {
        view.setMinimumWidth(side);
        view.setMinimumHeight(side);
        if(view instanceof TextView)
        {
            TextView textView = (TextView)view;
            textView.setMinWidth(side);
            textView.setMaxWidth(side);
            textView.setWidth(side);
            textView.setHeight(side);
        }
    }

    /**
     * Each call inflates a fresh popup layout and a new PopupWindow, so nothing is reused from an
     * earlier opening. The model must be set and the context must wrap a BaseActivity.
     */
    public void showDropdown()
    {
        BaseActivity activity = getBaseActivity();
        View popupView = activity.getLayoutInflater().inflate(Layouts.spinnerPopup, null);
        SmartListview listview = (SmartListview)popupView.findViewById(Ids.popupList);
        SmartButton closeButton = (SmartButton)popupView.findViewById(Ids.popupCloseButton);
        Rect contentRect = activity.getViewRect(activity.rootView);
        int drawableId = Colors.listBackground;
        // Width and height equal the root view's bounds; for example, a 1080 by 2200 px rect gives
        // a 1080 by 2200 px popup.
        final PopupWindow popupWindow = new PopupWindow(
                popupView, contentRect.width(), contentRect.height());
        listview.setBackground(new BevelDrawable(getContext(), listview,
                drawableId));

        // The list receives the current selection, and its row handler dismisses the popup before
        // delegating, so the selection callback runs after the popup has closed.
        listview.setItems(model, selectedItem, new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                popupWindow.dismiss();
                if(itemClickListener != null)
                    itemClickListener.onItemClick(parent, view, position, id);
            }
        });

        closeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                popupWindow.dismiss();
            }
        });


        // PopupWindow applies this flag when it is shown, so it is set before showAtLocation; a
        // focusable popup receives key input.
        popupWindow.setFocusable(true);
        // Placed at the rect's top-left corner, offset by one pixel in each direction.
        popupWindow.showAtLocation(
                activity.rootView, Gravity.TOP | Gravity.LEFT,
                   contentRect.left + 1,
                   contentRect.top + 1);
    }

    /**
     * Walks the ContextWrapper chain from the view's context, through each base context, until it
     * finds a BaseActivity; returns null if the chain ends without one.
     */
    public BaseActivity getBaseActivity()
    {
        Context context = getContext();
        while (context instanceof ContextWrapper)
        {
            if (context instanceof BaseActivity)
            {
                return (BaseActivity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    public String getSelectedItem()
    {
        return selectedItem;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // When disabled, both parts are dimmed to the theme's disabledAlpha; when enabled, both
        // return to full opacity.
        textView.setAlpha((isEnabled()) ? 1 : theme.disabledAlpha);
        button.textView.setAlpha((!isEnabled()) ? theme.disabledAlpha : 1);
        requestLayout();
        invalidate();
    }

    /**
     * Copies the list into a new array, so later changes to the list are not seen.
     */
    public void setModel(ArrayList<String> model)
    {
        setModel(model.toArray(new String[0]));
    }

    /**
     * Stores the array as given; the current selection and the displayed text stay unchanged until
     * setSelectedItem is called.
     */
    public void setModel(String[] model)
    {
        this.model = model;
    }

    public void setOnValueChangedListener(ValueChangedListener listener)
    {
        this.valueChangedListener = listener;
    }

    @Override
    public void setPressed(boolean pressed)
    {
        // Always passes false, so the spinner never shows a pressed state, whatever the caller
        // asks.
        super.setPressed(false);
    }

    /**
     * A value not in the model is replaced by the first model entry, or by an empty string if the
     * model is empty. For example, with model {A, B}, setSelectedItem(C) selects A.
     */
    public void setSelectedItem(String value)
    {
        // verify if item belongs to model
        if(!Arrays.asList(model).contains(value))
            value = (model.length > 0) ? model[0] : "";
        selectedItem = value;
        // The text updates at once; the value listener is not called here, only from the popup's
        // item click.
        textView.setText(selectedItem);
        invalidate();
    }
}
