/*
 * A bordered, scrolling list of strings in which one entry is marked as selected. setItems builds
 * a fresh ItemAdapter over the array, applies the initial selection, and wraps the caller's click
 * listener so every tap plays the button sound first. The adapter is an inner class that reads the
 * list's selectedPosition, itemMinHeight and textSize, so changing the selection and then calling
 * notifyDataSetChanged repaints the highlighted row. In the layout editor, the constructor fills
 * in sample data so the design preview shows content.
 */
package org.garlavo.baseproject;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.res.ResourcesCompat;

import common.ColorRes;
import common.LayoutRes;
import common.Sounds;
import common.Theme;

public class SmartListview extends LinearLayoutCompat {

    protected ListView listView;
    protected ItemAdapter adapter;
    protected int itemMinHeight;
    protected int selectedPosition;
    protected String selectedItem;
    protected int textSize;

    /**
     * Constructor.
     *
     * @param context The application context.
     * @param attrs The view attributes.
     */
    public SmartListview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor.
     *
     * @param context The application context.
     * @param attrs The view attributes.
     * @param defStyleAttr The style resource id (default is 0).
     */
    public SmartListview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initialize variables
        textSize = Theme.spToPx(context, 1);
        itemMinHeight = Theme.minHeight(context);
        float cornerRadius = Theme.cornerRadius(context);
        float strokeWidth = Theme.strokeWidth(context);
        // initialize subviews
        listView = new ListView(context);
        listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setBackground(new BevelDrawable(context, listView, ColorRes.surfaceColor));
        // A transparent selector leaves the highlight entirely to the background colour set in
        // getView.
        listView.setSelector(android.R.color.transparent);
        addView(listView);
        setSoundEffectsEnabled(false);
        // customize the view
        setBackground(new BevelDrawable(getContext(), this, cornerRadius, strokeWidth, android.R.color.transparent,
                BevelDrawable.BevelStyle.OUTSET, true, true, true, true));
        // fill some test data
        if (isInEditMode()) {
            // Design-time only: 100 rows labelled "0" to "99", with "75" selected, so the preview
            // shows a highlighted row.
            int itemCount = 100;
            String[] items = new String[itemCount];
            for (int i=0; i<itemCount; i++) {
                items[i] = i+"";
            }
            selectedItem = "75";
            setItems(items, selectedItem, null);
        }
    }

    /**
     * Each call replaces the adapter, and the selection is applied against the new items before
     * the click listener is set.
     */
    public void setItems(String[] items, String selectedItem, final AdapterView.OnItemClickListener itemClickListener) {
        adapter = new ItemAdapter(getContext(), LayoutRes.list_item_layout, items);
        listView.setAdapter(adapter);
        setSelectedItem(selectedItem);
        // override the item listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Sounds.playSound(getContext(), "SOUND_BUTTON_CLICK");
                // A null listener is allowed, and the tap then only plays the sound.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    public String getSelectedItem() {
        return selectedItem;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Needs an adapter, so setItems must have been called first; a null argument leaves the
     * current selection untouched.
     */
    public void setSelectedItem(String selectedItem) {
        if (selectedItem != null) {
            this.selectedItem = selectedItem;
            // ArrayAdapter.getPosition gives -1 when the string is not among the items; no row
            // then matches in getView, so none is highlighted.
            selectedPosition = adapter.getPosition(selectedItem);
            listView.setSelection(selectedPosition);
            listView.computeScroll();
            listView.invalidate();
            // Makes getView run again so the background colours reflect the new selectedPosition.
            adapter.notifyDataSetChanged();
        }
    }

    class ItemAdapter extends ArrayAdapter<String> {

        /**
         * The same array handed to the superclass; getView reads each row's text from here by
         * position.
         */
        String[] items;
        int selectedColor;
        int normalColor;

        public ItemAdapter(Context context, int resource, String[] items) {
            super(context, resource, items);
            this.items = items;
            selectedColor = ResourcesCompat.getColor(getResources(), ColorRes.selectedColor, null);
            normalColor = ResourcesCompat.getColor(getResources(), ColorRes.surfaceColor, null);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Font, minimum height, size, colour and gravity are set only when a row is first
            // inflated, because recycled views keep them.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(LayoutRes.list_item_layout, parent, false);
                TextView itemView = (TextView) view;
                itemView.setTypeface(Theme.loadFont(getContext(), Theme.FONT_REGULAR));
                itemView.setMinimumHeight(itemMinHeight);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                itemView.setTextColor(ResourcesCompat.getColor(getResources(), ColorRes.neutralColor, null));
                itemView.setGravity(Gravity.CENTER);
            }
            // Text and background are set on every call because a recycled view still carries the
            // previous row's values. For example, with "75" selected, only position 75 gets
            // selectedColor.
            boolean selected = position == getSelectedPosition();
            ((TextView) view).setText(items[position]);
            ((TextView) view).setBackgroundColor(selected ? selectedColor : normalColor);
            return view;
        }
    }
}
