package com.quarilia.sanyatourism.data;

/**
 * 站内搜索的结果
 *
 */
public class SearchLastCity {

	public int id = -1;		//id
	public int type = -1;		//资源的分类类型
	public String name = "";		//  名称 可能存在空
	public int score  =0;	//评分 
	public int collect_num = 0;	//收藏量   有可能不存在
	public int to_num = 0;	//去过 的人数
	public int thumb_file_id = 0;	//缩略图资源id
	
	public String thumb_file_md5 = "";	//缩略图md5
	
	public int parent_id = -1;		//父对象id
	public int parent_type = -1;		//父对象类型
	
	
	
}
