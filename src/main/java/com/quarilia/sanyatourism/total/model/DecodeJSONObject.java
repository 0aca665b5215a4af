/*
 * Turns JSON arrays returned by the server into lists of the app's model objects, one public
 * decoder per record kind. Most decoders walk the array, read each field by key, turn numeric
 * strings into ints through DataLoad.getIntVal, and keep a record only when every required value
 * is non-null and not -1. Some decoders hand each element to a per-object helper that catches its
 * own errors and returns null, so one bad element is skipped. Others wrap the whole loop in one
 * try block, so the first bad element ends decoding and only the records built before it are
 * returned. Offline-package and continent data are trees, decoded through nested "sub" arrays.
 */
package com.quarilia.sanyatourism.total.model;

import android.util.Log;

import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.JsonTextProcess;
import com.quarilia.sanyatourism.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.quarilia.sanyatourism.newmodule.objects.ContinentJSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecodeJSONObject {
	
	/**
	 * @param json
	 * @return
	 * 解析JsonObject的头条推荐栏目
	 */
	public static List<TopRecommendObject> decodeTopRecommendObject(JSONArray json){
		List<TopRecommendObject> list = new ArrayList<TopRecommendObject>();
		
		// The single try around the loop means a missing key in any element throws out of the
		// loop, and the records decoded before it are still returned.
		try{
			for(int i=0;i<json.length();i++){
				JSONObject obj = json.getJSONObject(i);
				String id = obj.getString("id");
				int type = DataLoad.getIntVal(obj.getString("type"));
				String image = obj.getString("image");
				String desc = JsonTextProcess.specialCharParse(obj.getString("desc"));
				// A type of -1 is treated as missing, so such an entry is left out rather than
				// stored with a bad type.
				if(id != null && type != -1 && image != null && desc != null){
					TopRecommendObject object = new TopRecommendObject();
					object.id = id;
					object.desc = desc;
					object.image = image;
					object.type = type;
					list.add(object);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * @param json
	 * @return
	 * 景点JSONObject解析
	 */
	public static List<ModelSceneObject> decodeSceneObject(JSONArray json){
		List<ModelSceneObject> objects = new ArrayList<ModelSceneObject>();
		try{
			// A failure here only happens when the element itself is not an object, and it stops
			// the loop; field errors inside an element are handled by getSceneObject.
			for(int i=0;i<json.length();i++){
				JSONObject obj = json.getJSONObject(i);
				ModelSceneObject object = getSceneObject(obj);
				if(object != null){
					objects.add(object);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return objects;
	}
	
	public static ModelSceneObject getSceneObject(JSONObject json){
		// Every field starts at its "missing" value (null or -1), so if a key throws partway
		// through, all later fields keep that value and the check below rejects the record.
		String name = null;
		int cityId = -1;
		int sceneId = -1;
		int collectNum = -1;
		int toNum = -1;
		int score = -1;
		int thumbFileId = -1;
		String thumbFileMd5 = null;
		try{
			name = json.getString("name");
			cityId = DataLoad.getIntVal(json.getString("city_id"));
			sceneId = DataLoad.getIntVal(json.getString("scene_id"));
			collectNum = DataLoad.getIntVal(json.getString("collect_num"));
			toNum = DataLoad.getIntVal(json.getString("to_num"));
			score = DataLoad.getIntVal(json.getString("score"));
			thumbFileId = DataLoad.getIntVal(json.getString("thumb_file_id"));
			// The md5 is read last and is not part of the null check, so an element that lacks
			// only "thumb_file_md5" still yields an object, with a null md5.
			thumbFileMd5 = json.getString("thumb_file_md5");
		}catch(JSONException e){
			Log.e("devtag", DecodeJSONObject.class.getSimpleName() + "-> getSceneObject 方法报错");
		}
		if(name != null && cityId != -1 && sceneId != -1 && collectNum != -1  && toNum != -1 && score != -1 && thumbFileId != -1){
			return new ModelSceneObject(name, cityId, sceneId, collectNum, toNum, score, thumbFileId, thumbFileMd5);
		}
		// Returning null lets decodeSceneObject skip this element and carry on with the rest.
		return null;
	}
	
	/**
	 * @param json
	 * @return
	 * 城市
	 */
	public static List<ModelCityObject> decodeCityObject(JSONArray json){
		List<ModelCityObject> objects = new ArrayList<ModelCityObject>();
		try{
			for(int i=0;i<json.length();i++){
				JSONObject obj = json.getJSONObject(i);
				// getCityObject returns null for an incomplete element, which is dropped here
				// without stopping the loop.
				ModelCityObject object = getCityObject(obj);
				if(object != null){
					objects.add(object);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return objects;
	}
	
	public static ModelCityObject getCityObject(JSONObject json){
		String name = null;
		// As in getSceneObject, the -1 and null starting values let a partial read fail the check
		// below instead of producing a half-filled city.
		int cityId = -1;
		int place = -1;
		int score = -1;
		int collectNum = -1;
		int toNum = -1;
		int thumbFileId = -1;
		String thumbFileMd5 = null;
		try{
			name = json.getString("name");
			cityId = DataLoad.getIntVal(json.getString("city_id"));
			place = DataLoad.getIntVal(json.getString("place"));
			score = DataLoad.getIntVal(json.getString("score"));
			collectNum = DataLoad.getIntVal(json.getString("collect_num"));
			toNum = DataLoad.getIntVal(json.getString("to_num"));
			thumbFileId = DataLoad.getIntVal(json.getString("thumb_file_id"));
			thumbFileMd5 = json.getString("thumb_file_md5");
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		// thumbFileMd5 is left out of this check, so it may be null on a returned city.
		if(name != null && cityId != -1 && place != -1 && score != -1  && collectNum != -1 && toNum != -1 && thumbFileId != -1 ){
			return new ModelCityObject(name, cityId, place, score, collectNum, toNum, thumbFileId,thumbFileMd5);
		}
		return null;
	}
	
	/**
	 * @param json
	 * 主题玩法JsonArray解析
	 */
	public static List<ThemePlayObject> decodeThemePlayObejct(JSONArray json){
		List<ThemePlayObject> objects = new ArrayList<ThemePlayObject>();
		try{
			for(int i=0;i<json.length();i++){
				JSONObject obj0 = json.getJSONObject(i);
				String name = obj0.getString("name");
				String thumb_file_md5 = obj0.getString("thumb_file_md5");
				// num, type and image are all read as ints, and -1 marks each as missing in the
				// filter below.
				int num = DataLoad.getIntVal(obj0.getString("num"));
				int type = DataLoad.getIntVal(obj0.getString("type"));
				int image = DataLoad.getIntVal(obj0.getString("image"));
				// image must be present and not -1 for the entry to be kept, yet its value is not
				// copied onto the ThemePlayObject.
				if(name != null && num != -1 && type != -1 && image != -1){
					ThemePlayObject object = new ThemePlayObject();
					object.name = name;
					object.num = num;
					object.type = type;
					object.thumb_file_md5 = thumb_file_md5;
					objects.add(object);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return objects;
	}
	
	/**
	 * @param json
	 * @return
	 * JSONArray JavaBean 路线目录表
	 */
	public static List<RouteObject> decodeRouteObejct(JSONArray json){
		List<RouteObject> objects = new ArrayList<RouteObject>();
		try{
			for(int i=0;i<json.length();i++){
				JSONObject obj = json.getJSONObject(i);
				int id = DataLoad.getIntVal(obj.getString("id"));
				String route_line_note = obj.getString("route_line_note");
				String name = obj.getString("name");
				String thumb_file_id = obj.getString("thumb_file_id");
				int route_line_day = DataLoad.getIntVal(obj.getString("route_line_day"));
				String route_line_tip = obj.getString("route_line_tip");
				String route_line_address = obj.getString("route_line_address");
				int is_china = DataLoad.getIntVal(obj.getString("is_china"));
				int collect_num = DataLoad.getIntVal(obj.getString("collect_num"));
				int recommend = DataLoad.getIntVal(obj.getString("recommend"));
				int look_num = DataLoad.getIntVal(obj.getString("look_num"));
				String thumb_file_md5 = obj.getString("thumb_file_md5");
				// getJSONArray throws when "labelList" is absent, which ends the whole route loop,
				// so every route needs this key even if it is empty.
				JSONArray labelList = obj.getJSONArray("labelList");
				List<Map<String,String>> list = new ArrayList<Map<String,String>>();
				if(labelList != null && labelList.length() > 0){
					for(int i1=0;i1<labelList.length();i1++){
						JSONObject tem = labelList.getJSONObject(i1);
						
						// Each label is rebuilt from the object's text form: the outer braces are
						// cut off, quotes removed and the rest split on colons. For
						// {"food":"rice"} this gives "food:rice", then ["food","rice"].
						String[] texts = tem.toString().substring(1, tem.toString().length() - 1).replace("\"", "").split(":");

						String key=null;
						String value=null;
						// Only a label with exactly two parts is kept. An object with two keys,
						// such as {"a":"1","b":"2"}, becomes "a:1,b:2" and splits into three
						// parts, and a value holding a colon splits too far, so both are dropped.
						if(texts.length == 2){
							key = texts[0];
							value = texts[1];
						}
						if(key!=null&&value!=null){
							// Each label gets its own one-entry map, so the list keeps the labels'
							// order and allows repeated keys.
							Map<String,String> map = new HashMap<String,String>();
							map.put(key, value);
							list.add(map);
						}
						
					}
				}
				// thumb_file_md5 and the label list are not checked, so a route can be kept with a
				// null md5 or no labels.
				if(id != -1 && route_line_note != null && name != null && thumb_file_id != null
						&& route_line_day != -1 && route_line_tip != null && route_line_address != null
						&& is_china != -1 && collect_num != -1 && recommend != -1 && look_num != -1){
					RouteObject object = new RouteObject(id, route_line_note, name, thumb_file_id, 
							route_line_day, route_line_tip, route_line_address, is_china, collect_num, 
							recommend, look_num,list,thumb_file_md5);
					objects.add(object);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return objects;
	}
	
	/**
	 * @param json
	 * @return
	 * JSONArray转Bean
	 */
	public static List<CommentObject> decodeCommentObject(JSONArray json){
		List<CommentObject> objects = new ArrayList<CommentObject>();
		
		try{
			for(int i=0;i<json.length();i++){
				JSONObject obj = json.getJSONObject(i);
				int comment_id = DataLoad.getIntVal(obj.getString("comment_id"));
				int user_id = DataLoad.getIntVal(obj.getString("user_id"));
				String comment_desc = obj.getString("comment_desc");
				// Long.parseLong throws NumberFormatException on a non-numeric time; that is
				// caught outside the loop, so it also ends decoding at that element.
				long time = Long.parseLong(obj.getString("time"));
				String image = obj.getString("image");
				String user_phone = obj.getString("user_phone");
				String user_name = obj.getString("user_name");
				// The time != -1 test only rejects a literal "-1" from the server, since parseLong
				// throws rather than returning -1 on bad text.
				if(comment_id != -1 && user_id != -1 && comment_desc != null && time != -1 
						&& image != null && user_phone != null && user_name != null){
					CommentObject object = new CommentObject(comment_id, user_id, comment_desc, time, 
							image, user_phone, user_name);
					objects.add(object);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		
		return objects;
	}
	
	/**
	 * @param json
	 * @return
	 * JSONArray 转 LineParamObject
	 */
	public static List<LineParamObject> decodeLineParamObject(JSONArray json){
		List<LineParamObject> list = new ArrayList<LineParamObject>();
		try{
			for(int i=0;i<json.length();i++){
				// A fresh spot list is made for each day so spots never carry over from one day to
				// the next.
				List<ModelSpotObject> spotlist = new ArrayList<ModelSpotObject>();
				JSONObject param = json.getJSONObject(i);
				int day_id = DataLoad.getIntVal(param.getString("day_id"));
				int day_sort_id = DataLoad.getIntVal(param.getString("day_sort_id"));
				String day_title = JsonTextProcess.specialCharParse(param.getString("day_title"));
				String day_note = JsonTextProcess.specialCharParse(param.getString("day_note"));
				String day_tip = JsonTextProcess.specialCharParse(param.getString("day_tip"));
				int route_line_id = DataLoad.getIntVal(param.getString("route_line_id"));
				int thumb_file_id = DataLoad.getIntVal(param.getString("thumb_file_id"));
				// A missing "spotList" throws and, through the catch of Exception below, ends
				// decoding of all later days.
				JSONArray array = param.getJSONArray("spotList");
				
				if(array != null && array.length() > 0){
					for(int i1=0;i1<array.length();i1++){
						JSONObject obj = array.getJSONObject(i1);
						int complex_id = DataLoad.getIntVal(obj.getString("complex_id"));
						int day_id_temp = DataLoad.getIntVal(obj.getString("day_id"));
						int sort_id_temp = DataLoad.getIntVal(obj.getString("sort_id"));
						String name_tem = JsonTextProcess.specialCharParse(obj.getString("name"));
						String desc_tem = JsonTextProcess.specialCharParse(obj.getString("desc"));
						int thumb_file_id_tem = DataLoad.getIntVal(obj.getString("thumb_file_id"));
						// lat and lng are parsed with Double.parseDouble, so a non-numeric value
						// throws and ends the outer loop as well.
						double lat = Double.parseDouble(obj.getString("lat"));
						double lng = Double.parseDouble(obj.getString("lng"));
						int object_type_id = DataLoad.getIntVal(obj.getString("object_type_id"));
						// Logs each spot's object type id while decoding.
						Log.e("devtag", "->" + object_type_id);
						String thumb_file_md5 = null;
						// The md5 is optional per spot: its own try block swallows the error and
						// leaves it null, so a spot without "thumb_file_md5" is still kept.
						try{
							thumb_file_md5 = obj.getString("thumb_file_md5");
						}catch(Exception e){
						}
						
						// A spot at exactly -1 latitude or longitude is filtered out, the same as
						// any other field at -1.
						if(complex_id != -1 && day_id_temp != -1 && sort_id_temp != -1 && name_tem != null && desc_tem != null && thumb_file_id_tem != -1 && lat != -1 && lng != -1 && object_type_id != -1){
							ModelSpotObject spot = new ModelSpotObject(complex_id, day_id_temp, sort_id_temp, 
									name_tem, desc_tem, thumb_file_id_tem, lat, lng,object_type_id,thumb_file_md5);
							spotlist.add(spot);
						}
					}
				}
				
				// A day is kept even when none of its spots passed the filter; it then holds an
				// empty spot list.
				if(day_id != -1 && day_sort_id != -1 && day_title != null 
						&& day_note != null && day_tip != null 
						&& route_line_id != -1 && thumb_file_id != -1){
					LineParamObject object = new LineParamObject(day_id, day_sort_id, day_title, 
							day_note, day_tip, route_line_id, thumb_file_id, spotlist);
					list.add(object);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;}
	
	/**
	 * @param json
	 * @return
	 * 收藏返回的JsonArray解析
	 */
	public static List<CollectReturnObject> decodeCollectReturnObject(JSONArray json){
		List<CollectReturnObject> arrays = new ArrayList<CollectReturnObject>();
		
		try {
			for(int i=0;i<json.length();i++){
				JSONObject collectJsonObj = json.getJSONObject(i);
				// Each element is decoded by getCollectReturnObject, which returns null on any
				// error, so a bad record is skipped and the loop carries on.
				CollectReturnObject collect = getCollectReturnObject(collectJsonObj);
				if(collect != null){
					arrays.add(collect);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrays;
	}
	
	public static CollectReturnObject getCollectReturnObject(JSONObject json){
		CollectReturnObject object = null;
		// Logs the raw JSON of every collect record before it is decoded.
		Log.e("devtag6", json.toString());
		try {
			// getInt reads a JSON number or a numeric string; a missing or non-numeric value
			// throws, and the catch returns null.
			int collect_id = json.getInt("collect_id");
			int user_id = json.getInt("user_id");
			int object_type_id = json.getInt("object_type_id");
			String name = json.getString("name");
			int thumb_image_file_id = json.getInt("thumb_image_file_id");
			int complex_id = json.getInt("complex_id");
			String thumb_file_md5 = json.getString("thumb_file_md5");
			
			// collect_id and thumb_file_md5 are not checked, so only the other five values decide
			// whether the object is built.
			if(user_id != -1 && object_type_id != -1 && name != null && thumb_image_file_id != -1 && complex_id != -1){
				object = new CollectReturnObject(collect_id, user_id, object_type_id, name, thumb_image_file_id, complex_id,thumb_file_md5);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * 离线数据包全局列表返回
	 * @param json
	 * @return
	 */
	public static DownloadDataPackageObject getDownloadDataPackageObject(JSONArray json){
		DownloadDataPackageObject packageObject = null;
		JSONObject root = null;
		try {
			 // Only the first element of the array is used, as the root package; an empty array
			 // throws here and the method returns null.
			 root = json.getJSONObject(0);
			 // With a JSONObject argument this calls the private overload below, not this method
			 // again.
			 packageObject = getDownloadDataPackageObject(root);
		} catch (JSONException e1) {
			Log.e("getDownloadDataPackag", JSONException.class.getSimpleName());
		}
		// Children are read only when the root decoded, so a bad root never returns a bare child
		// list.
		if(packageObject!=null){
			try {
				// isNull is true both for an absent key and for a JSON null, so either case leaves
				// the root without children.
				if(root!=null&&!root.isNull("sub")){
					JSONArray sub = root.getJSONArray("sub");
					if(sub.length() > 0){
						List<DownloadDataPackageObject> arrays = new ArrayList<DownloadDataPackageObject>();
						
						for(int i=0;i<sub.length();i++){
							JSONObject jsonObject = sub.getJSONObject(i);
							// A child that fails to decode comes back as null and is left out,
							// while its siblings are still kept.
							DownloadDataPackageObject dataPackageObject = getDownloadDataPackageObject(jsonObject);
							if(dataPackageObject != null){
								arrays.add(dataPackageObject);
							}
						}
						
						// setSub is called only when at least one child decoded, so an empty or
						// all-bad "sub" leaves the root's sub as it was built.
						if(arrays.size() > 0){
							packageObject.setSub(arrays);
						}
					}
				}
			} catch (JSONException e) {
				// An error while reading children is logged and the root is still returned, with
				// no children attached.
				Log.e("getDownloadDataPack", JSONException.class.getSimpleName());
				e.printStackTrace();
			}
		}
		return packageObject;
	}
	
	private static DownloadDataPackageObject getDownloadDataPackageObject(JSONObject jsonObject){
		DownloadDataPackageObject object = null;
		try {
			String name = jsonObject.getString("name");
			int id = DataLoad.getIntVal(jsonObject.getString("id"));
			int type = DataLoad.getIntVal(jsonObject.getString("type"));
			// The three sizes are parsed with Long.parseLong; a non-numeric value throws
			// NumberFormatException, which is caught below and makes the method return null.
			long audiosize = Long.parseLong(jsonObject.getString("audiosize"));
			long allaudiosize = Long.parseLong(jsonObject.getString("allaudiosize"));
			long datasize = Long.parseLong(jsonObject.getString("datasize"));
			// lat and lng default to -1 and are parsed only when present and not null, so a
			// package without coordinates still decodes.
			double lat = -1;
			double lng = -1;
			if(!jsonObject.isNull("lat")){
				lat = Double.parseDouble(jsonObject.getString("lat"));
			}
			if(!jsonObject.isNull("lng")){
				lng = Double.parseDouble(jsonObject.getString("lng"));
			}
			
			// allaudiosize and the coordinates are not checked; for example a package with no
			// "lat" key is kept with lat -1.
			if(name != null && id != -1 && type != -1 && audiosize != -1 && datasize != -1){
				object = new DownloadDataPackageObject(name, id, type, allaudiosize, audiosize, datasize, lat, lng);
				// These four fields are optional and are set only when present. A JSONException
				// here, after the object exists, is caught below, but the object is still returned
				// with the fields set up to that point.
				if(!jsonObject.isNull("thumb_file_md5")){
					object.thumb_file_md5 = jsonObject.getString("thumb_file_md5");
				}
				if(!jsonObject.isNull("audio_num")){
					object.audio_num = DataLoad.getIntVal(jsonObject.getString("audio_num"));
				}
				if(!jsonObject.isNull("complex_num")){
					object.complex_num = DataLoad.getIntVal(jsonObject.getString("complex_num"));
				}
				if(!jsonObject.isNull("audio_file_md5")){
					object.audio_file_md5 = jsonObject.getString("audio_file_md5");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	public static List<SearchResultObject> decodeSearchResultObjects(JSONArray json){
		List<SearchResultObject> result = new ArrayList<SearchResultObject>();
		for(int i=0;i<json.length();i++){
			// The try is inside the loop, so a bad element is logged with its index and skipped,
			// and the rest of the array is still decoded.
			try {
				JSONObject tempJsonObject = json.getJSONObject(i);
				int id = tempJsonObject.getInt("id");
				int type = tempJsonObject.getInt("type");
				String name = tempJsonObject.getString("name");
				String typeName = tempJsonObject.getString("typeName");
				int parent_id = tempJsonObject.getInt("parent_id");
				int parent_type = tempJsonObject.getInt("parent_type");
				String parentName = tempJsonObject.getString("parentName");
				// No field is filtered against -1 or null here: any element that has all seven
				// keys becomes a result.
				SearchResultObject r = new SearchResultObject(type, id, name, typeName, parent_id, parent_type, parentName);
				result.add(r);
			} catch (JSONException e) {
				Log.e("decodeSearchResultObjects", JSONException.class.getSimpleName() + "@:lengthOf" + i);
			}
		}
		
		return result;
	}
	
	/**
	 * @param json
	 * @return
	 * 搜索，自动推荐列表解析
	 */
	public static List<RecommendObject> decodeRecommendObject(JSONArray json){
		List<RecommendObject> list = new ArrayList<RecommendObject>();
		for(int i=0;i<json.length();i++){
			// As in decodeSearchResultObjects, each element has its own try, so one bad entry is
			// skipped without losing the others.
			try {
				JSONObject tempObj = json.getJSONObject(i);
				int id = tempObj.getInt("id");
				int type = tempObj.getInt("type");
				String name = tempObj.getString("name");
				// score and thumb_file_id are kept as strings, while the counts are read as ints.
				String score = tempObj.getString("score");
				int collect_num = tempObj.getInt("collect_num");
				int to_num = tempObj.getInt("to_num");
				String thumb_file_id = tempObj.getString("thumb_file_id");
				String thumb_file_md5 = tempObj.getString("thumb_file_md5");
				RecommendObject object = new RecommendObject();
				object.id = id;
				object.type = type;
				object.name = name;
				object.score = score;
				object.collect_num = collect_num;
				object.to_num = to_num;
				object.thumb_file_id = thumb_file_id;
				object.thumb_file_md5 = thumb_file_md5;
				list.add(object);
			} catch (JSONException e) {
				Log.e("decodeRecommendObject", JSONException.class.getSimpleName() + "@:lengthOf" + i);
			}
		}
		return list;
	}
	
	public static List<ContinentJSONObject> decodeContinentJSONObjects(JSONArray json) {
		// Unlike the other list decoders, this returns null for a null or empty array rather than
		// an empty list.
		if(json != null && json.length() > 0){
			List<ContinentJSONObject> continentList = new ArrayList<ContinentJSONObject>();
			for(int i=0;i<json.length();i++){
				// A JSONException anywhere in an element, including in its "sub" array, drops that
				// whole continent silently and the loop moves on.
				try {
					JSONObject tempJSONObject = json.getJSONObject(i);
					ContinentJSONObject c = new ContinentJSONObject();
					c.name = tempJSONObject.getString("name");
					c.complex_id = tempJSONObject.getInt("complex_id");
					c.object_type_id = tempJSONObject.getInt("object_type_id");
					if(!tempJSONObject.isNull("sub")){
						c.sub = new ArrayList<CityOrCountryVoiceJSONObject>();
						JSONArray tempJSONArray = tempJSONObject.getJSONArray("sub");
						for(int j=0; j<tempJSONArray.length();j++){
							JSONObject jo = tempJSONArray.getJSONObject(j);
							// The helper fills in what it can and returns the object even after a
							// read error, so a child with a missing key is still added with
							// default values in its later fields.
							CityOrCountryVoiceJSONObject cc = JSONObjectToCityOrCountryVoiceJSONObject(jo);
							c.sub.add(cc);
						}
					}
					
					continentList.add(c);
				} catch (JSONException e) {
				}
			}
			return continentList;
		}
		return null;
	}
	
	/**
	 * Decodes one city or country node and, by calling itself on each entry of "sub", every level
	 * beneath it, to any depth.
	 */
	private static CityOrCountryVoiceJSONObject JSONObjectToCityOrCountryVoiceJSONObject(JSONObject json){
		if(json != null){
			CityOrCountryVoiceJSONObject cc = new CityOrCountryVoiceJSONObject();
			try {
				cc.name = json.getString("name");
				cc.name_en = json.getString("name_en");
				cc.score_value = json.getInt("score_value");
				cc.thumb_md5 = json.getString("thumb_md5");
				cc.complex_id = json.getInt("complex_id");
				cc.object_type_id = json.getInt("object_type_id");
				// A child list is made only when "sub" is present and not null, so a node without
				// children keeps whatever sub value the object starts with.
				if(!json.isNull("sub")){
					cc.sub = new ArrayList<CityOrCountryVoiceJSONObject>();
					JSONArray tempJSONArray = json.getJSONArray("sub");
					for(int i=0; i<tempJSONArray.length();i++){
						CityOrCountryVoiceJSONObject tempJSONObject = JSONObjectToCityOrCountryVoiceJSONObject(tempJSONArray.getJSONObject(i));
						cc.sub.add(tempJSONObject);
					}
				}
			} catch (JSONException e) {
				// The error is only printed: a failure partway leaves the fields read so far set,
				// and a failure inside "sub" leaves the children added before it.
				e.printStackTrace();
			}
			return cc;
		}
		// Null is returned only for a null argument; any non-null node yields an object, even if
		// it is incomplete.
		return null;
	}
}
