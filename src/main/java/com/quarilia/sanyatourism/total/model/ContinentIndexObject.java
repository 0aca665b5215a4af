/*
 * Immutable pair of a continent label's display name and its id, both set only in the constructor.
 */
package com.quarilia.sanyatourism.total.model;

/**
 * 洲的标签：名称和 id
 */
public class ContinentIndexObject {
	private String name;
	private int id;

	public ContinentIndexObject(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}
}
