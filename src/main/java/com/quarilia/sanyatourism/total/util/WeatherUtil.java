/*
 * Looks up the weather for a latitude/longitude pair with two AMap web API requests run on a
 * background thread. startGetWeather starts a new thread whose run calls getCityCode. That method
 * reverse-geocodes the point to an adcode, then queries weather for that code. It passes the raw
 * response text to the listener, and any failed status or missing adcode triggers
 * onGetWeatherFailed. Callbacks fire on the worker thread, so the listener should be set before
 * startGetWeather. The API key is read once from manifest meta-data and cached in a static field
 * shared by all instances.
 */
package com.quarilia.sanyatourism.total.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取天气
 */
public class WeatherUtil implements Runnable{

    private double lat;
    private double lng;
    /**
     * Loaded lazily by getKey; it stays null after a failed lookup, so the next call tries again.
     */
    private static String key;
    /**
     * Optional; when it is null, both success and failure results are dropped.
     */
    private WeatherUtilInterface weatherUtilInterface;

    public WeatherUtil(double lat, double lng){
        this.lat = lat;
        this.lng = lng;
    }

    public void setWeatherUtilInterface(WeatherUtilInterface weatherUtilInterface) {
        this.weatherUtilInterface = weatherUtilInterface;
    }

    /**
     * Each call starts a separate thread, so calling it twice runs two independent lookups against
     * the same listener.
     */
    public void startGetWeather(){
        new Thread(this).start();
    }

    private void getCityCode() {
        ConnectServerObject mConnectServerObject = new ConnectServerObject();
        IOStatusObject ios = mConnectServerObject.common(getGeoCodeString(), false, true);
        // Status 111 is the only value treated as success; any other status ends in error().
        if(ios.getStatus() == 111){//请求成功，开始解析
            String rawData = ios.getRaw();
            String cityCode = getCityCodeFromJSON(rawData);
            // Null means the geocode JSON lacked the expected path or did not parse.
            if (cityCode != null){
                ios = mConnectServerObject.common(getWeatherQueryUrlString(cityCode), false, true);

                if(ios.getStatus() == 111){

                    String weaInfo = ios.getRaw();
                    // The weather response is passed through as raw text, unparsed.
                    if (weatherUtilInterface != null){
                        weatherUtilInterface.onGetWeatherSuccess(weaInfo);
                    }
                }else {
                    error();
                }
            }else {
                error();
            }
        }else{
            error();
        }
    }

    @Override
    public void run() {
        getCityCode();
    }

    private String getGeoCodeString(){

        // The location parameter puts longitude before latitude, so lat 18.25, lng 109.5 becomes
        // location=109.5,18.25.
        return "http://restapi.amap.com/v3/geocode/regeo?" +
                "key=" + getKey() +
                "&location=" + String.valueOf(lng) + "," + String.valueOf(lat) +
                "&radius=1000&extensions=all&batch=false&roadlevel=0";
    }

    private String getWeatherQueryUrlString(String cityCode){

        return "http://restapi.amap.com/v3/weather/weatherInfo?city="+ cityCode +"&key=" + getKey();
    }

    /**
     * Reads the "gaodewebkey" meta-data entry on first use. If the package lookup fails, the stack
     * trace is printed and null is returned.
     */
    private String getKey(){
        if (key == null){
            PackageManager packageManager = MyApp.getInstance().getPackageManager();
            String packageName = MyApp.getInstance().getPackageName();
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                key = appInfo.metaData.getString("gaodewebkey");

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return key;
    }

    /**
     * Walks regeocode, then addressComponent, then adcode. A JSONException from a missing key or a
     * wrong type is caught, and null is returned instead.
     */
    private String getCityCodeFromJSON(String geoDataString){
        String cityCode = null;
        try {
            JSONObject jsonRoot = new JSONObject(geoDataString);
            JSONObject regeoCode = jsonRoot.getJSONObject("regeocode");
            JSONObject addressComponent = regeoCode.getJSONObject("addressComponent");
            cityCode = addressComponent.getString("adcode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cityCode;
    }

    /**
     * Shared by the three failure branches in getCityCode.
     */
    private void error(){
        if (weatherUtilInterface != null){
            weatherUtilInterface.onGetWeatherFailed();
        }
    }

    /**
     * Along the paths in getCityCode, each run with a listener set ends in exactly one of these
     * calls.
     */
    public interface WeatherUtilInterface{
        void onGetWeatherSuccess(String rawData);
        void onGetWeatherFailed();
    }
}
