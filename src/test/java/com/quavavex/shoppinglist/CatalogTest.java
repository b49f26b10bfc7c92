/*
 * Exercises the catalog screen end to end. It opens the catalog from a new list, taps categories
 * and products, adds products and user categories through the bottom Add button and deletes
 * through the context menu. Each test checks both the grid and the XML files under sdCard. pick is
 * replaced after each follow because adding restarts the screen.
 */
package com.quavavex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.quavavex.shoppinglist.logic.Item;
import com.quavavex.shoppinglist.xml.ShoppingListParser;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CatalogTest extends AppTestBase {

	PickItemsActivity pick;

	/**
	 * The list's Add button is wired by addEventListeners to start PickItemsActivity.
	 */
	PickItemsActivity openCatalog() {
		ShoppingListActivity list = newList();
		list.findViewById(R.id.btnAdd).performClick();
		return pick = follow(list, PickItemsActivity.class);
	}

	GridView grid() {
		return (GridView) pick.findViewById(R.id.pickitemslayout);
	}

	/**
	 * Builds a fresh cell from the adapter instead of reading an on-screen child, so no layout
	 * pass is needed.
	 */
	View cell(int position) {
		return grid().getAdapter().getView(position, null, grid());
	}

	String label(int position) {
		return ((TextView) cell(position).findViewById(R.id.griditemtxt)).getText().toString();
	}

	void tap(int position) {
		cell(position).findViewById(R.id.griditemimg).performClick();
	}

	/**
	 * Builds the cell's context menu and selects its first entry as the delete action.
	 */
	void delete(int position) {
		ContextMenuBuilder menu = new ContextMenuBuilder(pick);
		cell(position).findViewById(R.id.griditemimg).createContextMenu(menu);
		pick.onContextItemSelected(menu.getItem(0));
	}

	Dialog addButton() {
		pick.findViewById(R.id.btnAdd).performClick();
		return ShadowDialog.getLatestDialog();
	}

	static List<Item> file(String name) {
		return ShoppingListParser.parseXml(AShoppingListActivity.currActivity, name, false);
	}

	@Test
	public void productTapAddsToTheListOrRaisesItsQuantityWithABadge() {
		openCatalog();
		// 17 is the number of built-in categories; no user category exists yet.
		assertEquals(17, grid().getAdapter().getCount());
		assertEquals("Drinks", label(0));

		tap(0);
		assertEquals("Coffee", label(0));
		// A product cell showing a pixel unlike the cart icon's is taken as the product's own
		// image.
		int color = ((BitmapDrawable) ((ImageView) cell(0).findViewById(R.id.griditemimg)).getDrawable())
				.getBitmap().getPixel(36, 36);
		int cart = ((BitmapDrawable) pick.getResources().getDrawable(R.drawable.shoppingcarticon)).getBitmap().getPixel(24, 24);
		assertFalse(color == cart);

		// The first tap opened Drinks; these two add Coffee and then raise it to quantity 2.
		tap(0);
		tap(0);
		assertEquals("2", ((TextView) cell(0).findViewById(R.id.badgeTxt)).getText().toString());
		// The list file is rewritten on each tap, not only when the screen closes.
		Item saved = file(ShoppingListActivity.fileName).get(0);
		assertEquals("Coffee Drinks 2", saved.getName() + " " + saved.getCategory() + " " + saved.getQuantity());

		// The first back returns from the products to the category grid; the second finishes the
		// screen.
		pick.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Drinks", label(0));
		pick.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(pick.isFinishing());
		assertEquals("[Drinks] Coffee x2", names());
	}

	@Test
	public void newProductIsWrittenToItsCategoryAndShown() {
		openCatalog();
		tap(0);
		// Pressing custokbtn writes no saved copy of the category, so drinks_en.xml is still
		// absent.
		addButton().findViewById(R.id.custokbtn).performClick();
		assertFalse(new File(AShoppingListActivity.sdCard, "drinks_en.xml").exists());

		Dialog dialog = addButton();
		((EditText) dialog.findViewById(R.id.proddialognameedit)).setText("Oat milk");
		((EditText) dialog.findViewById(R.id.proddialogpriceedit)).setText("1,5");
		// cancelPIBtn saves: the bundled Drinks list is read, the new product is appended as its
		// fourth entry and the result is written to drinks_en.xml; "1,5" parses as 1.5.
		dialog.findViewById(R.id.cancelPIBtn).performClick();
		Item added = file("drinks_en").get(3);
		assertEquals("Oat milk Drinks 1.5", added.getName() + " " + added.getCategory() + " " + added.getPrice());

		// addProduct finished this screen and started a new one in that category's mode.
		pick = follow(pick, PickItemsActivity.class);
		assertEquals(4, grid().getAdapter().getCount());
		assertEquals("Oat milk", label(3));

		// Deleting Coffee rewrites the saved copy, leaving Tea first.
		delete(0);
		assertEquals(3, grid().getAdapter().getCount());
		assertEquals("Tea", file("drinks_en").get(0).getName());
	}

	@Test
	public void userCategoryIsMadeFilledAndDeletedButBuiltInOnesStay() {
		openCatalog();
		// In the category grid, Add asks for a new user category name.
		Dialog dialog = addButton();
		((EditText) dialog.findViewById(R.id.custedittext)).setText("Party");
		dialog.findViewById(R.id.custedittextbutok).performClick();
		assertNotNull(file("Categories/Party"));

		pick = follow(pick, PickItemsActivity.class);
		// 17 built-ins plus Party, which lands at position 17.
		assertEquals(18, grid().getAdapter().getCount());
		assertEquals("Party", label(17));
		tap(17);
		assertEquals(0, grid().getAdapter().getCount());
		dialog = addButton();
		((EditText) dialog.findViewById(R.id.proddialognameedit)).setText("Balloons");
		// Party has no bundled file, so addProduct writes under Categories/.
		dialog.findViewById(R.id.cancelPIBtn).performClick();
		assertEquals("Balloons", file("Categories/Party").get(0).getName());
		pick = follow(pick, PickItemsActivity.class);
		assertEquals("Balloons", label(0));

		// a name the grid already shows leaves that category as it is
		pick.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Party is refused as an existing user category and Drinks as a built-in one, so Party
		// keeps Balloons and the count stays 18.
		for (String name : new String[] { "Party", "Drinks" }) {
			dialog = addButton();
			((EditText) dialog.findViewById(R.id.custedittext)).setText(name);
			dialog.findViewById(R.id.custedittextbutok).performClick();
		}
		assertEquals("Balloons", file("Categories/Party").get(0).getName());
		assertEquals(18, grid().getAdapter().getCount());
		delete(0);
		// Positions below 17 are built-ins and are refused with a toast.
		assertEquals("Cannot delete default category", ShadowToast.getTextOfLatestToast());
		delete(17);
		// Deleting a user category removes its file and shrinks the grid back to 17.
		assertFalse(new File(AShoppingListActivity.sdCard, "Categories/Party.xml").exists());
		assertEquals(17, grid().getAdapter().getCount());
	}

	@Test
	public void everyBuiltInCategoryNameLeadsToItsBundledFile() throws Exception {
		// Spaces become "_", so an already underscored name gives the same result.
		assertEquals(AShoppingListActivity.normalizeWord("Frozen products"),
				AShoppingListActivity.normalizeWord("Frozen products".replace(' ', '_')));
		// NFD splits ü into u plus a combining mark; the mark and ß fall outside a-z0-9_ and are
		// dropped.
		assertEquals("suigkeiten", AShoppingListActivity.normalizeWord("Süßigkeiten"));
		// Opening an asset throws when no such asset exists, which fails the test for that
		// category.
		for (String category : AShoppingListActivity.fileNames) {
			launcher.getAssets().open(AShoppingListActivity.normalizeWord(category) + "_en.xml").close();
		}
	}
}
