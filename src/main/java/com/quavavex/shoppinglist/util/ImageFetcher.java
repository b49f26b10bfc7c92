package com.quavavex.shoppinglist.util;

import android.content.Context;

/**
 * The image worker the screens create: images come from local files and drawables only.
 */
public class ImageFetcher extends ImageResizer {

	/**
	 * imageSize is used as both the width and the height to keep.
	 */
	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}
}
