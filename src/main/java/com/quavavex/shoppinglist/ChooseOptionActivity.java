/*
 * Shows a menu whose first row starts a new empty list and whose second row replaces the rows with
 * the saved history names. Each row's arrow opens a dialog that deletes or renames that row's XML
 * file under AShoppingListActivity.sdCard. onCreate applies the saved language to the shared
 * Resources before it inflates the layout, so every string comes out localized. It then fills list
 * and binds it through CustomArrayAdapter. The row click listener and the dialog buttons all
 * change the same list and the firstLevel and history flags, then redraw the ListView, so what a
 * row opens depends on which of them ran last.
 */
package com.quavavex.shoppinglist;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavavex.shoppinglist.customview.EditListDialog;
import com.quavavex.shoppinglist.util.ThemeUtils;
import com.quavavex.shoppinglist.util.XMLUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Two-level menu: first a fixed pair of choices, then, after "from history", the saved history
 * list, or the templates after a row's dialog; firstLevel and history track which level the shared
 * list holds.
 */
public class ChooseOptionActivity extends ListActivity {
	
	/**
	 * CustomArrayAdapter wraps this same list object, so refilling it and invalidating the
	 * ListView changes both the rows and their count without a new adapter.
	 */
	final ArrayList<String> list = new ArrayList<String>();
	/**
	 * True only until the first row click; while true, rows 0 and 1 are the two fixed menu
	 * entries.
	 */
	private boolean firstLevel = true;
	/**
	 * Set once the history names are loaded; it decides whether second-level clicks and the row
	 * dialog use the History or the Template folder.
	 */
	private boolean history = false;
	
	/**
	 * Read from AShoppingListActivity's static fields when this object is constructed, so that
	 * activity must have set them before this one starts.
	 */
	Resources res = AShoppingListActivity.res;
    DisplayMetrics dm = AShoppingListActivity.dm;
    Configuration conf = AShoppingListActivity.conf;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ThemeUtils.setActTheme(this);
		
		// An empty saved language falls back to English; for example a stored "de" sets
		// Locale("de") and makes localeString "de".
		SharedPreferences sh = getSharedPreferences("ChooseLang", MODE_PRIVATE);
		String lang = sh.getString("Lang", "");
		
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
        // Applied before setContentView and the getString calls below, so the layout and the two
        // menu labels come out in the chosen language.
        res.updateConfiguration(conf, dm);
		
		setContentView(R.layout.main);
		
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.mainSearch);
		// The shared main layout has a search bar that this menu hides.
		relativeLayout.setVisibility(View.GONE);
		
		list.add(res.getString(R.string.new_list));
		list.add(res.getString(R.string.new_list_from_history));
		
		AShoppingListActivity.currActivity = this;
		AShoppingListActivity.addEventListeners("chooseoption");
		
		final ListView lv = getListView();
		lv.setBackgroundColor(Color.TRANSPARENT);
		lv.setCacheColorHint(Color.TRANSPARENT);
		
        setListAdapter(new CustomArrayAdapter());
		
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {				
				// Row 0 at the first level leaves for a new empty list with a fixed file name and
				// localDir true, unlike the two second-level cases, which pass false.
				if (position == 0 & firstLevel) {
					// Calling finish() before startActivity keeps this menu off the back stack;
					// the rest of the listener still runs on the finishing instance.
					finish();
					
					Intent intent = new Intent(getApplicationContext(), ShoppingListActivity.class);
					intent.putExtra("localDir", true);
					intent.putExtra("template", false);
					intent.putExtra("fileName", "Jauna");
					startActivity(intent);
				} else if (position == 1 & firstLevel) {
					// The fixed rows are replaced by the names XMLUtils finds in the History
					// folder.
					list.clear();
					
					ArrayList<String> historyList = 
						XMLUtils.populateList(AShoppingListActivity.sdCard + "/History");
					
					list.addAll(historyList);
					
					history = true;
				} else if (!firstLevel) {
					Intent intent = new Intent(getApplicationContext(), ShoppingListActivity.class);
					
					// A history entry reopens that list; any other second-level row is a template
					// that a row's dialog listed.
					if (history) {
						intent.putExtra("localDir", false);
						intent.putExtra("history", true);
						intent.putExtra("template", false);
						intent.putExtra("fileName", "History/" + list.get(position));
					} else {
						// A template opens as a new list; ShoppingListActivity saves it under History.
						intent.putExtra("localDir", false);
						intent.putExtra("template", false);
						intent.putExtra("fileName", "Template/" + list.get(position));
					}
					finish();
					startActivity(intent);
				}
				
				//Dzēš sākumā izveidotos lokalizētos pirmās izvēlnes ierakstos
				list.remove(getResources().getString(R.string.new_list));
				list.remove(getResources().getString(R.string.new_list_from_history));
				
				lv.invalidateViews();
				
				// Set after every click, so the next tap always takes the second-level branch.
				firstLevel = false;
			}
		});
	}
	
	class CustomArrayAdapter extends ArrayAdapter<String> {
		CustomArrayAdapter() {
			super(ChooseOptionActivity.this, R.layout.menulistitem, list);
		}

		/**
		 * Each row's arrow opens a dialog for the template or history list at this position, with OK
		 * deleting and Cancel renaming.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View main = convertView;
			
			try {
				// Reuses the recycled row when the ListView offers one and inflates menulistitem
				// only otherwise.
				if (main == null) {
					LayoutInflater inflater = getLayoutInflater();
					main = inflater.inflate (R.layout.menulistitem, parent, false);
				}
				
				TextView label = (TextView) main.findViewById(R.id.itemtxt);
				label.setTextSize(19.5f);
				ImageView arrowIcon = (ImageView) main.findViewById(R.id.itemdel);
				
				// A new listener is attached on every bind, so a recycled arrow captures this
				// row's position and not an older one.
				arrowIcon.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						final EditListDialog customizedDialog = new EditListDialog(ChooseOptionActivity.this);
						customizedDialog.show();
						
						// Back closes the dialog and returns false so default handling still runs;
						// other keys go to the dialog's own onKeyDown.
						customizedDialog.setOnKeyListener(new OnKeyListener() {
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									customizedDialog.dismiss();
									return false;
								} else {
									return customizedDialog.onKeyDown(keyCode, event);
								}
							}
						});
						
						final EditText et = customizedDialog.getNameEditField();
						
						// Captured when clicked, so both buttons act on the name shown then, even
						// if the list is refilled later: a history row's file under History, any
						// other row's under Template.
						final String name = list.get(position);
						final String folder = history ? "/History" : "/Template";
						et.setText("" + name);
						customizedDialog.setTitle("" + name);
						
						Button btn = customizedDialog.getOkButton();
						btn.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// These three names are never deleted or renamed; for them either
								// button only closes the dialog.
								if (name.equals("Pirmdiena") | name.equals("Piektdiena") 
										| name.equals("Ikdienas")) {
									//Do nothing
								} else {
									// Deletes <folder>/<name>.xml when it exists, then reloads the
									// list from that folder; the first level's rows lead to the
									// templates.
									File dltFile = new File(AShoppingListActivity.sdCard + folder + "/" + name + ".xml");
									
									// A name with no file only reloads the list; the result of
									// delete is not checked.
									if (dltFile.exists()) {
										dltFile.delete();
									}
										
									// Reloading from disk rather than removing one row keeps list
									// equal to what the folder now holds.
									list.clear();
										
									ArrayList<String> historyList = 
										XMLUtils.populateList(AShoppingListActivity.sdCard + folder);
									
									list.addAll(historyList);
									// Makes later taps open entries of the reloaded folder, even
									// when the dialog was opened from the first-level menu.
									firstLevel = false;
										
									ListView lv = getListView();
									lv.invalidateViews();
								}
								customizedDialog.dismiss();
							}
						});
						
						Button cancelBtn = customizedDialog.getCancelButton();
						cancelBtn.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								if (name.equals("Pirmdiena") | name.equals("Piektdiena") 
										| name.equals("Ikdienas")) {
									//Do nothing
								} else {
									// The file is renamed to the text now in the edit field, e.g.
									// "Weekly" becomes sdCard + folder + "/Weekly.xml"; renameTo
									// runs only for an existing file and its result is ignored.
									File prevFile = new File(AShoppingListActivity.sdCard + folder + "/" + list.get(position) + ".xml");
								
									if (prevFile.exists()) {
										prevFile.renameTo(new File(AShoppingListActivity.sdCard + folder + "/" 
												+ et.getText().toString() + ".xml"));
									}
									
									list.clear();
									
									ArrayList<String> historyList = 
										XMLUtils.populateList(AShoppingListActivity.sdCard + folder);
									
									list.addAll(historyList);
									firstLevel = false;
									
									ListView lv = getListView();
									lv.invalidateViews();
								}
								customizedDialog.dismiss();
							}
						});
					}
				});
				
				// If anything above throws, the catch prints it and returns the row with whatever
				// was bound before the failure.
				label.setText(list.get(position));
			} catch (Exception e) {
				System.err.println(e.toString());
			}
			return main;
		}
	}
}
