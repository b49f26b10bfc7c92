package com.quavavex.shoppinglist.xml;

import android.content.Context;

import com.quavavex.shoppinglist.AShoppingListActivity;
import com.quavavex.shoppinglist.logic.Item;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads a list file in the format XMLUtils writes into Items, through DataHandler.
 */
public class ShoppingListParser {

	/**
	 * @param name a bundled asset name with its ".xml" when local, else a path under sdCard without it
	 * @param local true to read the bundled asset
	 * @return the items, or null when the file is missing or can't be parsed
	 */
	public static ArrayList<Item> parseXml(Context context, String name, boolean local) {
		try {
			// Only sdCard paths get ".xml" appended here, so the same base name is passed as
			// "drinks_en" for a file and as "drinks_en.xml" for an asset.
			InputStream in = local ? context.getAssets().open(name)
					: new FileInputStream(AShoppingListActivity.sdCard + "/" + name + ".xml");
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// DataHandler matches on localName, which only a namespace-aware parser fills in
				factory.setNamespaceAware(true);
				DataHandler handler = new DataHandler();
				factory.newSAXParser().parse(in, handler);
				return handler.getData();
			} finally {
				// The stream is closed even when parsing throws.
				in.close();
			}
		} catch (Exception e) {
			// A missing file and a malformed one both return null. readBuiltIn relies on that null
			// to fall back to the bundled asset.
			return null;
		}
	}
}
