/*
 * Holds one search hit with its own and its parent's id, type and names, plus an optional
 * ComplexObject. It can be built from fields or parsed back from the "|||"-joined text that
 * getDataString writes, and it offers shortened name and parent labels for display.
 */
package com.quarilia.sanyatourism.total.model;

import com.quarilia.sanyatourism.data.ComplexObject;

import java.io.Serializable;

public class SearchResultObject implements Serializable {
	private static final long serialVersionUID = -4741767417949664186L;
	
	/**
	 * These -1 and empty defaults remain when the parsing constructor gets fewer than seven parts.
	 */
	private int id=-1;			/*!< 搜索对象id */
	private int type =-1;		/*!< 搜索对象类型 */
	private String name="";			/*!< 搜索对象名 */
	private String typeName = "";	/*!< 对象的类型名 */
	private int parent_id=-1;		/*!< 父对象id */
	private int parent_type=-1;		/*!< 父对象类型 */
	private String parentName = "";	/*!< 父对象名 */
	
	private ComplexObject complex = null;			/*!< 可游玩项目 */
	
	String strSeparator = "|||";
	/**
	 * This is the regex form of strSeparator for String.split, where a bare | would mean
	 * alternation.
	 */
	String strSpliter = "\\|\\|\\|";
	
	/**
	 * Takes type before id, while the data string stores id first; only name is replaced by ""
	 * when it is null.
	 */
	public SearchResultObject(int type,int id,String name,String typeName,int parent_id,int parent_type,String parentName){
		this.type =type;
		this.id = id;
	
		if(name==null)
			this.name = "";
		else
			this.name = name;
		this.typeName = typeName;
		this.parent_id = parent_id;
		this.parent_type = parent_type;
		this.parentName = parentName;
	}
	
	public SearchResultObject(String dataString)
	{
		// A name or type name containing "|||" shifts the later fields, and split drops trailing
		// empty parts, so blank trailing fields lower the count.
		String[] dataStrings = dataString.split(strSpliter);
		
		if(dataStrings.length >= 7){
			
			this.id = Integer.parseInt(dataStrings[0]);
			this.type = Integer.parseInt(dataStrings[1]);
			if(dataStrings[2] != null)
				this.name = dataStrings[2].trim();
			this.typeName = dataStrings[3];
			this.parent_id = Integer.parseInt(dataStrings[4]);
			this.parent_type = Integer.parseInt(dataStrings[5]);
			this.parentName = dataStrings[6];
			
			// With twelve or more parts, a ComplexObject is built from part 7 parsed as an int,
			// part 9 as the visit text and part 10 as the description.
			if(dataStrings.length >= 12){
				int iLat = Integer.parseInt(dataStrings[7]);
				String strDes = dataStrings[10];
				String strVisit = dataStrings[9];
				this.complex = new ComplexObject(this.id,this.type,iLat,0,0,
						this.name,"",strDes,strVisit,"",0);
				
			}
		}
	}
	
	
	

	public int getType() {
		return type;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		
		if(name == null)
			name = "";
		// Cuts long names for display: a 20-character name becomes its first 15 characters plus
		// "..".
		if(name.length()>15){
			return name.substring(0,15)+"..";
		}
		else
			return name;
	}
	
	public String getKeyString(){
		if(name == null)
			name = "";
			return name;
	}
	
	
	public String getParentDesc(){
		String str = parentName + typeName;
		
			// Only the parent name is cut: parentName "Yalong Bay Park" with typeName "spot" gives
			// "Yalong..spot". typeName is kept whole, so the result can exceed ten characters.
			if(str.length()>10 && parentName.length()>6){
				return parentName.substring(0,6)+".."+typeName;
			}
			else
				return str;
	
	}

	public String getTypeName() {
		return typeName;
	}

	public int getParent_id() {
		return parent_id;
	}

	public int getParent_type() {
		return parent_type;
	}

	public String getParentName() {
		return parentName;
	}


	public ComplexObject getComplex() {
		return complex;
	}
	
	public void setComplex(ComplexObject complex){
		this.complex = complex;
	}
	
	
	public String getDataString()
	{
		String dataString = "";
		
		dataString += id;
		dataString += strSeparator;
		dataString += type;
		dataString += strSeparator;
		dataString += name;
		dataString += strSeparator;
		dataString += typeName;
		dataString += strSeparator;
		dataString += parent_id;
		dataString += strSeparator;
		dataString += parent_type;
		dataString += strSeparator;
		dataString += parentName;
		dataString += strSeparator;
		// Without a complex, the eighth part is "e"; the parser then leaves complex null, because
		// it builds one only from twelve or more parts.
		if(complex != null){
			dataString += complex.getDataString();
		}else
		{
			dataString += "e";
		}
		
		return dataString;
	}


	public String strPrintString()
	{
		String str = "";

		str += "id=";
		str += id;
		str += "\r\n";

		str += "type=";
		str += type;
		str += "\r\n";

		str += "name=";
		str += name;
		str += "\r\n";

		str += "typeName=";
		str += typeName;
		str += "\r\n";

		str += "parent_id=";
		str += parent_id;
		str += "\r\n";

		str += "parent_type=";
		str += parent_type;
		str += "\r\n";


		str += "parentName=";
		str += parentName;
		str += "\r\n";

		str += "complex=";
		if(complex != null)
			str += complex.strPrintString();
		else
			str += "e";
		str += "\r\n";

		
		return str;
	}
	
	
	
	
	
	

}
