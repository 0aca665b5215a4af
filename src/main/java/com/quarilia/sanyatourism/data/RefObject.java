/*
 * Serializable record of a named, typed resource URL, with empty-string and -1 defaults.
 */
package com.quarilia.sanyatourism.data;

import java.io.Serializable;

public class RefObject implements Serializable{

	private static final long		serialVersionUID	= 6683235205844226265L;
	public String name = "";
	public int type = -1;		//资源的分类类型
	public String url = "";
}
