/*
 * Shows the new-version screen after applying the saved theme and language. While doing so it
 * publishes this activity's Resources, display metrics, configuration and window size through
 * static fields for other classes.
 */
package com.quavavex.shoppinglist;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

import com.quavavex.shoppinglist.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Locale;

public class NewVersionActivity extends Activity {
	/**
	 * Hold 100 until onCreate replaces them with the default display's height and width in pixels.
	 */
	public static Integer height = 100;
	public static Integer width = 100;
	
	/**
	 * These stay null until onCreate has run, and readers must wait for that.
	 */
	public static Resources res = null;
	public static DisplayMetrics dm = null;
	public static Configuration conf = null;
	
    final ArrayList<String> list = new ArrayList<String>();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ThemeUtils.setActTheme(this);
		
		SharedPreferences sh = getSharedPreferences("ChooseLang", MODE_PRIVATE);
		String lang = sh.getString("Lang", "");
		
		// Static fields shared with other classes.
		res = getResources();
		
		dm = res.getDisplayMetrics();
        conf = res.getConfiguration();
        
        // An empty saved language means English; updateConfiguration runs before setContentView so
        // the layout is inflated in that language.
        if (lang != null) {
        	if (lang.length() > 0) {
        		conf.locale = new Locale(lang);
        		AShoppingListActivity.localeString = lang;
        	} else {
        		conf.locale = new Locale("en");
        		AShoppingListActivity.localeString = "en";
        	}
        }
        res.updateConfiguration(conf, dm);
		
		height = this.getWindowManager().getDefaultDisplay().getHeight();
		width = this.getWindowManager().getDefaultDisplay().getWidth();
		
		this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		
		setContentView(R.layout.newversionlayout);
	}

}
