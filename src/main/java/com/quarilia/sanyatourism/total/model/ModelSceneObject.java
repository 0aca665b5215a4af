/*
 * Carries one scene entry with the same fields as the city model, except that scene_id takes the
 * place of place; all values are set in the constructor and read through getters.
 */
package com.quarilia.sanyatourism.total.model;

import java.io.Serializable;

public class ModelSceneObject implements Serializable{

	private static final long serialVersionUID = -3548300543531495246L;
	
	private String name;
	private int city_id;
	private int scene_id;
	private int collect_num;
	private int to_num;
	private int score;
	private int thumb_file_id;
	private String thumb_file_md5;
	
	
	/**
	 * The int arguments come in a different order from the city constructor, with the counters
	 * before score and no place, so positional calls must be checked against this signature.
	 */
	public ModelSceneObject(String name,int city_id,int scene_id,int collect_num,int to_num,int score,int thumb_file_id,String thumb_file_md5){
		this.name =  name;
		this.city_id = city_id;
		this.scene_id = scene_id;
		this.collect_num =collect_num;
		this.to_num = to_num;
		this.score = score;
		this.thumb_file_id = thumb_file_id;
		this.thumb_file_md5 = thumb_file_md5;
	}

	public String getName() {
		return name;
	}

	public int getCity_id() {
		return city_id;
	}

	public int getScene_id() {
		return scene_id;
	}

	public int getCollect_num() {
		return collect_num;
	}

	public int getTo_num() {
		return to_num;
	}

	public int getScore() {
		return score;
	}

	public int getThumb_file_id() {
		return thumb_file_id;
	}
	
	/**
	 * Falls back to the thumbnail id as text when the md5 is null or empty; for example, id 7
	 * gives "7".
	 */
	public String getThumb_file_md5(){
		if(thumb_file_md5==null||thumb_file_md5.isEmpty()){
			return thumb_file_id+"";
		}
		return thumb_file_md5;
	}
	
}
