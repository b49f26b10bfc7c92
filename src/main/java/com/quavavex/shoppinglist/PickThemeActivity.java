/*
 * Lets the user choose a font from a spinner and one of four themes from a fixed four-row list.
 * The choices are stored in the CurrentTypeface and CurrentTheme preferences, and the screen
 * restarts itself so ThemeUtils applies them. The spinner listener saves the font name and sets
 * the shared ThemeUtils.tf, which each row's label then uses. The init flag keeps the selection
 * fired during setup from restarting the screen. Each row shows a theme preview, marks the saved
 * theme with the bought drawable, and saves its own theme when its icon is tapped.
 */
package com.quavavex.shoppinglist;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavavex.shoppinglist.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Locale;

public class PickThemeActivity extends ListActivity {
	final ArrayList<String> list = new ArrayList<String>();
	Spinner fontSpinner;
	
	/**
	 * Read from AShoppingListActivity's static fields at construction, so that activity must have
	 * set them first.
	 */
	Resources res = AShoppingListActivity.res;
    DisplayMetrics dm = AShoppingListActivity.dm;
    Configuration conf = AShoppingListActivity.conf;
	
	String theme = "";
	/**
	 * False until the spinner's first onItemSelected call, which Android makes for the initial
	 * selection after layout; later calls are real user picks.
	 */
	private boolean init = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        ThemeUtils.setActTheme(this);
        
        SharedPreferences sh = getSharedPreferences("ChooseLang", MODE_PRIVATE);
		String lang = sh.getString("Lang", "");
		
        // An empty saved language falls back to English; the configuration is updated before
        // setContentView so the layout uses it.
        if (lang != null) {
        	if (lang.length() > 0) {
        		conf.locale = new Locale(lang);
        		AShoppingListActivity.localeString = lang;
        	} else {
        		conf.locale = new Locale("en");
        		AShoppingListActivity.localeString = "en";
        	}
        } else {
    		conf.locale = new Locale("en");
    		AShoppingListActivity.localeString = "en";
    	}
        res.updateConfiguration(conf, dm);
        
        setContentView(R.layout.pickthemelayout);
        
        SharedPreferences shfnt = getSharedPreferences("CurrentTypeface", MODE_PRIVATE);
        String tfString = shfnt.getString("Typeface", "Default");
        
        fontSpinner = (Spinner) findViewById(R.id.pickFontSpinner);
        String itemArray[] = {"Default", "Droid-Sans-Mono", "Droid-Serif-Regular", "Droid-Serif-Italic"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, itemArray);
        
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        fontSpinner.setAdapter(adapter);
        
        // Selects the stored font name; with no match the spinner stays on position 0, "Default".
        for (int i = 0; i < fontSpinner.getAdapter().getCount(); i++) //Programmā nosaka mainīgā tf izmantoto fontu  
        {  
        	if (tfString.equals(fontSpinner.getAdapter().getItem(i))) {
        		fontSpinner.setSelection(i);
        	}
        } 
        
        fontSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			
        	// One editor is created with the listener and reused across all its calls; nothing is
        	// written until a commit.
        	SharedPreferences sht = getSharedPreferences("CurrentTypeface", MODE_PRIVATE);
        	SharedPreferences.Editor editor = sht.edit();    		
        	
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	String spinnerSelection = (String) parent.getItemAtPosition(position);
            	
            	// On the setup call "Default" stores nothing, while any other font is rewritten
            	// unchanged. For example, a stored "Droid-Serif-Italic" is selected at index 3,
            	// re-saved and loaded from DroidSerif-Italic.ttf without a restart.
            	if (spinnerSelection.equals("Default")) {
            		if(init) {
            			editor.putString("Typeface", "Default");
            			ThemeUtils.tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            		}
            	} else if (spinnerSelection.equals("Droid-Sans-Mono")) {
            		editor.putString("Typeface", "Droid-Sans-Mono");
            		ThemeUtils.tf = Typeface.createFromAsset(getAssets(), "fonts/DroidSansMono.ttf");
            	} else if (spinnerSelection.equals("Droid-Serif-Regular")) {
            		editor.putString("Typeface", "Droid-Serif-Regular");
            		ThemeUtils.tf = Typeface.createFromAsset(getAssets(), "fonts/DroidSerif-Regular.ttf");
            	} else if (spinnerSelection.equals("Droid-Serif-Italic")) {
            		editor.putString("Typeface", "Droid-Serif-Italic");
            		ThemeUtils.tf = Typeface.createFromAsset(getAssets(), "fonts/DroidSerif-Italic.ttf");
            	}
            	editor.commit();
            	
            	// Only a user pick restarts the screen, so the new typeface is applied to every
            	// row label.
            	if(init) {
            		finish();
    		    	Intent intent = new Intent(getApplicationContext(), PickThemeActivity.class);
    		    	startActivity(intent);
            	}
            	init = true;
            }

            // The change is only staged on the shared editor; it is written by the next commit in
            // onItemSelected.
            public void onNothingSelected(AdapterView<?> parent) {
            	editor.putString("Typeface", "Default");
            	ThemeUtils.tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            }
        });
        
        // The four rows share the same sample text; only the row index picks the preview drawable
        // and theme name.
        list.add(res.getString(R.string.example_text));
        list.add(res.getString(R.string.example_text));
        list.add(res.getString(R.string.example_text));
        list.add(res.getString(R.string.example_text));
        
        final ListView lv = getListView();
		lv.setBackgroundColor(Color.TRANSPARENT);
		lv.setCacheColorHint(Color.TRANSPARENT);
		
        setListAdapter(new CustomArrayAdapter());
        
        SharedPreferences sht = getSharedPreferences("CurrentTheme", MODE_PRIVATE);
		// Rows are bound after onCreate returns, so getView already sees this value when it marks
		// the current theme.
		this.theme = sht.getString("Theme", "");
        
        // Tapping a row body does nothing; only the arrow icon saves a theme.
        lv.setOnItemClickListener(new OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			}
		});
    }
	
	class CustomArrayAdapter extends ArrayAdapter<String> {
		CustomArrayAdapter() {
			super(PickThemeActivity.this, R.layout.menulistitem, list);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View main = convertView;
			
			try {
				if (main == null) {
					LayoutInflater inflater = getLayoutInflater();
					main = inflater.inflate (R.layout.menulistitem, parent, false);
				}
				
				TextView label = (TextView) main.findViewById(R.id.itemtxt);
				label.setTextSize(19.5f);
				label.setTypeface(ThemeUtils.tf);
				
				ImageView icon = (ImageView) main.findViewById(R.id.itemicon);
				
				// The index maps to the same theme order used when saving below: 0 grassdark, 1
				// stonedark, 2 wooddark, 3 woodlight.
				if (position == 0) {
					icon.setBackgroundResource(R.drawable.griditembackg);
				} else if (position == 1) {
					icon.setBackgroundResource(R.drawable.themestonedark);
				} else if (position == 2) {
					icon.setBackgroundResource(R.drawable.themewooddark);
				} else if (position == 3) {
					icon.setBackgroundResource(R.drawable.themewoodlight);
				}
				
				ImageView arrowIcon = (ImageView) main.findViewById(R.id.itemdel);
				
				// For example, a saved "wooddark" marks only row 2; an empty or unknown theme
				// leaves all four rows with boughtempty.
				if (position == 0 & theme.equals("grassdark")) {
					arrowIcon.setBackgroundResource(R.drawable.bought);
				} else if (position == 1 & theme.equals("stonedark")) {
					arrowIcon.setBackgroundResource(R.drawable.bought);
				} else if (position == 3 & theme.equals("woodlight")) {
					arrowIcon.setBackgroundResource(R.drawable.bought);
				} else if (position == 2 & theme.equals("wooddark")) {
					arrowIcon.setBackgroundResource(R.drawable.bought);
				} else {
					arrowIcon.setBackgroundResource(R.drawable.boughtempty);
				}
				
				arrowIcon.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						ShoppingListActivity.launchIdx++;
						
				    	SharedPreferences sht = getSharedPreferences("CurrentTheme", MODE_PRIVATE);
				    	SharedPreferences.Editor editor = sht.edit();
				    	
				    	// Each branch stores the theme, finishes this instance and starts a fresh
				    	// one with the row index as "idx". The commit below still runs before the
				    	// new instance's onCreate, which comes later on the main thread, so it
				    	// reads the saved theme.
				    	if (position == 0) {
				    		editor.putString("Theme", "grassdark");
				    		finish();
				    		Intent intent = new Intent(getApplicationContext(), PickThemeActivity.class);
				    		intent.putExtra("idx", 0);
				    		startActivity(intent);
				    	} else if (position == 1) {
				    		editor.putString("Theme", "stonedark");
				    		finish();
				    		Intent intent = new Intent(getApplicationContext(), PickThemeActivity.class);
				    		intent.putExtra("idx", 1);
				    		startActivity(intent);
				    	} else if (position == 2) {
				    		editor.putString("Theme", "wooddark");
				    		finish();
				    		Intent intent = new Intent(getApplicationContext(), PickThemeActivity.class);
				    		intent.putExtra("idx", 2);
				    		startActivity(intent);
				    	} else if (position == 3) {
				    		editor.putString("Theme", "woodlight");
				    		finish();
				    		Intent intent = new Intent(getApplicationContext(), PickThemeActivity.class);
				    		intent.putExtra("idx", 3);
				    		startActivity(intent);
				    	}
				    	
				    	editor.commit();
					}
				});
				
				label.setText(list.get(position));
			} catch (Exception e) {
				System.err.println(e.toString());
			}
			return main;
			
		}
	}
}
