/*
 * Serializable holder for a group of explore spots, together with the id and type of the object
 * they belong to.
 */
package com.quarilia.sanyatourism.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图上的“探索”点组：所属对象和其中的景点
 */
public class ExploreObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 marks the parent id and type as not yet set; only setters exist for them here.
	 */
	private int parentId = -1;
	private int parentType = -1;
	private List<SpotPlace> exploreSpotList = new ArrayList<SpotPlace>();

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setParentType(int parentType) {
		this.parentType = parentType;
	}

	public List<SpotPlace> getExploreSpotList() {
		return exploreSpotList;
	}

	/**
	 * Stores the given list itself, so later changes the caller makes to it show through.
	 */
	public void setExploreSpotList(List<SpotPlace> exploreSpotList) {
		this.exploreSpotList = exploreSpotList;
	}
}
