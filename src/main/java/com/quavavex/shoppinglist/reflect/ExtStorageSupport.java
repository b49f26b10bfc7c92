/*
 * Resolves Context.getExternalFilesDir by reflection once, when the class loads, and keeps the
 * Method in a static field. getExtDirectory then calls it on the given context. It returns the
 * resulting File, or null when the lookup or the call fails.
 */
package com.quavavex.shoppinglist.reflect;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ExtStorageSupport {

	/**
	 * Stays null when the lookup failed, so every caller path checks it before invoking.
	 */
	private static Method getExtDir = null;
	static {
        try {
                getExtDir = Context.class.getMethod("getExternalFilesDir", new Class[] {String.class} );
        }
        catch (NoSuchMethodException e) {
                Log.e("ExtDir", "getExternalFilesDir isn't available in this devices api");
        }
	}

	public File getExtDirectory(Context ctx) {

		if (getExtDir != null) {
			try {
				// A single null argument asks for the root of the app's external files directory
				// rather than a typed subdirectory.
				Object[] arglist = new Object[] { null };
					return (File)getExtDir.invoke(ctx, arglist);
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			catch (IllegalAccessException e) {
				e.printStackTrace();
			} 
			catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} 
		else {
			System.out.println("ext storage directory not supported");
		}
		// Reached after any caught failure or a missing method, so callers must handle a null
		// result.
		return null;
	}

}
