/*
 * Reads styled attribute values in a fixed order. When overrideArray is set, it alone is
 * consulted. Otherwise a value from the view's XML attributes wins, then the value from the
 * default style, then the caller's default. The constructor fills both arrays from the same
 * attribute list, and recycle must come last because recycled arrays cannot be read again.
 */
package org.garlavo.baseproject;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class StyledAttributes {
    /**
     * Consulted exclusively whenever it is non-null; nothing in this class assigns it.
     */
    protected TypedArray overrideArray;
    protected TypedArray themeArray;
    protected TypedArray attrArray;

    @SuppressLint("ResourceType")
	public StyledAttributes(Context context, int defStyle,
			int[] styledAttribs, AttributeSet attrs) {
        // defStyle serves as a style resource here and, on the next line, as the default-style
        // attribute. Every getter's attrID is therefore an index into styledAttribs, not an
        // attribute resource ID.
        themeArray = context.obtainStyledAttributes(defStyle, styledAttribs);
        attrArray = context.obtainStyledAttributes(attrs, styledAttribs, defStyle, 0);
    }

    public boolean getBoolean(int attrID, boolean defVal) {
        if (overrideArray != null) {
            return overrideArray.getBoolean(attrID, defVal);
        } else {
        	// The style value becomes the fallback for the XML lookup; e.g. XML unset, style true
        	// and defVal false yields true.
        	return attrArray.getBoolean(attrID, themeArray.getBoolean(attrID, defVal));
        }
    }

    public int getColor(int attrID, int defVal) {
        if (overrideArray != null) {
            return overrideArray.getColor(attrID, defVal);
        } else {
            return attrArray.getColor(attrID, themeArray.getColor(attrID, defVal));
        }
    }
    
    @SuppressLint("ResourceAsColor")
	public int getColorOrResource(int attrID, int defVal) {
    	int c = 0;
    	if (overrideArray != null) {
    		c = overrideArray.getResourceId(attrID, 0);
    		if (c == 0) {
    			c = overrideArray.getColor(attrID, 0);
    		}
    	} else {
    		// Resource references are tried first, XML before style, and a literal colour is read
    		// only when neither holds a reference.
    		c = attrArray.getResourceId(attrID, themeArray.getResourceId(attrID, 0));
    		if (c == 0) {
    			c = attrArray.getColor(attrID, themeArray.getColor(attrID, 0));
    		}
    	}
        // The result may be either a resource ID or a packed colour, and 0 counts as unset, so an
        // explicit fully transparent colour falls through to defVal.
        return c != 0? c : defVal ;
    }

    public float getFloat(int attrID, float defVal) {
        if (overrideArray != null) {
            return overrideArray.getFloat(attrID, defVal);
        } else {
            return attrArray.getFloat(attrID, themeArray.getFloat(attrID, defVal));
        }
    }

    public int getInt(int attrID, int defVal) {
        if (overrideArray != null) {
        	return overrideArray.getInt(attrID, defVal);
        } else {
        	return attrArray.getInt(attrID, themeArray.getInt(attrID, defVal));
        }
    }

    public String getString(int attrID) {
        if (overrideArray != null) {
        	return  overrideArray.getString(attrID);
        } else {
        	// Strings signal absence with null instead of a default, so the style is read only
        	// when the XML has no value.
        	String s = attrArray.getString(attrID);
        	if (s == null)
        		s = themeArray.getString(attrID);
            return s;
        }
    }

    public void recycle() {
        if (overrideArray != null) {
            overrideArray.recycle();
        }
        if (themeArray != null) {
            themeArray.recycle();
        }
        if (attrArray != null) {
            attrArray.recycle();
        }
    }

}
