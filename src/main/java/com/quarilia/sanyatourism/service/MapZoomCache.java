/*
 * Keeps per-tour map zoom levels in two SparseArrays keyed by tour id. One array holds configured
 * values. The other holds reset values, which are persisted to a "zoomCache" file under the
 * resource folder as "tourid=zoom" lines. The singleton loads that file into the reset array
 * through readConfig when it is created. addZoom stores a value and writes it out, addZoomNoSave
 * only stores it, and saveAllData rewrites the file from the whole reset array.
 */
package com.quarilia.sanyatourism.service;

import android.util.Log;
import android.util.SparseArray;

import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class MapZoomCache {
	private static MapZoomCache instance;
	//配置中的zoom参数
	private SparseArray<Double> configMapZoomArray = new SparseArray<Double>();
	//重置后存储的zoom参数
	private SparseArray<Double> resetMapZoomArray = new SparseArray<Double>();
	
	private String cacheName = "zoomCache";
	
	/**
	 * Locking on the class object makes creation and the first readConfig run once, even when
	 * several threads call at the same time.
	 */
	public static MapZoomCache getInstance(){
		synchronized(MapZoomCache.class){
			if(instance==null){
				instance = new MapZoomCache();
				instance.readConfig();
			}
		}
		return instance;
	}
	
	public SparseArray<Double> getConfigMapZoomArray(){
		if(configMapZoomArray==null){
			configMapZoomArray = new SparseArray<Double>();
		}
		return configMapZoomArray;
	}
	public SparseArray<Double> getMapZoomArray(){
		if(this.resetMapZoomArray==null){
			this.resetMapZoomArray = new SparseArray<Double>();
		}
		return this.resetMapZoomArray;
	}
	
	/**
	 * The first value wins: if the tour id already has a config zoom, the new one is ignored. The
	 * lock keeps the indexOfKey check and the append together for callers locking the same array.
	 */
	public void addZoomToConfigCache(int tourid,double zoom){
		synchronized(this.configMapZoomArray){
			int index = this.configMapZoomArray.indexOfKey(tourid);
			if(index<0){
				configMapZoomArray.append(tourid, zoom);
			}
		}
	}
	
	public boolean isConfig(int tourid){
		int index = this.configMapZoomArray.indexOfKey(tourid);
		if(index>=0){
			return true;
		}
		return false;
	}
	
	public void addZoomNoSave(int tourid,double zoom){
		synchronized(this.resetMapZoomArray){
			int index = this.resetMapZoomArray.indexOfKey(tourid);
			if(index<0){
				resetMapZoomArray.append(tourid, zoom);
			}
		}
	}
	
	public void addZoom(int tourid,double zoom){
		synchronized(this.resetMapZoomArray){
			int index = this.resetMapZoomArray.indexOfKey(tourid);
			Log.e("XXBB","addZoom index = "+index+" key = "+tourid);
			if(index<0){
				// the saved file uses fixed zoom values for these tours, the cache keeps the given one
				double savedZoom = zoom;
				if(tourid==10001){
					savedZoom = 9.5;
				}else if(tourid==8666){
					savedZoom = 5.5;
				}
				resetMapZoomArray.append(tourid, zoom);
				StringBuffer sb = new StringBuffer();
				// Only the new entry is passed to GlobalParam.writeContextInfo, in the same line
				// format that saveAllData and readConfig use.
				String temp = tourid+"="+savedZoom+"\r\n";
				sb.append(temp);
				GlobalParam.writeContextInfo(this.getConfigPath(), sb.toString());
			}
		}
	}
	
	/**
	 * -1 marks a tour with no reset zoom, so getZoom(5) with no entry gives -1.0.
	 */
	public double getZoom(int tourid){
		int index = this.resetMapZoomArray.indexOfKey(tourid);
		if(index<0){
			return -1;
		}else{
			return resetMapZoomArray.get(tourid);
		}
	}
	
	public String getConfigPath(){
		return DefinitionAdv.getResourcefolder()+File.separator+this.cacheName;
	}
	
	public void saveAllData(){
		String filePath = this.getConfigPath();
		File fileTemp = new File(filePath);
		if(fileTemp.exists()){
			try {
				fileTemp.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		int size = this.resetMapZoomArray.size();
		StringBuffer sb = new StringBuffer();
		// Each entry becomes one CRLF-ended line, so tour 42 with zoom 12.0 gives "42=12.0\r\n".
		for(int i = 0 ;i < size;i++){
			int tourid = this.resetMapZoomArray.keyAt(i);
			double zoom = this.resetMapZoomArray.valueAt(i);
			String temp = tourid+"="+String.valueOf(zoom)+"\r\n";
			sb.append(temp);
		}
		GlobalParam.writeContextInfo(filePath, sb.toString());
	}
	
	public void readConfig(){
		// Clearing first means the file contents replace whatever reset values were held before.
		this.resetMapZoomArray.clear();
		String filePath = this.getConfigPath();
		FileInputStream fi = null;
		File fileTemp = new File(filePath);
		if(fileTemp.exists()){
			try{
				String encodeType = FileUtil.getFileEncodeType(filePath);
				fi = new FileInputStream(filePath);
				InputStreamReader inputStreamReader;
				// When no encoding name comes back, the reader falls back to the platform default
				// charset.
				if( encodeType.equals(""))
					inputStreamReader= new InputStreamReader(fi);
				else
					inputStreamReader= new InputStreamReader(fi,encodeType);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String line = null;
				while (( line = bufferedReader.readLine()) != null)
				{
					// Lines without exactly one '=' are skipped, and "7=3.5" loads tour 7 with
					// zoom 3.5. A non-numeric part throws, and the empty catch stops reading,
					// which keeps the entries loaded so far.
					String[] dataArray = line.split("=");
					if(dataArray.length!=2){
						continue;
					}else{
						int tourid = Integer.valueOf(dataArray[0]);
						double zoom = Double.valueOf(dataArray[1]);
						resetMapZoomArray.append(tourid, zoom);
					}
					
				}
				bufferedReader.close();
				inputStreamReader.close();
				fi.close();
			} catch (Exception e) {
			}
		}
	}
}
