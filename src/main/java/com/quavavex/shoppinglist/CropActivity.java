/*
 * Picks an image through the system chooser, has a crop activity cut it to a 200x200 square, saves
 * the returned bitmap as a PNG under sdCard and maps it to the item name in itemimages.xml, then
 * restarts the calling screen. onCreate copies the caller's extras into static fields and starts
 * the pick request. onActivityResult moves the flow from PICK_FROM_FILE to CROP_FROM_FILE. A
 * cancel, an empty result or no crop app all lead to goBack with no image. goBack picks
 * PickItemsActivity or ShoppingListActivity by the runtime type of
 * AShoppingListActivity.currActivity.
 */
package com.quavavex.shoppinglist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavavex.shoppinglist.logic.CropOption;
import com.quavavex.shoppinglist.logic.Item;
import com.quavavex.shoppinglist.util.XMLUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks an image, has a crop app cut it, saves it as the item's image and goes back to the screen
 * it came from (AShoppingListActivity.currActivity), which reopens its dialog with the new image.
 */
public class CropActivity extends Activity {

	/**
	 * Request codes that tell onActivityResult which of the two steps has just returned.
	 */
	private static final int PICK_FROM_FILE = 1;
	private static final int CROP_FROM_FILE = 2;

	/** Kept across starts: the dialog reopened after a crop starts this screen with no extras. */
	private static String file = "";
	private static int index = 0;
	/**
	 * itemName is the key saveImage records the image under; price only travels back to
	 * PickItemsActivity, while file and index only travel back to ShoppingListActivity.
	 */
	private static String itemName = "";
	private static double price = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			file = extras.getString("file");
			index = extras.getInt("index");
			// "name" wins when both keys are present; the add-product dialog sends "itemname".
			itemName = extras.containsKey("name") ? extras.getString("name") : extras.getString("itemname");
			// Bundle getters return 0 for an absent key and null for an absent string, so any
			// extras bundle overwrites all four statics.
			price = extras.getDouble("price");
		}

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_image_text)), PICK_FROM_FILE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel or empty result at either step returns to the caller without an image.
		if (resultCode != RESULT_OK || data == null) {
			goBack(null);
		} else if (requestCode == PICK_FROM_FILE) {
			doCrop(data.getData());
		} else if (requestCode == CROP_FROM_FILE) {
			// The bitmap comes back in the "data" extra because doCrop asked for return-data.
			Bitmap photo = data.getExtras().getParcelable("data");
			goBack(saveImage(photo));
		}
	}

	/** Offers the picked image to the crop apps: none, one or a choice of several. */
	private void doCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
		// With no activity answering the crop action, the flow ends here with a toast.
		if (list.size() == 0) {
			Toast.makeText(this, "Can not find image crop app", Toast.LENGTH_SHORT).show();
			goBack(null);
			return;
		}
		// setDataAndType sets both at once; calling setData after setType would clear the type.
		intent.setDataAndType(uri, "image/*");
		// Asks for a square: 1:1 aspect, 200x200 output, scaled, with the bitmap returned in the
		// result extras.
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);

		final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();
		for (ResolveInfo info : list) {
			CropOption option = new CropOption();
			option.title = info.loadLabel(getPackageManager());
			option.icon = info.loadIcon(getPackageManager());
			// Each option gets its own copy of the intent pinned to one component, so launching it
			// goes straight to that app.
			option.appIntent = new Intent(intent);
			option.appIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
			cropOptions.add(option);
		}
		// A single crop app is started directly, without the selection dialog.
		if (cropOptions.size() == 1) {
			startActivityForResult(cropOptions.get(0).appIntent, CROP_FROM_FILE);
			return;
		}

		ArrayAdapter<CropOption> adapter = new ArrayAdapter<CropOption>(this, R.layout.crop_selector, cropOptions) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.crop_selector, parent, false);
				}
				((ImageView) convertView.findViewById(R.id.iv_icon)).setImageDrawable(getItem(position).icon);
				((TextView) convertView.findViewById(R.id.tv_name)).setText(getItem(position).title);
				return convertView;
			}
		};
		// Tapping a row launches that app's intent; cancelling the dialog returns with no image.
		new AlertDialog.Builder(this)
				.setTitle(R.string.choose_image_text)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						startActivityForResult(cropOptions.get(item).appIntent, CROP_FROM_FILE);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						goBack(null);
					}
				})
				.show();
	}

	/** Saves the cropped image as a PNG and records it for the item in itemimages.xml. */
	private String saveImage(Bitmap photo) {
		// The file name comes from the current time in milliseconds; PNG is lossless, so the
		// quality argument has no effect.
		String path = AShoppingListActivity.sdCard + "/" + System.currentTimeMillis() + ".png";
		try {
			FileOutputStream out = new FileOutputStream(path);
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On a write failure, null goes back to goBack and itemimages.xml is left unchanged.
			return null;
		}

		ArrayList<String> imgList = AShoppingListActivity.nameToImgList;
		ArrayList<Item> images = new ArrayList<Item>();
		// Walks backwards so removals don't shift unvisited entries, dropping every earlier
		// mapping for this name; for example, Tea;a.png, Milk;b.png, Tea;c.png become Milk;b.png,
		// Tea;<new>.png.
		for (int i = imgList.size() - 1; i >= 0; i--) {
			if (imgList.get(i).split(";")[0].equals(itemName)) {
				imgList.remove(i);
			}
		}
		imgList.add(itemName + ";" + path);
		// The whole shared list is rebuilt into Items and rewritten, in the same name/img form the
		// launcher reads back into nameToImgList.
		for (String entry : imgList) {
			Item image = new Item();
			image.setName(entry.split(";")[0]);
			image.setImg(entry.split(";")[1]);
			images.add(image);
		}
		XMLUtils.writeXML("itemimages", images);
		return path;
	}

	/** Starts the screen this one came from again, with the new image when there is one. */
	private void goBack(String img) {
		Intent intent;
		// The target is decided by whichever screen last registered itself as currActivity.
		if (AShoppingListActivity.currActivity instanceof PickItemsActivity) {
			intent = new Intent(this, PickItemsActivity.class);
			intent.putExtra("itemname", itemName);
			intent.putExtra("price", price);
		} else {
			intent = new Intent(this, ShoppingListActivity.class);
			// The list file and row index captured in onCreate reopen the same list at the same
			// row.
			intent.putExtra("fileName", file);
			intent.putExtra("localDir", false);
			intent.putExtra("index", index);
		}
		if (img != null) {
			intent.putExtra("changedImg", img);
		}
		startActivity(intent);
		// Finishing keeps this screen off the back stack.
		finish();
	}
}
