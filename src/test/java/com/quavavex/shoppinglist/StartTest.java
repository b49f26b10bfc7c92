package com.quavavex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherPreparesTheAppAndOpensTheStartMenu() {
		AShoppingListActivity launcher = Robolectric.buildActivity(AShoppingListActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();

		assertNotNull(AShoppingListActivity.res);
		for (String dir : new String[] { "History", "Categories", "Template" }) {
			assertTrue(dir, new File(AShoppingListActivity.sdCard, dir).isDirectory());
		}
		assertTrue(launcher.isFinishing());

		Intent next = shadowOf(launcher).getNextStartedActivity();
		while (!ChooseOptionActivity.class.getName().equals(next.getComponent().getClassName())) {
			next = shadowOf(launcher).getNextStartedActivity();
		}
		ChooseOptionActivity menu = Robolectric.buildActivity(ChooseOptionActivity.class, next).setup().get();
		ListView list = menu.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(menu.getString(R.string.new_list), list.getAdapter().getItem(0));
		assertEquals(menu.getString(R.string.new_list_from_history), list.getAdapter().getItem(1));
	}
}
