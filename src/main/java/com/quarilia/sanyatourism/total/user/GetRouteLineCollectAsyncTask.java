/*
 * Fetches the user's collect list from the server on a background thread, narrows and orders it by
 * the selector, and hands the outcome to a listener on the UI thread. doInBackground decodes the
 * reply, caches every item through MyApp, then builds the result, fetching full route data one
 * request at a time when the selector is 7. Results travel through the io_status and result fields
 * rather than the task's return value. The optional progress bar is shown before the work and
 * hidden after the callback.
 */
package com.quarilia.sanyatourism.total.user;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.total.model.CollectReturnObject;
import com.quarilia.sanyatourism.total.model.DecodeJSONObject;
import com.quarilia.sanyatourism.total.model.RouteObject;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获得路线收藏类
 */
public class GetRouteLineCollectAsyncTask extends AsyncTask<Void,Integer,Integer>{

    /**
     * u_type, name and pw are passed unchanged to getCollectList; io_status stays -1 if the task
     * is cancelled before the request is made, and the listener then receives that -1.
     */
    private int u_type,io_status;
    private String name,pw;

    private ProgressBar progressBar;

    private OnRouteLineCollectAsyncTaskFinish onRouteLineCollectAsyncTaskFinish;
    /**
     * Left null when the status is not 111, the JSON fails to parse, or a selector-driven pass
     * yields an empty list; otherwise it holds a List of collects or RouteObjects.
     */
    private Object result;

    /**
     * -1 keeps every collect; 7 turns type-7 collects into RouteObjects; Integer.MAX_VALUE keeps
     * collects whose type is not 7; Integer.MIN_VALUE keeps collects of that type id. Any other
     * value filters by type in the first pass but adds nothing in the second, so result stays
     * null.
     */
    private int selector;

    public GetRouteLineCollectAsyncTask(int u_type,String name, String pw, OnRouteLineCollectAsyncTaskFinish onRouteLineCollectAsyncTaskFinish,ProgressBar progressBar) {
        io_status=-1;
        selector=-1;
        this.u_type=u_type;
        this.name = name;
        this.pw = pw;
        this.onRouteLineCollectAsyncTaskFinish = onRouteLineCollectAsyncTaskFinish;
        this.progressBar = progressBar;
    }

    /**
     * Read in doInBackground, so it must be set before execute() to take effect.
     */
    public void setSelector(int selector) {
        this.selector = selector;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(!isCancelled())
            if(progressBar!=null)
                progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if(!isCancelled()){
            ConnectServerObject connectServerObject = new ConnectServerObject();
            IOStatusObject ioStatusObject = connectServerObject.getCollectList(u_type,name,pw);
            io_status = ioStatusObject.getStatus();
            if(io_status == 111){
                String raw = ioStatusObject.getRaw();
                List<Object> list = new ArrayList<>();
                List<CollectReturnObject> allLists = new ArrayList<>();
                try {
                    List<CollectReturnObject> collectReturnObjectList = DecodeJSONObject.decodeCollectReturnObject(new JSONArray(raw));
                    for (CollectReturnObject collectReturnObject:collectReturnObjectList) {
                        // Caching happens for each decoded collect, before and regardless of
                        // selector filtering.
                        MyApp.getInstance().addCollectToCollectList(collectReturnObject);
                        // First pass: MAX_VALUE keeps all, and any other selector except -1 keeps
                        // only collects whose type id equals it.
                        if(selector!=-1){
                            if(selector==Integer.MAX_VALUE)
                                allLists.add(collectReturnObject);
                            else if(collectReturnObject.getObject_type_id() == selector)
                                allLists.add(collectReturnObject);
                        }else
                            allLists.add(collectReturnObject);
                    }
                    Collections.sort(allLists, new Comparator<CollectReturnObject>() {
                        @Override
                        public int compare(CollectReturnObject collectReturnObject, CollectReturnObject t1) {
                            return Integer.valueOf(collectReturnObject.getCollect_id()).compareTo(t1.getCollect_id());
                        }
                    });
                    // Ascending sort by collect id followed by a reverse gives highest id first,
                    // e.g. ids 3, 9, 5 become 3, 5, 9 and then 9, 5, 3.
                    Collections.reverse(allLists);
                    if(selector!=-1) {
                        for (int i=0;i<allLists.size();i++) {
                            CollectReturnObject collectReturnObject = allLists.get(i);
                            if(selector==7){
                                // The complex id is used as the route id; each call is a blocking
                                // server request, and collects whose route cannot be loaded are
                                // dropped.
                                RouteObject routeObject = getRouteObjectObject(collectReturnObject.getComplex_id());
                                if(routeObject!=null)
                                    list.add(routeObject);
                            }else if(selector==Integer.MAX_VALUE){
                                if(collectReturnObject.getObject_type_id()!=7) {
                                    Log.e("zhouxi4", "城市景区景点");
                                    Log.e("zhouxi4", "" + collectReturnObject.getObject_type_id());
                                    list.add(collectReturnObject);
                                }
                            }else if(selector==Integer.MIN_VALUE){
                                list.add(collectReturnObject);
                                Log.e("zhouxi4", "返回collectReturnObject");
                            }
                        }
                        // An empty second-pass list leaves result null, unlike the -1 branch,
                        // which hands over allLists even when empty.
                        if(list.size()>0)
                            result=list;
                    } else
                        result = allLists;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // The return value is unused; onPostExecute reads the fields instead.
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if(!isCancelled()) {
            // The callback runs before the progress bar is hidden, and not at all once the task is
            // cancelled.
            if (onRouteLineCollectAsyncTaskFinish != null)
                onRouteLineCollectAsyncTaskFinish.onRouteLineCollectAsyncTaskFinish(io_status,result);
            if(progressBar!=null)
                progressBar.setVisibility(View.GONE);
        }
    }

    public interface OnRouteLineCollectAsyncTaskFinish{
        public void onRouteLineCollectAsyncTaskFinish(int io_status,Object result);
    }

    /**
     * Returns the first RouteObject decoded for the id, or null on a status other than 111, a JSON
     * error, or any exception while taking the first element, such as from an empty list.
     */
    private RouteObject getRouteObjectObject(int smRoute_id){
        ConnectServerObject csl = new ConnectServerObject();//链接服务器类
        IOStatusObject LineObject = csl.getRouteLineUseId(smRoute_id);
        int status = LineObject.getStatus();
        RouteObject rt = null;
        if (status == 111) {
            String raw = LineObject.getRaw();
            try {
                List<RouteObject> list = DecodeJSONObject.decodeRouteObejct(new JSONArray(raw));
                 RouteObject routeObject = null;
                try {
                    routeObject = list.get(0);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(routeObject!=null)
                    rt = routeObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rt;
    }
}
