/*
 * Serializable record of one continent-level entry with a name, English country name, score and
 * collect count, built in one constructor call and read through getters.
 */
package com.quarilia.sanyatourism.total.model;

import java.io.Serializable;

public class ContinentObject implements Serializable
{
	private static final long serialVersionUID = 785061629785469029L;
	private String name;
	private String country_name_en;
	private int id;
	private int score;
	private int collect_num;
	private int thumb_file_id;
	private String thumb_file_md5;
	
	/**
	 * Prefers the stored digest, but if it is null or empty the thumbnail file id is returned as
	 * text instead, so id 7 yields "7" and callers always get a non-null key.
	 */
	public String getThumb_file_md5() {
		if (thumb_file_md5==null||thumb_file_md5.isEmpty())
			return ""+thumb_file_id;
			
		return thumb_file_md5;
	}
	
	
	public ContinentObject(String name, String country_name_en, int id,
			int score, int collect_num,int thumb_file_id,String thumb_file_md5)
	{
		super();
		this.name = name;
		this.country_name_en = country_name_en;
		this.id = id;
		this.score = score;
		this.collect_num = collect_num;
		this.thumb_file_id=thumb_file_id;
		this.thumb_file_md5=thumb_file_md5;
	}
	
	public String getName()
	{
		return name;
	}
	public String getCountry_name_en()
	{
		return country_name_en;
	}
	public int getId()
	{
		return id;
	}
	public int getScore()
	{
		return score;
	}
	public int getCollect_num()
	{
		return collect_num;
	}

	public int getThumb_file_id() {
		return thumb_file_id;
	}

	
}
