package com.jalretor.app.model;

/**
 * A region with the number of stored stations in it and the colour of its circle.
 */
public class Region {

	private String name;
	private int quantity;
	private String color;

	public Region(String name, int quantity, String color) {
		this.name = name;
		this.quantity = quantity;
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getColor() {
		return color;
	}
}
