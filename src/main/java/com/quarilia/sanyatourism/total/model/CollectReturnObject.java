/*
 * Immutable serializable record of one collected item. The constructor sets every field once and
 * the getters read them back, except the thumbnail key getter, which falls back to the image file
 * id when no digest is present.
 */
package com.quarilia.sanyatourism.total.model;

import java.io.Serializable;

public class CollectReturnObject implements Serializable
{
	private static final long serialVersionUID = 2437950833665586718L;
	private int collect_id;
	private int user_id;
	private int object_type_id;
	private String name = "";
	private int thumb_image_file_id = -1;
	private int complex_id;
	private String thumb_file_md5="";
	
	public CollectReturnObject(int collect_id, int user_id,
			int object_type_id, String name, int thumb_image_file_id,
			int complex_id,String thumb_file_md5)
	{
		super();
		this.collect_id = collect_id;
		this.user_id = user_id;
		this.object_type_id = object_type_id;
		this.name = name;
		this.thumb_image_file_id = thumb_image_file_id;
		this.complex_id = complex_id;
		this.thumb_file_md5=thumb_file_md5;
	}
	
	/**
	 * Returns the stored digest when it is non-null and non-empty, otherwise the image file id as
	 * text, so a null digest with id 42 gives "42" and id -1 gives "-1".
	 */
	public String getThumb_file_md5() {
		if (thumb_file_md5==null||thumb_file_md5.isEmpty())
			return ""+thumb_image_file_id;
			
		return thumb_file_md5;
	}

	public int getCollect_id()
	{
		return collect_id;
	}

	public int getUser_id()
	{
		return user_id;
	}

	public int getObject_type_id()
	{
		return object_type_id;
	}

	public int getComplex_id()
	{
		return complex_id;
	}

	public String getName()
	{
		return name;
	}
	
	public int getThumb_image_file_id()
	{
		return thumb_image_file_id;
	}
}
