/*
 * Holds one guide section from a numbered content source and renders it as HTML for a tabbed page.
 * getToTabHtml fills a tab template, and getToHtml builds the tab body from each GuideObject's
 * name and Sub entries; both work by replacing "#*#" placeholders in fixed template strings. Index
 * 0 marks the first tab, which gets the highlighted tab markup and the 'block' body class. The
 * constructor and the helper methods log their inputs at error level.
 */
package com.quarilia.sanyatourism.total.model;

import android.util.Log;

import java.io.Serializable;
import java.util.List;

public class GuideInfoObject implements Serializable{
	
	/**
	 * The tab templates contain only the #*#TabNum and #*#tabName placeholders.
	 */
	private final String modeTab = "<li onClick='setTab(1,#*#TabNum)'><img src='../../images/icon10a.png'>#*#tabName</li> ";
	private final String modeTabSelected = "<li onClick='setTab(1,#*#TabNum)' class='hover' style='border:none'><img src='../../images/icon10a.png'>#*#tabName</li> ";
	private final String modeSub = "<h1 class='icon14 mt10 pv10'>#*#SubTitle</h1> <p class='tj'>#*#SubContext</p>";
	/**
	 * The #*#style placeholder sits inside the dd tag, so the style string becomes an attribute of
	 * that tag.
	 */
	private final String modeHeader = "<dl><dt><span class='icon12a'>#*#Title</span><span class='icon11 icon11b'></span></dt><dd #*#style><div class='mpxxb'><span class='mtr'></span><span class='mbl'></span><span class='mbr'></span>";

	
	private static final long serialVersionUID = -5816539671785123528L;
	private String title;
	private int type_id;
	private String url;
	private List<GuideObject> guide;
	
	
	public GuideInfoObject(String title,int type_id,String url,List<GuideObject> guide){
		Log.e("GuideInfoObject","title"+title);
		Log.e("GuideInfoObject","url"+url);
		this.title = title;
		this.type_id = type_id;
		this.url = url;
		this.guide = guide;
	}


	public String getTitle() {
		return title;
	}


	public int getType_id() {
		return type_id;
	}


	public String getUrl() {
		return url;
	}


	public List<GuideObject> getGuide() {
		return guide;
	}
	
	
	
	

	/**
	 * Maps source ids 2 to 7 to fixed display names. Any other value, including 1, 0 or a negative
	 * number, gets the default name.
	 */
	public static String getTypeName(int t){
		Log.e("GuideInfoObject","type"+t);
		String strName ="听游小编";
		switch (t) {
		case 2:
			strName = "穷游";
			break;
		case 3:
			strName = "蚂蜂窝";
			break;
		case 4:
			strName = "维基百科";
			break;
		case 5:
			strName = "百度百科";
			break;
		case 6:
			strName = "百度";
			break;
		case 7:
			strName = "携程";
			break;
		}
		
		return strName;
	}
	
	
	 /**
	  * Returns t unchanged when it is 7 or less, and 1 otherwise. For example, 9 gives 1, 4 gives
	  * 4 and -2 gives -2.
	  */
	 public static int getTypeFinal(int t)
	    {
	    	Log.e("GuideInfoObject","type"+t);
	    	int flag = 1;
	    	if(t>7){
	    		flag=1;
	    	}
	    	else
	    		flag=t;
	    	
	    	return flag;
	    	
	    }
	 
	public String getToTabHtml(int index){
		String result = modeTab;
		
		if(index == 0){
			result = modeTabSelected;
		}
		String strTabNum = ""+index;
		String strTabIcon = ""+ getTypeFinal(type_id);
		String strTabName = ""+getTypeName(type_id);
		String strTabStyle = "";
		if(index == 0){
			strTabStyle = "class='hover' style='border:none'";
		}
		result = result.replace("#*#TabNum",strTabNum);
		// Neither tab template contains #*#tabicon or #*#tabstyle, so these two replacements leave
		// the result unchanged.
		result = result.replace("#*#tabicon", strTabIcon);
		result = result.replace("#*#tabName", strTabName);
		result = result.replace("#*#tabstyle", strTabStyle);
		Log.e("getGuideHtmlMode","getToTabHtml  "+result);

		return result;
	}


	
	public String getToHtml(int index){
		StringBuffer sb = new StringBuffer();
		if(guide!=null){
			
			// The first tab's body gets class 'block', which sets it apart from the other tab
			// bodies.
			if(index == 0){
				sb.append(" <blockquote class='block'><div class='mpxx'>");
			}
			else
				sb.append(" <blockquote><div class='mpxx'>");
			for(int i=0;i<guide.size();i++){
				
				GuideObject gt = guide.get(i);
				String strStyle = " ";
				// Only the first guide entry's dd gets display:block. The other entries get a
				// blank style.
				if(i ==0 ){
					strStyle = " style='display:block'";
				}
				
				String str = modeHeader;
				str = str.replace("#*#Title", gt.getName());
				str = str.replace("#*#style", strStyle);
				sb.append(str);
				
				List<Sub> listSub = gt.getSub();
				if(listSub!=null){
					
					for(int k = 0;k<listSub.size();k++){
						String strSub = modeSub;
						strSub = strSub.replace("#*#SubTitle", listSub.get(k).getTitle());
						// Windows line breaks become <br> tags, and one more <br> is appended. For
						// example, "a\r\nb" becomes "a<br>b<br>".
						String strDesc = listSub.get(k).getDesc().replace("\r\n", "<br>");
						strDesc +="<br>";
						strSub = strSub.replace("#*#SubContext", strDesc);
						
						sb.append(strSub);
					}
					
				}
				
				sb.append("</dl>");
				
				
				
			}
			
			
		}
		
		// Appended even when guide is null, so a null list renders as just "</div></blockquote>".
		sb.append("</div></blockquote>");
		
		return sb.toString();
		
	}


}
