/*
 * A linear layout that acts as a radio group for the checkable views inside it, at any depth. Each
 * added child is scanned: checkable views are kept in a list and given a click listener that makes
 * them the single checked button. checkedButtonId is first read from the layout attributes. It is
 * applied again as children arrive and on every drawable-state refresh. setCheckedButtonId reports
 * the newly checked view to an optional listener.
 */
package org.garlavo.baseproject;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class SmartButtonGroup extends LinearLayout {
    protected ArrayList<View> buttons = new ArrayList<>();
    /**
     * -1 means no button is checked.
     */
    protected int checkedButtonId;
    protected OnCheckListener listener;

    public interface OnCheckListener {
        void onChecked(View view);
    }

    public SmartButtonGroup(Context context, AttributeSet attrs) {
        this(context, attrs, StyleRes.smartButtonGroupStyle);
    }

    public SmartButtonGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, AttrRes.SmartButtonGroup, defStyle, 0);
        this.checkedButtonId = array.getResourceId(AttrRes.SmartButtonGroup_checkedButtonId, -1);
        array.recycle();
        setFocusable(false);
        setSoundEffectsEnabled(false);
    }

    private View checkButtonById(int buttonId) {
        // Sets the state of every registered checkable view, checking only those whose id matches
        // and clearing the rest. An id that matches none leaves all unchecked and stores -1. If
        // several views share the id, each is checked and the last one is returned.
        View checkedButton = null;
        int checkId = -1;
        for (View view : this.buttons) {
            if (view instanceof Checkable) {
                boolean isChecked = buttonId == view.getId();
                ((Checkable) view).setChecked(isChecked);
                if (isChecked) {
                    checkedButton = view;
                    checkId = buttonId;
                }
            }
        }
        this.checkedButtonId = checkId;
        return checkedButton;
    }

    public void registerButton(View button) {
        if (button instanceof Checkable) {
            this.buttons.add(button);
            // Replaces any click listener the button already had.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SmartButtonGroup.this.setCheckedButtonId(view.getId());
                }
            });
        } else if (button instanceof ViewGroup) {
            // Non-checkable containers are searched recursively, so buttons in nested layouts join
            // the group; only children present when the container is added are found.
            ViewGroup viewGroup = (ViewGroup) button;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                registerButton(viewGroup.getChildAt(i));
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams layoutParams) {
        super.addView(child, index, layoutParams);
        registerButton(child);
        // Applies the initial checked id as soon as the matching view exists under this group.
        if (this.checkedButtonId != -1 && findViewById(this.checkedButtonId) != null) {
            checkButtonById(this.checkedButtonId);
        }
    }

    public int getCheckedButtonId() {
        return this.checkedButtonId;
    }

    public int[] getIds() {
        int[] ids = new int[this.buttons.size()];
        for (int i = 0; i < this.buttons.size(); i++) {
            ids[i] = this.buttons.get(i).getId();
        }
        return ids;
    }

    @Override
    public void refreshDrawableState() {
        // Applies the stored checked id again on every refresh.
        checkButtonById(this.checkedButtonId);
        super.refreshDrawableState();
    }

    public void setCheckedButtonId(int checkedButtonId) {
        View checkedButton = checkButtonById(checkedButtonId);
        // The listener is not called when no button matched the id.
        if (this.listener != null && checkedButton != null) {
            this.listener.onChecked(checkedButton);
        }
        invalidate();
    }

    public void setOnCheckListener(OnCheckListener listener) {
        this.listener = listener;
    }
}
