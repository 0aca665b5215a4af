/*
 * Loads the tour data for regions, countries, cities, scenic areas, spots and routes from
 * encrypted XML and JSON files. It reads them from app assets or local folders, builds model
 * objects, and registers each one in TourDataTool's shared caches and sub-object registry. Every
 * loader follows the same steps: decrypt with XMEnDecrypt, parse with a DOM builder, then map
 * child elements or attributes to fields through getIntVal, getDoubleVal and stringFilter. After
 * that come the shared readers such as readSubObject, readHotSpot, readRefObject and
 * loadComplexList. Each load ends with zoom values from MapZoomCache and the sub-object registry,
 * calibration files through getCalibDataFull, and updates to FenceTool state. If loadAllCountry
 * has run first, loadCountryObject picks up its score-based minimum zoom. startDataLoad checks the
 * cache and loads on demand, and a second group of methods fills HTML templates for trace lines
 * and guides.
 */
package com.quarilia.sanyatourism.data;

import android.content.Intent;
import android.util.Log;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.floatwindow.FenceTool;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.FileHandler;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherUtil;
import com.quarilia.sanyatourism.happytour.utils.XMEnDecrypt;
import com.quarilia.sanyatourism.runnable.DataDownloadRunnable;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.MapZoomCache;
import com.quarilia.sanyatourism.service.Rectangle;
import com.quarilia.sanyatourism.total.model.GuideInfoObject;
import com.quarilia.sanyatourism.total.model.Sub;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.trace.TraceAction;
import com.quarilia.sanyatourism.trace.TraceLine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataLoad {
	/**
	 * Intent extra key under which loadSceneObject broadcasts the tour name of the scene it has
	 * just loaded.
	 */
	public static final String DataLoadName = "DataLoadName";
	/**
	 * Broadcast action sent after each scene load, formed by appending a fixed suffix to the
	 * package name. It is computed once, when the class is first initialized, so MyApp's instance
	 * must already be available by then.
	 */
	public static final String DataLoadAction = MyApp.getInstance().getPackageName() + "DataLoadAction";

	/**
	 * 本地模式，读取基础数据
	 */
	public static void loadAllRegion(){

			// Reads allregion.xml from the APK assets and decrypts it before parsing. Every "id"
			// element becomes a SubObject with object type 100 and parent id and type -1, meaning
			// no parent. Any exception is only printed. If it happens inside the loop, the regions
			// handled before it stay registered.
			InputStream is = null;
			try{

				String path ="allregion.xml";
					is = MyApp.getInstance().getAssets().open(path);
					// The DOM parser reads the decrypted stream, while the finally block closes
					// the raw asset stream opened above.
					InputStream xml_input = XMEnDecrypt.XMDecrypt(is);


					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(xml_input);

					// readSubObject registers each region in the sub-object registry as it parses
					// it.
					List<SubObject> subList = readSubObject(document, "id", 100, -1, -1);
					for(int i=0;i<subList.size();i++){
						// A fixed maxZoom of 3.331 replaces whatever "maxz" the element carried,
						// so every region shares the same ceiling.
						subList.get(i).maxZoom = 3.331f;
						// Regions go into tour-data group 6. In this class countries use group 7
						// and objects loaded from their own folders use group 8.
						TourDataTool.addTourData(
								6, subList.get(i));
						TourDataTool.addSubObject(subList.get(i));

					}

			}catch(IOException e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				// The stream is closed even when parsing fails; a failure while closing is only
				// printed.
				if(is!=null){
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		
	}

	/**
	 * Returns only the complex items whose media_type_id is 3. A missing file gives an empty list.
	 * If the document fails to parse, the outer catch swallows the error silently and the items
	 * collected so far are returned.
	 */
	public static List<ComplexObject> loadComplexList(String complexPath){
		List<ComplexObject> complexList = new ArrayList<ComplexObject>();
		File key_file = new File(complexPath);
		if(key_file.exists()){
			InputStream is = null;
			// Decrypts straight from the path; there is no separate raw stream to close here.
			is=XMEnDecrypt.XMDecrypt(complexPath);
			try{
				DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
				DocumentBuilder builder=factory.newDocumentBuilder();
				Document document=builder.parse(is);
				// Every complex attribute is optional. A missing attribute leaves the field at its
				// default, and numeric attributes go through getIntVal, so non-numbers become 0.
				NodeList nodelist=document.getElementsByTagName("complex");
				for(int i=0;i<nodelist.getLength();i++){
					Node itemNode = nodelist.item(i);
					ComplexObject complexObject = new ComplexObject();
					// The per-item try means one malformed element is skipped without stopping the
					// remaining elements.
					try{
						Node attrNode = itemNode.getAttributes().getNamedItem("id");
						if(attrNode!=null)
							complexObject.id = getIntVal(attrNode.getNodeValue());

						attrNode = itemNode.getAttributes().getNamedItem("type");
						if(attrNode!=null)
							complexObject.type = getIntVal(attrNode.getNodeValue());

						attrNode = itemNode.getAttributes().getNamedItem("media_type_id");
						if(attrNode!=null)
							complexObject.media_type_id = getIntVal(attrNode.getNodeValue());

						attrNode = itemNode.getAttributes().getNamedItem("collect_num");
						if(attrNode!=null)
							complexObject.collect_num = getIntVal(attrNode.getNodeValue());

						attrNode = itemNode.getAttributes().getNamedItem("recommended");
						if(attrNode!=null)
							complexObject.recommended = getIntVal(attrNode.getNodeValue());

						attrNode = itemNode.getAttributes().getNamedItem("source");
						if(attrNode!=null)
							complexObject.source = attrNode.getNodeValue();

						attrNode = itemNode.getAttributes().getNamedItem("title");
						if(attrNode!=null)
							complexObject.title = attrNode.getNodeValue();

						attrNode = itemNode.getAttributes().getNamedItem("thumb");
						if(attrNode!=null)
							complexObject.thumb = attrNode.getNodeValue();

						attrNode = itemNode.getAttributes().getNamedItem("url");
						if(attrNode!=null)
							complexObject.url =  attrNode.getNodeValue();

						attrNode = itemNode.getAttributes().getNamedItem("alen");
						if(attrNode!=null){
							complexObject.audio_duration = getIntVal(attrNode.getNodeValue());
							// The audio length is published to TourDataTool for every item that
							// carries "alen", including items the media-type filter later drops.
							TourDataTool.addTrueVoiceDuration(complexObject.getComplexAudioPath(),
									complexObject.audio_duration);
						}

						// The detail text is the element's whole text content, which includes the
						// text of any nested elements.
						complexObject.detail = itemNode.getTextContent();
						// Each "#*#" marker becomes a CRLF, for example "a#*#b" becomes "a\r\nb".
						// Unlike stringFilter, there is no trimming and no trailing line break.
						complexObject.detail = complexObject.detail.replace("#*#","\r\n");

						Log.e("amap", "loadComplexList id = " + complexObject.id + " detail " + complexObject.detail);

						// Only media type 3 is kept; every other item is parsed but discarded.
						if(complexObject.media_type_id == 3)
							complexList.add(complexObject);

					}catch(Exception e){
						e.printStackTrace();
					}

	
				}
			}catch(Exception e){
		
			}
			
		}
		
		return complexList;
		
	}
	
	
	/**
	 * Same asset-loading pattern as loadAllRegion, but for allcountry.xml and with object type 1.
	 * Each entry's minimum zoom is first adjusted by score through compCountryMinZoom, and the
	 * entry is then registered under group 7 and in the sub-object registry. loadCountryObject
	 * later copies minZoom from that registry, so this pass decides the minZoom that loaded
	 * countries end up with.
	 */
	public static void loadAllCountry(){
		InputStream is = null;
		try{

			String path ="allcountry.xml";
			is = MyApp.getInstance().getAssets().open(path);
			InputStream xml_input = XMEnDecrypt.XMDecrypt(is);


			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(xml_input);

			List<SubObject> subList = readSubObject(document, "id", 1, -1, -1);
			for(int i=0;i<subList.size();i++){
				// Runs before registration, so the stored SubObject already carries the
				// score-based minZoom.
				compCountryMinZoom(subList.get(i));
				TourDataTool.addTourData(
						7, subList.get(i));
				TourDataTool.addSubObject(subList.get(i));

			}


		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(is!=null){
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}


	}

	/**
	 * Every country starts at 3.332 and gets a score-based step on top: score ≤60 adds 1.6, ≤70
	 * adds 1.2, ≤80 adds 0.8, ≤90 adds 0.4, and above 90 adds nothing. A higher score therefore
	 * gives a lower minimum zoom. Example: score 75 gives 3.332 + 0.8 = 4.132. Null input is
	 * ignored.
	 */
	public static void compCountryMinZoom(SubObject subObject){
		if(subObject==null)
			return;
		float reset_minZoom = 0f;
		subObject.minZoom = 3.332f;
		if(subObject.score_value<=60){
			reset_minZoom = 1.6f;
		}else if(subObject.score_value<=70){
			reset_minZoom = 1.2f;
		}else if(subObject.score_value<=80){
			reset_minZoom = 0.8f;
		}else if(subObject.score_value<=90){
			reset_minZoom = 0.4f;
		}
		// If the raised value would pass maxZoom, minZoom is clamped to one level below maxZoom
		// instead, which can fall under the 3.332 base. Example: score 55 gives 3.332 + 1.6 =
		// 4.932; with maxZoom 4.0 that exceeds the ceiling, so minZoom becomes 3.0.
		if(subObject.minZoom+reset_minZoom>subObject.maxZoom){
			subObject.minZoom = subObject.maxZoom -1f;
		}else{
			subObject.minZoom = subObject.minZoom+reset_minZoom;
		}

		MyApp.saveLog("compCountryMinZoom SubObject resetMinZoom :" + subObject.getTourName()+
				" score_value "+subObject.score_value + " minZoom " + subObject.minZoom +
				" maxZoom " + subObject.maxZoom, "asub.log");


	}

//--------------------------------------------------------------------------------------------------------

    /**
     * 检查相应的数据是否缺失
     */
    public static boolean startDataLoad(int dId,int montageType,int dType) {
        // Answers whether the data for one object id, object type and data type is ready locally.
        // It returns true on a cache hit, or when the object can be loaded from local files right
        // now, which also registers it. False means the data is not there or the combination is
        // not handled. loadCityObject reacts to false by starting a download.
        MyApp.saveLog("DataLoad startDataLoad called id=" + dId + " type=" + montageType +
                " datatype=" + dType, "Logsort.txt");
        // Ids below 1 and negative types are rejected before any lookup.
        if(dId<1||
                montageType<0||
                dType<0) // 数据相关类型错误
            return false;
        // The cache key combines type and id, so the same numeric id under different types maps to
        // different entries in allSpotCacheList.
        int tdId = TourDataTool.getTourDataId(montageType, dId);
        ITourData mITourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, tdId); // 检查缓存
        MyApp.saveLog("DataLoad startDataLoad called id=" + dId + " type=" + montageType +
                " datatype=" + dType, "Logsort.txt");
        // Case labels follow the object types named in the inline comments. Any other montageType
        // falls through to the final false.
        switch (montageType){
            case 1:  // 国家
                // For the index data type or the whole-package zip, a cache hit is enough.
                // Otherwise loadCountryObject reads the folder, and a non-null result means the
                // files were present.
                if(dType==DataDownTool.data_type_country_index ||
                        dType==DataDownTool.data_type_all_zip){ // 国家
                    if(mITourData!=null)
                        return true;
                    CountryObject mCountryObject = DataLoad.loadCountryObject(dId); // 国家加载
                    if(mCountryObject!=null)
                        return true;
                }else if(dType==DataDownTool.data_type_country_guide){ // 国家导览
                    if(mITourData==null)
                        return false;
                    if(mITourData.getGuideNum()<1)
                        return true;
                    if(mITourData.getGuideList().size()>0)
                        return true;
                }
                break;
            case 0:  // 城市
                if(dType==DataDownTool.data_type_city_index ||
                        dType==DataDownTool.data_type_all_zip){ // 城市
                    if(mITourData!=null)
                        return true;
                    CityObject mCityObject = DataLoad.loadCityObject(dId); // 城市加载
                    if(mCityObject!=null)
                        return true;
                }else if(dType==DataDownTool.data_type_city_spot){ // 城市景区
                    // Spot data needs a cached CityObject. Zero spots counts as complete;
                    // otherwise the spot list must be non-empty.
                    CityObject mCityObject = null;
                    if(mITourData instanceof CityObject)
                        mCityObject= ((CityObject)mITourData);
                    if(mCityObject==null)
                        return false;
                    if(mCityObject.getSpotNum()<1)
                        return true;
                    if(mCityObject.getSpotList().size()>0)
                        return true;
                }else if(dType==DataDownTool.data_type_city_guide){ // 城市导览
                    if(mITourData==null)
                        return false;
                    if(mITourData.getGuideNum()<1)
                        return true;
                    if(mITourData.getGuideList().size()>0)
                        return true;
                }
                break;
            case 2:  // 景区
                MyApp.saveLog("3 DataLoad startDataLoad called id=" + dId + " type=" + montageType +
                        " datatype=" + dType, "Logsort.txt");
                // Same index rule as countries and cities, using loadSceneObject, which also
                // returns null only when the id is below 1 or index.xml is missing.
                if(dType==DataDownTool.data_type_scene_index ||
                        dType==DataDownTool.data_type_all_zip){ // 景区
                    if(mITourData!=null)
                        return true;
                    SceneObject mSceneObject = DataLoad.loadSceneObject(dId); // 景区加载
                    MyApp.saveLog("4 DataLoad startDataLoad called id=" + dId + " type=" + montageType +
                            " datatype=" + dType, "Logsort.txt");
                    if(mSceneObject!=null)
                        return true;
                }else if(dType==DataDownTool.data_type_scene_spot){ // 景区内景点
                    SceneObject mSceneObject = null;
                    if(mITourData instanceof CityObject)
                        mSceneObject= ((SceneObject)mITourData);
                    if(mSceneObject==null)
                        return false;
                    if(mSceneObject.getSpotNum()<1)
                        return true;
                    if(mSceneObject.getSpotList().size()>0)
                        return true;
                }else if(dType==DataDownTool.data_type_scene_guide){ // 景区导览
                    if(mITourData==null)
                        return false;
                    if(mITourData.getGuideNum()<1)
                        return true;
                    if(mITourData.getGuideList().size()>0)
                        return true;
                }
                break;
            case 3:  // 景点
                // A cached spot built by loadSpotList only has its list fields and is flagged
                // isDelayedLoad. A spot loaded from its own index is not flagged and returns true
                // at once.
                if(dType==DataDownTool.data_type_spot_index ||
                        dType==DataDownTool.data_type_all_zip){ // 景点
                    if(mITourData!=null){ // 再判断是否完整
                        SpotPlace mSpotPlace = (SpotPlace) mITourData;
                        if(!mSpotPlace.isDelayedLoad)
                            return true;
                        // If isDataComplete reports missing data, this returns false without
                        // reading the spot folder.
                        if(!mSpotPlace.isDataComplete())// 当前缺失数据
                            return false;
                        // Reloading from the spot's own index yields a fully loaded SpotPlace,
                        // which is registered again under group 8.
                        mSpotPlace = DataLoad.loadSpotPlace(dId); // 景点加载
                        if(mSpotPlace!=null){
                            TourDataTool.addTourData(8, mSpotPlace);
                            return true;
                        }
                    }
                    else{
                        Log.e("FenceTool", " td == null");
                        SpotPlace mSpotPlace = DataLoad.loadSpotPlace(dId); // 景点加载
                        if(mSpotPlace!=null){
                            TourDataTool.addTourData(8, mSpotPlace);
                            return true;
                        }

                    }

                }else if(dType==DataDownTool.data_type_spot_desc){ // 景点介绍
                    // Descriptions are treated as present whenever the spot is cached; no file is
                    // checked.
                    if(mITourData==null||((SpotPlace)mITourData)==null)
                        return false;
                    return true;
                }else if(dType==DataDownTool.data_type_spot_tts){ // 景点介绍语 不需加载

                }else if(dType==DataDownTool.data_type_spot_guide){ // 景点导览
                    if(mITourData==null)
                        return false;
                    if(mITourData.getGuideNum()<1)
                        return true;
                    if(mITourData.getGuideList().size()>0)
                        return true;
                }
                break;
            case 13:  // 线路
                // Routes accept the country-index data type constant or the whole zip. A cached
                // route, or a successful loadRouteObject, counts as ready.
                if(dType==DataDownTool.data_type_country_index ||
                        dType==DataDownTool.data_type_all_zip) { // 加载线路

                    if(mITourData!=null ||
                            DataLoad.loadRouteObject(dId) != null) // 线路加载
                        return true;
                }

                break;
        }

        // Reached by unmatched combinations, by failed loads, and by guide or spot checks whose
        // lists are still empty.
        return false;
    }

	/**
	 * Returns null for an id below 1 or a missing index.xml. Otherwise it parses the root's child
	 * elements into a CountryObject and reads the lists, complexes and route file. It then adjusts
	 * zoom, registers the object, and updates FenceTool and TourDataTool state. A parse exception
	 * is only printed, and the partly filled object still goes through every later step and is
	 * returned.
	 */
	public static CountryObject loadCountryObject(int id){
		if(id<1)
			return null;
		String countryPath = DefinitionAdv.getCountryPath(id);
		Log.e("newTest6","开始加载国家：" + countryPath);
		String cfgPath = countryPath + "/" + "index.xml";
		MyApp.saveLog("开始加载国家：" + countryPath,"FenceTool.log");
		boolean is_exist = new File(cfgPath).exists();
		if(is_exist){
			CountryObject mCountryObject = new CountryObject();
			InputStream is = XMEnDecrypt.XMDecrypt(cfgPath);
			try{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(is);
				
				NodeList nodelist = document.getElementsByTagName("root");
				// Every child of each root element is matched by case-insensitive tag name, and
				// unknown tags are ignored. Empty elements fail hasChildNodes and are skipped, so
				// their fields keep their defaults.
				for(int i =0;i<nodelist.getLength();i++){
					
					NodeList leafNodes = nodelist.item(i).getChildNodes();
					for(int j =0;j<leafNodes.getLength();j++){					
						Node leafNode = leafNodes.item(j);
						if(leafNode.hasChildNodes()){
							String colName = leafNodes.item(j).getNodeName();
							String colValue = leafNodes.item(j).getTextContent();													
							if(colName.equalsIgnoreCase("province_name")){
								mCountryObject.name = colValue;
							}else if(colName.equalsIgnoreCase("province_name_en")){
								mCountryObject.name_en = colValue;
							}else if(colName.equalsIgnoreCase("special")){
								mCountryObject.special = getIntVal(colValue);
							}
							else if(colName.equalsIgnoreCase("province_desc")){
								// The description goes through stringFilter, which turns markers
								// into line breaks, trims, and appends a final CRLF.
								mCountryObject.desc = stringFilter(colValue);	 	  	
							}
							else if(colName.equalsIgnoreCase("spotNum")){
								mCountryObject.spot_num = getIntVal(colValue);									
							}
							else if(colName.equalsIgnoreCase("folder")){
								// The "folder" element supplies complex_id.
								mCountryObject.complex_id = getIntVal(colValue);									
							}						
							else if(colName.equalsIgnoreCase("link_data_type_id")){
								mCountryObject.link_data_type_id = getIntVal(colValue);							
							}	
							else if(colName.equalsIgnoreCase("longitude")){
								mCountryObject.longitude = getDoubleVal(colValue);							
							}
							else if(colName.equalsIgnoreCase("latitude")){
								mCountryObject.latitude = getDoubleVal(colValue);							
							}
							else if(colName.equalsIgnoreCase("thumb")){
								mCountryObject.thumb_md5 = colValue;							
							}
							else if(colName.equalsIgnoreCase("guide_num")){
								mCountryObject.guide_num = getIntVal(colValue);							
							}

							else if(colName.equalsIgnoreCase("minLat")){
								mCountryObject.minLat =  getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("maxLat")){
								mCountryObject.maxLat =  getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("minLng")){
								mCountryObject.minLng =  getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("maxLng")){
								mCountryObject.maxLng = getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("maxz")){
								mCountryObject.maxZoom = (float)getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("minz")){
								mCountryObject.minZoom = (float) getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("level")){
								mCountryObject.mapLevel =(float) getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("score_value")){
								mCountryObject.score_value = getIntVal(colValue);
							}
							else if(colName.equalsIgnoreCase("parent_id")){
								mCountryObject.setParentId(getIntVal(colValue));
							}
							else if(colName.equalsIgnoreCase("parent_type")){
								mCountryObject.setParentType(getIntVal(colValue));
							}
							else if(colName.equalsIgnoreCase("audio_head")){
								mCountryObject.audio_head = getIntVal(colValue);
							}
								else if(colName.equalsIgnoreCase("complex_num")){
								mCountryObject.complex_num= getIntVal(colValue);
							}
							else if(colName.equalsIgnoreCase("complex_total")){
								mCountryObject.complex_num_total= getIntVal(colValue);
							}
							else if(colName.equalsIgnoreCase("audio_num")){
								mCountryObject.setTrueVoiceNum(getIntVal(colValue));
							}
							else if(colName.equalsIgnoreCase("line_num")){
								mCountryObject.line_num= getIntVal(colValue);
							}
							else if(colName.equalsIgnoreCase("audio")){
								mCountryObject.is_audio= getIntVal(colValue);
							}
							else if(colName.equalsIgnoreCase("audio_md5")){
								mCountryObject.audio_md5= colValue;
							}
							else if(colName.equalsIgnoreCase("alen")){
								mCountryObject.audio_duration= getIntVal(colValue);
								// Each "alen" value is also published to TourDataTool, keyed by
								// the object's audio path.
								TourDataTool.addTrueVoiceDuration(mCountryObject.getAudioPath(),
										mCountryObject.audio_duration);
							}
							else if(colName.equalsIgnoreCase("extend_range")){
								// The extend_range text is handed to the object's own range
								// parser.
								mCountryObject.extendRange.parseString(colValue);
							}
														
						}
					}
					
				}
				// These readers scan the whole document by tag name, not just the root's direct
				// children.
				mCountryObject.SpotTypeObjectList = getXmlSpotTypeList(document,"spot_type");
				mCountryObject.hotSpotList.addAll(readHotSpot(document, "Spot"));
				mCountryObject.refList.addAll(readRefObject(document, "url"));
				mCountryObject.images.addAll(getXmlTagList(document, "image"));
				mCountryObject.paramList.addAll(getXmlTagList(document, "note"));
				// Child entries become SubObjects of object type 0, parented to this country's id
				// and tour type unless the element carries its own p_id or p_type.
				mCountryObject.subObjectList.addAll(
						readSubObject(document, "id",
								0, mCountryObject.getId(),
								mCountryObject.getTourType()));
				// complex.xml is read only when complex_num is positive, so a folder without that
				// count never touches the file.
				if(mCountryObject.complex_num>0){
					String complexPath = countryPath + "/complex.xml";
					mCountryObject.complexList.addAll(loadComplexList(complexPath));
				}
			
				
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(is!=null){
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			Log.e("XXBB","装载国家结束 " + FenceTool.getLastCountryId() +
					" id " + mCountryObject.getId() + "  " + mCountryObject.getTourName());
			String path = DefinitionAdv.getCountryPath(id) + "route.txt";
			Log.e("RouteLine","国家推荐路线：" + path);
			File key_file = new File(path);
			// route.txt is optional. Each route gets the country's tour id and its current
			// minZoom.
			if(key_file.exists()){
				List<Route> list = FileHandler.parseRoutesInfoNew(path);
				if(list!=null){
					Log.e("RouteLine","国家推荐路线：list.size()=" + list.size());
					for(int i=0;i<list.size();i++){
						Log.e("RouteLine","读取国家推荐路线："+list.get(i).getName());
						list.get(i).setId(mCountryObject.getTourId());
						// The minZoom copied here is still the parsed one, because the registry
						// value below replaces the country's own minZoom only afterwards.
						list.get(i).setMinZoom(mCountryObject.getMinZoom());
					}

					mCountryObject.setRouteList(list);
				}

			}
			// If loadAllCountry has registered this country, its score-based minZoom replaces the
			// value parsed from index.xml.
			SubObject countySub = TourDataTool.getSubObjectForId(mCountryObject.getTourId());
			if(countySub!=null)
				mCountryObject.minZoom = countySub.minZoom;
			// Countries are registered in both group 7 and group 8.
			TourDataTool.addTourData(7,mCountryObject);
			TourDataTool.addTourData(8, mCountryObject);
			for(int i=0;i<mCountryObject.subObjectList.size();i++){
				SubObject toSubObject = mCountryObject.subObjectList.get(i);
				Log.e("HHBB","国家子对象开始: i=" + i + " " + toSubObject.getTourName());
				// Each child recomputes its own maximum zoom once the country's data is in place.
				toSubObject.reloadMaxZoom();
			}
			// The coordinate area is recomputed only after the children have been settled.
			mCountryObject.reCompCoordArea();
			float cache_mapLevel = (float) MapZoomCache.getInstance().getZoom(
					mCountryObject.getTourId());
			// A cache value of -1 means no entry; any other value resets maxZoom. The country with
			// id 666, when not yet cached, gets 5.5 stored and applied, so later loads take the
			// cache branch.
			if(cache_mapLevel!=-1.0f){
				MyApp.saveLog("国家 "  + " " + mCountryObject.getTourName()+ "  读取缓存计算层级   " + cache_mapLevel,
						"amap.log");
				mCountryObject.resetMaxZoom(cache_mapLevel);
			}
			else if(mCountryObject.getId()==666){
				MapZoomCache.getInstance().addZoom(mCountryObject.getTourId(),
						5.5f);
				mCountryObject.resetMaxZoom(5.5f);
			}
			int complex_id = mCountryObject.getId();
			int tempcomplex_id =  GlobalParam.getInstance().getAppMainSceneId();
			int temptype = GlobalParam.getInstance().getAppMainSceneType();
			// When this country is the configured main scene with type 1, it gets minZoom 0 and
			// becomes the last country, the local id and type, and the last selected spot.
			if(complex_id==tempcomplex_id && 1==temptype){ //只有景区库恰好是切当前景区
				mCountryObject.minZoom = 0; // 启动默认该国家
				FenceTool.setLastCountryId(complex_id,"loadCountryObject");
				TourDataTool.setLocalIdAndType(complex_id,1);
				TourDataTool.setLast_select_spot(complex_id,1,"DataLoad loadCountryObject");
			}
			Log.e("newTest6","FenceTool.cityListInit() calling");
			// The fence refresh runs only for the current country, or when the app type is 1.
			if(FenceTool.getLastCountryId() == mCountryObject.getId() || GlobalParam.getCurrentAppType() == 1)
				FenceTool.startFenceDataRefresh("DataLoad loadCountryObject"); // 圈内刷新数据

			Log.e("newTest6","装载国家结束 2 ");
			return mCountryObject;
		}
		return null;
		
	}

	/**
	 * Uses the same root-element mapping as loadCountryObject, with fewer tags. Children are read
	 * through readSubObject_for_Route and then passed to setSubObjectList. Returns null for an id
	 * below 1 or a missing index.xml. The route goes into group 8 only, and an object whose parse
	 * failed is still registered and returned.
	 */
	public static RouteDataObject loadRouteObject(int id){
		if(id<1)
			return null;
		String routePath = DefinitionAdv.getRoutePath(id);
		Log.e("newTest6","开始线路信息：" + routePath);
		String cfgPath = routePath + "/" + "index.xml";
		MyApp.saveLog("开始线路信息：cfgPath=" + cfgPath, "Logsort.txt");
		boolean is_exist = new File(cfgPath).exists();
		if(is_exist){
			RouteDataObject mRouteObject = new RouteDataObject();
			InputStream is = XMEnDecrypt.XMDecrypt(cfgPath);
			try{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(is);
				
				NodeList nodelist = document.getElementsByTagName("root");
				for(int i =0;i<nodelist.getLength();i++){
					
					NodeList leafNodes = nodelist.item(i).getChildNodes();
					for(int j =0;j<leafNodes.getLength();j++){					
						Node leafNode = leafNodes.item(j);
						if(leafNode.hasChildNodes()){
							String colName = leafNodes.item(j).getNodeName();
							String colValue = leafNodes.item(j).getTextContent();													
							if(colName.equalsIgnoreCase("province_name")){
								mRouteObject.name = colValue;
							}else if(colName.equalsIgnoreCase("province_name_en")){
								mRouteObject.name_en = colValue;
							}
							else if(colName.equalsIgnoreCase("province_desc")){
								mRouteObject.desc = stringFilter(colValue);	 	  	
							}
							else if(colName.equalsIgnoreCase("spotNum")){
								mRouteObject.spot_num = getIntVal(colValue);									
							}
							else if(colName.equalsIgnoreCase("folder")){
								mRouteObject.complex_id = getIntVal(colValue);									
							}						
							else if(colName.equalsIgnoreCase("link_data_type_id")){
								mRouteObject.link_data_type_id = getIntVal(colValue);							
							}	
							else if(colName.equalsIgnoreCase("longitude")){
								mRouteObject.longitude = getDoubleVal(colValue);							
							}
							else if(colName.equalsIgnoreCase("latitude")){
								mRouteObject.latitude = getDoubleVal(colValue);							
							}
							else if(colName.equalsIgnoreCase("thumb")){
								mRouteObject.thumb_md5 = colValue;							
							}
							else if(colName.equalsIgnoreCase("guide_num")){
								mRouteObject.guide_num = getIntVal(colValue);							
							}

							else if(colName.equalsIgnoreCase("minLat")){
								mRouteObject.minLat =  getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("maxLat")){
								mRouteObject.maxLat =  getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("minLng")){
								mRouteObject.minLng =  getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("maxLng")){
								mRouteObject.maxLng = getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("maxz")){
								mRouteObject.maxZoom = (float)getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("minz")){
								mRouteObject.minZoom = (float) getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("level")){
								mRouteObject.mapLevel =(float) getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("score_value")){
								mRouteObject.score_value = getIntVal(colValue);
							}
							else if(colName.equalsIgnoreCase("parent_id")){
								mRouteObject.setParentId(getIntVal(colValue));
							}
							else if(colName.equalsIgnoreCase("parent_type")){
								mRouteObject.setParentType(getIntVal(colValue));
							}
							else if(colName.equalsIgnoreCase("audio_head")){
								mRouteObject.audio_head = getIntVal(colValue);
							}
								else if(colName.equalsIgnoreCase("complex_num")){
								mRouteObject.complex_num= getIntVal(colValue);
							}
							else if(colName.equalsIgnoreCase("complex_total")){
								mRouteObject.complex_num_total= getIntVal(colValue);
							}
							else if(colName.equalsIgnoreCase("audio_num")){
								mRouteObject.setTrueVoiceNum(getIntVal(colValue));
							}
							else if(colName.equalsIgnoreCase("line_num")){
								mRouteObject.line_num= getIntVal(colValue);
							}
							else if(colName.equalsIgnoreCase("audio")){
								mRouteObject.is_audio= getIntVal(colValue);
							}
							else if(colName.equalsIgnoreCase("audio_md5")){
								mRouteObject.audio_md5= colValue;
							}
														
						}
					}
					
				}


				mRouteObject.hotSpotList.addAll(readHotSpot(document, "Spot"));
				mRouteObject.refList.addAll(readRefObject(document, "url"));
				mRouteObject.images.addAll(getXmlTagList(document, "image"));
				mRouteObject.paramList.addAll(getXmlTagList(document, "note"));

				// The route reader keeps each child's raw bounding-box lists so they can become
				// rectangles, and derives object types from the parent type.
				List<SubObject> listSubObject = readSubObject_for_Route(document, "id");
				MyApp.saveLog("开始线路listSubObject.size()=" + listSubObject.size(), "Logsort.txt");
				mRouteObject.setSubObjectList(listSubObject);
				MyApp.saveLog("开始线路 mRouteObject.subObjectList.size()=" + mRouteObject.subObjectList.size(), "Logsort.txt");
				// The return value is discarded; only what the call does inside RouteDataObject
				// matters here.
				mRouteObject.getSpotList(); // 提取景点列表与计算
				MyApp.saveLog("开始线路 mRouteObject.getAllTourDataList.size()=" + mRouteObject.getAllITourData().size(), "Logsort.txt");
			
				
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(is!=null){
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Registration happens after the finally block, so it runs whether or not parsing
			// succeeded.
			TourDataTool.addTourData(8,mRouteObject);

			Log.e("newTest6","装载国家结束 2 ");
			return mRouteObject;
		}
		return null;

	}

	/**
	 * Splits four comma-separated lists in parallel. Entry i becomes a Rectangle built as minLat,
	 * minLng, maxLat, maxLng, in that argument order. Example: "18.1,18.5", "18.2,18.6",
	 * "109.4,109.7" and "109.5,109.8" give two rectangles, the first from 18.1/109.4 to
	 * 18.2/109.5. Lists of unequal length give an empty list.
	 */
	public static List<Rectangle> getRectList(String strMinLatArray, String strMaxLatArray,
								String strMinLngArray , String strMaxLngArray){
		List<Rectangle> rectList = new ArrayList<Rectangle>();
		MyApp.saveLog("getRectList called strMinLatArray=" + strMinLatArray, "getRectList.txt");
		MyApp.saveLog("getRectList called strMaxLatArray=" + strMaxLatArray, "getRectList.txt");
		MyApp.saveLog("getRectList called strMinLngArray=" + strMinLngArray, "getRectList.txt");
		MyApp.saveLog("getRectList called strMaxLngArray=" + strMaxLngArray, "getRectList.txt");
		String[] strMinLatArrayList = strMinLatArray.split(",");
		String[] strMaxLatArrayList = strMaxLatArray.split(",");
		String[] strMinLngArrayList = strMinLngArray.split(",");
		String[] strMaxLngArrayList = strMaxLngArray.split(",");
		MyApp.saveLog("getRectList called strMinLatArrayList.length=" + strMinLatArrayList.length, "getRectList.txt");
		int length0 = strMinLatArrayList.length;
		if(strMaxLatArrayList.length==length0
				&& strMinLngArrayList.length==length0
				&&strMaxLngArrayList.length==length0){
			MyApp.saveLog("getRectList qualified", "getRectList.txt");
			for(int i=0;i<length0;i++){
				// Double.parseDouble throws NumberFormatException for a non-numeric entry, and
				// nothing here catches it, so the exception reaches the caller.
				Rectangle mRectangle = new Rectangle(Double.parseDouble(strMinLatArrayList[i]),
						Double.parseDouble(strMinLngArrayList[i]),Double.parseDouble(strMaxLatArrayList[i]),
						Double.parseDouble(strMaxLngArrayList[i]));
				rectList.add(mRectangle);
			}
			MyApp.saveLog("getRectList qualified rectList.size()=" + rectList.size(), "getRectList.txt");
		}
		return rectList;
	}

	/**
	 * Works like readSubObject but for route documents. It has no default parent, so only p_id and
	 * p_type set the parent. The four bound attributes are kept as strings and turned into a
	 * rectangle list. Every element is registered and returned, with no debug filter, including
	 * elements whose attribute parsing threw part way.
	 */
	public static List<SubObject> readSubObject_for_Route(Document document, String tagname){
		List<SubObject> list = new ArrayList<SubObject>();
		if(document!=null){
			NodeList nodelist = document.getElementsByTagName(tagname);
			for(int i=0;i<nodelist.getLength();i++){
				Node itemNode = nodelist.item(i);
				SubObject mSubObject = new SubObject();
				String strMinLatArray = "";
				String strMaxLatArray = "";
				String strMinLngArray = "";
				String strMaxLngArray = "";
				try {

					Node attrNode = itemNode.getAttributes().getNamedItem("lat");
					if(attrNode != null)
						mSubObject.latitude = getDoubleVal(attrNode.getNodeValue());

					attrNode = itemNode.getAttributes().getNamedItem("lng");
					if(attrNode != null)
						mSubObject.longitude = getDoubleVal(attrNode.getNodeValue());

					// Empty bound attributes are ignored, so the string keeps its earlier value.
					attrNode = itemNode.getAttributes().getNamedItem("minlat");
					if(attrNode != null && attrNode.getNodeValue().length()>0)
						strMinLatArray = attrNode.getNodeValue();

					attrNode = itemNode.getAttributes().getNamedItem("maxlat");
					if(attrNode != null && attrNode.getNodeValue().length()>0)
						strMaxLatArray = attrNode.getNodeValue();

					attrNode = itemNode.getAttributes().getNamedItem("minlng");
					if(attrNode != null && attrNode.getNodeValue().length()>0)
						strMinLngArray = attrNode.getNodeValue();

					attrNode = itemNode.getAttributes().getNamedItem("maxlng");
					if(attrNode != null && attrNode.getNodeValue().length()>0)
						strMaxLngArray = attrNode.getNodeValue();

					attrNode = itemNode.getAttributes().getNamedItem("maxz");
					if(attrNode != null && attrNode.getNodeValue().length()>0)
						mSubObject.maxZoom = (float) getDoubleVal(attrNode.getNodeValue());

					attrNode = itemNode.getAttributes().getNamedItem("minz");
					if(attrNode != null && attrNode.getNodeValue().length()>0)
						mSubObject.minZoom = (float) getDoubleVal(attrNode.getNodeValue());

					attrNode = itemNode.getAttributes().getNamedItem("level");
					if(attrNode != null && attrNode.getNodeValue().length()>0)
						mSubObject.mapLevel = (float) getDoubleVal(attrNode.getNodeValue());

					attrNode = itemNode.getAttributes().getNamedItem("radius");
					if(attrNode != null)
						mSubObject.radius = (int) getDoubleVal(attrNode.getNodeValue());
					
					attrNode = itemNode.getAttributes().getNamedItem("name");
					if(attrNode != null){
						mSubObject.name = attrNode.getNodeValue();
						Log.e("shitshit","name " + attrNode.getNodeValue());
					}

					attrNode = itemNode.getAttributes().getNamedItem("name_en");
					if(attrNode != null)
						mSubObject.name_en = attrNode.getNodeValue();
					
					attrNode = itemNode.getAttributes().getNamedItem("thumb");
					if(attrNode != null)
						mSubObject.thumb_md5 = attrNode.getNodeValue();
					
					attrNode = itemNode.getAttributes().getNamedItem("scroe");
					if(attrNode != null)
						mSubObject.score_value = getIntVal(attrNode.getNodeValue());
					
					attrNode = itemNode.getAttributes().getNamedItem("spotNum");
					if(attrNode != null)
						mSubObject.spot_num = getIntVal(attrNode.getNodeValue());
					
					attrNode = itemNode.getAttributes().getNamedItem("audio");
					if(attrNode != null)
						mSubObject.is_audio = getIntVal(attrNode.getNodeValue());
					
					attrNode = itemNode.getAttributes().getNamedItem("audio_md5");
					if(attrNode != null)
						mSubObject.audio_md5 = attrNode.getNodeValue();
					
					attrNode = itemNode.getAttributes().getNamedItem("desc");
					if(attrNode != null)
						mSubObject.sub_desc = attrNode.getNodeValue();
					
					attrNode = itemNode.getAttributes().getNamedItem("audio_head");
					if(attrNode!= null)
						mSubObject.audio_head = getIntVal(attrNode.getNodeValue());
					
					attrNode = itemNode.getAttributes().getNamedItem("p_id");
					if(attrNode != null)
						mSubObject.setParentId(getIntVal(attrNode.getNodeValue()));
					
					attrNode = itemNode.getAttributes().getNamedItem("p_type");
					if(attrNode != null)
						mSubObject.setParentType(getIntVal(attrNode.getNodeValue()));
					
					attrNode = itemNode.getAttributes().getNamedItem("complex_num");
					if(attrNode != null)
						mSubObject.complex_num = getIntVal(attrNode.getNodeValue());
					
					attrNode = itemNode.getAttributes().getNamedItem("complex_total");
					if(attrNode != null)
						mSubObject.complex_num_total = getIntVal(attrNode.getNodeValue());
									
					attrNode = itemNode.getAttributes().getNamedItem("line_num");
					if(attrNode != null)
						mSubObject.line_num = getIntVal(attrNode.getNodeValue());
					
					attrNode = itemNode.getAttributes().getNamedItem("audio_num");
					if(attrNode != null)
						mSubObject.setTrueVoiceNum(getIntVal(attrNode.getNodeValue()));

					// The object type comes from the parent type: parent 1 gives 0, parent 0 gives
					// 2, and anything else leaves -1.
					mSubObject.object_type_id = -1;
					if(mSubObject.getParentType()==1)
						mSubObject.object_type_id=0;
					else if(mSubObject.getParentType()==0)
						mSubObject.object_type_id=2;
					
					// The element's text is the object id. Non-numeric text becomes 0 through
					// getIntVal.
					mSubObject.complex_id = getIntVal(itemNode.getTextContent());

					// 只有生成的才有办经纬度 否则外面用最大经纬度进行计算
					if(mSubObject.latitude==999.0||
							mSubObject.longitude==999.0){
						// When latitude or longitude still holds 999.0, the position falls back to
						// the centre of the object's min/max fields. Example: minLat 18.2 and
						// maxLat 18.4 give 18.3.
						mSubObject.latitude = (mSubObject.maxLat + mSubObject.minLat)/2;
						mSubObject.longitude = (mSubObject.maxLng + mSubObject.minLng)/2;
					}

					// An inverted zoom range is repaired by pushing maxZoom one level above
					// minZoom. Example: minZoom 12 with maxZoom 10 gives maxZoom 13.
					if(mSubObject.minZoom>mSubObject.maxZoom)
						mSubObject.maxZoom = mSubObject.minZoom+1.0f;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This runs outside the try, so the rectangles are built even when attribute
				// parsing failed part way.
				mSubObject.setRectList(getRectList(strMinLatArray,strMaxLatArray,strMinLngArray,strMaxLngArray));

				TourDataTool.addSubObject(mSubObject);
				list.add(mSubObject);
			}
		}


		Log.e("XXBB","readSubObject_for_Route 线路读取景区和城市数量 ：" + list.size());
		return list;
	}
	/**
	 * Returns null for an id below 1 or a missing index.xml; otherwise it always returns the
	 * CityObject, even after a parse exception. After parsing it adds complexes, children, spot
	 * types, calibration, routes and cached zoom. Past the try it applies the registry minZoom,
	 * updates FenceTool's last city and country, and may start a download of the parent country
	 * before calling cityLoadFinish.
	 */
	public static CityObject loadCityObject(int id){
		if(id<1)
			return null;
		CityObject mCityObject = new CityObject();
		String cityPath = DefinitionAdv.getCityPath(id);
		String cfgPath = cityPath + "/" + "index.xml";
		boolean is_exist = new File(cfgPath).exists();
		if(is_exist){
			InputStream is = XMEnDecrypt.XMDecrypt(cfgPath);
			try{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(is);
				NodeList nodelist = document.getElementsByTagName("root");
				for(int i =0;i<nodelist.getLength();i++){
					NodeList leafNodes = nodelist.item(i).getChildNodes();
					for(int j =0;j<leafNodes.getLength();j++){					
						Node leafNode = leafNodes.item(j);
						if(leafNode.hasChildNodes()){
							String colName = leafNodes.item(j).getNodeName();
							String colValue = leafNodes.item(j).getTextContent();
							
							// In city files, "name" and "name_en" hold the city's own names, while
							// the province_name tags fill the parent's names.
							if(colName.equalsIgnoreCase("name")){
								mCityObject.name = colValue;
							}else if(colName.equalsIgnoreCase("name_en")){
								mCityObject.name_en = colValue;
							}else if(colName.equalsIgnoreCase("special")){
								mCityObject.special = getIntVal(colValue);
							}
							else if(colName.equalsIgnoreCase("province_name")){ // 国家父名称
								mCityObject.parent_name = colValue;
							}
							else if(colName.equalsIgnoreCase("province_name_en")){
								mCityObject.parent_name_en = colValue;
							}
							else if(colName.equalsIgnoreCase("scroe")){
								mCityObject.score_value = getIntVal(colValue);
							}								
							else if(colName.equalsIgnoreCase("city_sketch")){
								mCityObject.desc = stringFilter(colValue);	 	  	
							}									
							else if(colName.equalsIgnoreCase("spotNum")){
								mCityObject.spot_num = getIntVal(colValue);									
							}
							else if(colName.equalsIgnoreCase("audio")){
								mCityObject.is_audio = getIntVal(colValue);							
							}	
							else if(colName.equalsIgnoreCase("audio_md5")){
								mCityObject.audio_md5 = colValue;										
							}
							else if(colName.equalsIgnoreCase("speak")){
								mCityObject.setTourSpeaker(colValue);
							}
							else if(colName.equalsIgnoreCase("thumb")){
								mCityObject.thumb_md5 = colValue;							
							}
							else if(colName.equalsIgnoreCase("folder")){
								mCityObject.complex_id = getIntVal(colValue);
							}	
							else if(colName.equalsIgnoreCase("link_data_type_id")){
								mCityObject.link_data_type_id = getIntVal(colValue);
							}	
							else if(colName.equalsIgnoreCase("longitude")){
								mCityObject.longitude = getDoubleVal(colValue);							
							}
							else if(colName.equalsIgnoreCase("latitude")){
								mCityObject.latitude = getDoubleVal(colValue);							
							}	
							else if(colName.equalsIgnoreCase("radius")){ // 范围
								mCityObject.radius = (int) getDoubleVal(colValue);							
							}	
							else if(colName.equalsIgnoreCase("minLat")){
								mCityObject.minLat =  getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("maxLat")){
								mCityObject.maxLat =  getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("minLng")){
								mCityObject.minLng =  getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("maxLng")){
								mCityObject.maxLng = getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("parent_id")){
								mCityObject.setParentId(getIntVal(colValue));
							}
							else if(colName.equalsIgnoreCase("parent_type")){
								mCityObject.setParentType(getIntVal(colValue));
							}
							else if(colName.equalsIgnoreCase("guide_num")){
								mCityObject.guide_num = getIntVal(colValue);							
							}								
							else if(colName.equalsIgnoreCase("maxz")){
								mCityObject.maxZoom = (float)getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("minz")){
								mCityObject.minZoom = (float) getDoubleVal(colValue);
							}							
							else if(colName.equalsIgnoreCase("level")){
								mCityObject.mapLevel =(float) getDoubleVal(colValue);
							}	
							else if(colName.equalsIgnoreCase("audio_head")){
								mCityObject.audio_head = getIntVal(colValue);
							}
								else if(colName.equalsIgnoreCase("complex_num")){
								mCityObject.complex_num= getIntVal(colValue);
							}	
							else if(colName.equalsIgnoreCase("complex_total")){
								mCityObject.complex_num_total= getIntVal(colValue);
							}	
							else if(colName.equalsIgnoreCase("audio_num")){
								mCityObject.setTrueVoiceNum(getIntVal(colValue));
							}
							else if(colName.equalsIgnoreCase("line_num")){
								mCityObject.line_num= getIntVal(colValue);
							}	
							else if(colName.equalsIgnoreCase("extended")){//设置可扩展标签
								mCityObject.setExtended(getIntVal(colValue));
							}
							else if(colName.equalsIgnoreCase("alen")){
								mCityObject.audio_duration= getIntVal(colValue);
								TourDataTool.addTrueVoiceDuration(mCityObject.getAudioPath(),
										mCityObject.audio_duration);
							}	
							else if(colName.equalsIgnoreCase("irregular_range")){ // 范围
								mCityObject.irregular_range = getIntVal(colValue);							
							}	
							else if(colName.equalsIgnoreCase("extend_range")){
								mCityObject.extendRange.parseString(colValue);
							}
														
						}
					}
				}


				// complex.xml is read only when complex_num is positive.
				if(mCityObject.complex_num>0){
					String complexPath = cityPath + "/complex.xml";
					mCityObject.complexList.addAll(loadComplexList(complexPath));
				}
				mCityObject.images.addAll(getXmlTagList(document, "image"));
				mCityObject.paramList.addAll(getXmlTagList(document, "note"));
				// Children become SubObjects of object type 2, parented to this city's id and tour
				// type.
				List<SubObject> list = readSubObject(document, "id",
						2, mCityObject.getId(),mCityObject.getTourType());
				mCityObject.subObjectList.addAll(list);
				mCityObject.SpotTypeObjectList = getXmlSpotTypeList(document,"spot_type"); // 景点数量列表

				// Two spot-type lists are built. SpotTypeObjectList comes from "t" children of
				// "spot_type" elements, while setSpotTypeList receives every "t" element in the
				// document through readSpotTypeClass.
				mCityObject.setSpotTypeList(readSpotTypeClass(document, "t"));
				mCityObject.hotSpotList.addAll(readHotSpot(document, "Spot"));
				mCityObject.refList.addAll(readRefObject(document, "url"));
				// On-site calibration files, when present, override the parsed position and
				// radius.
				CalibObject  mCalibObject = getCalibDataFull(mCityObject); // 读取经纬度等信息
				if(mCalibObject!=null){
					mCityObject.setLatlng(mCalibObject.getLat(),
							mCalibObject.getLng());
					mCityObject.radius = mCalibObject.getRadius();
				}

				// The city is registered before the child zoom adjustment, initSpotData and the
				// route and cache steps below.
				TourDataTool.addTourData( 8,mCityObject);
				MyApp.saveLog("城市 " + mCityObject.getTourName() + "  添加到缓存中  ", "fenceDataRefresh.log" );
				for(int i=0;i<mCityObject.subObjectList.size();i++){
					SubObject toSubObject = mCityObject.subObjectList.get(i);
					// Each child's minZoom is set to the city's maxZoom before reloadMaxZoom
					// recomputes its ceiling.
					toSubObject.minZoom = mCityObject.maxZoom;
					toSubObject.reloadMaxZoom();
				}

				// initSpotData runs only after the children and their zooms are in place.
				mCityObject.initSpotData();


				String path = DefinitionAdv.getCityPath(id) + "route.txt";
				File key_file = new File(path);
				if(key_file.exists()){
					Log.e("RouteLine","城市推荐路线："+path);
					List<Route> list1;
					list1 = FileHandler.parseRoutesInfoNew(path);
					if(list1!=null){
						for(int k=0;k<list1.size();k++){
							Log.e("RouteLine","读取城市推荐路线："+list1.get(k).getName());
							list1.get(k).setId(mCityObject.getTourId());
							list1.get(k).setMinZoom(mCityObject.getMinZoom());
						}
						mCityObject.setRouteList(list1);
					}
				}
				float cache_mapLevel = (float) MapZoomCache.getInstance().getZoom(
						mCityObject.getTourId());
				// A cached level resets maxZoom. The city with id 1, when not yet cached, gets 9.5
				// stored and applied.
				if(cache_mapLevel!=-1.0f){
					MyApp.saveLog("城市 " + mCityObject.getTourName() + "  读取缓存计算层级 " + cache_mapLevel ,
							"fenceDataRefresh.log");
					mCityObject.resetMaxZoom(cache_mapLevel);
				}else if(mCityObject.getId() == 1){
					MapZoomCache.getInstance().addZoom(mCityObject.getTourId(),
							9.5f);
					mCityObject.resetMaxZoom(9.5f);
				}

			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(is!=null){
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// If the city was registered as a SubObject, for example through a parent's
			// readSubObject, the registry minZoom replaces the parsed one.
			SubObject citySubObject = TourDataTool.getSubObjectForId(mCityObject.getTourId());
			if(citySubObject!=null)
				mCityObject.minZoom = citySubObject.minZoom;
			mCityObject.reCompCoordArea();
			int complex_id = mCityObject.getId();
			int tempcomplex_id =  GlobalParam.getInstance().getAppMainSceneId();
			int temptype = GlobalParam.getInstance().getAppMainSceneType();
			// When this city is the configured main scene with type 0, it becomes the last city
			// and gets minZoom 0.
			if(complex_id==tempcomplex_id &&
					0==temptype){
				FenceTool.setLastCityId(mCityObject.getId());
				mCityObject.minZoom = 0; // 启动默认该城市
			}
			// For the current city, the last country is moved to the city's parent when they
			// differ. With app type 2, if startDataLoad reports that the country is not ready
			// (type 1, data type 0), a whole-zip download for it is started.
			if(mCityObject.getId()==FenceTool.getLastCityId()) {
				int countryId = FenceTool.getLastCountryId();
				if (countryId != mCityObject.getParentId())
					FenceTool.setLastCountryId(mCityObject.getParentId(),"loadCityObject");
				if(GlobalParam.getCurrentAppType()==2
						&&!DataLoad.startDataLoad(FenceTool.getLastCountryId(), 1,
                        0)){
                    DataDownloadRunnable.startDownTask(FenceTool.getLastCountryId(), 1,
                            DataDownTool.data_type_all_zip);
                }
			}

			// FenceTool is notified last, after every field and the zoom state have been settled.
			FenceTool.cityLoadFinish(mCityObject);
		
			return mCityObject;
		}
		
		
		return null;
		
	}


	
	/**
	 * Returns null for an id below 1 or a missing index.xml; otherwise it always returns the
	 * SceneObject, even after a parse exception. It parses the root's child elements, lists,
	 * children and routes. It then applies the registry minZoom, main-scene handling and
	 * calibration, registers the scene under group 8, sends the DataLoadAction broadcast and calls
	 * FenceTool.sceneLoadFinish.
	 */
	public static SceneObject loadSceneObject(int complex_id){
		MyApp.saveLog("loadSceneObject called " + complex_id, "Logsort.txt");
		if(complex_id<1)
			return null;
		SceneObject mSceneObject = new SceneObject();
		// complex_id comes from the argument before parsing, so the scene's id is known even if
		// the file lacks a "folder" tag.
		mSceneObject.complex_id = complex_id;

		String sceneIndex_path = DefinitionAdv.getScenePath(complex_id) + "index.xml";
		if(!new File(sceneIndex_path).exists())
			return null;
		MyApp.saveLog("loadSceneObject path=" + sceneIndex_path, "Logsort.txt");
		// The start time is used only for the elapsed-time log near the end.
		long startTimer = System.currentTimeMillis();
		InputStream is = XMEnDecrypt.XMDecrypt(sceneIndex_path);
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			try {
				factory = DocumentBuilderFactory.newInstance();
				builder = factory.newDocumentBuilder();

			Document document = builder.parse(is);
				NodeList nodelist = document.getElementsByTagName("root");
				for(int i =0;i<nodelist.getLength();i++){
					NodeList leafNodes = nodelist.item(i).getChildNodes();
					for(int j =0;j<leafNodes.getLength();j++){					
						Node leafNode = leafNodes.item(j);
						if(leafNode.hasChildNodes()){
							String colName = leafNodes.item(j).getNodeName();
							String colValue = leafNodes.item(j).getTextContent();
							
							if(colName.equalsIgnoreCase("name")){
								mSceneObject.name = colValue;
							}else if(colName.equalsIgnoreCase("irregular_range")){
								mSceneObject.setIrregular_range((getIntVal(colValue)));
							}else if(colName.equalsIgnoreCase("extended")){
								mSceneObject.setExtended(getIntVal(colValue));
							}
							else if(colName.equalsIgnoreCase("name_en")){
								mSceneObject.name_en = colValue;	  
							}
							else if(colName.equalsIgnoreCase("thumb")){
									mSceneObject.thumb_md5 = colValue;
							}									
							else if(colName.equalsIgnoreCase("tts")){
								// The tts, scene_tts and note tags all go through stringFilter.
								mSceneObject.tts_desc = stringFilter(colValue);	 	 
							}								
							else if(colName.equalsIgnoreCase("scene_tts")){
								mSceneObject.scene_tts = stringFilter(colValue);									
							}	
							else if(colName.equalsIgnoreCase("note")){
								mSceneObject.desc = stringFilter(colValue);		
							}	
							else if(colName.equalsIgnoreCase("is_play")){
								mSceneObject.is_play = getIntVal(colValue);										
							}	
							else if(colName.equalsIgnoreCase("scroe")){
								mSceneObject.score_value = getIntVal(colValue);										
							}
							else if(colName.equalsIgnoreCase("is_hot")){
								mSceneObject.setIs_hot(getIntVal(colValue));										
							}
							
							else if(colName.equalsIgnoreCase("spotNum")){
								mSceneObject.spot_num = getIntVal(colValue);									
							}						
							else if(colName.equalsIgnoreCase("link_data_type_id")){
								mSceneObject.link_data_type_id = getIntVal(colValue);							
							}	
							else if(colName.equalsIgnoreCase("audio")){
								mSceneObject.is_audio = getIntVal(colValue);										
							}	
							else if(colName.equalsIgnoreCase("scene_audio")){
								mSceneObject.scene_audio = getIntVal(colValue);										
							}	
						    else if(colName.equalsIgnoreCase("audio_md5")){
								mSceneObject.audio_md5 = colValue;													
							}
						    else if(colName.equalsIgnoreCase("speak")){
								mSceneObject.setTourSpeaker(colValue);
							}								
						    else if(colName.equalsIgnoreCase("scene_audio_md5")){
								mSceneObject.scene_audio_md5 = colValue;										
							}
							else if(colName.equalsIgnoreCase("longitude")){
								mSceneObject.longitude = getDoubleVal(colValue);							
							}
							else if(colName.equalsIgnoreCase("latitude")){
								mSceneObject.latitude = getDoubleVal(colValue);							
							}
							else if(colName.equalsIgnoreCase("radius")){
								mSceneObject.setRadius((int) getDoubleVal(colValue));							
							}						
							else if(colName.equalsIgnoreCase("minLat")){
								mSceneObject.minLat =  getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("maxLat")){
								mSceneObject.maxLat =  getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("minLng")){
								mSceneObject.minLng =  getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("maxLng")){
								mSceneObject.maxLng = getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("parent_id")){
								mSceneObject.setParentId(getIntVal(colValue));
							}
							else if(colName.equalsIgnoreCase("parent_type")){
								mSceneObject.setParentType(getIntVal(colValue));
							}
							else if(colName.equalsIgnoreCase("guide_num")){
								mSceneObject.guide_num = getIntVal(colValue);							
							}								
							else if(colName.equalsIgnoreCase("maxz")){
								mSceneObject.maxZoom = (float)getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("minz")){
								mSceneObject.minZoom = (float) getDoubleVal(colValue);
							}						
							else if(colName.equalsIgnoreCase("audio_head")){
								mSceneObject.audio_head = getIntVal(colValue);
							}
								else if(colName.equalsIgnoreCase("complex_num")){
								mSceneObject.complex_num= getIntVal(colValue);
							}
							else if(colName.equalsIgnoreCase("complex_total")){
								mSceneObject.complex_num_total= getIntVal(colValue);
							}
							else if(colName.equalsIgnoreCase("audio_num")){
								mSceneObject.setTrueVoiceNum(getIntVal(colValue));
							}
							else if(colName.equalsIgnoreCase("line_num")){
								mSceneObject.line_num= getIntVal(colValue);
							}
							else if(colName.equalsIgnoreCase("alen")){
								mSceneObject.audio_duration= getIntVal(colValue);
								TourDataTool.addTrueVoiceDuration(mSceneObject.getAudioPath(),
										mSceneObject.audio_duration);
							}
							else if(colName.equalsIgnoreCase("alen2")){
								// "alen2" is a second audio length, published under the scene
								// audio path, separate from the "alen" track.
								mSceneObject.scene_audio_duration= getIntVal(colValue);
								TourDataTool.addTrueVoiceDuration(mSceneObject.getAudioPath_Scene(),
										mSceneObject.scene_audio_duration);
							}
							else if(colName.equalsIgnoreCase("extend_range")){
								mSceneObject.extendRange.parseString(colValue);
							}
														
						}
					}
					
				}
				MyApp.saveLog("loadSceneObject mSceneObject.complex_num=" + mSceneObject.complex_num, "Logsort.txt");
				if(mSceneObject.complex_num>0){
					String complexPath = DefinitionAdv.getScenePath(complex_id) + "/complex.xml"; // 景区相应的complex文件内容
					MyApp.saveLog("loadSceneObject complexPath=" + complexPath, "Logsort.txt");

					// Only media type 3 items from complex.xml end up in the list.
					mSceneObject.complexList.addAll(loadComplexList(complexPath));
					MyApp.saveLog("loadSceneObject mSceneObject.complexList=" + mSceneObject.complexList.size(), "Logsort.txt");
				}
				mSceneObject.SpotTypeObjectList = getXmlSpotTypeList(document,"spot_type"); 
				mSceneObject.setImages(getXmlTagList(document, "image"));
				mSceneObject.paramList.addAll(getXmlTagList(document, "note"));//参数
				// Children become SubObjects of object type 2, parented to this scene.
				mSceneObject.subObjectList.addAll(
					readSubObject(document, "id",
							2, mSceneObject.getId(),
							mSceneObject.getTourType()));
				mSceneObject.setSpotTypeList(readSpotTypeClass(document, "t"));
				mSceneObject.hotSpotList.addAll(readHotSpot(document, "Spot"));
				mSceneObject.refList.addAll(readRefObject(document, "url"));
				for(int i=0;i<mSceneObject.subObjectList.size();i++){
					SubObject toSubObject = mSceneObject.subObjectList.get(i);
					// As for cities, each child's minZoom becomes the scene's maxZoom before its
					// ceiling is recomputed.
					toSubObject.minZoom = mSceneObject.maxZoom;
					toSubObject.reloadMaxZoom();
				}
				mSceneObject.initSpotData();


				String path = DefinitionAdv.getScenePath(complex_id) + "route.txt";
				File key_file = new File(path);
				if(key_file.exists()){
					Log.e("RouteLine","景区推荐路线："+path);
					List<Route> list;
					list = FileHandler.parseRoutesInfoNew(path);
					if(list!=null){
						for(int k=0;k<list.size();k++){
							Log.e("RouteLine","读取景区推荐路线："+list.get(k).getName());
							list.get(k).setId(mSceneObject.getTourId());
							list.get(k).setMinZoom(mSceneObject.getMinZoom());
						}
						mSceneObject.setRouteList(list);
					}
				}
				float cache_mapLevel = (float) MapZoomCache.getInstance().getZoom(
						mSceneObject.getTourId());
				// Scenes take only a cached level; unlike the country and city loaders, there is
				// no default to write into the cache.
				if(cache_mapLevel!=-1.0f){
					MyApp.saveLog("景区 " + mSceneObject.getTourName()+ "  读取缓存计算层级 " + cache_mapLevel  ,
							"amap.log");
					mSceneObject.resetMaxZoom(cache_mapLevel);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(is!=null){
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// The registry minZoom wins over the parsed value, and the main-scene check below can
			// lower it further to 0.
			SubObject sceneSubObject = TourDataTool.getSubObjectForId(mSceneObject.getTourId());
			if(sceneSubObject!=null)
				mSceneObject.minZoom = sceneSubObject.minZoom;
			int id = mSceneObject.getId();
			int type = mSceneObject.getTourType();
			int tempcomplex_id =  GlobalParam.getInstance().getAppMainSceneId();
			int temptype = GlobalParam.getInstance().getAppMainSceneType();
			// The scene counts as the main scene only when both its id and its tour type match the
			// configured values.
			if(id  == tempcomplex_id &&
					type==temptype){ //只有景区库恰好是切当前景区
				mSceneObject.minZoom = 0;
			}
			Log.e("zhouxi4",mSceneObject.getTourLat() +"  1 初始化完毕");
			// Calibration is applied after parsing, so on-site files override the position and
			// radius from index.xml.
			CalibObject  mCalibObject = getCalibDataFull(mSceneObject); // 读取经纬度等信息
			if(mCalibObject!=null){
				mSceneObject.setLatlng(mCalibObject.getLat(),
						mCalibObject.getLng());
				mSceneObject.radius = mCalibObject.getRadius();
			}

			TourDataTool.addTourData(8,mSceneObject);

			long stopTimer = System.currentTimeMillis();
			Log.e("zzy","loadSceneObject2： " + complex_id +
                    " stop timer " + stopTimer +" =  " + (stopTimer-startTimer) );
			// Receivers of DataLoadAction get the loaded scene's tour name under DataLoadName.
			Intent mIntent = new Intent(DataLoadAction);
			mIntent.putExtra(DataLoadName,mSceneObject.getTourName());
			MyApp.getInstance().sendBroadcast(mIntent);

			FenceTool.sceneLoadFinish(mSceneObject); // 景区装载后

			return mSceneObject;

	}


	/**
	 * Parses every "Spot" element in a list file; the path must name an existing regular file. For
	 * each element, an already cached spot of tour type 3 is reused; otherwise the new object is
	 * flagged for delayed loading. The result is registered under group 8 and added to the
	 * returned list, unless the debug filter excludes it. An exception ends the loop, and the
	 * spots gathered before it are returned.
	 */
	public static List<SpotPlace> loadSpotList(String spot_local_path){
		List<SpotPlace> spotList = new ArrayList<SpotPlace>();
		File txtfile = new File(spot_local_path);
		if(txtfile.exists()&&txtfile.isFile()){
			try{
				InputStream is = XMEnDecrypt.XMDecrypt(spot_local_path);
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(is);
				NodeList nodelist = document.getElementsByTagName("Spot");
				for(int i =0;i<nodelist.getLength();i++){
					NodeList leafNodes = nodelist.item(i).getChildNodes();
					SpotPlace spotPlace = new SpotPlace();
					for(int j =0;j<leafNodes.getLength();j++){					
						Node leafNode = leafNodes.item(j);
						if(leafNode.hasChildNodes()){
							String colName = leafNodes.item(j).getNodeName();
							String colValue = leafNodes.item(j).getTextContent();																		
								if(colName.equalsIgnoreCase("name")){
									spotPlace.name = colValue;
								}
								else if(colName.equalsIgnoreCase("name_en")){
									spotPlace.name_en = colValue;	  
								}
								else if(colName.equalsIgnoreCase("folder")){
									spotPlace.complex_id = getIntVal(colValue);
								}									
								else if(colName.equalsIgnoreCase("longitude")){
									spotPlace.longitude = getDoubleVal(colValue);							
								}
								else if(colName.equalsIgnoreCase("latitude")){
									spotPlace.latitude = getDoubleVal(colValue);							
								}	
								else if(colName.equalsIgnoreCase("radius")){
									// The radius goes through setTourRadius as a double, rather
									// than into the int field used by containers.
									spotPlace.setTourRadius((getDoubleVal(colValue)));							
								}	
								else if(colName.equalsIgnoreCase("type")){
									spotPlace.tour_data_type = getIntVal(colValue);							
								}	
								else if(colName.equalsIgnoreCase("scroe")){
									spotPlace.score_value = getIntVal(colValue);
								}								
								else if(colName.equalsIgnoreCase("is_play")){
									spotPlace.is_play = getIntVal(colValue);										
								}	
								else if(colName.equalsIgnoreCase("audio")){
									spotPlace.is_audio = getIntVal(colValue);										
								}	
							    else if(colName.equalsIgnoreCase("speak")){
									spotPlace.setTourSpeaker(colValue);
								}
							    else if(colName.equalsIgnoreCase("audio_md5")){
									spotPlace.audio_md5 = colValue;									
								}								
								else if(colName.equalsIgnoreCase("thumb")){
									spotPlace.thumb_md5 = colValue;							
								}
							    else if(colName.equalsIgnoreCase("text")){
									spotPlace.setWithtext(colValue);							
								}
								else if(colName.equalsIgnoreCase("parent_id")){
									spotPlace.setParentId(getIntVal(colValue));
								}
								else if(colName.equalsIgnoreCase("parent_type")){
									spotPlace.setParentType(getIntVal(colValue));
								}
								else if(colName.equalsIgnoreCase("guide_num")){
									spotPlace.guide_num = getIntVal(colValue);							
								}																	
								else if(colName.equalsIgnoreCase("desc")){
									// The description fills both desc and sub_desc.
									spotPlace.desc = colValue;
									spotPlace.sub_desc = colValue;
									MyApp.saveLog("景点 " + spotPlace.name + "  nodeValue= " + colValue,
											"loadSpotList.log");
								}
								else if(colName.equalsIgnoreCase("minz")){
									spotPlace.minZoom = (float) getDoubleVal(colValue);
								}	
								else if(colName.equalsIgnoreCase("level")){
									spotPlace.mapLevel = (float) getDoubleVal(colValue);
								}
								else if(colName.equalsIgnoreCase("audio_head")){
									spotPlace.audio_head = getIntVal(colValue);
								}
								else if(colName.equalsIgnoreCase("complex_num")){
									spotPlace.complex_num= getIntVal(colValue);
								}
								else if(colName.equalsIgnoreCase("complex_total")){
									spotPlace.complex_num_total= getIntVal(colValue);
								}
								else if(colName.equalsIgnoreCase("alen")){
									spotPlace.audio_duration= getIntVal(colValue);
									TourDataTool.addTrueVoiceDuration(spotPlace.getAudioPath(),
											spotPlace.audio_duration);
								}else if(colName.equalsIgnoreCase("extend_range")){
									spotPlace.extendRange.parseString(colValue);
								}
								else if(colName.equalsIgnoreCase("playmode")){
									spotPlace.playmode = getIntVal(colValue);
								}

							
						}
					}
					// When the cache already holds a spot with this tour id, that instance
					// replaces the freshly parsed one, so the values just read are dropped.
					ITourData td = TourDataTool.getTourDataForId(
							TourDataTool.allSpotCacheList, spotPlace.getTourId());
					if(td==null||td.getTourType()!=3){
						// A delayed spot holds only list fields. startDataLoad later loads its
						// full index through loadSpotPlace.
						spotPlace.isDelayedLoad = true; // 延迟加载
					}else {
						spotPlace = (SpotPlace)td;
					}

					if(spotPlace.getId()==5564)
						Log.e("dType","dType=" + spotPlace.getTourDataType());

					float cache_mapLevel = (float) MapZoomCache.getInstance().getZoom(
							spotPlace.getTourId());
					if(cache_mapLevel!=-1.0f){
						MyApp.saveLog("景点 " + spotPlace.getTourName()+ "  读取缓存计算层级 " + cache_mapLevel  ,
								"amap.log");
						// For spots, a cached map level becomes minZoom, whereas countries, cities
						// and scenes use it to reset maxZoom.
						spotPlace.minZoom = cache_mapLevel;
					}

					if(spotPlace!=null){
						CalibObject  mCalibObject = getCalibDataFull(spotPlace); // 读取经纬度等信息
						if(mCalibObject!=null){
							spotPlace.setLatlng(mCalibObject.getLat(),
									mCalibObject.getLng());
							spotPlace.radius = mCalibObject.getRadius();
						}
					}

					// While this id is marked as the debug object, the spot is kept only when
					// debug status is on; all other spots are kept as usual.
					if(DefinitionAdv.isDebugObject(spotPlace.getId(),
							1)){ // 调试模式只添加一个景点
						if(DefinitionAdv.getDebugStatus()){
							TourDataTool.addTourData(8,
									spotPlace);
							spotList.add(spotPlace);
						}
					}
					else{
						TourDataTool.addTourData(8,
								spotPlace);
						spotList.add(spotPlace);
					}
					MyApp.saveLog("2 景点 " + spotPlace.name + "  spotPlace.desc= " + spotPlace.desc,
							"loadSpotList.log");
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}	
		return spotList;		
	}

	/**
	 * 本地模式，读取景点
	 */
	public static SpotPlace loadSpotPlace(int complex_id){
		// Spots recognised by isNewSpot come from on-site folders through getOnsiteNewSpot and
		// skip the index file. Otherwise the spot folder's index.xml is parsed. If that file is
		// missing, null is returned and nothing is registered. Once the file exists the SpotPlace
		// is non-null, even after a parse exception, so calibration and registration still run on
		// a partly filled object.
		if(complex_id<1)
			return null;
		InputStream is = null;
		SpotPlace spotPlace = null;
        if(DefinitionAdv.isNewSpot(complex_id,3))
            return getOnsiteNewSpot(complex_id);
		String spot_local_path = DefinitionAdv.getSpotPath(complex_id+"")
				+ "index.xml";

		Log.e("zhouxi"," loadSpotPlace spot_id = " + complex_id);
		Log.e("zhouxi"," loadSpotPlace path = " + spot_local_path);

		File txtfile = new File(spot_local_path);
		if(txtfile.exists()&&txtfile.isFile()){
			try{
				spotPlace = new SpotPlace();
				 is = XMEnDecrypt.XMDecrypt(spot_local_path);
				 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(is);
				NodeList nodelist = document.getElementsByTagName("root");
				for(int i =0;i<nodelist.getLength();i++){
					NodeList leafNodes = nodelist.item(i).getChildNodes();

					for(int j =0;j<leafNodes.getLength();j++){					
						Node leafNode = leafNodes.item(j);
						if(leafNode.hasChildNodes()){
							String colName = leafNodes.item(j).getNodeName();
							String colValue = leafNodes.item(j).getTextContent();																		
							if(colName.equalsIgnoreCase("name")){
								spotPlace.name = colValue;
							}else if(colName.equalsIgnoreCase("name_en")){
								spotPlace.name_en = colValue;	  
							}
							else if(colName.equalsIgnoreCase("folder")){
								spotPlace.complex_id = getIntVal(colValue);
							}									
							else if(colName.equalsIgnoreCase("longitude")){
								spotPlace.longitude = getDoubleVal(colValue);							
							}
							else if(colName.equalsIgnoreCase("latitude")){
								spotPlace.latitude = getDoubleVal(colValue);							
							}	
							else if(colName.equalsIgnoreCase("radius")){
								spotPlace.setTourRadius((getDoubleVal(colValue)));							
							}	
							else if(colName.equalsIgnoreCase("type")){
								spotPlace.tour_data_type = getIntVal(colValue);							
							}	
							else if(colName.equalsIgnoreCase("scroe")){
								spotPlace.score_value = getIntVal(colValue);
							}								
							else if(colName.equalsIgnoreCase("is_play")){
								spotPlace.is_play = getIntVal(colValue);										
							}	
							else if(colName.equalsIgnoreCase("audio")){
								spotPlace.is_audio = getIntVal(colValue);										
							}	
							else if(colName.equalsIgnoreCase("audio_md5")){
								spotPlace.audio_md5 = colValue;								
							} 
						     else if(colName.equalsIgnoreCase("speak")){
								spotPlace.setTourSpeaker(colValue);
							} 									
							else if(colName.equalsIgnoreCase("index")){
								// In spot index files the "index" tag, not "thumb", supplies
								// thumb_md5.
								spotPlace.thumb_md5 = colValue;							
							}
						    else if(colName.equalsIgnoreCase("text")){
								spotPlace.setWithtext(colValue);							
							}
								else if(colName.equalsIgnoreCase("parent_id")){
								spotPlace.setParentId(getIntVal(colValue));
							}
							else if(colName.equalsIgnoreCase("parent_type")){
								spotPlace.setParentType(getIntVal(colValue));
							}
							else if(colName.equalsIgnoreCase("guide_num")){
								spotPlace.guide_num = getIntVal(colValue);							
							}																						
							else if(colName.equalsIgnoreCase("desc")){
								spotPlace.desc = colValue;
							}							
							else if(colName.equalsIgnoreCase("maxz")){
								spotPlace.maxZoom = (float)getDoubleVal(colValue);
							}
							else if(colName.equalsIgnoreCase("minz")){
								spotPlace.minZoom = (float) getDoubleVal(colValue);
							}	
							else if(colName.equalsIgnoreCase("level")){
								spotPlace.mapLevel =  (float) getDoubleVal(colValue);
							}	
							else if(colName.equalsIgnoreCase("audio_head")){
								spotPlace.audio_head = getIntVal(colValue);
							}
							else if(colName.equalsIgnoreCase("complex_num")){
								spotPlace.complex_num= getIntVal(colValue);
							}
							else if(colName.equalsIgnoreCase("complex_total")){
								spotPlace.complex_num_total= getIntVal(colValue);
							}
							else if(colName.equalsIgnoreCase("alen")){
								spotPlace.audio_duration= getIntVal(colValue);
								TourDataTool.addTrueVoiceDuration(spotPlace.getAudioPath(),
										spotPlace.audio_duration);
							}else if(colName.equalsIgnoreCase("extend_range")){
								spotPlace.extendRange.parseString(colValue);
							}
							else if(colName.equalsIgnoreCase("playmode")){
								spotPlace.playmode = getIntVal(colValue);
							}
							
						}						
					}
				}
				// The argument overrides any "folder" value, so the object's id matches the folder
				// that was read.
				spotPlace.complex_id = complex_id; // 保证一致
				if(complex_id==5564)
					Log.e("dType","dType=" + spotPlace.getTourDataType());
				if(spotPlace.complex_num > 0){// 取景点complex
					String complexPath = DefinitionAdv.getSpotPath(complex_id+"")
							+ "complex.xml";
					spotPlace.complexList.addAll(loadComplexList(complexPath));
				}			
				// Clearing the flag marks a full load; startDataLoad returns true straight away
				// for spots in this state.
				spotPlace.isDelayedLoad = false;
				spotPlace.refList.addAll(readRefObject(document, "url"));
				spotPlace.paramList.addAll(getXmlTagList(document, "note"));
			}catch(Exception e){
				e.printStackTrace();
			}
						
		}
		if(spotPlace!=null){
			setSpotPlaceCalib(spotPlace);
			TourDataTool.addTourData(8,spotPlace);
		}
		return spotPlace;
	}

	/**
	 * Applies on-site calibration to a spot. Position and radius are taken from the calibration
	 * files, and a non-empty note replaces both desc and tts_desc. Null input, or a spot without a
	 * calibration folder, is left unchanged.
	 */
	public static void setSpotPlaceCalib(SpotPlace spotPlace){
		if(spotPlace!=null){
			Log.e("zhouxi4",spotPlace.getTourLat() +"  1 初始化完毕");
			CalibObject mCalibObject = getCalibDataFull(spotPlace); // 读取经纬度等信息
			if(mCalibObject!=null){
				spotPlace.setLatlng(mCalibObject.getLat(),
						mCalibObject.getLng());
				spotPlace.radius = mCalibObject.getRadius(); // 取圈信
				String otherText = mCalibObject.getOthernote();
				if(!otherText.equals("")){
					spotPlace.desc = otherText;
					spotPlace.tts_desc = otherText;
				}
			}
		}
	}

    /**
     * Scans each subfolder of the on-site root. A folder whose location file exists is read as a
     * CalibObject and kept when isNewSpot accepts its id and type, its parent id and type match
     * the arguments, and its tour data is of tour type 3. A missing root gives an empty list.
     */
    public static List<SpotPlace> getOnsiteNewSpot(int spotId,int spotType){
        List<SpotPlace> resultList = new ArrayList<SpotPlace>();
        String onsitePath = DefinitionAdv.SUMMERPALACE_ONSITE_PATH;
        File rootFile = new File(onsitePath);
        if(rootFile.exists()) {
            File[] fileArrays = rootFile.listFiles();
            for(int i = 0;i<fileArrays.length;i++) { // 每个文件夹为一个景点
                File file = fileArrays[i];
                if(file.isFile())
                    continue;
                String locationPath = file.getAbsolutePath() + File.separator +
                        DefinitionAdv.SUMMERPALACE_RAW_LOCATION_FILE;
                if(FileUtil.fileExist(locationPath)) { // 当前文件夹中的位置文件作为自增景点判断 存在就添加
                    CalibObject mCalibObject = new CalibObject(locationPath);
                    if(DefinitionAdv.isNewSpot(mCalibObject.getId(),mCalibObject.getType()) &&
                            mCalibObject.getParentId()==spotId &&
                            mCalibObject.getParentType()==spotType) { // 景区自增景点返回
                        ITourData mITourData= mCalibObject.getTourData();
                        if(mITourData.getTourType()==3) {
                            resultList.add((SpotPlace) mITourData);
                        }
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * Returns the first on-site folder, in listFiles order (which File does not guarantee), whose
     * location file has this id and whose tour data is of tour type 3. Unlike the list version, it
     * checks neither isNewSpot nor the parent. It returns null when nothing matches.
     */
    public static SpotPlace getOnsiteNewSpot(int spotId) {
        SpotPlace resultSpotPlace = null;
        String onsitePath = DefinitionAdv.SUMMERPALACE_ONSITE_PATH;
        File rootFile = new File(onsitePath);
        if(rootFile.exists()) {
            File[] fileArrays = rootFile.listFiles();
            for(int i = 0;i<fileArrays.length;i++) { // 每个文件夹为一个景点
                File file = fileArrays[i];
                if(file.isFile())
                    continue;
                String locationPath = file.getAbsolutePath() + File.separator +
                        DefinitionAdv.SUMMERPALACE_RAW_LOCATION_FILE;
                if(FileUtil.fileExist(locationPath)) { // 当前文件夹中的位置文件作为自增景点判断 存在就添加
                    CalibObject mCalibObject = new CalibObject(locationPath);
                    if(mCalibObject.getId()==spotId) { // 景区自增景点返回
                        ITourData mITourData= mCalibObject.getTourData();
                        if(mITourData.getTourType()==3) {
                            resultSpotPlace = (SpotPlace) mITourData;
                            return resultSpotPlace;
                        }
                    }
                }
            }
        }
        return resultSpotPlace;
    }

    /**
     * Looks in the on-site folder for the object's tour id and returns null when that folder is
     * absent. The result starts from the tour data itself. Each recognised file name then fills
     * its part, and files with any other name are ignored.
     */
    public static CalibObject getCalibDataFull(ITourData mITourData){ // 获取景点等数据的配置信息
        String spotPath = DefinitionAdv.getOnsitePath(mITourData.getTourId() + "");
        if(!FileUtil.fileExist(spotPath))
            return null;
        CalibObject resultCalibObject = new CalibObject(mITourData,"","","","");
        File[] rawFiles =  new File(spotPath).listFiles();
        for(int i=0;i<rawFiles.length;i++){
            File eachFile = rawFiles[i];
            String eachPath = eachFile.getAbsolutePath();
            if(eachFile.getName().
                    equals(DefinitionAdv.SUMMERPALACE_RAW_LOCATION_FILE)) { // 经纬度
                MyApp.saveLog("file=" + eachFile.getName(), "testfile.log");
                CalibObject mCalibObject = new CalibObject(eachPath);
                resultCalibObject.setLat(mCalibObject.getLat());
                resultCalibObject.setLng(mCalibObject.getLng());
            }
            else if(eachFile.getName().
                    equals(DefinitionAdv.SUMMERPALACE_RAW_RANGE_FILE)) { // 圈
                // The range file sets the radius and also the latitude. When both files are
                // present, whichever one listFiles returns later decides the latitude.
                CalibObject mCalibObject = new CalibObject(eachPath);
                resultCalibObject.setRadius(mCalibObject.getRadius());
                resultCalibObject.setLat(mCalibObject.getLat());
                MyApp.saveLog("file=" + eachFile.getName(), "testfile.log");
            }
            else if(eachFile.getName().
                    equals(DefinitionAdv.SUMMERPALACE_RAW_NOTE_FILE)) { // 备注
                CalibObject mCalibObject = new CalibObject(eachPath);
                MyApp.saveLog("file=" + eachFile.getName(), "testfile.log");
                // The note file's text ends up in setSpotPlaceCalib as the replacement
                // description.
                resultCalibObject.setOthernote(mCalibObject.getOthernote());
            }
            else if(eachFile.getName().
                    equals(DefinitionAdv.SUMMERPALACE_RAW_IMAGE_FILE)) { // 图片
                // The image file is only logged.
                MyApp.saveLog("file=" + eachFile.getName(), "testfile.log");
            }
        }

        return resultCalibObject;
    }

	/**
	 * 加载导览信息
	 */
	public static List<GuideObject> loadGuide(int ParentSubId,
											  int parentType,
											  int dataType){
		// The path comes from DataDownTool for this parent id, type and data type. The file is
		// decrypted, read in full, and parsed as a JSON array of groups, each with a "name" and a
		// "sub" array of title/desc pairs. Groups left without entries are dropped. A read failure
		// leaves the text empty, so the JSONArray constructor throws and the catch returns an
		// empty list.
		Log.e("zhouxi","loadGuide:"+ParentSubId+","+parentType);
		List<GuideObject> list = new ArrayList<GuideObject>();
        String cfgPath = DataDownTool.getDataDownPath(ParentSubId,
                parentType, dataType);
        File guideFile = new File(cfgPath);
        if(guideFile.exists()&&guideFile.isFile()){
            Log.e("zhouxi","file:"+guideFile.toString());
            InputStream is = null;
                is=XMEnDecrypt.XMDecrypt(guideFile.toString());

            String json = "";
            try {
                json=ConnectServerObject.readInputStream(is);
            }catch(Exception e2){
                e2.printStackTrace();
            }

            try {
                // org.json getters throw JSONException when a key is missing. That ends the whole
                // loop, keeping only the groups added before the bad entry.
                JSONArray mapList = new JSONArray(json);
                for (int i=0;i<mapList.length();i++){
                    JSONObject dmap=mapList.getJSONObject(i);
                    String title=dmap.getString("name");		//导览信息名称

                    JSONArray dmapList=dmap.getJSONArray("sub");
                    List<Map<String, String>> dlist = new ArrayList<Map<String,String>>();

                    if(title!=null && dmapList!=null){
                        for (int j = 0; j < dmapList.length(); j++) {
                            Map<String, String> dlistmap = new HashMap<String,String>();
                            JSONObject dlistjo=dmapList.getJSONObject(j);
                            String dtitle=dlistjo.getString("title");
                            String ddesc=dlistjo.getString("desc");
                            if(dtitle!=null && ddesc!=null){
                                dlistmap.put("title", dtitle);
                                dlistmap.put("desc", ddesc);
                                dlist.add(dlistmap);
                            }

                        }
                    }

                    if(title!=null && dlist.size()>0){
                        GuideObject GuideObject = new GuideObject(title, dlist);
                        list.add(GuideObject);
                    }

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
		return list;
		
	}

    /**
     * 返回一个完整的包含轨迹journal标签的路径
     */
        public static String getFullTraceHtmlMode(TraceLine mTraceLine){
            // Returns null for a null line. The foot page is prepared first, before the main page.
            // An existing main page is returned unchanged, and this method never rebuilds it.
            // Otherwise the page is built from the template, and null is returned when building
            // fails.
            if(mTraceLine==null)
                return null;
            getFullTraceFootHtmlMode(mTraceLine); // 假如底部内容未指向_offline.js时 提前指向
		String htmlPath = mTraceLine.getTraceLineHtmlPath();
		if(htmlPath!=null){
			File txtFile = new File(htmlPath);
			if(txtFile.exists()){
				Log.e("getGuideHtmlMode","模板已存在 ..." +
					htmlPath);
				return htmlPath;
			}
			else if(createFullTraceHtmlMode(mTraceLine,htmlPath)){
				return htmlPath;
			}
		}
		
		return null;
	}
	/**
	 * Same caching pattern for the foot page: an existing file is returned as is, otherwise it is
	 * built. Null results come from a null line, a null path, or a failed build, which includes
	 * every non-guide line.
	 */
	public static String getFullTraceFootHtmlMode(TraceLine mTraceLine){
		Log.e("getGuideHtmlMode","getFullTraceFootHtmlMode ...");
        if(mTraceLine==null)
            return null;
		String htmlPath = mTraceLine.getTraceLineFootHtmlPath();
		Log.e("getGuideHtmlMode","getFullTraceFootHtmlMode  " + htmlPath);
		if(htmlPath!=null){
			File txtFile = new File(htmlPath);
			if(txtFile.exists()){
				Log.e("getGuideHtmlMode","getFullTraceFootHtmlMode 模板已存在 ..." +
						htmlPath);
				return htmlPath;
			}
			else if(createFullTraceFootHtmlMode(mTraceLine,htmlPath)){
				return htmlPath;
			}
		}

		return null;
	}


    /**
     * Fills share.html from the audio-tour folder with the line's title, user, cover, icon,
     * totals, per-action HTML and per-action script, then writes the result to savePath as UTF-8.
     * It returns false when the template is missing, the line is null, or the replace-and-write
     * step throws.
     */
    public static boolean createFullTraceHtmlMode(TraceLine mTraceLine,String savePath){
        String traceTmpPath = DefinitionAdv.AUDIOTOUR_PATH + "share.html";
        File tmpFile = new File(traceTmpPath);
        if(tmpFile.exists()){
            if(mTraceLine!=null){
                Log.e("getGuideHtmlMode","createFullTraceHtmlMode 开始读取模板 ...");
                String tmpStr = FileHandler.readAllFile(traceTmpPath);
                String to_guide_title = "";
                String top_title = "";
                String bottom_title = "";
                String to_second_tp = "fxul3";
                // Guide lines wrap the content in list markup with a bottom bar and use class
                // fxul2; other lines keep fxul3 and empty wrappers.
                if(mTraceLine.IsGuide()){
                    to_guide_title = "<div id='bottom'><span class='icon17'>" +
                            "<a href='javascript:void(0)' class='hddb'></a>" +
                            "<a href='javascript:void(0)' class='hddb2'></a></span></div>";
                    top_title = "<ul><li>";
                    bottom_title = "<span class='fxicon'></span></li></ul>";
                    to_second_tp = "fxul2";
                }
                String coverStr = mTraceLine.getCoverPath();
                // Without a cover, the page points to a default image by relative path.
                if(coverStr==null)
                    coverStr = "../../../images/cover2.jpg";

                String userIconName = mTraceLine.getFrontIconPath();
                // When the user icon file exists, only its name is inserted; otherwise a default
                // head image path is used.
                if(new File(userIconName).exists()){
                    userIconName = mTraceLine.getFrontIconName(); // 只获取相对路径
                }else{
                    userIconName ="../../../images/head.jpg";
                }

                StringBuffer jsBuffer = new StringBuffer();
                StringBuffer bodyBuffer = new StringBuffer();

                List<TraceAction> list =  mTraceLine.actionList;
                // Every page starts with apList, currentAp and clearApList, which pauses currentAp
                // when it is set. Each action's script is appended after this, with its index.
                String baseInitial = "var apList = [];var currentAp;" +
                        "function clearApList(){if (currentAp != undefined ) {currentAp.pause(); }}";
                jsBuffer.append(baseInitial);

                Log.e("getGuideHtmlMode","createFullTraceHtmlMode list.size()=" + list.size());
                String traceLineMd5 = mTraceLine.getTraceLineMd5();
                for(int i=0;i<list.size();i++){
                    TraceAction mTraceAction = list.get(i);
                    bodyBuffer.append(mTraceAction.getToHtml(traceLineMd5,
                            mTraceLine.IsGuide()));
                    jsBuffer.append(mTraceAction.getJsToHtml(traceLineMd5,i));
                }
                // The distance and duration totals are recomputed here, before they are read
                // below.
                mTraceLine.resetLineDist();
                mTraceLine.resetLineSumTimer();
                String to_dist = "";
                // Distance appears only when it is positive; otherwise its placeholder becomes
                // empty.
                if(mTraceLine.getSumDist()>0){
                    to_dist = OtherAppUtil.getLangStr("tv_total_mileage")
                            + OtherUtil.FormatDistance(mTraceLine.getSumDist());
                }
                String to_timer= "";
                // The sum is in milliseconds and is shown only above 9 seconds. Example: 12000 ms
                // is passed on as 12 seconds; 8000 ms shows nothing.
                if(mTraceLine.getSumTimer()>9*1000){
                    to_timer = OtherAppUtil.getLangStr("tv_total_time")
                            + OtherUtil.FormatDuration_foot((int)
                            (mTraceLine.getSumTimer()/1000));
                }
                try{
                    // The body is inserted first, so placeholders inside the action HTML are also
                    // replaced by the later calls. "#*#UL2" must be replaced before "#*#UL", which
                    // is its prefix. In the other order, every "#*#UL2" would become top_title
                    // followed by "2".
                    tmpStr = tmpStr.replace("#*#Context",bodyBuffer.toString())
                            .replace("#*#fxul",to_second_tp)
                            .replace("#*#TraceName",mTraceLine.getLineTitle())
                            .replace("#*#UserName",mTraceLine.userName)
                            .replace("#*#SumDist",to_dist)
                            .replace("#*#SumTimer",to_timer)
                            .replace("#*#MapImage","")
                            .replace("#*#JS",jsBuffer.toString())
                            .replace("#*#cover",coverStr)
                            .replace("#*#UserIconName",userIconName)
                            .replace("#*#UL2",bottom_title)
                            .replace("#*#UL",top_title)
                            .replace("#*#Bottom",to_guide_title);

                    // An earlier page is deleted before writing, so a shorter result leaves no old
                    // content behind.
                    if(new File(savePath).exists()){ // 删除之前的模板
                        new File(savePath).delete();
                    }
                    GlobalParam.WriteFileForUtf_8(tmpStr, savePath);
                    return true;

                }catch(Exception e){
                    Log.e("getGuideHtmlMode","错误:  " + e.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * Only guide lines get a foot page: the template's "#8818#" token is replaced with the line's
     * offline script name and the result is written. Non-guide lines, a missing template, a null
     * line or a write failure all return false.
     */
    public static boolean createFullTraceFootHtmlMode(TraceLine mTraceLine,String savePath){
        String traceTmpPath = DefinitionAdv.AUDIOTOUR_PATH + "foot.html";
        File tmpFile = new File(traceTmpPath);
        if(tmpFile.exists()){
            if(mTraceLine!=null){
                Log.e("getGuideHtmlMode","开始读取模板 ...");
                String tmpStr = FileHandler.readAllFile(traceTmpPath);
                boolean isGuide = mTraceLine.IsGuide();
                if(isGuide){
                    try{
                        String htmlName = mTraceLine.getHtmlOfflineJs();
                        tmpStr = tmpStr.replace("#8818#",htmlName);
                        if(new File(savePath).exists()){ // 删除之前的模板
                            new File(savePath).delete();
                        }
                        GlobalParam.WriteFileForUtf_8(tmpStr, savePath);
                        return true;

                    }catch(Exception e){
                        Log.e("getGuideHtmlMode","错误:  " + e.getMessage());
                        return false;
                    }
                }else{
                    Log.e("getGuideHtmlMode","mTraceLine.IsGuide() = false ");
                    return false;
                }

            }
        }
        return false;
    }
	
	/**
	 * Returns null for a null list. The page lives at guide.html in the guide folder for this id
	 * and type. An existing file is returned unchanged, and this method never rebuilds it;
	 * otherwise the page is created from the list.
	 */
	public static String getFullGuideHtmlMode(List<GuideInfoObject> list,
                                              int complex_id,int type){
		Log.e("getGuideHtmlMode","start...");
		if(list==null)
			return null;
		
		String savePath = DefinitionAdv.getFullGuideModeHomeFolder(complex_id,type)
				+ "guide.html";
		if(savePath!=null){
			File txtFile = new File(savePath);
			if(txtFile.exists()){
				Log.e("getGuideHtmlMode","模板已存在 ..." +
					savePath);
				return savePath;
			}
			else if(createFullGuideHtmlMode(list,savePath)){
				return savePath;
			}
		}
		
		return null;
	}
	
	/**
	 * Fills index.html from the audio-tour folder by appending one tab and one body block per
	 * guide entry. It replaces "#*#Context" and "#*#Tab" and writes the result as UTF-8. It
	 * returns false when the template is missing, the list is null, or the write throws.
	 */
	public static boolean createFullGuideHtmlMode(List<GuideInfoObject> list,String savePath){
		String guideTmpPath = DefinitionAdv.AUDIOTOUR_PATH + "index.html";
		Log.e("getGuideHtmlMode","createGuideHtmlMode ..." + guideTmpPath + 
				" savePath " + savePath);
		if(list!=null)
			Log.e("getGuideHtmlMode","list.size() = " + list.size());
		File tmpFile = new File(guideTmpPath);
		if(tmpFile.exists()&&list!=null){
			Log.e("getGuideHtmlMode","开始读取模板 ...");
			String tmpStr = FileHandler.readAllFile(guideTmpPath);

			StringBuffer tabBuff = new StringBuffer();
			StringBuffer bodyBuff = new StringBuffer();
			
			for(int i=0;i<list.size();i++){
				GuideInfoObject mGuideInfoObject = list.get(i);
				// Tab and body both get the same index i, so the tab and the block for one entry
				// share a number.
				tabBuff.append(mGuideInfoObject.getToTabHtml(i));
				bodyBuff.append(mGuideInfoObject.getToHtml(i));
			}
				
			try{
				tmpStr = tmpStr.replace("#*#Context", bodyBuff.toString())
						.replace("#*#Tab",tabBuff.toString());

				
				if(new File(savePath).exists()){ // 删除之前的模板
					new File(savePath).delete();
				}
				
				Log.e("getGuideHtmlMode","createGuideHtmlMode 写入..." + savePath);
				GlobalParam.WriteFileForUtf_8(tmpStr, savePath);
				return true;
				
				
			}catch(Exception e){
				Log.e("getGuideHtmlMode","错误:  " + e.getMessage());
			}
		}
		
		return false;
	}


	/**
	 * 根据类型 获取guide.xml中的导览列表
	 * @param type  数据类型
	 * @param id    数据id
	 * @return
	 */

	public static List<GuideInfoObject> getGuideInfoObject(int type,int id){

		// Chooses guide.xml by type: 0 uses the city folder, 2 the scene folder, 3 the spot folder
		// and 1 the country folder, and any other type gives an empty list. The file is decrypted
		// and parsed as JSON groups, each holding guides with sub entries. Guides are sorted by
		// sort_id and groups by type_id, both ascending.
		Log.e("getGuideInfoObject","getGuideInfoObject:加载导览" + type + "," + id);
		List<GuideInfoObject> guideInfoList = new ArrayList<GuideInfoObject>();
		String path = null;
		if(type == 0)
			path = DefinitionAdv.getCityPath(id) + "guide.xml";
		else if(type == 2)
			path = DefinitionAdv.getScenePath(id) +
					"guide.xml";
		else if(type == 3)
			path = DefinitionAdv.getSpotPath(id+"") +
			"guide.xml";
		else if(type == 1)
			path = DefinitionAdv.getCountryPath(id) +
					"guide.xml";
		
		if(path!=null){
			Log.e("getGuideInfoObject","path:" + path);
			File guide_file=new File(path);
			if(guide_file.exists()&&guide_file.isFile()){
				String json = null;
				try {
					InputStream is = new FileInputStream(guide_file);
					is=XMEnDecrypt.XMDecrypt(is);
					json = ConnectServerObject.readInputStream(is);
				}catch (FileNotFoundException e2) {
					e2.printStackTrace();
				}catch (IOException e2) {
					e2.printStackTrace();
				}catch(Exception e2){
					e2.printStackTrace();
				}
				if(json!=null){
					try {
						JSONArray guidelist = new JSONArray(json);
						for (int i = 0; i < guidelist.length(); i++) {
							JSONObject dlist = guidelist.getJSONObject(i);
							String dltitle = dlist.getString("title");
							// Every text value passes through JsonTextProcess.specialCharParse
							// before it is stored.
							dltitle = JsonTextProcess.specialCharParse(dltitle);
							int type_id = dlist.getInt("type_id");
							String dlurl = dlist.getString("url");
							dlurl = JsonTextProcess.specialCharParse(dlurl);

							List<com.quarilia.sanyatourism.total.model.GuideObject> guideList =
									new ArrayList<com.quarilia.sanyatourism.total.model.GuideObject>();
							// A missing "guide" or "sub" array, or a missing key, throws
							// JSONException. That ends parsing, and the groups added so far are
							// returned without the final type_id sort.
							JSONArray lList = dlist.getJSONArray("guide");

							for (int l = 0; l < lList.length(); l++) {


								JSONObject children = lList.getJSONObject(l);
								String cname = children.getString("name");
								cname = JsonTextProcess.specialCharParse(cname);
								int sort_id = children.getInt("sort_id");
								String curl = children.getString("url");
								curl = JsonTextProcess.specialCharParse(curl);

								List<Sub> subList = new ArrayList<Sub>();
								JSONArray cLists = children.getJSONArray("sub");
								for (int c = 0; c < cLists.length(); c++) {
									JSONObject sub = cLists.getJSONObject(c);
									String cltitle = sub.getString("title");
									cltitle = JsonTextProcess.specialCharParse(cltitle);
									String cldesc = sub.getString("desc");
									cldesc = JsonTextProcess.specialCharParse(cldesc);
									if (cltitle != null && cldesc != null) {
										subList.add(new Sub(cltitle, cldesc));
									}
								}
								if(cname!=null && curl != null)
								guideList.add(new com.quarilia.sanyatourism.total.model.GuideObject(cname,
										sort_id,curl,
										subList));
							}
							// Guides within a group are ordered by sort_id. Example: sort_ids 3,
							// 1, 2 come out as 1, 2, 3.
							Collections.sort(guideList, new Comparator<com.quarilia.sanyatourism.total.model.GuideObject>() {

								@Override
								public int compare(com.quarilia.sanyatourism.total.model.GuideObject lhs, com.quarilia.sanyatourism.total.model.GuideObject rhs) {
									return Integer.valueOf(lhs.getSort_id()).compareTo(rhs.getSort_id());
								}

							});
							if(dltitle!=null &&  dlurl != null)
							guideInfoList.add(new GuideInfoObject(dltitle,type_id,
									dlurl,guideList));

						}
						// Groups are ordered by type_id, and this sort runs only when the whole
						// array parsed without error.
						Collections.sort(guideInfoList, new Comparator<GuideInfoObject>() {
							@Override
							public int compare(GuideInfoObject lhs, GuideInfoObject rhs) {
								return Integer.valueOf(lhs.getType_id()).compareTo(rhs.getType_id());
							}
						});

					}catch(JSONException e){
						e.printStackTrace();
					}
				}
			}
		}
		return guideInfoList;
	}

	
	/**
	 * 字符串过滤
	 * @param colValue
	 * @return
	 */
	public static String stringFilter(String colValue){
		// Turns both "#*#" and "*=*" into CRLF, trims, then appends a CRLF. Example: "  A#*#B*=*
		// " becomes "A\r\nB\r\n  " after the replacements, then "A\r\nB" after trimming, and
		// finally "A\r\nB\r\n". Null input throws NullPointerException.
		colValue = colValue.replace("#*#", "\r\n");
		colValue = colValue.replace("*=*","\r\n");
		colValue = colValue.trim(); // 去空格
		colValue = colValue + "\r\n"; //系统最后一行被删除
		return colValue;
	}
	
	 /**  
     * 将Xml列表内容赋值给SpotTypeObject列表
     */ 
    public static List<SpotTypeObject>  getXmlSpotTypeList(Document document, String tagname){   	
    	// For every element with the given tag, each direct child named "t" becomes a
    	// SpotTypeObject. Its id comes from the "id" attribute, its count from the child's text,
    	// and its title from getSpotTypeName.
    	List<SpotTypeObject> str = new ArrayList<SpotTypeObject>();
		if(document!=null){
			 NodeList nodelist = document.getElementsByTagName(tagname); 
			 for(int i=0;i<nodelist.getLength();i++){
				 NodeList leafNodes = nodelist.item(i).getChildNodes(); 
				 for(int j=0;j<leafNodes.getLength();j++){					
					String colName = leafNodes.item(j).getNodeName();
					String colValue = leafNodes.item(j).getTextContent();
					if(colName.equalsIgnoreCase("t")){			  
                    	SpotTypeObject mSpotTypeObject = new SpotTypeObject();
                    	// A "t" child without an "id" attribute throws here. Nothing in this
                    	// method catches it, so the exception reaches the caller's handler.
                    	int node_typeId = getIntVal(leafNodes.item(j).getAttributes()
                    			.getNamedItem("id").getNodeValue());
                    	int  node_num = getIntVal(colValue);
                    	mSpotTypeObject.setId(node_typeId);
                    	mSpotTypeObject.setNum(node_num);
                    	mSpotTypeObject.setTitle(getSpotTypeName(node_typeId));
                    	str.add(mSpotTypeObject);
					}																																											
				}
					  
			 }		 		
		}
		// The list is ordered by SpotTypeObject's own comparison; a null document gives an empty
		// list.
		Collections.sort(str);
		return str; 
		
    }
	
	
	/**
	 * Collects the first child's value for every element with the tag. An element with no children
	 * has no first child, and getNodeValue on it throws NullPointerException.
	 */
	public static List<String> getXmlTagList(Document document, String tagname){   	
    	List<String> strList = new ArrayList<String>();
		if(document!=null){
			NodeList nodelist = document.getElementsByTagName(tagname); 
			for(int i=0;i<nodelist.getLength();i++)     	
				strList.add(nodelist.item(i).getFirstChild().getNodeValue());		 		
		}
		return strList;
		
    }

    /**
     * Takes only the direct children of the node that have content, adding each one's first child
     * value; empty children are skipped.
     */
    public static List<String> getXmlTagList(Node document){
        List<String> strList = new ArrayList<String>();
        if(document!=null){
            NodeList nodelist = document.getChildNodes();
            for(int i=0;i<nodelist.getLength();i++){
                if(nodelist.item(i).hasChildNodes()){
                    String mStr = nodelist.item(i).getFirstChild().getNodeValue();
                    Log.e("zzy","getXmlTagList：" + mStr);
                    strList.add(mStr);
                }

            }
        }
        return strList;

    }
	
	   
    /**
     * Turns every element with the tag into a SubObject read from its attributes. The parent
     * defaults to the given id and type until p_id or p_type overrides it. Object type is the
     * given type_id, and the element text becomes the object id. Each object is registered in the
     * sub-object registry and returned, including objects whose attribute parsing threw part way,
     * unless the debug filter excludes it.
     */
    public static List<SubObject> readSubObject(Document document, String tagname,
    		int type_id,int parent_id,int parent_type){
    	List<SubObject> list = new ArrayList<SubObject>();
    	if(document!=null){
    		NodeList nodelist = document.getElementsByTagName(tagname);
    		for(int i=0;i<nodelist.getLength();i++){
    			Node itemNode = nodelist.item(i);
    			SubObject mSubObject = new SubObject();
    			try {
					mSubObject.setParentId(parent_id);
					mSubObject.setParentType(parent_type);

					Node attrNode = itemNode.getAttributes().getNamedItem("lat");
					if(attrNode != null)
						mSubObject.latitude = getDoubleVal(attrNode.getNodeValue());

					attrNode = itemNode.getAttributes().getNamedItem("lng");
					if(attrNode != null)
						mSubObject.longitude = getDoubleVal(attrNode.getNodeValue());

					attrNode = itemNode.getAttributes().getNamedItem("minlat");
					// Empty bound attributes are ignored, so those fields keep their defaults.
					if(attrNode != null && attrNode.getNodeValue().length()>0)
						mSubObject.minLat = getDoubleVal(attrNode.getNodeValue());

					attrNode = itemNode.getAttributes().getNamedItem("maxlat");
					if(attrNode != null && attrNode.getNodeValue().length()>0)
						mSubObject.maxLat = getDoubleVal(attrNode.getNodeValue());

					attrNode = itemNode.getAttributes().getNamedItem("minlng");
					if(attrNode != null && attrNode.getNodeValue().length()>0)
						mSubObject.minLng = getDoubleVal(attrNode.getNodeValue());

					attrNode = itemNode.getAttributes().getNamedItem("maxlng");
					if(attrNode != null && attrNode.getNodeValue().length()>0)
						mSubObject.maxLng = getDoubleVal(attrNode.getNodeValue());

					attrNode = itemNode.getAttributes().getNamedItem("maxz");
					if(attrNode != null && attrNode.getNodeValue().length()>0)
						mSubObject.maxZoom = (float) getDoubleVal(attrNode.getNodeValue());

					attrNode = itemNode.getAttributes().getNamedItem("minz");
					if(attrNode != null && attrNode.getNodeValue().length()>0)
						mSubObject.minZoom = (float) getDoubleVal(attrNode.getNodeValue());

					attrNode = itemNode.getAttributes().getNamedItem("level");
					if(attrNode != null && attrNode.getNodeValue().length()>0)
						mSubObject.mapLevel = (float) getDoubleVal(attrNode.getNodeValue());

					attrNode = itemNode.getAttributes().getNamedItem("radius");
					if(attrNode != null)
						mSubObject.radius = (int) getDoubleVal(attrNode.getNodeValue());
					
					attrNode = itemNode.getAttributes().getNamedItem("name");
					if(attrNode != null){
						mSubObject.name = attrNode.getNodeValue();
						Log.e("shitshit","name " + attrNode.getNodeValue());
					}

					attrNode = itemNode.getAttributes().getNamedItem("name_en");
					if(attrNode != null)
						mSubObject.name_en = attrNode.getNodeValue();
					
					attrNode = itemNode.getAttributes().getNamedItem("thumb");
					if(attrNode != null)
						mSubObject.thumb_md5 = attrNode.getNodeValue();
					
					attrNode = itemNode.getAttributes().getNamedItem("scroe");
					if(attrNode != null)
						mSubObject.score_value = getIntVal(attrNode.getNodeValue());
					
					attrNode = itemNode.getAttributes().getNamedItem("spotNum");
					if(attrNode != null)
						mSubObject.spot_num = getIntVal(attrNode.getNodeValue());
					
					attrNode = itemNode.getAttributes().getNamedItem("audio");
					if(attrNode != null)
						mSubObject.is_audio = getIntVal(attrNode.getNodeValue());
					
					attrNode = itemNode.getAttributes().getNamedItem("audio_md5");
					if(attrNode != null)
						mSubObject.audio_md5 = attrNode.getNodeValue();
					
					attrNode = itemNode.getAttributes().getNamedItem("desc");
					if(attrNode != null)
						mSubObject.sub_desc = attrNode.getNodeValue();
					
					attrNode = itemNode.getAttributes().getNamedItem("audio_head");
					if(attrNode!= null)
						mSubObject.audio_head = getIntVal(attrNode.getNodeValue());

					attrNode = itemNode.getAttributes().getNamedItem("p_id");
					if(attrNode != null)
						mSubObject.setParentId(getIntVal(attrNode.getNodeValue()));
					
					attrNode = itemNode.getAttributes().getNamedItem("p_type");
					if(attrNode != null)
						mSubObject.setParentType(getIntVal(attrNode.getNodeValue()));
					
					attrNode = itemNode.getAttributes().getNamedItem("complex_num");
					if(attrNode != null)
						mSubObject.complex_num = getIntVal(attrNode.getNodeValue());
					
					attrNode = itemNode.getAttributes().getNamedItem("complex_total");
					if(attrNode != null)
						mSubObject.complex_num_total = getIntVal(attrNode.getNodeValue());
									
					attrNode = itemNode.getAttributes().getNamedItem("line_num");
					if(attrNode != null)
						mSubObject.line_num = getIntVal(attrNode.getNodeValue());

					attrNode = itemNode.getAttributes().getNamedItem("irregular_range");
					if(attrNode != null)
						mSubObject.setIrregular_range(getIntVal(attrNode.getNodeValue()));
					
					attrNode = itemNode.getAttributes().getNamedItem("alen");
					if(attrNode != null)
						mSubObject.audio_duration = getIntVal(attrNode.getNodeValue());	
					
					attrNode = itemNode.getAttributes().getNamedItem("audio_num");
					if(attrNode != null)
						mSubObject.setTrueVoiceNum(getIntVal(attrNode.getNodeValue()));
					
					attrNode = itemNode.getAttributes().getNamedItem("extend_range");
					if(attrNode != null)
						mSubObject.extendRange.parseString(attrNode.getNodeValue());

					// Audio lengths are published only when positive, unlike the container
					// loaders, which publish any "alen" they meet.
					if(mSubObject.audio_duration>0){
						TourDataTool.addTrueVoiceDuration(mSubObject.getAudioPath(),
								mSubObject.audio_duration);
					}
					mSubObject.object_type_id = type_id;
					mSubObject.complex_id = getIntVal(itemNode.getTextContent());

					// 只有生成的才有办经纬度 否则外面用最大经纬度进行计算
					if(mSubObject.latitude==999.0 ||
							mSubObject.longitude==999.0){
						mSubObject.latitude = (mSubObject.maxLat + mSubObject.minLat)/2;
						mSubObject.longitude = (mSubObject.maxLng + mSubObject.minLng)/2;
					}

					// An inverted zoom range gets maxZoom pushed to minZoom + 1. Example: minZoom
					// 8, maxZoom 6 gives 9.
					if(mSubObject.minZoom>mSubObject.maxZoom)
						mSubObject.maxZoom = mSubObject.minZoom+1.0f;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Objects of tour type 2 marked as the debug object are kept only while debug
				// status is on.
				if(DefinitionAdv.isDebugObject(mSubObject.getId(),
						2)&&mSubObject.getTourType()==2){ // 调试模式只添加一个
					if(DefinitionAdv.getDebugStatus()){
						TourDataTool.addSubObject(mSubObject);
						list.add(mSubObject);
					}
				}else{
					TourDataTool.addSubObject(mSubObject);
					list.add(mSubObject);

				}
			}
		}	        		        			
		return list;
    	
    }
    
    
    
    
    /**
     * 返回景区高频景点列表
     * @param document
     * @param tagname = "Spot"; 或 "spot"
     * @return
     */
    public static List<HotSpot> readHotSpot(Document document, String tagname){
    	// Builds one HotSpot per element with the tag, reading its non-empty children by name.
    	// Every element is added, even one with no recognised children, which leaves its fields at
    	// their defaults.
    	List<HotSpot> list = new ArrayList<HotSpot>();
    	if(document!=null){
    		NodeList nodelist = document.getElementsByTagName(tagname);
    		for(int i=0;i<nodelist.getLength();i++){
    			NodeList leafNodes = nodelist.item(i).getChildNodes();  
    			HotSpot mHotSpot = new HotSpot();
    			for(int j=0;j<leafNodes.getLength();j++){					
    				if(leafNodes.item(j).hasChildNodes()){
    				String colName = leafNodes.item(j).getNodeName();
    				String colValue = leafNodes.item(j).getTextContent();   		  	    	    		  					        		    		
    				if(colName.equalsIgnoreCase("name")){
    					mHotSpot.name= colValue;
    				}
    				else if(colName.equalsIgnoreCase("complex_id")){
    					// Integer.valueOf throws NumberFormatException on non-numeric text.
    					// Nothing here catches it, so one bad value aborts the whole read in the
    					// caller.
    					mHotSpot.complex_id= Integer.valueOf(colValue);
    				}
    				else if(colName.equalsIgnoreCase("object_type_id")){
    					mHotSpot.object_type_id= Integer.valueOf(colValue);  	
    				}
    				else if(colName.equalsIgnoreCase("collect_num")){
    					mHotSpot.collect_num= Integer.valueOf(colValue);    				
    				}
    				else if(colName.equalsIgnoreCase("score_value")){
    					mHotSpot.score_value= Integer.valueOf(colValue);    				
    				}
    				else if(colName.equalsIgnoreCase("thumb_image_file_id")){
    					mHotSpot.thumb_image_file_id = Integer.valueOf(colValue); 				
    				}
    				else if(colName.equalsIgnoreCase("thumb_image_file_md5")){
    					mHotSpot.thumb_image_file_md5 = colValue;   							
    				}
    				}
    			}
    			list.add(mHotSpot);
    		}
    	}						    	
    	return list;	
    	
    }
    /**
     * 返回引用列表
     * @param document
     * @param tagname = "url"
     * @return
     */
    public static List<RefObject> readRefObject(Document document, String tagname){
    	// Each element needs "name" and numeric "type" attributes, and its text becomes the url. A
    	// missing attribute or a bad number drops only that element.
    	List<RefObject> list = new ArrayList<RefObject>();
    	if(document!=null){
    		NodeList nodelist = document.getElementsByTagName(tagname);
    		for(int i=0;i<nodelist.getLength();i++){
    			Node itemNode = nodelist.item(i);
    			RefObject mRefObject = new RefObject();
    			try {
    				mRefObject.name = nodelist.item(i).getAttributes().
    						getNamedItem("name").getNodeValue();
    				mRefObject.url = itemNode.getTextContent();
    				mRefObject.type = Integer.valueOf(nodelist.item(i).getAttributes().
    						getNamedItem("type").getNodeValue());
    				list.add(mRefObject);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}	
    		}
    	}
    	return list;
    	
    }
    
    /**
     * 返回景点类型列表
     * @param document
     * @param tagname = "t"
     * @return
     */
    public static List<SpotTypeClass> readSpotTypeClass(Document document, String tagname){
    	// Builds one SpotTypeClass per element with the tag, taking the count from its first child
    	// and the type from its "id" attribute; a failing element is skipped.
    	List<SpotTypeClass> list = new ArrayList<SpotTypeClass>();
    	if(document!=null){
    		NodeList nodelist = document.getElementsByTagName(tagname);
    		for(int i=0;i<nodelist.getLength();i++){
    			SpotTypeClass mSpotTypeClass = new SpotTypeClass();
    			try {
    				mSpotTypeClass.setSpotNumber(Integer.valueOf(
    						nodelist.item(i).getFirstChild().getNodeValue()));
    				mSpotTypeClass.setSpotType(Integer.valueOf(
    						nodelist.item(i).getAttributes().getNamedItem("id").getNodeValue()));
    				list.add(mSpotTypeClass);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}	
    		}
    	}
    	// After the natural sort, the first entry of type 107 is moved to the end. Example: types
    	// ordered 1, 107, 301 become 1, 301, 107.
    	Collections.sort(list);
		// 将内部数据推荐至末尾
    	for(int i=0;i<list.size();i++){
    		if(list.get(i).getSpotType() == 107){
    			SpotTypeClass mSpotTypeClass = list.get(i);
    			list.remove(i);
    			list.add(mSpotTypeClass);
    			break;
    		}
    	}
    	
    	return list;	
    	
    }

  


	/**
	 * Returns the first child's value of the first matching element, or an empty string when the
	 * document is null or the tag is absent.
	 */
	public static String getXmlTag(Document document, String tagname){   	
    	String str = "";
		if(document!=null){
			NodeList nodelist = document.getElementsByTagName(tagname);     	
			if(nodelist!=null && nodelist.getLength()>0){
				str = nodelist.item(0).getFirstChild().getNodeValue();
			}						
		}			
		return str; 
		
    }
    
    /**
     * Returns 0 for the sentinel text 非数字, for blank input, or for text Long.valueOf rejects.
     * Surrounding spaces are rejected, so " 5" gives 0. Null input throws.
     */
    public static long getLongVal(String strVal){
    	long val = 0;
    	if(strVal.equalsIgnoreCase("非数字") || strVal.trim().length()<1)
    		return val;
    	try {
    		val = Long.valueOf(strVal);
		} catch (Exception e) {
			e.printStackTrace();
		}
   		return  val;   		

    }
    
    /**
     * Returns 0 for the sentinel text 非数字, for blank input, or for unparseable text, whose stack
     * trace is printed. Integer.valueOf does not trim, so " 12" and "3.5" both give 0, while "12"
     * gives 12. Null input throws NullPointerException.
     */
    public static int getIntVal(String strVal){
    	int val = 0;
    	if(strVal.equalsIgnoreCase("非数字") || strVal.trim().length()<1)
    		return val;
    	try {
    		val = Integer.valueOf(strVal);
		} catch (Exception e) {
			e.printStackTrace();
		}
   		return  val;   		

    }
    
    /**
     * Same rules as getIntVal, except that Double.valueOf accepts surrounding whitespace and
     * exponents. " 3.5 " gives 3.5, "1e2" gives 100.0, and "abc" gives 0.
     */
    public static double getDoubleVal(String strVal){
    	double val = 0;
    	if(strVal.equalsIgnoreCase("非数字") || strVal.trim().length()<1)
    		return val;
    	try {
    		val =  Double.valueOf(strVal);
		} catch (Exception e) {
			e.printStackTrace();
		}
   		return  val;   		

    }
    
    /**
     * Maps known spot-type ids to fixed display labels; any id not listed gets the default label
     * set on the first line.
     */
    public static String getSpotTypeName(int type_id){
    	String type = "其它";
    	if(type_id==1)
    		type = "景点";
    	else if(type_id==11)
    		type = "教育楼";
    	else if(type_id==103)
    		type = "酒店";
    	else if(type_id==104)
    		type = "餐饮";
    	else if(type_id==105)
    		type = "商店";
    	else if(type_id==106)
    		type = "交通";
    	else if(type_id==103)
    		type = "酒店";
    	else if(type_id==301)
    		type = "游船码头";
    	else if(type_id==302)
    		type = "大门";
    	else if(type_id==303)
    		type = "公共厕所";
    	else if(type_id==304)
    		type = "礼品店";
    	else if(type_id==305)
    		type = "小吃店";
    	
    	return type;
    }

    private boolean spotExclusive(int spotId){
        return false;
    }

}
