/*
 * Integer codes that identify each kind of object the app handles, such as city, scenic area,
 * spot, route, travel note, marker group and product.
 */
package com.quarilia.sanyatourism.total.model;

/**
 * 所有对象类型定义
 */
public class ObjectTypeIdList 
{
	/**
	 * Codes 0 to 13 run without gaps. Later groups start at 100 and 205, so the values are
	 * distinct but not contiguous.
	 */
	public final static int City = 0;
	public final static int COUNTRY = 1;
	public final static int Scene = 2;					/*!< 景区 */
	public final static int Spot = 3;						/*!< 景点 */
	public final static int TravelNote = 4;				/*!< 游记 */
	public final static int SceneRecommendRoute = 5;	/*!< 景区推荐活动 */
	public final static int Digest = 6;				/*!< 景区摘要 */
	public final static int CityRoute=7;					/*!< 城市路线 */
	public final static int CityRouteDay=8;				/*!< 城市路线天数 */
	public final static int SpotReference = 9;			/*!< 景点参考资料 */
	
	public final static int WebAddressQuoteCategory = 10;				/*!< 网址引用 分类*/
	public final static int DomesticTourRoute= 11;				/*!< 国内路线 */
	public final static int ForeignTourRoute= 12;				/*!< 国外路线 */
	public final static int RouteTour= 13;
	
	/**
	 * Codes from 100 upward form a range apart from the content types 0 to 13.
	 */
	public final static int	Continents= 100;
	
	public final static int MarkerGroupType = 101;
	public final static int MarkerGroupAlikeType = 102;
	public final static int MarkerGroupExploreType = 103;
	
	/**
	 * Gives the type of an object inside a category.
	 */
	public final static int SubObject =104;		//对应分类内object的  Type
	
	
	public final static int CommodSpot = 205;						/*!< 景点商品*/
	public final static int PeripherySpot = 206;						/*!< 周边商品*/
}
