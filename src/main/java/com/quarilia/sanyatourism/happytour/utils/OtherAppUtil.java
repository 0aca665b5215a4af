/*
 * Gathers the app's trial and licensing checks, audio play quotas, map, GPS and direction flags
 * from config assets, wrappers around the "myinfo" SharedPreferences file, and localized strings
 * and icons loaded from assets. Most persistent state lives in "myinfo", and several values are
 * read once and then held in static fields. Localized lookups go through getLangStr, which fills
 * langHashMap on first use from every language in the language list and falls back to the "cn"
 * table. Trial status combines the "feifeiid" language entry, a stored "localkey" checked against
 * a device-derived verify key, and a stored "expireddate". Audio gating combines that status with
 * the stored "audiocount", the "maxaudioplay" limit and the "trialmode" value.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.PreferencesUtils;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.pay.AsyncTaskGetOrderCode;
import com.quarilia.sanyatourism.pay.object.Biz_content;
import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;
import com.quarilia.sanyatourism.util.GuideManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherAppUtil
{

    /**
     * CHINESE and ENGLISH match the 0 and 1 returned by getLanguageVersion.
     */
    public static final int CHINESE = 0;
    public static final int ENGLISH = 1;
    /**
     * MAINPAGEADS and MAPMODE share the value 0, so isFeatureAllowed treats MAINPAGEADS as the
     * MAPMODE case; IMAGEMODE and MENUALLAPPS share 1 in the same way.
     */
    public static final int MAINPAGEADS = 0;
    public static final int MAPMODE = 0;
    public static final int IMAGEMODE = 1;
    public static final int MENUALLAPPS = 1;
    public static final int SHOWIOSICON = 2;
    /**
     * Key under "myinfo" that holds the map mode chosen through setMapMode and read by getMapMode.
     */
    private static String MAPMODEKEY = "mapmodekey";
    /**
     * Values that getTrialMode can return; in this class only TRUEVOICEFREEUSE (2) is compared
     * against, and it lifts the audio quota.
     */
    public static int TRUEVOICEFREEUSE = 2;
    public static int TTSFREEUSE = 1;
    public static int NOTTSFREEUSE = 0;
    public static int iMapMode = -1;
    public static final String strAllSpotKey = "truevoiceonly";
    public static List<Biz_content> dataSourceProduct = new ArrayList<Biz_content>();
    /**
     * Filled lazily by getGooglePublicKey from the "googlekey" language entry and reread while it
     * stays blank.
     */
    static String base64EncodedPublicKey = "";
    /**
     * The -1 values mean "not computed yet" for the lazily filled caches in getLanguageVersion,
     * isGPSNeeded and getMaxaudioplay.
     */
    private static int currentVersion = -1;
    private static int iGPSNeeded = -1;
    private static int maxaudioplay = -1;
    /**
     * Blank values mean "not loaded yet"; each getter rereads its source while the cached string
     * is still empty.
     */
    private static String strMoneyUnit = "";
    private static String str_play_direction_within_city = "";
    private static String str_play_direction_within_scene = "";
    private static String strAutoPlayAllSpot = "";
    private static String strLanguageCurrent = "";

    ;
    /**
     * Maps a language code, the third field of a language-list line, to that language's
     * name-to-text table; filled all at once by initAllLanguageString.
     */
    private static HashMap<String, HashMap> langHashMap = new HashMap<String, HashMap>();
    public static Context context = null;

    /**
     * Reports whether PackageManager knows the package; NameNotFoundException, thrown for packages
     * that are not installed, becomes false.
     */
    public static boolean isAppInstalled(Context context, String packagename)
    {
        PackageInfo packageInfo;
        try
        {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e)
        {
            packageInfo = null;
        }
        if (packageInfo == null)
        {
            return false;
        } else
        {
            return true;
        }
    }
    /**
     * Starts the package's launcher activity if it has one. If not, it opens a VIEW intent on the
     * app's download URL, for example base URL + "Downloads/pkg.name.apk" for package "pkg.name".
     */
    public static void launchApp(Context context, String packagename)
    {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage( packagename );
        if ( launchIntent != null )
        {
            context.startActivity( launchIntent );
        }
        else
        {
            String strDownloadUrl = NetWorkTools.getBaseUrl() + "Downloads/" + packagename + ".apk";
            Intent viewIntent = new Intent();
            viewIntent.setAction( "android.intent.action.VIEW" );
            viewIntent.setData( Uri.parse( strDownloadUrl ) );
            context.startActivity( viewIntent );
        }
    }
    /**
     * Blocks playback only when all four conditions hold: trial app, stored count above the limit,
     * not the simulator, and trial mode not TRUEVOICEFREEUSE. The count test is strict, so with a
     * limit of 5 a count of 5 still plays and 6 is blocked.
     */
    public static boolean isAudioPlayable()
    {
        Context context = MyApp.getInstance().getApplicationContext();
        MyApp.saveLog( "isAudioPlayable called" , "isAudioPlayable.log" );
        MyApp.saveLog( "isAudioPlayable getAudioCount()=" + getAudioCount() , "isAudioPlayable.log" );
        MyApp.saveLog( "isAudioPlayable getMaxaudioplay()=" + getMaxaudioplay() , "isAudioPlayable.log" );
        MyApp.saveLog( "isAudioPlayable NewGuidMapActivity_SdkMapNew.isSimulator="+GuideManager.getInstance().getIsSimulator() , "isAudioPlayable.log" );
        if ( OtherAppUtil.isTrialApp( context )
                && OtherAppUtil.getAudioCount() > OtherAppUtil.getMaxaudioplay()
                && !GuideManager.getInstance().getIsSimulator()
                && OtherAppUtil.getTrialMode() != OtherAppUtil.TRUEVOICEFREEUSE )
        {
            MyApp.saveLog( "isAudioPlayable called false" , "isAudioPlayable.log" );
            return false;
        }
        MyApp.saveLog( "isAudioPlayable called true" , "isAudioPlayable.log" );
        return true;
    }
    /**
     * Parses the "trialmode" language entry through DataLoad.getIntVal; callers compare the result
     * with TRUEVOICEFREEUSE.
     */
    public static int getTrialMode()
    {
        int result = 0;

        String strMode = OtherAppUtil.getLangStr( "trialmode" );

        Log.e( "getTrialMode","strMode="+strMode );
        result = DataLoad.getIntVal( strMode );


        return result;
    }
    /**
     * Hashes the URL with getAudioMd5 first, so the "/s2_" and "/s_" forms of one clip check the
     * same played-list entry.
     */
    public static boolean isPlayTrueVoice( String strAudio_UrlMp3 )
    {
        String md5 = OtherAppUtil.getAudioMd5( strAudio_UrlMp3 );
        return isPlayTrueVoiceByMd5( md5 );
    }
    /**
     * True only for a trial app whose count has reached the limit (>=), whose used list lacks this
     * hash, and whose trial mode is not TRUEVOICEFREEUSE. The check uses substring containment on
     * the comma-joined used list. With a limit of 5 and a count of 5, an unplayed hash gives true
     * here, while isAudioPlayable still allows playback.
     */
    public static boolean isPlayTrueVoiceByMd5( String md5 )
    {
        boolean result = false;

        if ( isTrialApp() )
        {
            int iAudioCount = OtherAppUtil.getAudioCount();
            String strAudioPlayed = OtherAppUtil.getAudioPlayed();
            Log.e( "audioPassChecked", "OtherAppUtil.getAudioPlayed()=" + strAudioPlayed + "  md5=" + md5 );
            if (iAudioCount >= OtherAppUtil.getMaxaudioplay()
                    && !strAudioPlayed.contains( md5 ) && getTrialMode() != TRUEVOICEFREEUSE)
            {

                return true;
            }
        }

        return result;
    }
    /**
     * Reads the stored mode on every call; until setMapMode has run, it falls back to the
     * "map_mode" config value.
     */
    public static int getMapMode()
    {
        int result = OtherAppUtil.getSharedPrefInt( MAPMODEKEY , OtherAppUtil.getDefaultMapMode() );
        return result;
    }
    /**
     * A blank "map_mode" config entry leaves the default at 0; any other text goes through
     * DataLoad.getIntVal.
     */
    public static int getDefaultMapMode()
    {
        int result = 0;
        String key = "map_mode";
        String strValue = MyApp.getValueFromConfigAssets( key );
        if ( !strValue.equals( "" ) )
        {
            result = DataLoad.getIntVal( strValue );
        }
        return result;
    }
    public static void setMapMode( int iMode )
    {
                setSharedPrefInt( MAPMODEKEY , iMode );
    }
    /**
     * Caches the "show_location" config once per process. 0 stands for needed ("Y" in any case, or
     * blank) and 1 for not needed, so "n" caches 1 and returns false.
     */
    public static boolean isGPSNeeded()
    {
        if ( iGPSNeeded == -1 )
        {
            String key = "show_location";
            String strValue = MyApp.getValueFromConfigAssets( key );
            if ( strValue.toUpperCase().equals( "Y" ) || strValue.toUpperCase().equals( "" ) )
            {
                iGPSNeeded = 0;
            }
            else
            {
                iGPSNeeded = 1;
            }
        }
        if ( iGPSNeeded == 0 )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    /**
     * The two config strings are refetched on each call while they are blank. When GPS is not
     * working the result is always false.
     */
    public static boolean isDirectionNeeded(boolean isGpsWork, ITourData markerData)
    {
        boolean result = false;

        if ( str_play_direction_within_scene.equals( "" ) )
        {
            str_play_direction_within_scene = MyApp.getValueFromConfigAssets( "play_direction_within_scene" );
        }
        if ( str_play_direction_within_city.equals( "" ) )
        {
            str_play_direction_within_city = MyApp.getValueFromConfigAssets( "play_direction_within_city" );
        }

        if ( isGpsWork )
        {
            // Markers with parent type 2 follow the scene flag, which needs an explicit "y". All
            // other markers follow the city flag, where a blank value also counts as yes.
            if ( markerData.getParentType() == 2 )
            {
                if ( ( str_play_direction_within_scene.toLowerCase().equals( "y" ) ) )
                {
                    result = true;
                }
            }
            else
            {
                if ( str_play_direction_within_city.toLowerCase().equals( "y" ) || ( str_play_direction_within_city.toLowerCase().equals( "" ) ) )
                {
                    result = true;
                }
            }
        }

        return result;
    }
    /**
     * Computed once and cached: 0 when there is no main tour data or its description passes
     * OtherUtil.isChinese2, otherwise 1, in line with CHINESE and ENGLISH.
     */
    public static int getLanguageVersion(){
        if(currentVersion>=0) {
            return currentVersion;
        }
        ITourData mainTourData = MyApp.getInstance().getMainTourData("getVersion");
        if(mainTourData==null){
            currentVersion = 0;
            return currentVersion;
        }
        String desc = mainTourData.getDesc();
        currentVersion = 1;
        if (OtherUtil.isChinese2(desc)){
            currentVersion = 0;
        }
        return currentVersion;
    }
    /**
     * Not cached: the config entry is read on every call, and "Y" in any case or a blank value
     * means the icon is shown.
     */
    public static boolean showIcon(String key)
    {
        boolean result = false;
        String strKey = "";

        strKey = MyApp.getValueFromConfigAssets( key );
        if ( strKey.toUpperCase().equals( "Y" ) || strKey.toUpperCase().equals( "" ) )
        {
            result = true;
        }

        return result;
    }
    public static boolean isTrialApp()
    {
        return isTrialApp( MyApp.getInstance().getApplicationContext() );
    }
    /**
     * commit() writes synchronously, so the value is on disk before the method returns.
     */
    public static void setLastExitCode(String strNewExitCode)
    {
        SharedPreferences.Editor mySharedPreferences2 = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE ).edit();
        mySharedPreferences2.putString( "exit_code" , strNewExitCode );

        mySharedPreferences2.commit();

    }
    /**
     * Returns "" when no exit code has been stored.
     */
    public static String getLastExitCode()
    {
        String result = "";

        SharedPreferences oSharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );
        result = oSharedPreferences.getString( "exit_code" , "" );


        return result;
    }
    /**
     * A "feifeiid" entry other than "feifeiid_y" means no payment is required, so the result is
     * false. Otherwise the app counts as a trial unless the saved "localkey" equals a freshly
     * computed verify key and the stored expiry is -1 or still in the future.
     */
    public static boolean isTrialApp( Context context )
    {

        String strKey = getLangStr( "feifeiid" );
        Loge( "isTrialApp" , "strKey=" + strKey );
        if ( strKey.toLowerCase().equals( "feifeiid_y" ) )
        {
            String strLocalCode = "";

            SharedPreferences oSharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );

            strLocalCode = oSharedPreferences.getString( "localkey" , "" );
            String strVeryfyKey = getVeryfyKey( context );
            Loge( "isTrialApp" , "strVeryfyKey=" + strVeryfyKey );
            Loge( "isTrialApp" , "strSavedKey=" + strLocalCode );
            // The saved key has to be non-empty and equal the key derived from this device; after
            // removeSavedVerifykey it is blank, which falls through to the trial result.
            if ( strLocalCode != null && !strLocalCode.equals( "" ) && strLocalCode.equals( strVeryfyKey ) )
            {
                long lExpired = getExpiredDate();
                long lNow = System.currentTimeMillis();

                Loge( "getOrderInfo" , "getExpiredDate lExpired=" + lExpired );
                Loge( "getOrderInfo" , "getExpiredDate lNow=" + lNow );

                // iDayLeft is only logged here; integer division drops the partial day, so 36
                // hours left gives 1.
                long duration = lExpired - lNow;
                int iDayLeft = (int) ( duration / 86400000 );

                Loge( "getOrderInfo" , "getExpiredDate iDayLeft=" + iDayLeft );


                // -1 is the default from getExpiredDate; once the key matches, it is treated here
                // as non-expiring.
                if ( lExpired == -1 )
                {
                    return false;
                }
                else
                {
                    if ( lNow < lExpired )
                    {
                        Loge( "getOrderInfo" , " 是完整版 " );
                        return false;
                    }
                }

            }
            // Reached when the key does not match or the expiry time has passed.
            Loge( "isTrialApp" , "isTrialApp return true" );
            return true;
        }
        else
        {
            Loge( "isTrialApp" , "无需付费" );
            return false;
        }

    }
    /**
     * Follows the same checks as isTrialApp but returns a code: 0 when no payment is required, 1
     * when the key matches and the expiry is in the future, and 2 otherwise. Unlike isTrialApp, a
     * stored expiry of -1 yields 2 here.
     */
    public static int getAppStatus( Context context )
    {
        String strKey = getLangStr( "feifeiid" );
        Loge( "isTrialApp" , "strKey=" + strKey );
        if ( strKey.toLowerCase().equals( "feifeiid_y" ) )
        {
            String strLocalCode = "";

            SharedPreferences oSharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );

            strLocalCode = oSharedPreferences.getString( "localkey" , "" );
            String strVeryfyKey = getVeryfyKey( context );
            Loge( "isTrialApp" , "strVeryfyKey=" + strVeryfyKey );
            Loge( "isTrialApp" , "strSavedKey=" + strLocalCode );
            if ( strLocalCode != null && !strLocalCode.equals( "" ) && strLocalCode.equals( strVeryfyKey ) )
            {
                long lExpired = getExpiredDate();
                long lNow = System.currentTimeMillis();

                Loge( "getOrderInfo" , "getExpiredDate lExpired=" + lExpired );
                Loge( "getOrderInfo" , "getExpiredDate lNow=" + lNow );

                long duration = lExpired - lNow;
                int iDayLeft = (int) ( duration / 86400000 );

                Loge( "getOrderInfo" , "getExpiredDate iDayLeft=" + iDayLeft );


                if ( lExpired == -1 )
                {
                    return 2;
                }
                else
                {
                    if ( lNow < lExpired )
                    {
                        Loge( "getOrderInfo" , " 是完整版 " );
                        return 1;
                    }
                }

            }
            return 2;
        }
        else
        {
            Loge( "isTrialApp" , "无需付费" );
            return 0;
        }
    }
    /**
     * Treats more than 10000 days left, about 27 years, as unlimited. For example,
     * setExpireDateByDays(20000) gives about 19999 days and true. A stored -1 makes the duration
     * negative and gives false.
     */
    public static boolean isInfinitePeriod(){

        long lExpired = getExpiredDate();
        long lNow = System.currentTimeMillis();

        Loge( "getOrderInfo" , "isInfinitePeriod getExpiredDate lExpired=" + lExpired );
        Loge( "getOrderInfo" , "isInfinitePeriod getExpiredDate lNow=" + lNow );

        long duration = lExpired - lNow;
        int iDayLeft = (int) ( duration / 86400000 );

        Loge( "getOrderInfo" , "isInfinitePeriod getExpiredDate iDayLeft=" + iDayLeft );
        if ( iDayLeft > 10000 )
        {
            return true;
        }
        else
        {
            Loge( "getOrderInfo" , "isInfinitePeriod false" );

            return false;
        }
    }
    /**
     * 1 when the "umengstorename" entry is "google" in any case, otherwise 0.
     */
    public static int getPaymentMethod()
    {
        int result = 0;

        String strKey = OtherAppUtil.getLangStr( "umengstorename" );
        Log.e( "isTrialApp" , "getPaymentMethod strKey=" + strKey );
        if (strKey.toUpperCase().equals("GOOGLE"))
        {
            result = 1;
            Log.e( "isTrialApp" , "google" );
        }

        return result;
    }
    public static String getAppId()
    {
        return getAppId( MyApp.getInstance().getApplicationContext() );
    }
    /**
     * Builds the ID only from MyApp's package name and getDeviceId_2, joined around the literal
     * "tm.getDeviceId()=", then hashed with MD5Util. A null device ID becomes the text "null"
     * through string concatenation.
     */
    public static String getAppId( Context context )
    {
        String packagename = MyApp.getInstance().getPackageName();
        String tm_DeviceId = ""+ MyApp.getInstance().getDeviceId_2();
        String strOutput = packagename + "tm.getDeviceId()=" + tm_DeviceId;
        MyApp.saveLog( "strOutput=" + strOutput, "getAppId.log" );

        return MD5Util.getStringMd5( strOutput );
    }
    /**
     * Derives the key in three steps: package name plus "_" plus getAppId, then
     * XMEnDecrypt.XMEncryptString on its bytes, then an MD5 of the result. The value depends on
     * the package and the device ID, so it is what setSavedVerifykey stores and isTrialApp
     * compares against.
     */
    public static String getVeryfyKey( Context context )
    {
        String packagename = MyApp.getInstance().getPackageName() + "_";
        String strAppId = getAppId( context );
        String strVerifyKey = packagename + strAppId;
        MyApp.saveLog( "1 getVeryfyKey strVerifyKey=" + strVerifyKey, "getAppId.log" );

        strVerifyKey = new String(XMEnDecrypt.XMEncryptString(strVerifyKey.getBytes()));
        MyApp.saveLog( "2 getVeryfyKey strVerifyKey=" + strVerifyKey, "getAppId.log" );

        strVerifyKey = MD5Util.getStringMd5( strVerifyKey );
        MyApp.saveLog( "3 getVeryfyKey strVerifyKey=" + strVerifyKey, "getAppId.log" );

        return strVerifyKey;
    }
    public static String getPW()
    {
        String strLocalPhone = getLocalPhone();
        return getPW( MyApp.getInstance().getApplicationContext(), strLocalPhone );
    }
    /**
     * MD5 of the local phone value followed by the app ID; the no-argument form uses
     * getLocalPhone, which may create that value.
     */
    public static String getPW( Context context, String strLocalPhone )
    {
        String strAppId = getAppId( context );
        return MD5Util.getStringMd5( strLocalPhone + strAppId );

    }
    /**
     * Stores the current device's verify key as "localkey", which makes the key test in isTrialApp
     * and getAppStatus pass.
     */
    public static void setSavedVerifykey()
    {
        String strVeryfyKey = getVeryfyKey( MyApp.getInstance().getApplicationContext() );

        String strPrefName = "myinfo";
        String strKey = "localkey";
        String strFrom = "setSavedVerifykey";
        setSharedPref( strPrefName, strKey, strVeryfyKey, strFrom );
        Log.e( "getOrderInfo" , "getVeryfyKey set" );
    }
    /**
     * Blanks "localkey", so the key test in isTrialApp fails and the app reports as a trial.
     */
    public static void removeSavedVerifykey()
    {
        String strVeryfyKey = "";

        String strPrefName = "myinfo";
        String strKey = "localkey";
        String strFrom = "removeSavedVerifykey";
        setSharedPref( strPrefName, strKey, strVeryfyKey, strFrom );
        Log.e( "getOrderInfo" , "getVeryfyKey set" );
    }
    public static String getSavedVerifykey()
    {
        String result = "";

        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );
        result = mySharedPreferences.getString( "localkey", "" );

        return result;
    }
    /**
     * The stored order is what SubMitOrderCache resends; the server reply handler clears it with
     * an empty string.
     */
    public static void setOrderString( String str )
    {
        String strPrefName = "myinfo";
        String strKey = "orderstring";
        String strFrom = "setOrderString";
        setSharedPref( strPrefName, strKey, str, strFrom );
        Log.e( "getOrderInfo" , "setOrderString set" );
    }
    /**
     * Read back by SubMitOrderCache and passed with the cached order.
     */
    public static void setDiscountCode( String str )
    {
        String strPrefName = "myinfo";
        String strKey = "discountcode";
        String strFrom = "setDiscountCode";
        setSharedPref( strPrefName, strKey, str, strFrom );
        Log.e( "getOrderInfo" , "setDiscountCode set" );
    }
    /**
     * Uses its own "discountcodecache" key, separate from the "discountcode" value that
     * SubMitOrderCache sends.
     */
    public static void setDiscountCodeCache( String str )
    {
        String strPrefName = "myinfo";
        String strKey = "discountcodecache";
        String strFrom = "setDiscountCode";
        setSharedPref( strPrefName, strKey, str, strFrom );
        Log.e( "getOrderInfo" , "setDiscountCode set" );
    }
    public static String getDiscountCodeCache(  )
    {
        String result = "";

        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );
        result = mySharedPreferences.getString( "discountcodecache", "" );

        return result;
    }
    /**
     * Writes only when the stored value is blank or differs from the new one. For example, storing
     * "abc" over "abc" is skipped, while storing "" over "" still commits.
     */
    public static void setSharedPref( String strPrefName, String strKey, String strValue, String strFrom )
    {
        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( strPrefName , Context.MODE_PRIVATE );

        String strValueCurrent = mySharedPreferences.getString( strKey , "" );
        Loge( "setAudioMd5s" , "setSharedPref strFrom=" + strFrom );
        Loge( "setAudioMd5s" , "strKey=" + strKey + " strValueCurrent=" + strValueCurrent );
        Loge( "setAudioMd5s" , "strKey=" + strKey + " strValue=" + strValue );

        if ( strValueCurrent.equals( "" )
                || !strValueCurrent.equals( strValue ) )
        {

            SharedPreferences.Editor mySharedPreferences2 = mySharedPreferences.edit();
            mySharedPreferences2.putString( strKey , strValue );

            mySharedPreferences2.commit();
            Loge( "setAudioMd5s" , strKey + " being set to " + mySharedPreferences.getString( strKey , "" ) );
            return;
        }


        Loge( "setAudioMd5s" , "setSharedPref 已经设置，不用了 " );
    }
    /**
     * Compares with the stored int, reading -1 when the key is missing. Storing -1 under a missing
     * key is therefore skipped and the key stays absent, which readers using -1 as default see the
     * same way.
     */
    public static void setSharedPref( String strPrefName, String strKey, int iValueIn )
    {
        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( strPrefName , Context.MODE_PRIVATE );
        int iValueCurrent = mySharedPreferences.getInt( strKey, -1 );
        if ( iValueCurrent == iValueIn )
        {
            Loge( "getOrderInfo" , "setSharedPref 已经设置，不用了 " );
            return;
        }

        SharedPreferences.Editor mySharedPreferences2 = mySharedPreferences.edit();
        mySharedPreferences2.putInt( strKey , iValueIn );

        mySharedPreferences2.commit();
        Loge( "getOrderInfo" , strKey + " being set to " + iValueIn );
    }
    /**
     * Same skip rule as the int version: a missing key reads as -1, so storing -1 there writes
     * nothing.
     */
    public static void setSharedPref( String strPrefName, String strKey, long lValue )
    {
        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( strPrefName , Context.MODE_PRIVATE );
        long lValueCurrent = mySharedPreferences.getLong( strKey , -1 );
        if ( lValueCurrent == lValue )
        {
            Loge( "getOrderInfo" , "setSharedPref 已经设置，不用了 " );
            return;
        }

        SharedPreferences.Editor mySharedPreferences2 = mySharedPreferences.edit();
        mySharedPreferences2.putLong( strKey , lValue );

        mySharedPreferences2.commit();
        Loge( "getOrderInfo" , strKey + " being set to " + lValue );
    }
    /**
     * Unlike setSharedPref, this always writes to "myinfo" without comparing against the current
     * value.
     */
    public static void setSharedPrefInt( String strKey, int iValueIn )
    {
        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );
        SharedPreferences.Editor mySharedPreferences2 = mySharedPreferences.edit();
        mySharedPreferences2.putInt( strKey , iValueIn );

        mySharedPreferences2.commit();
        Loge( "setSharedPref" , strKey + " being set to " + iValueIn );
    }
    /**
     * Returns iValueDefault when the key is absent from "myinfo".
     */
    public static int getSharedPrefInt( String strKey, int iValueDefault )
    {
        int result = iValueDefault;

        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );
        result = mySharedPreferences.getInt( strKey, iValueDefault  );

        return result;
    }
    /**
     * Unconditional long write to "myinfo", with the same synchronous commit as the other setters.
     */
    public static void setSharedPrefLong( String strKey, long lValueIn )
    {
        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );
        SharedPreferences.Editor mySharedPreferences2 = mySharedPreferences.edit();
        mySharedPreferences2.putLong( strKey , lValueIn );

        mySharedPreferences2.commit();
        Loge( "setSharedPref" , strKey + " being set to " + lValueIn );
    }



    /**
     * Returns lValueDefault when the key is absent from "myinfo".
     */
    public static long getSharedPrefLong( String strKey, long lValueDefault )
    {
        long result = lValueDefault;

        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );
        result = mySharedPreferences.getLong( strKey, lValueDefault  );

        return result;
    }

    /**
     * Unconditional string write to "myinfo".
     */
    public static void setSharedPrefString( String strKey, String value )
    {
        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );
        SharedPreferences.Editor mySharedPreferences2 = mySharedPreferences.edit();
        mySharedPreferences2.putString( strKey , value );

        mySharedPreferences2.commit();
        Loge( "setSharedPref" , strKey + " being set to " + value );
    }

    /**
     * Returns defaultValue when the key is absent from "myinfo".
     */
    public static String getSharedPrefString( String strKey, String defaultValue )
    {
        String result = defaultValue;

        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );
        result = mySharedPreferences.getString( strKey, defaultValue  );

        return result;
    }

    public static void setLocalPhone( String strLocalPhone )
    {
    }
    /**
     * "localphone" is the not-yet-set marker. The first call replaces it with
     * MyApp.getUniquePhoneID() and persists that ID, so later calls return the same value. The
     * marker test ignores case.
     */
    public static String getLocalPhone()
    {
        String result = "locallphone";
        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );
        result = mySharedPreferences.getString( "localphone", "localphone" );

        //not been set yet
        if(result.equalsIgnoreCase( "localphone" )){
            String strDeviceIDuningime = MyApp.getUniquePhoneID();

            result = strDeviceIDuningime;
            SharedPreferences.Editor mySharedPreferences2 = mySharedPreferences.edit();
            mySharedPreferences2.putString( "localphone", result );
            mySharedPreferences2.commit();
        }

        return result;
    }
    /**
     * Stored under "code" through the skip-if-unchanged string setter.
     */
    public static void setActivateCode( String str )
    {
        Loge( "getOrderInfo" , "setActivateCode set strCode=" + str );

        String strPrefName = "myinfo";
        String strKey = "code";
        String strFrom = "setActivateCode";

        setSharedPref( strPrefName, strKey, str, strFrom );

    }
    /**
     * Trims the stored code; returns "" when no code has been stored.
     */
    public static String getActivateCode()
    {
        String result = "";

        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );
        result = mySharedPreferences.getString( "code", "" ).trim();

        return result;
    }
    /**
     * Zero or more days saves the verify key, while a negative count removes it. Below -90000 days
     * the expiry is stored as -1. Otherwise the expiry is now plus the days in milliseconds, for
     * example 30 days adds 2,592,000,000 ms. A count of 0 expires at once, because a later "now"
     * is no longer below it.
     */
    public static void setExpireDateByDays( int iDays )
    {
        if ( iDays >= 0 )
        {
            setSavedVerifykey();
        }
        else
        {
            removeSavedVerifykey();
        }

        if ( iDays < -90000 )
        {
            setExpireDate( -1 );
        }
        else
        {
            long lNow = System.currentTimeMillis();
            Loge( "getOrderInfo" , "setExpireDateByDays expireddate lNow=" + lNow );
            // The 24L factor makes the multiplication use long arithmetic; in int, 30 days of
            // milliseconds (2,592,000,000) would overflow.
            long lExtra = iDays * 24L * 3600L * 1000L;
            Loge( "getOrderInfo" , "setExpireDateByDays expireddate lExtra=" + lExtra );
            long lExpired = lNow + lExtra;
            Loge( "getOrderInfo" , "setExpireDateByDays expireddate lExpired=" + lExpired );
            OtherAppUtil.setExpireDate( lExpired );
        }
    }
    /**
     * Goes through the long setSharedPref, so an identical expiry is not rewritten.
     */
    public static void setExpireDate( long lExpireDate )
    {
        String strPrefName = "myinfo";
        String strKey = "expireddate";
        setSharedPref( strPrefName, strKey, lExpireDate );
        Loge( "getOrderInfo" , "setExpireDate expireddate set lExpireDate=" + lExpireDate );
    }
    /**
     * Returns -1 when no expiry has ever been stored; isTrialApp and getAppStatus both test for
     * -1.
     */
    public static long getExpiredDate()
    {
        long result = -1;

        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );
        result = mySharedPreferences.getLong( "expireddate", -1 );
        Loge( "getOrderInfo" , "getExpiredDate lExpDate=" + result );

        return result;
    }
    /**
     * Returns 0 while the simulator is in the guide UI, so the quota checks pass there. Otherwise
     * it returns the stored count, or -1 if none has been recorded; getAudioUsedMd5s and
     * getAudioCachedMd5s treat -1 as "creation".
     */
    public static int getAudioCount()
    {
        if(GuideManager.getInstance().getIsSimulator() && GuideManager.getInstance().getIsEnterGuideUI()){
            return 0;
        }
            int result = -1;

        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );
        result = mySharedPreferences.getInt( "audiocount", -1 );

        Loge( "setAudioMd5s" , "----------------->  getAudioCount="+result );
        return result;
    }
    /**
     * Goes through the int setSharedPref, so an unchanged count is not rewritten.
     */
    public static void setAudioCount( int iAudioCount )
    {
        String strPrefName = "myinfo";
        String strKey = "audiocount";
        setSharedPref( strPrefName, strKey, iAudioCount );
        Loge( "getOrderInfo" , "setAudioCount set iAudioCount=" + iAudioCount );
        Loge( "setAudioMd5s" , "----------------->  setAudioCount  iAudioCount="+iAudioCount );
    }
    /**
     * The stored price and unit default to "" when never set.
     */
    public static String getProductPrice(  )
    {
        String result = "";

        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );
        result = mySharedPreferences.getString( "price", "" );

        return result;
    }
    public static void setProductPrice( String strPrice )
    {
        String strPrefName = "myinfo";
        String strKey = "price";
        String strFrom = "setProductPrice";
        setSharedPref( strPrefName, strKey, strPrice, strFrom );
        Loge( "getOrderInfo" , "setAudioCount set strPrice=" + strPrice );
    }
    public static String getProductPriceUnit(  )
    {
        String result = "";

        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );
        result = mySharedPreferences.getString( "unit", "" );

        return result;
    }
    public static void setProductPriceUnit( String strUnit )
    {
        String strPrefName = "myinfo";
        String strKey = "unit";
        String strFrom = "setProductPriceUnit";
        setSharedPref( strPrefName, strKey, strUnit, strFrom );
        Loge( "getOrderInfo" , "setAudioCount set strUnit=" + strUnit );
    }
    /**
     * Returns the comma-joined list of used-audio hashes from "usedaudiomd5s", which
     * isPlayTrueVoiceByMd5 and both md5 setters search.
     */
    public static String getAudioPlayed( )
    {
        String result = "";

        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );
        result = mySharedPreferences.getString( "usedaudiomd5s", "" );

        return result;
    }
    /**
     * A missing count (-1) becomes 0 rather than 1. On a fresh install the first call stores 0,
     * the second stores 1, and so on. In simulator guide mode getAudioCount returns 0, so the call
     * stores 1.
     */
    public static int addAudioCount()
    {
        int iAudioCount = OtherAppUtil.getAudioCount();
        if(iAudioCount==-1){
            iAudioCount = 0;
        }else{
            iAudioCount +=1;
        }

        setAudioCount( iAudioCount );
        return iAudioCount;
    }
    /**
     * Rewrites "/s2_" to "/s_" before hashing, so ".../s2_12.mp3" and ".../s_12.mp3" give the same
     * key.
     */
    public static String getAudioMd5(String strAudio_UrlMp3)
    {
        String strAudio_UrlMp3Mp3_Script = strAudio_UrlMp3.replace( "/s2_", "/s_" );
        String md5 = MD5Util.getStringMd5( strAudio_UrlMp3Mp3_Script );
        return md5;
    }
    /**
     * Returns early when the hash is already in the used list. Otherwise it appends the hash to
     * the comma-joined "audiomd5s" list and bumps the audio count. It returns true on every path.
     */
    public static boolean setAudioCachedMd5s(String md5, String strFrom)
    {
        Loge( "setAudioMd5s" , "-----------------> setAudioCachedMd5s strFrom=" + strFrom );
        String strAudioMd5Total = getAudioPlayed();
        boolean bHasContain = strAudioMd5Total.contains(md5);
        if(bHasContain){
            Loge( "setAudioMd5s" , "无需设置" );
            return true;
        }
        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );
        strAudioMd5Total = mySharedPreferences.getString( "audiomd5s", "" );
        Loge( "setAudioMd5s" , "1 setAudioCachedMd5s started strAudioMd5Total=" + strAudioMd5Total );
        // Adds a comma only when there is an existing list, so "a1" plus "b2" becomes "a1,b2", and
        // an empty list becomes just "b2".
        if ( strAudioMd5Total != null && !strAudioMd5Total.equals( "" ) )
        {
            md5 = strAudioMd5Total + "," + md5;
        }
        String strPrefName = "myinfo";

        setSharedPref( strPrefName, "audiomd5s", md5, "setAudioCachedMd5s" );
        strAudioMd5Total = md5;
        Loge( "setAudioMd5s" , "2 setAudioCachedMd5s set strAudioMd5Total=" + strAudioMd5Total );
        int iCount = addAudioCount();

        Loge( "setAudioMd5s" , "3 finally setAudioCachedMd5s set strAudioMd5Total=" + strAudioMd5Total );
        Loge( "setAudioMd5s" , "icount="+iCount );
        return true;
    }
    /**
     * In TRUEVOICEFREEUSE mode nothing is recorded and the count does not move. Otherwise the hash
     * is appended to "usedaudiomd5s" once, and each new entry bumps the count used by the quota
     * checks.
     */
    public static boolean setAudioUsedMd5s(String md5, String strFrom)
    {
        if(OtherAppUtil.getTrialMode() == OtherAppUtil.TRUEVOICEFREEUSE){
            //do nothing, need no marker
            return true;
        }
        Loge( "setAudioMd5s" , "-----------------> setAudioUsedMd5s strFrom=" + strFrom );
        String strAudioMd5Total = getAudioPlayed();
        boolean bHasContain = strAudioMd5Total.contains(md5);
        if(bHasContain){
            Loge( "setAudioMd5s" , "无需设置" );
            return true;
        }
        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );
        strAudioMd5Total = mySharedPreferences.getString( "usedaudiomd5s", "" );
        Loge( "setAudioMd5s" , "1 setAudioUsedMd5s started strAudioMd5Total=" + strAudioMd5Total );
        if ( strAudioMd5Total != null && !strAudioMd5Total.equals( "" ) )
        {
            md5 = strAudioMd5Total + "," + md5;
        }
        String strPrefName = "myinfo";

        setSharedPref( strPrefName, "usedaudiomd5s", md5, "setAudioCachedMd5s" );
        strAudioMd5Total = md5;
        Loge( "setAudioMd5s" , "2 setAudioUsedMd5s set strAudioUsedMd5Total=" + strAudioMd5Total );
        int iCount = addAudioCount();

        Loge( "setAudioMd5s" , "3 finally setAudioUsedMd5s set strAudioUsedMd5Total=" + strAudioMd5Total );
        Loge( "setAudioMd5s" , "icount="+iCount );
        return true;
    }
    /**
     * Returns "creation" instead of the list while the audio count is still -1.
     */
    public static String getAudioUsedMd5s()
    {
        String result = "";
        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );
        if(getAudioCount() == -1)
        {
            return "creation";
        }

        result = mySharedPreferences.getString( "usedaudiomd5s", "" );
        return result;
    }

    /**
     * Same "creation" rule as getAudioUsedMd5s, but reads the "audiomd5s" list.
     */
    public static String getAudioCachedMd5s()
    {
        String result = "";
        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );
        if(getAudioCount() == -1)
        {
            return "creation";
        }

        result = mySharedPreferences.getString( "audiomd5s", "" );
        return result;
    }

    /**
     * Resends a cached order only when the network is up and both the order string and
     * "localphone" are stored. It reads the phone value directly, so getLocalPhone's generated-ID
     * fallback does not run here.
     */
    public static void SubMitOrderCache()
    {

        boolean checkNetWorkConnected = MyApp.getInstance().checkNetWorkConnected();
        if ( checkNetWorkConnected )
        {
            SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( "myinfo" , Context.MODE_PRIVATE );
            String strOrderString = mySharedPreferences.getString( "orderstring", "" );
            String strLocalPhone = mySharedPreferences.getString( "localphone", "" );
            String strDiscountCode = mySharedPreferences.getString( "discountcode", "" );
            String strProductName = mySharedPreferences.getString( "productname", "" );

            if ( strOrderString.equals( "" ) || strLocalPhone.equals( "" ) ){
                return;
            }

            submitOrderVerifyBG( strOrderString, strLocalPhone, strProductName, strDiscountCode );

        }
    }

    /**
     * URL-encodes the order in UTF-8; if that fails, the exception is only printed and the raw
     * string is sent. It runs AsyncTaskGetOrderCode with the verify key, the fixed "no" argument
     * and the discount code, and the reply is handled in the callback below.
     */
    private static void submitOrderVerifyBG( String strOrderString, String strLocalPhone, String strProductName
            , String strDiscountCode )
    {
        final Context context = MyApp.getInstance().getApplicationContext();
        String packagename = MyApp.getInstance().getPackageName();
        String strVeryfyKey = getVeryfyKey( context);
        try
        {
            strOrderString =  URLEncoder.encode( strOrderString, "utf-8" );
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        DebugTool.setStartTime( "submitOrderVerify");
        AsyncTaskGetOrderCode asyncTaskGetOrderCode = new AsyncTaskGetOrderCode(
                strLocalPhone
                , strProductName
                , packagename
                , strOrderString
                , strVeryfyKey
                , "no"
                , strDiscountCode
                ,
                new ServerConnectionReturn()
                {

                    @Override
                    public void ServerConnectionReturn( IOStatusObject status )
                    {
                        DebugTool.setStartTime( "submitOrderVerify returned");
                        // Only status 111 from the connection layer is parsed; any other status
                        // leaves the cached order for the next attempt.
                        if ( status.getStatus() == 111 )
                        {
                            String strResponse = status.getRaw();
                            Log.e( "test",strResponse );
                            int iCode = -1;
                            try
                            {
                                // A reply without a "status" field counts as success (200). A JSON
                                // parse error leaves iCode at -1, which matches no branch, so the
                                // order is kept.
                                if ( strResponse.contains( "status" ) )
                                {
                                    JSONObject jsonobject = new JSONObject( strResponse );
                                    iCode = jsonobject.getInt( "status" );
                                }else{
                                    iCode = 200;
                                }

                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            // Codes 200, 502, 503 and 504 clear the cached order. 501 and any
                            // other code keep it, so a later SubMitOrderCache sends it again.
                            if ( iCode == 200 )
                            {
                                Log.e( "getOrderInfo",  "getOrderInfo raw=" + strResponse );
                                OtherAppUtil.setOrderString( "" );
                            }
                            else if ( iCode == 501 )
                            {
                                // the cached order is kept
                            }
                            else if ( iCode == 502 )
                            {
                                OtherAppUtil.setOrderString( "" );
                            }
                            else if ( iCode == 503 )
                            {
                                OtherAppUtil.setOrderString( "" );
                            }
                            else if ( iCode == 504 )
                            {
                                OtherAppUtil.setOrderString( "" );
                            }
                        }
                        else
                        {
                            boolean checkNetWorkConnected = MyApp.getInstance().checkNetWorkConnected();

                        }
                    }

                } );
        asyncTaskGetOrderCode.execute();
    }

    /**
     * Hour of day (0 to 23) in the device's default time zone, as given by Date.getHours.
     */
    public static int getHoursToday(){
        Date currentTime = new Date(System.currentTimeMillis());

        return currentTime.getHours();

    }
    /**
     * Cached once the parsed limit is non-negative; a negative parse result is reread on every
     * call.
     */
    public static int getMaxaudioplay()
    {
        if(maxaudioplay<0){
            maxaudioplay = DataLoad.getIntVal( getLangStr( "maxaudioplay" ) );
        }

        return maxaudioplay;
    }
    /**
     * Cached after the first lookup: a "google" store name selects the "txt_moneyunit_usd" entry,
     * and any other store selects "txt_moneyunit_rmb".
     */
    public static String getMoneyUnit()
    {

        if ( strMoneyUnit.equals( "" ) )
        {
            String strUmengStoreName = getLangStr( "umengstorename" ).toLowerCase();



            if ( strUmengStoreName.equals( "google" ) )
            {
                strMoneyUnit = getLangStr( "txt_moneyunit_usd" );
            }
            else
            {
                strMoneyUnit = getLangStr( "txt_moneyunit_rmb" );
            }
        }
        return strMoneyUnit;

    };
    /**
     * Sends messages to a file named after the tag plus ".txt" through MyApp.saveLog rather than
     * to logcat.
     */
    private static void Loge( String TAG, String msg ) {
        MyApp.saveLog( msg , TAG + ".txt" );
    };

    public static String getGooglePublicKey(){



        if ( OtherAppUtil.base64EncodedPublicKey.equals( "" ) ){
            Context context = MyApp.getInstance().getApplicationContext();

            OtherAppUtil.base64EncodedPublicKey = OtherAppUtil.getLangStr( "googlekey" );
        }

        MyApp.saveLog( "getGooglePublicKey called base64EncodedPublicKey: " + OtherAppUtil.base64EncodedPublicKey , "googlepayment.txt" );
        return OtherAppUtil.base64EncodedPublicKey;
    }
    /**
     * On first use it reads the PreferencesUtils flag; when that is absent it stores "y" and
     * returns it. The value is then kept in a static field.
     */
    public static String getAutoPlayAllSpot(){
        if(OtherAppUtil.strAutoPlayAllSpot.equals( "" ))
        {
            Context context = MyApp.getInstance().getApplicationContext();
            String result = PreferencesUtils.getString( context, strAllSpotKey , null );
            if ( result == null )
            {
                result = "y";

                PreferencesUtils.putString( context, strAllSpotKey , result );
            }
            OtherAppUtil.strAutoPlayAllSpot = result;
        }
        MyApp.saveLog( "getAutoPlayAllSpot called strAutoPlayAllSpot: " + OtherAppUtil.strAutoPlayAllSpot , "googlepayment.txt" );
        return OtherAppUtil.strAutoPlayAllSpot;


    }


    /**
     * Updates the stored flag and the static copy together, so getAutoPlayAllSpot does not return
     * the old value.
     */
    public static void setAutoPlayAllSpot( String strAutoPlayAllSpotIn ){
        MyApp.saveLog( "setAutoPlayAllSpot called strAutoPlayAllSpotIn: " + strAutoPlayAllSpotIn , "LogPTPT.txt" );
        PreferencesUtils.putString( MyApp.getInstance().getApplicationContext() , strAllSpotKey , strAutoPlayAllSpotIn );
        OtherAppUtil.strAutoPlayAllSpot = strAutoPlayAllSpotIn;
        }

    /**
     * "Remind" flags live in a separate "ifremind" preferences file and default to false.
     */
    public static boolean getDialogCheck( String strKey)
    {
        boolean result = false;

        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( "ifremind" , Context.MODE_PRIVATE );
        result = mySharedPreferences.getBoolean( strKey, false );

        return result;
    }
    public static void setDialogCheck( String strKey,boolean bSetted)
    {
        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences( "ifremind" , Context.MODE_PRIVATE );
        SharedPreferences.Editor mySharedPreferences2 = mySharedPreferences.edit();
        mySharedPreferences2.putBoolean( strKey , bSetted );

        mySharedPreferences2.commit();
    }


    /**
     * Features default to allowed. A "huawei" store, in any case, disables MAPMODE and
     * SHOWIOSICON, MENUALLAPPS is always off, and IDs outside the switch stay allowed.
     */
    public static boolean isFeatureAllowed(int iFeatureId){
        boolean result = true;

        String strStoreId = getLangStr( "umengstorename" );
        switch(iFeatureId){
            case MAPMODE:
                if ( strStoreId.toUpperCase().equals( "HUAWEI" ) )
                {
                    result = false;
                }
                break;
            case MENUALLAPPS:
                result = false;
                break;
            case SHOWIOSICON:
                if ( strStoreId.toUpperCase().equals( "HUAWEI" ) )
                {
                    result = false;
                }
                break;
        }
        return result;
    }
    /**
     * Keeps only lines that split on "|||" into exactly three parts. For example, "A|||B|||cn" is
     * kept, and its third field "cn" is the language code used elsewhere. A missing file gives an
     * empty list.
     */
    public static List<String[]> getLanguageList(){
        List<String[]> listResult = new ArrayList<String[]>();


        String strLanguageFileTxt = "language/languageselect.txt";


        boolean blnAssetFileExist = AssetsUtil.isAssetFileExist( strLanguageFileTxt );

        if ( blnAssetFileExist )
        {
            List<String> strTxtArray = AssetsUtil.readTxtArray( strLanguageFileTxt );
            for(int i = 0; i < strTxtArray.size(); i++)
            {
                String[] splitStrings = strTxtArray.get( i ).split( "\\|\\|\\|" );
                if(splitStrings!=null && splitStrings.length == 3)
                {
                    listResult.add( splitStrings );
                }
            }


        }
        return listResult;
    }

    public static void setCurrentLanguage( String strLanguage ){
        OtherAppUtil.strLanguageCurrent = strLanguage;
    }
    /**
     * Resolved once and then cached. The order is a value set by setCurrentLanguage, then the
     * "language" test parameter from DefinitionAdv, then the code of the first language-list
     * entry, and "cn" when the list is empty.
     */
    public static String getCurrentLanguage(){
        if ( strLanguageCurrent.equals( "" ) ){

            String strLanguageAutoTest = DefinitionAdv.getTestParameter( "language" );
            if(strLanguageAutoTest!=null && !strLanguageAutoTest.equals( "" )){
                strLanguageCurrent = strLanguageAutoTest;
            }else{
                strLanguageCurrent = "cn";
                List<String[]> languageList = getLanguageList();
                if ( languageList.size() >=1 ){
                    strLanguageCurrent = languageList.get( 0 )[2];
                }
            }

        }

        return OtherAppUtil.strLanguageCurrent;
    }
    public static boolean isChinaLanguage(){
        if(getCurrentLanguage().equalsIgnoreCase( "cn" )){
            return true;
        }
        return false;
    }
    /**
     * Clears the cache and loads the string table of every listed language in one pass.
     */
    private static void initAllLanguageString(){
        langHashMap.clear();

        List<String[]> languageList = getLanguageList();
        for(int iIndex=0;iIndex < languageList.size(); iIndex++){
            String strLanguage = languageList.get( iIndex )[2];
            HashMap hashMap = initLanguageString(strLanguage);
            langHashMap.put( strLanguage , hashMap );
        }
    }

    /**
     * A missing asset gives an empty map. Otherwise each name="..."> ... </string match becomes
     * one entry; the lazy groups stop at the first closing quote and at the first closing tag, and
     * values are stored as raw text.
     */
    private static HashMap<String, String> initLanguageString( String strLanguage )
    {
        HashMap<String, String> hashMapReturn = new HashMap<>(  );


        //language/xxx_strings.xml
        String strStringFileXml = "language/" + strLanguage + "_strings.xml";
        boolean blnAssetFileExist = AssetsUtil.isAssetFileExist( strStringFileXml );
        if(blnAssetFileExist)
        {
            String strStringsXml = AssetsUtil.getFromAssets( strStringFileXml );
            // The two groups capture the string's name and its inner text, and matches with any
            // other group count are dropped.
            String strName = "name=\\\"(.*?)\\\">(.*?)<\\/string";
            List<String[]> listReturn = RegTool.GenericRegFilterExact(strName, strStringsXml);
            for(int i = 0; i < listReturn.size(); i++){
                 String[] strNameValue = listReturn.get(i);
                if(strNameValue.length == 2){
                    hashMapReturn.put( strNameValue[0], strNameValue[1] );
                }
            }
        }
        return hashMapReturn;
    }

    /**
     * Loads every language only while the cache is empty, so with no language list it retries on
     * each call. An unlisted language code returns null.
     */
    public static HashMap getLangStrSets( String strLanguage )
    {
        if(langHashMap.isEmpty())
        {
            initAllLanguageString();
        }
        return langHashMap.get( strLanguage );


    }
    public static HashMap getLangStrNow(){

        return getLangStrSets( getCurrentLanguage() );
    }
    public static HashMap getLangStrCN(){
        return getLangStrSets( "cn" );
    }
    /**
     * Looks in the current language first and falls back to the "cn" table when the value is null
     * or blank; it returns "" when neither has the key.
     */
    public static String getLangStr( String strKey )
    {
        String strValueResult = (String) getLangStrNow().get( strKey);

        if(strValueResult==null || strValueResult.equals( "" ))
        {
            strValueResult = (String) getLangStrCN().get( strKey);

        }

        if(strValueResult == null) {
            return "";
        }
        // Turns the literal two-character escapes into real line breaks. The "\r\n" pair is
        // replaced before "\n", so a pair does not leave a stray "\r". For example, a\nb in the
        // XML becomes a, a line break, then b.
        strValueResult = strValueResult.replaceAll("(\\\\r\\\\n)", System.getProperty("line.separator"));
        strValueResult = strValueResult.replaceAll("(\\\\n)", System.getProperty("line.separator"));

        return strValueResult;
    }
    public static Bitmap getIconBitmapForLanguageNow(String strKey){

        return getIconForLanguage( strKey, getCurrentLanguage() );

    }
    /**
     * Wraps the bitmap with the BitmapDrawable constructor that takes no Resources argument.
     */
    public static Drawable getIconDrawableForLanguageNow(String strKey){
        Bitmap strValueResult = getIconBitmapForLanguageNow(strKey);
        Drawable nvDraw = new BitmapDrawable( strValueResult );

        return nvDraw;
    }


    /**
     * A blank language means the current one. A ready-made "language/<lang>_icon/<key>.png" asset
     * is returned as is. Otherwise the key's language entry is drawn onto the template
     * "language/template_icon/<key>.png" through TextLabelUtil; a missing template or label is
     * only logged.
     */
    public static Bitmap getIconForLanguage( String strIconKey, String strLanguage )
    {
        if(strLanguage.equals( "" ))
        {
            strLanguage = getCurrentLanguage();
        }
        String strIconTemplateFilename = strIconKey + ".png";
        Bitmap bitmapTemplate = AssetsUtil.openImageInAssets( "language/template_icon/" + strIconTemplateFilename );

        String strIconAssetFilename = "language/" + strLanguage + "_icon/" + strIconTemplateFilename;
        if ( AssetsUtil.isAssetFileExist( strIconAssetFilename ) ){
            return AssetsUtil.openImageInAssets( strIconAssetFilename );
        }
        String strValueResult = (String) getLangStrSets( strLanguage ).get( strIconKey );

        if ( bitmapTemplate == null ){
            MyApp.saveLogAbsolute( "strIconKey = " + strIconKey + " has not template" , "drawable.log" );

        }
        if ( strValueResult == null || strValueResult.equals( "" ) ){
            MyApp.saveLogAbsolute( "strIconKey = " + strIconKey + " has no label found" , "drawable.log" );
            strValueResult = "";

        }

        // value format: label|||size|||marginTop
        String strLable = strValueResult;
        // A value of the form label|||size|||marginTop such as "Map|||24|||30" gives the label
        // "Map", size 24 and top margin 30. Any other form uses the whole value as the label with
        // 20 and 20. A non-numeric size or margin makes Integer.parseInt throw
        // NumberFormatException.
        String[] split1 = strValueResult.split( "\\|\\|\\|" );
        int lblSize = 20;
        int lblMarginTop = 20;
        if(split1.length == 3){
            strLable = split1[0];
            lblSize = Integer.parseInt( split1[1] );
            lblMarginTop = Integer.parseInt( split1[2] );
        }

        return TextLabelUtil.createTextImageSimple(bitmapTemplate
                , strLable
                , lblSize
                , lblMarginTop
        );
    }


}
