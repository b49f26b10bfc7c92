/*
 * Tests the list screen and the list files behind it: lists opened from history or templates,
 * search suggestions, toggling bought, the product dialog, the share and contact menu, the
 * template dialog on the start menu, sorting with sums, and XML round trips. The static helpers
 * type a term and tap a suggestion, open the template dialog by row name or position, and return
 * the adapter rows sorted so checks don't depend on row order. After each action the tests read
 * names(), items() and saved() to check both the screen and the file written for it.
 */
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
import com.quavavex.shoppinglist.util.XMLUtils;
import com.quavavex.shoppinglist.xml.ShoppingListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShoppingListTest extends AppTestBase {

	/** Types a term into the search box and taps the first suggestion, on a fresh or a recycled row. */
	static void add(ShoppingListActivity list, String term, boolean recycled) {
		((EditText) list.findViewById(R.id.searchBox)).setText(term);
		ListView suggestions = (ListView) list.findViewById(R.id.searchList);
		// Takes the first suggestion; with recycled set, that row is passed back as convertView,
		// so the click is made on a row bound through the adapter's reuse path.
		View row = suggestions.getAdapter().getView(0, null, suggestions);
		if (recycled) {
			row = suggestions.getAdapter().getView(0, row, suggestions);
		}
		row.performClick();
	}

	@Test
	public void listFromHistoryComesBackUnboughtAsANewHistoryFile() {
		fromHistory();
		// History lists come back grouped by category, and Coffee, the item at index 3, is no
		// longer bought.
		assertEquals("[Dairy] Milk x1 [Drinks] Coffee x1", names());
		assertFalse(items().get(3).isBought());
		// The list is saved under a new history file name, not back into the file it was opened
		// from.
		assertFalse(ShoppingListActivity.fileName.equals("History/Weekly"));
		assertEquals(2, saved().size());
	}

	@Test
	public void newListStartsEmptyAndIsSavedInHistoryOnceItHoldsItems() {
		ShoppingListActivity list = newList();
		assertTrue(ShoppingListActivity.fileName.startsWith("History/"));
		assertEquals(0, items().size());
		// A new list with no items has no file yet, so saved() reads null.
		assertNull(saved());

		add(list, "Coffee", false);
		// After the pause and resume, the saved file holds the added Coffee.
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
		// Adding Coffee a second time raises its quantity to 2 instead of adding a row, and a
		// toast says it was increased.
		add(list, "Coffee", true);
		assertEquals("[Drinks] Coffee x2", names());
		assertEquals("Coffee " + list.getString(R.string.increased), ShadowToast.getTextOfLatestToast());

		// a term of three letters or more that the catalog lacks is added with no category
		add(list, "Xylo", false);
		assertEquals("[] Xylo x1 [Drinks] Coffee x2", names());
	}

	@Test
	public void tappingARowMovesItToBoughtAndBackAndSavesEachToggle() {
		ShoppingListActivity list = fromHistory();
		ListView rows = list.getListView();

		// Tapping the row moves Coffee under Bought; the idle lets pending work run before the
		// check.
		rows.getAdapter().getView(3, null, rows).performClick();
		idle(500);
		assertEquals("[Dairy] Milk x1 [Bought] Coffee x1", names());
		assertTrue(saved().get(1).isBought());
		// Bought 4.99 out of a total of 5.88, which is Coffee at 4.99 plus Milk at 0.89.
		assertEquals("4.99 / 5.88 USD", ((TextView) list.findViewById(R.id.txtSum)).getText().toString());

		rows.getAdapter().getView(3, null, rows).performClick();
		idle(500);
		assertEquals("[Dairy] Milk x1 [Drinks] Coffee x1", names());
		assertFalse(saved().get(1).isBought());
	}

	@Test
	public void productDialogSavesEditsAndDeletes() {
		ShoppingListActivity list = fromHistory();
		ListView rows = list.getListView();

		rows.getAdapter().getView(3, null, rows).findViewById(R.id.itemtxt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog opens with Coffee's current quantity.
		assertEquals("1", ((EditText) dialog.findViewById(R.id.proddialogquantedit)).getText().toString());
		((EditText) dialog.findViewById(R.id.proddialogquantedit)).setText("3");
		((EditText) dialog.findViewById(R.id.proddialogpriceedit)).setText("");
		((EditText) dialog.findViewById(R.id.proddialogdescedit)).setText("strong");
		dialog.findViewById(R.id.cancelPIBtn).performClick();
		// The new quantity and description are saved, while the emptied price leaves 4.99 in
		// place.
		Item coffee = saved().get(1);
		assertEquals(3, coffee.getQuantity());
		assertEquals(4.99, coffee.getPrice(), 0.001);
		assertEquals("strong", coffee.getDesc());

		// a quantity that is no number keeps the old one
		rows.getAdapter().getView(3, null, rows).findViewById(R.id.itemtxt).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.proddialogquantedit)).setText("many");
		dialog.findViewById(R.id.cancelPIBtn).performClick();
		assertEquals(3, saved().get(1).getQuantity());

		rows.getAdapter().getView(3, null, rows).findViewById(R.id.itemtxt).performClick();
		// custokbtn deletes Coffee: the Drinks header stays with no rows, the file holds only
		// Milk, and the sums fall to 0.0 of 0.89.
		ShadowDialog.getLatestDialog().findViewById(R.id.custokbtn).performClick();
		assertEquals("[Dairy] Milk x1 [Drinks]", names());
		assertEquals("Milk", saved().get(0).getName());
		assertEquals(1, saved().size());
		assertEquals("0.0 / 0.89 USD", ((TextView) list.findViewById(R.id.txtSum)).getText().toString());
	}

	@Test
	public void menuSharesSendsTheListAndContactsTheDeveloper() {
		ShoppingListActivity list = newList();
		add(list, "Coffee", false);
		add(list, "Milk", false);

		// Menu item 1 shares the list as text grouped by category in alphabetical order, so Dairy
		// comes before Drinks although Coffee was added first, and each line starts with its
		// quantity.
		shadowOf(list).clickMenuItem(1);
		Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("\nDairy\n\n1 Milk \n\nDrinks\n\n1 Coffee \n", send.getStringExtra(Intent.EXTRA_TEXT));

		// Menu item 0 shares a text that names the package.
		shadowOf(list).clickMenuItem(0);
		send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.quavavex.shoppinglist"));

		// Menu item 2 starts an email to the developer address.
		shadowOf(list).clickMenuItem(2);
		send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("developer@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void templateDialogDeletesAndRenamesButLeavesTheBuiltInOnes() {
		for (String name : new String[] { "Weekly", "Party", "Pirmdiena" }) {
			// Writes three templates, each holding one Milk item.
			XMLUtils.writeXML("Template/" + name, Arrays.asList(item("Milk", "Dairy", 0.89)));
		}
		ChooseOptionActivity menu = startMenu();
		ListView rows = menu.getListView();

		// Row 0 is the new-list row; its dialog shows the new-list name, and after its first
		// button the rows are the three templates alone.
		Dialog dialog = templateDialog(rows, 0);
		assertEquals(menu.getString(R.string.new_list),
				((EditText) dialog.findViewById(R.id.editlistdialognameedit)).getText().toString());
		dialog.findViewById(R.id.custokbtnlists).performClick();
		assertEquals("[Party, Pirmdiena, Weekly]", rowsOf(rows));

		// custokbtnlists on Party removes it, and cancelPIBtnlists with an edited name renames
		// Weekly to Weekend.
		templateDialog(rows, "Party").findViewById(R.id.custokbtnlists).performClick();
		dialog = templateDialog(rows, "Weekly");
		((EditText) dialog.findViewById(R.id.editlistdialognameedit)).setText("Weekend");
		dialog.findViewById(R.id.cancelPIBtnlists).performClick();
		assertEquals("[Pirmdiena, Weekend]", rowsOf(rows));

		// The same button on Pirmdiena leaves its row in place.
		templateDialog(rows, "Pirmdiena").findViewById(R.id.custokbtnlists).performClick();
		assertEquals("[Pirmdiena, Weekend]", rowsOf(rows));

		// a tapped template opens as a new list, saved under History
		rows.performItemClick(null, rows.getAdapter().getItem(0).equals("Weekend") ? 0 : 1, 0);
		follow(menu, ShoppingListActivity.class);
		assertEquals("[Dairy] Milk x1", names());
		assertTrue(ShoppingListActivity.fileName, ShoppingListActivity.fileName.startsWith("History/"));
		assertEquals("Milk", saved().get(0).getName());
		assertEquals("Milk", ShoppingListParser.parseXml(menu, "Template/Weekend", false).get(0).getName());

		// on the history level the dialog acts on the history lists
		XMLUtils.writeXML("History/Weekend", Arrays.asList(item("Bread", "Bakery", 1.5)));
		startApp();
		menu = startMenu();
		rows = menu.getListView();
		// Row 1 of the start menu opens the history level.
		rows.performItemClick(null, 1, 0);
		// The button there deletes the Weekend history list, while the Weekend template still
		// holds Milk.
		templateDialog(rows, "Weekend").findViewById(R.id.custokbtnlists).performClick();
		assertFalse(rowsOf(rows), rowsOf(rows).contains("Weekend"));
		assertEquals("Milk", ShoppingListParser.parseXml(menu, "Template/Weekend", false).get(0).getName());
		// Row 0 is then the history list made earlier from the Weekend template.
		rows.performItemClick(null, 0, 0);
		follow(menu, ShoppingListActivity.class);
		assertEquals("[Dairy] Milk x1", names());
	}

	static Dialog templateDialog(ListView rows, String name) {
		// Scans the adapter by row text; the name must be present among the rows.
		int position = 0;
		while (!rows.getAdapter().getItem(position).equals(name)) {
			position++;
		}
		return templateDialog(rows, position);
	}

	static Dialog templateDialog(ListView rows, int position) {
		// The dialog is opened from the row's itemdel view, not from a click on the row itself.
		rows.getAdapter().getView(position, null, rows).findViewById(R.id.itemdel).performClick();
		return ShadowDialog.getLatestDialog();
	}

	static String rowsOf(ListView rows) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			names.add((String) rows.getAdapter().getItem(i));
		}
		// Sorting makes the result independent of the order in which the adapter holds the rows.
		Collections.sort(names);
		return names.toString();
	}

	@Test
	public void sortListGroupsByCategoryPutsBoughtLastAndSums() {
		// Coffee sits in the Bought category, at 2.5 with quantity 2.
		Item coffee = item("Coffee", "Bought", 2.5);
		coffee.setQuantity(2);
		List<Item> list = new ArrayList<Item>(Arrays.asList(item("Tea", "Drinks", 1), coffee,
				item("Apple", "Fruits", 0.5), item("Cola", "Drinks", 1.25)));
		ShoppingListActivity.sumTxt = new TextView(launcher);
		ShoppingListViewAdapter.setList(list, launcher.getResources());
		// Categories come out sorted, with items sorted by name inside each and Bought last; the
		// sum text is written to the static sumTxt set just before.
		assertEquals("[Drinks] Cola x1 Tea x1 [Fruits] Apple x1 [Bought] Coffee x2", names());
		// With multiplying on: bought is 2 × 2.5 = 5.0, and the total is 1 + 5.0 + 0.5 + 1.25 =
		// 7.75.
		assertEquals("5.0 / 7.75 ", ShoppingListActivity.sumTxt.getText().toString().replace("USD", ""));

		// With multiplying off, each item counts once: bought is 2.5 and the total is 1 + 2.5 +
		// 0.5 + 1.25 = 5.25. The finally puts the static flag back for other tests.
		ShoppingListActivity.multiplyPriceValue = false;
		try {
			ShoppingListActivity.sortList(list, launcher.getResources());
			assertEquals("2.5 / 5.25 ", ShoppingListActivity.sumTxt.getText().toString().replace("USD", ""));
		} finally {
			ShoppingListActivity.multiplyPriceValue = true;
		}
	}

	@Test
	public void sumsAreWrittenWithAPointWhereTheDeviceWritesADecimalComma() {
		Locale device = Locale.getDefault();
		// Germany writes decimals with a comma, and the sums must still use a point; the finally
		// restores the device locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			ShoppingListActivity.sumTxt = new TextView(launcher);
			ShoppingListViewAdapter.setList(new ArrayList<Item>(Arrays.asList(item("Tea", "Drinks", 1.255))), launcher.getResources());
			// The check uses startsWith, so it holds whether or not more digits follow 1.25.
			assertTrue(ShoppingListActivity.sumTxt.getText().toString().startsWith("0.0 / 1.25"));
		} finally {
			Locale.setDefault(device);
		}
	}

	@Test
	public void writtenListsReadBackAndMissingFilesReadAsNull() {
		Item tea = item("Tea", "Drinks", 1.5);
		tea.setQuantity(4);
		tea.setDesc("green");
		tea.setMeasure("box");
		tea.setBought(true);
		// Every field is set, including bought, so the read-back line checks each one.
		XMLUtils.writeXML("History/Saved", Arrays.asList(tea));
		Item read = ShoppingListParser.parseXml(launcher, "History/Saved", false).get(0);
		assertEquals("Tea Drinks 1.5 4 green box true", read.getName() + " " + read.getCategory() + " "
				+ read.getPrice() + " " + read.getQuantity() + " " + read.getDesc() + " " + read.getMeasure() + " " + read.isBought());

		// an empty list writes nothing, but for a user category
		XMLUtils.writeXML("History/Empty", new ArrayList<Item>());
		assertNull(ShoppingListParser.parseXml(launcher, "History/Empty", false));
		XMLUtils.writeXML("Categories/Mine", new ArrayList<Item>());
		assertEquals(0, ShoppingListParser.parseXml(launcher, "Categories/Mine", false).size());
		// A file that doesn't exist reads as null.
		assertNull(ShoppingListParser.parseXml(launcher, "missing.xml", true));
	}
}
