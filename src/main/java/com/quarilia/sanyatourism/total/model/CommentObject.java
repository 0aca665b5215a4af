/*
 * Serializable value holder for one comment, whose constructor decodes the text once and whose
 * getters only read fields.
 */
package com.quarilia.sanyatourism.total.model;

import java.io.Serializable;

public class CommentObject implements Serializable
{
	private static final long serialVersionUID = 4857796654944419884L;
	private int comment_id;
	private int user_id;
	private String comment_desc;
	private long time;
	private String image;
	private String user_phone;
	private String user_name;
	
	public CommentObject(int comment_id, int user_id, String desc,
			long time,String image,String user_phone,String user_name)
	{
		super();
		this.comment_id = comment_id;
		this.user_id = user_id;
		// Turns the encoded markers back into line breaks, "#*" to a carriage return and then "#7"
		// to a newline, so "a#*#7b" becomes "a\r\nb". A null desc throws a NullPointerException
		// here.
		this.comment_desc = desc.replace("#*", "\r").replace("#7", "\n");
		this.time = time;
		this.image=image;
		this.user_phone=user_phone;
		this.user_name=user_name;
	}

	public int getComment_id()
	{
		return comment_id;
	}

	public int getUser_id()
	{
		return user_id;
	}

	public String getComment_desc()
	{
		return comment_desc;
	}

	public long getTime()
	{
		return time;
	}

	public String getImage() {
		return image;
	}

	public String getUser_phone() {
		return user_phone;
	}

	public String getUser_name() {
		return user_name;
	}
	
}
