/*
 * Drives the image-crop flow through Robolectric. A product dialog starts CropActivity, which
 * first asks for an image through a chooser wrapping GET_CONTENT. It then sends the picked URI to
 * a crop activity found for the crop intent, and takes the cropped bitmap from the "data" extra of
 * the result. The helpers register fake crop activities with the shadow package manager, answer
 * the pick with a content URI, and reply with a bitmap of one colour, so a single sampled pixel
 * identifies the image. The tests follow that bitmap into the item's saved path, the name-to-image
 * list, the item-images XML and a restarted app, and they cover a cancelled pick, no crop app and
 * a choice between two.
 */
package com.quavavex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavavex.shoppinglist.logic.ShoppingListViewAdapter;
import com.quavavex.shoppinglist.xml.ShoppingListParser;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CropTest extends AppTestBase {

	/**
	 * Crop action with an image MIME type; cropApp registers every fake crop activity against this
	 * intent.
	 */
	static final Intent CROP = new Intent("com.android.camera.action.CROP").setType("image/*");

	/**
	 * Registers one crop activity whose label and class name are both the given name. The tests
	 * read that name back as the started component's class or as a row in the chooser, and calling
	 * it twice with different names gives two candidates.
	 */
	void cropApp(Activity activity, String name) {
		ResolveInfo info = new ResolveInfo();
		info.nonLocalizedLabel = name;
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.crop";
		info.activityInfo.name = name;
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(CROP, info);
	}

	/** Answers the image pick; returns the crop request that follows, if any. */
	static IntentForResult pickImage(CropActivity crop) {
		// The first request started for a result must be the chooser; the intent it wraps in
		// EXTRA_INTENT is checked to be a GET_CONTENT request.
		IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT,
				((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// Answering RESULT_OK with a content URI lets the activity go on to cropping, so the next
		// request started for a result is the crop request.
		shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
		return shadowOf(crop).getNextStartedActivityForResult();
	}

	/**
	 * Answers the crop request as a crop app would, with a 40 by 40 bitmap filled with magenta, so
	 * any later sample of the saved image should read Color.MAGENTA.
	 */
	static void cropped(CropActivity crop, IntentForResult request) {
		Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.MAGENTA);
		shadowOf(crop).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", image));
	}

	/**
	 * Reads the pixel at (10, 10) of the bitmap an ImageView shows; because the cropped image is
	 * all one colour, any pixel inside it identifies that image.
	 */
	static int shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(10, 10);
	}

	@Test
	public void listItemGetsTheCroppedImageAndKeepsItAfterARestart() {
		ShoppingListActivity list = fromHistory();
		ListView rows = list.getListView();
		// Row 3 is Coffee, after the Dairy header, Milk and the Drinks header; tapping its text
		// opens the product dialog.
		rows.getAdapter().getView(3, null, rows).findViewById(R.id.itemtxt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.changeitemimgbtn).performClick();
		// The dialog's change-image button starts CropActivity from the list screen.
		CropActivity crop = follow(list, CropActivity.class);
		cropApp(crop, "Crop");
		IntentForResult request = pickImage(crop);
		assertEquals("Crop", request.intent.getComponent().getClassName());
		cropped(crop, request);

		// An entry is the product name, a semicolon, then the file path. The path is cut off after
		// the "Coffee;" prefix, must exist as a file, and must match the first image recorded in
		// the itemimages XML.
		String entry = AShoppingListActivity.nameToImgList.get(0);
		String path = entry.substring("Coffee;".length());
		assertTrue(entry, entry.startsWith("Coffee;") && new File(path).isFile());
		assertEquals(path, ShoppingListParser.parseXml(crop, "itemimages", false).get(0).getImg());

		// When the crop is done, control returns to the list, and the list shows Coffee's product
		// dialog again with the new image.
		list = follow(crop, ShoppingListActivity.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Coffee", ((TextView) dialog.findViewById(R.id.proddialogtitle)).getText().toString());
		assertEquals(Color.MAGENTA, shown((ImageView) dialog.findViewById(R.id.itemimg)));
		// a cleared quantity keeps the old one
		((EditText) dialog.findViewById(R.id.proddialogquantedit)).setText("");
		dialog.findViewById(R.id.cancelPIBtn).performClick();
		// Item 1 of the saved file is Coffee; it now carries the image path, and the cleared
		// quantity left it at 1.
		assertEquals(path, saved().get(1).getImg());
		assertEquals(1, saved().get(1).getQuantity());

		// The name-to-drawable map is static, so it is emptied to make the icon after the restart
		// come from the stored name-to-image entry and not from what this run left in the map.
		ShoppingListViewAdapter.nameToDrawableMap.clear();
		startApp();
		// The entry survives the restart unchanged.
		assertEquals(entry, AShoppingListActivity.nameToImgList.get(0));
		rows = list.getListView();
		assertEquals(Color.MAGENTA, shown((ImageView) rows.getAdapter().getView(3, null, rows).findViewById(R.id.itemicon)));
	}

	@Test
	public void newProductGetsTheCroppedImageWithItsTypedNameAndPrice() {
		ShoppingListActivity list = newList();
		list.findViewById(R.id.btnAdd).performClick();
		PickItemsActivity pick = follow(list, PickItemsActivity.class);
		GridView grid = (GridView) pick.findViewById(R.id.pickitemslayout);
		// Tapping the first grid cell opens the drinks category, whose XML is read below; the add
		// button then opens a blank product dialog.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.griditemimg).performClick();
		pick.findViewById(R.id.btnAdd).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.proddialognameedit)).setText("Oat milk");
		((EditText) dialog.findViewById(R.id.proddialogpriceedit)).setText("1,5");
		dialog.findViewById(R.id.changeitemimgbtn).performClick();

		CropActivity crop = follow(pick, CropActivity.class);
		cropApp(crop, "Crop");
		cropped(crop, pickImage(crop));

		// The crop returns to the pick screen, whose dialog keeps the typed name and price and
		// shows the cropped image.
		pick = follow(crop, PickItemsActivity.class);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("Oat milk", ((EditText) dialog.findViewById(R.id.proddialognameedit)).getText().toString());
		assertEquals("1.5", ((EditText) dialog.findViewById(R.id.proddialogpriceedit)).getText().toString());
		assertEquals(Color.MAGENTA, shown((ImageView) dialog.findViewById(R.id.itemimg)));
		dialog.findViewById(R.id.cancelPIBtn).performClick();
		// The new product is item 3 of the drinks XML, and its image is listed in nameToImgList
		// under the typed name.
		String img = ShoppingListParser.parseXml(pick, "drinks_en", false).get(3).getImg();
		assertEquals(AShoppingListActivity.nameToImgList.get(0), "Oat milk;" + img);
	}

	@Test
	public void severalCropAppsAreOfferedNoneOrCancelGoBackWithoutAnImage() {
		fromHistory();
		// Starts CropActivity directly with the file, index and name extras that the list dialog
		// passes, so each case below begins from a fresh activity.
		Intent start = new Intent(launcher, CropActivity.class).putExtra("file", ShoppingListActivity.fileName)
				.putExtra("index", 3).putExtra("name", "Coffee");
		CropActivity crop = org.robolectric.Robolectric.buildActivity(CropActivity.class, start).setup().get();
		// Cancelling the pick makes the activity go on to the next screen without a changedImg
		// extra.
		shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse(shadowOf(crop).getNextStartedActivity().hasExtra("changedImg"));

		crop = org.robolectric.Robolectric.buildActivity(CropActivity.class, start).setup().get();
		// No crop app is registered for this activity, so after the pick it shows a toast and
		// moves on without an image.
		pickImage(crop);
		assertEquals("Can not find image crop app", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(crop).getNextStartedActivity().hasExtra("changedImg"));

		crop = org.robolectric.Robolectric.buildActivity(CropActivity.class, start).setup().get();
		cropApp(crop, "Crop A");
		cropApp(crop, "Crop B");
		// With two crop apps registered, a chooser dialog lists both; row 1 is the second one
		// registered.
		pickImage(crop);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		ListView options = choice.getListView();
		assertEquals(2, options.getAdapter().getCount());
		assertEquals("Crop B", ((TextView) options.getAdapter().getView(1, null, options)
				.findViewById(R.id.tv_name)).getText().toString());
		// Clicking that row starts the chosen app's class as the crop request.
		shadowOf(choice).clickOnItem(1);
		assertEquals("Crop B", shadowOf(crop).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
