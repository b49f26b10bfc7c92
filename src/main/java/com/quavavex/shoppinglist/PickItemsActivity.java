/*
 * Shows a two-level grid: first the category names from AShoppingListActivity.fileNames, then the
 * products of the tapped category, parsed by ShoppingListParser from an XML file on
 * AShoppingListActivity.sdCard or, with the flag true, from the name plus ".xml". The firstLevel
 * flag picks the level, and gridItems holds the labels the inner ImageAdapter draws. Tapping a
 * product adds it to ShoppingListViewAdapter's list or raises its quantity, then writes that list
 * to ShoppingListActivity.fileName. Started with a "changedImg" extra, it opens AddProductDialog
 * to add a product with a cropped image to currCategory, saves the category and relaunches itself
 * with "mode" set. Language, Resources and Configuration are shared statics of
 * AShoppingListActivity, so each locale switch here changes them for the whole app.
 */
package com.quavavex.shoppinglist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavavex.shoppinglist.customview.AddProductDialog;
import com.quavavex.shoppinglist.logic.Item;
import com.quavavex.shoppinglist.logic.ShoppingListViewAdapter;
import com.quavavex.shoppinglist.util.BitmapUtils;
import com.quavavex.shoppinglist.util.ImageFetcher;
import com.quavavex.shoppinglist.util.ImageWorker;
import com.quavavex.shoppinglist.util.ThemeUtils;
import com.quavavex.shoppinglist.util.XMLUtils;
import com.quavavex.shoppinglist.xml.ShoppingListParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PickItemsActivity extends Activity {

	GridView grid;
	ImageAdapter imageAdapter = null;
	/**
	 * Products of the open category in grid order, so a tap at position n maps to the Item
	 * labelled by gridItems.get(n); static, and replaced on each populateItems.
	 */
	private static ArrayList<Item> items = new ArrayList<Item>();
	/**
	 * Labels the adapter draws; getCount reads its size, so replacing it and invalidating the grid
	 * redraws with the new labels.
	 */
	private ArrayList<String> gridItems = new ArrayList<String>();
	/**
	 * True while categories are shown, false for products; it sets the badge visibility, the tap
	 * action, what "Delete" removes and what the back key does.
	 */
	private boolean firstLevel = true;
	/**
	 * Entries of the form "name;imagePath", split on ';' in getView to override the built-in
	 * thumbnail of a product with that name.
	 */
	private ArrayList<String> imgItems = null;
	/**
	 * Last unit text picked in the dialog spinner; it becomes the measure of the product the
	 * dialog saves.
	 */
	private String spinnerSelection = "";
	
	/**
	 * Shared with AShoppingListActivity, so every updateConfiguration here changes the language
	 * for other screens too.
	 */
	Resources res = AShoppingListActivity.res;
	DisplayMetrics dm = AShoppingListActivity.dm;
	Configuration conf = AShoppingListActivity.conf;
	/**
	 * Category open at the product level; it builds the file name used when adding or deleting
	 * products.
	 */
	public static String currCategory = "";
	Bitmap mPlaceHolderBitmap = null;
	Drawable mDrawable = null;

	 private ImageWorker mImageWorker;  
	/**
	 * Label of the cell whose context menu was last opened; onContextItemSelected deletes by this
	 * name.
	 */
	private String imgToDel = "";
	
	final AnimationSet animationSet = new AnimationSet(true);
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be requested before setContentView, which comes later in this method.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		
		ThemeUtils.setActTheme(PickItemsActivity.this);

		// apply the chosen language
		SharedPreferences langPreferences = this.getSharedPreferences(
				"ChooseLang", MODE_PRIVATE);
		// An empty value means no language was chosen and falls back to "en" below.
		String lang = langPreferences.getString("Lang", "");

		if (lang != null) {
			if (lang.length() > 0) {

				conf.locale = new Locale(lang);
				AShoppingListActivity.localeString = lang;

			} else {
				conf.locale = new Locale("en");
				AShoppingListActivity.localeString = "en";
			}
		}
		// Applied before setContentView so the layout's strings are loaded in the chosen language.
		res.updateConfiguration(conf, dm);


		setContentView(R.layout.itemsgridlayout);
		
		
		
					
		// Shows only the part after the last '/', e.g. "lists/Weekly" gives "Weekly"; with no
		// slash lastIndexOf is -1, so the whole name is kept.
		TextView hdrTxt = (TextView) findViewById(R.id.txtName);
		hdrTxt.setText(ShoppingListActivity.fileName
				.substring(ShoppingListActivity.fileName.lastIndexOf("/") + 1));
		
		mImageWorker = new ImageFetcher(this, 72);
        // The cart icon is shown in each cell until its real image has loaded.
        mImageWorker.setLoadingImage(R.drawable.shoppingcarticon);

		imgItems = AShoppingListActivity.nameToImgList;

		grid = (GridView) findViewById(R.id.pickitemslayout);
		imageAdapter = new ImageAdapter(this);


		// Must run before populateCategories, which copies AShoppingListActivity.fileNames into
		// the grid.
		AShoppingListActivity.addFileNames(PickItemsActivity.this);
		populateCategories();
		
		
		grid.setAdapter(imageAdapter);
		
		AShoppingListActivity.currActivity = PickItemsActivity.this;
		
		
		AShoppingListActivity.addEventListeners("pickcategories");
		
        // Path of a cropped image; when present the add-product dialog is reopened, filled from
        // the intent's "itemname", "price" and "index" extras.
        String newImg = getIntent().getStringExtra("changedImg");
    	
        if(newImg != null){
           
        	final AddProductDialog customizedDialog = new AddProductDialog(
					PickItemsActivity.this);
			customizedDialog.show();
			
			
			// Back is consumed so the dialog cannot be dismissed with it; every other key goes to
			// the dialog's own onKeyDown.
			customizedDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		        
		        @Override
		        public boolean onKey(DialogInterface v, int keyCode, KeyEvent event) {
		            if (keyCode == KeyEvent.KEYCODE_BACK) {
		                return true;
		                
		            } else
		            {
		                return customizedDialog.onKeyDown(keyCode, event);
		                
		            }
		        }
		    });
			
			
			final Button changeImgBtn = (Button) customizedDialog
					.findViewById(R.id.changeitemimgbtn);
			changeImgBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					Intent intent = new Intent(getApplicationContext(),
							CropActivity.class);
					startActivity(intent);
					
				}
			});
        	ImageView iv;
		
        	
        	iv = (ImageView) customizedDialog.findViewById(R.id.itemimg);
        	
        	// Decoded with a 72 by 72 target, then cached under the item name so getView shows it
        	// without loading again.
        	Bitmap croppedImage = BitmapUtils.decodeSampledBitmapFromFile(newImg,72,72);
           
        	
        	iv.setImageBitmap(croppedImage);
        	
        	ShoppingListViewAdapter.nameToDrawableMap.put(getIntent().getStringExtra("itemname"), new BitmapDrawable(croppedImage));

        	
        	final TextView txtTitle = customizedDialog.getTitleTxt();
        	List<Item> items = ShoppingListViewAdapter.getItems();
        	
        	// The entry at "index" only preselects the unit; a new product on an empty list has
        	// none, and a blank Item preselects nothing.
        	Item entry = items.isEmpty() ? new Item() : items.get(getIntent().getExtras().getInt(
					"index"));
        	
        	EditText editName = customizedDialog.getNameEditField();
    		
    		EditText editPrice = customizedDialog.getPriceEditField();
    		txtTitle.setText("");
    		// The double is turned into text, so a missing price shows as "0.0".
    		editPrice.setText(""+getIntent().getExtras().getDouble("price",0));
    		editName.setText(""+getIntent().getStringExtra("itemname"));
    		
    		final Spinner spinner = (Spinner) customizedDialog
					.findViewById(R.id.proddialogspinner);
			
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {

					spinnerSelection = (String) parent
							.getItemAtPosition(pos);

				}

			
				public void onNothingSelected(AdapterView<?> parent) {

				}

			});
			
			// Selects the spinner row whose text equals the entry's measure; when several rows
			// match, the last one wins, and with no match the default row stays.
			for(int i=0; i<spinner.getAdapter().getCount(); i++){
				if(entry.getMeasure().equals(spinner.getAdapter().getItem(i))){
					spinner.setSelection(i);	
				}
			}
    	
        	
        	Button btn = customizedDialog.getOkButton();

			// Only refreshes the main list and closes the dialog; the product is saved in the
			// cancel button's handler below.
			btn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View view) {
					ShoppingListActivity.listView.invalidateViews();
					customizedDialog.dismiss();
				}
			});

			Button cancelBtn = customizedDialog
					.getCancelButton();

			cancelBtn.setOnClickListener(new View.OnClickListener() {

				
				// Builds an Item from the dialog fields, appends it to the current category's XML,
				// writes the file and reopens this screen on that category.
				public void onClick(View view) {

					Item entry = new Item();
					String price = customizedDialog
							.getPriceEditField().getText().toString();

					String name = customizedDialog
							.getNameEditField().getText().toString();

					// A comma is read as a decimal point, so "1,50" becomes 1.5; an empty field
					// leaves the Item's default price.
					if (price.length() > 0) {

						if (customizedDialog.getPriceEditField().getText()
								.toString().length() < 1)
							entry.setPrice(0.0);
						else {

							entry.setPrice(Double.parseDouble(customizedDialog
									.getPriceEditField().getText().toString()
									.replace(",", ".")));
						}
					}

					entry.setDesc(customizedDialog.getDescEditField()
							.getText().toString());
					entry.setName(name);
					entry.setQuantity(1);
					entry.setImg(newImg);
					entry.setMeasure(spinnerSelection);

					// File name is the normalized category plus "_" and the language, e.g.
					// normalized name N with language "de" gives "N_de".
					String categoryFile = AShoppingListActivity
							.normalizeWord(currCategory);
					categoryFile += "_" + AShoppingListActivity.localeString;

					ArrayList<Item> items = null;
					ArrayList<String> catItems = new ArrayList<String>();

					ArrayList<Item> categoryItems = new ArrayList<Item>();
					File newxmlfile = new File(AShoppingListActivity.sdCard
							+ "/" + categoryFile + ".xml");

					boolean isNewCategory = false;
					// With no file on sdCard the name plus ".xml" is parsed with the flag true;
					// otherwise the file itself, and if that throws, "Categories/" plus the
					// category, which is then also the write target and marks it as a new
					// category.
					try {
						if (!newxmlfile.exists())
							categoryItems = ShoppingListParser.parseXml(
									PickItemsActivity.this, categoryFile + ".xml", true);
						else {
							try {
								categoryItems = ShoppingListParser.parseXml(
										PickItemsActivity.this, categoryFile, false);

								System.err.println("SIZE:" + categoryItems.size());
							} catch (Exception e) {
								categoryItems = ShoppingListParser.parseXml(
										PickItemsActivity.this, "Categories/"
												+ currCategory, false);
								categoryFile = "Categories/" + currCategory;
								isNewCategory = true;
							}
						}

						// An empty parse result is read again from the ".xml" name with the flag
						// true.
						if (categoryItems.size() < 1) {
							categoryItems = ShoppingListParser.parseXml(
									PickItemsActivity.this, categoryFile + ".xml", true);

						}
					} catch (NullPointerException npe) {
						categoryItems = ShoppingListParser.parseXml(
								PickItemsActivity.this, "Categories/"
										+ currCategory, false);
						categoryFile = "Categories/" + currCategory;
						isNewCategory = true;
					}

					items = categoryItems;

					entry.setCategory(currCategory);
					entry.setSection(false);

					items.add(entry);

					if (items != null & items.size() != 0) {
						for (Item categoryItem : items) {
							categoryItem.setSection(false);

							catItems.add(categoryItem.getName() + ";"
									+ categoryItem.getCategory());
						}
					}
					catItems.add(entry.getName() + ";" + currCategory);
					try {
						ArrayList<String> imgItemsList = new ArrayList<String>();
						ArrayList<Item> imgItems = ShoppingListParser
								.parseXml(PickItemsActivity.this, "itemimages",
										false);
						if (imgItems != null) {
							for (Item image : imgItems) {

								if (!entry.getName().equals(image.getName()))
									imgItemsList.add(image.getName() + ";"
											+ image.getImg());
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					customizedDialog.dismiss();
					
					// Rewrites the whole category, new entry included, to whichever file the
					// lookup above settled on.
					XMLUtils.writeXML(categoryFile, items);

					
					// Relaunches with "mode" so onCreate opens the category directly; for a new
					// category the mode keeps the "Categories/" prefix and "newcategory" is "new".
					PickItemsActivity.this.finish();
					Intent intent = new Intent(getApplicationContext(),
							PickItemsActivity.class);
					intent.putExtra("mode", currCategory);
					if (isNewCategory) {
						intent.putExtra("mode", "Categories/" + currCategory);
						intent.putExtra("newcategory", "new");
					}
					startActivity(intent);
				}

			});
        	
        }

		// When set, names the category to open straight at the product level instead of showing
		// categories.
		String mode = getIntent().getStringExtra("mode");
		
		String isNewCategory = getIntent().getStringExtra("newcategory");

		

		if (mode != null) {
			firstLevel = false;

			// Spaces become underscores before normalizing, e.g. "Dairy products" is normalized as
			// "Dairy_products".
			String categoryFile = AShoppingListActivity.normalizeWord(mode.replace(' ',
					'_'));
			currCategory = mode;
			
			AShoppingListActivity.addEventListeners("pickitems");
			

			// For "new", mode already holds the path: "Categories/Snacks" loads that file and
			// leaves currCategory as "Snacks"; a doubled "Categories/Categories" prefix is
			// collapsed first.
			if (isNewCategory != null) {
				if (isNewCategory.equals("new")) {
					categoryFile = mode;
					grid.invalidateViews();
					populateItems(categoryFile.replace("Categories/Categories",
							"Categories/"));
					currCategory = categoryFile.replace("Categories/", "");
				} else {
					grid.invalidateViews();
					populateItems(categoryFile + "_"
							+ AShoppingListActivity.localeString);
				}
			} else {
				grid.invalidateViews();
				populateItems(categoryFile + "_" + AShoppingListActivity.localeString);
			}
		}
	}

	/**
	 * Sets the grid items
	 * @param items array list of grid items
	 */

	private void setGridItems(ArrayList<String> items) {
		// Keeps the list reference itself, so a later gridItems.clear() empties the list that was
		// last passed in.
		this.gridItems = items;

	}

	/**
	 * populates the categories
	 */
	private void populateCategories() {
		// Copies the names, so clearing AShoppingListActivity.fileNames later leaves the grid's
		// list untouched.
		ArrayList<String> gridItems = new ArrayList<String>();
		for (int i = 0; i < AShoppingListActivity.fileNames.size(); i++) {
			gridItems.add(AShoppingListActivity.fileNames.get(i));
		}
		setGridItems(gridItems);
	}

	/**
	 * When a category is pressed populate with products
	 * @param fileName
	 */
	private void populateItems(String fileName) {
		// If the file exists on sdCard it is parsed from there; otherwise, or if anything throws,
		// the name plus ".xml" is parsed with the flag true.
		ArrayList<String> itemNames = new ArrayList<String>();
		ArrayList<Item> items = new ArrayList<Item>();
		
        	
        	try{
        		File newxmlfile = new File(AShoppingListActivity.sdCard + "/" +fileName + ".xml");
        	
            	
            	if(newxmlfile.exists()){
            		if(fileName.indexOf("Categories")>=0){
            			items= ShoppingListParser.parseXml(PickItemsActivity.this, "Categories/" + fileName , false);
            			
                		for (Item product : items) {

         					itemNames.add(product.getName());

         				}
            		} else {
            			
            			items= ShoppingListParser.parseXml(PickItemsActivity.this, fileName, false);
            		}
            	} else {
            		items= ShoppingListParser.parseXml(PickItemsActivity.this, fileName + ".xml", true);
            	}
        	} catch(Exception e){
        		
        		items= ShoppingListParser.parseXml(PickItemsActivity.this, fileName + ".xml", true);
        		
        	}
        	
        		// A null items list throws here and is parsed once more by name with the flag
        		// false before the names are collected.
        		try {
    				for (Item product : items) {

    					itemNames.add(product.getName());

    				}

    			} catch (NullPointerException npe) {

    				items = ShoppingListParser.parseXml(PickItemsActivity.this,
    						fileName, false);

    				for (Item product : items) {

    					itemNames.add(product.getName());

    				}

    			}
		
		firstLevel = false;

		// Published statically so the click handler can fetch the Item at the tapped position.
		PickItemsActivity.items = items;

		// Switches the grid to this category's product names; callers invalidate the grid
		// afterwards.
		setGridItems(itemNames);

	}



	/**
	 * Caches a cell's image, label and badge views on the view's tag, so recycled cells skip
	 * findViewById.
	 */
	public class ViewHolder {
        public ImageView image;
        TextView text;
        TextView badgetext;
        
    } 

	
	/**
	 * Draws one cell per entry in gridItems with label, badge and thumbnail, and wires the tap and
	 * long-press actions.
	 */
	public class ImageAdapter extends BaseAdapter {
		Context context;

		public ImageAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {

			return gridItems.size();

		}

		public Object getItem(int position) {
			// getView reads gridItems by position directly instead of going through this method.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		
		public View getView(final int position, View view, ViewGroup parent) {
			
				ViewHolder holder;
			    // A new cell is inflated and its holder attached; a recycled cell reuses the
			    // holder stored in its tag.
			    if (view == null) {
			        view = View.inflate(PickItemsActivity.this, R.layout.griditem, null);
			        holder = new ViewHolder();
			        holder.image = (ImageView) view.findViewById(R.id.griditemimg);
			              
			        holder.text = (TextView) view.findViewById(R.id.griditemtxt);
			        holder.badgetext = (TextView) view.findViewById(R.id.badgeTxt);
			        view.setTag(holder);
			    
					} else {
					        holder = (ViewHolder) view.getTag();
					 }
					     holder.text.setText(gridItems.get(position));
					     holder.text.setTypeface(ThemeUtils.tf);
						
							// Categories keep the badge invisible but still taking space; products
							// hide it unless a list item has the same name, newlines removed, and
							// then show that item's quantity, 0 included.
							if(firstLevel){
								holder.badgetext.setVisibility(View.INVISIBLE);
							} else {
								
					holder.badgetext.setVisibility(View.GONE);
				
        	List<Item> listItems = ShoppingListViewAdapter.getItems();
            for(Item item: listItems ){
            	if(item.getName().equals(((String) holder.text.getText()).replace("\n", ""))){

            		int count = item.getQuantity();

            		if(count == 0){
            			
            			holder.badgetext.setVisibility(View.VISIBLE);
  
                   		holder.badgetext.setText(count+"");
            			
                		
                	} else {
                		holder.badgetext.setVisibility(View.VISIBLE);
                		holder.badgetext.setText(count+"");
                	}
                }
            }
        	
			}			
			
			
			String drawableName;
			
			//test if image is loaded 
			if(ShoppingListViewAdapter.nameToDrawableMap.get(holder.text.getText().toString()) == null){
				
				
				
			// With no cached drawable, looks for a drawable resource named after the normalized
			// label; if there is none, a 60 by 60 cart bitmap is decoded and cached, so the next
			// call uses the cached branch.
			drawableName = AShoppingListActivity.normalizeWord(holder.text.getText().toString());

			int id = 0;
			
			//Load product tn
			try{
				id = res.getIdentifier(drawableName, "drawable", getPackageName());        				
				if(id==0){
					
					Bitmap placeholder = BitmapUtils.decodeSampledBitmapFromResource(res, R.drawable.shoppingcarticon, 60, 60);
					BitmapDrawable image=new BitmapDrawable(placeholder);  
					holder.image.setImageDrawable(image);
					ShoppingListViewAdapter.nameToDrawableMap.put(holder.text.getText().toString(), image);
				} else {
					     			 mImageWorker.loadImage("", holder.text.getText().toString(), id, holder);	
					     			         				
				} 
        				
    		}catch(Exception e){
    			
    			holder.image.setImageResource(R.drawable.shoppingcarticon);
    		}

			// User images win: each "name;path" entry whose name equals the label loads its path,
			// passing 1 as the id.
			boolean found = false;
			
			for(String string:imgItems){
					
					if(string.split(";")[0].equals(holder.text.getText().toString())){

						found = true;
						mImageWorker.loadImage(string.split(";")[1], holder.text.getText().toString(), 1, holder);
					}						
			}
			
			// Without a user image, the named resource is loaded when it exists, and the cart icon
			// otherwise.
			if(!found){
				
				if(id != 0){
					
					try{        				
						mImageWorker.loadImage("", holder.text.getText().toString(), id, holder);			    							
        				
	    			} catch(Exception e){
	    				
	    				holder.image.setImageResource(R.drawable.shoppingcarticon);
	    			}
					
				} else {
					
				     mImageWorker.loadImage("", holder.text.getText().toString(), R.drawable.shoppingcarticon, holder);
					
				}		
						
			}
			
			
			// Look the product up among the prod<n> string resources of the chosen language
			boolean run = true;

			int i = 1;

			SharedPreferences langPreferences = null;
			String lang = null;
			
			// Scans prod1, prod2 and so on until the first missing id, so the strings must be
			// numbered without gaps. Each is compared in the chosen language; a match is read
			// again in English, whose text names the drawable.
			while (run) {

				int resid = res.getIdentifier("prod" + i, "string",
						getPackageName());
				
				if (resid != 0) {

					DisplayMetrics dm = res.getDisplayMetrics();
					Configuration conf = res.getConfiguration();
					
					// The language is set again each round, because a match below switches
					// Resources to English.
					conf.locale = new Locale(AShoppingListActivity.localeString);
					res.updateConfiguration(conf, dm);	
					
					if (res.getString(resid).equals(
							(String) holder.text.getText())) {

						conf.locale = new Locale("en");
						res.updateConfiguration(conf, dm);

						String resStr = res.getString(resid);

						// Spaces become underscores and quotes are dropped, e.g. English "Ice
						// cream" gives normalize("Ice_cream"); a missing drawable falls back to
						// the cart icon.
						drawableName = AShoppingListActivity.normalizeWord(resStr
								.replace(' ', '_').replace("\"", ""));
						id = res.getIdentifier(drawableName, "drawable",
								getPackageName());

						if (id == 0) {
							id = R.drawable.shoppingcarticon;
						}
						mImageWorker.loadImage("", holder.text.getText().toString(), id, holder);
					}

				}

				
				i++;
				// The scan ends after the first missing prod id, which was already checked above.
				if (resid == 0)
					run = false;
			}

			// When a resource was found, loads it and restores the stored language, since the scan
			// may have left Resources in English.
			if(id != 0){
    			
    			try{        				
    				mImageWorker.loadImage("", holder.text.getText().toString(), id, holder);			
    				
    				
    			} catch(Exception e){
    				
    				mImageWorker.loadImage("", holder.text.getText().toString(), R.drawable.shoppingcarticon, holder);
    			}  
    			
    			langPreferences = getSharedPreferences(
    					"ChooseLang", MODE_PRIVATE);

    			lang = langPreferences.getString("Lang", "");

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
    		}
			
			} else {
				// The cached drawable is reused, so no decoding or resource scan happens.
				holder.image.setImageDrawable(ShoppingListViewAdapter.nameToDrawableMap.get(holder.text.getText().toString()));
			}
			
			// A long press records this cell's label in imgToDel and offers "Delete", which
			// onContextItemSelected carries out.
			registerForContextMenu(holder.image);
			final TextView cText = holder.text;

holder.image.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){

				
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {

						imgToDel = cText.getText().toString();
		                menu.setHeaderTitle("");
		                menu.add(0, v.getId(), 0, "Delete");

					
				}
			});
			
			// Final copies let the listener refer to this cell's views.
			final TextView text = holder.text;
			final TextView badgetext = holder.badgetext;
			final ImageView image = holder.image;
			/**
			 * On Click event for Single Grid Item
			 * */
			
			holder.image.setOnClickListener(new View.OnClickListener() {

				
				public void onClick(View parent) {
					// At category level a tap opens that category: it sets currCategory, shows the
					// category image and loads its products.
					if(firstLevel){
							
							String normalizedName = text.getText().toString();
							normalizedName = AShoppingListActivity.normalizeWord(normalizedName);
							
							int id;
							
							currCategory = (String)text.getText();
						
							
							
							id = res.getIdentifier(normalizedName,
									"drawable", getPackageName());
							
							AShoppingListActivity.addEventListeners("pickitems");
							
							if(id==0){
								id = R.drawable.shoppingcarticon;
							}
						
						Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromResource(res, id,
									72, 72);
							BitmapDrawable decodedImage=new BitmapDrawable(bitmap); 
							
							image.setImageDrawable(decodedImage);
					    
					        // Positions 17 and up load "Categories/" plus the label; lower ones
					        // load the normalized name plus "_" and the language, e.g. N with "en"
					        // gives "N_en".
					        if(position >= 17){
					        	populateItems("Categories/" + text.getText());
					        } else {
					        	

					        	populateItems(normalizedName + "_" + AShoppingListActivity.localeString);
					        }
					        
					        grid.invalidateViews();
							
							imageAdapter.notifyDataSetChanged();
						
						

					} else if(!firstLevel) {
						
							// At product level an item with the same name gets its quantity raised
							// by one and the badge shows the new value, e.g. 2 becomes 3.
							badgetext.setVisibility(View.VISIBLE);
			            	List<Item> items = ShoppingListViewAdapter.getItems();
			                Item item = new Item();
			                item.setName((String)text.getText());
			              
			                boolean isDup = false;
			            				            	
			            	for(Item listItem: items){
			            		if(listItem.getName().equals(item.getName())){
			            			isDup = true;
			            			if(listItem.getQuantity() == 1){
			            				
			            				badgetext.setVisibility(View.VISIBLE);
			            	       		badgetext.setText((listItem.getQuantity()+1) + "");
			            				
			            			
			            			} else {
			            				
			            				badgetext.setVisibility(View.VISIBLE);  	        				
			            	        	badgetext.setText((listItem.getQuantity()+1) + "");
			            			}
			            			
			            			
				            		listItem.setQuantity(listItem.getQuantity()+1);
				            		
			            			break;
			            		} 
			            	}
			            	
			            	// A product not yet in the list is added as the parsed Item at the
			            	// tapped position.
			            	if(!isDup){
			            		items.add(PickItemsActivity.items.get(position));
			            	}
			            	
			            	// The categories are cleared before sortList rebuilds the list, and
			            	// then the main list view is refreshed.
			            	ShoppingListActivity.categories.clear();
			            	ShoppingListViewAdapter.setList(ShoppingListActivity.sortList(
			            			ShoppingListViewAdapter.getItems(),res),res);
			            	ShoppingListActivity.listView.invalidateViews();
			                ((BaseAdapter)ShoppingListActivity.listView.getAdapter()).notifyDataSetChanged();

			               	grid.invalidateViews();
			                				    	        	
					}
	                
	                // Runs after every tap at both levels, writing the whole current list to its
	                // file.
	                XMLUtils.writeXML(ShoppingListActivity.fileName, ShoppingListViewAdapter.getItems());
				
				}
			});
			
			
   				return view;
		}

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Emptying the cache makes getView reload every image on its next call.
		ShoppingListViewAdapter.nameToDrawableMap.clear();
		
	}

	public boolean onContextItemSelected(MenuItem item) {
		// At product level "Delete" removes the product from the category file; at category level
		// it deletes a user category's file.
		if (item.getTitle() == "Delete" & !firstLevel) {
			
			String normalizedName  = currCategory;
			
			normalizedName = AShoppingListActivity.normalizeWord(normalizedName);		

			ArrayList<Item> categoryItems = new ArrayList<Item>();			
			ArrayList<Item> items = null;
			
			ArrayList<Item> itemsToSave = new ArrayList<Item>();
            
			
			
			// The file is read from sdCard when present, and otherwise through the name plus
			// ".xml" with the flag true.
			File newxmlfile = new File(AShoppingListActivity.sdCard
					+ "/" + normalizedName + "_"
	   				+ AShoppingListActivity.localeString + ".xml");
			 
			if(!newxmlfile.exists()){
			  categoryItems = ShoppingListParser.parseXml(PickItemsActivity.this, normalizedName + "_"
		   				+ AShoppingListActivity.localeString + ".xml", true);
			} else {
			 categoryItems = ShoppingListParser.parseXml(PickItemsActivity.this, normalizedName + "_"
		   				+ AShoppingListActivity.localeString, false);
			}
			boolean isNewCategory = false;
            // A null result throws on size(), marking a new category whose "Categories/" file is
            // read instead.
            try{  
            
            	System.err.println(categoryItems.size());
            	
            } catch(Exception e){    
            	isNewCategory = true;
            	  categoryItems = ShoppingListParser.parseXml(PickItemsActivity.this, "Categories/" + currCategory, false);
            	 
                  
            }
            items = categoryItems;
            
            // Every product named imgToDel is dropped, duplicates included; all others are kept
            // and written back.
            for(Item product: items){
            
            	if(!product.getName().equals(imgToDel)){
            		
            		itemsToSave.add(product);
            	}        		
            }
            
            // Writes to the same file the products came from, then reloads the grid from it.
            if(!isNewCategory){

        		XMLUtils.writeXML(normalizedName + "_"
       				+ AShoppingListActivity.localeString, itemsToSave);
        		
        		populateItems(normalizedName + "_"
                			+ AShoppingListActivity.localeString);
            	
            } else {
            	 
        		XMLUtils.writeXML("Categories/" + currCategory, itemsToSave);
        		populateItems("Categories/" + currCategory);
        		
            }
            
            grid.invalidateViews();        

		} else if (item.getTitle() == "Delete" & firstLevel) {

			boolean deleted = false;
			
		   // Only a file under "Categories/" on sdCard can be deleted; if it is missing or
		   // delete() fails, the toast is shown.
		   File toDel = new File(AShoppingListActivity.sdCard
					+ "/" + "Categories/" + imgToDel + ".xml");
		 
		   if(toDel.exists())
			   deleted = toDel.delete();
		   
			if(!deleted){
				
				Toast.makeText(PickItemsActivity.this, "Cannot delete default category", Toast.LENGTH_LONG).show();
			} else {

				// The category names are rebuilt under the stored language, and the grid goes back
				// to the category level.
				AShoppingListActivity.fileNames.clear();
				
				SharedPreferences langPreferences = this
						.getSharedPreferences("ChooseLang", MODE_PRIVATE);
				String lang = langPreferences.getString("Lang", "");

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
				
				AShoppingListActivity.addFileNames(PickItemsActivity.this);
				
				firstLevel = true;
				
				gridItems.clear();
				
				populateCategories();
				
				grid.invalidateViews();
			}
		}

		// Returns true for every item, so the menu selection is consumed.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	

		boolean handled = false;
		
		// Back at the product level returns to the categories without leaving; at the category
		// level it finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!firstLevel) {
				firstLevel = true;
				AShoppingListActivity.currActivity = PickItemsActivity.this;
				
				AShoppingListActivity.addEventListeners("pickcategories");
				populateCategories();
				grid.invalidateViews();
			} else {
				firstLevel = false;
				finish();			
				handled = super.onKeyDown(keyCode, event);
			}
		}else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}

	/**
	 * Re-applies the stored language after a configuration change, so the shared Resources keep
	 * the chosen language.
	 */
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
		SharedPreferences langPreferences = PickItemsActivity.this
				.getSharedPreferences("ChooseLang", MODE_PRIVATE);
		String lang = langPreferences.getString("Lang", "");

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

	}

	/**
	 * Masks screenLayout with SCREENLAYOUT_SIZE_MASK so only the size bits are compared; small and
	 * normal screens give false.
	 */
	public boolean isTablet(Context context) {
	    // True on large and extra-large screens.
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}
}
