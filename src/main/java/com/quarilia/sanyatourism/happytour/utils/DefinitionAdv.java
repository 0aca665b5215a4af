/*
 * Holds the app's process-wide settings as mutable statics and derives from them the
 * external-storage layout, screen-dependent UI metrics, language-specific speech templates, and
 * test or simulated-location configuration. Most path getters start from AUDIOTOUR_PATH, create
 * the folder when it is missing, and return the path even if creation fails. setRoot rebuilds the
 * SUMMERPALACE_* paths for a chosen root and then sets iReady. setScreen picks a screen class, and
 * that class drives the font, icon and wallpaper choices. Key=value text files on external storage
 * switch on debug mode, override the server, fix an origin location, size the fence and build a
 * GenLocationSimulator.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.iflytek.cloud.SpeechUtility;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.CityObject;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.data.SubObject;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.service.AmapWifiInfo;
import com.quarilia.sanyatourism.service.EvilTransform;
import com.quarilia.sanyatourism.service.GenLocationSimulator;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.trace.TraceCollection;
import com.quarilia.sanyatourism.trace.TraceLine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Definition system wide globals
 *
 */

public class DefinitionAdv {
    /**
     * Log tag used by setFontSize and setOthers.
     */
    public static String TAG = "DefinitionAdv";
    /**
     * Name of the optional key=value file at the external-storage root, read by initTestParameter
     * and getTestParameter. Its mere presence turns debug status on.
     */
    static final String TestServerConfigName = "config.txt";
    /**
     * Name of the simulated-route file. It is looked up at the external-storage root, where it is
     * read as plain text, or inside a data folder for app type 1, or copied from assets into the
     * temp folder. getLocationSimulator parses it in every case.
     */
    public static final String SimulatorConfigName = "routeapp.txt";

    public static double dRatio = 2.34;
    public static double bili = 0.625;
    /**
     * Screen classes are numbered from largest (1) to smallest (4). setFontSize and setOthers
     * switch on these literal values, so renumbering them changes which branch runs.
     */
    public static int SCREENTYPE_XLARGE = 1;
    public static int SCREENTYPE_LARGE = 2;
    public static int SCREENTYPE_MIDDLE = 3;
    public static int SCREENTYPE_SMALL = 4;

    /**
     * Current screen class, written by setScreen. It reads as extra large until setScreen has run.
     */
    public static int SCREENTYPE_CURRENT = SCREENTYPE_XLARGE;

    public static int imgWidthpx = 150;
    public static int imgHeightpx = 200;

    public static int spotshowimgwidth;
    public static int spotshowimgHeight;


    /**
     * Reference pixel sizes for each screen class. setScreen compares only the shorter screen side
     * against the *_WIDTH values, adding 420 to the large one; the heights are not used there.
     */
    public static final int XLARGE_SCREEN_WIDTH = 1280;
    public static final int XLARGE_SCREEN_HEIGHT = 800;
    public static int iLargeMax = 1440;
    public static int iLargeMaxCollect = 1440;
    public static int iLargeMin = 1024;
    public static int iIconMin = 350;
    public static int iFootStepMin = 800;
    public static int iThumbMin = 350;
    public static final int LARGE_SCREEN_WIDTH = 480;
    public static final int LARGE_SCREEN_HEIGHT = 800;
    public static final int MIDDLE_SCREEN_WIDTH = 320;
    public static final int MIDDLE_SCREEN_HEIGHT = 480;
    public static final int SMALL_SCREEN_WIDTH = 240;
    public static final int SMALL_SCREEN_HEIGHT = 320;

    public static boolean intentjudge;

    public static boolean appearthistime=true;

    public static boolean editorReady=true;

    //默认广告是默认开启的
    public static boolean bAdsOn=true;

    /**
     * Fence radius in kilometres, set through setFenceRadiusKm. The value -1 means unset, and
     * getRadiusKm then falls back to DefinitionAdvPara.defRadiusKm.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private static int currRadioKm = -1;

    //to debug operation
    private static boolean bDebug = false;

    /**
     * Set to true at the end of setRoot, after every root-dependent path field has been rebuilt.
     */
    public static boolean iReady = false;
    public static final String mainresourse = "/mainresourse";
    public static final String GlobalResourceName = "/Resource";
    /**
     * getRestartMarkerPath joins this name to the per-package foot folder; getTourFilterPath joins
     * TourFilterFileName the same way.
     */
    public static final String RestartAppMarker = "RestartAppMarker";
    public static final String TourWelcomeMarker = "TourWelcomeMarker.c";
    public static final String TourAutoPlayMarker = "TourAutoPlayMarker.c";

    public static final String Explore_Marker = "exploreMarker";
    public static final String RESET_MAP_ZOOM_FINISH = "RESET_MAP_ZOOM_FINISH";
    public static final String RESET_MAP_ZOOM_ID = "RESET_MAP_ZOOM_ID";
    public static final String ADD_SPOT_EVENT = "ADD_SPOT_EVENT";
    public static final String MODIFY_SPOT_EVENT = "MODIFY_SPOT_EVENT";
    public static final String ADD_SPOT_NAME = "ADD_SPOT_NAME";
    public static final String MODIFY_SPOT_ID = "MODIFY_SPOT_ID";

    public static final String FinishAllAction = "FinishAllAction";

    // Map Marker Keywork
    public static final String Group_Marker = "markerGroup";
    public static final String Map_Group_Marker_Name = "GP_";
    public static final String Map_Alike_Group_Marker_Name = "AK_";
    public static final String Map_Explore_Group_Marker_Name = "EG_";
    public static final String Map_Route_Line_Marker_Name = "JD_";

    // Map Marker Icon name
    public static final String Spot_Good = "spot_good";
    public static final String Spot_Good_Selected = "spot_good_select";
    public static final String Scene_Good = "scene";
    public static final String Scene_Good_Selected = "scene_select";

    public static int iSpotIndexIcon = 400;
    public static int iSpotIndexIconWidth2 = 400;
    public static int iSpotIndexIconHeight2 = 175;


    /**
     * Pipe-delimited id lists checked by isDebugObject. Each id is wrapped as |id| before the
     * contains test, so an id that is only part of a listed one does not match. For example, 4870
     * becomes |4870|, which is not in the spot list.
     */
    public final static String strSpotExclusive = "|48701|48700|";
    public final static String strSceneExclusive = "|955|1998|2000|2001|1997|";

    public static boolean bDownReminder = false;

    static final String ResourceImages = "images";

    public static final String FileName = "SpeechService.apk";

    /**
     * Both constants hold the same zip name. getMenAudioSavePath and getTempMenAudioSavePath build
     * on FileUpZIpName inside the resource folder.
     */
    public static final String FileTMName = "spots.zip";
    public static final String FileUpZIpName = "spots.zip";

    // speaker
    public static final String xfBackground = "raw/background.mp3";
    public static final String welcome = "raw/welcome.mp3";
    public static final String ttsError = "raw/ttserror.mp3";
    /**
     * Marker name appended by createNoMedia. Android's media scanner skips folders that contain a
     * .nomedia file.
     */
    static final String NoMediaFile = ".nomedia";
    public static final String analgo_start = "raw/analog_start.mp3";
    public static final String auto_open = "raw/auto_open.mp3";
    public static final String analgo_no_player = "raw/analog_no_player.mp3";
    public static final String didong = "raw/didong.mp3";
    public static final String paymentwarning = "raw/paymentwarning.mp3";

    public static final String LocationImageName = "/location";
    public static final String TourLineImageName = "/number";
    public static final String TourRouteImageName = "/route";
    public static final String PoiImageName = "/poi";


    public static final int TILE_SIZE = 256;

    public static final float minDistance = 10; // in Meters
    public static final long minTime = 1000; // in Milliseconds

    public static final String TourFilterFileName = "tourmarker.c";

    public static final String YHY_REPORT = "yhy_report/";

    /**
     * Request codes that accompany the permission arrays below. Each value is distinct, so a
     * permission result can be matched to its request.
     */
    public static final int PERMISSIONS_STORAGE_CODE = 1;
    public static final int PERMISSIONS_LOCATION_CODE = 2;
    public static final int PERMISSIONS_READ_PHONE_STATUS_CODE = 3;
    public static final int PERMISSIONS_CAMERA_CODE = 4;
    public static String[] PERMISSIONS_CAMERA_STATUS = {
            Manifest.permission.CAMERA
    };
    // Storage Permissions
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    // Location Permissions
    public static String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    // Read Phone Status Permissions
    public static String[] PERMISSIONS_PHONE_STATUS = {
            Manifest.permission.READ_PHONE_STATE
    };
    public static final String myInfo = "myinfo";

    /**
     * getNetworkFootPath joins these as <foot folder>network/networkTrace, creating the network
     * folder first.
     */
    public static final String TraceConfigName = "networkTrace";
    public static final String TraceUrlFolder = "network";

    public static String sRouteFile = "route.txt";
    public static String sCfgFile = "cfg.xml";
    public static final String VERSION = "version.xml";

    /**
     * Filled by forauthorandsecence from the language-specific author asset, with each '#' in the
     * stored text turned into a line break.
     */
    public static String sAuthorName = "";
    public static String sScenicName = "";

    public static String filesDirPath = "";

    /**
     * Fixed original location. setlocationOriginal writes it, and stops accepting new values once
     * both are non-zero; setlocationShift measures its offset against it.
     */
    public static double dShiftLat = 0.0;
    public static double dShiftLng = 0.0;

    /**
     * Administrative names that getCityString joins as county|city|country. They start empty, so
     * the joined string is then "||".
     */
    private static String strCounty = "";
    private static String strCity = "";
    private static String strCountry = "";

    /**
     * Offset from the location given to setlocationShift to the fixed original, computed as
     * original minus given. Zero means not yet measured, and setlocationOriginal resets it to
     * zero.
     */
    private static double deltaShiftLat = 0.0;
    private static double deltaShiftLng = 0.0;

    public static boolean iDebug = false;

    /**
     * Root folder name set by setRoot. SUMMERPALACE_PATH and SUMMERPALACE_NAME are derived from
     * it.
     */
    public static String strRootName = "";
    /**
     * Spot being created or edited, built by createSpNew. setSpNewParent reads it, so createSpNew
     * must run first.
     */
    public static SpotPlace spNew;

    /**
     * Icon size, padding and compass size in pixels. setOthers overwrites iConSize, iConPadding
     * and iCompassSize for each screen class; the other fields keep these defaults.
     */
    public static int iConSize = 150;
    public static int iPopBtnWidth = 90;
    public static int iPopBtnHeight = 60;
    public static int iConPadding = 15;
    public static int iCompassSize = 150;

    public static int iCompassSizeforguiddispley = 150;

    public static int iCompassSizeBig = 250;

    public static int iTrackMax = 200;
    public static String strCommonPref = "commonpref";


    // font
    public static int iFontTitle = 32;
    public static int iFontSubTitle = 28;
    public static int iFontText = 24;
    public static int iFontButton = 24;
    public static int iFontSmallButton = 20;

    public static String IMGWALLHD = "main_hd.jpg";
    public static String IMGWALLLOW = "main_low.jpg";
    public static String IMGWALLMID = "main_mid.jpg";
    /**
     * Wallpaper file chosen by setScreen: the low version for small screens, mid for middle, HD
     * otherwise. It stays empty until setScreen runs.
     */
    public static String IMGWALL = "";

    public static int scalefactor = 200;

    private static String strSpeakHead = "";

    // speech texts, "_en" is used for language "1", "_ch" otherwise
    private static String str_txt_direction_ch = "%1$s位于您前进方向的\"%2$s\",距离约%3$s.";
    private static String str_txt_direction_ch_center = "%1$s中心位于您的\"%2$s\",距离约%3$s.";
    private static String str_txt_direction_en = "%1$s is on your %2$s side and %3$s away.";
    private static String str_txt_direction_en_center = "%1$s is on your %2$s side and %3$s away.";
    private static String str_txt_distance_ch = "%1$s离您约%2$s.";
    private static String str_txt_distance_ch_center = "%1$s中心离您约%2$s.";
    private static String str_txt_distance_en = "%1$s is %2$s away.";
    private static String str_txt_distance_en_center = "%1$s is %2$s away.";
    private static String str_txt_kilometer_ch = "公里";
    private static String str_txt_kilometer_ch_full = "公里";
    private static String str_txt_kilometer_en = "km";
    private static String str_txt_kilometer_en_full = "kilometer";
    private static String str_txt_meter_ch = "米";
    private static String str_txt_meter_ch_full = "米";
    private static String str_txt_meter_en = "m";
    private static String str_txt_meter_en_full = "meter";
    /**
     * These templates use positional %1$s/%2$s/%3$s placeholders in String.format style. The
     * direction templates take a name, a direction word and a distance; the distance and
     * reach-spot templates take a name and a distance.
     */
    private static String txt_city_enter_city_ch = "欢迎您来到%1$s，智能导游将继续为您播报周边景点。";
    private static String txt_city_enter_city_en = "Welcome to %1$s. Tour guider will continue to introduce attractions around you。";
    private static String txt_in_city_ch = "欢迎您来到%1$s，智能导游将开始为您播报周边景点。";
    private static String txt_in_city_en = "Welcome to %1$s. Location based automatic tour will start play when you are within a distance to attraction。";
    private static String txt_in_city_simple_ch = "亲爱的游客，您已经进入%1$s,智能导游将开始城市介绍。";
    private static String txt_in_city_simple_en = "You have entered %1$s and we hope you to have a wonderful time in the city.";
    private static String txt_out_city_ch = "欢迎使用%1$s导游系统，您目前不在自动播报区域内，您可以先关闭自动导游, 等到达后再开启";
    private static String txt_out_city_en = "Welcome to tour %1$s. You are currently not inside scenic area. Location based auto tour feature will start when you get there";
    private static String txt_reach_city_ch = "您已经离开%1$s，现在进入城市导游模式，我会根据景点距离依次为您讲解，景点不一定在您的可视范围哦。";
    private static String txt_reach_city_en = "You have left scenic area of %1$s. City mode has been turned on. Location based automatic tour will play when an attraction is within a close distance to you.";
    private static String txt_reach_scene_ch = "您已经距离景区%1$s中心约%2$s，景区导游模式会自动播报进入可视范围的景点。";
    private static String txt_reach_scene_en = "You have entered scenic area, named %1$s. Tour guide will play automatically when an attraction is within range of your vision.";
    private static String txt_reach_spot_ch = "您已经接近景点%1$s, 距离约%2$s。";
    private static String txt_reach_spot_en = "%1$s is currently %2$s away from you.";
    private static String txt_scene_inside_ch = "欢迎您使用%1$s智能导游，您已经距离景区中心约%2$s，景区导游模式会自动播报进入可视范围的景点。";
    private static String txt_scene_inside_en = "Welcome to %1$s and the scene center is %2$s away from you.";
    private static String txt_scene_outside_ch = "欢迎您使用%1$s智能导游，您目前不在景区内，您可以先关闭自动导游, 等到达后再开启";
    private static String txt_scene_outside_en = "Welcome to tour %1$s! Location based automatic tour will start when you enter scenic area.";
    /**
     * Eight direction words ordered clockwise from straight ahead. The English array keeps the
     * same order, so one index picks the matching word in either language.
     */
    private static String[] strDirection_ch = {"正前方", "右前方", "右边", "右后方", "正后方", "左后方", "左边", "左前方"};
    private static String[] strDirection_en = {"front", "right front", "right", "right back", "back", "left back",
            "left", "left front"};

    /**
     * Always replaces spNew with a fresh object. With a source spot it copies the source through
     * clone; without one it assigns a new random complex id. In both cases tour_data_type is then
     * forced to 1, overriding any cloned value.
     */
    public static void createSpNew(SpotPlace sp) {
        spNew = new SpotPlace();
        if (sp != null) {
            spNew.clone(sp);
        } else {
            int iComplexId = DefinitionAdv.getNewComplexId();
            spNew.setComplex_id(iComplexId);
        }
        spNew.tour_data_type = 1;

    }

    public static int getNewComplexId() {
        // Math.random() is in [0,1), so the cast gives 0..499999 and the result lies in
        // 1000000..1499999. For example, a random 0.2 gives 100000 and the id 1100000.
        int iComplexId = (int) (Math.random() * 500000);
        iComplexId = 1000000 + iComplexId;
        return iComplexId;
    }

    public static void setSpNewParent() {
        // Needs spNew from createSpNew. If no parent is found, spNew keeps whatever parent id and
        // type it already had.
        ITourData iTourData = DefinitionAdv.getParentObject(spNew.getTourLat(), spNew.getTourLng());
        if (iTourData != null) {
            spNew.setParentId(iTourData.getId());
            spNew.setParentType(iTourData.getTourType());
        }
    }

    /**
     * Resolves the container of a point. When the main tour data is a city (type 0), the first
     * sub-object whose inScene test accepts the point is returned. Otherwise, or when none
     * matches, the main tour data itself is returned, and that can be null.
     */
    public static ITourData getParentObject(double lat, double lng) {
        ITourData iTourData = MyApp.getInstance().getMainTourData("getParentObject");
        if (iTourData != null) {
            if (iTourData.getTourType() == 0) {
                List<SubObject> subObjectList = ((CityObject) iTourData).subObjectList;
                GeoCoordinate gc = new GeoCoordinate(lat, lng);
                for (int i = 0; i < subObjectList.size(); i++) {
                    if (subObjectList.get(i).inScene(gc)) return subObjectList.get(i);
                }
            }
        }
        return iTourData;
    }

    public static String getImgUploadJson(ITourData spot, String strUuid, String[] authorInfo) {
        // The JSON is assembled by hand. Text values go through JSONObject.quote for escaping,
        // numeric ids are written bare, and strUuid is inserted raw as the last member, so it must
        // already be a complete "key":value fragment. authorInfo needs at least two entries: name,
        // then contact.
        String strReturn = "{\"packagename\":" + JSONObject.quote(MyApp.getInstance().getPackageName()) +
                ",\"name\":" + JSONObject.quote(String.valueOf(spot.getTourName())) +
                ",\"parentid\":" + spot.getParentId() +
                ",\"parenttype\":" + spot.getParentType() +
                ",\"id\":" + spot.getTourId() +
                ",\"authorname\":" + JSONObject.quote(authorInfo[0]) +
                ",\"authorcontact\":" + JSONObject.quote(authorInfo[1]) +
                ",\"mobileid\":" + JSONObject.quote(String.valueOf(OtherAppUtil.getAppId())) + "," +
                strUuid + "}";
        return strReturn;
    }

    /**
     * Debug flag; initTestParameter sets it to true when config.txt exists.
     */
    public static boolean getDebugStatus() {
        return bDebug;
    }

    public static void setDebugStatus(boolean bDebugSet) {
        bDebug = bDebugSet;
    }

    public static boolean isAppearthistime() {
        return appearthistime;
    }

    public static void setAppearthistime(boolean appearthistime) {
        DefinitionAdv.appearthistime = appearthistime;
    }

    /**
     * Appends the query directly to the base image URL, so the base must already end with a query
     * separator. With iTmp 2 and md5 abc, the tail is type=2&md5=abc.
     */
    public static String getImageDownloadUrl(String strMD5, int iTmp) {
        String strActualFolder = NetWorkTools.getImageUrl();
        String strUrl = strActualFolder + "type=" + iTmp + "&md5=" + strMD5;
        return strUrl;
    }

    /**
     * Builds the Resource folder path under AUDIOTOUR_PATH with the file name joined by a
     * separator. Only the folder is created; the file itself is not checked.
     */
    public static String getSpotCoodDefPath(String strFileName) {
        String strSpotCoodPath = AUDIOTOUR_PATH + "/Resource";
        if (!new File(strSpotCoodPath).exists()) {
            try {
                FileUtil.createFolders(strSpotCoodPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        strSpotCoodPath = strSpotCoodPath + File.separator + strFileName;
        return strSpotCoodPath;
    }

    public static String getUserInfoPath() {
        return AUDIOTOUR_PATH + "userinfo.txt";
    }

    /**
     * Follows the pattern of the other folder getters. The folder is created on first request, a
     * creation failure is only printed, and the same path string is returned either way. The path
     * ends in a slash so a file name can be appended.
     */
    public static String getSmPath() {
        String strFootPath = AUDIOTOUR_PATH + "sm/";
        if (!new File(strFootPath).exists()) {
            try {
                FileUtil.createFolders(strFootPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strFootPath;
    }

    public static String getSSmPath() {
        String strFootPath = AUDIOTOUR_PATH + "ssm/";
        if (!new File(strFootPath).exists()) {
            try {
                FileUtil.createFolders(strFootPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strFootPath;
    }

    public static String getSSm2Path() {
        String strFootPath = AUDIOTOUR_PATH + "ssm2/";
        if (!new File(strFootPath).exists()) {
            try {
                FileUtil.createFolders(strFootPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strFootPath;
    }

    /**
     * Maps image types to folders: 0 and 1 to image/, 2 to thumb/, 3 to sm/, and 5 to ssm/. Every
     * other value, including 4 and negatives, falls through to ssm2/.
     */
    public static String getImageSavePath(String strTmp, int iImageTypetmp) {
        if (iImageTypetmp == 0 || iImageTypetmp == 1) {
            return getImagePath() + strTmp;
        } else if (iImageTypetmp == 2) {
            return getThumbPath() + strTmp;
        } else if (iImageTypetmp == 3) {
            return getSmPath() + strTmp;
        } else if (iImageTypetmp == 5) {
            return getSSmPath() + strTmp;
        } else {
            return getSSm2Path() + strTmp;
        }
    }

    /**
     * The file is named by the MD5 of the whole string, so the same URL always maps to the same
     * file in thumb/. URLs that differ only in their query still get different files.
     */
    public static String getUrlImageSavePath(String strTmp) {
        String strMD5Name = MD5Util.getStringMd5(strTmp);
        return getThumbPath() + strMD5Name;
    }

    public static String getThumbPath() {
        String strThumbPath = AUDIOTOUR_PATH + "thumb/";
        if (!new File(strThumbPath).exists()) {
            try {
                FileUtil.createFolders(strThumbPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strThumbPath;
    }

    /**
     * Key for a voice item: coord 12 and order 3 give zr_12_3. getAllTrueVoiceKeyName adds the
     * all_ prefix and gives all_zr_12_3.
     */
    public static String getTrueVoiceKeyName(int iCoord, int iOrderNo) {
        String strTmp = "zr_" + iCoord + "_" + iOrderNo;
        return strTmp;
    }

    public static String getAllTrueVoiceKeyName(int iCoord, int iOrderNo) {
        String strTmp = "all_zr_" + iCoord + "_" + iOrderNo;
        return strTmp;
    }

    public static String getImageTempPath() {
        String strImageTempPath = AUDIOTOUR_PATH + "temp/";
        if (!new File(strImageTempPath).exists()) {
            try {
                FileUtil.createFolders(strImageTempPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strImageTempPath;
    }

    public static String getImagePath() {
        String strImagePath = AUDIOTOUR_PATH + "image/";
        if (!new File(strImagePath).exists()) {
            try {
                FileUtil.createFolders(strImagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strImagePath;
    }

    public static String getAudioPath() {
        String strAudioPath = AUDIOTOUR_PATH + "audio/";
        if (!new File(strAudioPath).exists()) {
            try {
                FileUtil.createFolders(strAudioPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strAudioPath;
    }

    /**
     * Takes the id as a string, so getDataPath converts its int with "" + id. The folder is
     * p/<id>/.
     */
    public static String getSpotPath(String iComplexId) {
        String strSpotPath = AUDIOTOUR_PATH + "p/" + iComplexId + "/";
        if (!new File(strSpotPath).exists()) {
            try {
                FileUtil.createFolders(strSpotPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strSpotPath;
    }

    public static String getCityPath(int iComplexId) {
        String strSpotPath = AUDIOTOUR_PATH + "c/" + iComplexId + "/";
        if (!new File(strSpotPath).exists()) {
            try {
                FileUtil.createFolders(strSpotPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strSpotPath;
    }

    public static String getCountryPath(int iComplexId) {
        String strSpotPath = AUDIOTOUR_PATH + "a/" + iComplexId + "/";
        if (!new File(strSpotPath).exists()) {
            try {
                FileUtil.createFolders(strSpotPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strSpotPath;
    }

    public static String getRoutePath(int iComplexId) {
        String strSpotPath = AUDIOTOUR_PATH + "r/" + iComplexId + "/";
        if (!new File(strSpotPath).exists()) {
            try {
                FileUtil.createFolders(strSpotPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strSpotPath;
    }

    // types: 13 route, 1 country, 0 city, 2 scene, 3 spot
    public static String getDataPath(int iComplexIdIn, int iTypeIn) {
        // Type 13 maps to r/, 1 to a/, 0 to c/, 2 to s/ and 3 to p/; id 7 with type 0 gives
        // AUDIOTOUR_PATH + c/7/. An unknown type returns an empty string, so getDataRoutePath then
        // checks just the bare file name.
        if (iTypeIn == 13) {
            return getRoutePath(iComplexIdIn);
        } else if (iTypeIn == 1) {
            return getCountryPath(iComplexIdIn);
        } else if (iTypeIn == 0) {
            return getCityPath(iComplexIdIn);
        } else if (iTypeIn == 2) {
            return getScenePath(iComplexIdIn);
        } else if (iTypeIn == 3) {
            return getSpotPath("" + iComplexIdIn);
        } else {
            return "";
        }
    }

    public static String getDataFolder() {
        return AUDIOTOUR_PATH;
    }

    private static String getDataRoutePath(int iComplexId, int iTypeIn) {
        // Logs the request, then returns the route file inside the object's data folder only if
        // that file exists, otherwise an empty string. getDataPath creates the folder as a side
        // effect.
        MyApp.saveLog("getDataRoutePath id=" + iComplexId, "LogsortLogsort.txt");
        MyApp.saveLog("getDataRoutePath type=" + iTypeIn, "LogsortLogsort.txt");
        String strRoutePath = getDataPath(iComplexId, iTypeIn) + SimulatorConfigName;
        MyApp.saveLog("getDataRoutePath strRoutePath=" + strRoutePath, "changeMarkerSatus.log");
        MyApp.saveLog("getDataRoutePath strRoutePath=" + strRoutePath, "LogsortLogsort.txt");
        if (FileUtil.fileExist(strRoutePath)) {
            return strRoutePath;
        }
        return "";
    }

    public static String getGuideModeHomeFolder(int iComplexIdIn, int iTypeIn, int iImageTypeIn) {
        // Folder letter: c for city (0), s for scene (2), p for spot (3), and a for every other
        // type. That includes 13, which getDataPath sends to r/ instead. For id 25, type 2 and
        // image type 1, the path is AUDIOTOUR_PATH + guide/s/25_1/.
        String strFolder = "a";
        if (iTypeIn == 0)
            strFolder = "c";
        else if (iTypeIn == 2)
            strFolder = "s";
        else if (iTypeIn == 3)
            strFolder = "p";

        String strSpotPath = AUDIOTOUR_PATH + SUMMERPALACE_GUIDE_PATH + strFolder + "/" + iComplexIdIn + "_" + iImageTypeIn + "/";
        if (!new File(strSpotPath).exists()) {
            try {
                FileUtil.createFolders(strSpotPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strSpotPath;
    }

    /**
     * Uses the same letter choice as getGuideModeHomeFolder, but without the guide/ level or the
     * image-type suffix, so id 25 with type 2 gives s/25/.
     */
    public static String getFullGuideModeHomeFolder(int iComplexIdIn, int iTypeIn) {
        String strFolder = "a";
        if (iTypeIn == 0)
            strFolder = "c";
        else if (iTypeIn == 2)
            strFolder = "s";
        else if (iTypeIn == 3)
            strFolder = "p";

        String strSpotPath = AUDIOTOUR_PATH + strFolder + "/" + iComplexIdIn + "/";
        if (!new File(strSpotPath).exists()) {
            try {
                FileUtil.createFolders(strSpotPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strSpotPath;
    }

    public static String getScenePath(int iComplexId) {
        String strSpotPath = AUDIOTOUR_PATH + "s/" + iComplexId + "/";
        if (!new File(strSpotPath).exists()) {
            try {
                FileUtil.createFolders(strSpotPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strSpotPath;
    }

    /**
     * Continent folders use z/, alongside a/, c/, s/, p/ and r/ for the other data types.
     */
    public static String getContinentPath(int iComplexId) {
        String strSpotPath = AUDIOTOUR_PATH + "z/" + iComplexId + "/";
        if (!new File(strSpotPath).exists()) {
            try {
                FileUtil.createFolders(strSpotPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strSpotPath;
    }

    // the fixed original location can only be set once
    public static void setlocationOriginal(double dLat, double dLng) {
        // Later calls are ignored only when both stored values are non-zero; if either stored
        // coordinate is exactly 0.0, a later call overwrites both. On success the offset is
        // cleared, and the new point is also pushed into GlobalParam as the last location and into
        // its wifi-location record.
        MyApp.saveLog("setlocationOriginal called lat lng" + dLat + " " + dLng, "configdata.txt");
        if (dShiftLat != 0.0 && dShiftLng != 0.0) {
            MyApp.saveLog("setlocationOriginal 已经设置，不能再设置了 dShiftLat=" + dShiftLat + " dShiftLng=" + dShiftLng, "configdata.txt");
            return;
        }
        dShiftLat = dLat;
        dShiftLng = dLng;
        deltaShiftLat = 0.0;
        deltaShiftLng = 0.0;
        GlobalParam.getInstance().setLastLat(dLat);
        GlobalParam.getInstance().setLastLng(dLng);
        AmapWifiInfo amapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("setlocationOriginal");
        amapWifiInfo.setLat(dLat);
        amapWifiInfo.setLng(dLng);
        GlobalParam.getInstance().setAmapWifiInfo(amapWifiInfo, "setlocationOriginal");
    }

    // records the offset between the fixed original location and the first given location
    public static void setlocationShift(double dLat, double dLng) {
        // Runs only while no offset is recorded, and only after an original has been set. Example:
        // an original of 18.25, 109.50 and a given point of 18.20, 109.45 produce an offset of
        // 0.05, 0.05. That offset is kept until setlocationOriginal clears it.
        if (Math.abs(deltaShiftLat) > 0.0 || Math.abs(deltaShiftLng) > 0.0) return;
        if (Math.abs(dShiftLat) > 0.0 && Math.abs(dShiftLng) > 0.0) {
            MyApp.saveLog("------------- AmapLocation setlocationShift() called ", "getLocationShift.log");
            deltaShiftLat = dShiftLat - dLat;
            deltaShiftLng = dShiftLng - dLng;
        }
    }

    public static double getDShiftLat() {
        return dShiftLat;
    }

    public static double getDShiftLng() {
        return dShiftLng;
    }

    public static double getLocationShiftLat() {
        return deltaShiftLat;
    }

    public static double getLocationShiftLng() {
        return deltaShiftLng;
    }

    public static String getCityString() {
        return strCounty + '|' + strCity + '|' + strCountry;
    }

    public static String getCountry() {
        return strCountry;
    }

    public static String getCity() {
        return strCity;
    }

    public static String getCounty() {
        return strCounty;
    }

    /**
     * Both audio paths sit under getResourcefolder and keep the raw/ prefix from the constant, so
     * the result is <resource folder>/raw/<name>.mp3. The raw folder is not created here.
     */
    public static String getTtsErrorAudioPath() {
        return new StringBuilder().append(getResourcefolder())
                .append(File.separator).append(DefinitionAdv.ttsError).toString();
    }

    public static String getPaymentWarningAudioPath() {
        return new StringBuilder().append(getResourcefolder())
                .append(File.separator).append(DefinitionAdv.paymentwarning).toString();
    }

    /**
     * Creates the folder with mkdirs directly rather than through FileUtil. The file name is the
     * MD5 of the speech component URL followed by SpeechService.apk. When SpeechUtility has no
     * instance, the prefix is empty and the name is just SpeechService.apk.
     */
    public static String getDownXunFeiPath() {
        String strDownload = AUDIOTOUR_PATH + "xfAPK/";
        if (!new File(strDownload).exists()) {
            new File(strDownload).mkdirs();
        }
        String strTmpName = "";
        if (SpeechUtility.getUtility() != null) {
            strTmpName = MD5Util.getStringMd5(SpeechUtility.getUtility().getComponentUrl());
        }
        strDownload = strDownload + strTmpName + "SpeechService.apk";

        return strDownload;
    }

    public static String getMenAudioSavePath() {
        return getResourcefolder() + File.separator + FileUpZIpName;
    }

    public static String getTempMenAudioSavePath() {
        return getResourcefolder() + File.separator + FileUpZIpName + "temp";
    }

    /**
     * DownFileName ends with a slash, so this yields the path xfAPK/temp under AUDIOTOUR_PATH.
     */
    public static String getTempXFSavePath() {
        return DownFileName + "temp";
    }

    public static String getAudioSavePath() {
        return getSpotfolder() + "audio/";
    }

    public static String getAudioDownUrl() {
        // Server path: the upload base followed by Real_Audio/<package>/audio.zip.
        String strZipFileName = NetWorkTools.getTourUploadUrl() + "Real_Audio/" + MyApp.getInstance().getPackageName() + "/" + DATA_EMBED_PACK_AUDIO;
        return strZipFileName;
    }

    public static String getHtmlTemplatePath() {
        return AUDIOTOUR_PATH;
    }

    public static String getHtmlImagePath() {
        return new StringBuilder().append(getHtmlTemplatePath())
                .append("images").append(File.separator).toString();
    }

    public static String getRestartMarkerPath() {
        String strRestartMarkerPath = getFootfolder() + RestartAppMarker;
        return strRestartMarkerPath;
    }

    public static String getTourFilterPath() {
        String strFilePath = getFootfolder() + TourFilterFileName;
        return strFilePath;
    }

    public static String getRoutePath() {
        // Route file of the main scene: s/<main scene id>/route.txt, with the scene folder created
        // if missing.
        return getScenePath(GlobalParam.getInstance().getAppMainSceneId()) + SUMMERPALACE_ROUTE_FILE;
    }

    public static String getPoiImagePath(String strSceneId) {
        // No separator is placed between Resource and the scene id, so id 12 gives AUDIOTOUR_PATH
        // + Resource12.
        String strPoiPath = AUDIOTOUR_PATH + "Resource" + strSceneId;
        if (!new File(strPoiPath).exists()) {
            try {
                FileUtil.createFolders(strPoiPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strPoiPath;
    }

    public static String getResourcefolder() {
        // Per-package resource root, <AUDIOTOUR_PATH><package>/Resource. The tts error, payment
        // warning and spots.zip paths build on it, and getMainResourcefolder adds /mainresourse
        // below it.
        String strInstalledFilePath = AUDIOTOUR_PATH + MyApp.getInstance().getPackageName() + DefinitionAdv.GlobalResourceName;
        if (!new File(strInstalledFilePath).exists()) {
            try {
                FileUtil.createFolders(strInstalledFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strInstalledFilePath;
    }

    public static String getReportResourcefolder() {
        String strInstalledFilePath = AUDIOTOUR_PATH + MyApp.getInstance().getPackageName() + "/" + YHY_REPORT;
        if (!new File(strInstalledFilePath).exists()) {
            try {
                FileUtil.createFolders(strInstalledFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strInstalledFilePath;
    }

    public static String getMainResourcefolder() {
        String strInstalledFilePath = AUDIOTOUR_PATH + MyApp.getInstance().getPackageName() + DefinitionAdv.GlobalResourceName + mainresourse;
        if (!new File(strInstalledFilePath).exists()) {
            try {
                FileUtil.createFolders(strInstalledFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strInstalledFilePath;
    }

    public static String getFootCoverSample(Context context) {
        // Decodes the bundled cover drawable and writes it as cover.jpg in the temp folder on
        // every call. Returns an empty string when saving fails.
        Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cover2);
        String strPath = SUMMERPALACE_TEMP_PATH + "cover.jpg";
        if (!FileUtil.fileExist(SUMMERPALACE_TEMP_PATH)) {
            try {
                FileUtil.createFolders(SUMMERPALACE_TEMP_PATH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean bSave = ImageUtil.saveMyBitmap(mBitmap, strPath, "jpg");
        if (bSave) return strPath;
        return "";
    }

    public static String getFootIconSample() {
        String strPath = getHtmlImagePath() + SUMMERPALACE_AUTHOR_ICO_HTML;
        return strPath;
    }

    public static String getSpotfolder() {
        String strInstalledFilePath = AUDIOTOUR_PATH + MyApp.getInstance().getPackageName() + "/yhy_spots/";
        if (!new File(strInstalledFilePath).exists()) {
            try {
                FileUtil.createFolders(strInstalledFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strInstalledFilePath;
    }

    public static String getNetworkFootPath() {
        String strNetworkFootPath = getFootfolder() + TraceUrlFolder;
        if (!new File(strNetworkFootPath).exists()) {
            try {
                FileUtil.createFolders(strNetworkFootPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        strNetworkFootPath = strNetworkFootPath + File.separator + TraceConfigName;
        return strNetworkFootPath;
    }

    public static String getSnapshotPath() {
        String strSnapshotPath = getFootfolder() + "snapshot";
        if (!new File(strSnapshotPath).exists()) {
            try {
                FileUtil.createFolders(strSnapshotPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strSnapshotPath;
    }

    /**
     * Text-icon folders for each level: p/icons, s/icons, c/icons, a/icons and z/icons, each
     * created on demand.
     */
    public static String getSpotMapTextIconPath() {
        String strSpotMapTextIconPath = AUDIOTOUR_PATH + "p/icons/";
        if (!new File(strSpotMapTextIconPath).exists()) {
            try {
                FileUtil.createFolders(strSpotMapTextIconPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strSpotMapTextIconPath;
    }

    public static String getSceneMapTextIconPath() {
        String strSpotPath = AUDIOTOUR_PATH + "s/icons/";
        if (!new File(strSpotPath).exists()) {
            try {
                FileUtil.createFolders(strSpotPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strSpotPath;
    }

    public static String getCityMapTextIconPath() {
        String strPath = AUDIOTOUR_PATH + "c/icons/";
        if (!new File(strPath).exists()) {
            try {
                FileUtil.createFolders(strPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strPath;
    }

    public static String getCountryMapTextIconPath() {
        String strPath = AUDIOTOUR_PATH + "a/icons/";
        if (!new File(strPath).exists()) {
            try {
                FileUtil.createFolders(strPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strPath;
    }

    public static String getContinentMapTextIconPath() {
        String strPath = AUDIOTOUR_PATH + "z/icons/";
        if (!new File(strPath).exists()) {
            try {
                FileUtil.createFolders(strPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strPath;
    }

    public static String getFootfolder() {
        // Per-package footstep root. getFootTempfolder, getNetworkFootPath, getSnapshotPath and
        // the restart and filter marker paths all sit under it.
        String strInstalledFilePath = AUDIOTOUR_PATH + MyApp.getInstance().getPackageName() + "/yhy_footstep/";
        if (!new File(strInstalledFilePath).exists()) {
            try {
                FileUtil.createFolders(strInstalledFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strInstalledFilePath;
    }

    public static String getFootTempfolder() {
        String strInstalledFilePath = getFootfolder() + "temp" + File.separator;
        FileUtil.folderExistOrCreate(strInstalledFilePath);
        return strInstalledFilePath;
    }

    /**
     * Here the trailing separator is added to the returned value rather than being part of the
     * folder name, so the sub path pic gives .../yhy_footstep/pic/.
     */
    public static String getFootfolder(String strSubPath) {
        String strInstalledFilePath = getFootfolder() + strSubPath;
        if (!new File(strInstalledFilePath).exists()) {
            try {
                FileUtil.createFolders(strInstalledFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strInstalledFilePath + File.separator;
    }


    public static String getMainfolder() {
        String strInstalledFilePath = AUDIOTOUR_PATH + MyApp.getInstance().getPackageName() + File.separator;
        if (!new File(strInstalledFilePath).exists()) {
            try {
                FileUtil.createFolders(strInstalledFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strInstalledFilePath;
    }

    public static void forauthorandsecence() {
        // Both values come from the language-specific author info asset. The author name and the
        // scene title each have '#' replaced with line breaks.
        String strAuthorFile = SUMMERPALACE_AUTHOR_FOLDER + File.separator + OtherAppUtil.getLangStr("authorinfo");
        String strLine = Configure.getValueFromAsset(MyApp.getInstance(), strAuthorFile, "aut_name", "utf-8");
        String strScene = Configure.getValueFromAsset(MyApp.getInstance(), strAuthorFile, "sce_title", "utf-8").replaceAll("#", "\n");
        sAuthorName = strLine.replaceAll("#", "\n");
        sScenicName = strScene;
    }

    public static void setRoot(String strPath) {
        // Rebuilds every root-dependent path from AUDIOTOUR_PATH and the given name; for example,
        // root Demo gives AUDIOTOUR_PATH + Demo/yhy_footstep/. Call it before footstepfolder,
        // getOnsitePath, getRouteLocationTmpPath and the other users of these fields, which until
        // then hold the SummerPalace defaults.
        strRootName = strPath;
        SUMMERPALACE_PATH = AUDIOTOUR_PATH + strRootName + "/";
        SUMMERPALACE_FOOTSTEP_PATH = SUMMERPALACE_PATH + "yhy_footstep/";
        SUMMERPALACE_BRIEF_PATH = SUMMERPALACE_PATH + "yhy_brief/";
        WEIXINABATRACTPIC_TMPPATH = SUMMERPALACE_PATH + "weixinpictmp/";
        WEIXINABATRACTSAVE_PATH = SUMMERPALACE_PATH + "weixinabstartsave/";
        SUMMERPALACE_REPORT_PATH = SUMMERPALACE_PATH + DefinitionAdv.YHY_REPORT;
        SUMMERPALACE_SPOT_PATH = SUMMERPALACE_PATH + "yhy_spots/";
        SUMMERPALACE_AUTHOR_PATH = SUMMERPALACE_PATH + "authorinformation/";
        SUMMERPALACE_MAP_PATH = SUMMERPALACE_PATH + "yhy_map/";
        SUMMERPALACE_TEMP_PATH = SUMMERPALACE_PATH + "temp/";
        SUMMERPALACE_TRACK_PATH = SUMMERPALACE_PATH + "yhy_track/";
        SUMMERPALACE_ONSITE_PATH = SUMMERPALACE_PATH + "yhy_onsite/";
        SUMMERPALACE_DATA_UPLOAD_PATH = SUMMERPALACE_PATH + "upload/";

        LOG_RECORD_FILE = SUMMERPALACE_PATH + "log";
        INSTALLED_FILE = (SUMMERPALACE_PATH + "Installed.dat");
        INSTALLED_FILE_OFFLINE = (SUMMERPALACE_PATH + "offline.dat");

        SUMMERPALACE_NAME = strRootName + "/";
        SUMMERPALACE_BRIEF_NAME = SUMMERPALACE_NAME + "yhy_brief/";
        SUMMERPALACE_REPORT_NAME = SUMMERPALACE_NAME + DefinitionAdv.YHY_REPORT;
        SUMMERPALACE_SPOT_NAME = SUMMERPALACE_NAME + "yhy_spots/";
        SUMMERPALACE_MAP_NAME = SUMMERPALACE_NAME + "yhy_map/";
        SUMMERPALACE_ONSITE_NAME = SUMMERPALACE_NAME + "yhy_onsite/";
        iReady = true;
    }

    public static String footstepfolder() {
        if (!new File(SUMMERPALACE_FOOTSTEP_PATH).exists()) {
            try {
                FileUtil.createFolders(SUMMERPALACE_FOOTSTEP_PATH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return SUMMERPALACE_FOOTSTEP_PATH;
    }

    public static String getTraceLineFolder() {
        // Asks the trace collection for today's line of the current story, then resolves its
        // folder.
        String strStory = GlobalParam.getInstance().getCurrentStory();
        TraceLine tl = TraceCollection.getInstance().getTraceInfoForDay().getTodayGuideTraceLineNew(strStory);
        return getTraceLineFolder(tl);
    }

    public static String getTraceLineFolder(TraceLine tl) {
        // A null line gives an empty string. Otherwise the line's save folder is created when
        // missing and returned.
        if (tl == null) return "";
        String strPath = tl.getSavePath();
        if (!new File(strPath).exists()) {
            try {
                FileUtil.createFolders(strPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strPath;
    }

    public static TraceLine createTraceLineForToday(boolean bBreak) {
        return TraceCollection.getInstance().getTraceInfoForDay().createTraceLine(bBreak);
    }

    public static TraceLine createTraceLineForToday(String strStory, boolean bBreak) {
        return TraceCollection.getInstance().getTraceInfoForDay().createTraceLine(strStory, bBreak);
    }

    public static boolean isDrawFootLine() {
        // Foot lines are drawn only while a current story is set, that is, while its name is
        // non-empty.
        return !GlobalParam.getCurrentStory().equals("");
    }

    public static String sharehtml() {
        return SUMMERPALACE_REPORT_PATH + "index.html";
    }

    public static String footstepnotefolder() {
        // Joins the root-dependent footstep path with note/, so the result follows the last
        // setRoot call.
        if (!new File(SUMMERPALACE_FOOTSTEP_PATH + SUMMERPALACE_FOOTSTEP_NOTE_PATH).exists()) {
            try {
                FileUtil.createFolders(SUMMERPALACE_FOOTSTEP_PATH + SUMMERPALACE_FOOTSTEP_NOTE_PATH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return SUMMERPALACE_FOOTSTEP_PATH + SUMMERPALACE_FOOTSTEP_NOTE_PATH;
    }

    public static int getScreenWidth() {
        return iScreenWidth;
    }

    public static int getScreenHeigth() {
        return iScreenHeight;

    }

    private static int iScreenWidth;
    private static int iScreenHeight;

    /**
     * Classifies by the shorter side: up to 240 is small, up to 320 middle, up to 900 (480+420)
     * large, and anything larger extra large. A 720x1280 screen gives 720, so large with HD
     * wallpaper; 1080x1920 gives 1080, so extra large. Font and icon sizes are then set from the
     * result.
     */
    public static void setScreen(int w, int h) {
        iScreenWidth = w;
        iScreenHeight = h;
        int iSmall = Math.min(w, h);
        if (iSmall <= SMALL_SCREEN_WIDTH) {
            SCREENTYPE_CURRENT = SCREENTYPE_SMALL;
            IMGWALL = IMGWALLLOW;
        } else if (iSmall <= MIDDLE_SCREEN_WIDTH) {
            SCREENTYPE_CURRENT = SCREENTYPE_MIDDLE;
            IMGWALL = IMGWALLMID;
        } else if (iSmall <= LARGE_SCREEN_WIDTH + 420) {
            SCREENTYPE_CURRENT = SCREENTYPE_LARGE;
            IMGWALL = IMGWALLHD;
        } else if (iSmall <= XLARGE_SCREEN_WIDTH) {
            SCREENTYPE_CURRENT = SCREENTYPE_XLARGE;
            IMGWALL = IMGWALLHD;
        } else {
            SCREENTYPE_CURRENT = SCREENTYPE_XLARGE;
            IMGWALL = IMGWALLHD;
        }
        setFontSize(SCREENTYPE_CURRENT);
        setOthers(SCREENTYPE_CURRENT);
    }

    public static void setFontSize(int iScreenTypeIn) {
        Log.v(TAG, "setFontSize() called ScreenType = " + iScreenTypeIn);
        // The switch reads SCREENTYPE_CURRENT, not the argument, which only appears in the log, so
        // the sizes follow whatever setScreen stored last. The middle and small classes get
        // identical values.
        switch (SCREENTYPE_CURRENT) {
            case 1:
                iFontTitle = 45;
                iFontSubTitle = 40;
                iFontText = 35;
                iFontButton = 35;
                iFontSmallButton = 20;
                break;
            case 2:
                iFontTitle = 28;
                iFontSubTitle = 24;
                iFontText = 20;
                iFontButton = 20;
                iFontSmallButton = 12;
                break;
            case 3:
                iFontTitle = 28;
                iFontSubTitle = 24;
                iFontText = 20;
                iFontButton = 20;
                iFontSmallButton = 16;
                break;
            case 4:
                iFontTitle = 28;
                iFontSubTitle = 24;
                iFontText = 20;
                iFontButton = 20;
                iFontSmallButton = 16;
                break;
            default:
                break;
        }
    }

    public static void setOthers(int iScreenTypeIn) {
        Log.v(TAG, "setFontSize() called ScreenType = " + iScreenTypeIn);
        // Works like setFontSize: SCREENTYPE_CURRENT selects the sizes, and the log text is the
        // same as setFontSize's. An unknown class gets 150 and 15 with a 100-pixel compass.
        switch (SCREENTYPE_CURRENT) {
            case 1:
                iConSize = 150;
                iConPadding = 15;
                iCompassSize = 150;
                break;
            case 2:
                iConSize = 150;
                iConPadding = 15;
                iCompassSize = 130;
                break;
            case 3:
                iConSize = 100;
                iConPadding = 10;
                iCompassSize = 50;
                break;
            case 4:
                iConSize = 80;
                iConPadding = 8;
                iCompassSize = 50;
                break;
            default:
                iConSize = 150;
                iConPadding = 15;
                iCompassSize = 100;
                break;
        }
    }

    public static String FormatDuration(int iSeconds) {
        // No zero padding is applied. 3725 s is 1 h, 2 min, 5 s and prints 1:2:5; 125 s prints
        // 2:5, because the hour part is dropped when it is zero.
        int iHour = iSeconds / 3600;
        int iMin = iSeconds % 3600 / 60;
        int iSec = iSeconds % 60;
        if (iHour > 0)
            return "" + iHour + ":" + iMin + ":" + iSec;
        else
            return "" + iMin + ":" + iSec;
    }

    // reads the hidden status_bar_height dimension id through reflection
    public static int getStatusBarHeight() {
        // Reads the status_bar_height field of the platform's internal dimension class through
        // reflection and converts it to a resource id. It then asks the app resources for that
        // id's pixel size; any failure is printed and 0 is returned.
        int iResult = 0;
        int iHeightId = 0;
        try {
            Class<?> cActivityThread = Class.forName("com.android.internal.R$dimen");
            Object objActivityThread = cActivityThread.newInstance();
            String iTmpStatusHeight = cActivityThread.getField("status_bar_height").get(objActivityThread).toString();
            iHeightId = DataLoad.getIntVal(iTmpStatusHeight);

            iResult = MyApp.getInstance().getApplicationContext().getResources().getDimensionPixelSize(iHeightId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iResult;
    }

    public static String getOnsitePath(String strFileTitleIn) {
        // Onsite folder named by the title, with a trailing separator. It is not created here.
        return SUMMERPALACE_ONSITE_PATH + strFileTitleIn + File.separator;
    }


    public static String getJson(ITourData iTourData, String strUuid, String strAuthorName, String strAuthorContact, String strOtherNote) {
        // Built with JSONObject, so every value is escaped. A JSONException is printed, and the
        // object built up to that point is still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", iTourData.getTourName());
            jsonObject.put("lat", iTourData.getTourLat());
            jsonObject.put("lng", iTourData.getTourLng());
            jsonObject.put("radius", iTourData.getTourRadius());
            jsonObject.put("id", iTourData.getId());
            jsonObject.put("type", iTourData.getTourType());
            jsonObject.put("desc", iTourData.getDesc());
            jsonObject.put("authorname", strAuthorName);
            jsonObject.put("authorcontact", strAuthorContact);
            jsonObject.put("othernote", strOtherNote);
            jsonObject.put("mobileid", strUuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static boolean isDebugObject(int id, int iOnlinePoiId) {
        // Selector 0 checks both lists; 1 checks only spots, meaning the 36084..36126 range and
        // the spot list; 2 checks only the scene list. Any other selector returns false. Example:
        // id 36100 is true with selector 1, and false with selector 2 unless it is in the scene
        // list.
        String strId = "|" + id + "|";

        if (iOnlinePoiId == 0 || iOnlinePoiId == 1) {
            if (id >= 36084 && id <= 36126) return true;
            if (strSpotExclusive.contains(strId)) return true;
        }

        if (iOnlinePoiId == 0 || iOnlinePoiId == 2) {
            if (strSceneExclusive.contains(strId)) return true;
        }

        return false;
    }

    // an encrypted file is decrypted into a temporary copy that is deleted afterwards
    public static List<String> getParameters(String strFilePath, String strKeyIn, boolean bEncrypt) {
        // Collects the value of every line that starts with key=, matched case-insensitively, in
        // file order. A missing file gives an empty list.
        List<String> listRet = new ArrayList<>();
        String strKey = strKeyIn.toLowerCase() + "=";
        boolean bFileExist = FileUtil.fileExist(strFilePath);
        if (bFileExist) {
            String strFileToUse = strFilePath;
            if (bEncrypt) {
                strFileToUse += ".temp";
                XMEnDecrypt.XMDecryptFile(strFilePath, strFileToUse);
            }
            List<String> listLine = FileUtil.readTxtArray(strFileToUse, "utf-8");
            for (int i = 0; i < listLine.size(); i++) {
                String strLine = listLine.get(i);
                // Only the match ignores case; the value after the key keeps its case. The line
                // Simulator_Type=GPS with key simulator_type yields GPS.
                if (strLine.toLowerCase().startsWith(strKey)) {
                    String strValue = strLine.substring(strKey.length());
                    listRet.add(strValue);
                }
            }
            if (bEncrypt) {
                // Deletes the decrypted copy so that only the encrypted file remains.
                FileUtil.delFile(strFileToUse);
            }
        }

        return listRet;
    }

    public static String getParameter(String strFilePath, String strKeyIn, boolean bEncrypt) {
        // Same scan as getParameters, but it stops at the first match and returns an empty string
        // when the key or the file is missing. Each call decrypts the whole file again, and the
        // path, key and value are logged to getParameter.txt.
        String strValue = "";
        String strKey = strKeyIn.toLowerCase() + "=";
        boolean bFileExist = FileUtil.fileExist(strFilePath);
        if (bFileExist) {
            String strFileToUse = strFilePath;
            if (bEncrypt) {
                strFileToUse += ".temp";
                XMEnDecrypt.XMDecryptFile(strFilePath, strFileToUse);
            }
            List<String> listLine = FileUtil.readTxtArray(strFileToUse, "utf-8");
            for (int i = 0; i < listLine.size(); i++) {
                String strLine = listLine.get(i);
                if (strLine.toLowerCase().startsWith(strKey)) {
                    strValue = strLine.substring(strKey.length());
                    break;
                }
            }
            if (bEncrypt) {
                FileUtil.delFile(strFileToUse);
            }
        }
        Loge("getParameter", "getParameter strFilePath=" + strFilePath);
        Loge("getParameter", "getParameter strKeyIn=" + strKeyIn + " strValue=" + strValue);
        return strValue;
    }

    public static String getDefaultLocationSimulatorPath() {
        // Plain-text override on external storage. The path is returned only if routeapp.txt
        // exists there.
        File externalPath = Environment.getExternalStorageDirectory();
        if (externalPath == null) return "";
        String strTestFilePath = externalPath.getAbsolutePath() + File.separator + SimulatorConfigName;
        if (FileUtil.fileExist(strTestFilePath)) {
            return strTestFilePath;
        }
        return "";
    }

    public static String getRouteLocationSimulatorPath() {
        // Lookup order: first the external-root file; otherwise, for app type 1, the route file in
        // the main scene's data folder; otherwise the asset copy written into the temp folder.
        // Whichever is chosen is returned only if it exists.
        String strRoutePath = getDefaultLocationSimulatorPath();

        if (strRoutePath.equals("")) {
            if (GlobalParam.getCurrentAppType() == 1) {
                strRoutePath = getDataRoutePath(GlobalParam.getInstance().getAppMainSceneId(), GlobalParam.getInstance().getAppMainSceneType());
            } else {
                strRoutePath = getRouteLocationTmpPath();
                AssetsUtil.copyAssetFile(SimulatorConfigName, strRoutePath);
                MyApp.saveLog("strRoutePath=" + strRoutePath, "GenLocationSimulator.log");
            }
        }
        if (FileUtil.fileExist(strRoutePath)) {
            return strRoutePath;
        }
        return "";
    }

    public static String getRouteLocationTmpPath() {
        if (!FileUtil.fileExist(SUMMERPALACE_TEMP_PATH)) {
            try {
                FileUtil.createFolders(SUMMERPALACE_TEMP_PATH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return SUMMERPALACE_TEMP_PATH + SimulatorConfigName;
    }

    public static GenLocationSimulator getLocationSimulator(String strCoordPath) {
        String strPath = strCoordPath;
        Log.e("getLocationSimulator", "strCoordPath= " + strCoordPath);
        // An empty path means the external-root file. That file is read as plain text and any
        // other path as encrypted, decided by comparing against getDefaultLocationSimulatorPath.
        if (strCoordPath.equals("")) {
            strPath = getDefaultLocationSimulatorPath();
        }
        boolean bEncrypt = true;
        if (strPath.equals(getDefaultLocationSimulatorPath())) {
            bEncrypt = false;
        }
        Log.e("getLocationSimulator", "path= " + strPath);
        if (FileUtil.fileExist(strPath)) {
            String strEnable = getParameter(strPath, "simulator_enable", bEncrypt);
            // simulator_enable 0 disables simulation and returns null; 2 means standstill only.
            // Any other value, including a missing key, runs normally.
            if (strEnable.equals("0")) return null;
            boolean bOnlyStandstill = strEnable.equals("2");

            String strAccuracy = getParameter(strPath, "simulator_accuracy", bEncrypt);
            // Defaults when a key is absent: accuracy 30, provider gps, speed 2 km/h, 10 km/h
            // inside a scene, and a 3-second interval.
            int iAccuracy = 30;
            if (!strAccuracy.equals("")) {
                iAccuracy = DataLoad.getIntVal(strAccuracy);
            }
            String strProvider = getParameter(strPath, "simulator_type", bEncrypt);
            if (strProvider.equals("")) strProvider = "gps";

            String strSpeed = getParameter(strPath, "simulator_speed", bEncrypt);
            int iSpeedKmH = 2;
            if (!strSpeed.equals("")) {
                iSpeedKmH = DataLoad.getIntVal(strSpeed);
            }
            String strSpeedInScene = getParameter(strPath, "simulator_speed_in_scene", bEncrypt);
            int iSpeedKmHInScene = 10;
            if (!strSpeedInScene.equals("")) {
                iSpeedKmHInScene = DataLoad.getIntVal(strSpeedInScene);
            }
            String strInterval = getParameter(strPath, "simulator_interval", bEncrypt);
            int iIntervalSec = 3;
            if (!strInterval.equals("")) {
                iIntervalSec = DataLoad.getIntVal(strInterval);
            }
            // Reading this file also overwrites the shared DefinitionAdvPara radius and spot limit
            // when those keys are present. The radius change affects getRadiusKm while no fence is
            // set.
            String defRadiusKmStr = getParameter(strPath, "defRadiusKm", bEncrypt);
            if (!defRadiusKmStr.equals("")) {
                DefinitionAdvPara.defRadiusKm = DataLoad.getIntVal(defRadiusKmStr);
                Log.e("getLocationSimulator", "set defRadiusKm to " + DefinitionAdvPara.defRadiusKm);
            }
            String maxSpotNumStr = getParameter(strPath, "maxSpotNum", bEncrypt);
            if (!maxSpotNumStr.equals("")) {
                DefinitionAdvPara.maxSpotNum = DataLoad.getIntVal(maxSpotNumStr);
                Log.e("getLocationSimulator", "set maxSpotNum to " + DefinitionAdvPara.maxSpotNum);
            }
            // gpstype selects the coordinate conversion that EvilTransform applies to every coord
            // point; the default is 0.
            int iGpsType = 0;
            String strGpsType = getParameter(strPath, "gpstype", bEncrypt);
            if (!strGpsType.equals("")) {
                iGpsType = DataLoad.getIntVal(strGpsType);
                Log.e("getLocationSimulator", "gpstype = " + iGpsType);
            }

            List<String> listCoordString = getParameters(strPath, "coord", bEncrypt);

            List<GeoCoordinate> listCoord = new ArrayList<>();
            for (int i = 0; i < listCoordString.size(); i++) {
                // Each coord value needs exactly four comma-separated fields, the third being
                // longitude and the fourth latitude; other lines are skipped. For example,
                // coord=1,Gate,109.5,18.25 gives latitude 18.25 and longitude 109.5. A non-numeric
                // field throws NumberFormatException out of this method.
                String[] strItem = listCoordString.get(i).split(",");
                Log.e("GenLocationSimulator", i + " " + strItem.length);
                if (strItem.length == 4) {
                    GeoCoordinate geoCoordinate = new GeoCoordinate();
                    strItem[0].equals("1");
                    geoCoordinate.setName(strItem[1]);

                    double dLatitude = Double.parseDouble(strItem[3]);
                    double dLongitude = Double.parseDouble(strItem[2]);

                    GeoCoordinate gcNew = EvilTransform.transformGps(dLatitude, dLongitude, iGpsType);
                    listCoord.add(gcNew);
                    Log.e("getParameter", "getParameter lat=" + dLatitude + " lng=" + dLongitude);
                }
            }
            GenLocationSimulator gls = new GenLocationSimulator(listCoord, iAccuracy, strProvider, iSpeedKmH, iSpeedKmHInScene, iIntervalSec, bOnlyStandstill,
                    iGpsType);
            return gls;
        }
        return null;
    }

    public static void setRouteAppParam(String strCoordPath) {
        // Reads only the radius and spot-limit keys, with the same path and encryption rules as
        // getLocationSimulator. This applies those settings without building a simulator.
        String strPath = strCoordPath;
        Log.e("getLocationSimulator", "strCoordPath= " + strCoordPath);
        if (strCoordPath.equals("")) {
            strPath = getDefaultLocationSimulatorPath();
        }
        boolean bEncrypt = true;
        if (strPath.equals(getDefaultLocationSimulatorPath())) {
            bEncrypt = false;
        }
        Log.e("getLocationSimulator", "path= " + strPath);
        if (FileUtil.fileExist(strPath)) {
            String defRadiusKmStr = getParameter(strPath, "defRadiusKm", bEncrypt);
            if (!defRadiusKmStr.equals("")) {
                DefinitionAdvPara.defRadiusKm = DataLoad.getIntVal(defRadiusKmStr);
                Log.e("getLocationSimulator", "set defRadiusKm to " + DefinitionAdvPara.defRadiusKm);
            }
            String maxSpotNumStr = getParameter(strPath, "maxSpotNum", bEncrypt);
            if (!maxSpotNumStr.equals("")) {
                DefinitionAdvPara.maxSpotNum = DataLoad.getIntVal(maxSpotNumStr);
                Log.e("getLocationSimulator", "set maxSpotNum to " + DefinitionAdvPara.maxSpotNum);
            }
        }
    }

    public static String initTestParameter() {
        // Reads config.txt at the external-storage root. Its presence turns debug on, address
        // replaces the base URL, dShiftLat and dShiftLng (both required, with -10000 meaning
        // absent) fix the original location, and fence sets the radius. Always returns null; a
        // non-numeric shift value throws NumberFormatException.
        File externalPath = Environment.getExternalStorageDirectory();
        if (externalPath == null) return null;
        String strTestFilePath = externalPath.getAbsolutePath() + File.separator + TestServerConfigName;
        if (FileUtil.fileExist(strTestFilePath)) {
            setDebugStatus(true);
            MyApp.saveLog("getTestServerAdd setdubug to true ", "configdata.txt");
        }

        String strServer = getTestParameter("address");
        if (!strServer.equals("")) {
            NetWorkTools.resetBaseUrl(strServer);
            MyApp.saveLog("getTestServerAdd NetWorkTools.resetBaseUrl " + strServer, "configdata.txt");
        }

        String strLng = getTestParameter("dShiftLng");
        double dLngTmp = -10000.0;
        if (!strLng.equals("")) {
            dLngTmp = Double.parseDouble(strLng);
            MyApp.saveLog("getTestServerAdd dShiftLng " + dLngTmp, "configdata.txt");
        }

        String strLat = getTestParameter("dShiftLat");
        double dLatTmp = -10000.0;
        if (!strLat.equals("")) {
            dLatTmp = Double.parseDouble(strLat);
            MyApp.saveLog("getTestServerAdd dShiftLat " + dLatTmp, "configdata.txt");
        }

        // setlocationOriginal still ignores these values when an original with two non-zero
        // coordinates is already stored.
        if (dLatTmp > -10000.0 && dLngTmp > -10000.0)
            setlocationOriginal(dLatTmp, dLngTmp);

        String strRadiusKm = getTestParameter("fence");
        if (!strRadiusKm.equals("")) {
            int iRadiusKm = DataLoad.getIntVal(strRadiusKm);
            setFenceRadiusKm(iRadiusKm);
            MyApp.saveLog("getTestServerAdd iRadiusKm" + iRadiusKm, "configdata.txt");
        }
        return null;
    }

    /**
     * Non-positive values are ignored, so this cannot return the fence to the default radius.
     */
    public static void setFenceRadiusKm(int iRadiusKm) {
        if (iRadiusKm > 0) {
            currRadioKm = iRadiusKm;
        }
    }

    public static int getRadiusKm() {
        if (currRadioKm == -1)
            return DefinitionAdvPara.defRadiusKm;
        return currRadioKm;
    }

    /**
     * Twice the radius, in metres: 3 km gives 6000.
     */
    public static int getCustomFenceRange() { //Range in meters
        return getRadiusKm() * 1000 * 2;
    }


    public static String getTestParameter(String strKeyIn) {
        File externalPath = Environment.getExternalStorageDirectory();
        if (externalPath == null) return "";
        String strTestFilePath = externalPath.getAbsolutePath() + File.separator + TestServerConfigName;
        if (!FileUtil.fileExist(strTestFilePath)) return "";
        File f = new File(strTestFilePath);
        if (!f.exists()) {
            return "";
        }
        String strKey = "";
        // The file is loaded into the process-wide system properties object, so its entries stay
        // there. The loop walks all system properties, matches names ignoring case and returns the
        // first match; a read error leaves the result empty.
        Properties props = System.getProperties();
        try {
            props.load(new FileInputStream(strTestFilePath));
            Enumeration en = props.propertyNames();

            while (en.hasMoreElements()) {
                String property = (String) en.nextElement();
                String value = props.getProperty(property);

                if (!property.startsWith("#")) {
                    if (property.equalsIgnoreCase(strKeyIn)) {
                        strKey = value;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strKey;
    }

    public static void createNoMedia(String strFolder) {
        // Adds a trailing separator when one is missing, then creates the .nomedia file only if it
        // does not exist yet.
        String strNoMediaPath = strFolder;
        if (!strNoMediaPath.endsWith(File.separator))
            strNoMediaPath += File.separator;

        strNoMediaPath += NoMediaFile;
        if (!FileUtil.fileExist(strNoMediaPath)) {
            try {
                FileUtil.createFile(strNoMediaPath, ".nomedia");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static String getSpeakHead() {
        return strSpeakHead;
    }

    public static void setSpeakHead(String head) {
        strSpeakHead = head;
    }

    public static String[] getStringArrayLang(String strKey, String strLang) {
        // Language 1 picks English and any other value picks Chinese; strLang must not be null. An
        // unknown key returns null.
        if (strKey.equals("strDirection")) {
            if (strLang.equals("1")) return strDirection_en;
            return strDirection_ch;
        }
        return null;
    }

    public static String getStringLang(String strKey, String strLang) {
        // Looks up by key, with language 1 meaning English and anything else Chinese. Unknown keys
        // return an empty string. strKey and strLang must not be null, because equals is called on
        // them.
        if (strKey.equals("str_txt_meter")) {
            if (strLang.equals("1")) return str_txt_meter_en;
            return str_txt_meter_ch;
        }
        if (strKey.equals("str_txt_meter_full")) {
            if (strLang.equals("1")) return str_txt_meter_en_full;
            return str_txt_meter_ch_full;
        }
        if (strKey.equals("str_txt_kilometer")) {
            if (strLang.equals("1")) return str_txt_kilometer_en;
            return str_txt_kilometer_ch;
        }
        if (strKey.equals("str_txt_kilometer_full")) {
            if (strLang.equals("1")) return str_txt_kilometer_en_full;
            return str_txt_kilometer_ch_full;
        }
        if (strKey.equals("str_txt_direction")) {
            if (strLang.equals("1")) return str_txt_direction_en;
            return str_txt_direction_ch;
        }
        if (strKey.equals("str_txt_direction_center")) {
            if (strLang.equals("1")) return str_txt_direction_en_center;
            return str_txt_direction_ch_center;
        }
        if (strKey.equals("str_txt_distance")) {
            if (strLang.equals("1")) return str_txt_distance_en;
            return str_txt_distance_ch;
        }
        if (strKey.equals("str_txt_distance_center")) {
            if (strLang.equals("1")) return str_txt_distance_en_center;
            return str_txt_distance_ch_center;
        }
        if (strKey.equals("txt_reach_spot")) {
            if (strLang.equals("1")) return txt_reach_spot_en;
            return txt_reach_spot_ch;
        }
        if (strKey.equals("txt_reach_scene")) {
            if (strLang.equals("1")) return txt_reach_scene_en;
            return txt_reach_scene_ch;
        }
        if (strKey.equals("txt_reach_city")) {
            if (strLang.equals("1")) return txt_reach_city_en;
            return txt_reach_city_ch;
        }
        if (strKey.equals("txt_out_city")) {
            if (strLang.equals("1")) return txt_out_city_en;
            return txt_out_city_ch;
        }
        if (strKey.equals("txt_in_city")) {
            if (strLang.equals("1")) return txt_in_city_en;
            return txt_in_city_ch;
        }
        if (strKey.equals("txt_in_city_simple")) {
            if (strLang.equals("1")) return txt_in_city_simple_en;
            return txt_in_city_simple_ch;
        }
        if (strKey.equals("txt_scene_outside")) {
            if (strLang.equals("1")) return txt_scene_outside_en;
            return txt_scene_outside_ch;
        }
        if (strKey.equals("txt_scene_inside")) {
            if (strLang.equals("1")) return txt_scene_inside_en;
            return txt_scene_inside_ch;
        }
        if (strKey.equals("txt_city_enter_city")) {
            if (strLang.equals("1")) return txt_city_enter_city_en;
            return txt_city_enter_city_ch;
        }
        return "";
    }

    public static void Loge(String strTag, String strMsg) {
        // Appends the message to a log file named after the tag; the tag getParameter writes
        // getParameter.txt.
        MyApp.saveLog(strMsg, strTag + ".txt");
    }

    public static String getBeaconAssetsPath() {
        String strRet = "beacon/" + getBeaconFileName();
        return strRet;
    }

    public static String getBeaconLocalPath() {
        // The beacon file is read from assets under beacon/ and stored locally directly under
        // SUMMERPALACE_PATH.
        String strRet = SUMMERPALACE_PATH + getBeaconFileName();
        return strRet;
    }

    public static String getBeaconFileName() {
        return "beacon.csv";
    }

    public static String getBeaconLocationPath() {
        return "beacon/beaconlocation.txt";
    }

    public static String getImageMapPath() {
        return "beacon/base_map.csv";
    }

    /**
     * Time of the previous WriteLog call, shared by all tags. It starts at 0, so the first call
     * reports milliseconds since the epoch.
     */
    static long lastCompTimer = 0;

    public static void WriteLog(String strTag, String strMsg) {
        long CurrTimer = System.currentTimeMillis();
        Log.e(strTag, strMsg + " timer=" + (CurrTimer - lastCompTimer));
        lastCompTimer = CurrTimer;
    }

    /**
     * Marker file under AUDIOTOUR_PATH that holds the package name of the guide pack marked as
     * current.
     */
    private static String strGuideControl = "guideflag";

    public static void setCurrentGuideControl() {
        setCurrentGuideControl(MyApp.getValueFromConfigAssets("languange_package"));
    }

    public static void setCurrentGuideControl(String strPackName) {
        // Deletes any existing marker, then writes the pack name. Write failures are only printed.
        String strFilePath = AUDIOTOUR_PATH + strGuideControl;
        if (FileUtil.fileExist(strFilePath)) {
            FileUtil.delFile(strFilePath);
        }
        try {
            FileUtil.createFile(strFilePath, strPackName, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 是否是当前指南包
    public static boolean isCurrentGuide() {
        // Returns false only when the marker exists, names a pack that checkPackInfo accepts, and
        // that name differs, ignoring case, from this app's package. A missing marker, an
        // unreadable or unaccepted name, or a match all return true. Newlines are stripped before
        // comparing.
        String strFilePath = AUDIOTOUR_PATH + strGuideControl;
        if (!FileUtil.fileExist(strFilePath))
            return true;

        String strTmp = "";
        try {
            strTmp = FileUtil.readTxt(strFilePath, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        strTmp = strTmp.replace("\n", "");
        if (!MyApp.getInstance().checkPackInfo(strTmp))
            return true;

        if (strTmp.equalsIgnoreCase(MyApp.getInstance().getPackageName()))
            return true;

        return false;
    }


    public static boolean isNewSpot(int iComplexId, int iTypeIn) {
        // New spots are type 3 with ids above 1000000, the range that getNewComplexId draws from.
        return (iTypeIn == 3 && iComplexId > 1000000);
    }

    // Path
    public static String AUDIOTOUR_DIR = "AudioTour";
    /**
     * Read once when the class loads. All paths below are built from it in declaration order, so
     * each field may use only fields declared above it.
     */
    public static String SD_PATH = Environment.getExternalStorageDirectory().toString() + File.separator;
    public static String AUDIOTOUR_PATH = SD_PATH + AUDIOTOUR_DIR + "/";
    public static String SUMMERPALACE_IMAGE_UPLOAD_PATH = AUDIOTOUR_PATH + "upload/";
    public static String MORESMALLPIC_PATH = AUDIOTOUR_PATH + "image/";
    public static String AUDIOTOUR_PATH_TEMP = AUDIOTOUR_PATH + "temp/";
    /**
     * Default root. setRoot replaces SUMMERPALACE_PATH and the fields it lists; fields it does not
     * list, such as the relative SUMMERPALACE_SPOT_THUMB_PATH, keep the values set here.
     */
    public static String SUMMERPALACE_PATH = AUDIOTOUR_PATH + "SummerPalace/";

    public static String ROUTE_SPLIT = "-";                         //Route id split
    public static final String paramObjectName = "t.log";
    public static String LOG_RECORD_FILE = SUMMERPALACE_PATH + "log";              //log file name
    /**
     * These start as bare names and become full paths under SUMMERPALACE_PATH once setRoot runs.
     */
    public static String INSTALLED_FILE = "installed.dat";    //file which record installed number
    public static String INSTALLED_FILE_OFFLINE = "offline.dat";
    public static String bugpath = "bug.log";
    public static int DOWNLOAD_THREAD_COUNTS = 5;
    public static String XunFeiAppId = "YOUR_XUNFEI_APP_ID";
    /**
     * Download folder for the speech service APK. getDownXunFeiPath builds the same folder again
     * from AUDIOTOUR_PATH.
     */
    public final static String DownFileName = AUDIOTOUR_PATH + "xfAPK/";
    private final static String DownApkFileName = DownFileName + FileName;
    public static String SUMMERPALACE_NAME = "SummerPalace/";
    public static String SUMMERPALACE_BRIEF_NAME = SUMMERPALACE_NAME + "yhy_brief/";
    public static String SUMMERPALACE_BRIEF_PATH = SUMMERPALACE_PATH + "yhy_brief/";
    public static String SUMMERPALACE_REPORT_PATH = SUMMERPALACE_PATH + DefinitionAdv.YHY_REPORT;
    public static String SUMMERPALACE_REPORT_NAME = SUMMERPALACE_NAME + DefinitionAdv.YHY_REPORT;
    public static String SUMMERPALACE_SPOT_PATH = SUMMERPALACE_PATH + "yhy_spots/";
    public static String SUMMERPALACE_SPOT_NAME = SUMMERPALACE_NAME + "yhy_spots/";
    public static String SUMMERPALACE_MAP_PATH = SUMMERPALACE_PATH + "yhy_map/";
    public static String SUMMERPALACE_MAP_NAME = SUMMERPALACE_NAME + "yhy_map/";
    /**
     * Relative paths that are meant to be joined to a root folder.
     */
    public static String SUMMERPALACE_SPOT_THUMB_PATH = "yhy_spots/thumb/";
    public static String SUMMERPALACE_SPOT_SMALL_PATH = "yhy_spots/small/";
    public static String SUMMERPALACE_SPOT_IMAGE_PATH = "yhy_spots/image/";
    public static String THUMB_PATH = "thumb/";
    public static String SUMMERPALACE_SPOT_WEBWELLFILL = "/local.html";
    public static String SUMMERPALACE_SPOT_IMAGES_FILE = "index.xml";
    public static String SUMMERPALACE_BRIEF_IMAGES_FILE = "index.xml";
    public static String SUMMERPALACE_BRIEF_FILE = "scene.html";
    public static String SUMMERPALACE_SPOT_FILE = "spot.xml";
    public static String SUMMERPALACE_SPOT_FILE_USER = "spot_user.xml";
    public static String SUMMERPALACE_SPOT_FILE_CORRECTION = "spot_correction.xml";
    public static String SUMMERPALACE_SPOT_BRIEF_FILE = "1.txt";
    public static String SUMMERPALACE_SPOT_TTS_BRIEF_FILE = "2.txt";
    public static String SUMMERPALACE_SPOT_BRIEF_AUDIO = "brief";
    public static String SUMMERPALACE_CAMERA_TMP = "camera.jpg";  //拍照的临时文件
    public static String SUMMERPALACE_SPOT_ICO = "index";
    public static String SUMMERPALACE_SPOT_ICO_2 = "icon";
    public static String SUMMERPALACE_AUTHOR_ICO = "author.png";   //作者 图标
    public static String SUMMERPALACE_AUTHOR_ICO_HTML = "head.jpg";
    public static String SUMMERPALACE_AUTHOR_FOLDER = "authorinformation"; //作者文件夹
    public static String SUMMERPALACE_SPLASH_MOHU = "mohu.png";
    public static String SUMMERPALACE_GUIDE_PATH = "guide/";
    public static String SUMMERPALACE_GUIDE_FILE = "guide.xml";
    public static String SUMMERPALACE_COMPLEX_FILE = "complex.xml";
    public static String SUMMERPALACE_SPOT_WEBOFFLINE = "/local_offline.html";
    public static String SUMMERPALACE_ONSITE_PATH = SUMMERPALACE_PATH + "yhy_onsite/";
    public static String SUMMERPALACE_ONSITE_NAME = SUMMERPALACE_NAME + "yhy_onsite/";
    public static String SUMMERPALACE_TEMP_PATH = SUMMERPALACE_PATH + "temp/";
    public static String SUMMERPALACE_MAP_BRIEF_FILE = "index.txt";
    public static String SUMMERPALACE_ROUTE_FILE = "route.txt";
    public static String SUMMERPALACE_TRACK_PATH = SUMMERPALACE_PATH + "yhy_track/";  //旅游轨迹路径
    public static String SUMMERPALACE_FOOTSTEP_PATH = SUMMERPALACE_PATH + "yhy_footstep/";  //足迹路径
    public static String SUMMERPALACE_FOOTSTEP_PIC_PATH = "pic/";  //足迹 图片
    public static String SUMMERPALACE_FOOTSTEP_RECORD_PATH = "record/";
    public static String SUMMERPALACE_FOOTSTEP_NOTE_PATH = "note/";  //足迹 说明
    public static String SUMMERPALACE_DATA_UPLOAD_PATH = SUMMERPALACE_PATH + "upload/";
    public static String SUMMERPALACE_AUTHOR_PATH = SUMMERPALACE_PATH + "authorinformation/";
    public static String SUMMERPALACE_TRACK_FILE = "myTrack.gpx";  //旅游轨迹文本文件
    public static String SUMMERPALACE_RAW_OTHERINFO_FILE = "otherinfo.txt";
    public static String SUMMERPALACE_RAW_OTHERINFO_FILE_RAW = "otherinforaw.txt";
    public static String SUMMERPALACE_RAW_RANGE_FILE = "rangeinfo.txt";
    public static String SUMMERPALACE_RAW_LOCATION_FILE = "locationinfo.txt";
    public static String SUMMERPALACE_RAW_NOTE_FILE = "noteinfo.txt";
    public static String SUMMERPALACE_RAW_IMAGE_FILE = "imageinfo.txt";
    public static String SUMMERPALACE_USER_RATE_FILE = "rate.txt";   // 用户评分文件
    public static String WEIXINABATRACTPIC_TMPPATH = SUMMERPALACE_PATH + "weixinpictmp/";
    public static String WEIXINABATRACTSAVE_PATH = SUMMERPALACE_PATH + "weixinabstartsave/";
    public static String WEIXINABATRACTSAVE_Name = "/index.xml";

    public static int BUFFER_SIZE = 1024 * 32; //缓冲区 32K

    // Update APK, ZIP file name

    public static String DOWNLOAD_PACK = "all.zip";

    /**
     * Archive names. DATA_EMBED_PACK_AUDIO is the last segment of the URL built by
     * getAudioDownUrl.
     */
    public static String DATA_EMBED_PACK = "data.zip";
    public static String DATA_SIMPLE_EMBED_PACK = "simple_data.zip";
    public static String DATA_EMBED_PACK2 = "data_gen.zip";

    public static String DATA_EMBED_PACK_AUDIO = "audio.zip";
    public static String DATA_EMBED_PACK_SPEAKER = "speaker.zip";

}
