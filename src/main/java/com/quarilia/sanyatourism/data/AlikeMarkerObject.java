/*
 * Represents a group of spots drawn as one map marker of object type 102. Its id is derived from
 * the member spot ids, and it is shown from the parent's max zoom up to 22. Its icon is a
 * generated group image chosen by the number of members.
 */
package com.quarilia.sanyatourism.data;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.runnable.CreateGroupMarkerRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlikeMarkerObject extends TourDataBase {
	public List<Integer> spotIdList=new ArrayList<Integer>();
	
	private int alikeId=-1;
	
	public AlikeMarkerObject(){
		object_type_id = 102;
		classType = object_type_id;
	}
	
	@Override
	public int getTourId() {
		// alikeId starts at -1 and each member adds its id plus 200000, so ids 5 and 7 give
		// 400011. Once the value is non-negative it is kept, so later changes to the list do not
		// alter it.
		if(alikeId<0){
		for(int i=0;i<spotIdList.size();i++)
			alikeId+=spotIdList.get(i)+200000;
		}
		return alikeId;
	}

	@Override
	public float getMinZoom() {		
		ITourData tData=MyApp.getInstance().getTourData(getParentType(),getParentId());
		if(tData!=null)
			return tData.getMaxZoom();
		else
			return 0;
	}

	@Override
	public float getMaxZoom() {		
			return 22f;
	}

	public List<Integer> getSpotIdList() {
		return spotIdList;
	}

	@Override
	public String getIconPath() {
		String iconPath = PathTools.getGroupMarkerPath(spotIdList.size(),102);
		if (new File(iconPath).exists()) {
			return iconPath;
		} else {
			// When the icon is missing, a background task is started to render it at iconPath, and
			// the default marker is returned until that file exists.
			CreateGroupMarkerRunnable.startTask(
					TourDataTool.getMarkerGroupTypeId(spotIdList.size(),102),
					iconPath,spotIdList.size(),102);
			return DefinitionAdv.getSpotCoodDefPath("exploreMarker");
		}
	}
	@Override
	public String getLabelPath() {
		return "";
	}

}
