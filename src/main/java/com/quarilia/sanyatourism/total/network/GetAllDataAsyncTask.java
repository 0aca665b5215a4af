/*
 * Loads the home-screen data for a month and the current location in the background, decodes the
 * JSON reply into typed lists, and hands one MainActivityDataReturn to a callback. onPreExecute
 * shows the progress bar. doInBackground builds the request from the shared location info, parses
 * the reply and stores the outcome in the mainActivityDataReturn field. onPostExecute passes that
 * field to the callback and hides the bar. fail() puts a failure-only status object in that field
 * when the status code is not 111 or the JSON cannot be parsed.
 */
package com.quarilia.sanyatourism.total.network;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.quarilia.sanyatourism.newmodule.objects.ContinentJSONObject;
import com.quarilia.sanyatourism.service.AmapWifiInfo;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.total.fragment.MainActivityDataReturn;
import com.quarilia.sanyatourism.total.model.DecodeJSONObject;
import com.quarilia.sanyatourism.total.model.ModelCityObject;
import com.quarilia.sanyatourism.total.model.RecommendObject;
import com.quarilia.sanyatourism.total.model.RouteObject;
import com.quarilia.sanyatourism.total.model.ThemePlayObject;
import com.quarilia.sanyatourism.total.model.TopRecommendObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllDataAsyncTask extends AsyncTask<Void, Integer, Integer> {

    private int month;
    private MainActivityDataReturn mainActivityDataReturn;
    private ServerConnectionReturn2 serverConnectionReturn;
    private ProgressBar progressBar;
    /**
     * Defaults to true when the three-argument constructor is used and is passed unchanged to
     * rmHome as its last argument.
     */
    private boolean useCache = true;

    public GetAllDataAsyncTask(int month, ServerConnectionReturn2 serverConnectionReturn, ProgressBar progressBar) {
        this.month = month;
        this.serverConnectionReturn = serverConnectionReturn;
        this.progressBar = progressBar;
    }

    /**
     * Same as the three-argument constructor, but the caller chooses the useCache value instead of
     * the default true.
     */
    public GetAllDataAsyncTask(int month, ServerConnectionReturn2 serverConnectionReturn, ProgressBar progressBar, boolean useCache) {
        this.month = month;
        this.serverConnectionReturn = serverConnectionReturn;
        this.progressBar = progressBar;
        this.useCache = useCache;
    }

        @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The bar is shown only if the task was not cancelled before it started.
        if(!isCancelled()) {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (!isCancelled()) {
            // The location is read once here, and its county, city, province and coordinates all
            // go into the request. The same object is then returned with the result.
            AmapWifiInfo amapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("GetAllDataAsyncTask doInBackground");

            long a;
            ConnectServerObject connectServerObject = new ConnectServerObject();
            a=System.currentTimeMillis();
            // The location key is county|city|province, each with spaces removed and lowercased;
            // for example "New Town", "Big City", "North Province" gives
            // "newtown|bigcity|northprovince". Latitude and longitude are sent as strings.
            IOStatusObject ioStatusObject = connectServerObject.rmHome(month, amapWifiInfo.getCountyName().replace(" ", "").toLowerCase() + "|" + amapWifiInfo.getCityName().replace(" ", "").toLowerCase() + "|" + amapWifiInfo.provinceName.replace(" ", "").toLowerCase(), amapWifiInfo.getLat() + "", amapWifiInfo.getLng() + "", useCache);
            Log.e("zzy", "GetAllDataAsyncTask rmHome=" + (System.currentTimeMillis() - a));
            MyApp.saveLog(" county and city 1 =  " + amapWifiInfo.getCountyName().replace(" ", "").toLowerCase() + "|" + amapWifiInfo.getCityName().replace(" ", "").toLowerCase() + "|" + amapWifiInfo.provinceName.toLowerCase(), "zzyout.log");

             a=System.currentTimeMillis();
            // 111: server request succeeded
            if (ioStatusObject.getStatus() == 111) {
                String result = ioStatusObject.getRaw();
                MyApp.saveLog(" raw =  " + result, "zzyout.log");

                try {
                    JSONObject mainObject = new JSONObject(result);
                    // getJSONArray throws JSONException if any of these six keys is missing or is
                    // not an array, so one absent section sends the whole reply to fail().
                    JSONArray homeJSONArray = mainObject.getJSONArray("home");
                    JSONArray sceneJSONArray = mainObject.getJSONArray("scene");
                    JSONArray cityJSONArray = mainObject.getJSONArray("city");
                    MyApp.saveLog(" county and city 2 =  "  + mainObject.getJSONArray("city"), "zzyout.log");

                    JSONArray sightJSONArray = mainObject.getJSONArray("subject");
                    JSONArray routeArray = mainObject.getJSONArray("routeline");
                    JSONArray voiceList = mainObject.getJSONArray("voicelist");
                    // isLocation is optional. Any exception while reading or saving it is
                    // swallowed, so parsing continues and the saved status is simply not updated.
                    try {
                        int isLocation = mainObject.getInt("isLocation");
                        Log.e("zhouxi", "isLocation:" + isLocation);

                        MyApp.getInstance().saveLastKnownLocationCityStatus(isLocation);
                    } catch (Exception e) {

                    }
                    List<TopRecommendObject> topRecommendObjectList = DecodeJSONObject.decodeTopRecommendObject(homeJSONArray);
                    List<RecommendObject> sceneObjectList = DecodeJSONObject.decodeRecommendObject(sceneJSONArray);
                    // initRecommendDatas is called only when the scene list is non-empty.
                    if(sceneObjectList.size() > 0){
                        Log.e("FenceTool", "GetAllDataAsyncTask ... ");
                        TourDataTool.initRecommendDatas(sceneObjectList);
                    }
                    List<ModelCityObject> modelCityObjectList = DecodeJSONObject.decodeCityObject(cityJSONArray);
                    List<ThemePlayObject> sightObjectList = DecodeJSONObject.decodeThemePlayObejct(sightJSONArray);
                    List<RouteObject> routeObjectList = DecodeJSONObject.decodeRouteObejct(routeArray);
                    List<ContinentJSONObject> continents = DecodeJSONObject.decodeContinentJSONObjects(voiceList);
                    // Flattens the voice list three levels deep (continent, its sub entries, their
                    // sub entries) and keeps the first max items in order. For example, with max 6
                    // and two second-level entries holding 4 and 5 children, 4 come from the first
                    // and 2 from the second.
                    List<CityOrCountryVoiceJSONObject> recommends = new ArrayList<CityOrCountryVoiceJSONObject>();
                    int max = 6;
                    int i_ = 0;
                    for(int i = 0; i < continents.size(); i ++){
                        ContinentJSONObject c = continents.get(i);
                        if(c.sub != null && c.sub.size() > 0){
                            for(int j = 0; j < c.sub.size(); j ++){
                                CityOrCountryVoiceJSONObject obj = c.sub.get(j);
                                if(obj.sub != null && obj.sub.size() > 0){
                                    // i_ counts items across all three loops. Reaching max stops
                                    // this innermost loop, and the outer loops keep running but
                                    // add nothing more.
                                    for(int k = 0; k < obj.sub.size() && i_ < max; k ++ ){
                                        recommends.add((CityOrCountryVoiceJSONObject) obj.sub.get(k));
                                        i_ ++;
                                        if(i_ == max){
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Three of the result lists are always passed empty.
                    mainActivityDataReturn = new MainActivityDataReturn(MainActivityDataReturn.STATUS_OK, topRecommendObjectList, sceneObjectList, modelCityObjectList, sightObjectList, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), routeObjectList, amapWifiInfo, recommends);
                } catch (JSONException e) {
                    e.printStackTrace();
                    fail();
                }
            } else {
                fail();
            }
        }
        // The return value carries nothing; the result reaches the UI thread through
        // mainActivityDataReturn.
        return null;
    }


    /**
     * Replaces the result with a status-only failure object, so the callback gets a STATUS_FAIL
     * result on a bad server status or a JSON error.
     */
    private void fail() {
        mainActivityDataReturn = new MainActivityDataReturn(MainActivityDataReturn.STATUS_FAIL);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // The callback and hiding the bar are skipped when the task was cancelled.
        if (!isCancelled()) {
            if (serverConnectionReturn != null)
                serverConnectionReturn.ServerConnectionReturn2(mainActivityDataReturn);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    }
}
