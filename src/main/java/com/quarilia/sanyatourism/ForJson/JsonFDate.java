/*
 * Turns JSON arrays into typed lists with Gson and appends them to shared singleton holders: main
 * and top icons into MainResourceInfo, saved details into SaveInformation or Havasaveded, and
 * copied fields into new AbstractSeriable entries. No method clears its holder first, so parsing
 * the same string twice duplicates entries. The two icon parsers let parse errors propagate to the
 * caller. The saved-detail methods catch any exception, print its stack trace and return.
 */
package com.quarilia.sanyatourism.ForJson;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarilia.sanyatourism.pulltorefresh.AbstractSeriable;
import com.quarilia.sanyatourism.pulltorefresh.Abstractinformation;
import com.quarilia.sanyatourism.pulltorefresh.Havasaveded;
import com.quarilia.sanyatourism.pulltorefresh.SaveDetailed;
import com.quarilia.sanyatourism.pulltorefresh.SaveInformation;
import com.quarilia.sanyatourism.service.GlobalParam;

import java.lang.reflect.Type;
import java.util.List;

public class JsonFDate {

	// 解析JSON 主资源数据
	public static void  JXJsonmain(String jsonString) 
	{
		// Types 100 to 199 count as spot types and decide whether the SpotAroundActivity entry is
		// kept: types [3, 105] keep it, while [3, 42] drop it.
		List<Integer> types = GlobalParam.getSpotAllTypes();
		Type typeOfT = new TypeToken<List<DataTag>>() {}.getType();  
		List<DataTag> list = new Gson().fromJson(jsonString, typeOfT);		
		boolean IstypeSpot = false;
		for (int i=0;i<types.size();i++){
			int type =types.get(i);
			if (type >=100 && type <=199 ){
				IstypeSpot = true;
				break;
			}
		}
		MainResourceInfo mainresour = MainResourceInfo.getInstance();
		if (IstypeSpot){
			mainresour.mDataTag.addAll(list);
		}else{
			// 没有100-199类型时不显示周边入口
			for (int i=0;i<list.size();i++ ){
				// The comparison ignores case, so "spotaroundactivity" is dropped too. An entry
				// without an activity key still has "" here, so the call does not fail.
				if (!list.get(i).getActivity().equalsIgnoreCase("SpotAroundActivity")){
					mainresour.mDataTag.add(list.get(i));
				}
			}
		}
	
	}
	// 解析JSON 顶部资源数据
		public static void  JXJsonmaintop(String jsonString) 
		{
			Type typeOfT = new TypeToken<List<TopDataTag>>() {}.getType();  
			List<TopDataTag> list = new Gson().fromJson(jsonString, typeOfT);		
		    MainResourceInfo mainresour = MainResourceInfo.getInstance();
		    mainresour.mTopDataTag.addAll(list);
		}
		// 解析JSON 保存信息
			public static void  JXJsonsaveinformation(String jsonString) 
			{
				Type typeOfT = new TypeToken<List<SaveDetailed>>() {}.getType();  
				Gson gsom=new Gson();
				try
				{
					List<SaveDetailed> list = gsom.fromJson(jsonString, typeOfT);		
				    SaveInformation mainresour = SaveInformation.getInstance();
				    mainresour.mSaveDetailed.addAll(list);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			    
				
			}
           //解析数据并加入图标
			public static int JXJsonaddtop(String jsonString)
			{
				Type typeOfT = new TypeToken<List<SaveDetailed>>() {}.getType();  
				Gson gsom=new Gson();
				int i = 0;
				try {
					
					List<SaveDetailed> list = gsom.fromJson(jsonString, typeOfT);		
					AbstractSeriable mainresour = AbstractSeriable.getInstance();
					// The count is taken from the parsed list before the loop, so it reports the
					// list size rather than the entries actually added, and stays 0 if parsing
					// throws.
					i= list.size();
					for (int j = 0; j < list.size(); j++ ){
						SaveDetailed savedetail = list.get(j);
						// Each parsed item gets its own entry from the holder, filled field by
						// field; the item's id is stored as the entry's md5.
						Abstractinformation abstractinf = mainresour.addAbstractinformation();
						abstractinf.setImageurl(savedetail.getImageurl());
						abstractinf.setIntenturl(savedetail.getIntenturl());
						abstractinf.setMd5(savedetail.getId());
						abstractinf.setTitle(savedetail.getTitle());
						abstractinf.setContext(savedetail.getContext());
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
				return i;
			}
	
			
			
			public static void  Jsonforsavedselect(String jsonString)
			{
				Type typeOfT = new TypeToken<List<SaveDetailed>>() {}.getType();  
				Gson gsom=new Gson();
				try
				{
					List<SaveDetailed> list = gsom.fromJson(jsonString, typeOfT);	
					Havasaveded mainresour = Havasaveded.getInstance();
					mainresour.mSaveDetailed.addAll(list);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
}
