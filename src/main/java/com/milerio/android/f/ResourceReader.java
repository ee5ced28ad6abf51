/*
 * Reads resources as boolean, int, long, string or millimetre values, accepting entries stored
 * either in their native resource type or as strings. Each numeric getter resolves the raw entry
 * into one shared TypedValue, then either parses the text through ValueParser or calls the typed
 * Resources accessor. Because every call reuses that TypedValue, calls on one instance must not
 * overlap across threads.
 */
package com.milerio.android.f;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Helper implementation of the Resources class, which reads values from resources based on the value
 * type.
 * 
 */
public final class ResourceReader {

    /** The resources. */
    private Resources resources;

    /** The type value. */
    private TypedValue typedValue;

    /**
     * Instantiates a new resource reader.
     * @param context The context
     */
    public ResourceReader(final Context context) {
        this(context.getResources());
    }

    /**
     * Instantiates a new resource reader.
     * @param resources the context resources
     */
    private ResourceReader(final Resources resources) {
        super();
        this.resources = resources;
        this.typedValue = new TypedValue();
    }

    /**
     * Returns the Boolean of the resource.
     * @param id
     *            the resource id
     * @return the resource
     */
    public final boolean getBoolean(final int id) {
        // Passing true resolves references, so an alias that points to a string resource is still
        // seen as TYPE_STRING.
        resources.getValue(id, typedValue, true);
        if (typedValue.type == TypedValue.TYPE_STRING) {
            // String values go through Boolean.valueOf, so only "true" in any letter case gives
            // true; "yes" or "1" give false.
            return ValueParser.parseBoolean(resources.getString(id), Boolean.FALSE).booleanValue();
        } else {
            return resources.getBoolean(id);
        }
    }

    /**
     * Returns the integer of the resource.
     * @param id
     *            the resource id
     * @return the resource
     */
    public final int getInt(final int id) {
        resources.getValue(id, typedValue, true);
        if (typedValue.type == TypedValue.TYPE_STRING) {
            // Unparseable text such as "12a" yields 0.
            return ValueParser.parseInteger(resources.getString(id), Integer.valueOf(0)).intValue();
        } else {
            return resources.getInteger(id);
        }
    }

    /**
     * Returns the long of the resource.
     * @param id
     *            the resource id
     * @return the resource
     */
    public final long getLong(final int id) {
        resources.getValue(id, typedValue, true);
        if (typedValue.type == TypedValue.TYPE_STRING) {
            // Text is parsed as a full long, so "5000000000" works; non-string values are read
            // with getInteger, which covers only the int range.
            return ValueParser.parseLong(resources.getString(id), Long.valueOf(0L)).longValue();
        } else {
            return resources.getInteger(id);
        }
    }

    /**
     * Returns the string of the resource.
     * @param id
     *            the resource id
     * @return the string
     */
    public final String getString(final int id) {
        return resources.getString(id);
    }

    /**
     * Return the value associated with a particular resource ID as a dimension in millimeters.
     * @param resourceId
     *            Resource identifier of the dimension to be retrieved.
     * @return the dimension in millimeters
     * @throws Resources.NotFoundException
     *             Throws NotFoundException if the given ID does not exist.
     */
    public final float getDimensionInMm(final int resourceId) throws Resources.NotFoundException {
        // Divides the dimension in pixels by the pixel size of one millimetre; at an xdpi of 160,
        // 1 mm is about 6.3 px, so a 63 px dimension gives about 10.
        return resources.getDimension(resourceId)
                / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, resources.getDisplayMetrics());
    }
}
