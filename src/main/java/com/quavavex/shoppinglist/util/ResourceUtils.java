package com.quavavex.shoppinglist.util;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Utility class for accessing resources based on string IDs.
 *
 */
public class ResourceUtils {
	
	/**
	 * Returns the resource id of a resource by name
	 * @param variableName the name of the resource
	 * @param context caller's application context
	 * @param c the resource's R File class
	 * @return the resource's id, or -1 if it can't be read
	 */
	public static int getResId(String variableName, Context context, Class<?> c) {
        int resId = -1;
		try {
			Field idField = c.getDeclaredField(variableName);
		    // Static fields ignore the object argument to getInt, so passing the Field itself
		    // works; the value read is the generated constant.
		    resId = idField.getInt(idField);
		} catch (Exception e) {
		    // A missing name or a non-int field lands here and leaves the -1 default.
		    e.printStackTrace();
		}
        return resId;
	}
}
