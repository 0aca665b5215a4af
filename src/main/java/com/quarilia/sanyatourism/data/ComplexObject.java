/*
 * Carries one entry of ids, counts, title, url, source, thumb, detail and audio duration, and
 * converts it to and from a single delimited string. getDataString joins the eleven fields in
 * declaration order with "||#", and the String constructor splits on the regex form of the same
 * separator, so both must keep the same field order. Ordering is by collect_num, descending.
 * Equality also matches TourDataBase objects by id, type and title.
 */
package com.quarilia.sanyatourism.data;

import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.service.NetWorkTools;

import java.io.Serializable;

public class ComplexObject implements Serializable,	Comparable<ComplexObject> {

	private static final long serialVersionUID = 199480414396372612L;

	public int id = 0;

	public int type = 0;

	public int media_type_id = 0;

	public int collect_num = 0;

	public int recommended = 0;

	public String title = "";

	public String url = "";

	public String source = "";

	public String thumb = "";

	public String detail = "";

	public int audio_duration = 0;

	String strSeparator = "||#";

	/**
	 * Regex form of strSeparator; split takes a regex, in which | must be escaped.
	 */
	String strSpliter = "\\|\\|\\#";

	
	public ComplexObject() {

	}

	public ComplexObject(int id, int type, int media_type_id, int collect_num,
			int recommended, String title, String url, String source,
			String thumb, String detail, int audio_duration) {
		super();
		this.id = id;
		this.type = type;
		this.media_type_id = media_type_id;
		this.collect_num = collect_num;
		this.recommended = recommended;
		this.title = title;
		this.url = url;
		this.source = source;
		this.thumb = thumb;
		this.detail = detail;
		this.audio_duration = audio_duration;
	}

	/**
	 * Any result other than exactly eleven parts, for example from a title containing the
	 * separator, leaves every field at its default. A non-numeric value in a number field throws
	 * NumberFormatException.
	 */
	public ComplexObject(String str) {
		String[] vs = str.split(strSpliter);
		if (vs.length == 11) {
			id = Integer.parseInt(vs[0]);
			type = Integer.parseInt(vs[1]);
			media_type_id = Integer.parseInt(vs[2]);
			collect_num = Integer.parseInt(vs[3]);
			recommended = Integer.parseInt(vs[4]);
			title = vs[5];
			url = vs[6];
			source = vs[7];
			thumb = vs[8];
			detail = vs[9];
			audio_duration = Integer.parseInt(vs[10]);
		}
	}
	public int getTourId(){
		return TourDataTool.getTourDataId(type, id);
	}
	public String getComplexAudioUrl(){
		return NetWorkTools.getAudioUrl(source, id, type,NetWorkTools.Audio_Data_Type_Complex);
	}
	
	/**
	 * Returns the cached tour object with the same id and type only when equals also accepts it,
	 * which needs a matching title ignoring case; otherwise returns null.
	 */
	public ITourData isTourObject(){
		ITourData tourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id, type);
		if((tourData != null) && (tourData.equals(this))){
			return tourData;
		}else{
			return null;
		}
	}
	public String getComplexAudioPath(){
		return TourDataTool.getLocalComplextAudioPath(source);
	}
	
	/**
	 * Only a thumb of exactly 32 characters becomes a path under the thumb folder; anything else
	 * gives an empty string.
	 */
	public String getComplexThumbPath(){
		String path = "";
		if(thumb != null && thumb.length() == 32){
			path = DefinitionAdv.getThumbPath() + thumb;
		}

		return path;
	}	
	
	/**
	 * Sorts by collect_num, descending: 5 against 3 returns -1, so 5 comes first; equal counts
	 * return 0.
	 */
	@Override
	public int compareTo(ComplexObject another) {
		int val = 0;

		if (collect_num < another.collect_num) {
			val = 1;
		} else if (collect_num == another.collect_num) {
			val = 0;
		} else {
			val = -1;
		}

		return val;
	}

	/**
	 * Accepts either a TourDataBase or another ComplexObject and compares id, type and title
	 * ignoring case; title must be non-null, or the comparison throws.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		else if (obj instanceof TourDataBase) {
			TourDataBase tb = (TourDataBase) obj;
			if (id == tb.getId() && type == tb.getTourType()
					&& title.equalsIgnoreCase(tb.getTourName())) {
				return true;
			}
		} else if (obj instanceof ComplexObject) {
			ComplexObject tb = (ComplexObject) obj;
			if (id == tb.id && type == tb.type
					&& title.equalsIgnoreCase(tb.title)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The last field has no trailing separator, so the String constructor gets exactly eleven
	 * parts.
	 */
	public String getDataString() {
		String ret = "";

		ret = ret + id + strSeparator;
		ret = ret + type + strSeparator;
		ret = ret + media_type_id + strSeparator;
		ret = ret + collect_num + strSeparator;
		ret = ret + recommended + strSeparator;
		ret = ret + title + strSeparator;
		ret = ret + url + strSeparator;
		ret = ret + source + strSeparator;
		ret = ret + thumb + strSeparator;
		ret = ret + detail + strSeparator;
		ret = ret + audio_duration;

		return ret;
	}


	/**
	 * Multi-line name=value text, one field per CRLF-terminated line.
	 */
	public String strPrintString() {
		String ret = "";

		ret = ret + "id=" + id + "\r\n";
		ret = ret + "type=" + type + "\r\n";
		ret = ret + "media_type_id=" + media_type_id + "\r\n";
		ret = ret + "collect_num=" + collect_num + "\r\n";
		ret = ret + "recommended=" + recommended + "\r\n";
		ret = ret + "title=" + title + "\r\n";
		ret = ret + "url=" + url + "\r\n";
		ret = ret + "source=" + source + "\r\n";
		ret = ret + "thumb=" + thumb + "\r\n";
		ret = ret + "detail=" + detail + "\r\n";
		ret = ret + "audio_duration=" + audio_duration + "\r\n";

		return ret;
	}	
	
}
