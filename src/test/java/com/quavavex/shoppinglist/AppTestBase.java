/*
 * Base for the Robolectric tests. Before each test it builds and sets up the launcher, which fills
 * the shared statics and records the screens it starts. follow drains one activity's started
 * intents and builds the last matching screen, so tests walk from the start menu to a list to the
 * catalog as a user would. The remaining helpers read the adapter's items and the saved list file,
 * and format rows into one string for assertions.
 */
package com.quavavex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quavavex.shoppinglist.logic.Item;
import com.quavavex.shoppinglist.logic.ShoppingListViewAdapter;
import com.quavavex.shoppinglist.util.XMLUtils;
import com.quavavex.shoppinglist.xml.ShoppingListParser;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Starts the app as its launcher does and follows it from screen to screen. */
@RunWith(AppTestBase.Host.class)
public abstract class AppTestBase {

	/**
	 * Robolectric, taking every org.apache.http class from httpclient: android-all holds a few old
	 * ones of its own, SSLSocketFactory among them, with which httpclient can't open HTTPS.
	 */
	public static class Host extends RobolectricTestRunner {
		/**
		 * JUnit instantiates the runner through this constructor with the test class.
		 */
		public Host(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	protected Activity launcher;
	/** The controller of the screen that follow set up last. */
	protected ActivityController<? extends Activity> controller;

	@Before
	public void startApp() {
		// setup runs the full create-start-resume cycle; the launcher finishes itself, but its
		// shadow still holds the intents it started.
		launcher = Robolectric.buildActivity(AShoppingListActivity.class).setup().get();
	}

	/** The screen of the given class that from started last, set up. */
	protected <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent next;
		Intent found = null;
		// Drains the whole queue and keeps the last match, so intents for other screens
		// (C2DMActivity, NewVersionActivity) are skipped and the queue is empty for the next call.
		while ((next = shadowOf(from).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
				found = next;
			}
		}
		assertNotNull(screen.getSimpleName() + " started", found);
		// Building from the found intent passes its extras to the new screen.
		ActivityController<T> shown = Robolectric.buildActivity(screen, found).setup();
		controller = shown;
		return shown.get();
	}

	protected ChooseOptionActivity startMenu() {
		return follow(launcher, ChooseOptionActivity.class);
	}

	protected ShoppingListActivity newList() {
		ChooseOptionActivity menu = startMenu();
		// Position 0 of the start menu is the entry that opens a new list.
		menu.getListView().performItemClick(null, 0, 0);
		return follow(menu, ShoppingListActivity.class);
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static List<Item> items() {
		return ShoppingListViewAdapter.getItems();
	}

	static String names() {
		StringBuilder sb = new StringBuilder();
		for (Item item : items()) {
			// Sections print as "[Drinks]" and products as "Coffee x2", joined by spaces.
			sb.append(item.isSection() ? "[" + item.getName() + "]" : item.getName() + " x" + item.getQuantity()).append(' ');
		}
		return sb.toString().trim();
	}

	static List<Item> saved() {
		// Returns null when the current list has not been written yet.
		return ShoppingListParser.parseXml(AShoppingListActivity.currActivity, ShoppingListActivity.fileName, false);
	}

	static Item item(String name, String category, double price) {
		Item item = new Item();
		item.setName(name);
		item.setCategory(category);
		item.setPrice(price);
		return item;
	}

	/** Opens History/Weekly, written with Milk, and Coffee already bought, from the start menu. */
	protected ShoppingListActivity fromHistory() {
		Item coffee = item("Coffee", "Bought", 4.99);
		coffee.setBought(true);
		coffee.setSecondCategory("Drinks");
		// The file must exist before the menu opens so that the history entry lists it; Coffee
		// sits under Bought with Drinks as its second category.
		XMLUtils.writeXML("History/Weekly", Arrays.asList(item("Milk", "Dairy", 0.89), coffee));

		ChooseOptionActivity menu = startMenu();
		// Position 1 shows the history files; the assertion checks that Weekly is the first entry
		// before it is tapped.
		menu.getListView().performItemClick(null, 1, 0);
		assertEquals("Weekly", menu.getListView().getAdapter().getItem(0));
		menu.getListView().performItemClick(null, 0, 0);
		return follow(menu, ShoppingListActivity.class);
	}
}
