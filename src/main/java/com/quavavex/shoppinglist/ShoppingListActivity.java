/*
 * Shows and edits one shopping list, read from an XML file named by the static fileName without
 * its ".xml" suffix. onCreate reads intent extras to pick the file to load, to decide whether the
 * list moves to a new History file name, and to decide whether to open the product dialog for a
 * changed item image. buildList loads the items and sortList regroups them into category sections,
 * with bought items last, and updates the sum label. A search box feeds a suggestion list backed
 * by AShoppingListActivity.searchSource, and tapping a suggestion adds an item to the adapter's
 * shared list or raises its quantity. Static fields such as sumTxt, listView and fileName are
 * shared with other classes, so sortList must not run before onCreate has set sumTxt.
 */
package com.quavavex.shoppinglist;

import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.quavavex.shoppinglist.customview.ProductDialog;
import com.quavavex.shoppinglist.logic.Item;
import com.quavavex.shoppinglist.logic.ShoppingListViewAdapter;
import com.quavavex.shoppinglist.util.BitmapUtils;
import com.quavavex.shoppinglist.util.DateUtils;
import com.quavavex.shoppinglist.util.ImageFetcher;
import com.quavavex.shoppinglist.util.ImageResizer;
import com.quavavex.shoppinglist.util.ThemeUtils;
import com.quavavex.shoppinglist.util.XMLUtils;
import com.quavavex.shoppinglist.xml.ShoppingListParser;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ShoppingListActivity extends ListActivity {

	/**
	 * The three ids serve as both the menu item ids and the switch cases in onOptionsItemSelected,
	 * so each must stay distinct.
	 */
	private static final int CONTACT = 2;
	private static final int SEND = 1;
	private static final int SHARE = 0;

	/**
	 * Static so other code can invalidate the visible list. It is set in onCreate only when a
	 * fileName extra is present.
	 */
	public static ListView listView = null;
	/**
	 * Label showing "bought / total". sortList is static but writes here, so calling it before
	 * onCreate has run would dereference null.
	 */
	public static TextView sumTxt = null;
	/**
	 * Reset to 0 in onCreate. onResume restarts the activity whenever it is 1 or more.
	 */
	public static int launchIdx = 0;
	/**
	 * Holds the last measure picked in the product dialog's spinner. The cancel button copies it
	 * into the item.
	 */
	private static String spinnerSelection="";
	/**
	 * Path of the current list relative to the SD card folder, without ".xml". It is a History/...
	 * name once a template, history or local list is opened, so later writes go to that new file.
	 */
	public static String fileName = "";
	/**
	 * Rebuilt on every sortList call and holds each category that received a section header, in
	 * the order the headers were added.
	 */
	public static ArrayList<String> categories = new ArrayList<String>();
	private static String userCurrency = "";
	/**
	 * When true, totals use price times quantity; when false, the price is added once per item.
	 * Example: price 1.5 and quantity 3 add 4.5 or 1.5.
	 */
	public static boolean multiplyPriceValue = true;
	  
	private ImageResizer mImageWorker;
	protected PowerManager.WakeLock mWakeLock;

	private GoogleAnalyticsTracker tracker;

	/**
	 * These initializers run when the activity object is constructed, so AShoppingListActivity
	 * must have set its static res, dm and conf before this activity starts.
	 */
	Resources res = AShoppingListActivity.res;
	DisplayMetrics dm = AShoppingListActivity.dm;
	Configuration conf = AShoppingListActivity.conf;

	ArrayAdapter<String> searchAdapter = null;
	EditText filterText = null;
	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			 ListView searchList = (ListView) findViewById(R.id.searchList);
			 		
			 // new terms of at least three characters become search suggestions
			 boolean addEntry = (!AShoppingListActivity.searchSource.contains(s+";")) & (s.length() >= 3 );
			 
			 if (addEntry) {
				 AShoppingListActivity.searchSource.add(s+";");
				 searchAdapter.add(""+s);
			 }
			
			 // A lone "p" clears the filter, so the full suggestion list is shown instead of the
			 // entries matching "p".
			 if (!s.toString().equals("p")) {
				 searchAdapter.getFilter().filter(s);
				 searchList.invalidateViews();
				 searchAdapter.notifyDataSetChanged();
			 } else {
				 searchAdapter.getFilter().filter("");
				 searchList.invalidateViews();
				 searchAdapter.notifyDataSetChanged();
			 }
			 // The list is made visible on every change, including when the text is emptied.
			 // Recycled rows in getView hide it again while the box is empty.
			 searchList.setVisibility(View.VISIBLE);
		}
	};
	
	 @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		
			
			ThemeUtils.setActTheme(this);
			// Reset here so that the restart check in onResume fires only when the counter has
			// been raised after this activity was created.
			launchIdx = 0;
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			// Read before setContentView and before any sortList call, because both the total
			// below and sortList depend on it.
			multiplyPriceValue = settings.getBoolean("multiplyPriceValue", true);
		    setContentView(R.layout.main);
		    
		    SharedPreferences settingsDef = PreferenceManager.getDefaultSharedPreferences(this);
			userCurrency = settingsDef.getString("UserCurrency", res.getString(R.string.currency));

		    PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			// Keeps the screen on while the list is open. The lock is released in onDestroy, which
			// therefore must pair with this acquire.
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
			mWakeLock.acquire();
		    TextView hdrTxt = (TextView)findViewById(R.id.txtName);
		    // Shows only the part after the last "/"; a name without "/" is shown whole because
		    // lastIndexOf returns -1.
		    hdrTxt.setText(fileName.substring(fileName.lastIndexOf("/")+1));
		   
			// Loads item thumbnails for the list adapter, showing the cart icon until an image is
			// ready.
			mImageWorker = new ImageFetcher(this, 72);
			mImageWorker.setLoadingImage(R.drawable.shoppingcarticon);

			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.start("UA-00000000-0", 3, this);
			
			final ShoppingListViewAdapter adapter = new ShoppingListViewAdapter(
					mImageWorker, this);

		
			
			// The fileName extra carries the list to open. Without it no list is loaded, and
			// listView stays as it was.
			final String mode = getIntent().getStringExtra("fileName");
			
			final Boolean localDir = getIntent().getBooleanExtra("localDir", false);
			final Boolean template = getIntent().getBooleanExtra("template", false);
			final Boolean history = getIntent().getBooleanExtra("history", false);
			final String changedImg = getIntent().getStringExtra("changedImg");
			
			sumTxt = (TextView)findViewById(R.id.txtSum);
			
			final ArrayList<String> imgItems = AShoppingListActivity.nameToImgList;
			
			// Branches: a normal file (optionally a template or a history list) versus a list from
			// a local directory. In every branch the adapter finally gets a sorted list and
			// fileName names the file that later writes go to.
			if (mode != null) {
			if(localDir != null) {
					if (!localDir) {
						   fileName = mode;
						   List<Item> itemsLoc = new ArrayList<Item>();
						   // Loaded once here. The template branches below load the file again,
						   // but the setList after the history block replaces their list with this
						   // one.
						   itemsLoc = buildList(fileName, false);
						
						if(template != null)	{							
							if(template == true) {
								   ShoppingListViewAdapter.setList(buildList(fileName, false), res);													
							} else {
								// A file whose name contains "Template" is opened as a copy: the
								// items stay, but fileName is switched to a new History name built
								// from the day, month, hour, minute and second, so edits don't
								// touch the template.
								if (fileName.contains("Template")) {
									  ShoppingListViewAdapter.setList(buildList(fileName, false), res);	
									   Date d = new Date();
									   fileName = "History/"+DateUtils.addZero(d.getDate())+"_"+DateUtils.monthToString(d.getMonth(), AShoppingListActivity.localeString)+"_"+DateUtils.addZero(d.getHours())+" "+
										   DateUtils.addZero(d.getMinutes())+" "+DateUtils.addZero(d.getSeconds());
									   // Spaces and colons become underscores and commas are
									   // dropped, so the time parts form a single file name.
									   fileName = fileName.replace(" ", "_").replace(",",
											  "").replace(":", "_").replace("_GMT","");
								}
							}
						}
						
						if(history!=null) {
							if(history==true) {
								// reopening a history list starts it over as unbought
								for(Item listItem : itemsLoc) {
								// The second category is where a bought item's earlier category is
								// kept, so restoring it puts the item back under its own section
								// instead of the bought one.
								listItem.setBought(false);
								if(listItem.getSecondCategory().length() > 0) {
									listItem.setCategory(listItem.getSecondCategory());
								}
							}
							// The new name differs from the template path's: day and month are
							// joined by "_" before the hour, and only the minute and second part
							// goes through the replacements.
							Date d = new Date();
							String locDate = "History/"+DateUtils.addZero(d.getDate())+"_"+DateUtils.monthToString(d.getMonth(), AShoppingListActivity.localeString)+" "+DateUtils.addZero(d.getHours())+"_"+
								   (DateUtils.addZero(d.getMinutes())+" "+DateUtils.addZero(d.getSeconds())).replace(" ", "_").replace(",",
									  "").replace(":", "_").replace("_GMT","");
							
							fileName = locDate;
							
						
							// locDate already begins with "History/"
							XMLUtils.writeXML(locDate, itemsLoc);
																
							}
						}
						
						
						// Groups the items into sections before they go to the adapter. This list
						// replaces any list set in the template branches above.
						itemsLoc = sortList(itemsLoc, res);
		
						ShoppingListViewAdapter.setList(itemsLoc, res);
						
					} else {
						  fileName = mode;
						   // Local lists are parsed from mode plus ".xml" through the parser's
						   // local mode. They are not sorted again here, because buildList already
						   // sorted them.
						   List<Item> localItems = buildList(fileName, true);
						   ShoppingListViewAdapter.setList(localItems, res);

						   Date d = new Date();
						   // The local file stays unchanged: fileName moves to a new History name,
						   // so every save writes there.
						   fileName = "History/"+DateUtils.addZero(d.getDate())+" "+DateUtils.monthToString(d.getMonth(), AShoppingListActivity.localeString)+" "+DateUtils.addZero(d.getHours())+" "+
								   DateUtils.addZero(d.getMinutes())+" "+DateUtils.addZero(d.getSeconds());
						   fileName = fileName.replace(" ", "_").replace(",",
								  "").replace(":", "_").replace("_GMT","");
					}
				} else {
					 List<Item> items = buildList(fileName, false);
					 ShoppingListViewAdapter.setList(items, res);
				}
				 
				 List<Item> savedItems = new ArrayList<Item>();
				 
				  try {
					   
					   // buildList runs sortList, which already set sumTxt with rounding and
					   // currency. The loop below recomputes the totals from the file and replaces
					   // that text with unrounded numbers and no currency.
					   savedItems = buildList(fileName, false);
					   double sum = 0;
					   double sumBought = 0;
					   for(Item item : savedItems) {
						   // Bought items count in both totals. Example with multiplyPriceValue
						   // true: a bought item at price 2 and quantity 3 adds 6 to each, and an
						   // unbought item at 1.5 times 2 adds 3 only to the total, giving "6.0 /
						   // 9.0".
						   if (item.isBought()) {
							   if (multiplyPriceValue)  {
								   sumBought+=item.getPrice()*item.getQuantity();
								   sum+=item.getPrice()*item.getQuantity();
							   }
							   else {
							     sumBought+=item.getPrice();
							     sum+=item.getPrice();
							   }
						   } else if (multiplyPriceValue) {
							   sum+=item.getPrice()*item.getQuantity();
						   } else {
							   sum+=item.getPrice();
						   }
					   }
					   sumTxt.setText(sumBought+" / "+sum);
				  } catch (Exception e) {
					  
				  }
				  
				// Reports the list's base name as a page view.
				tracker.trackPageView(""
					+ fileName.substring(fileName.lastIndexOf("/") + 1));

				listView = getListView();
				listView.setBackgroundColor(Color.TRANSPARENT);
				listView.setCacheColorHint(Color.TRANSPARENT);

				// One adapter instance is used throughout. It reads the static list that
				// ShoppingListViewAdapter.setList stores, so later setList calls plus
				// invalidateViews refresh the screen.
				listView.setAdapter(adapter);
				
			}
		
			
			
			// A changedImg extra means the user came back with a new image for the item at the
			// intent's "index". The product dialog opens at once for that item.
			if (changedImg != null) {
				final String img = changedImg;
				final ProductDialog customizedDialog = new ProductDialog(this);
				customizedDialog.show();

				customizedDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface v, int keyCode,
							KeyEvent event) {

						// Back only dismisses the dialog and returns false. All other keys go to
						// the dialog's own onKeyDown.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							customizedDialog.dismiss();
						} else {
							return customizedDialog.onKeyDown(keyCode, event);
						}
						return false;

					}
				});
				
				Button changeImgBtn = (Button) customizedDialog
						.findViewById(R.id.changeitemimgbtn);
				changeImgBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Opens the crop screen to choose a different image.
						Intent intent = new Intent(getApplicationContext(),
								CropActivity.class);
						startActivity(intent);
					}
				});

				
				ImageView iv = (ImageView) customizedDialog.findViewById(R.id.itemimg);
				
				// Decoded to a sample that fits about 102 by 102 pixels, so large photos don't
				// load at full size.
				Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(img, 102, 102);
				iv.setImageBitmap(bitmap);

				
				
				TextView txtTitle = customizedDialog.getTitleTxt();

				final List<Item> items =  ShoppingListViewAdapter.getItems();
				// The index refers to the adapter's current list, which includes section headers,
				// so it must point at the same entry the caller saw.
				final Item entry = items.get((getIntent().getExtras().getInt("index")));
				final EditText editQuant = customizedDialog.getQuantEditField();
				final EditText editPrice = customizedDialog.getPriceEditField();
				final EditText editDesc = customizedDialog.getDescEditField();

				String name = entry.getName();

				
				// Replaces the cached drawable for this name, so every row showing the item uses
				// the new image even before the item is saved.
				ShoppingListViewAdapter.nameToDrawableMap.put(entry.getName(), new BitmapDrawable(bitmap));

				txtTitle.setText(name);

				// Phone input gives a numeric keypad while still allowing characters such as "."
				// for prices.
				editQuant.setInputType(InputType.TYPE_CLASS_PHONE);
				editPrice.setInputType(InputType.TYPE_CLASS_PHONE);
				editQuant.setText("" + entry.getQuantity());
				editPrice.setText("" + entry.getPrice());
				editDesc.setText("" + entry.getDesc());

				final Spinner spinner = (Spinner) customizedDialog
						.findViewById(R.id.proddialogspinner);

				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {

						spinnerSelection = (String) parent
								.getItemAtPosition(pos);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

				// Preselects the spinner entry equal to the item's measure. If none matches, the
				// spinner keeps its default selection.
				for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
					if (entry.getMeasure()
							.equals(spinner.getAdapter().getItem(i))) {
						spinner.setSelection(i);
					}
				}
				Button btn = customizedDialog.getOkButton();

				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					
						// The OK button removes the entry at the intent's index from the shared
						// item list and writes the list to fileName.
						items.remove(getIntent().getExtras().getInt("index"));
						XMLUtils.writeXML(ShoppingListActivity.fileName, items);
						listView.invalidateViews();
						customizedDialog.dismiss();
						
					}
				});

				// The cancel button stores the edited values and writes the list to fileName. An
				// unparsable price becomes 0 and an empty price leaves it unchanged, and an
				// unparsable quantity keeps the old one.
				Button cancelBtn = customizedDialog.getCancelButton();

				// Besides the parsed values, the description, the measure in spinnerSelection and
				// the new image path are stored on the entry before the list is written.
				cancelBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String price = customizedDialog.getPriceEditField()
								.getText().toString();

						if (price.length() > 0) {

							try {
								entry.setPrice(Double
										.parseDouble(customizedDialog
												.getPriceEditField().getText()
												.toString()));
							} catch (Exception e) {
								entry.setPrice(0);
							}
						}
						try {
							entry.setQuantity(Integer.parseInt(customizedDialog
									.getQuantEditField().getText().toString()));
						} catch (NumberFormatException e) {
							// keep the previous quantity
						}

						entry.setDesc(editDesc.getText().toString());
						entry.setMeasure(spinnerSelection);
						// Stores the new image path on the item so that the image survives a
						// reload from the file.
						entry.setImg(img);
						customizedDialog.dismiss();

						// Written after dismiss, so the dialog closes even if the write is slow.
						// The shared items list is the one the adapter shows.
						XMLUtils.writeXML(ShoppingListActivity.fileName, items);

					}
				});
			}
		
			// Registers this activity as the current one before the shared event listeners are
			// attached.
			AShoppingListActivity.currActivity = this;

			AShoppingListActivity.addEventListeners("shoppinglist");

			filterText = (EditText) findViewById(R.id.searchBox);

			ImageView clearImg = (ImageView)findViewById(R.id.clearSearch);
			clearImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Emptying the box fires onTextChanged with empty text, which clears the
					// filter.
					filterText.setText("");
					
				}
			});

			final ListView searchList = (ListView) findViewById(R.id.searchList);
			
			// Hidden until the first text change makes it visible.
			searchList.setVisibility(View.GONE);

			// Backed by the shared searchSource list, so suggestions added by the watcher and by
			// other screens appear here. A new row is built and wired in full on creation; a
			// recycled row is rebound in the else branch.
			searchAdapter = new ArrayAdapter<String>(this, R.layout.menulistitem, R.id.itemtxt, AShoppingListActivity.searchSource) {
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = View.inflate(
								ShoppingListActivity.this,
								R.layout.menulistitem, null);
						 final TextView tv = (TextView) convertView
								.findViewById(R.id.itemtxt);
						tv.setTextColor(Color.BLACK);
						// The text comes from the list's adapter at this position, which after
						// filtering is the filtered entry and not searchSource at the same index.
						tv.setText(searchList.getAdapter().
								getItem(position).toString());
						
						ImageView img = (ImageView) convertView
								.findViewById(R.id.itemicon);
						
						 ImageView del = (ImageView)convertView.findViewById(R.id.itemdel);
				           del.setVisibility(View.GONE);
				           BitmapDrawable d;
		
		        	// Image lookup order: the shared drawable cache by term, then a bundled
		        	// drawable named by the normalized term, then a user image from nameToImgList,
		        	// then the cart icon.
		        	if (ShoppingListViewAdapter.nameToDrawableMap.get(searchList.getAdapter().getItem(position).toString()) ==null) {
		        		
		        		String drawableName = searchList.getAdapter().getItem(position).toString();
		        		
		        		drawableName = AShoppingListActivity.normalizeWord(drawableName);
		        		
		                // getIdentifier returns 0 when no drawable has that name, which is the
		                // case for most typed terms.
		                int id = res.getIdentifier(drawableName,
		                        "drawable", getPackageName());
		                if (id == 0) {
		                	   // no bundled drawable; look for a user image
		                	   boolean found = false;
		                	for(String imgEntry : imgItems) {
		                		// Each nameToImgList entry is "name;path". Only an exact name
		                		// match is used, and the image is decoded at about 72 by 72
		                		// without being cached.
		                		if(imgEntry.split(";")[0].
		                				equals(searchList.getAdapter().getItem(position).toString())) {
		                		    Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(imgEntry.split(";")[1], 72, 72);
		                		    found= true;
		                		    img.setImageBitmap(bitmap);
		                		    break;
		                		}
		                	}
		            
         		            if (!found) {
         		            	img.setImageResource(R.drawable.shoppingcarticon);
                            }
                              
                           
                        } else {
                        	Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromResource(res, id, 72, 72);
                        	d = new BitmapDrawable(bitmap);
                        	// Bundled drawables are cached by term, so later rows for the same
                        	// term skip decoding.
                        	ShoppingListViewAdapter.nameToDrawableMap.put(searchList.getAdapter().getItem(position).toString(), d);
                        	img.setImageDrawable(d);
                        	
                        }
		                
		                
		        	} else {
		        		img.setImageDrawable(ShoppingListViewAdapter.nameToDrawableMap.get(searchList.getAdapter().getItem(position).toString()));
		    
		        	}
		        	
		        
		               
		        	 TextView itemCount = (TextView)convertView.findViewById(R.id.itemCount);                  
	                    // Suggestions show no count.
	                    itemCount.setVisibility(View.GONE);
		        	
		        	
		        	convertView.setOnClickListener(new View.OnClickListener() {

		        		@Override 
						public void onClick(View view) {
		        			Item item = new Item();
							item.setName(tv.getText()+"");
							// The category is looked up at the same index in categoryRez as the
							// term's index in searchSource. The two lists must stay aligned.
							// A typed term has no category, as on a recycled row.
							try {
							// indexOf returns -1 for a term missing from searchSource, and get(-1)
							// throws, which falls through to an empty category.
							int matchIdx = (AShoppingListActivity.searchSource.indexOf(searchList.getAdapter().getItem(position)));
							String matchCat = AShoppingListActivity.categoryRez.get(matchIdx);
							item.setCategory(matchCat);
							} catch(Exception e){
								item.setCategory("");
							}
							
							List<Item> items  = ShoppingListViewAdapter.getItems();
							
							boolean isDup = false;
							
							// an existing item only gets its quantity raised
							for(Item dupItem : items) {
								// Duplicates are matched by exact name, so "Milk" and "milk" count
								// as two items.
								if (dupItem.getName().equals(item.getName())) {
									isDup = true;
									dupItem.setQuantity(dupItem.getQuantity()+1);
									break;
								}
									
							}
							if (!isDup) {
								items.add(item);
							}
							
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							// Toggles the soft keyboard; whether it shows or hides depends on its
							// current state.
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
							 
							// The list is regrouped after every add so that the new item gets its
							// category section.
							items = sortList(items, res);
									
							ShoppingListViewAdapter.setList(items, res);
							listView.invalidateViews();
							// Clearing the box resets the filter so the full suggestion list is
							// ready for the next search.
							filterText.setText("");
							
										
						}
		        	});
						

					} else {
						RelativeLayout row = (RelativeLayout)convertView;
						final TextView tv = (TextView)row.findViewById(R.id.itemtxt);
						tv.setTextColor(Color.BLACK);
						tv.setText(searchList.getAdapter().getItem(position).toString());
						
						
						 ImageView img = (ImageView)convertView.findViewById(R.id.itemicon);
						 ImageView del = (ImageView)convertView.findViewById(R.id.itemdel);
				           del.setVisibility(View.GONE);
				           BitmapDrawable d;
		        	// A recycled row gets the same lookup as a new one, but the resource id is
		        	// computed before the cache check.
		        	String drawableName = searchList.getAdapter().getItem(position).toString();

	        		drawableName = AShoppingListActivity.normalizeWord(drawableName);
	                
	                int id = res.getIdentifier(drawableName,
	                        "drawable", getPackageName());
		        	
		        	
		        	if (ShoppingListViewAdapter.nameToDrawableMap.get(searchList.getAdapter().getItem(position).toString()) == null) {
		                if (id == 0) {
		                	boolean found = false;
		                	for(String imgEntry : imgItems) {
		                		
		                		
		                		if(imgEntry.split(";")[0].
		                				equals(searchList.getAdapter().getItem(position).toString())) {
		                			// Here a user image is decoded at full size and cached, unlike
		                			// the sampled, uncached decode in the new-row branch.
		                			Bitmap bitmap = BitmapFactory.decodeFile(imgEntry.split(";")[1]);
		                			d = new BitmapDrawable(bitmap);
		                		    found= true;
		                		    ShoppingListViewAdapter.nameToDrawableMap.put(searchList.getAdapter().getItem(position).toString(), d);
		                		    img.setImageDrawable(d);
		                		    break;
		                		}
		                	}
		            
         		            if (!found) {
  
         		            	 img.setImageResource(R.drawable.shoppingcarticon);
                            }
                              
                        } else {
                        	Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromResource(res, id, 72, 72);
                        	d = new BitmapDrawable(bitmap);
                        	ShoppingListViewAdapter.nameToDrawableMap.put(searchList.getAdapter().getItem(position).toString(), d);
                        	img.setImageDrawable(d);
                        	
                        }
                
		        	} else {
		        		img.setImageDrawable(ShoppingListViewAdapter.nameToDrawableMap.get(searchList.getAdapter().getItem(position).toString()));
		        		
		        	}
		                
		               									
					      // Hides the suggestions while the box is empty. Only rebinding a
					      // recycled row reaches this check.
					      if(filterText.getText().toString().length() < 1) {
					    	  searchList.setVisibility(View.GONE);
					      }
		        	
		                
		                // Replaces the listener attached when the row was created, so a click uses
		                // this position and text view. This path also shows a toast for added or
		                // increased items.
		                row.setOnClickListener(new View.OnClickListener() {
		        		
		                	 
		        		@Override
						public void onClick(View view) {
		        			Item item = new Item();
							item.setName(tv.getText()+"");
							int matchIdx=-1;
								
								try {
								matchIdx = (AShoppingListActivity.searchSource.indexOf(searchList.getAdapter().getItem(position)));
								String matchCat = AShoppingListActivity.categoryRez.get(matchIdx);
								item.setCategory(matchCat);
							} catch(Exception e){
								item.setCategory("");
							}
								List<Item> items  = ShoppingListViewAdapter.getItems();
							
							boolean isDup = false;
							for(Item dupItem : items) {
								if (dupItem.getName().equals(item.getName())) {
									isDup = true;
									dupItem.setQuantity(dupItem.getQuantity()+1);
									// The toast names the item and uses the "increased" string
									// after its quantity has gone up by one.
									Toast.makeText(ShoppingListActivity.this, ""+item.getName()+" "+res.getString(R.string.increased), Toast.LENGTH_SHORT).show();
									break;
								}
									
							}
							if (!isDup) {
								items.add(item);
							
								Toast.makeText(ShoppingListActivity.this, ""+item.getName()+" "+res.getString(R.string.added), Toast.LENGTH_SHORT).show();
							}
							
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
							 
							items = sortList(items, res);
									
							ShoppingListViewAdapter.setList(items, res);
							listView.invalidateViews();
							filterText.setText("");
							
										
						}
		        	});
		                
		                
		                
					}
					return convertView;
				}
			};

			filterText.addTextChangedListener(filterTextWatcher);
			searchList.setBackgroundColor(Color.TRANSPARENT);
			searchList.setCacheColorHint(Color.TRANSPARENT);
			searchList.setAdapter(searchAdapter);
				
	  
	    }
	 
	 @Override
		public boolean onCreateOptionsMenu(Menu menu) {

			 // Items are added in id order, so Share, Send and Contact appear in that order.
			 menu.add(0, SHARE, 0, res.getString(R.string.share));
			 menu.add(0, SEND, 0, res.getString(R.string.send));
			 menu.add(0, CONTACT, 0, res.getString(R.string.contactdeveloper));
			return true;

		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean ret = true;
			switch (item.getItemId()) {
			// Shares a fixed text with a store link through the system chooser. The recipient and
			// subject are empty.
			case(SHARE)	:  
				
				tracker.trackPageView("Share");
			    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			    String[] shareRecipients = {""};
			    shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, shareRecipients);
			    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
			    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n"+"https://play.google.com/store/apps/details?id=com.quavavex.shoppinglist");
			    shareIntent.setType("text/plain");
			    startActivity(Intent.createChooser(shareIntent, ""));
				break;
			case(SEND): 
				
				tracker.trackPageView("Send");
				
				List<Item> items  = ShoppingListViewAdapter.getItems();
				
				
				StringBuilder sb = new StringBuilder();
		       
		        String body = "";
		        String line = "";
				// Builds a plain text body, one line per entry. Example: an item of quantity 2
				// named "Milk" with no description gives "2 Milk ", and a section "Dairy" gives a
				// blank line, "Dairy" and another blank line.
				for(Item listItem : items) {
					
					 if (!listItem.isSection()) {
						 // A description of one character or fewer is left out of the line.
						 if (listItem.getDesc().length() > 1) {
				        	 line = listItem.getQuantity()+" "+listItem.getName()+" (" +listItem.getDesc()+")";
				         } else  {
				        	 line = listItem.getQuantity()+" "+listItem.getName()+" ";
				         }
				     } else {
				    	 line = "\n"+listItem.getName()+"\n";
				      }
					sb.append(line+"\n");
					 // body is refreshed after every line, so an empty list sends an empty body.
					 body = sb.toString();
				}
					    
			   Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			   String[] sendRecipients = {""};
			   sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, sendRecipients);
			   sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, res.getString(R.string.shoppinglisttitle));
			   sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			   sendIntent.setType("text/plain");
			   startActivity(Intent.createChooser(sendIntent, res.getString(R.string.send_dialog_title)));
			break;
			
			case(CONTACT) : 
				
			tracker.trackPageView("Contact");
					
				// Opens a mail chooser with a fixed recipient and empty subject and text.
				Intent contactIntent = new Intent(android.content.Intent.ACTION_SEND);
			    String[] contactRecipients = {"developer@example.com"};
			    contactIntent.putExtra(android.content.Intent.EXTRA_EMAIL, contactRecipients);
			    contactIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
			    contactIntent.putExtra(android.content.Intent.EXTRA_TEXT,"");
			    contactIntent.setType("text/plain");
			    startActivity(Intent.createChooser(contactIntent, ""));
			break;
			
			// Returning false for unknown ids lets the framework handle the item.
			default: ret = false;
			}
			
			return ret;
		}

		/**
		 * Loads and sorts a list. A normal list is read from the SD card folder by name; a missing
		 * or unreadable file is first overwritten with the still empty list and parsed again, so
		 * the result is an empty list and not an error. A local list gets ".xml" appended and is
		 * parsed in local mode; if that fails the stack trace is printed and an empty list is
		 * returned.
		 */
		private List<Item> buildList(String fileName, boolean localDir) {
			List<Item> items = new ArrayList<Item>();
			 if(!localDir) {
				 try {
					  
					  File newxmlfile = new File(AShoppingListActivity.sdCard+"/"+fileName+".xml");
					  // Checks for the file before parsing, because the parser is called with the
					  // name only and the empty-file fallback needs the same name.
					  if (newxmlfile.exists()) {
					    items = ShoppingListParser.parseXml(this, fileName, false );
					    items = sortList(items, res);
					  } else {
						  // create an empty list file first
						  XMLUtils.writeXML(fileName, items);
						  items = ShoppingListParser.parseXml(this, fileName, false );
						  items = sortList(items, res);
						  
					  }
				 } catch (Exception e) {
					 // Reached if parsing fails. The file is replaced with an empty list, so its
					 // previous content is lost.
					 XMLUtils.writeXML(fileName, items);
					 items = ShoppingListParser.parseXml(this, fileName, false );
					 items = sortList(items, res);
				 }
			  } else {
				  try {
					 items = ShoppingListParser.parseXml(this, fileName+".xml", true );
						items = sortList(items, res);										 
				  } catch (Exception e) {
					  e.printStackTrace();
				  }
			  }
			 return items;
		}

		
		
	

		/**
		 * Rebuilds the given list in place: section headers are dropped, the items are sorted, and
		 * each first item of a non-bought category gets a new header in front of it, with all
		 * bought items after a single bought header. It also updates the totals and writes them to
		 * sumTxt. The same list instance is returned, so it must be mutable. A null list returns
		 * null, and the label then shows zero totals.
		 */
		public static List<Item> sortList(List<Item> items, Resources res) {
			categories.clear();
			List<Item> itemsList = new ArrayList<Item>();
			ArrayList<String> catPos = new ArrayList<String>();
			double sum = 0;
			double sumBought= 0;
			if(items != null) {
			for(final Item item : items) {
				
				if (!item.isSection()) {
					itemsList.add(item);
				}
			}
			// Collections.sort is stable, so the second sort below sets the final order by Item's
			// own compareTo, and this category sort only orders items that compare equal.
			Collections.sort(itemsList, new Comparator<Item>(){

				public int compare(Item p1, Item p2) {
				
					return p1.getCategory().compareTo(p2.getCategory());
				}
			});
				Collections.sort(itemsList);
				// The caller's list is emptied here, after the item-only copy was taken, so
				// section headers from an earlier pass are never duplicated.
				items.clear();
				int idx = 0;
				   // one section header per category, bought items excluded
				   for(final Item item : itemsList) {
					   
					   // A header is added only on a category's first occurrence. If the items of
					   // one category aren't adjacent after sorting, the later ones sit under
					   // whichever header came before them.
					   if (!categories.contains(item.getCategory()) & 
							   (!item.getCategory().equals(res.getString(R.string.bought)))) {
						   
						   categories.add(item.getCategory());
						   Item section = new Item();
						   section.setName(item.getCategory());
						   section.setSection(true);
						   items.add(section);
						   
						   catPos.add(idx+";"+item.getCategory());
					  } 
					   if (!item.getCategory().equals(res.getString(R.string.bought))) {
						   items.add(item);
						   if (multiplyPriceValue) {
							   sum+=item.getPrice()*item.getQuantity();
						   } else {
							  sum+=item.getPrice();
						   }
					   } 
					   idx++;
				   }
				   
				  // Second pass: bought items are appended after all other sections, so they
				  // always come last.
				  idx=0;
				  //bought items....
				   for(final Item item : itemsList) {
						   
						   if (!categories.contains(item.getCategory()) & 
								   (item.getCategory().equals(res.getString(R.string.bought)))) {
							   
							   categories.add(item.getCategory());
							   Item section = new Item();
							   section.setName(item.getCategory());
							   section.setSection(true);
							   items.add(section);
							   
							   catPos.add(idx+";"+item.getCategory());
						  } 
						   // Bought items add to both totals, unbought items only to the full
						   // total in the first pass.
						   if (item.getCategory().equals(res.getString(R.string.bought))) {
							   items.add(item);
							   if (multiplyPriceValue) {
								   sumBought+=item.getPrice()*item.getQuantity();
								   sum+=item.getPrice()*item.getQuantity();
							   } else {
								   sumBought+=item.getPrice();
								   sum+=item.getPrice();
							   }
						   }
						   idx++;
						   
					   }
			}
			//format output...
			DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
			// Rounds each total to at most two decimals. The US symbols make the output use "." so
			// that Double.valueOf can parse it in any locale. Example: 3.456 becomes "3.46", then
			// 3.46.
			sum = Double.valueOf(df.format(sum));
			sumBought = Double.valueOf(df.format(sumBought));
			// The label shows "bought / total currency", for example "6.0 / 9.0" followed by the
			// user's currency.
			sumTxt.setText(sumBought+" / "+sum+" "+userCurrency);
			   return items;
		}
	 
	 
	 @Override
		protected void onDestroy() {
			super.onDestroy();
			// Releases the wake lock taken in onCreate and removes the search watcher, so no
			// callback reaches this activity once it is gone.
			mWakeLock.release();
			filterText.removeTextChangedListener(filterTextWatcher);
			tracker.stop();
		}
	 
	 @Override
		public void onResume() {
		   super.onResume();
		   
		   // fileName may have changed while the activity was paused, so the header is refreshed
		   // here.
		   TextView hdrTxt = (TextView)findViewById(R.id.txtName);
		   hdrTxt.setText(fileName.substring(fileName.lastIndexOf("/")+1));
		   
		   if (ShoppingListViewAdapter.getItems() != null) {
		   // Resorting also refreshes sumTxt with the current totals.
		   ShoppingListViewAdapter.setList(ShoppingListActivity.sortList(ShoppingListViewAdapter.getItems(), res), res);
		   }

		   
		   AShoppingListActivity.currActivity = this;
		   AShoppingListActivity.addEventListeners("shoppinglist");
		   
		   // File names and items are pushed to the shared storage on every resume, after the list
		   // has been regrouped.
		   AShoppingListActivity.addFileNames(this);  
			 AShoppingListActivity.saveItemsToSDCard(this);
			 
			 SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
				// Display options are copied into the adapter's static flags. Their defaults show
				// descriptions and quantities but not prices.
				ShoppingListViewAdapter.showDesc = settings.getBoolean("showDescValue", true);
				ShoppingListViewAdapter.showPrice = settings.getBoolean("showPriceValue", false);
				ShoppingListViewAdapter.showQuantity = settings.getBoolean("showQuantityValue", true);
				ShoppingListViewAdapter.userCurrency = settings.getString("UserCurrency", res.getString(R.string.currency));
				
				// restart the activity so the list reloads from its file
				if (ShoppingListActivity.launchIdx >= 1) { 	
					// Reset before finishing so that the new instance doesn't restart itself. The
					// new intent reopens fileName as a normal file, with no template or history
					// flags.
					ShoppingListActivity.launchIdx=0;
					ShoppingListActivity.this.finish();
					Intent intent = new Intent(getApplicationContext(),
							ShoppingListActivity.class);
					intent.putExtra("fileName", fileName);
					intent.putExtra("localDir", false);
					startActivity(intent);
				}
	   }

	   @Override
	   public void onConfigurationChanged(Configuration newConfig)
	    {
		   super.onConfigurationChanged(newConfig);
		   // Language comes from the "ChooseLang" preferences. An empty value falls back to
		   // English.
		   String lang = getSharedPreferences("ChooseLang", MODE_PRIVATE).getString("Lang", "");
			if (lang!= null) {
			if (lang.length() > 0) {
		 	 conf.locale = new Locale(lang);
		 	AShoppingListActivity.localeString = lang;
			} else {
				 conf.locale = new Locale("en");
				AShoppingListActivity.localeString = "en";
			}
			}
			// Updates the shared Resources object, so every screen using it switches to the chosen
			// locale.
			res.updateConfiguration(conf, dm);
	      } 


}
