/*
 * Fetches the list of downloadable audio packages on a background thread, reduces it to what the
 * current app should offer, and reports either the list or a failure on the main thread.
 * doInBackground decodes each server entry into a DownloadDataPackageObject and fills
 * downloadDataPackageObjects. onPostExecute reads that field after the worker thread has finished
 * writing it. For a single-edition app the list is narrowed to the main tour's city or scene.
 * Otherwise the package nearest the rough location is moved to the front, and when showAllObjects
 * is set, each package is followed by its audio-bearing sub-packages.
 */
package com.quarilia.sanyatourism.total.network;

import android.os.AsyncTask;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.CityObject;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SceneObject;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.LocalLocationService;
import com.quarilia.sanyatourism.total.model.DecodeJSONObject;
import com.quarilia.sanyatourism.total.model.DownloadDataPackageObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GetTrueManListAsyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * Result list; it stays null unless the server status is 111, and onPostExecute treats null
     * the same as an empty list, as a failure.
     */
    private List<DownloadDataPackageObject> downloadDataPackageObjects;
    private OnDataGetListener onDataGetListener;
    private boolean usecache;
    /**
     * When true, the output places each kept package directly before its sub-packages; when false,
     * the reordered top-level list is returned as decoded.
     */
    private boolean showAllObjects = false;

    public GetTrueManListAsyncTask(OnDataGetListener onDataGetListener, boolean usecache, boolean showAllObjects) {
        this.onDataGetListener = onDataGetListener;
        this.usecache = usecache;
        this.showAllObjects = showAllObjects;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ConnectServerObject connectServerObject = new ConnectServerObject();
        IOStatusObject ioStatusObject = connectServerObject.audiodowninfo(usecache);
        // 111: server request succeeded
        if (ioStatusObject.getStatus() == 111) {
            try {
                // Created before parsing starts, so in the single-edition path any entries added
                // before a JSONException stay in the list and can still be reported through
                // onDataGet.
                downloadDataPackageObjects = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(ioStatusObject.getRaw());


                List<DownloadDataPackageObject> return_temp = new ArrayList<>();
                MyApp.saveLog("datadownload doInBackground ", "DataDownloadPopupWindow.log");
                // Together with ciId and sceneId, identifies the main tour: ciId is set for a city
                // and sceneId for a scene. All three stay -1 if no main tour data is found or it
                // is neither type.
                int iType = -1;
                int ciId = -1;
                int sceneId = -1;
                // Index into return_temp of the package nearest the user; it stays -1 in
                // single-edition mode or when there is no location, so no reordering happens.
                int iPosition = -1;
                boolean isCity = false;
                // app type 1: single-edition app
                if (GlobalParam.getCurrentAppType() == 1) {
                    MyApp.saveLog("datadownload doInBackgroun 单行本", "DataDownloadPopupWindow.log");
                    ITourData iTourData = MyApp.getInstance().getMainTourData("GetTrueManListAsyncTask");
                    if (iTourData != null) {
                        MyApp.saveLog("getMainTourData  getName=" + iTourData.getTourName() + " getId=" + iTourData.getTourId() + " getType=" + iTourData.getTourType(), "DataDownloadPopupWindow.log");
                        if (iTourData instanceof CityObject) {
                            CityObject cityObject = (CityObject) iTourData;
                            iType = cityObject.getTourType();
                            ciId = cityObject.getId();
                            isCity = true;
                        } else if (iTourData instanceof SceneObject) {
                            SceneObject sceneObject = (SceneObject) iTourData;
                            iType = sceneObject.getTourType();
                            sceneId = sceneObject.getId();
                            isCity = false;
                        }
                        MyApp.saveLog("getMainTourData out  getName=" + iTourData.getTourName() + " iType=" + iType + " iId=" + (isCity ? ciId : sceneId), "DataDownloadPopupWindow.log");
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONArray array = new JSONArray();
                        // Each element is wrapped in its own one-element array because the decoder
                        // is called with a JSONArray.
                        array.put(jsonArray.getJSONObject(i));
                        DownloadDataPackageObject downloadDataPackageObject = DecodeJSONObject.getDownloadDataPackageObject(array);
                        // Only top-level packages with a non-null sub list and a positive audio
                        // size are examined, in both the city and the scene case, so a scene is
                        // found only under a parent that itself has audio.
                        if (downloadDataPackageObject.getSub() != null) {
                            MyApp.saveLog("doInBackground started i=" + i, "DataDownloadPopupWindow.log");
                            if (downloadDataPackageObject.getAudiosize() > 0) {
                                MyApp.saveLog("City i=" + i + " getName=" + downloadDataPackageObject.getName() + " getId=" + downloadDataPackageObject.getId() + " getType=" + downloadDataPackageObject.getType(), "DataDownloadPopupWindow.log");
                                if (isCity) {
                                    //单个城市情况
                                    if (downloadDataPackageObject.getId() == ciId && downloadDataPackageObject.getType() == iType) {
                                        downloadDataPackageObjects.add(downloadDataPackageObject);
                                        List<DownloadDataPackageObject> sub = downloadDataPackageObject.getSub();

                                        for (int j = 0; j < sub.size(); j++) {
                                            DownloadDataPackageObject downloadDataPackageObject1 = sub.get(j);
                                            if (downloadDataPackageObject1.getAudiosize() > 0) {
                                                downloadDataPackageObjects.add(downloadDataPackageObject1);
                                            }
                                            MyApp.saveLog("scene j=" + j + " getName=" + downloadDataPackageObject1.getName() + " getId=" + downloadDataPackageObject1.getId() + " getType=" + downloadDataPackageObject1.getType(), "DataDownloadPopupWindow.log");

                                        }
                                    }
                                } else {
                                    //单个景点情况
                                    List<DownloadDataPackageObject> sub = downloadDataPackageObject.getSub();
                                    for (int j = 0; j < sub.size(); j++) {
                                        DownloadDataPackageObject downloadDataPackageObject1 = sub.get(j);
                                        // Every qualifying parent's sub list is searched, so the
                                        // scene is added once for each parent that lists it with
                                        // the same id and type.
                                        if (downloadDataPackageObject1.getId() == sceneId && downloadDataPackageObject1.getType() == iType) {
                                            downloadDataPackageObjects.add(downloadDataPackageObject1);
                                        }
                                        MyApp.saveLog("scene j=" + j + " getName=" + downloadDataPackageObject1.getName() + " getId=" + downloadDataPackageObject1.getId() + " getType=" + downloadDataPackageObject1.getType(), "DataDownloadPopupWindow.log");
                                    }


                                }


                            }
                        }
                    }
                } else {

                    GeoCoordinate geoCoordinate = GlobalParam.getInstance().getLocationRough();
                    // A latitude or longitude within 0.01 of zero counts as no location fix, so
                    // packages keep server order and none is moved to the front.
                    if (Math.abs(geoCoordinate.getLatitude()) < 0.01 || Math.abs(geoCoordinate.getLongitude()) < 0.01) {
                        MyApp.saveLog("doInBackground started ", "DataDownloadPopupWindow.log");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONArray array = new JSONArray();
                            array.put(jsonArray.getJSONObject(i));
                            DownloadDataPackageObject downloadDataPackageObject = DecodeJSONObject.getDownloadDataPackageObject(array);
                            MyApp.saveLog("doInBackground started i=" + i, "DataDownloadPopupWindow.log");
                            return_temp.add(downloadDataPackageObject);
                        }
                    } else {


                        MyApp.saveLog("doInBackground started ", "DataDownloadPopupWindow.log");
                        // Smallest truncated distance seen so far, kept in step with iPosition.
                        int f = -1;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONArray array = new JSONArray();
                            array.put(jsonArray.getJSONObject(i));
                            DownloadDataPackageObject downloadDataPackageObject = DecodeJSONObject.getDownloadDataPackageObject(array);
                            MyApp.saveLog("doInBackground started i=" + i + "　" + downloadDataPackageObject.getAudiosize(), "DataDownloadPopupWindow.log");
                            return_temp.add(downloadDataPackageObject);
                            double distance = LocalLocationService.compDist(downloadDataPackageObject.getLat(), downloadDataPackageObject.getLng(), geoCoordinate.getLatitude(), geoCoordinate.getLongitude());
                            int dis = (int) distance;
                            MyApp.saveLog("i=" + return_temp.size() + " " + downloadDataPackageObject.getName() + " " + dis, "DataDownloadPopupWindow.log");

                            // The first package sets the starting minimum, and later ones replace
                            // it only when strictly closer, so ties keep the earliest. For
                            // truncated distances 50, 20, 20 the chosen iPosition is 1.
                            if (iPosition < 0) {
                                iPosition = return_temp.size() - 1;
                                f = dis;
                            } else {
                                if (dis < f) {
                                    iPosition = return_temp.size() - 1;
                                    f = dis;
                                }

                            }
                        }

                        MyApp.saveLog("iPosition=" + iPosition, "DataDownloadPopupWindow.log");


                    }

                    if (iPosition >= 0) {

                        //最近的离线包城市排到第一位
                        MyApp.saveLog("iPosition=" + iPosition + " removed", "DataDownloadPopupWindow.log");
                        // Removing the package and inserting it at index 0 moves the nearest one
                        // to the front while the others keep their relative order: A, B, C with B
                        // nearest becomes B, A, C.
                        DownloadDataPackageObject downloadDataPackageObject = return_temp.get(iPosition);
                        return_temp.remove(iPosition);
                        return_temp.add(0, downloadDataPackageObject);

                    }

                    if (showAllObjects) {

                        for (int i = 0; i < return_temp.size(); i++) {

                            DownloadDataPackageObject downloadDataPackageObject = return_temp.get(i);
                            MyApp.saveLog("final i=" + i + " " + downloadDataPackageObject.getName(), "DataDownloadPopupWindow.log");

                            List<DownloadDataPackageObject> sub = downloadDataPackageObject.getSub();
                            // Every top-level entry gets object type 0 before filtering, including
                            // entries that are later left out.
                            downloadDataPackageObject.setObjectType(0);
                            if (sub != null && sub.size() > 0) {
                                // Iterating backwards lets sub.remove(j) delete entries without
                                // skipping the next one. Only negative audio sizes are removed, so
                                // sub-packages with size 0 stay.
                                for (int j = sub.size() - 1; j >= 0; j--) {
                                    DownloadDataPackageObject downloadDataPackageObject1 = sub.get(j);
                                    MyApp.saveLog("j=" + j + " " + downloadDataPackageObject1.getName() + " " + downloadDataPackageObject1.getAudiosize(), "DataDownloadPopupWindow.log");

                                    if (downloadDataPackageObject1.getAudiosize() < 0) {
                                        sub.remove(j);//该景点下没有音频就不加入
                                    }

                                }


                            } else {
                                // This empty list is local only; the package's own sub list stays
                                // null, and the addAll below is skipped because sub.size() is 0.
                                sub = new ArrayList<>();
                            }


                            // A package is listed only if it has audio itself or still has
                            // sub-packages, and those sub-packages follow directly after it.
                            if (downloadDataPackageObject.getAudiosize() > 0 || sub.size() > 0) {//城市内景点为0，且城市也没有景点,就不加入列表
                                downloadDataPackageObjects.add(downloadDataPackageObject);
                                if (sub.size() > 0)
                                    downloadDataPackageObjects.addAll(downloadDataPackageObject.getSub());
                            }

                        }
                    } else {

                        downloadDataPackageObjects.addAll(return_temp);

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Both an empty result and a request whose status was not 111 are reported as failure. The
        // listener is called without a check, so the constructor needs a non-null one.
        if (downloadDataPackageObjects != null && downloadDataPackageObjects.size() > 0) {
            //初始化列表成功
            onDataGetListener.onDataGet(downloadDataPackageObjects);
        } else {
            onDataGetListener.onDataGetFailed();
            //初始化列表出错

        }
    }

    public interface OnDataGetListener {
        void onDataGet(List<DownloadDataPackageObject> downloadDataPackageObjects);

        void onDataGetFailed();
    }
}
