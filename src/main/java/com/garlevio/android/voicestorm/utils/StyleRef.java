package com.garlevio.android.voicestorm.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

/**
 * Style reference that resolves a theme attribute to a style and obtains the given attributes
 * from it into {@link #styledAttributes}.
 *
 * @see #resolveAndObtainAttributes()
 */
public class StyleRef {

    /**
     * The theme of the context passed in the constructor.
     */
    public Resources.Theme theme;

    /**
     * The theme attribute that refers to the style, as passed in the constructor.
     *
     * @see android.content.res.Resources.Theme#obtainStyledAttributes(int, int[])
     */
    public int attributeId;

    /**
     * The attributes to obtain from the style, as passed in the constructor.
     */
    public int[] attributeIndices;

    /**
     * The obtained attributes once {@link #resolveAndObtainAttributes()} has returned true.
     * Otherwise, this array will be null.
     */
    public TypedArray styledAttributes;

    /**
     * Constructs a new style attribute reference.
     * @param context the context to pick the theme.
     * @param attributeId the theme attribute that refers to the style.
     * @param attributeIndices the attributes to obtain from the style.
     */
    public StyleRef(Context context, int attributeId, int ...attributeIndices) {
        theme = context.getTheme();
        this.attributeId = attributeId;
        this.attributeIndices = attributeIndices;
    }

    /**
     * Resolves the attribute into style attributes if possible, otherwise leaves the
     * TypedArray unchanged.
     *
     * @return true if it was able to resolve the attribute and retrieve the Typed Array,
     * false otherwise.
     */
    public boolean resolveAndObtainAttributes() {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, references are followed, so data holds the final style resource
        // id.
        boolean ok = theme
                .resolveAttribute(attributeId, typedValue, true);
        if (ok) {
            // The returned array is indexed by position in attributeIndices; indexOfAttribute maps
            // an attribute id to that position.
            styledAttributes = theme
                    .obtainStyledAttributes(typedValue.data, attributeIndices);

        }
        // On false, styledAttributes keeps its earlier value, null on the first call.
        return ok;
    }

    /**
     * Retrieves the index of the given attribute inside the attribute array.
     *
     * @param attribute the attribute id to look up.
     * @return the index of this attribute or -1 if not one of them.
     */
    public int indexOfAttribute(int attribute) {
        // Linear scan; for duplicate ids the first position is returned.
        for (int i = 0; i < attributeIndices.length; ++i) {
            if (attributeIndices[i] == attribute) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Recycles the obtained attributes.
     */
    public void recycleAttributes() {
        // Only valid after resolveAndObtainAttributes returned true, otherwise styledAttributes is
        // null; the array must not be read after recycling.
        styledAttributes.recycle();
    }

}
