/*
 * Holds one record for a tour item (name, coordinates, radius, ids, parent ids, author details,
 * note and image names) and moves it between three forms. It is filled either from a live
 * ITourData plus author details, or by decrypting and parsing a JSON file. getJson serializes it
 * with the same keys the file constructor reads, and saveOnsiteFile writes that JSON, encrypted,
 * into a folder chosen by tourid. getTourData writes the values back onto a SpotPlace, SceneObject
 * or CityObject chosen by type, reusing the wrapped object when there is one.
 */
package com.quarilia.sanyatourism.data;

import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.XMEnDecrypt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalibObject {

	private String name = "";
	private double lat = 0;
	private double lng = 0;
	/**
	 * When the object is built from a missing or unparsable file, unread values keep these
	 * defaults: -1 for radius and the int ids, 0 for coordinates, empty strings for text.
	 */
	private double radius = -1.0;
	private int tourid = -1;

	private int id = -1;
	private int type = -1;
	private int parentid = -1;
	private int parenttype = -1;

	private String othernote = "";

	private String authorcontact = "";
	private String authorname = "";
	private String mobileid = "";
	private List<String> imgList = new ArrayList<String>();
	
	/**
	 * Set only by the first constructor and by getTourData; when present, getTourData updates this
	 * object instead of creating a new one.
	 */
	private ITourData iTourData = null;

	
	/**
	 * Copies identity and position from td, which must be a TourDataBase because parentId and
	 * parentType are read through a cast. Null string arguments keep the empty-string defaults, so
	 * getJson never writes null for them.
	 */
	public CalibObject(ITourData td,String mobileid,String authorname,String authorcontact,String othernote){
		iTourData = td;
		tourid = iTourData.getTourId();
		name = iTourData.getTourName();
		lat = iTourData.getTourLat();
		lng = iTourData.getTourLng();
		radius = iTourData.getTourRadius();
		id = iTourData.getId();
		type = iTourData.getTourType();
		
		parentid = ((TourDataBase) iTourData).parentId;
		parenttype = ((TourDataBase) iTourData).parentType;
		
		if(authorname != null){
			this.authorname = authorname;
		}
		if(authorcontact != null){
			this.authorcontact = authorcontact;
		}
		if(othernote != null){
			this.othernote = othernote;
		}
		if(mobileid != null){
			this.mobileid = mobileid;
		}
	}
	
	/**
	 * Rebuilds a record saved by saveOnsiteFile: the file is decrypted to JSON text and read with
	 * the same keys getJson writes. A missing file leaves every field at its default. A parse
	 * error is only printed, so fields read before the failing key keep their values and later
	 * ones stay at their defaults.
	 */
	public CalibObject(String strpath) {
		if(!FileUtil.fileExist(strpath)){
			return;
		}
		
		try {
			String jsonString = XMEnDecrypt.XMDecrypts(strpath);
			
			JSONObject js = new JSONObject(jsonString);
			tourid = js.getInt("tourid");
			name = js.getString("name");
			lat = js.getDouble("lat");
			lng = js.getDouble("lng");
			radius = js.getDouble("radius");
			id = js.getInt("id");
			type = js.getInt("type");	
			
			parentid = js.getInt("parentid");
			parenttype = js.getInt("parenttype");
			
			authorname = js.getString("authorname");
			authorcontact = js.getString("authorcontact");			
			othernote = js.getString("othernote");
			mobileid = js.getString("mobileid");
			
			JSONArray jsimgs = js.getJSONArray("Img"); 				
			for (int i = 0; i < jsimgs.length(); i++) 
			{                 
				JSONObject jsObj = jsimgs.getJSONObject(i); 
				// This local shadows the field, so the record name read above is not overwritten
				// by image names.
				String name = jsObj.getString("name");
				imgList.add(name);
			}				
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	public void addImg(String v){
		imgList.add(v);
	}

	/**
	 * Removes only the first entry equal to v; other duplicates added by addImg stay.
	 */
	public void delImg(String v){
		for(int i = 0;i < imgList.size();i++){
			if(imgList.get(i).equals(v)){
				imgList.remove(i);
				break;
			}
		}
	}	
	
	/**
	 * Returns the live list, so changes made by callers show up in the next getJson.
	 */
	public List<String> getImgList(){
		return imgList;
	}
	public void setName(String v){
		name = v;
	}
	public String getName(){
		return name;
	}	
	public void setOthernote(String v){
		othernote = v;
	}
	public String getOthernote(){
		return othernote;
	}		
	public void setAuthorContact(String v){
		authorcontact = v;
	}
	public String getAuthorContact(){
		return authorcontact;
	}	
	
	public void setAuthorname(String v){
		authorname = v;
	}
	public String getAuthorname(){
		return authorname;
	}	
	
	public void setMobileid(String v){
		mobileid = v;
	}
	public String getMobileid(){
		return mobileid;
	}		
	
	public void setLat(double v){
		lat = v;
	}
	public double getLat(){
		return lat;
	}		
	
	public void setLng(double v){
		lng = v;
	}	
	public double getLng(){
		return lng;
	}		
	
	public void setRadius(double v){
		radius = v;
	}
	public double getRadius(){
		return radius;
	}	
	
	public void setId(int v){
		id = v;
	}
	public int getId(){
		return id;
	}	
	
	public void setType(int v){
		type = v;
	}
	public int getType(){
		return type;
	}		
	
	public void setParentId(int v){
		parentid = v;
	}
	public int getParentId(){
		return parentid;
	}		
	
	public void setParentType(int v){
		parenttype = v;
	}
	public int getParentType(){
		return parenttype;
	}		
	
	public void setTourid(int v){
		tourid = v;
	}
	public int getTourid(){
		return tourid;
	}
	
	
	/**
	 * Produces the plain JSON that saveOnsiteFile stores encrypted; images become an "Img" array
	 * of objects, each holding a "name". org.json rejects NaN or infinite doubles, which would
	 * stop the puts at that key and return only the keys written so far.
	 */
	public String getJson(){
		JSONObject json = new JSONObject();
		try {
			json.put("tourid",getTourid());
			json.put("name",name);
			json.put("lat",lat);
			json.put("lng",lng);
			json.put("radius",radius);
			json.put("id",id);
			json.put("type",type);
			
			json.put("parentid",parentid);
			json.put("parenttype",parenttype);
			
			json.put("authorname",authorname);
			json.put("authorcontact",authorcontact);
			
			json.put("othernote",othernote);
			json.put("mobileid",mobileid);
			
			if(imgList != null){
				JSONArray jsimg=new JSONArray();
				for(int i = 0;i < imgList.size();i++){
					JSONObject j = new JSONObject();
					j.put("name",imgList.get(i));
					
					jsimg.put(j);
				}
				json.put("Img",jsimg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
		return json.toString();
	}
	
	/**
	 * Returns the full path of the written file, or an empty string when the folder cannot be
	 * created or any write step throws.
	 */
	public String saveOnsiteFile(String filename){
		String path_0 = getSaveOnsiteFolder();
		try {
			if(!FileUtil.fileExist(path_0)){
				FileUtil.createFolders(path_0);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return "";
		}
		
		// The filename is concatenated directly onto the folder path.
		String path = path_0 + filename;
		String jsString = getJson();
		
		String tmppath = path_0 + filename + ".tmp";
		boolean ret = true;
		try {
			// Any old file is deleted first. The JSON then goes to a .tmp file in UTF-8, is
			// encrypted into the final path, and the temp file is deleted. A failure after the
			// delete leaves no file at path.
			if(FileUtil.fileExist(path)){
				FileUtil.delFile(path);
			}
			FileUtil.createFile(tmppath,jsString,"utf-8");
			XMEnDecrypt.XMEncryptFile(tmppath, path);				
			FileUtil.delFile(tmppath);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
	
		if(!ret){
			path = "";
		}
		
		return path;
	}

	/**
	 * One folder per tourid, so every record with the same tourid is saved there.
	 */
	public String getSaveOnsiteFolder(){
		String path = DefinitionAdv.getOnsitePath(getTourid()+"");
		return path;		
	}
	/**
	 * Copies the whole onsite folder to aDestFile/<tourid>/ and returns false if the copy throws.
	 */
	public boolean copyFolderTo(String aDestFile){
		String path = getSaveOnsiteFolder();
		String dest = aDestFile + File.separator + getTourid() + File.separator;
		try {
			FileUtil.copyFolder(path, dest);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}	
	}
	
	/**
	 * When iTourData is already set, it must be of the class matching type, because it is cast and
	 * updated in place. othernote becomes both desc and tts_desc. Any other type returns iTourData
	 * unchanged, which is null for a record loaded from a file.
	 */
	public ITourData getTourData(){
		
		// 3 = spot, 2 = scene, 0 = city
		if(type == 3){
			SpotPlace spot = null;
			if(iTourData == null){
				spot = new SpotPlace();
			}else{
				spot = (SpotPlace)iTourData;
			}
			spot.complex_id = id;
			spot.name = name;
			spot.latitude = lat;
			spot.longitude = lng;			
			spot.radius = radius;
			spot.setParentId(parentid);
			spot.setParentType(parenttype);
			
			spot.desc = othernote;
			spot.tts_desc = othernote;
			// Only the spot branch also rebuilds sb from othernote.
			spot.sb = new StringBuffer(othernote);
			
			// The spot and city branches set tour_data_type to 1; the scene branch leaves it as it
			// was.
			spot.tour_data_type = 1;
			
			iTourData = spot;
		}else if(type == 2){
			
			SceneObject mScene = null;
			if(iTourData == null){
				mScene = new SceneObject();
			}else{
				mScene = (SceneObject)iTourData;
			}
			mScene.complex_id = id;
			mScene.name = name;
			mScene.latitude = lat;
			mScene.longitude = lng;			
			mScene.radius = radius;
			mScene.setParentId(parentid);
			mScene.setParentType(parenttype);
			
			mScene.desc = othernote;
			mScene.tts_desc = othernote;
			
			iTourData = mScene;			
			
		}else if(type == 0){
			CityObject mCity = null;
			if(iTourData == null){
				mCity = new CityObject();
			}else{
				mCity = (CityObject)iTourData;
			}
			mCity.complex_id = id;
			mCity.name = name;
			mCity.latitude = lat;
			mCity.longitude = lng;			
			mCity.radius = radius;
			mCity.setParentId(parentid);
			mCity.setParentType(parenttype);
			
			mCity.tour_data_type = 1;
			
			mCity.desc = othernote;
			mCity.tts_desc = othernote;
			
			iTourData = mCity;				
		}
		
		return iTourData;
	}
}
