package com.quavavex.shoppinglist.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.quavavex.shoppinglist.PickItemsActivity;
import com.quavavex.shoppinglist.logic.ShoppingListViewAdapter;

/**
 * Loads an image into the image view of a list row or grid cell holder, and caches it by item name in
 * ShoppingListViewAdapter.nameToDrawableMap. Subclasses decode the bitmap.
 */
public abstract class ImageWorker {

	protected Context mContext;
	private int mLoadingImage;

	protected ImageWorker(Context context) {
		mContext = context;
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	/**
	 * @param path the image file, read when resId is 1
	 * @param name the item name the image is cached under
	 * @param resId 1 for the file at path, else a drawable id
	 * @param holder a ShoppingListViewAdapter.ViewHolder or a PickItemsActivity.ViewHolder
	 */
	public void loadImage(String path, String name, int resId, Object holder) {
		// Any holder that is not a ShoppingListViewAdapter.ViewHolder is cast to
		// PickItemsActivity.ViewHolder, so any other type throws ClassCastException.
		ImageView imageView = holder instanceof ShoppingListViewAdapter.ViewHolder
				? ((ShoppingListViewAdapter.ViewHolder) holder).icon
				: ((PickItemsActivity.ViewHolder) holder).image;
		// Decoding runs on the calling thread.
		Bitmap bitmap = processBitmap(path, resId);
		// A failed decode shows the loading image and caches nothing, so the next call tries the
		// decode again.
		if (bitmap == null) {
			imageView.setImageResource(mLoadingImage);
			return;
		}
		BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
		// This replaces any drawable already cached under the same name.
		ShoppingListViewAdapter.nameToDrawableMap.put(name, drawable);
		imageView.setImageDrawable(drawable);
	}

	protected abstract Bitmap processBitmap(String path, int resId);
}
