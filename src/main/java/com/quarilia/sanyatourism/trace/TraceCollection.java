/*
 * Keeps every recorded trace line in memory, grouped into per-day buckets in the static dayList,
 * and loads them from the footprint folder's subdirectories the first time getInstance runs. GPS
 * fixes enter through addTracePoint, which finds or creates today's line for the current story and
 * appends a point carrying the speed computed from the previous point. Lookups and list views walk
 * dayList and skip lines that report themselves invalid, while a separate per-instance
 * networkDataSource caches lines parsed from a JSON file. dayList is static and shared by every
 * caller; resetInstance drops only the singleton, and the next getInstance clears and rebuilds
 * dayList.
 */
package com.quarilia.sanyatourism.trace;

import android.content.ContentValues;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.service.GlobalParam;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TraceCollection implements Serializable
{
	private static TraceCollection instance = null;
	private static final long serialVersionUID = 6793416945168746119L;
	public static final String cfgName = "TraceCollection";
	   
	/**
	 * Day buckets in insertion order; most readers walk it from the end, so the last-added day
	 * comes first in their results.
	 */
	public static ArrayList<TraceDay> dayList = new ArrayList<TraceDay>();
	
	public static final String DayTitleTag = "DayTitleTag";
	public static final String LineIndexTag = "LineIndexTag";
	public static final String TextTitleTag = "TextTitleTag";
	
	public TraceLine readTraceLineForMd5(String md5)
	{
		String path = DefinitionAdv.getFootfolder(md5);
		return readTraceLine(path);
	}
	
	/**
	 * Returns a fresh empty TraceLine when the path does not exist, and null when readConfigData
	 * yields null; only a non-null loaded line is registered under the day derived from its own
	 * timer, replacing any line in that day with the same md5.
	 */
	public TraceLine readTraceLine(String path)
	{
		Log.e("ShowFootPrint_SdkMap", "readTraceLine reading path=" + path);
		TraceLine mTraceLine = new TraceLine();
		File cfgfile = new File(path);
		
		if (cfgfile.exists())
		{
			Log.e("ShowFootPrint_SdkMap", "readTraceLine reading path=" + path);
			mTraceLine = mTraceLine.readConfigData(path);
			if (mTraceLine != null)
			{
				getTraceInfoForDay(mTraceLine.getTimer()).addTraceLine(mTraceLine);
			}
		}
		
		return mTraceLine;
	}
	
	/**
	 * Same read as readTraceLine but without registering the result in any day, so dayList is left
	 * untouched.
	 */
	public TraceLine readTempTraceLine(String path)
	{		
		TraceLine mTraceLine = new TraceLine();
		File cfgfile = new File(path);
		
		if (cfgfile.exists())
		{
			mTraceLine = mTraceLine.readConfigData(path);
		}
		
		return mTraceLine;
	}
	
	/**
	 * The static dayList keeps its contents until the next getInstance call clears and reloads it.
	 */
	public static void resetInstance()
	{
		instance = null;
	}
    
    public static TraceCollection getInstance()
    {
        synchronized (TraceCollection.class)
        {
            // Only the first call after startup or after resetInstance rebuilds dayList from disk;
            // later calls return the cached object inside the same lock.
            if (instance == null)
            {
            	instance = new TraceCollection();
            	
				String folderPath = DefinitionAdv
						.getFootfolder();
				dayList.clear();
				File fileSaveDir = new File(folderPath);
				File[] ffFiles = fileSaveDir.listFiles();
				if (ffFiles != null)
				{
					for (int i = 0; i < ffFiles.length; i++)
					{

						if (ffFiles[i].isDirectory())
						{
							MyApp.saveLog(i + " getInstance() cfgPath " + ffFiles[i]
									, "trace.txt");
							
							TraceLine ff = new TraceLine();
							// If readConfigData throws, the exception is swallowed and ff still
							// holds the freshly built empty TraceLine, which is then added like a
							// loaded one.
							try
							{	
								ff = ff.readConfigData(ffFiles[i].getAbsolutePath());
								if (ff == null)
								{
									continue;
								}
							} catch (Exception e)
							{
							}
							if (ff != null)
							{
								MyApp
								.saveLog(
										i
												+ " TraceCollection mTraceLine.actionList.size()="
												+ ff.actionList.size()
										, "trace.txt");
								
								addTraceLine(ff);
							}

						}
					}
				}
            }            
            return instance;
        }
    }
	
	public void userLoginEvent()
	{
		// Forwards the login event to every line of every day, valid or not.
		for( int i = 0 ; i < dayList.size() ; i++ )
		{
			TraceDay tday = dayList.get(i);
			for(int k = 0 ; k < tday.lineList.size() ; k++ )
			{
				tday.lineList.get(k).userLoginEvent();
			}
		}
	}
	
	public static void addTracePoint(long timer, double dLatitude,	double dLongtitude, int provider, double altitude)
	{
		// Reads the marker flag from the tour filter file on each call and passes it on as the
		// point's marksom value.
		boolean bShow = GlobalParam.getTourFilterMarkerStatus(DefinitionAdv.getTourFilterPath());
		addTracePoint(timer, dLatitude, dLongtitude, bShow, provider, altitude);
	}
	
	public static void addTracePoint(long timer, double dLatitude,	double dLongtitude, boolean marksom, int provider, double altitude)
	{		
		// A coordinate whose string form is exactly "0.0" is treated as no fix, so the point is
		// dropped before any line is looked up or created.
		if( (dLatitude + "").equalsIgnoreCase("0.0") || (dLongtitude + "").equalsIgnoreCase("0.0") )
			return;
		
		String strCurrentStoryMd5 = GlobalParam.getCurrentStory();
		
		TraceCollection tc = TraceCollection.getInstance();		
		
		// Today's line is the one whose md5 equals the current story md5; when none matches, a new
		// guide-site line is created in today's day and saved.
		TraceLine tline = tc.getTraceInfoForDay().getTodayGuideTraceLineNew(strCurrentStoryMd5);
		
		if( tline == null )
		{
			tline = tc.getTraceInfoForDay().createTraceLine(true);
		}
		
		TracePoint tp = tline.getLastPoint();
		double dist = 0;
		// The first point of a line gets 0; otherwise calcSpeed gets the previous point's time and
		// position plus the new ones, and its result is stored as the point's dist.
		if( tp == null )
		{
			dist = 0;
		}
		else
		{
			dist = TracePointFilter
					.calcSpeed(tp.getTimeStamp(), tp.getLatitude(),
							tp.getLongitude(), timer, dLatitude, dLongtitude);			
		}		
		
		TracePoint op = new TracePoint(timer, dLatitude, dLongtitude, marksom, provider, dist);
		tline.AddTracePoint(op);
	}
    
    public TraceDay getTraceInfoForDay()
    {
    	// The date text comes from the current wall clock, so a call just after midnight lands in
    	// a new day bucket.
    	String dateText = DateUtil.dateFormatter.format(new Date(System.currentTimeMillis()));
    	return getTraceInfoForDay(dateText);
    }
    
    public static TraceDay getTraceInfoForDay(long millis)
    {
    	String dateText = DateUtil.dateFormatter.format(new Date(millis));
    	return getTraceInfoForDay(dateText);
    }
    
	/**
	 * Finds the day whose title matches case-insensitively, and creates and appends an empty day
	 * when none does, so the result is never null.
	 */
	public static TraceDay getTraceInfoForDay(String dateText)
	{		
		TraceDay tday = null;
		for (int i = 0; i < dayList.size(); i++)
		{
			if (dayList.get(i).getDayTitle().equalsIgnoreCase(dateText))
			{
				tday = dayList.get(i);
				break;
			}
		}
		if (tday == null)
		{
			tday = new TraceDay();
			tday.setDayTitle(dateText);
			dayList.add(tday);
		}
		
		return tday;
	}
    
    //按照 TraceDay 来保存...
    public static boolean addTraceLine( TraceLine line )
    {
    	// The loop's update resets tday on every pass, so a loop that ends without a match leaves
    	// tday null and a new day titled with the line's date is appended; both paths return true.
    	printme("addTraceLinestart");
    	TraceDay tday = null;
    	String dateText = DateUtil.dateFormatter.format(new Date(line.getTimer()));
    	for( int i = 0 ; i < dayList.size() ; i ++ ,tday = null)
    	{
    		MyApp
			.saveLog(
					"day="+dateText+" dayList.get(i).getDayTitle()="+dayList.get(i).getDayTitle()
							
					, "TraceCollection.log");
    		if( dayList.get(i).getDayTitle().equalsIgnoreCase(dateText))
    		{
    			tday = dayList.get(i);
    			tday.addTraceLine(line);
    			return true;
    		} 
    	}
    	
    	if( tday == null )
    	{
    		tday = new TraceDay();
    		tday.setDayTitle(dateText);
    		tday.addTraceLine(line);
    		dayList.add(tday);
    	}
    	printme("addTraceLineend");
    	return true;
    }
    
    public static void printme(String pre)
    {
    	MyApp.saveLog(
				"printme -------------------------- "+pre+" --------------------------------"
						
				, "TraceCollection.log");
    	
    	MyApp.saveLog(
				" dayList.size() ="+dayList.size()
						
				, "TraceCollection.log");
    	// Logs days and their valid lines, newest-added first, and changes no state.
    	for( int i = dayList.size() - 1 ; i >= 0 ; i -- )
    	{
    		TraceDay tday = dayList.get(i);
    		MyApp
			.saveLog(
					"333333 traceday " + i 
					+ " init TraceCollection =" + tday.getDayTitle()
					+ ""
							
			, "TraceCollection.log");
    		for(int k = tday.lineList.size() - 1 ; k >= 0 ; k -- )
    		{
    			if (!tday.lineList.get(k).isValid())
				{
					continue;
				}
    			TraceLine tLine = tday.lineList.get(k);
    			MyApp
    			.saveLog(
    					"traceline "+k
						+ " init TraceCollection getTraceline called tLine.getTraceLineMd5()=" + tLine.getTraceLineMd5()		
						+ ""
    							
    						, "TraceCollection.log");
    			
    			MyApp
    			.saveLog(
    					"traceline "+k
						+ " init TraceCollection getTraceline called tLine.actionList.size()=" + tLine.actionList.size()		
						+ ""
    							
    						, "TraceCollection.log");
    		}
    	}
    }
    
    public List<ContentValues> getContentValues()
    {
    	List<ContentValues> mContentValues = new ArrayList<ContentValues>();
    	
    	// Days are taken from the end of dayList, and each day builds its own rows from its last
    	// line backwards.
    	for( int k = dayList.size() - 1 ; k >= 0 ; k -- )
    	{
    		mContentValues.addAll( dayList.get(k).getContentValues() );
    	}
    	
    	return mContentValues;
    }
    
    public ArrayList<TraceLine> getAllTraceLine()
    {
    	ArrayList<TraceLine> all = new ArrayList<TraceLine>();
    	
    	// Collects valid lines only, last day first and, within a day, last line first, so a
    	// status-0 getTraceline finds the most recently added day's copy of a repeated md5 first.
    	for( int i = dayList.size() - 1 ; i >= 0 ; i -- )
    	{
    		TraceDay tday = dayList.get(i);
    		for(int k = tday.lineList.size() - 1 ; k >= 0 ; k -- )
    		{
    			if (!tday.lineList.get(k).isValid())
				{
					continue;
				}
    			TraceLine tLine = tday.lineList.get(k);
    			all.add( tLine );
    		}
    	}
    	
    	return all;
    }
    
    static public void startLoadTrace()
    {
    	TraceCollection tc = TraceCollection.getInstance();
    	// The network cache is cleared before the network check, so it is empty even when no
    	// network is available.
    	tc.networkDataSource.clear();
    	
		// A status of 0 ends the call before any thread is started.
		if( MyApp.checkNetworkStatus() == 0 )
			return;
    	
    	Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{	
			}
		});
		thread.start();
    }

    static public void startLoadTracePoints(final String lineMd5)
    {

    	Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{	
			}
		});
		thread.start();
    }
    
    /**
     * Per-instance cache of network lines, filled lazily by getNetworkTraceLines only while it is
     * empty, so a reload needs it cleared first, as startLoadTrace does.
     */
    List<TraceLine> networkDataSource = new ArrayList<TraceLine>();
    
    public List<TraceLine> getNetworkTraceLines()
    {
    	// When Gson returns null for the file's text, the file is deleted and startLoadTrace runs;
    	// an exception while reading or parsing is only printed and leaves the file in place.
    	if( networkDataSource.size() < 1 )
    	{
    		String networkFootPath = DefinitionAdv.getNetworkFootPath();
    		Log.e("HHEE", "path=" + networkFootPath);
    		
    		String json;
    		boolean bexception = false;
    		try
    		{
    			json = FileUtil.readTxt(networkFootPath, "UTF-8");
    			Type listType = new TypeToken<List<TraceLine>>()
				{  
				}.getType();
    			Gson gson = new Gson();
				List<TraceLine> list = gson.fromJson(json, listType);
				if( list != null )
				{
					networkDataSource.addAll(list);
				}
				else
				{
					bexception = true;
				}
    		} catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    		
			if( bexception )
			{
				try
				{
					new File(networkFootPath).delete();
					startLoadTrace();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
    	}
    	
    	return networkDataSource;
    }
    
    /**
     * Parses one TraceLine object rather than a list, and returns null when reading or parsing
     * throws.
     */
    public static TraceLine getNetworkTraceLine(String path)
    {
   		String json;
   		TraceLine traceLine = null;
		try
		{
			json = FileUtil.readTxt(path, "UTF-8");
			Type listType = new TypeToken<TraceLine>()
					{  
					}.getType();
    		Gson gson = new Gson();
			traceLine = gson.fromJson(json, listType);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return traceLine;
    }
    
    public void addNetworkTraceLine( String lineMd5, TraceLine tLine)
    {
    	// Every entry whose md5 matches case-insensitively is swapped for tLine at the same index,
    	// which keeps the list order; with no match the list is unchanged and tLine is not added.
    	for( int i = 0 ; i < networkDataSource.size() ; i++ )
    	{
    		TraceLine tl = networkDataSource.get(i);
    		if( tl.getTraceLineMd5().equalsIgnoreCase(lineMd5) )
    		{
    			networkDataSource.remove(i);
    			networkDataSource.add(i, tLine);
    		}
    	}
    }
    
    public TraceLine getTraceline( String lineMd5, int status )// 0 local, otherwise network
    {
    	MyApp
		.saveLog(
				"TraceCollection getTraceline called lineMd5=" + lineMd5
				+ ""
						
				, "TraceCollection.log");
    	TraceLine tLine = null;
    	
    	List<TraceLine> list;
    	
    	// Status 0 searches the valid local lines from getAllTraceLine; any other value searches
    	// the network cache, which may trigger its lazy load from file.
    	if( status == 0 )
    	{
			list = getAllTraceLine();
    	}
    	else
    	{
    		list = getNetworkTraceLines();
    	}
    	
    	for( int i = 0 ; i < list.size() ; i++ )
    	{
    		MyApp
    		.saveLog(
    				"" + i
					+" TraceCollection getTraceline called list.get(i).actionList.size()=" + list.get(i).actionList.size()		
					+ ""
    							
    						, "TraceCollection.log");
    		
    		// Returns the first case-insensitive md5 match, or null when nothing matches.
    		if( list.get(i).getTraceLineMd5().equalsIgnoreCase(lineMd5) )
    		{
    			tLine = list.get(i);
    			MyApp
    			.saveLog(
    					"TraceCollection getTraceline called tLine.actionList.size()=" + tLine.actionList.size()
						+ ""
    							
						, "TraceCollection.log");
    			return tLine;
    		}
    	}
    	
    	return tLine;
    }
    
	public TraceDay getTraceDayForLineMd5(String lineMd5)
	{
		// Unlike getAllTraceLine, this also checks invalid lines; it returns the first day found
		// scanning from the end, or null.
		for (int i = dayList.size() - 1; i >= 0; i--)
		{
			TraceDay tday = dayList.get(i);
			for (int k = tday.lineList.size() - 1; k >= 0; k--)
			{
				TraceLine tl = tday.lineList.get(k);
				if (tl.getTraceLineMd5().equalsIgnoreCase(lineMd5))
					return tday;
			}

		}
		
		return null;
	}
    
}
