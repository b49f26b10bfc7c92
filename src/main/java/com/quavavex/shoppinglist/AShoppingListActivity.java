package com.quavavex.shoppinglist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Spinner;

import com.quavavex.shoppinglist.customview.AddProductDialog;
import com.quavavex.shoppinglist.customview.CustomEditTextDialog;
import com.quavavex.shoppinglist.logic.Item;
import com.quavavex.shoppinglist.logic.ShoppingListViewAdapter;
import com.quavavex.shoppinglist.reflect.ExtStorageSupport;
import com.quavavex.shoppinglist.util.XMLUtils;
import com.quavavex.shoppinglist.xml.ShoppingListParser;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;

import lv.libraries.c2dm.C2DMActivity;
import lv.libraries.c2dm.MessageReceivedActivity;

/**
 * Launcher: applies the saved language, prepares the folders, the catalog names and the search
 * source that the other screens read from its statics, registers for push messages and opens the
 * start menu, with the new-version notice over it once per version.
 */
public class AShoppingListActivity extends Activity {

	public static Resources res = null;
	public static DisplayMetrics dm = null;
	public static Configuration conf = null;
	public static String localeString = "en";
	public static Activity currActivity = null;
	public static String sdCard = "";

	/** The catalog grid: the built-in categories, then the user's own from Categories/. */
	public static ArrayList<String> fileNames = new ArrayList<String>();
	/** Every catalog product name; categoryRez holds its category at the same index. */
	public static ArrayList<String> searchSource = new ArrayList<String>();
	public static ArrayList<String> categoryRez = new ArrayList<String>();
	/** "name;imagePath" of each item with an image of its own, as kept in itemimages.xml. */
	public static ArrayList<String> nameToImgList = new ArrayList<String>();

	/** The built-in categories in grid order; PickItemsActivity takes positions 17 and up as user ones. */
	private static final int[] CATEGORIES = { R.string.drinks, R.string.bakery, R.string.alchocol,
			R.string.fruits, R.string.dairy, R.string.meat_products, R.string.vegetables,
			R.string.frozen_food, R.string.sweets, R.string.fish, R.string.higiene, R.string.snacks,
			R.string.grocery, R.string.maintenance, R.string.animal, R.string.pharmacy, R.string.other };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		res = getResources();
		dm = res.getDisplayMetrics();
		conf = res.getConfiguration();
		// The language has to be applied before anything reads strings, because addFileNames takes
		// the built-in category names from the resources and readBuiltIn builds file names from
		// localeString. An empty saved value means "en".
		String lang = getSharedPreferences("ChooseLang", MODE_PRIVATE).getString("Lang", "");
		localeString = lang.length() > 0 ? lang : "en";
		conf.locale = new Locale(localeString);
		res.updateConfiguration(conf, dm);

		// sdCard must be set before the parsing below and before addFileNames, since both build
		// their paths from it.
		sdCard = new ExtStorageSupport().getExtDirectory(this).getAbsolutePath();
		// mkdirs does nothing when the folder exists, so this is harmless on every launch.
		new File(sdCard + "/History").mkdirs();
		new File(sdCard + "/Categories").mkdirs();
		new File(sdCard + "/Template").mkdirs();

		// The statics outlive the activity within a process. Without clearing, a relaunch would
		// append every entry a second time.
		nameToImgList.clear();
		ArrayList<Item> images = ShoppingListParser.parseXml(this, "itemimages", false);
		if (images != null) {
			for (Item image : images) {
				nameToImgList.add(image.getName() + ";" + image.getImg());
			}
		}

		addFileNames(this);
		searchSource.clear();
		categoryRez.clear();
		// This depends on addFileNames putting the built-in names first. The first
		// CATEGORIES.length entries come from bundled files, the rest from Categories/.
		for (int i = 0; i < fileNames.size(); i++) {
			ArrayList<Item> items = i < CATEGORIES.length ? readBuiltIn(this, fileNames.get(i))
					: ShoppingListParser.parseXml(this, "Categories/" + fileNames.get(i), false);
			if (items != null) {
				for (Item item : items) {
					searchSource.add(item.getName());
					categoryRez.add(item.getCategory());
				}
			}
		}

		new C2DMActivity(MessageReceivedActivity.class.getName(), getPackageName(), R.drawable.icon, "",
				res.getString(R.string.msg_title), this, "");
		startActivity(new Intent(this, C2DMActivity.class));

		// The menu is started before the notice, so the notice opens over it.
		startActivity(new Intent(this, ChooseOptionActivity.class));
		try {
			int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			SharedPreferences shown = getSharedPreferences("NewVersion", MODE_PRIVATE);
			// The stored value defaults to 0, so a first install shows the notice unless
			// versionCode is 0.
			if (shown.getInt("versionCode", 0) != version) {
				// The version is stored before the notice starts, so the notice shows only once
				// per version.
				shown.edit().putInt("versionCode", version).commit();
				startActivity(new Intent(this, NewVersionActivity.class));
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// The launcher finishes itself, so the back key never returns to it.
		finish();
	}

	/**
	 * Fills fileNames anew: the built-in categories in the current language, then the user's own.
	 */
	public static void addFileNames(Context ctx) {
		fileNames.clear();
		for (int id : CATEGORIES) {
			fileNames.add(ctx.getResources().getString(id));
		}
		fileNames.addAll(XMLUtils.populateList(sdCard + "/Categories"));
	}

	/**
	 * The products of a built-in category: its saved copy, else its bundled file; null for a user
	 * category.
	 */
	private static ArrayList<Item> readBuiltIn(Context ctx, String category) {
		// For example, "Drinks" in "en" gives "drinks_en". The saved copy is sdCard/drinks_en.xml
		// and the bundled asset is drinks_en.xml.
		String file = normalizeWord(category) + "_" + localeString;
		ArrayList<Item> items = ShoppingListParser.parseXml(ctx, file, false);
		return items != null ? items : ShoppingListParser.parseXml(ctx, file + ".xml", true);
	}

	/**
	 * A product or category name as a resource or asset name: lower case, spaces as "_", accents
	 * folded and anything else a resource name can't hold dropped.
	 */
	public static String normalizeWord(String word) {
		// Spaces become "_" before filtering, so "Frozen products" and "Frozen_products" map to
		// the same name. NFD splits "ü" into "u" plus a mark that the filter then drops. "ß" does
		// not decompose, so "Süßigkeiten" gives "suigkeiten".
		String folded = Normalizer.normalize(word.toLowerCase(Locale.ENGLISH).replace(' ', '_'),
				Normalizer.Form.NFD);
		return folded.replaceAll("[^a-z0-9_]", "");
	}

	/**
	 * Wires the bottom buttons of currActivity for the screen that key names: "chooseoption",
	 * "shoppinglist", "pickcategories" or "pickitems".
	 */
	public static void addEventListeners(final String key) {
		// currActivity must already be the screen whose layout holds these buttons.
		final Activity act = currActivity;

		act.findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				act.startActivity(new Intent(act, SettingsActivity.class));
			}
		});

		act.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any other key, "chooseoption" among them, leaves the add button doing nothing.
				if (key.equals("shoppinglist")) {
					act.startActivity(new Intent(act, PickItemsActivity.class));
				} else if (key.equals("pickcategories")) {
					addCategory(act);
				} else if (key.equals("pickitems")) {
					addProduct(act);
				}
			}
		});
	}

	/** Asks for a name and makes an empty user category of it, unless the grid already shows that name. */
	private static void addCategory(final Activity act) {
		final CustomEditTextDialog dialog = new CustomEditTextDialog(act);
		dialog.show();
		dialog.getOKButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = dialog.getEditText().getText().toString();
				dialog.dismiss();
				// The check is an exact, case-sensitive match against the whole grid, so a
				// built-in name such as "Drinks" is refused too.
				if (name.length() > 0 && !fileNames.contains(name)) {
					XMLUtils.writeXML("Categories/" + name, new ArrayList<Item>());
					// The catalog is started again so its grid is rebuilt with the new category.
					act.finish();
					act.startActivity(new Intent(act, PickItemsActivity.class));
				}
			}
		});
	}

	/** Asks for a new product of PickItemsActivity.currCategory and stores it in that category. */
	private static void addProduct(final Activity act) {
		final AddProductDialog dialog = new AddProductDialog(act);
		dialog.show();

		dialog.findViewById(R.id.changeitemimgbtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(act, CropActivity.class);
				intent.putExtra("itemname", dialog.getNameEditField().getText().toString());
				// The name and price go along so the dialog can reopen filled in once CropActivity
				// comes back.
				intent.putExtra("price", parsePrice(dialog.getPriceEditField().getText().toString()));
				dialog.dismiss();
				act.startActivity(intent);
				// CropActivity starts a fresh PickItemsActivity afterwards, so this one is not
				// kept.
				act.finish();
			}
		});

		// This button stores the product; it does not discard it.
		dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String category = PickItemsActivity.currCategory;
				Item entry = new Item();
				entry.setName(dialog.getNameEditField().getText().toString());
				entry.setPrice(parsePrice(dialog.getPriceEditField().getText().toString()));
				entry.setDesc(dialog.getDescEditField().getText().toString());
				entry.setMeasure((String) ((Spinner) dialog.findViewById(R.id.proddialogspinner)).getSelectedItem());
				entry.setCategory(category);

				// For a built-in category the whole list, bundled products included, is written to
				// the saved copy. The bundled asset is never changed.
				String file = normalizeWord(category) + "_" + localeString;
				String mode = category;
				ArrayList<Item> items = readBuiltIn(act, category);
				// Null means no saved or bundled file exists under the normalized name, which is
				// the case for a user category.
				if (items == null) {
					file = "Categories/" + category;
					mode = file;
					items = ShoppingListParser.parseXml(act, file, false);
				}
				items.add(entry);
				XMLUtils.writeXML(file, items);
				dialog.dismiss();

				act.finish();
				Intent intent = new Intent(act, PickItemsActivity.class);
				intent.putExtra("mode", mode);
				// The "newcategory" extra is sent only for user categories.
				if (mode.startsWith("Categories/")) {
					intent.putExtra("newcategory", "new");
				}
				act.startActivity(intent);
			}
		});
	}

	/** A typed price, read with a comma as the decimal point; 0 when it is no number. */
	private static double parsePrice(String price) {
		try {
			// "1,5" is read as 1.5. An empty field throws NumberFormatException and gives 0.
			return Double.parseDouble(price.replace(",", "."));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Writes the shown shopping list to its file. */
	public static void saveItemsToSDCard(Context ctx) {
		XMLUtils.writeXML(ShoppingListActivity.fileName, ShoppingListViewAdapter.getItems());
	}
}
