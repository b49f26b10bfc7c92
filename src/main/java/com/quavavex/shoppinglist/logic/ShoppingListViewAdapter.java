/*
 * Binds a static list of Item objects to list rows, drawing product rows with name, quantity,
 * price, description, icon and a bought marker, and drawing section rows as black header bars. The
 * constructor reads the display flags and the chosen language from shared preferences and applies
 * that locale to the shared Resources. setList filters and sorts the list that getCount, getItem
 * and getView read. Tapping a row animates it, then toggles its bought state, moves it between its
 * own category and the bought category, re-sorts, redraws and writes the list with XMLUtils.
 * Tapping the name opens a ProductDialog where the item can be edited, deleted or given a new
 * image.
 */
package com.quavavex.shoppinglist.logic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavavex.shoppinglist.AShoppingListActivity;
import com.quavavex.shoppinglist.CropActivity;
import com.quavavex.shoppinglist.R;
import com.quavavex.shoppinglist.ShoppingListActivity;
import com.quavavex.shoppinglist.customview.ProductDialog;
import com.quavavex.shoppinglist.util.BitmapUtils;
import com.quavavex.shoppinglist.util.ImageWorker;
import com.quavavex.shoppinglist.util.ThemeUtils;
import com.quavavex.shoppinglist.util.XMLUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ShoppingListViewAdapter extends BaseAdapter
{
	/**
	 * Used to inflate rows, read preferences and start CropActivity; it is finished when the user
	 * changes an image.
	 */
	private Activity           context = null;
	/**
	 * Static, so all adapter instances share one list. setList and the row-tap handlers replace
	 * it; getItems hands out the live list.
	 */
	private static List<Item>  items = null;
	/**
	 * Entries of the form "name;path", split on ';' in getView. It is filled from
	 * AShoppingListActivity.nameToImgList whenever it is null or empty.
	 */
	private ArrayList<String>  imgItems = null;
	/**
	 * Last measure chosen in the dialog spinner; the cancel button copies it into the item.
	 */
	private static String      spinnerSelection = "";

	/**
	 * Icons cached by item name. getView checks it before searching for an image, and the dialog
	 * shows the cached icon.
	 */
	public static HashMap<String, Drawable> nameToDrawableMap = new HashMap<String, Drawable>();

	/**
	 * Overwritten from preferences by the constructor and read by getView on every row.
	 */
	public static boolean showDesc = true;
	public static boolean showPrice = false;
	public static boolean showQuantity = false;
	public static String  userCurrency = "";

	/**
	 * These reference AShoppingListActivity's objects, so the locale switches made here and in
	 * getView change the Resources that other code uses too.
	 */
	Resources res =  AShoppingListActivity.res;
	DisplayMetrics dm = AShoppingListActivity.dm;
    Configuration conf = AShoppingListActivity.conf;
    Typeface myTypeface = null;
    Bitmap   mPlaceHolderBitmap = null;
    Drawable mDrawable = null;

    /**
     * Set to false when a row tap starts its animation and back to true when the delayed update
     * ends, so taps on any row during an animation are ignored.
     */
    private boolean canClick = true;

	/**
	 * Called as loadImage(path, name, fallbackResId, holder) to put icons into rows.
	 */
	private ImageWorker mImageWorker;

	public ShoppingListViewAdapter(ImageWorker imageWorker, Activity act)
	{
		this.context = act;
		this.mImageWorker = imageWorker;

		// for the shared preferences
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		showDesc = settings.getBoolean("showDescValue", true);
		showPrice = settings.getBoolean("showPriceValue", false);
		showQuantity = settings.getBoolean("showQuantityValue", true);
		userCurrency = settings.getString("UserCurrency", res.getString(R.string.currency));

		// A non-empty "Lang" value becomes the locale and AShoppingListActivity.localeString; an
		// empty value falls back to "en".
		SharedPreferences langPreferences = act.getSharedPreferences("ChooseLang", Context.MODE_PRIVATE);
		String lang = langPreferences.getString("Lang", "");
		if (lang != null) {
			if (lang.length() > 0) {
				if (conf != null) {
					conf.locale = new Locale(lang);
					AShoppingListActivity.localeString = lang;
				}
			} else {
				conf.locale = new Locale("en");
				AShoppingListActivity.localeString = "en";
			}
		}

    	// Pushes conf.locale into Resources so later getString calls, such as the bought category
    	// name, come back in that language.
    	if (res != null) {
    		res.updateConfiguration(conf, dm);
    	}

        mPlaceHolderBitmap = BitmapUtils.decodeSampledBitmapFromResource(res, R.drawable.shoppingcarticon, 72, 72);

        mDrawable = new BitmapDrawable(mPlaceHolderBitmap);

        // ThemeUtils.tf is applied to every item name in getView.
        myTypeface = ThemeUtils.tf;
	}

	public static List<Item> getItems() {
		return items;
	}

	/**
	 * Only the items with a name, collected into cleanItems, are stored. A null argument becomes an
	 * empty list, so getCount never sees null.
	 */
	public static void setList(List<Item> newItems, Resources res)
	{
		List<Item> cleanItems = new ArrayList<Item>();
		if (newItems != null) {
			for (Iterator<Item> iterator = newItems.iterator(); iterator.hasNext();) {
				Item item = iterator.next();
				// Items with an empty name are dropped; a null name would throw here.
				if (item.getName().length() > 0) {
					cleanItems.add(item);
				}
			}
			newItems = cleanItems;
		} else {
			newItems = new ArrayList<Item>();
		}

		items = newItems;
		// The return value is ignored, so the stored list ends up sorted only if sortList sorts
		// its argument in place; the tap handlers use the returned list instead.
		ShoppingListActivity.sortList(items, res);
	}

	@Override
	public int getCount() {
		// Throws if items is still null, so setList must run before the list is shown.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Cached in the row's tag so recycled rows skip the findViewById calls. position is the row
	 * index when the view was created and is not updated when the view is reused.
	 */
	public class ViewHolder
	{
		public TextView txt;
		public TextView txtCount;
		public TextView txtDesc;
		public TextView txtPrice;

		public ImageView rightImg;
		public ImageView icon;
		public int position;

		public ViewHolder() {}
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent)
	{
		ViewHolder holder = null;

		final Item entry = items.get(position);

		boolean imgFound = false;

		// Both branches load nameToImgList, so a list that is null or empty is fetched again on
		// every call.
		if (imgItems != null && imgItems.size() < 1) {
			imgItems = AShoppingListActivity.nameToImgList;
		} else {
			if (imgItems == null)
				imgItems = AShoppingListActivity.nameToImgList;
		}

		// A fresh row gets a new holder stored as its tag; a recycled row reuses the holder it
		// already has.
		if (rowView == null)
		{
			rowView = View.inflate(context, R.layout.listitem, null);
			holder = new ViewHolder();
			holder.icon        = (ImageView)rowView.findViewById(R.id.itemicon);
			holder.rightImg    = (ImageView)rowView.findViewById(R.id.itemdel);
			holder.txt         = (TextView)rowView.findViewById(R.id.itemtxt);
			holder.txtCount    = (TextView)rowView.findViewById(R.id.itemCount);
			holder.txtDesc     = (TextView)rowView.findViewById(R.id.itemDesc);
			holder.txtPrice    = (TextView)rowView.findViewById(R.id.itemPrice);
			holder.position    = position;

			rowView.setTag(holder);
		} else
		{
			holder = (ViewHolder) rowView.getTag();
		}

		if (!entry.isSection())
		{
			// An item filed under the localized "bought" category is forced to bought, so its
			// marker agrees with its category.
			if (entry.getCategory().equals(context.getResources().getString(R.string.bought)))
				entry.setBought(true);

			final TextView txtCount = (TextView)rowView.findViewById(R.id.itemCount);

			// Only the section branch hides the count view. A recycled row with a hidden count was
			// last a section row, so it is replaced by a freshly inflated row instead of restoring
			// each view's visibility.
			if (txtCount.getVisibility() == View.VISIBLE)
			{
				if (!showQuantity) {
					holder.txtCount.setText("");
				} else
					holder.txtCount.setText("" + entry.getQuantity());

				holder.txt.setText(entry.getName());

			} else {
			    rowView    = View.inflate(context, R.layout.listitem, null);
				holder = new ViewHolder();
				holder.icon        = (ImageView)rowView.findViewById(R.id.itemicon);
				holder.rightImg    = (ImageView)rowView.findViewById(R.id.itemdel);
				holder.txt         = (TextView)rowView.findViewById(R.id.itemtxt);
				holder.txtCount    = (TextView)rowView.findViewById(R.id.itemCount);
				holder.txtDesc     = (TextView)rowView.findViewById(R.id.itemDesc);
				holder.txtPrice    = (TextView)rowView.findViewById(R.id.itemPrice);
				holder.position    = position;

				rowView.setTag(holder);

				holder.txt.setText(entry.getName());
			}

			holder.txt.setTypeface(myTypeface);

			// When shown, the price reads as price, a space, then the currency, for example 2.5
			// and "EUR" give "2.5 EUR".
			if (!showPrice) {
				holder.txtPrice.setVisibility(View.GONE);
			} else
				holder.txtPrice.setText(entry.getPrice() + " " + userCurrency);

			if (!showDesc) {
				holder.txtDesc.setVisibility(View.GONE);
			} else {
				holder.txtDesc.setText("" + entry.getDesc());

				// A blank description collapses its view so the row keeps no empty line.
				if (holder.txtDesc.getText().toString().length() < 1) {
					holder.txtDesc.setVisibility(View.GONE);
				} else
					holder.txtDesc.setVisibility(View.VISIBLE);
			}

			if (!showQuantity) {
				holder.txtCount.setText("");
			} else
				holder.txtCount.setText("" + entry.getQuantity());

			// entry is captured here, so a tap acts on this Item object even if re-sorting later
			// moves it to another index.
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					final ImageView img = (ImageView)v.findViewById(R.id.itemdel);

					final AnimationSet set = new AnimationSet(true);
		    		TranslateAnimation mAnimation = new TranslateAnimation(0, 0, 0, 400);
					boolean bought = entry.isBought();
					boolean imgVisible = (img.getVisibility() == View.VISIBLE);
					// The non-short-circuit & evaluates all three operands. A bought item whose
					// marker is visible is un-bought: the row slides up 400 px over 200 ms.
					if (canClick & bought & imgVisible)
					{
						canClick = false;

						AnimationSet animationSet = new AnimationSet(true);
						mAnimation = new TranslateAnimation(0, 0, 0, -400);
				    	mAnimation.setDuration(200);
				    	mAnimation.setFillAfter(true);
				    	mAnimation.setRepeatCount(0);
				    	mAnimation.setRepeatMode(android.view.animation.Animation.REVERSE);
				    	mAnimation.setZAdjustment(android.view.animation.Animation.ZORDER_TOP);
						animationSet.addAnimation(mAnimation);

						// The delay equals the animation's duration, so the list changes only
						// after the slide ends. The category comes back from secondCategory, then
						// the list is re-sorted, redrawn and saved.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run(){
								entry.setBought(false);
								entry.setCategory(entry.getSecondCategory());
								notifyDataSetChanged();
								items = ShoppingListActivity.sortList(items, res);
								ShoppingListActivity.listView.invalidateViews();
								XMLUtils.writeXML(ShoppingListActivity.fileName, items);
								canClick = true;
							}

						}, mAnimation.getDuration());

						v.startAnimation(animationSet);

					} else if (canClick & img.getVisibility() == View.VISIBLE) // active elements - not yet bought
					{
						canClick = false; img.setImageResource(R.drawable.boughtactive);

				    	AnimationSet animationSet = new AnimationSet(true);
				    	mAnimation = new TranslateAnimation(0, 0, 0, 600);
				    	mAnimation.setDuration(400);
				    	mAnimation.setFillAfter(true);
				    	mAnimation.setRepeatCount(0);
				    	mAnimation.setRepeatMode(android.view.animation.Animation.REVERSE);
				    	mAnimation.setZAdjustment(android.view.animation.Animation.ZORDER_TOP);
						animationSet.addAnimation(mAnimation);

						v.startAnimation(animationSet);

						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run(){
								entry.setBought(true);
								// The current category is saved before it is overwritten with
								// "bought"; in the other order the original would be lost and
								// un-buying could not restore it.
								entry.setSecondCategory(entry.getCategory());
								entry.setCategory(res.getString(R.string.bought));
								notifyDataSetChanged();
								items = ShoppingListActivity.sortList(items, res);
								ShoppingListActivity.listView.invalidateViews();

								XMLUtils.writeXML(ShoppingListActivity.fileName, items);

								canClick = true;
							}

						}, mAnimation.getDuration());
					}
				}
			});

			// A focusable child in a list row keeps the row from receiving clicks, so the icon is
			// made non-focusable.
			holder.icon.setFocusable(false);

			Drawable d = nameToDrawableMap.get(entry.getName());

			if (d == null)
			{
	    		// Every entry needs a ';' followed by a path, or [1] throws. A path longer than
	    		// one character whose name part equals the item name is loaded, for example
	    		// "Milk;/img/a.png" for the item "Milk".
	    		for (Iterator<String> iterator = imgItems.iterator(); iterator.hasNext();)
	            {
	               String imgEntry = iterator.next();
	               boolean nameMatches = imgEntry.split(";")[0].equals(entry.getName());

	               if (imgEntry.split(";")[1].length() > 1)
	               {
		               if (nameMatches)
		               {
		            	   imgFound = true;

		            	   mImageWorker.loadImage(imgEntry.split(";")[1], entry.getName(), 1, holder); // image default value for unknown image
		               }
	               }
	    		}

	    		int id = 0;
	    		String drawableName = "";

	    		// With no custom image, the normalized name is looked up as a drawable;
	    		// getIdentifier returns 0 when none exists, and the cart icon is used instead.
	    		if (!imgFound) {

		    		drawableName = AShoppingListActivity.normalizeWord(entry.getName());

					id = res.getIdentifier(drawableName, "drawable", context.getPackageName());

		    		if (id == 0) {
		    			mImageWorker.loadImage("", entry.getName(), R.drawable.shoppingcarticon, holder); // image default value for unknown image
		    		} else {
		    			mImageWorker.loadImage("", entry.getName(), id, holder);
		    		}

					// For a locale other than English, string resources prod1, prod2, and so on
					// are scanned until the first missing number, so a gap ends the scan.
					if (!AShoppingListActivity.localeString.equals("en"))
					{
						int i = 1;
						boolean done = false;

						while (!done) {

							id = res.getIdentifier("prod" + i, "string", context.getPackageName());

							i++;
							if (id == 0) {
								done = true;
								break;
							}
							// Only "de" does any matching. Each step switches the shared Resources
							// to German. On a match, the same id read in English is normalized
							// into the drawable name. For example, if prod7's German text equals
							// the item name, prod7's English text picks the icon.
							if (id != 0 & AShoppingListActivity.localeString.equals("de")) {
								conf.locale = new Locale("de");
					    		res.updateConfiguration(conf, dm);
					    		if (res.getString(id).equals(entry.getName())) {
					    			System.err.println("3. " + res.getString(id) + " " + entry.getName());
					    			conf.locale = new Locale("en");
						    		res.updateConfiguration(conf, dm);
					    			drawableName = AShoppingListActivity.normalizeWord(res.getString(id));
					    			System.err.println("4. " + drawableName);
							        id = res.getIdentifier(drawableName, "drawable", context.getPackageName());

							        // A second load with the matched id follows the fallback load
							        // made above.
							        mImageWorker.loadImage("", entry.getName(), id, holder);

									  // Restores the user's locale with the same rules as the
									  // constructor, so later lookups do not stay in English.
									  SharedPreferences langPreferences = context.getSharedPreferences("ChooseLang", Context.MODE_PRIVATE);
									  String lang = langPreferences.getString("Lang", "");

									  if (lang != null) {
											   if (lang.length() > 0) {
											    if (conf != null) {
											    conf.locale = new Locale(lang);
											    	AShoppingListActivity.localeString = lang;
											    }
											   } else {
											    conf.locale = new Locale("en");
											    	AShoppingListActivity.localeString = "en";
											   }
											}

									    res.updateConfiguration(conf, dm);
					    		}
							}

						}
					}
	    		}
			} else {
				// A cached icon is set directly, without the image worker.
				holder.icon.setImageDrawable(nameToDrawableMap.get(entry.getName()));
			}

			// Taps on the marker fall through to the row listener, which checks the marker's
			// visibility.
			holder.rightImg.setClickable(false);

			// The empty listeners make the description and price clickable, so taps on them are
			// consumed and do not toggle the bought state.
			holder.txtDesc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			holder.txtPrice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			// Tapping the name opens the edit dialog instead of toggling the bought state; the
			// list is saved before the dialog opens.
			holder.txt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					XMLUtils.writeXML(ShoppingListActivity.fileName, items);

					final ProductDialog customizedDialog = new ProductDialog(context);
					customizedDialog.show();
					// The back key is swallowed so the dialog closes only through its buttons;
					// other keys go to the dialog's own onKeyDown.
					customizedDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			        {
			            @Override
			            public boolean onKey(DialogInterface dialog, int keyCode,
			                    KeyEvent event) {
			                if (keyCode == KeyEvent.KEYCODE_BACK)
			                {
			                    return true;
			                }
			                else return customizedDialog.onKeyDown(keyCode, event);
			            }
			        });

					ImageView imv = (ImageView) customizedDialog.findViewById(R.id.itemimg);
					// From here on the handlers read items.get(position) when tapped, which is
					// whatever item sits at that index at that moment.
					imv.setImageDrawable(nameToDrawableMap.get(items.get(position).getName()));

					Button changeImgBtn = (Button) customizedDialog.findViewById(R.id.changeitemimgbtn);
					changeImgBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// CropActivity gets the file name, the index and the item name, and
							// this activity finishes.
							Intent intent = new Intent(context.getApplicationContext(), CropActivity.class);
							intent.putExtra("file", ShoppingListActivity.fileName);
							intent.putExtra("index", position);
							intent.putExtra("name", items.get(position).getName());
							customizedDialog.dismiss();
							context.startActivity(intent);
							context.finish();
						}
					});

					TextView txt;

					txt = customizedDialog.getTitleTxt();
					Item entry = items.get(position);

					final EditText editQuant = customizedDialog.getQuantEditField();
					final EditText editPrice = customizedDialog.getPriceEditField();
					final EditText editDesc = customizedDialog.getDescEditField();

					// set texts
					final String name = entry.getName();
					txt.setText(name);

				    // The phone input type brings up a numeric keypad for quantity and price.
				    editQuant.setInputType(InputType.TYPE_CLASS_PHONE);
				    editPrice.setInputType(InputType.TYPE_CLASS_PHONE);

					editQuant.setText("" + entry.getQuantity());
				    editPrice.setText("" + entry.getPrice());
				    editDesc.setText("" + entry.getDesc());


					Spinner spinner = (Spinner) customizedDialog.findViewById(R.id.proddialogspinner);

					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					    @Override
					    public void onItemSelected(AdapterView<?> parent, View view,
					            int pos, long id) {
					    	spinnerSelection = (String) parent.getItemAtPosition(pos);
					    }

					    @Override
					    public void onNothingSelected(AdapterView<?> parent) {}
					});

					// Preselects the spinner entry equal to the item's measure; getMeasure must
					// not return null.
					for (int i=0; i<spinner.getAdapter().getCount(); i++) {
					    if (entry.getMeasure().equals(spinner.getAdapter().getItem(i))) {
					    	spinner.setSelection(i);
					    }
					}

					// Despite being the OK button, this one deletes the row at position, saves the
					// file and recomputes totals.
					Button btn = customizedDialog.getOkButton();
					btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// item click action
							items.remove(position);
							XMLUtils.writeXML(ShoppingListActivity.fileName, items);

							ShoppingListActivity.listView.invalidateViews();
							customizedDialog.dismiss();


							// sum covers every item and sumBought only bought ones, each price
							// times quantity when multiplyPriceValue is set. For example, bought
							// 2.5×2 and open 1.2×3 give sumBought 5.0 and sum 8.6.
							double sum = 0;
							   double sumBought = 0;

							   for (int i=0;i<items.size();i++) {
							    Item nextItem = items.get(i);
							    if (nextItem.isBought()) {
							     if (ShoppingListActivity.multiplyPriceValue) {
							      sumBought += nextItem.getPrice() * nextItem.getQuantity();
							      sum += nextItem.getPrice() * nextItem.getQuantity();
							     } else {
							      sumBought += nextItem.getPrice();
							      sum += nextItem.getPrice();
							     }
							    } else {
							     if (ShoppingListActivity.multiplyPriceValue) {
							      sum += nextItem.getPrice() * nextItem.getQuantity();
							     } else {
							     sum += nextItem.getPrice();
							    }
							   }
							   }

							   // Rounds to at most two decimals by formatting and reparsing: 7.456
							   // becomes "7.46", then 7.46. The format always writes a decimal point,
							   // which Double.valueOf reads, whatever the device's language.
							   DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));

							   sum = Double.valueOf(df.format(sum));
							   sumBought = Double.valueOf(df.format(sumBought));


							   // Shown as "bought / total currency", for example "5.0 / 8.6 EUR".
							   ShoppingListActivity.sumTxt.setText(sumBought + " / " + sum + " " + ShoppingListViewAdapter.userCurrency);
						}
					});

					Button cancelBtn = customizedDialog.getCancelButton();
					cancelBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Item entry = items.get(position);
							// An empty price leaves the old price; an unparsable one such as "1,5"
							// sets 0.
							String price = customizedDialog.getPriceEditField().getText().toString();

							if (price.length() > 0) {
								try {
					        		entry.setPrice(Double.parseDouble(customizedDialog.getPriceEditField().getText().toString()));
					        	} catch (Exception ex) {
					        		entry.setPrice(0);
					        	}
							}

							try {
								entry.setQuantity(Integer.parseInt(customizedDialog.getQuantEditField().getText().toString()));
							} catch (NumberFormatException ex) {
								// keep the previous quantity
							}

							// The description and the spinner's measure are copied into the item
							// without checks.
							entry.setDesc(editDesc.getText().toString());

							entry.setMeasure(spinnerSelection);

							// Totals are computed as in the delete handler above, after the edits
							// have been applied.
							double sum = 0;
							   double sumBought = 0;

							   for (int i=0;i<items.size();i++) {
							    Item nextItem = items.get(i);
							    if (nextItem.isBought()) {
							     if (ShoppingListActivity.multiplyPriceValue) {
							      sumBought += nextItem.getPrice() * nextItem.getQuantity();
							      sum += nextItem.getPrice() * nextItem.getQuantity();
							     } else {
							      sumBought += nextItem.getPrice();
							      sum += nextItem.getPrice();
							     }
							    } else {
							     if (ShoppingListActivity.multiplyPriceValue) {
							      sum += nextItem.getPrice() * nextItem.getQuantity();
							     } else {
							     sum += nextItem.getPrice();
							    }
							   }
							   }

							   DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));

							   sum = Double.valueOf(df.format(sum));
							   sumBought = Double.valueOf(df.format(sumBought));


							   ShoppingListActivity.sumTxt.setText(sumBought + " / " + sum + " " + ShoppingListViewAdapter.userCurrency);

							ShoppingListActivity.listView.invalidateViews();
							customizedDialog.dismiss();

							// save XML
							XMLUtils.writeXML(ShoppingListActivity.fileName, items);
						}
					});
				}
			});

			// The marker icon follows the bought flag on every bind, so recycled rows show the
			// right state.
			if (entry.isBought()) {
				holder.rightImg.setImageResource(R.drawable.bought);
			} else
				holder.rightImg.setImageResource(R.drawable.boughtempty);


		} else {

			// A section row keeps only its name: the other views are hidden and the text becomes
			// white on a 40 px high black bar.
			holder = (ViewHolder) rowView.getTag();

			holder.icon.setVisibility(View.GONE);
			holder.rightImg.setVisibility(View.GONE);
			holder.txtCount.setVisibility(View.GONE);
			holder.txtDesc.setVisibility(View.GONE);
			holder.txtPrice.setVisibility(View.GONE);

			rowView.setBackgroundColor(Color.BLACK);

			RelativeLayout.LayoutParams paramsTop = new RelativeLayout.LayoutParams(
		    		RelativeLayout.LayoutParams.MATCH_PARENT, 40);

			holder.txt.setLayoutParams(paramsTop);
	    	holder.txt.setText(entry.getName());
	    	holder.txt.setTextSize(18);
	    	holder.txt.setTextColor(Color.WHITE);
	    	holder.txt.setPadding(4, 0, 0, 0);

			// The section named like the bought category gets a red bar.
			if (entry.getName().equals(context.getResources().getString(R.string.bought))) // red
				rowView.setBackgroundColor(Color.RED);
			else if (entry.getName().equals(context.getResources().getString(R.string.alchocol)))
			{
			}

			// Replaces any name listener left from a product row, so tapping a header opens no
			// dialog.
			holder.txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// do nothing for sections
				}
			});

		}

		return rowView;
	}
}
