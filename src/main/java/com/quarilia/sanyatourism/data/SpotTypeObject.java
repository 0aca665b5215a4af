/*
 * Adds a display title to SpotTypeClass. setId and setNum simply forward to setSpotType and
 * setSpotNumber.
 */
package com.quarilia.sanyatourism.data;

/**
 * 景点分类（id、数量）加上显示的名称，按数量排序
 */
public class SpotTypeObject extends SpotTypeClass {
	private String title = "";

	public void setId(int id) {
		setSpotType(id);
	}

	public void setNum(int num) {
		setSpotNumber(num);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
