/*
 * Finds the city or country for a coordinate and passes its ids to FenceTool, using either an
 * earlier result kept in memory or JSON downloaded from a URL built from the coordinate.
 * startDownTask checks network status and queues a runnable on the app's data thread pool. run
 * looks in the shared cache first, downloads and parses with Gson only on a miss, then adds the
 * result to the cache. The cache is one static list shared by all instances and created on first
 * use by getCache.
 */
package com.quarilia.sanyatourism.runnable;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.SearchLastCity;
import com.quarilia.sanyatourism.data.SearchLastCityResult;
import com.quarilia.sanyatourism.floatwindow.FenceTool;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.LocalLocationService;
import com.quarilia.sanyatourism.service.NetWorkTools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class GetLastCityInfoRunnable implements Runnable {
	
	public static final String GetLastCityInfoAction = "GetLastCityInfo";
	private final String downUrl;
	private final double lat;
	private final double lng;
	public static List<SearchLastCityResult> cache;
	public static final int searchDist = 2000;
	
	/**
	 * Creates the list on first call, so callers never see null.
	 */
	public static List<SearchLastCityResult> getCache() {
		if (cache == null) {
			cache = new ArrayList<SearchLastCityResult>();
		}
		return cache;
	}
	
	public static void startDownTask() {
		if (MyApp.checkNetworkStatus() == 0) {
			return;
		}
		GeoCoordinate rough = GlobalParam.getInstance().getLocationRough();
		// A rough location with either coordinate within 0.01 of zero, such as latitude 0.005,
		// starts no task.
		if (Math.abs(rough.getLatitude()) < 0.01 || Math.abs(rough.getLongitude()) < 0.01) {
			return;
		}
		startDownTask(rough.getLatitude(), rough.getLongitude());
	}
	
	public static void startDownTask(double lat, double lng) {
		if (MyApp.checkNetworkStatus() == 0) {
			return;
		}
		MyApp.getDataDownThreadPool().execute(new GetLastCityInfoRunnable(lat, lng));
	}
	
	public GetLastCityInfoRunnable(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
		downUrl = NetWorkTools.getLastCityUrl(lat, lng);
		Log.e("XXBB", "GetLastCityInfoRunnable  downUrl " + downUrl);
	}

	@Override
	public void run() {
		// A cached result counts as a hit if it lies within searchDist of this coordinate.
		SearchLastCityResult lastCity = searchCache(lat, lng);
		String jsonResult = "";
		if (lastCity == null) {
			long buff = 0;
			InputStream in = null;
			
			ByteArrayOutputStream bais = null;
			try {
				URL url = new URL(downUrl);
				URLConnection yc = url.openConnection();
				
				yc.setDoInput(true);
				yc.setDoOutput(false);
				yc.setReadTimeout(20000); // 20秒
				yc.setConnectTimeout(20000); //20秒
				
				in = yc.getInputStream();
				
				byte[] buf = new byte[1024];
				bais = new ByteArrayOutputStream();
				
				int len = -1;
				while ((len = in.read(buf)) != -1) {
					buff += len;
					bais.write(buf, 0, len);
				}
				
				byte[] byteArray = bais.toByteArray();
				// Decodes with the platform default charset.
				jsonResult = new String(byteArray);
				
			} catch (Exception e) {
				
				e.printStackTrace();
				
			} finally {
				try {
					
					if (null != in) {
						in.close();
					}
					
					if (null != bais) {
						bais.close();
					}
					
				} catch (Exception e2) {
					
					e2.printStackTrace();
					
				}
			}
			
			// A body of 4 bytes or fewer is not parsed; if Gson throws, the_t stays null and
			// nothing is applied.
			if (buff > 4) {
				Type type = new TypeToken<SearchLastCityResult>() {
				}.getType();
				
				Gson gson = new Gson();
				
				SearchLastCityResult the_t = null;
				try {
					
					the_t = gson.fromJson(jsonResult, type);
					
				} catch (Exception e) {
					
				}
				
				lastCity = the_t;
			}
		} else {
			lastCity.selectNum++;
		}
		
		if (lastCity != null) {
			if (lastCity.info != null && lastCity.info.size() > 0) {
				SearchLastCity slc = lastCity.info.get(0);
				// Type 0 sets the city from id and the country from parent_id; type 1 clears the
				// city to -1 and sets the country from id; other types change nothing.
				if (slc.type == 0) {
					FenceTool.setLastCityId(slc.id);
					FenceTool.setLastCountryId(slc.parent_id, "GetLastCityInfoRunnable");
				} else if (slc.type == 1) {
					FenceTool.setLastCityId(-1);
					FenceTool.setLastCountryId(slc.id, "GetLastCityInfoRunnable1");
				}
			}
			addSearchCache(lastCity);
		}
	}

	public static void addSearchCache(SearchLastCityResult p) {
		if (p == null) {
			return;
		}
		getCache().add(p);
	}

	public static SearchLastCityResult searchCache(double lat, double lng) {
		List<SearchLastCityResult> a = getCache();
		// Returns the first entry in insertion order whose distance, truncated to int, is under
		// 2000.
		for (int i = 0; i < a.size(); i++) {
			SearchLastCityResult oo = a.get(i);
			int dist = (int) LocalLocationService.compDist(lat, lng, oo.lat, oo.lng);
			if (dist < searchDist) {
				return oo;
			}
		}

		return null;
	}
}
