/*
 * Serializable record of one travel route: its note, name, length, tip, key points, whether it is
 * in China, counts, labels and thumbnail md5. The constructor fills only these route fields. The
 * parent id and type, route type, route index and description are set afterwards through setters
 * and keep their defaults until then. getRoute_desc chooses between generated and stored text
 * according to the route type.
 */
package com.quarilia.sanyatourism.total.model;

import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RouteObject implements Serializable {
	private static final long serialVersionUID = 1987412404970943594L;
	private int id;
	private String route_line_note;					/*!< 路线备注 */
	private String name;							/*!< 路线名 */
	private int route_line_day_or_hour;					/*!< 路线天数 */
	private String route_line_tip;					/*!< 最佳季节 */
	private String route_line_address;					/*!< 路线要点 */
	private int is_china;							/*!< 是不是中国的 */
	private int collect_num;							/*!< 收藏数目 */
	private int recommend;							/*!< 推荐度 */
	private List<Map<String, String>> labelList;			/*!< 标签 */
	private String route_desc = "";					/*!< 路线显示描述 */

	/**
	 * -1 for both parent id and parent type means no parent has been set.
	 */
	private int iParentId = -1;									/*!< 父ID */
	private int iParentType = -1;									/*!< 父类型 */
	private int iRouteType = 0;			/*!< 路线类型 */

	/**
	 * Counts from 1 by default.
	 */
	private int iRouteSum = 1;										/*!< 第几个路线 */
	
	
	private int look_num;						/*!< 点击数 */
	private String thumb_file_md5;

	public RouteObject(int id, String route_line_note, String name,String route_line_extra, int route_line_day_or_hour, String route_line_tip,
			String route_line_address, int is_china, int collect_num, int recommend, int look_num,
			List<Map<String, String>> labelList, String thumb_file_md5) {
		super();
		this.id = id;
		this.route_line_note = route_line_note;
		this.name = name;
		this.route_line_day_or_hour = route_line_day_or_hour;
		this.route_line_tip = route_line_tip;
		this.route_line_address = route_line_address;
		this.is_china = is_china;
		this.collect_num = collect_num;
		this.recommend = recommend;
		this.look_num = look_num;
		this.labelList = labelList;
		this.thumb_file_md5 = thumb_file_md5;
	}

	public String getThumb_file_md5() {
		return thumb_file_md5;
	}

	public int getId() {
		return id;
	}

	public String getRoute_line_note() {
		return route_line_note;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the same md5 string as getThumb_file_md5.
	 */
	public String getThumb_file_id() {
		return thumb_file_md5;
	}

	/**
	 * Returns the day_or_hour field as it is stored.
	 */
	public int getRoute_line_day() {
		return route_line_day_or_hour;
	}

	public String getRoute_line_tip() {
		return route_line_tip;
	}

	public String getRoute_line_address() {
		return route_line_address;
	}

	public int getIs_china() {
		return is_china;
	}

	public int getCollect_num() {
		return collect_num;
	}

	public int getRecommend() {
		return recommend;
	}

	public List<Map<String, String>> getLabelList() {
		return labelList;
	}

	public void setParentId(int iParentId) {

		this.iParentId = iParentId;
	}


	public int getParentId() {
		return this.iParentId;
	}


	public void setParentType(int iParentType) {

		this.iParentType = iParentType;
	}


	public int getParentType() {
		return this.iParentType;
	}


	public void setRouteType(int iRouteType) {

		this.iRouteType = iRouteType;
	}

	public int getRouteType() {
		return this.iRouteType;
	}


	public String getRoute_desc() {
		// For route type 0 the text is built from localized strings: the day_num label, the day
		// count, the day label, a tab, the route_location label and the address. For example, 3
		// days gives label+"3"+label+tab+label+address.
		if(this.iRouteType == 0){
			OtherAppUtil.getLangStr("day_num");
			String str = OtherAppUtil.getLangStr("day_num")+this.getRoute_line_day()
					+OtherAppUtil.getLangStr("day")+ "\t" + OtherAppUtil.getLangStr("route_location") + this.getRoute_line_address();
			return str;
		}else{
			// Any other route type returns the stored description, which is "" until setRoute_desc
			// is called.
			return this.route_desc;
		}
	}

	public void setRoute_desc(String route_desc) {

		this.route_desc = route_desc;
	}

	public void setRouteSum(int iRouteSum) {

		this.iRouteSum = iRouteSum;
	}

	public int getRouteSum() {
		return this.iRouteSum;
	}

}
