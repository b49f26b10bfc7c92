package com.quavavex.shoppinglist.util;

import android.util.Log;
import android.util.Xml;

import com.quavavex.shoppinglist.AShoppingListActivity;
import com.quavavex.shoppinglist.logic.Item;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Utility class for writing shopping list xml files.
 *
 */
public class XMLUtils {
	/**
	 * Create a new xml file created from a shopping list
	 * 
	 * @param filename
	 * @param itemsList
	 */
	public static void writeXML(String filename, List<Item> itemsList) {
		// Files land directly under AShoppingListActivity.sdCard with ".xml" appended, so filename
		// must carry no extension.
		File newxmlfile = new File(AShoppingListActivity.sdCard + "/" + filename + ".xml");
		File categoryFilesDir = new File(AShoppingListActivity.sdCard + "/Categories");
		File templateDir = new File(AShoppingListActivity.sdCard + "/Template");
		// Three cases: a non-empty list is written as XML, an empty list is written only when the
		// name contains "Categories", and a null list just creates an empty file in the base
		// directory.
		if (itemsList != null) {
			if (itemsList.size() > 0) {
				try{
					// An existing file is kept, and the FileOutputStream below truncates it, so
					// the list replaces the old contents.
					newxmlfile.createNewFile();
				}catch(IOException e){
					Log.e("IOException", "exception in createNewFile() method");
				}
				//we have to bind the new file with a FileOutputStream
				FileOutputStream fileos = null;        
				try{
					// On failure fileos stays null and setOutput below throws, which the catch-all
					// swallows, so nothing is written.
					fileos = new FileOutputStream(newxmlfile);
				}catch(FileNotFoundException e){
					Log.e("FileNotFoundException", "can't create FileOutputStream");
				}
				//we create a XmlSerializer in order to write xml data
				XmlSerializer serializer = Xml.newSerializer();
				try {
					//we set the FileOutputStream as output for the serializer, using UTF-8 encoding
					serializer.setOutput(fileos, "UTF-8");
					//Write <?xml declaration with encoding (if encoding not null) and standalone flag (if standalone not null)
					serializer.startDocument(null, Boolean.valueOf(true));
					//set indentation option
					serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
					//start the root tag "items"
					serializer.startTag(null, "items");
					Item item;
					Iterator<Item> itemIterator = itemsList.iterator();
					while(itemIterator.hasNext()){
						item = itemIterator.next();
						// Section header rows are skipped, so the section element written below is
						// always "false".
						if (!item.isSection()){
							//i indent code just to have a view similar to xml-tree
							serializer.startTag(null, "item");
								serializer.startTag(null, "section");
									serializer.text(item.isSection() + "");
								serializer.endTag(null, "section");
								serializer.startTag(null, "name");
									serializer.text(item.getName());
								serializer.endTag(null, "name");
								serializer.startTag(null, "picture");
									// Null text fields such as name, picture, category or
									// secondcategory make the serializer throw and end the write
									// with a partial file.
									serializer.text(item.getImg());
								serializer.endTag(null, "picture");
								serializer.startTag(null, "quantity");
								serializer.text(item.getQuantity() + "");
								serializer.endTag(null, "quantity");
								serializer.startTag(null, "price");
								serializer.text(item.getPrice() + "");
								serializer.endTag(null, "price");
								serializer.startTag(null, "category");
									serializer.text(item.getCategory());
								serializer.endTag(null, "category");
								serializer.startTag(null, "secondcategory");
									serializer.text(item.getSecondCategory());
								serializer.endTag(null, "secondcategory");
								serializer.startTag(null, "measure");
									serializer.text(item.getMeasure() + "");
								serializer.endTag(null, "measure");
								serializer.startTag(null, "desc");
									// String concatenation turns a null description into the text
									// "null" instead of failing.
									serializer.text(item.getDesc() + "");
								serializer.endTag(null, "desc");
								serializer.startTag(null, "bought");
									serializer.text(Boolean.toString(item.isBought()));
								serializer.endTag(null, "bought");
								serializer.startTag(null, "title");
									// The title element always holds the literal "title", not data
									// from the item.
									serializer.text("title");
								serializer.endTag(null, "title");
								serializer.endTag(null, "item");
						}
					}
					serializer.endTag(null, "items");
					serializer.endDocument();
					//write xml data into the FileOutputStream
					serializer.flush();
				} 
				catch (Exception e) {
					e.printStackTrace();
				} finally {
					//finally we close the file stream, also when the write failed
					try {
						if (fileos != null) fileos.close();
					} catch (IOException e) {
					}
				}
			}
			else if (filename.indexOf("Categories") >= 0) {
				// categories being created
				try {
					// Same element layout as the branch above, so both can be read by one parser.
					newxmlfile.createNewFile();
					//we have to bind the new file with a FileOutputStream
					FileOutputStream fileos = null;        
					try{
						fileos = new FileOutputStream(newxmlfile);
					}catch(FileNotFoundException e){
						Log.e("FileNotFoundException", "can't create FileOutputStream");
					}
					//we create a XmlSerializer in order to write xml data
					XmlSerializer serializer = Xml.newSerializer();
					try {
						//we set the FileOutputStream as output for the serializer, using UTF-8 encoding
						serializer.setOutput(fileos, "UTF-8");
						//Write <?xml declaration with encoding (if encoding not null) and standalone flag (if standalone not null)
						serializer.startDocument(null, Boolean.valueOf(true));
						//set indentation option
						serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
						//start the root tag "items"
						serializer.startTag(null, "items");
						Item item;
						Iterator<Item> itemIterator = itemsList.iterator();
						while(itemIterator.hasNext()){
							item = itemIterator.next();
							if (!item.isSection()){
								//i indent code just to have a view similar to xml-tree
								serializer.startTag(null, "item");
									serializer.startTag(null, "section");
										serializer.text(item.isSection() + "");
									serializer.endTag(null, "section");
									serializer.startTag(null, "name");
										serializer.text(item.getName());
									serializer.endTag(null, "name");
									serializer.startTag(null, "picture");
										serializer.text(item.getImg());
									serializer.endTag(null, "picture");
									serializer.startTag(null, "quantity");
									serializer.text(item.getQuantity() + "");
									serializer.endTag(null, "quantity");
									serializer.startTag(null, "price");
									serializer.text(item.getPrice() + "");
									serializer.endTag(null, "price");
									serializer.startTag(null, "category");
										serializer.text(item.getCategory());
									serializer.endTag(null, "category");
									serializer.startTag(null, "secondcategory");
										serializer.text(item.getSecondCategory());
									serializer.endTag(null, "secondcategory");
									serializer.startTag(null, "measure");
										serializer.text(item.getMeasure() + "");
									serializer.endTag(null, "measure");
									serializer.startTag(null, "desc");
										serializer.text(item.getDesc() + "");
									serializer.endTag(null, "desc");
									serializer.startTag(null, "bought");
										serializer.text(Boolean.toString(item.isBought()));
									serializer.endTag(null, "bought");
									serializer.startTag(null, "title");
										serializer.text("title");
									serializer.endTag(null, "title");
									serializer.endTag(null, "item");
							}
						}
						serializer.endTag(null, "items");
						serializer.endDocument();
						//write xml data into the FileOutputStream
						serializer.flush();
					} catch (IOException e) {
							e.printStackTrace();
					} finally {
						//finally we close the file stream, also when the write failed
						if (fileos != null) fileos.close();
					}
				} catch (IOException e) {
					// file could not be created, nothing is written
				}
			}
		} else {
			// template being created
			if (!templateDir.exists()) {
				// Only the Template directory is created here; the new file is still placed in the
				// base directory.
				templateDir.mkdir();
				try {
					// Calling createNewFile on the directory just made returns false and creates
					// nothing.
					templateDir.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try{
				newxmlfile.createNewFile();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}		
	
	/**
	 * used to populate list with file names
	 * 
	 * @param path
	 */
	public static ArrayList<String> populateList(String path) {
		File directory = new File(path);
		ArrayList<String> filesList = new ArrayList<String>();
		File[] fileList = directory.listFiles();
		// listFiles returns null when the path is missing or not a directory, which yields an
		// empty list.
		if (fileList != null) {
			for (int i = 0; i < fileList.length; i++) { // iterate 
				String filename = fileList[i].getAbsolutePath();
				// Keeps only the last path segment, so "/sd/list.xml" becomes "list.xml".
				filename = filename.substring(filename.lastIndexOf("/") + 1);
				// strip the extension, if there is one
				int dot = filename.lastIndexOf(".");
				// Strips from the last dot, so "a.b.xml" becomes "a.b", and a name with no dot is
				// kept whole.
				if (dot >= 0) {
					filename = filename.substring(0, dot);
				}
				filesList.add(filename);
			}
		}
		return filesList;
	}

	/**
	 * Private so the class holds only static helpers and is never instantiated.
	 */
	private XMLUtils() {
	}
}
