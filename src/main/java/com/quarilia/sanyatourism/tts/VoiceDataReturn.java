/*
 * Holds the result of parsing one voice entry: either a plain text body or a list of VoiceUnit
 * items, plus an optional external URL with its save path and the related ITourData. The
 * isTrueVoice flag records which form was written last. setTextBody clears it, while adding or
 * clearing units sets it, so the flag follows the most recent call rather than the list contents.
 */
package com.quarilia.sanyatourism.tts;

import com.quarilia.sanyatourism.data.ITourData;

import java.util.ArrayList;
import java.util.List;

public class VoiceDataReturn {

	 // 是否是语音包
	 private boolean isTrueVoice = true; 
	 // 显示外部URL的文字
	 private String url = "";
	 // 保存外部URL的路径
	 private String savePath = "";
	 // 存储替换后的正文
	 private String TextBody = "";
	 // 存储一句话的语音解析
	 private List<VoiceUnit> voiceList = new ArrayList<VoiceUnit>();
	 // 关联的数据对象
	 private ITourData itData = null;

	 public VoiceDataReturn() {
		super();
	}

	public VoiceDataReturn(String strBody) {
		super();
		
		// 存储解析后的一条语音条目
		setTextBody(strBody);
	}
	
	public VoiceDataReturn(List<VoiceUnit> voiceUnits) {
		super();
		
		// 存储解析后的一条语音条目
		addTrueVoiceAll(voiceUnits);
	}
	
	/** 设置url */
	public void setUrl(String szUrl)
	{
		 this.url = szUrl;
	}
	public String getUrl()
	{
		return this.url;
	}
	/** 设置url存储的路径 */
	public void setSavePath(String savePath)
	{
		 this.savePath = savePath;
	}
	public String getSavePath()
	{
		return this.savePath;
	}
	
	/** 设定文字的内容 */
	public void setTextBody(String value)
	{
		this.TextBody = value;
		this.isTrueVoice = false;
	}
	/** 获取文字内容 */
	public String getTextBody()
	{
		return this.TextBody;
	}
	
	/**
	 * 记录这一条的语音
	 */
	public void addTrueVoice(VoiceUnit voice)
	{
		voiceList.add(voice);
		this.isTrueVoice = true;
	}
	
	/**
	 * 记录这一条的语音
	 */
	public void addTrueVoiceAll(List<VoiceUnit> voices)
	{
		voiceList.addAll(voices);
		this.isTrueVoice = true;
	}
	
	/**
	 * Returns the internal list itself, so any change made by the caller alters this object's
	 * units.
	 */
	public List<VoiceUnit> getTrueVoiceAll()
	{
		return voiceList;
	}
	
	/**
	 * 存储该条语音的数据对象
	 */
	public void setITourData(ITourData itData) {
		this.itData = itData;
	}
	
	/**
	 * 获取语音的数据对象
	 */
	public ITourData getITourData() {
		return itData;
	}
	
	/**
	 * 清理记录的语音
	 */
	public void clearTrueVoiceAll()
	{
		voiceList.clear();
		// The flag is set to true even though the list is now empty.
		this.isTrueVoice = true;
	}
	
	/**
	 * 是否是语音包
	 */
	public boolean isTrueVoice()
	{
		return this.isTrueVoice;
	}
	
	
	 /** 如果该条信息包含详细说明则返回true，否则返回false */
	 public boolean readDetail()
	 {
		 // Scans the units in order and stops at the first one of type 1; an empty list gives
		 // false.
		 boolean bReturn = false;
		 
		 // 依次判断是否有详细说明该类型语音
		 for (int i = 0; i < voiceList.size(); i ++)
		 {
			 // 如果需要详细说明，设定开关并中断循环
	         if (voiceList.get(i).getType() == 1)
	         {
	        	 bReturn = true;
	        	 break;
	         }
		 }
		 
		 return bReturn;
	 }
}
