/*
 * Models one tour spot on top of TourDataBase. It resolves the on-disk paths of the spot's brief
 * text, TTS brief, audio, images, marker icons and text label, picking a per-id spot folder or an
 * onsite folder by isLocalSpot. It also serializes the spot to JSON and XML strings. Several path
 * getters have side effects: when an expected thumbnail, good-spot icon or label file is missing
 * they start a download or generation task and return a fallback, so a later call can find the
 * generated file. The brief text is cached lazily in sb, which is shared by the synchronized
 * getSpotContext and setSpotContext.
 */
package com.quarilia.sanyatourism.data;

import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Log;

import com.quarilia.sanyatourism.ForJson.SpotIndexForTypeSeriable;
import com.quarilia.sanyatourism.ForJson.SpotTypeClass;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.FileHandler;
import com.quarilia.sanyatourism.happytour.utils.MD5Util;
import com.quarilia.sanyatourism.runnable.CreateGoodSpotMarkerRunnable;
import com.quarilia.sanyatourism.runnable.CreateMarkerLableRunnable;
import com.quarilia.sanyatourism.runnable.ImageDownloadRunnable;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.total.model.SearchResultObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotPlace extends TourDataBase implements Serializable, Comparable<SpotPlace> {
    public int playmode = 1;
    private String debugName = "";
    public boolean isDelayedLoad = true;
    /**
     * Distance in metres. Location.distanceBetween fills it in updateDistance and getToDistNew;
     * setDistance and setToDist assign it directly.
     */
    private float distance = 0;
    /**
     * isDataComplete and the JSON/XML output compare or copy this string as is; the default "1"
     * makes the brief file required.
     */
    private String withtext = "1";//是否有文本属性
    private boolean isAlike = false;//是shifoyiyang
    private String onsiteName = "";
    /**
     * Selects the path scheme: true uses folders keyed by getId()/getTourId(), false uses the
     * folder named by onsiteName.
     */
    private boolean isLocalSpot = true;
    private int subType = 1;
    private static final long serialVersionUID = -6698333998587735262L;

    /**
     * Cached brief text. Empty means not loaded yet, and getSpotContext reads the brief file into
     * it on demand.
     */
    public StringBuffer sb = new StringBuffer();
    private String pinYinName = "";//名字的拼音
    private String pinHeadName = "";//名字的拼音首字母
    boolean playthistime = true;
    private boolean userspot = false;

    private int toAngle = 0;
    /**
     * Integer metres, truncated from the value given to setDistance or setToDist. updateDistance
     * and getToDistNew write only distance, not this field.
     */
    private int toDist = 0;

    /**
     * Both type ids are set to 3, the same value isDataComplete passes to DefinitionAdv.isNewSpot.
     */
    public SpotPlace() {
        super();
        object_type_id = 3;
        this.classType = 3;
    }


    /**
     * Returns true at once for spots DefinitionAdv reports as new. Otherwise each required file
     * must exist: the guide file when guide_num > 0, the complex file when complex_num > 0, and
     * the brief when withtext is "1". For example, guide_num 0, complex_num 2 and withtext "0"
     * check only the complex file.
     */
    public boolean isDataComplete() {
        //新增的景点直接视为完整
        if (DefinitionAdv.isNewSpot(complex_id, 3))
            return true;

        String filePath;

		/*景点的各种数据文件是否全部完整*/
        if (guide_num > 0) {
            // Guide and complex files sit in the getSpotPath folder built from getId(), whatever
            // isLocalSpot is; only the brief path depends on it.
            filePath = DefinitionAdv.getSpotPath(getId() + "") + DefinitionAdv.SUMMERPALACE_GUIDE_FILE;
            File guidFile = new File(filePath);
            if (!guidFile.exists()) {
                return false;
            }
        }

        if (complex_num > 0) {
            filePath = DefinitionAdv.getSpotPath(getId() + "") + DefinitionAdv.SUMMERPALACE_COMPLEX_FILE;
            File complexFile = new File(filePath);
            if (!complexFile.exists()) {
                return false;
            }
        }
        if (this.getWithtext().equalsIgnoreCase("1")) {
			/*简介文件*/
            filePath = getSpotBriefPath();
            File briefFile = new File(filePath);
            if (!briefFile.exists()) {
                return false;
            }
        }
        return true;
    }


    /**
     * Orders by score, highest first. If this spot scores 80 and o scores 90, the result is 1, so
     * this spot sorts after o.
     */
    @Override
    public int compareTo(SpotPlace o) {
        if (score_value < o.getTourScore()) {
            return 1;
        } else if (
                score_value == o.getTourScore()) {
            return 0;
        } else {
            return -1;
        }
    }


    public String getPinHeadName() {
        return pinHeadName;
    }

    /**
     * Normalizes null to "", so callers of getPinHeadName never see null.
     */
    public void setPinHeadName(String pinHead) {
        pinHeadName = pinHead;
        if (pinHeadName == null || pinHeadName.length() < 1) {
            pinHeadName = "";
        }
    }

    public boolean isPlaythistime() {
        return playthistime;
    }

    public void setPlaythistime(boolean playthistime) {
        this.playthistime = playthistime;
    }

    public String getDebugName() {
        return debugName;
    }

    /**
     * name must be non-null. CR/LF sequences are removed before trim, so "A\r\nB " becomes "AB".
     */
    public void setDebugName(String name) {
        debugName = name.replace("\r\n", "").replace("\n", "").replace("\r", "").trim();
    }

    public void setUserspot(boolean userspot) {
        this.userspot = userspot;
    }

    public boolean getUserspot() {
        return userspot;
    }

    /**
     * Measures from GlobalParam's last known lat/lng rather than a passed location, and always
     * reports success.
     */
    public boolean updateDistance() {
        GlobalParam param = GlobalParam.getInstance();
        double playServer_Lat = param.getLastLat();
        double playServer_Lng = param.getLastLng();
        float[] result = new float[1];
        Location.distanceBetween(playServer_Lat,
                playServer_Lng,
                latitude, longitude, result);
        distance = result[0];
        return true;
    }

    /**
     * Returns false and leaves distance unchanged when no location is given.
     */
    public boolean updateDistance(Location location) {
        if (location != null) {
            float[] result = new float[1];
            Location.distanceBetween(location.getLatitude(),
                    location.getLongitude(),
                    latitude, longitude, result);
            distance = result[0];
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps toDist in step by truncation: 12.9f gives toDist 12.
     */
    public void setDistance(float dist) {
        distance = dist;
        toDist = (int) dist;
    }

    public float getDistance() {
        return distance;
    }

    public void setWithtext(String with) {
        withtext = with;
    }

    public String getWithtext() {
        return withtext;
    }

    /**
     * 获取景点配图路径（xml）
     *
     * @return
     */
    public String getSpotXmlPath() {
        // Unlike the brief and guide paths, a "/" is inserted between the spot folder and the file
        // name.
        String path = DefinitionAdv.getSpotPath(getId() + "") +
                "/" + DefinitionAdv.SUMMERPALACE_SPOT_IMAGES_FILE;
        return path;
    }

    /**
     * For local spots the list starts with the images parsed from the spot's XML, then adds .jpg
     * files from the onsite folder named by getTourId(). For onsite spots it starts empty and
     * scans the folder named by onsiteName. Subdirectories are skipped. A missing folder makes
     * listFiles return null, so nothing is added.
     */
    @Override
    public List<String> getImageList() {
        List<String> imgList = new ArrayList<>();
        //景点在onsite
        String dirPath = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getOnsiteName() + File.separator;
        if(isLocalSpot) {
            imgList = FileHandler.parseImages(getSpotXmlPath(),"");
            // Replaces the onsite-name default, so local spots scan the folder matching
            // getOnsitePath().
            dirPath = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getTourId() + File.separator;
        }
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if(files != null) {
            for (final File file : files) {
                if (!file.isDirectory() && file.getName().endsWith(".jpg")) {
                    imgList.add(file.getAbsolutePath());
                }
            }
        }
        return imgList;
    }

    /**
     * 获取景点配图的路径
     *
     * @return
     */
    public String getSpotIconPath() {
        if (thumb_md5.length() == 32) {
            String path = DefinitionAdv.getThumbPath() + thumb_md5;
            File file = new File(path);
            if (!file.exists()) {
                ImageDownloadRunnable.startTask(this.getTourId(), thumb_md5, path);
            }
            return path;
        }

        //从景点目录内找这张图
        String dirPath = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getOnsiteName() + File.separator;

        if(isLocalSpot) {
            dirPath = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getTourId() + File.separator;
        }
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if(files != null) {
            for (final File file : files) {
                if (!file.isDirectory() && file.getName().endsWith(".jpg")) {
                    return file.getAbsolutePath();
                }
            }
        }
        return "";
    }

    /**
     * Same lookup as getSpotIconPath but in the small-image folder, and it never starts a
     * download, so the returned path may not exist.
     */
    public String getSmSpotIconPath() {
        if (thumb_md5.length() == 32) {
            return DefinitionAdv.getSSmPath() + thumb_md5;
        }
        //从景点目录内找这张图
        String dirPath = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getOnsiteName() + File.separator;
        if(isLocalSpot) {
            dirPath = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getTourId() + File.separator;
        }
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if(files != null) {
            for (final File file : files) {
                if (!file.isDirectory() && file.getName().endsWith(".jpg")) {
                    return file.getAbsolutePath();
                }
            }
        }
        return "";
    }

    /**
     * 获取景点简介的路径
     *
     * @return
     */
    public String getSpotBriefPath() {
        String filePath = "";
        if(isLocalSpot) {
            filePath = DefinitionAdv.getSpotPath(getId() + "") +
                    DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_FILE;
        }else {
            filePath = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getOnsiteName() + File.separator
                    + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_FILE;

            Log.e("test","getSpotBriefPath onsite Path：" + filePath);
        }
        return filePath;
    }

    /**
     * Mirrors getSpotBriefPath, with the TTS brief file name.
     */
    public String getSpotTtsBriefPath() {
        String filePath = "";
        if(isLocalSpot) {
            filePath = DefinitionAdv.getSpotPath(getId() + "") +
                    DefinitionAdv.SUMMERPALACE_SPOT_TTS_BRIEF_FILE;
        }else {
            filePath = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getOnsiteName() + File.separator
                    + DefinitionAdv.SUMMERPALACE_SPOT_TTS_BRIEF_FILE;

            Log.e("test","getSpotTtsBriefPath onsite Path：" + filePath);
        }
        return filePath;
    }

    /**
     * 获取TTS简介文本，文本过短时用景点简介代替
     *
     * @return
     */
    public String getSpotTtsBriefContext() {
        String value = "";
        String path = getSpotTtsBriefPath();
        File f = new File(path);
        if (f.exists()) {
            value = FileHandler.getFileContent(path);
        }
        if (value.length() < 10) {
            value = getSpotContext();
        }
        return value;
    }


    /**
     * 获取景点配音的路径
     *
     * @return
     */
    public String getSpotAudioPath() {
        // Built from getId() even for onsite spots, so it is independent of isLocalSpot.
        return DefinitionAdv.getAudioPath() + getId() + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
    }


    /**
     * 获取景点信息的json串
     *
     * @return
     */
    public String getJson() {
        String imgPath = getId() + "/index";
        File imgFile = new File(getSpotIconPath());
        File imgJpgFile = new File(getSpotIconPath() + ".jpg");
        if (!imgFile.exists() && !imgJpgFile.exists()) {
            imgPath = "0";//没有图
        }

        String audio = is_audio + "";
        if (MyApp.getInstance().getTtsService().IsTTSMode()) {
            if (this.getTourDataType() < 300) {
                audio = "1";
            }
        }
        SpotTypeClass.getInstance();
        String typeAndIcon = SpotIndexForTypeSeriable.getInstance().getSpotTypeMarkerIcon(this.getTourDataType());

        int useradded = userspot ? 1 : 0;
        String allCommaName = this.getTourName();
        int type = this.getTourDataType();

        JSONObject json = new JSONObject();
        try {
            json.put("name", this.getTourName());
            json.put("lat", this.getTourLat());
            json.put("lng", this.getTourLng());
            json.put("radius", this.getTourRadius());
            json.put("datatype", this.getTourDataType());
            json.put("parenttype", this.getParentType());
            json.put("parentid", this.getParentId());
            json.put("type", this.getTourType());
            json.put("id", this.getId());
            json.put("IsUser", useradded);
            json.put("audio", audio);
            json.put("text", this.getWithtext());
            json.put("Img", imgPath);
            json.put("icon", typeAndIcon.replace("\"", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 获取带作者信息的景点json串
     *
     * @param mobileId
     * @param authorName
     * @param authorContact
     * @param otherNote
     * @return json串
     */
    public String getJsonUpdate(String mobileId, String authorName, String authorContact, String otherNote) {
        String imgPath = getId() + "/index";
        File imgFile = new File(getSpotIconPath());
        File imgJpgFile = new File(getSpotIconPath() + ".jpg");
        if (!imgFile.exists() && !imgJpgFile.exists()) {
            imgPath = "0";//没有图
        }

        String audio = is_audio + "";
        if (MyApp.getInstance().getTtsService().IsTTSMode()) {
            if (this.getTourDataType() < 300) {
                audio = "1";
            }
        }
        SpotTypeClass.getInstance();
        String typeAndIcon = SpotIndexForTypeSeriable.getInstance().getSpotTypeMarkerIcon(this.getTourDataType());

        int useradded = userspot ? 1 : 0;
        String allCommaName = this.getTourName();
        int type = this.getTourDataType();

        JSONObject json = new JSONObject();
        try {
            json.put("name", this.getTourName());
            json.put("lat", this.getTourLat());
            json.put("lng", this.getTourLng());
            json.put("radius", this.getTourRadius());
            json.put("datatype", this.getTourDataType());
            json.put("parenttype", this.getParentType());
            json.put("parentid", this.getParentId());
            json.put("type", this.getTourType());
            json.put("id", this.getId());
            json.put("IsUser", useradded);
            json.put("audio", audio);
            json.put("text", this.getWithtext());
            json.put("Img", imgPath);
            json.put("icon", typeAndIcon.replace("\"", ""));
            json.put("authorname", authorName);
            json.put("authorcontact", authorContact);
            json.put("othernote", otherNote);
            json.put("mobileid", mobileId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 距离当前位置，该朝向多少度走
     *
     * @return
     */
    public int getToAngle() {
        return toAngle;
    }

    public void setToAngle(int angle) {
        toAngle = angle;
    }

    //实时获取
    public int getToDistNew() {
        if (GlobalParam.getInstance().locationReady_rough()) {
            double latitude = GlobalParam.getInstance().getLocationRough().getLatitude();
            double longitude = GlobalParam.getInstance().getLocationRough().getLongitude();
            float[] result = new float[1];
            Location.distanceBetween(latitude,
                    longitude, this.latitude, this.longitude, result);
            this.distance = result[0];
            return (int) this.distance;
        }
        return -1;
    }

    public int getToDist() {
        return toDist;
    }

    /**
     * Truncates for toDist and narrows to float for distance, so 15.7 gives toDist 15 and distance
     * 15.7f.
     */
    public void setToDist(double dist) {
        toDist = (int) dist;
        distance = (float) dist;
    }

    /**
     * Writes a fixed tag order inside <Spot> with CRLF line endings. folder is getId() here, while
     * getOutPutData writes complex_id.
     */
    public String getXML() {
        String txt = "";
        txt += "<Spot>\r\n";
        txt += addXML("name", this.getTourName());
        txt += addXML("folder", this.getId() + "");
        txt += addXML("longitude", this.getTourLng() + "");
        txt += addXML("latitude", this.getTourLat() + "");
        txt += addXML("radius", this.getTourRadius() + "");
        txt += addXML("type", this.getTourDataType() + "");
        txt += addXML("text", this.getWithtext() + "");
        txt += addXML("audio", this.is_audio + "");

        if (userspot)
            txt += addXML("userspot", "1");
        else
            txt += addXML("userspot", "0");
        txt += "</Spot>\r\n";
        return txt;
    }

    /**
     * Example: addXML("type", "5") returns "<type>5</type>\r\n".
     */
    public static String addXML(String no, String obj) {
        return "<" + no + ">" + obj + "</" + no + ">\r\n";
    }

    public String getPinYinName() {
        return pinYinName;
    }

    public void setPinYinName(String pinName) {
        pinYinName = pinName;
        if (pinYinName == null || pinYinName.length() < 1) {
            pinYinName = "";
        }
    }


    /**
     * 读取景点简介
     *
     * @return
     */
    public synchronized String getSpotContext() {
        String text = "";

        if (sb.length() < 1) {
            if(isLocalSpot) {
                sb.append(FileHandler.getFileContent(getSpotBriefPath()));
            }else {
                sb.append(FileHandler.getFileContentNoDecrypt(getSpotBriefPath()));
            }
        }
        if (sb.toString().equals("")) {
            if (desc.trim().equals("")) {
                text = getTourName() + "暂时没有描述信息";
                return text;
            }

            return desc;
        } else {
            return sb.toString();
        }
    }

    /**
     * 更新景点的文本
     *
     * @param brief 文本字符串
     */
    public synchronized void setSpotContext(String brief) {
        if (sb.length() > 1) {
            sb = new StringBuffer();
        }
        sb.append(brief);
    }


    /**
     * 获取景点子类型
     *
     * @return
     */
    public int getSubType() {
        return subType;
    }

    /**
     * 设置景点子类型
     *
     * @param subType
     */
    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }


    @Override
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }


    /**
     * Onsite spots keep getId(). Local spots add 200000, so id 37 gives 200037, the value used for
     * local onsite folders and background task ids.
     */
    @Override
    public int getTourId() {
        if (!isLocalSpot) {
            return getId();//onsite景点的id不加前缀
        }
        return 200000 + getId();
    }

    @Override
    public String getThumbPath() {
        return getSpotIconPath();
    }


    @Override
    public String getDesc() {
        return getSpotContext();
    }


    @Override
    public String getTtsBrief() {
        return getSpotTtsBriefContext();
    }


    /**
     * For thumb_md5 "abc" this gives "abc_icon"; the selected variant below gives "abc_icon_s".
     */
    public static String getGoodSpotIconName(String thumbMd5) {
        return thumbMd5 + "_icon";
    }

    public static String getSelectGoodSpotIconName(String thumbMd5) {
        return thumbMd5 + "_icon_s";
    }

    /**
     * Generated good-spot icons live in the spot folder keyed by complex_id, not by getId().
     */
    public String getGoodSpotIconPath() {
        return DefinitionAdv.getSpotPath("" + complex_id) + getGoodSpotIconName(thumb_md5);
    }

    public String getGoodSpotSelectIconPath() {
        return DefinitionAdv.getSpotPath("" + complex_id) + getSelectGoodSpotIconName(thumb_md5);
    }

    /**
     * 获取Marker所用的图标文件名称
     *
     * @return
     */
    public String getMarkerIconPath() {
        if (getTourScore() == 100) {
            String assetPath = getGoodSpotIconPath();
            File iconFile = new File(assetPath);
            if (iconFile.exists()) {
                return assetPath;
            } else {
                String imgPath = DefinitionAdv.getThumbPath() + thumb_md5;
                Log.e("map", "spot getMarkerIconPath " + imgPath);
                if (GlobalParam.getCurrentAppType() == 2) {
                    File imgFile = new File(imgPath);
                    if (!imgFile.exists()) {
                        imgPath = DefinitionAdv.getSSm2Path() + thumb_md5;
                    }
                }
                File imgFile = new File(imgPath);
                if (!imgFile.exists()) {
                    imgPath = getSmSpotIconPath();
                    imgFile = new File(imgPath);
                }
                if (imgFile.exists()) {
                    //只解码尺寸，检测图片是否有效
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imgPath, options); //此时返回的bitmap为null
                    if (options.outWidth > 0 && options.outHeight > 0) {
                         // Mode 0 builds the normal icon; getMarkerSelectIconPath passes 1 for the
                         // selected one.
                         CreateGoodSpotMarkerRunnable.startTask(getTourId(),imgPath, assetPath, 0, complex_num);
                    }
                } else {
                    //异步下载
                    ImageDownloadRunnable.startTask(getTourId(), thumb_md5, imgPath, 6);
                }
                return DefinitionAdv.getSpotCoodDefPath("spot_good");
            }
        } else {
            String typeAndIcon = SpotIndexForTypeSeriable.getInstance().getSpotTypeMarkerIcon(this.getTourDataType());
            return DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + typeAndIcon;
        }
    }

    /**
     * 获取Marker 选中时所用的 图标
     *
     * @return
     */
    public String getMarkerSelectIconPath() {
        if (getTourScore() == 100) {
            String assetPath = getGoodSpotSelectIconPath();
            File iconFile = new File(assetPath);
            if (iconFile.exists()) {
                return assetPath;
            } else {
                String imgPath = DefinitionAdv.getThumbPath() + thumb_md5;
                if (GlobalParam.getCurrentAppType() == 2) {
                    File imgFile = new File(imgPath);
                    if (!imgFile.exists()) {
                        imgPath = DefinitionAdv.getSSm2Path() + thumb_md5;
                    }
                }
                // The image checked and passed to the task is the one getSmSpotIconPath returns.
                imgPath = getSmSpotIconPath();
                File imgFile = new File(imgPath);
                if (imgFile.exists()) {
                    //只解码尺寸，检测图片是否有效
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imgPath, options); //此时返回的bitmap为null
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        CreateGoodSpotMarkerRunnable.startTask(getTourId(),imgPath, assetPath, 1, complex_num);
                    }

                } else {
                    ImageDownloadRunnable.startTask(getTourId(), thumb_md5, imgPath, 6);
                }
                return DefinitionAdv.getSpotCoodDefPath("spot_good_select");
            }
        } else {
            return DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + "sign_play";
        }
    }


    /**
     * 获取景点文字标签
     *
     * @return
     */
    @Override
    public String getLabelPath() {
        if ((tour_data_type > 0 && tour_data_type < 100) || score_value == 100) {
            String spotTextPath = DefinitionAdv.getSpotMapTextIconPath() + getId();
            if (!isLocalSpot) {
                String spotName = getTourName() + getOnsiteName();
                spotTextPath = DefinitionAdv.getSpotMapTextIconPath() + MD5Util.getStringMd5(spotName);
            }
            File iconFile = new File(spotTextPath);
            if (iconFile.exists())//拼接的文字标签
            {
                return spotTextPath;
            } else {//异步拼接文字标签
                CreateMarkerLableRunnable.startTask(getTourId(), getTourName(), spotTextPath, this.isAudioFlag());
            }
        }
        return "";
    }

    public boolean isAlike() {
        return isAlike;
    }

    public void setAlike(boolean isAlike) {
        this.isAlike = isAlike;
    }

    /**
     * 获取景点归属的景区
     *
     * @return
     */
    public String getOnsiteName() {
        return onsiteName;
    }

    /**
     * 设置景点归属的景区
     *
     * @param onsiteName
     */
    public void setOnsiteName(String onsiteName) {
        this.onsiteName = onsiteName;
    }

    /**
     * 景点所在onsite路径
     *
     * @return
     */
    public String getOnsitePath() {
        String path = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getTourId() + File.separator;
        if(!isLocalSpot) {
            path = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + onsiteName + File.separator;
        }
        return path;
    }

    /**
     * 是否本地景点
     *
     * @return
     */
    public boolean isLocalSpot() {
        return isLocalSpot;
    }

    public void setLocalSpot(boolean localSpot) {
        isLocalSpot = localSpot;
    }

    @Override
    public String getIconPath() {
        String refPath = getMarkerIconPath();
        Log.e("DDFF","Spot getIconPath" + refPath);
        return refPath;
    }

    @Override
    public String getSelectIconPath() {
        return getMarkerSelectIconPath();
    }

    /**
     * Needs both is_play == 1 and a data type below 100.
     */
    @Override
    public boolean isPlay() {
        if(this.is_play == 1 && this.getTourDataType() < 100)
            return true;
        return false;
    }

    /**
     * 真人声音文件是否需要下载
     *
     * @return
     */

    @Override
    public boolean isAudioZipNeedDownload() {
        if (this.isAudioFlag() && !new File(getSpotAudioPath()).exists()) {
            Log.e("trueVoice", "景点需要下载真人： " + getTourName() + " " + getId() + " " + is_audio);
            return true;
        } else {
             return false;
        }
    }


    /**
     * 获取真人声音的ITourData List
     *
     * @return
     */

    @Override
    public List<ITourData> getTrueVoiceList() {
        if (this.isAudioZipNeedDownload()) {
            trueVoiceList.clear();
            trueVoiceList.add(this);
        }
        return trueVoiceList;
    }

    /**
     * 景点自身，和子项
     *
     * @return
     */

    @Override
    public List<SearchResultObject> readSearchBank() {
        List<SearchResultObject> resolutionList = new ArrayList<SearchResultObject>();
        SearchResultObject item = TourDataTool.getSearchResultObject(this);
        if (item != null) {
            resolutionList.add(item); //搜索添加自身
        }

        if (this.getComplexNum() > 0) {
            for (int i = 0; i < complexList.size(); i++) {
                ComplexObject comitem = complexList.get(i);
                SearchResultObject itemSr = TourDataTool.getSearchResultObject(this, comitem);
                if (itemSr != null) {
                    resolutionList.add(itemSr);
                }
            }
        }
        return resolutionList;
    }

    /**
     * Tags appear in a fixed order with "\n" endings; folder is complex_id, and key names such as
     * "scroe" are written exactly as spelled.
     */
    public String getOutPutData() {
        String str = "";
        str = str + getXml("name", name);
        str = str + getXml("name_en", name_en);
        str = str + getXml("parent_id", this.getParentId() + "");
        str = str + getXml("parent_type", this.getParentType() + "");
        str = str + getXml("audio_head", audio_head + "");
        str = str + getXml("guide_num", this.guide_num + "");
        str = str + getXml("lang_type_id", "0");
        str = str + getXml("folder", complex_id + "");
        str = str + getXml("longitude", longitude + "");
        str = str + getXml("latitude", latitude + "");
        str = str + getXml("radius", radius + "");
        str = str + getXml("type", tour_data_type + "");
        str = str + getXml("scroe", score_value + "");
        str = str + getXml("is_play", is_play + "");
        str = str + getXml("maxz", maxZoom + "");
        str = str + getXml("minz", minZoom + "");
        str = str + getXml("level", mapLevel + "");
        str = str + getXml("speak", speaker + "");
        str = str + getXml("Param", "");
        str = str + getXml("audio", is_audio + "");
        str = str + getXml("audio_md5", audio_md5 + "");
        str = str + getXml("text", withtext + "");

        str = str + getXml("complex_num", complex_num + "");
        str = str + getXml("desc", "name");
        str = str + getXml("thumb", thumb_md5);
        str = "<Spot>" + str + "</Spot>";
        return str + "\n";
    }

    private String getXml(String xml, String name) {
        return "<" + xml + ">" + name + "</" + xml + ">\n";
    }

    /**
     * A null point or a coordinate of magnitude 999 returns false. A valid extendRange decides
     * alone. Otherwise the point is inside when the distance is non-zero and at most the radius:
     * with radius 50, 30 gives true, 60 gives false, and 0 gives false.
     */
    @Override
    public boolean inScene(GeoCoordinate gpspoint) {
        if (gpspoint == null)
            return false;
        //无效点
        if (Math.abs(latitude) == 999 ||
                Math.abs(longitude) == 999)
            return false;
        if (extendRange.isValid()) {
            return extendRange.inScene(gpspoint);
        }
        int dist = getToSelfDistance(gpspoint.getLatitude(), gpspoint.getLongitude());
        if (dist != 0 && dist <= getTourRadius())
            return true;
        else
            return false;
    }

    /**
     * 景点clone
     * @param spot
     */
    public void clone(SpotPlace spot) {
        this.name = spot.name;
        this.name_en = spot.name_en;
        this.complex_id = spot.complex_id;
        this.longitude = spot.longitude;
        this.latitude = spot.latitude;
        this.setTourRadius(spot.getTourRadius());
        this.tour_data_type = spot.tour_data_type;
        this.score_value = spot.score_value;
        this.is_play = spot.is_play;
        this.is_audio = spot.is_audio;
        this.setTourSpeaker(spot.getTourSpeaker());
        this.audio_md5 = spot.audio_md5;
        this.thumb_md5 = spot.thumb_md5;
        this.setWithtext(spot.getWithtext());
        this.setParentId(spot.getParentId());
        this.setParentType(spot.getParentType());
        this.guide_num = spot.guide_num;
        this.desc = spot.desc;
        this.sub_desc = spot.sub_desc;
        this.minZoom = spot.minZoom;
        this.mapLevel = spot.mapLevel;
        this.audio_head = spot.audio_head;
        this.complex_num = spot.complex_num;
        this.complex_num_total = spot.complex_num_total;
        this.audio_duration = spot.audio_duration;
    }
}
