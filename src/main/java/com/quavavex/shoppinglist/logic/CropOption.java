/*
 * Plain holder pairing a title and an icon with an Intent; it has no behaviour.
 */
package com.quavavex.shoppinglist.logic;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {

	public CharSequence title;
	public Drawable icon;
	public Intent appIntent;
}
