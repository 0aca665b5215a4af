/*
 * Holds one day's trace lines under a title text and turns them into list rows and JSON strings
 * for display; addTraceLine keeps one line per md5. The index-based accessors use the same
 * lineList indexes that getContentValues writes under LineIndexTag, so a row's index can be passed
 * back to getDayJson, getLineFootJson or getTraceLine.
 */
package com.quarilia.sanyatourism.trace;

import android.content.ContentValues;
import android.util.Log;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TraceDay implements Serializable, Comparable<TraceDay>
{
	private static String TAG = "TraceDay";

	private static final long serialVersionUID = -3322065480233603388L;

	private String dayTitle = "";
	public ArrayList<TraceLine> lineList = new ArrayList<TraceLine>();

	/**
	 * Sets this day as the line's parent, then replaces in place the first line whose md5 matches
	 * case-insensitively, or appends the line when none does.
	 */
	public void addTraceLine(TraceLine line)
	{
		if (line == null)
		{
			return;
		}

		line.setParentObject(this);
		for( int i = 0 ; i < lineList.size() ; i++ )
		{
		    // 有重复的，替换老的进来新的
			if( lineList.get(i).getTraceLineMd5().equalsIgnoreCase(  line.getTraceLineMd5() ) )
			{
				lineList.set(i, line);
				return;
			}
		}
		
		lineList.add(line);
	}

	public String getDayTitle()
	{
		return dayTitle;
	}

	public void setDayTitle(String title)
	{
		dayTitle = title;
	}

	public TraceLine getTraceLine(int index)
	{
		if (index < 0 || index >= lineList.size())
		{
			return null;
		}
		return lineList.get(index);
	}
	
	/**
	 * Has no bounds check here, unlike getTraceLine, so an out-of-range index throws from
	 * ArrayList.get.
	 */
	public synchronized String getpath( int index )
	{
		return lineList.get(index).getTraceLineMd5();
	}
	
	/**
	 * Returns null only for an empty list; a non-empty list still needs a valid index.
	 */
	public synchronized String deletedayline(int index)
	{
		if(lineList.size() <1 )
		return null;
		
		String linemd5 = lineList.get(index).getTraceLineMd5();
		lineList.remove(index);
		return linemd5;
	}

	public TraceLine getTodayGuideTraceLineNew(String strCurrentStoryMd5)
	{
		MyApp.saveLog(" getTodayGuideTraceLineNew ..  strCurrentStoryMd5=" + strCurrentStoryMd5	, "atrace.log");
		
		int i;
		for (i = 0; i < lineList.size(); i++)
		{
			TraceLine line = lineList.get(i);
			MyApp.saveLog(i + " getTodayGuideTraceLineNew StoryMd5=" + line.getTraceLineMd5()	, "atrace.log");
			// Matches with case-sensitive equals, unlike the case-insensitive checks elsewhere,
			// and returns the first hit or null.
			if( line.getTraceLineMd5().equals(strCurrentStoryMd5) )
			{
				MyApp.saveLog(i + " returned getTodayGuideTraceLineNew StoryMd5=" + line.getTraceLineMd5()	, "atrace.log");
				return line;
			}
		}
		return null;
	}

	public TraceLine createTraceLine( boolean bGuideSiteTrace )
	{
		return createTraceLine("", bGuideSiteTrace);
	}

	public TraceLine createTraceLine(String strTitle, boolean bGuideSiteTrace)
	{
		Log.e("tracetest", "---> createTraceLine( ) called strTitle=" + strTitle + " flag=" + bGuideSiteTrace);
		
		TraceLine line;
		// An empty title selects the constructor without a title; the line is registered in this
		// day before SaveObjectData writes it.
		if( strTitle.equals("") )line = new TraceLine(DateUtil.getMillis(), bGuideSiteTrace);
		else line = new TraceLine(DateUtil.getMillis(), bGuideSiteTrace, strTitle);
		addTraceLine(line);
		line.SaveObjectData();
		return line;
	}

	@Override
	public int compareTo(TraceDay another)
	{
		// Orders days by plain string comparison of their titles.
		return this.dayTitle.compareTo(another.dayTitle);
	}
	
	public List<ContentValues> getContentValues()
	{
		List<ContentValues> mContentValues = new ArrayList<ContentValues>();
		int k = 0;
		String LocLangFootPrint = OtherAppUtil.getLangStr("foot_print_label");
		// Walks the lines from last to first and skips invalid ones; k counts only the valid lines
		// seen so far. Example: with three lines where index 1 is invalid, rows come from i=2 with
		// k=1 and i=0 with k=2, so fallback titles end in _1 and _2.
		for( int i = lineList.size() - 1; i >= 0 ; i--)
		{
			if (!lineList.get(i).isValid())
			{
				continue;
			}
			k++;
			ContentValues mNewFileInfo = new ContentValues();			
			String dayTitle = this.dayTitle;
			mNewFileInfo.put(TraceCollection.DayTitleTag, dayTitle );
			mNewFileInfo.put(TraceCollection.LineIndexTag, i );
			String lineTitle = lineList.get(i).getLineTitle();
			// A title of one character or fewer is replaced by the day title, the localized
			// footprint label and k.
			if( lineTitle.length() > 1 )
			{
				mNewFileInfo.put(TraceCollection.TextTitleTag, lineTitle );
			}
			else
			{
				mNewFileInfo.put(TraceCollection.TextTitleTag, dayTitle + " " + LocLangFootPrint + "_" + k );
			}
			
			mContentValues.add(mNewFileInfo);
		}
		
		return mContentValues;
	}
	
	public String getDayJson()
	{
		// Uses the last line; with an empty list the index is -1, so the empty Info object is
		// returned.
		return getDayJson(lineList.size() - 1);
	}
	
	public ArrayList<Integer> getDayForLinePointIndex(int index)
	{
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		if (index < 0 || index >= lineList.size())
		{
			return indexList;
		}
		TraceLine line = lineList.get(index);
		if( line != null )
		{
			indexList = line.getLinePointIndex();
		}
		
		return indexList;
	}

	public String getDayJson(int index)
	{	
		String json = "{\"Info\":[]}";

		if (index < 0 || index >= lineList.size())
		{
			return json;
		}
		TraceLine line = lineList.get( index );
		if( line != null )
		{
			json = line.getJsonData();
			// Wraps the line's point JSON in an object that carries md5, total time and total
			// distance, with the points as the Info array.
			json = "{\"md5\":\""+line.getTraceLineMd5()+"\",\"time\":\""+line.getSumTimer()+"\",\"dist\":\""+line.getSumDist()+"\",\"Info\":[" + json + "]}";
		}
		
		return json;
	}
	

	public String getLineFootJson( int footlineindex )
	{
		{
			String json = "{\"Info\":[]}";

			if (footlineindex < 0 || footlineindex >= lineList.size())
			{
				return json;
			}
			TraceLine line = lineList.get( footlineindex );
			if( line != null )
			{
				String footJson = line.getFootJsonData();
				// Only the inner object's opening brace is written here, so footJson from
				// getFootJsonData must supply its own closing brace for the result to be valid
				// JSON.
				footJson = "\"id\":\""+dayTitle+"\","+
						   "\"md5\":\""+line.getTraceLineMd5()+"\","+
						   "\"time\":\""+line.getSumTimer()+"\","+
						   "\"dist\":\""+line.getSumDist()+"\"," + footJson;
				json = "{\"Info\":["+
						"{"+ footJson +
						"]}";
			}
			
			return json;
		}
	}
	
	public synchronized void removeTraceLine( TraceLine tline )
	{
		if( tline == null )return;
		// Removes only the first line with a matching md5, compared case-insensitively.
		for( int i = 0 ; i < lineList.size() ; i++ )
		{
			if( lineList.get(i).getTraceLineMd5().equalsIgnoreCase( tline.getTraceLineMd5() ) )
			{
				lineList.remove(i);
				break;
			}
		}
		
	}
}
