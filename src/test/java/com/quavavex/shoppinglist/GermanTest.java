/*
 * Checks the language setting. One test chooses German through the settings list and its spinner
 * dialog, then checks that category and product names, start-menu texts and the search source
 * switch to German and stay German after restarts; choosing English brings back the English texts.
 * The other test writes the stored language preference directly and checks that a restart applies
 * it, and that an empty value gives English.
 */
package com.quavavex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GermanTest extends AppTestBase {

	/**
	 * Opens settings from the list, taps the language row, picks a spinner position (0 is English
	 * and 1 is German in these tests) and confirms. The idle calls let the spinner's selection
	 * handler and the confirm's work run before the test goes on.
	 */
	void chooseLanguage(ShoppingListActivity list, int position) {
		list.findViewById(R.id.btnSettings).performClick();
		SettingsActivity settings = follow(list, SettingsActivity.class);
		SettingsTest.click(settings, SettingsTest.LANGUAGE);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		SettingsTest.find(dialog.getWindow().getDecorView(), Spinner.class).setSelection(position);
		idle(10);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
	}

	static String label(View cell) {
		return ((TextView) cell.findViewById(R.id.griditemtxt)).getText().toString();
	}

	@Test
	public void deutschShowsGermanCategoriesProductsAndTextsAndEnglishComesBack() {
		ShoppingListActivity list = newList();
		chooseLanguage(list, 1);

		list.findViewById(R.id.btnAdd).performClick();
		PickItemsActivity pick = follow(list, PickItemsActivity.class);
		GridView grid = (GridView) pick.findViewById(R.id.pickitemslayout);
		// In German, cell 0 is the drinks category and cell 8 the sweets category.
		assertEquals("Getränke", label(grid.getAdapter().getView(0, null, grid)));
		assertEquals("Süßigkeiten", label(grid.getAdapter().getView(8, null, grid)));
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.griditemimg).performClick();
		// Once the drinks category is open, cell 0 shows a product, so the view is built again to
		// read its new label.
		View kaffee = grid.getAdapter().getView(0, null, grid);
		assertEquals("Kaffee", label(kaffee));
		// the image is found through prod8, Coffee in English
		int shown = ((BitmapDrawable) ((ImageView) kaffee.findViewById(R.id.griditemimg)).getDrawable()).getBitmap().getPixel(36, 36);
		// The coffee drawable is sampled at (24, 24) and the grid image at (36, 36); the test
		// expects the two colours to be equal.
		int coffee = ((BitmapDrawable) pick.getResources().getDrawable(R.drawable.coffee)).getBitmap().getPixel(24, 24);
		assertEquals(coffee, shown);

		// After a restart the stored language still applies to the start menu and to the search
		// source.
		startApp();
		assertEquals("Neue Liste", startMenu().getListView().getAdapter().getItem(0));
		assertTrue(AShoppingListActivity.searchSource.contains("Kaffee"));
		startApp();
		list = newList();
		assertEquals("Einstellungen", ((TextView) list.findViewById(R.id.btnSettings)).getText().toString());

		// Position 0 brings English back, as the start menu and search source show after a
		// restart.
		chooseLanguage(list, 0);
		startApp();
		assertEquals("New list", startMenu().getListView().getAdapter().getItem(0));
		assertFalse(AShoppingListActivity.searchSource.contains("Kaffee"));
	}

	@Test
	public void savedLanguageIsAppliedAndAnEmptyOneFallsBackToEnglish() {
		launcher.getSharedPreferences("ChooseLang", 0).edit().putString("Lang", "de").commit();
		startApp();
		assertEquals("de", AShoppingListActivity.localeString);
		// The shared resources follow the stored locale.
		assertEquals("Gekauft", AShoppingListActivity.res.getString(R.string.bought));

		launcher.getSharedPreferences("ChooseLang", 0).edit().putString("Lang", "").commit();
		startApp();
		assertEquals("en", AShoppingListActivity.localeString);
		assertEquals("Bought", AShoppingListActivity.res.getString(R.string.bought));
	}
}
