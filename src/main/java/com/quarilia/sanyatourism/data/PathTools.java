/*
 * Builds local file paths for audio, map labels, icons and group marker images from an id and a
 * numeric type, using base directories from DefinitionAdv. The id-based methods branch on type and
 * return an empty string for any type they do not handle. Only the path strings are built; none of
 * these methods checks that a file exists.
 */
package com.quarilia.sanyatourism.data;

import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.image.ImageTools;

import java.io.File;

public class PathTools {
	
	/**
	 * 获取本地音频资源路径
	 * @param id
	 * @param objectType
	 * @return
	 */
	
	public static String getLocalAudioPath( int id, int objectType ) {
		String localPath = "";
		// The type picks the file name prefix: 0 gives c_, 1 gives a_, 2 gives s_, 13 gives r_,
		// and 3 gives no prefix. Example: id 42 with type 2 gives the audio directory plus s_42
		// plus the brief-audio suffix.
		if( objectType == 0 ) {
			localPath = DefinitionAdv.getAudioPath() + "c_" + id+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		}
		else if( objectType == 1 ) {
			localPath = DefinitionAdv.getAudioPath() + "a_" + id+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		}
		else if( objectType == 2 ) {
			localPath = DefinitionAdv.getAudioPath() + "s_" + id+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		}
		else if( objectType == 3 ) {
			localPath = DefinitionAdv.getAudioPath() + id+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		}
		else if( objectType == 13 ) {
			localPath = DefinitionAdv.getAudioPath() + "r_" + id+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		}
		
		return localPath;
	}
	
	
	/**
	 * 获取覆盖物路径 
	 * @param id	坐标id
	 * @param objectType	对象类型
	 * @return
	 */
	public static String getLocalLabelPath( int id, int objectType ) {
		String path = "";
		// Types 0 to 3 and 100 each choose their own text-icon directory, and the bare id is the
		// file name.
		if( objectType == 0 ) {
			path = DefinitionAdv.getCityMapTextIconPath() + id;
		}
		else if( objectType == 1 ) {
			path = DefinitionAdv.getCountryMapTextIconPath() + id;
		}
		else if( objectType == 2 ) {
			path = DefinitionAdv.getSceneMapTextIconPath() + id;
		}
		else if( objectType == 3 ) {
			path = DefinitionAdv.getSpotMapTextIconPath() + id;
		}
		else if( objectType == 100 ) {
			path = DefinitionAdv.getContinentMapTextIconPath() + id;
		}
		
		return path;
	}
	
	
	/**
	 * 获取图片资源地址
	 * @param id
	 * @param objectType
	 * @param signType  标识
	 * @return
	 */
	public static String getIconPath( int id, int objectType, String signType ) {
		String path = "";
		// The directory depends on the id as well as the type. The file name is signType, an
		// underscore and the id, so signType big with id 7 gives big_7.
		if( objectType == 0 ) {
			path = DefinitionAdv.getCityPath(id) + signType + "_" + id;
		}
		else if( objectType == 1 ) {
			path = DefinitionAdv.getCountryPath(id) + signType + "_" +id;
		}
		else if( objectType == 2 ) {
			path = DefinitionAdv.getScenePath(id) + signType + "_"+id;
		}
		
		return path;
	}
	
	
	/**
	 * 获取特殊图片资源地址
	 * @param id
	 * @param objectType
	 * @param signType  标识
	 * @return
	 */
	public static String getSelectIconPath( int id, int objectType, String signType ) {
		// Builds exactly the same path as getIconPath for the same arguments.
		String path = "";
		if( objectType == 0 ) {
			path = DefinitionAdv.getCityPath(id) + signType + "_" + id;
		}
		else if( objectType == 1 ) {
			path = DefinitionAdv.getCountryPath(id) + signType + "_" +id;
		}
		else if( objectType == 2 ) {
			path = DefinitionAdv.getScenePath(id) + signType + "_"+id;
		}
		
		return path;
	}
	
	/**
	 * 获取组合点图片资源地址, 分为带背景的图片与不带背景的图片
	 * @param iconNum
	 * @param objectType
	 * @return
	 */
	public static String getGroupMarkerPath( int iconNum, int objectType ) {
		String path;
		String fileName = ImageTools.getMarkerGroupImagePath( iconNum );
		
		String gpath_eg = DefinitionAdv.getPoiImagePath( "/number" ) + File.separator
			+ "EG_" + fileName;
		//带背景的icon
		String gpath_gp = DefinitionAdv.getPoiImagePath( "/number" ) + File.separator  
			+ "GP_" + fileName;
		
		// Type 101, the type MarkerGroupObject passes, gets the GP_ file; any other type gets the
		// EG_ file in the same number directory.
		if ( objectType == 101 ) {
			path = gpath_gp;
		}
		else {
			path = gpath_eg;
		}

		return path;
	}
	
}
