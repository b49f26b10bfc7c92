package com.quavavex.shoppinglist.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * An ImageWorker that decodes files and drawables sampled down to a square of the given size.
 */
public class ImageResizer extends ImageWorker {

	protected int mImageSize;

	public ImageResizer(Context context, int imageSize) {
		super(context);
		mImageSize = imageSize;
	}

	@Override
	protected Bitmap processBitmap(String path, int resId) {
		// 1 means "read the file at path"; any other value is taken as a drawable id.
		if (resId == 1) {
			return BitmapUtils.decodeSampledBitmapFromFile(path, mImageSize, mImageSize);
		}
		return BitmapUtils.decodeSampledBitmapFromResource(mContext.getResources(), resId, mImageSize, mImageSize);
	}
}
