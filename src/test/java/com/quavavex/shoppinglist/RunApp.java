/*
 * Starts the app from its package manager launch intent, as a launcher would, and prints each
 * activity the launcher then starts. Screens that are list activities are built, and each of their
 * adapter rows is printed through toString.
 */
package com.quavavex.shoppinglist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as a launcher would and prints the screen it opens:
 * mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.quavavex.shoppinglist");
		// The launcher class is loaded by name from the launch intent's component and built with
		// that intent.
		Activity launcher = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Started " + launcher.getClass().getSimpleName());

		Intent next;
		// Only activities started by the launcher itself are read; the loop ends when the shadow
		// has none left.
		while ((next = shadowOf(launcher).getNextStartedActivity()) != null) {
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// Screens that are not list activities are only named, never built.
			if (!ListActivity.class.isAssignableFrom(screen)) {
				System.out.println("Opened " + screen.getSimpleName());
				continue;
			}
			ListActivity shown = (ListActivity) Robolectric.buildActivity(screen, next).setup().get();
			System.out.println("Opened " + screen.getSimpleName() + ", its rows:");
			ListAdapter rows = shown.getListView().getAdapter();
			for (int i = 0; i < rows.getCount(); i++) {
				System.out.println("  " + rows.getItem(i));
			}
		}
	}
}
