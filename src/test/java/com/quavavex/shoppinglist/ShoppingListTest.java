package com.quavavex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavavex.shoppinglist.logic.Item;
import com.quavavex.shoppinglist.logic.ShoppingListViewAdapter;
import com.quavavex.shoppinglist.xml.ShoppingListParser;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShoppingListTest extends AppTestBase {

	/** Types a term into the search box and taps the first suggestion, on a fresh or a recycled row. */
	static void add(ShoppingListActivity list, String term, boolean recycled) {
		((EditText) list.findViewById(R.id.searchBox)).setText(term);
		ListView suggestions = (ListView) list.findViewById(R.id.searchList);
		View row = suggestions.getAdapter().getView(0, null, suggestions);
		if (recycled) {
			row = suggestions.getAdapter().getView(0, row, suggestions);
		}
		row.performClick();
	}

	static List<Item> items() {
		return ShoppingListViewAdapter.getItems();
	}

	static String names() {
		StringBuilder sb = new StringBuilder();
		for (Item item : items()) {
			sb.append(item.isSection() ? "[" + item.getName() + "]" : item.getName() + " x" + item.getQuantity()).append(' ');
		}
		return sb.toString().trim();
	}

	static List<Item> saved() {
		return ShoppingListParser.parseXml(AShoppingListActivity.currActivity, ShoppingListActivity.fileName, false);
	}

	@Test
	public void newListStartsEmptyAndIsSavedInHistoryOnceItHoldsItems() {
		ShoppingListActivity list = newList();
		assertTrue(ShoppingListActivity.fileName.startsWith("History/"));
		assertEquals(0, items().size());
		assertNull(saved());

		add(list, "Coffee", false);
		controller.pause().resume();
		assertEquals("Coffee", saved().get(0).getName());
	}

	@Test
	public void searchSuggestsCatalogNamesAndTypedTermsAndAddsOrRaises() {
		ShoppingListActivity list = newList();
		((EditText) list.findViewById(R.id.searchBox)).setText("Cof");
		ListView suggestions = (ListView) list.findViewById(R.id.searchList);
		assertEquals(View.VISIBLE, suggestions.getVisibility());
		assertEquals("Coffee", suggestions.getAdapter().getItem(0));

		add(list, "Coffee", false);
		assertEquals("[Drinks] Coffee x1", names());
		add(list, "Coffee", true);
		assertEquals("[Drinks] Coffee x2", names());
		assertEquals("Coffee " + list.getString(R.string.increased), ShadowToast.getTextOfLatestToast());

		// a term of three letters or more that the catalog lacks is added with no category
		add(list, "Xylo", false);
		assertEquals("[] Xylo x1 [Drinks] Coffee x2", names());
	}
}
