/*
 * Search response holding a status code, a position that defaults to 999, and SearchLastCity
 * entries.
 */
package com.quarilia.sanyatourism.data;

import java.util.List;

public class SearchLastCityResult {
	public int status ;		//状态码
	public double lat = 999;
	public double lng= 999;
	public int selectNum = 1;  
	
	public List<SearchLastCity> info = null;
}
