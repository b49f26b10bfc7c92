/*
 * Covers the settings screen, the theme picker and the new-version notice. Settings rows are
 * addressed by position through the constants and clicked with performItemClick. find searches a
 * dialog's view tree for its input widget. The tests check that the checkbox rows and the currency
 * text change what list rows and sums show, that theme and font choices are stored and used for
 * drawing, and that the notice appears only at the first start.
 */
package com.quavavex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavavex.shoppinglist.logic.ShoppingListViewAdapter;
import com.quavavex.shoppinglist.util.ThemeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestBase {

	/**
	 * Positions of the settings rows as the tests click them.
	 */
	static final int LANGUAGE = 0, CURRENCY = 1, DESC = 2, PRICE = 3, QUANTITY = 4, MULTIPLY = 5, THEME = 6;

	SettingsActivity settings(Activity from) {
		from.findViewById(R.id.btnSettings).performClick();
		return follow(from, SettingsActivity.class);
	}

	static void click(SettingsActivity settings, int position) {
		// A null view with a position fires the list's item-click listener for that row.
		settings.getListView().performItemClick(null, position, 0);
	}

	/**
	 * Depth-first search that checks the view itself before its children, in child order, and
	 * returns the first match or null when the tree holds none of the type.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static View row(ListView rows, int position) {
		return rows.getAdapter().getView(position, null, rows);
	}

	@Test
	public void checkBoxesAndCurrencyChangeWhatTheListShows() {
		ShoppingListActivity list = fromHistory();
		// The list's controller is kept in a local so the list can be paused and resumed after
		// settings have changed.
		org.robolectric.android.controller.ActivityController<? extends Activity> listController = controller;
		SettingsActivity settings = settings(list);
		// Each click toggles one checkbox row; the checks below find the quantity hidden and
		// descriptions off while the price still shows.
		click(settings, PRICE);
		click(settings, QUANTITY);
		click(settings, DESC);
		click(settings, CURRENCY);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The currency dialog's first EditText takes the new currency text, and the positive
		// button stores it.
		find(dialog.getWindow().getDecorView(), EditText.class).setText("EUR");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		click(settings, MULTIPLY);

		// Pausing and resuming the list rebuilds its rows with the new settings: Coffee shows
		// "4.99 EUR" and an empty count.
		listController.pause().resume();
		View coffee = row(list.getListView(), 3);
		assertEquals("4.99 EUR", ((TextView) coffee.findViewById(R.id.itemPrice)).getText().toString());
		assertEquals("", ((TextView) coffee.findViewById(R.id.itemCount)).getText().toString());
		assertFalse(ShoppingListViewAdapter.showDesc);

		startApp();
		newList();
		// The multiply row's change shows after a restart as multiplyPriceValue being false.
		assertFalse(ShoppingListActivity.multiplyPriceValue);
		// An empty list sums to 0.0 bought of 0.0 total, followed by the new currency.
		assertEquals("0.0 / 0.0 EUR", ((TextView) AShoppingListActivity.currActivity.findViewById(R.id.txtSum)).getText().toString());

		// The theme row finishes settings and opens the theme picker.
		click(settings, THEME);
		assertTrue(settings.isFinishing());
		follow(settings, PickThemeActivity.class);
	}

	@Test
	public void themeRowStoresTheThemeThatTheScreensAreDrawnWith() {
		ShoppingListActivity list = fromHistory();
		org.robolectric.android.controller.ActivityController<? extends Activity> listController = controller;
		PickThemeActivity pick = Robolectric.buildActivity(PickThemeActivity.class).setup().get();
		// Tapping the mark in row 1 stores that theme and finishes the picker, which is then
		// opened again.
		row(pick.getListView(), 1).findViewById(R.id.itemdel).performClick();
		assertTrue(pick.isFinishing());

		pick = follow(pick, PickThemeActivity.class);
		// The new picker is drawn with the chosen theme's background and mark colours.
		assertEquals(Color.parseColor("#303030"), ((BitmapDrawable) pick.getWindow().getDecorView().getBackground()).getBitmap().getPixel(1, 1));
		ImageView mark = (ImageView) row(pick.getListView(), 1).findViewById(R.id.itemdel);
		assertEquals(Color.parseColor("#2E7D32"), ((BitmapDrawable) mark.getBackground()).getBitmap().getPixel(24, 24));

		// Resuming the list after the theme change makes it finish and start itself again.
		listController.pause().resume();
		assertTrue(list.isFinishing());
		follow(list, ShoppingListActivity.class);
	}

	@Test
	public void everyFontCanBeChosenAndIsUsedForListTexts() {
		String[] fonts = { "Droid-Sans-Mono", "Droid-Serif-Regular", "Droid-Serif-Italic", "Default" };
		for (int i = 0; i < fonts.length; i++) {
			PickThemeActivity pick = Robolectric.buildActivity(PickThemeActivity.class).setup().get();
			Spinner spinner = (Spinner) pick.findViewById(R.id.pickFontSpinner);
			idle(10);
			// Positions run 1, 2, 3 and then 0, matching the font names in order, so "Default" at
			// position 0 is chosen last; each choice is stored and finishes the picker.
			spinner.setSelection((i + 1) % 4);
			idle(10);
			assertEquals(fonts[i], pick.getSharedPreferences("CurrentTypeface", 0).getString("Typeface", ""));
			assertTrue(pick.isFinishing());
		}
		ShoppingListActivity list = fromHistory();
		Typeface used = ((TextView) row(list.getListView(), 1).findViewById(R.id.itemtxt)).getTypeface();
		// assertSame requires the row text's typeface to be the very instance held in
		// ThemeUtils.tf.
		assertSame(ThemeUtils.tf, used);
	}

	@Test
	public void newVersionNoticeShowsItsTextOnlyAtTheFirstStart() {
		// The first start opens the notice, which shows the new-version text.
		NewVersionActivity notice = follow(launcher, NewVersionActivity.class);
		assertEquals(notice.getString(R.string.newversion),
				((TextView) notice.findViewById(R.id.txtNewVersion)).getText().toString());

		startApp();
		Intent next;
		// After a restart none of the activities the launcher starts is the notice.
		while ((next = shadowOf(launcher).getNextStartedActivity()) != null) {
			assertNotEquals(NewVersionActivity.class.getName(), next.getComponent().getClassName());
		}
	}
}
