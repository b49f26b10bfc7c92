/*
 * Checks that launching the app loads its resources, creates three folders under the storage root,
 * finishes the launcher, and leaves a two-row start menu in a fixed order.
 */
package com.quavavex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import java.io.File;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void launcherPreparesTheAppAndOpensTheStartMenu() {
		assertNotNull(AShoppingListActivity.res);
		for (String dir : new String[] { "History", "Categories", "Template" }) {
			// Each folder's name serves as the failure message, naming which one is missing.
			assertTrue(dir, new File(AShoppingListActivity.sdCard, dir).isDirectory());
		}
		assertTrue(launcher.isFinishing());

		ListAdapter rows = startMenu().getListView().getAdapter();
		assertEquals(2, rows.getCount());
		assertEquals(launcher.getString(R.string.new_list), rows.getItem(0));
		assertEquals(launcher.getString(R.string.new_list_from_history), rows.getItem(1));
	}
}
