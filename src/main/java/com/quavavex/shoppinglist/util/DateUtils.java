/*
 * Formats date parts for display. addZero pads numbers to two digits, and monthToString maps a
 * zero-based month index to its name. The month name's language comes from the shared
 * AShoppingListActivity.localeString, not from the method's own argument.
 */
package com.quavavex.shoppinglist.util;

import com.quavavex.shoppinglist.AShoppingListActivity;

public class DateUtils {
	/**
	 * Add "0" to single digit numbers
	 * 
	 * @param i
	 * @return
	 */
	public static String addZero(int i) {
		// Converts through string concatenation so the padding check below can use the character
		// count.
		String s = i + "";
		// Only one-character results are padded, so 7 becomes "07" and 12 stays "12". A negative
		// single digit such as -5 is already two characters and stays "-5".
		if (s.length() == 1) {
			s = "0" + i;
		}
		return s;
	}

	/**
	 * The locale parameter is never read. Months are zero-based, so 0 gives January and 11 gives
	 * December.
	 */
	public static String monthToString(int month, String locale) {
		if (month == 0) {
			// "lv" selects Latvian names. "en" and any other value fall through to the same
			// English name.
			if (AShoppingListActivity.localeString.equals("lv"))
				return "Janvāris";
			else if (AShoppingListActivity.localeString.equals("en"))
				return "January";
			else
				return "January";
		} else if (month == 1) {
			if (AShoppingListActivity.localeString.equals("lv"))
				return "Februāris";
			else if (AShoppingListActivity.localeString.equals("en"))
				return "February";
			else
				return "February";
		} else if (month == 2) {
			if (AShoppingListActivity.localeString.equals("lv"))
				return "Marts";
			else if (AShoppingListActivity.localeString.equals("en"))
				return "March";
			else
				return "March";
		} else if (month == 3) {
			if (AShoppingListActivity.localeString.equals("lv"))
				return "Aprīlis";
			else if (AShoppingListActivity.localeString.equals("en"))
				return "April";
			else
				return "April";
		} else if (month == 4) {
			if (AShoppingListActivity.localeString.equals("lv"))
				return "Maijs";
			else if (AShoppingListActivity.localeString.equals("en"))
				return "May";
			else
				return "May";
		} else if (month == 5) {
			if (AShoppingListActivity.localeString.equals("lv"))
				return "Jūnijs";
			else if (AShoppingListActivity.localeString.equals("en"))
				return "June";
			else
				return "June";
		} else if (month == 6) {
			if (AShoppingListActivity.localeString.equals("lv"))
				return "Jūlijs";
			else if (AShoppingListActivity.localeString.equals("en"))
				return "July";
			else
				return "July";
		} else if (month == 7) {
			if (AShoppingListActivity.localeString.equals("lv"))
				return "Augusts";
			else if (AShoppingListActivity.localeString.equals("en"))
				return "August";
			else
				return "August";
		} else if (month == 8) { 
			if (AShoppingListActivity.localeString.equals("lv"))
				return "Septembris";
			else if (AShoppingListActivity.localeString.equals("en"))
				return "September";
			else
				return "September";
		} else if (month == 9) {
			if (AShoppingListActivity.localeString.equals("lv"))
				return "Oktobris";
			else if (AShoppingListActivity.localeString.equals("en"))
				return "October";
			else
				return "October";
		} else if (month == 10) {
			if (AShoppingListActivity.localeString.equals("lv"))
				return "Novembris";
			else if (AShoppingListActivity.localeString.equals("en"))
				return "November";
			else
				return "November";
		} else if (month == 11) {
			if (AShoppingListActivity.localeString.equals("lv"))
				return "Decembris";
			else if (AShoppingListActivity.localeString.equals("en"))
				return "December";
			else
				return "December";
		} else {
			// Any index outside 0 to 11 yields an empty string instead of an error.
			return "";
		}
	}
}
