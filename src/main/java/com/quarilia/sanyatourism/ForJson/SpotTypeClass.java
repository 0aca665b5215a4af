/*
 * Singleton whose one operation marks every spot type in SpotIndexForTypeSeriable as checked.
 */
package com.quarilia.sanyatourism.ForJson;

/**
 * 使用单例,事例加载
 * 更新数据模块的成员或结构
 * 使同步更新数据成员间的一致性
 * 不包含加载远程数据操作
 */
public class SpotTypeClass  {
	
	private static SpotTypeClass instance = null;
	public static SpotTypeClass getInstance() {
		synchronized(SpotTypeClass.class) {
			if (instance == null) {
				instance = new SpotTypeClass();
			}
			return instance;
		}
	}
	
	public SpotTypeClass()
	{
		
	}	
	
	public void resetallwebckeckstatiu()
	{
		SpotIndexForTypeSeriable pickerDomain1 = SpotIndexForTypeSeriable.getInstance();
		// The size call loads the bundled types if the list is empty, so marking still covers them
		// on a first call.
		for (int i =  0; i < pickerDomain1.getmSpotindexSize() ; i++ ){
			Spotindex pickdome = pickerDomain1.getSpotindex(i);
			pickdome.setChecked(true);
		}
	}


}
