/*
 * Carries one city entry for display: its name, ids, place, score, the collect_num and to_num
 * counters and a thumbnail reference, all fixed at construction and exposed through getters.
 */
package com.quarilia.sanyatourism.total.model;

import java.io.Serializable;

public class ModelCityObject implements Serializable{
	private static final long serialVersionUID = -9123409911065268193L;
	
	private String name;
	private int city_id;
	private int place;
	private int score;
	private int collect_num;
	private int to_num;
	private int thumb_file_id;
	private String thumb_file_md5;
	
	
	public ModelCityObject(String name,int city_id,int place,int score,int collect_num,int to_num,int thumb_file_id,String thumb_file_md5){
		this.name =  name;
		this.city_id = city_id;
		this.place = place;
		this.score = score;
		this.collect_num =collect_num;
		this.to_num = to_num;
		this.thumb_file_id = thumb_file_id;
		this.thumb_file_md5 = thumb_file_md5;
	}


	public String getName() {
		return name;
	}


	public int getCity_id() {
		return city_id;
	}


	public int getPlace() {
		return place;
	}


	public int getScore() {
		return score;
	}


	public int getCollect_num() {
		return collect_num;
	}


	public int getTo_num() {
		return to_num;
	}


	public int getThumb_file_id() {
		return thumb_file_id;
	}
	
	/**
	 * Gives a key for the thumbnail: the stored md5 when it is non-empty, otherwise the thumbnail
	 * id as decimal text, so a null or empty md5 with id 42 yields "42".
	 */
	public String getThumb_file_md5(){
		if(thumb_file_md5==null||thumb_file_md5.isEmpty()){
			return thumb_file_id+"";
		}
		return thumb_file_md5;
	}
	
	

}
