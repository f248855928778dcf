/*
 * A vertical list that previews, as labels, every string resource whose field name in StringRes
 * starts with "ui_". It reads the public fields of StringRes by reflection and sorts them by name.
 * It then resolves each name to its string through a resource identifier lookup, and adds one
 * SmartLabel per match that shows the name as text and the resolved string as its icon.
 */
package org.garlavo.baseproject;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;

import common.StringRes;
import common.Theme;

public class SmartFontViewer extends LinearLayoutCompat {

    /**
     * Constructor.
     *
     * @param context The application context.
     * @param attrs The view attributes.
     */
    public SmartFontViewer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor.
     *
     * @param context The application context.
     * @param attrs The view attributes.
     * @param defStyleAttr The style resource id (default is 0).
     */
    public SmartFontViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // style the container
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        setScrollContainer(true);
        // fill the container
        int minSize = Theme.minHeight(context);
        // getFields returns public fields in no guaranteed order, so the sort below makes the rows
        // appear alphabetically.
        Field[] allStringVars = StringRes.class.getFields();
        String[] allStringVarNames = new String[allStringVars.length];

        Arrays.sort(allStringVars, new Comparator<Field>() {
            @Override
            public int compare(Field first, Field second){
                // Orders by field name, and the null checks put a null entry first.
                return first == null ? -1 : second == null ? 1 : first.getName().compareTo(second.getName());
            }
        });

        for (int i=0; i<allStringVars.length; i++) {
            allStringVarNames[i] = allStringVars[i].getName();

            String label =  allStringVarNames[i];
            // The lookup runs for every field, not only the ones that get a row, so each field
            // name is expected to match a string resource in this package.
            String text = getStringByName(label);

            if (label != null && label.startsWith("ui_")) {
                SmartLabel uiLabel = new SmartLabel(context, null);
                uiLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                uiLabel.setMinimumHeight(minSize);
                uiLabel.setText(label);
                // The label text is the field name, and the icon slot shows that name's resolved
                // string value.
                uiLabel.setTextIcon(text);
                uiLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                addView(uiLabel);
            }
        }
    }

    private String getStringByName(String aString) {
        // getIdentifier returns 0 when no string of that name exists in this package, and
        // getString then throws Resources.NotFoundException.
        int resId = getResources().getIdentifier(aString, "string", getContext().getPackageName());
        return getResources().getString(resId);
    }
}
