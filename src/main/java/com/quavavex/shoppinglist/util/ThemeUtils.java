/*
 * Applies the user's saved look to an activity. It reads a theme name and a typeface name from two
 * private preference files, calls setTheme with the matching style, and builds a Typeface. The
 * Typeface goes into a shared static field for later use. Android applies a theme only to views
 * created after setTheme, so this belongs before the activity builds its layout.
 */
package com.quavavex.shoppinglist.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import com.quavavex.shoppinglist.R;

public class ThemeUtils {		
	/**
	 * Shared by all screens and replaced on every setActTheme call. It stays null until the first
	 * call.
	 */
	public static Typeface tf = null;
	
	/**
	 * Set application theme
	 * 
	 * @param act
	 */
	public static void setActTheme(Activity act) {
		
		// Both preference files are private to the app; missing keys read as empty strings
		// and fall to the defaults below.
		String theme = act.getSharedPreferences("CurrentTheme", Context.MODE_PRIVATE).getString("Theme", "");
		String typeface = act.getSharedPreferences("CurrentTypeface", Context.MODE_PRIVATE).getString("Typeface", "");
				
		// Comparisons are exact and case-sensitive. Any unrecognised or empty name gets the
		// GrassDark style, the same as "grassdark".
		if (theme.equals("grassdark")) {
			act.setTheme(R.style.Theme_GrassDark);
		}
		else if (theme.equals("stonedark")) {
			act.setTheme(R.style.Theme_StoneDark);
		}
		else if (theme.equals("woodlight")) {
			act.setTheme(R.style.Theme_WoodLight);
		}
		else if(theme.equals("wooddark")) {
			act.setTheme(R.style.Theme_WoodDark);
		}
		else { // default
			act.setTheme(R.style.Theme_GrassDark);
		}
		
		// Three names load font files from the app's assets. "Default" and every other value use
		// the platform default at normal weight.
		if (typeface.equals("Default")) {
			tf =  Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		}
		else if (typeface.equals("Droid-Sans-Mono")) {
			tf =  Typeface.createFromAsset(act.getAssets(), "fonts/DroidSansMono.ttf");
		}
		else if (typeface.equals("Droid-Serif-Regular")) {
			tf =  Typeface.createFromAsset(act.getAssets(), "fonts/DroidSerif-Regular.ttf");
		}
		else if (typeface.equals("Droid-Serif-Italic")) {
			tf =  Typeface.createFromAsset(act.getAssets(), "fonts/DroidSerif-Italic.ttf");
		}
		else {
			tf =  Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		}
	}
}
