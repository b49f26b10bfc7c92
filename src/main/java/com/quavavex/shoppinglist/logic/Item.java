package com.quavavex.shoppinglist.logic;

/**
 * One row of a shopping list or a catalog category: a product, or a section header when section is
 * set. Items sort by category, then by name, so a sorted list keeps each category together.
 */
public class Item implements Comparable<Item> {

	private String name = "";
	private String category = "";
	private String secondCategory = "";
	private String measure = "";
	private String img = "";
	private String desc = "";
	/**
	 * A new item counts as one unit.
	 */
	private int quantity = 1;
	private double price;
	private boolean section;
	private boolean bought;

	/**
	 * The comparison is case-sensitive and uses only category and name. Two items with the same
	 * category and name compare as 0 even when their other fields differ.
	 */
	public int compareTo(Item another) {
		int ret = category.compareTo(another.category);
		return ret != 0 ? ret : name.compareTo(another.name);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSecondCategory() {
		return secondCategory;
	}

	public void setSecondCategory(String secondCategory) {
		this.secondCategory = secondCategory;
	}

	public String getMeasure() {
		return measure;
	}

	public void setMeasure(String measure) {
		this.measure = measure;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public boolean isSection() {
		return section;
	}

	public void setSection(boolean section) {
		this.section = section;
	}

	public boolean isBought() {
		return bought;
	}

	public void setBought(boolean bought) {
		this.bought = bought;
	}
}
