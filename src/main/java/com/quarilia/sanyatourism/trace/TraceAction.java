/*
 * Holds one serializable trace entry (an image, audio clip or note, keyed by its timestamp) and
 * turns it into the HTML fragments, player script, JSON and comma-separated save line a trace page
 * is built from. The note is stored with newlines escaped as "*=*" and is read back unescaped
 * through getActionNote, which every output method goes through. The file name is derived lazily
 * from a timestamp that depends on the type, and getToHtml and getJsToHtml both use it as the
 * audio element id, so they meet on the same element. getSpotTag may replace the default tag with
 * a shortened spot name taken from the global spot cache.
 */
package com.quarilia.sanyatourism.trace;

import android.text.TextUtils;
import android.util.Log;

import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.GenUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherUtil;

import java.io.File;
import java.io.Serializable;

/**
 * Ordering uses only timeStamp, while equals also compares the note (ignoring case) and the type.
 */
public class TraceAction implements Serializable,Comparable<TraceAction> {
	/**
	 * Sentinel spot tags meaning no named spot; HTML output omits the spot label when the tag
	 * equals either of them, ignoring case.
	 */
	public static final String DefSpotTag  = "DefSpotTag";
	public static final String NoFindSpotTag  = "NoFindSpotTag";
	private static final long serialVersionUID = 8717133413281801081L;
	private String TAG="TraceAction";
	private int type=TraceActionType.TraceImage;
	private long timeStamp=0l;
	public  String actionFileName="";
	private long recordTimeStamp=0;
	/**
	 * Kept in escaped form, with newlines as "*=*", so it must be read through getActionNote.
	 */
	private String actionNote="";
	/**
	 * When non-empty, this overrides the derived location in getActionAudioPath only.
	 */
	private String actionFilePath="";
	private long parentTimeStamp=0;
	private double lat=-1;
	private double lng=-1;
	private  int imageWidth=-1;
	private int imageHeight=-1;
	private String spotTag = DefSpotTag;
	/**
	 * Ids above 200000 paired with the default tag make getSpotTag look the name up in the spot
	 * cache.
	 */
	private int spotId = -1;
	///音频标识(md5)，用于定位可播放的音频文件
	public String spotAudioMd5 = "";
	
	//page对应的audio路径
	public String getHtmlAudioPath()
	{
		// Only a 32-character md5 yields a path, and its first character names the subfolder:
		// "ab12…" gives "/data/image/a/ab12…"; any other length gives an empty string.
		String out = "";
		if(spotAudioMd5.length() == 32)
			out = "/data/image/" +this.spotAudioMd5.substring(0, 1) + File.separator + spotAudioMd5;
		return out;
	}
	///page对应的audioId
	public String getAudioId()
	{
		String out = "";
		if(spotAudioMd5.length() == 32)
			out = "audio" + this.timeStamp;
		return out;
	}
	public String getMediaId()
	{
		String out = "";
		if(spotAudioMd5.length() == 32)
			out = "media" + this.timeStamp;
		return out;
	}
	/**
	 * Returns an empty string when the image or audio file is missing, when a note is empty, or
	 * when the type is none of the three. large swaps the class pair fx3/fx3box for fx1/fx1box.
	 * The time and spot header appears only when timeStamp > 0, large is true and parentTimeStamp
	 * is non-zero.
	 */
	public String getToHtml(String hostString,boolean large)
	{
		StringBuffer sb=new StringBuffer();
		// Format string whose placeholder receives the HTML-encoded spot tag.
		String LangTourTitle = OtherAppUtil.getLangStr("tv_periphery");
        if (type==TraceActionType.TraceImage) {
        	String pic = DefinitionAdv.getFootfolder(hostString)+getActionFileName();
        	String targetclass1 = "fx3";
        	String targetclass2 = "fx3box";
        	if (large) {
        		targetclass1 = "fx1";
            	targetclass2 = "fx1box";
			}
			if (new File(pic).exists()) {
				sb.append("<div class='" + targetclass1 + "'>");
				if(this.timeStamp > 0 && large && this.getParentTimeStamp() != 0)
				{
					sb.append("<span class='icon16a'></span> <h1 class='col666 f16 lh30'>");
					sb.append(DateUtil.getFootLineTimeString(this.getTimeStamp()));
					// Empty branch: sentinel tags get no spot label. Calling getSpotTag here may
					// trigger the cache lookup and overwrite spotTag.
					if(this.getSpotTag().equalsIgnoreCase(DefSpotTag) || this.getSpotTag().equalsIgnoreCase(NoFindSpotTag))
						;			
					else
						sb.append("<span class='icon18' ><a >" +String.format(LangTourTitle, TextUtils.htmlEncode(this.getSpotTag()))+ "</a></span>");
					sb.append(" </h1>");
				}
				// Lazy-loaded image: src points at a grey placeholder, and the real relative file
				// name sits in data-original.
				sb.append(" <div class='"+targetclass2+"'><img  class='lazy' src='../../../images/grey.gif' data-original='"+getActionFileName()+"' alt=''/></div>\r\n");
						if (actionNote.length() > 0) {
							// The note is HTML-encoded before newlines become <br>, so the
							// inserted tags are not escaped themselves.
							sb.append("<div class='fx1box'><p class='col333 f16 lh25'>" + TextUtils.htmlEncode(getActionNote()).replace("\n", "<br>")+ "</p></div>");
						}
					sb.append("</div>");
			}		

		}
        else if (type==TraceActionType.TraceAudio) {
			
			String audio = DefinitionAdv.getFootfolder(hostString)+getActionFileName();
		
			String targetclass1 = "fx3";
        	String targetclass2 = "fx3box";
        	if (large) {
        		targetclass1 = "fx1";
            	targetclass2 = "fx1box";
			}
			if (new File(audio).exists()) {
				sb.append("<div class='" + targetclass1 + "'>");
				if(this.timeStamp > 0 && large && this.getParentTimeStamp() != 0)
				{
					sb.append(" <span class='icon16c'></span><h1 class='col666 f16 lh30'>");
					sb.append(DateUtil.getFootLineTimeString(this.getTimeStamp()));
					if(this.getSpotTag().equalsIgnoreCase(DefSpotTag) || this.getSpotTag().equalsIgnoreCase(NoFindSpotTag))
						;			
					else
						sb.append("<span class='icon18' ><a >" +String.format(LangTourTitle, TextUtils.htmlEncode(this.getSpotTag()))+ "</a></span>");
					sb.append(" </h1>");
				}
				// The div id is the audio file name, which getJsToHtml passes to getElementById to
				// attach the player, so both calls must see the same actionFileName.
				sb.append(" <div class='fx2box'><span class='icon34a'></span><span class='icon34b'></span><div id='"+ getActionFileName()+ "' class='aplayer'></div></div>\r\n");
				if (actionNote.length() > 0) {
					sb.append("<div class='fx1box'><p class='col333 f16 lh25'>"	+ TextUtils.htmlEncode(getActionNote()).replace("\n", "<br>")+ "</p></div>");
				}
				sb.append("</div>");
			}

		}
		else if(type==TraceActionType.TraceNote)
		{
			String targetclass1 = "fx3";
        	String targetclass2 = "fx3box";
        	if (large) {
        		targetclass1 = "fx1";
            	targetclass2 = "fx1box";
			}
        	if (actionNote.length()>0) {
        		sb.append("<div class='" + targetclass1 + "'>");
        		if(this.timeStamp > 0 && large && this.getParentTimeStamp() != 0)
    			{
    				sb.append("<span class='icon16b'></span> <h1 class='col666 f16 lh30'>");
    				sb.append(DateUtil.getFootLineTimeString(this.getTimeStamp()));
    				if(this.getSpotTag().equalsIgnoreCase(DefSpotTag) || this.getSpotTag().equalsIgnoreCase(NoFindSpotTag))
    					;			
    				else
    					sb.append("<span class='icon18' ><a >" +String.format(LangTourTitle, TextUtils.htmlEncode(this.getSpotTag()))+ "</a></span>");
    				sb.append(" </h1>");
    			}
				// Unlike the image and audio captions, the note body takes the size-dependent
				// targetclass2.
				sb.append("<div class='" + targetclass2 + "'><p class='col333 f16 lh25'>" + TextUtils.htmlEncode(getActionNote()).replace("\n", "<br>")+ "</p></div>");
				sb.append("</div>");
			}
		}
		return sb.toString();
	}
	/**
	 * Emits script only for audio whose file exists. position names the player variable and its
	 * apList slot (position 3 gives ap3 and apList[3]), so it must be unique on the page. Playing
	 * a clip clears the other players, and a clip pauses itself when it ends.
	 */
	public String getJsToHtml(String hostString,int position)
	{
		StringBuffer sb=new StringBuffer();
        if (type==TraceActionType.TraceAudio) {
			String audio = DefinitionAdv.getFootfolder(hostString)+ getActionFileName();
			if (new File(audio).exists()) {								
				sb.append("var ap" + position + " = new APlayer({element: document.getElementById('"+ getActionFileName() + "'),narrow: false,autoplay: false,showlrc: false,music: {title: '', author: '', url: '" + getActionFileName() + "', pic: ''} });ap" + position + ".init();\r\n");
				sb.append("apList[" + position + "]=ap" + position + ";");
				sb.append("ap" + position
						+ ".audio.onplay = function() {\tclearMusic();if(currentAp != undefined &&currentAp!=ap" + position
						+ ")clearApList(); currentAp=ap" + position + ";};");
				sb.append("ap" + position
						+ ".audio.onended = function() {\tap" + position + ".pause();};");
			}
		}
		return sb.toString();
	}
	///逗号分隔的保存行，备注中的换行和逗号被转义
	public String getActionSaveString()
	{
		// Field order is parent, time, type, record time, note, width, height, spot tag, spot id,
		// file name, md5, and each line ends with CRLF. The note is re-escaped (newline to "*=*",
		// comma to "&1") so it cannot split the row.
		return getParentTimeStamp()+","+getTimeStamp()+","+getType()+","+getRecordTimeStamp()+","+getActionNote().replace("\n", "*=*").replace(",", "&1")+","+getImageWidth()+","+getImageHeight()+","+this.getSpotTag()+","+this.getSpotId()+","+this.getActionFileName()+","+this.spotAudioMd5+ "\r\n";
	}	
	public  void removeCache(String hostString)
	{
		// Deletes whatever sits at the derived path and ignores whether the delete succeeded.
		String pic = DefinitionAdv.getFootfolder(hostString)+getActionFileName();
		if (new File(pic).exists()) {
			new File(pic).delete();
		}
	}
	public String getActionFileName()
    {
    	// A name shorter than 4 characters counts as unset. An image becomes "<timeStamp>.jpg"
    	// (1700 gives "1700.jpg") and audio becomes "<recordTimeStamp>.amr". The result is cached
    	// in the field; notes keep their short name.
    	if (actionFileName.length()<4) {
			if (type==TraceActionType.TraceImage) {
				actionFileName = getTimeStamp()+".jpg";	
			}
			else if (type==TraceActionType.TraceAudio) {
				actionFileName = getRecordTimeStamp()+".amr";
			}
		}   	
    	return actionFileName;
    }
	@Override
	public int compareTo(TraceAction another) {
		// Explicit comparisons avoid the overflow that casting a long subtraction to int could
		// cause.
		long dy=another.getTimeStamp();
		if (this.timeStamp<dy) {
			return -1;
		}
		else if(this.timeStamp>dy)
		{
			return 1;
		}
		return 0;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public String getActionNote() {
		// Undoes the save-line escapes: "*=*" becomes a newline and "&1" becomes a comma.
		return actionNote.replace("*=*", "\n").replace("&1",",");
	}

	public void setActionNote(String actionNote) {
		// Escapes newlines but restores "&1" to commas, so "a&1b\nc" is stored as "a,b*=*c".
		this.actionNote = actionNote.replace("\n", "*=*").replace("&1", ",");
	}
	public void setActionFilePath(String actionFilePath) {
		this.actionFilePath = actionFilePath;
	}
	/**
	 * The leading comma lets the caller append these entries after a first array element; id is
	 * timeStamp.
	 */
	public String getJsonData()
	{
		String actionNote2 = "";
		if(this.actionNote != null)
		{
			GenUtil.print(TAG , "actionNote " + this.actionNote);
			actionNote2 = getNoteJsonText();
		}
		else
			actionNote2 = "";
		return ",{\"type\":"+this.type+",\"id\":"+this.timeStamp+",\"text\":\""+actionNote2+"\"}";
	}
	/**
	 * id here is parentTimeStamp. img is 2 only when height exceeds width, so equal or unset sizes
	 * (both -1) give 1.
	 */
	public String getHtmlJsonData()
	{
		String actionNote2 = "";
		if(this.actionNote != null)
			actionNote2 = getNoteJsonText();
		String imgtype = "1";
		if(this.imageHeight > this.imageWidth)
			imgtype = "2";
		return "{\"type\":"+this.type+",\"id\":"+this.parentTimeStamp+",\"name\":\""+this.getActionFileName()+"\",\"img\":"+imgtype+",\"text\":\""+actionNote2+"\"}";
	}
	
	private String getNoteJsonText()
	{
		if(this.actionNote == null)
			return "";
		String html = TextUtils.htmlEncode(getActionNote()).replace("\n", "<br>");
		StringBuilder sb = new StringBuilder(html.length());
		for (int i = 0; i < html.length(); i++) {
			char c = html.charAt(i);
			if (c == '\\')
				sb.append("\\\\");
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}
	
	public long getRecordTimeStamp() {
		return recordTimeStamp;
	}
	public void setRecordTimeStamp(long recordTimeStamp) {
		this.recordTimeStamp = recordTimeStamp;
	}
	/**
	 * @return the parentTimeStamp
	 */
	public long getParentTimeStamp() {
		return parentTimeStamp;
	}
	/**
	 * @param parentTimeStamp the parentTimeStamp to set
	 */
	public void setParentTimeStamp(long parentTimeStamp) {
		this.parentTimeStamp = parentTimeStamp;
	}
	@Override
	public boolean equals(Object o) {
		// On a mismatch, or for another class, this falls back to Object identity.
		if(o instanceof TraceAction)
		{
			TraceAction tp = (TraceAction)o;
			if(this.timeStamp == tp.timeStamp && this.actionNote.equalsIgnoreCase(tp.actionNote) && this.type == tp.type)
				return true;
		}		
		return super.equals(o);
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	/**
	 * @return the actionImagePath
	 */
	public String getActionImagePath(String hostString) {
		// Always derived from the footprint folder; actionFilePath is not consulted here.
		return DefinitionAdv.getFootfolder(hostString)+getActionFileName();
	}
	/**
	 * @return the actionAudioPath
	 */
	public String getActionAudioPath(String hostString) {
		if (actionFilePath.equals("")) {
			return DefinitionAdv.getFootfolder(hostString)+getActionFileName();
		}
		return actionFilePath;
	}
	/**
	 * @return onePoint对应的显示标识
	 */
	public String getPointIcon()
	{
		// Exactly one counter becomes 1, so the photo, audio or note icon always replaces the
		// "other" default, and any type that is not image or audio maps to the note icon.
		int c1=0;
		int c2=0;
		int c3=0;
		if(this.getType()==TraceActionType.TraceImage) 
		{
			c1+=1;
		}
		else if(this.getType()==TraceActionType.TraceAudio)
		{
			c2+=1;	
		}
		else
		{
			c3+=1;
		}
		String filename =  "poi"+File.separator+"trace_other_1";
		if(c1>0 && c2<1 && c3<1)
			filename =  "poi"+File.separator+"trace_photo_1";
		else if(c1<1 && c2>0 && c3<1)
			filename =  "poi"+File.separator+"trace_audio_1";
		else if(c1<1 && c2<1 && c3>0)
			filename =  "poi"+File.separator+"trace_note_1";
		// A leading separator is added before resolving, e.g. "/poi/trace_photo_1" where the
		// separator is "/".
		filename = File.separator + filename;
		return DefinitionAdv.getPoiImagePath(filename);
	}
	
	/**
	 * @return the imageWidth
	 */
	public int getImageWidth() {
		return imageWidth;
	}
	/**
	 * @param imageWidth the imageWidth to set
	 */
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}
	/**
	 * @return the imageHeight
	 */
	public int getImageHeight() {
		return imageHeight;
	}
	/**
	 * @param imageHeight the imageHeight to set
	 */
	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}
	/**
	 * @return the spotId
	 */
	public int getSpotId() {
		return spotId;
	}
	/**
	 * @param spotId the spotId to set
	 */
	public void setSpotId(int spotId) {
		this.spotId = spotId;
	}
	/**
	 * @return the spotTag
	 */
	public String getSpotTag() {
		// On a cache hit the shortened name replaces the default, so later calls skip the lookup.
		// On a miss the tag stays default and the lookup repeats on every call.
		if(DefSpotTag.equals(spotTag) && this.spotId > 200000)
		{
			//从全局景点缓存中取景点名称
			ITourData place1 = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,spotId);	
			if(place1 != null && place1 instanceof SpotPlace)
			{
				Log.e("test", "重置action景点名称 " + ((SpotPlace)place1).getTourName());
				this.spotTag = ((SpotPlace)place1).getTourName();
				Log.e("getSpotTag", "重置action景点名称 " + ((SpotPlace)place1).getTourName());
			this.spotTag = getSpotTagModified(((SpotPlace)place1).getTourName());
			}
		}
		return spotTag;
	}
	/**
	 * @param spotTag the spotTag to set
	 * 采用内容精简逻辑
	 */
	public void setSpotTag(String spotTag) {
		// Incoming tags are shortened with the same rule the cache lookup uses.
		this.spotTag = getSpotTagModified(spotTag);
	}
	
	private String getSpotTagModified(String tag)
	{
		// Chinese text over 8 characters keeps 7 plus "..", so 10 characters become 9. Other text
		// over 15 characters keeps 14 plus "..".
		if(OtherUtil.isChinese2(tag))
		{
			if(tag.length() > 8)
				tag = tag.substring(0,7) + "..";
		}
		else
		{
			if(tag.length() > 15)
				tag = tag.substring(0,14) + "..";						
		}
		return tag;
	}
	
	//从音频文件制取跟踪记录，文件不存在时返回null
	public static TraceAction getAudioAction(String actionAudioPath, String hostString)
	{
		
		// Returns null when the file is missing. Otherwise the file is copied into the footprint
		// folder as "<lastModified>.amr", and a failed copy is swallowed.
		TraceAction doc = null;
		File actionAudioFile = new File(actionAudioPath);
		if(!actionAudioFile.exists()){
			
		}
		else{
			long lastModified = actionAudioFile.lastModified();
			String targetName = DefinitionAdv.getFootfolder(hostString) + lastModified + ".amr";
			try {
				FileUtil.copyFile(actionAudioPath, targetName);
			} catch (Exception e) {
			}
            doc = new TraceAction();
			// The type is set to the literal 1. Both timestamps use the file's lastModified, and
			// actionFileName is set directly to the copy's name, so getActionFileName returns it
			// as is.
			doc.setType(1);
			doc.setTimeStamp(lastModified);
			doc.setRecordTimeStamp(lastModified);
            doc.actionFileName = lastModified + ".amr";
		}	
		return doc;
	}
}
