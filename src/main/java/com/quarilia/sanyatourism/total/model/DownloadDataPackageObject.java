/*
 * Holds one downloadable data package: its name, id, type, sizes, optional coordinates and child
 * packages, plus counts and a score used to order packages. The size getters report anything under
 * 100000 as 0, while the fields keep the raw values. Equality compares the strings from toString,
 * which are built from name, id, type, audiosize and datasize. compareTo sorts packages by
 * audio_num, then complex_num, then score, each from largest to smallest.
 */
package com.quarilia.sanyatourism.total.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadDataPackageObject implements Serializable ,Comparable<DownloadDataPackageObject>{
	
	public final static int TYPE_A =1;
	public final static int TYPE_B =2;
	
	private static final long serialVersionUID = -8810300077551101254L;
	/**
	 * 下载类型
	 * */
	public int downloadType;
	/**
	 * 下载采用的活动风格
	 * */
	public int ActivityStyleType;
	/**
	 * 下载的封面图
	 * */
	public String thumb_file_md5;
	/**
	 * 下载的语音文件
	 * */
	public String audio_file_md5;
	/**
	 * 本景区影音数量
	 * */
	public int audio_num = 0;
	/**
	 * 本景区可玩总数
	 * */
	public int complex_num = 0;
	/**
	 * 本景区五星点评为了比较排序使用
	 * */
	public double score = 0;
	
	/**
	 * Starts as an empty list, and setSub replaces it. getSub hands back this same list, so a
	 * caller that adds to it changes this object's children.
	 */
	private List<DownloadDataPackageObject> sub = new ArrayList<DownloadDataPackageObject>(); ;
	
	
	public DownloadDataPackageObject(){
		
	}
	
	/**
	 * 处理有坐标数据的
	 * */
	public DownloadDataPackageObject(String name,int id,int type,long allaudiosize,long audiosize,long datasize,double lat,double lng){
		// This constructor takes allaudiosize before audiosize, which is the reverse of the
		// six-argument constructor's order.
		this.name =name;
		this.id = id;
		this.type = type;
		this.audiosize = audiosize;
		this.allaudiosize = allaudiosize;
		this.datasize = datasize;
		this.lat =lat;
		this.lng = lng;
	}
	
	/**
	 * Leaves lat and lng at 0, so packages made here report no coordinates.
	 */
	public DownloadDataPackageObject(String name,int id,int type,long audiosize,long allaudiosize,long datasize){
		this.name =name;
		this.id = id;
		this.type = type;
		this.audiosize = audiosize;
		this.allaudiosize = allaudiosize;
		this.datasize = datasize;
	}
	
	
	/** 对象类型，默认为1 **/
	private int objectType = 1;
	
	public int getObjectType() {
		return objectType;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}
	
	private double lat=0;
	private double lng=0;
	
	public String name;
	public int id;
	public int type;
	
	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}
	
	public double getLat(){
		return this.lat;
	}
	
	public double getLng(){
		return this.lng;
	}
	
	/**
	 * 该景点的数据包文件的大小
	 * */
	private long audiosize;
	
	/**
	 * 该景点的所有影音文件的大小总和
	 * */
	private long allaudiosize;
	
	
	
	public void setAudiosize(long audiosize){
		this.audiosize = audiosize;
	}
	

	/**
	 * 返回数据包文件大小，在100K一下都算0
	 * */
	public long getAudiosize(){
		// Sizes under the threshold read as zero, for example 99999 gives 0 and 100000 gives
		// 100000. The stored field is unchanged.
		if(audiosize<100000){
			return 0;
		}
		return audiosize;
	}
	
	
	/**
	 * 返回该景点所有影音文件大小，小于100K返回0；
	 * */
	public long getAllaudiosize(){
		if(allaudiosize<100000){
			return 0;
		}
		return allaudiosize;
	}
	
	
	private long datasize;
	
	public long getDatasize() {
		return datasize;
	}

	public void setDatasize(long datasize) {
		this.datasize = datasize;
	}

	/**
	 *  判断两个对象是否相等。
	 * @param o Object。要比较的另一个对象。
	 * @return boolean。true：相等；false：不等。
	 */
	public boolean equals(Object o)
	{
		if(o instanceof DownloadDataPackageObject)
		{
			// Compares only the fields that toString concatenates. allaudiosize, coordinates,
			// counts, score and sub play no part.
			if(this.toString().equals(o.toString()))
			{
				return true;
			}
			else		{
				return false;
			}
		}
		else
		{
			return false;
		}


		
	}
	

	/** 转换成字符串。
	 * @return String，转换后的字符串。
	 */
	public String toString()
	{
		// Uses the raw audiosize field, not the thresholded getter, so two small sizes that both
		// read as 0 still make different strings.
		return name+id+type+audiosize+datasize;
	}

	public List<DownloadDataPackageObject> getSub() {
		return sub;
	}

	public void setSub(List<DownloadDataPackageObject> sub) {
		this.sub = sub;
	}

	@Override
	public int compareTo(DownloadDataPackageObject another) {
		// A larger count returns -1, so it sorts first. For example, audio_num 5 against 3 gives
		// -1, and complex_num breaks ties on audio_num.
		if(this.audio_num >another.audio_num)
			return -1;
		else if (this.audio_num<another.audio_num)
			return 1;
		else if(this.complex_num >another.complex_num)
			return -1;
		else if(this.complex_num<another.complex_num)
			return 1;
		else{
			// A higher score sorts first. The method returns 0 only when both counts and the score
			// are all equal.
			if(this.score<another.score)
				return 1;
			else if(this.score == another.score)
				return 0;
			else
				return -1;
		}
	}
	
	
	
}
