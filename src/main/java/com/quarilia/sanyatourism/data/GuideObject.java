/*
 * Stores a guide name and its list of key/value maps exactly as passed in; the class exposes no
 * getters.
 */
package com.quarilia.sanyatourism.data;

import java.util.List;
import java.util.Map;

/**
 * 导览信息：名称和若干条 title/desc
 */
public class GuideObject {
	private String name;
	private List<Map<String, String>> sub;

	public GuideObject(String name, List<Map<String, String>> sub) {
		this.name = name;
		this.sub = sub;
	}
}
