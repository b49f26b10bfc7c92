package com.quavavex.shoppinglist.xml;

import com.quavavex.shoppinglist.logic.Item;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** DataHandler Class
 *  
 *  DataHandler parses data from the internal data file and stores it in an ArrayList
 *  consisting of Item objects each holding all data pertaining to that item.
 *  
 */

public class DataHandler extends DefaultHandler {

	/**
	 * One flag per recognised element; characters() uses them to decide which Item field the text
	 * goes to. All of them start false.
	 */
	private boolean 	inName, inQuantity, inScategory, inMeasure, inImg, inPrice, 
						inCategory, inDesc, inSection, inBought = false;
	private Item 	item;
	/**
	 * startDocument() replaces this list, so a list taken from getData() before another parse
	 * keeps the old items.
	 */
	private ArrayList<Item> data = new ArrayList<Item>();

	// Getter methods \\

    public ArrayList<Item> getData() {
		// Returns the list itself, so callers and the handler share the same object.
		return data;
	}

	// SaxParser methods \\
	
	@Override
	public void startDocument() throws SAXException {this.data = new ArrayList<Item>(); item = new Item();}
	@Override
	public void endDocument() throws SAXException {}
	
	/**
	 * startElement
	 * 
	 * Checks to see if the start tag matches a certain type of item.
	 * 
	 * Based on that the matching flag is set to true. 
	 * In effect this gives the characters method an indication
	 * as to which item is currently being read. 
	 */
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException { 
		// SAX gives an empty localName unless the parser is namespace aware. Tags not listed here,
		// "title" among them, set no flag.
		if (localName.equals("name")) {this.inName = true;} 
		else if (localName.equals("quantity")) {this.inQuantity = true;}
		else if (localName.equals("category")) {this.inCategory = true;}
		else if (localName.equals("measure")) {this.inMeasure = true;}
		else if (localName.equals("picture")) {this.inImg = true;}
		else if (localName.equals("desc")) {this.inDesc = true;}
		else if (localName.equals("secondcategory")) {this.inScategory = true;}
		else if (localName.equals("price")) {this.inPrice = true;}
		else if (localName.equals("section")) {this.inSection = true;}
		else if (localName.equals("bought")) {this.inBought = true;}
	}
	
	/**
	 * endElement
	 * 
	 * Checks to see if the end tag matches a certain type of item.
	 * 
	 * Based on that the matching flag is set to false. 
	 * A closing section tag starts a new Item, a closing title tag
	 * adds the current Item to the data list.
	 */
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// A closing title adds the current Item unless contains() already finds it. Text read
		// after this and before the closing section still goes into that same Item. The closing
		// section then starts a fresh Item for the next entry.
		if(localName.equals("title")) {if (!data.contains(item)) {data.add(item);}}
		else if (localName.equals("name")) {this.inName = false;}
		else if (localName.equals("quantity")) {this.inQuantity = false;}
		else if (localName.equals("price")) {this.inPrice = false;}
		else if (localName.equals("category")) {this.inCategory = false;}
		else if (localName.equals("measure")) {this.inMeasure = false;}
		else if (localName.equals("picture")) {this.inImg = false;}
		else if (localName.equals("desc")) {this.inDesc = false;}
		else if (localName.equals("secondcategory")) {this.inScategory = false;}
		else if (localName.equals("bought")) {this.inBought = false;}
		else if (localName.equals("section")) {this.inSection = false; item = new Item();}
    }
	
	/**
	 * characters
	 * 
	 * Assigns values to instances of an Item.
	 * Instances are based on the boolean values set in the startElement method.
	 * 
	 */
	
	@Override
	public void characters(char[] ch, int start, int length) {
		// Trimming drops the whitespace-only text between tags, so only real values reach the
		// setters.
		String chars = new String(ch, start, length);
		chars = chars.trim();

		if (chars.length()>0) {
			// Section sits outside the else chain, so it is set even when another flag is also
			// true. Any text other than "true" (case-insensitive) gives false.
			if(inSection) {item.setSection(Boolean.parseBoolean(chars));}
			// If two flags are true at once, only the first one in this order gets the text.
			if (inName) {item.setName(chars); }
			else if (inQuantity) {
				// Text that is not an integer falls back to 1; for example "2.5" gives 1.
				try{item.setQuantity(Integer.parseInt(chars)); }
				catch (Exception e) {item.setQuantity(1);}}
			else if (inPrice) {
				// Text that is not a number falls back to a price of 0.0.
				try{item.setPrice(Double.parseDouble(chars)); }
				catch (Exception e) {item.setPrice(0.0);}}
			else if (inBought) {item.setBought(Boolean.parseBoolean(chars));}
			else if (inCategory) {item.setCategory(chars);}
			else if (inMeasure) {item.setMeasure(chars);}
			else if (inImg) {item.setImg(chars);}
			else if (inDesc) {item.setDesc(chars);}
			else if (inScategory) {item.setSecondCategory(chars);}
		}
	}
}
