/*
 * A read-only pair of section title and text, set once in the constructor and serializable.
 */
package com.quarilia.sanyatourism.total.model;

import java.io.Serializable;

/**
 * 导览信息中的一段：标题和内容
 */
public class Sub implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String desc;

	public Sub(String title, String desc) {
		this.title = title;
		this.desc = desc;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}
}
