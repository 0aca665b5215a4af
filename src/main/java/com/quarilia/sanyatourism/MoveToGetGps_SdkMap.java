/*
 * Lets the user pan a map to pick a point and returns that point to the caller. checkIsChina picks
 * the layout: the AMap view when the rough fix (or the first spot if the fix is near zero) lies
 * inside China or Play Services is missing, otherwise a Google map fragment loaded asynchronously.
 * mapLayout is created later, by onMapReady or by a delayed task in onResume, and every use of it
 * is null-guarded. sendMapCenter and the JavaScript sendLocation both write "lastlat"/"lasting"
 * extras, set result 1041 unless onlypoi is set, and finish. A broadcast whose action is the
 * package name re-centres the layout from GlobalParam.
 */
package com.quarilia.sanyatourism;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.GooglePlayUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.map.GaodeMapLayout;
import com.quarilia.sanyatourism.map.GoogleMapLayout;
import com.quarilia.sanyatourism.map.IMapAction;
import com.quarilia.sanyatourism.map.IMapLayout;
import com.quarilia.sanyatourism.map.MySupportMapFragment;
import com.quarilia.sanyatourism.service.EvilTransform;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.Rectangle;
import com.quarilia.sanyatourism.trace.TraceLine;

import java.util.ArrayList;
import java.util.List;

public class MoveToGetGps_SdkMap extends BaseFragmentActivity implements
        IMapAction, OnMapReadyCallback {

    /**
     * Start coordinate read from the "lastlat"/"lasting" extras, 0 when absent; getLastCoord and
     * the JavaScript getCacheParam read these fields.
     */
    public double lastLng = 0;
    public double lastLat = 0;
    private IMapLayout mapLayout;
    ImageButton menu_back;
    Button foenext;
    String rooturl;
    private MapView mapView;
    private AMap aMap;
    private GoogleMap gMap;
    private TextView txt_title;
    private TextView tv_selectlocationtitle;
    ListView listview;
    /**
     * When true, a chosen location still finishes the activity but no result is set, so the caller
     * gets no extras back.
     */
    boolean onlypoi = false;
    /**
     * Result of checkIsChina; the delayed task in onResume uses it to pick which layout class to
     * build.
     */
    private boolean useChinaMap;
    /**
     * Registered in onCreate before any layout exists, so a broadcast that arrives early is
     * ignored by the null check.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MyApp.getInstance().getPackageName())) {
                GlobalParam globalParam = GlobalParam.getInstance();
                if (mapLayout != null) {
                    mapLayout.initLatlng(globalParam.getLastLat(), globalParam.getLastLng(), globalParam.getLastAccuracy());
                }
            }
        }
    };

    /**
     * Also sets the content view, so it must run before any findViewById in onCreate. A coordinate
     * with either axis within 0.01 of zero counts as unknown: for example, lat 18.25 and lng 0.005
     * fall back to the first spot of getSpotPlaces(0). With no spots the near-zero values are used
     * as they are. It returns true when the AMap path was taken.
     */
    private boolean checkIsChina(Bundle savedInstanceState){
        boolean isChina = false;
        GlobalParam globalParam = GlobalParam.getInstance();
        double lat = globalParam.getLocationRough().getLatitude();
        double lng = globalParam.getLocationRough().getLongitude();
        Log.e("testmingming", "checkIsChina latitude =" + lat);
        Log.e("testmingming", "checkIsChina longitude =" + lng);
        if(Math.abs(lat) < 0.01 || Math.abs(lng) < 0.01){
            ArrayList<SpotPlace> spotPlace = GlobalParam.getInstance().getSpotPlaces(0);
            if(spotPlace.size() > 0 ) {
                lat = spotPlace.get(0).getTourLat();
                lng = spotPlace.get(0).getTourLng();
            }
        }
        isChina = Rectangle.IsInsideChina(new GeoCoordinate(lat, lng));
        boolean isGoogleConnectable = GooglePlayUtil.isGooglePlayServicesAvailable(this);
        // AMap is used outside China too whenever Play Services is unavailable.
        if(isChina || !isGoogleConnectable){
            setContentView(R.layout.movetogetgps_amap);
            mapView = (MapView) findViewById(R.id.amap);
            // The AMap view needs its lifecycle forwarded; onPause, onResume and onDestroy do the
            // same, guarded by mapView being non-null.
            mapView.onCreate(savedInstanceState);
            aMap = mapView.getMap();
            aMap.setMapType(1);
            UiSettings uiSta = aMap.getUiSettings();
            uiSta.setAllGesturesEnabled(true);
            uiSta.setCompassEnabled(true);
            uiSta.setMyLocationButtonEnabled(false);
            uiSta.setRotateGesturesEnabled(true);
            uiSta.setZoomControlsEnabled(false);
            return true;
        }else{
            setContentView(R.layout.movetogetgps_gmap);
            ((MySupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gmap)).getMapAsync(this);
            return false;
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        com.google.android.gms.maps.UiSettings uiSta = gMap.getUiSettings();
        uiSta.setAllGesturesEnabled(true);
        uiSta.setCompassEnabled(true);
        uiSta.setMyLocationButtonEnabled(false);
        uiSta.setRotateGesturesEnabled(true);
        uiSta.setZoomControlsEnabled(false);
        // The guard keeps a single layout whether this callback or the delayed task in onResume
        // runs first.
        if (mapLayout == null) {
            mapLayout = new GoogleMapLayout(gMap, MoveToGetGps_SdkMap.this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBoradcastReceiver();
        // Must come before the findViewById calls below because it inflates the layout those views
        // live in.
        useChinaMap = checkIsChina(savedInstanceState);
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            lastLat = bd.getDouble("lastlat");
            lastLng = bd.getDouble("lasting");
            onlypoi = bd.getBoolean("onlypoi");
        }

        GlobalParam globalParam = GlobalParam.getInstance();
        // Runs only if a layout already exists; the accuracy is fixed at 50 here, whereas the
        // broadcast path uses the stored last accuracy.
        if (mapLayout != null) {
            mapLayout.initLatlng(globalParam.getLocationRough().getLatitude(), globalParam.getLocationRough().getLongitude() , 50);
        }
        menu_back = (ImageButton) findViewById(R.id.menu_back);
        menu_back.setOnClickListener(onclicklistener);
        foenext = (Button) findViewById(R.id.foenext);
        foenext.setText(OtherAppUtil.getLangStr("btn_ok"));
        foenext.setOnClickListener(onclicklistener);

        rooturl = DefinitionAdv.getResourcefolder()
                + DefinitionAdv.SUMMERPALACE_SPOT_WEBWELLFILL;

        // With no network the offline page folder is used instead.
        if (!MyApp.getInstance().getNetworkStatus()) {
            rooturl = DefinitionAdv.getResourcefolder()
                    + DefinitionAdv.SUMMERPALACE_SPOT_WEBOFFLINE;
        }

        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(OtherAppUtil.getLangStr("pleasegetaplace"));
        tv_selectlocationtitle = (TextView) findViewById(R.id.tv_selectlocationtitle);
        tv_selectlocationtitle.setText(OtherAppUtil.getLangStr("select_location_title"));

        setpromptdialog();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }

        // Gives the maps 400 ms before the layout is built. On the Google path nothing happens if
        // onMapReady has not run yet, and that callback then creates the layout. The null check
        // stops later resumes from replacing an existing layout.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mapLayout == null){
                    if(useChinaMap){
                        mapLayout = new GaodeMapLayout(aMap, MoveToGetGps_SdkMap.this);
                    }else if(gMap != null){
                        mapLayout = new GoogleMapLayout(gMap, MoveToGetGps_SdkMap.this);
                    }
                }

            }
        }, 400);
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MyApp.getInstance().getPackageName());
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so the failure is caught and only logged.
        if (mBroadcastReceiver != null) {
            // 取消注册广播
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The layout is cleared before the AMap view is destroyed, while the map it draws on still
        // exists.
        if(mapLayout != null){
            mapLayout.clear();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }

    }


    private View.OnClickListener onclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.menu_back:

                    MoveToGetGps_SdkMap.this.finish();
                    break;
                case R.id.foenext:
                    // Confirm does nothing until a layout exists. Otherwise the layout is asked
                    // for the current centre, and sendMapCenter receives a centre coordinate.
                    if(mapLayout != null){
                        mapLayout.getMapCenter();
                    }
                    break;

            }

        }
    };
    private AlertDialog dlgs;


    /**
     * Skips when the activity is already finishing, since a dialog cannot be shown then. The
     * dialog is shown first; only after that are its window attributes read and moved to x 0, y
     * 200, and the inflated prompt added with the window's layout params.
     */
    private void setpromptdialog() {
        if (isFinishing()) {
            return;
        }


        View inf = LayoutInflater.from(MyApp.getInstance()).inflate(
                R.layout.movegps_promt, null);


        TextView tv_movegps_prompt = (TextView) inf.findViewById(R.id.tv_movegps_prompt);
        tv_movegps_prompt.setText(OtherAppUtil.getLangStr("cantomove"));

        dlgs = new AlertDialog.Builder(this, R.style.dialog).create();
        dlgs.setCanceledOnTouchOutside(true);
        dlgs.show();
        WindowManager.LayoutParams wlp = dlgs.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        Window window = dlgs.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 200;
        window.setAttributes(lp);


        dlgs.addContentView(inf, wlp);
    }

    /**
     * Re-centres an existing layout on the rough fix, returning early when the rough longitude is
     * within 0.01 of zero.
     */
    private void initMyLocation(){
        GlobalParam globalParam = GlobalParam.getInstance();

        if (mapLayout != null) {
            com.quarilia.sanyatourism.service.GeoCoordinate gps = globalParam.getLocationRough();
            if (Math.abs(gps.getLongitude()) < 0.01
                            || Math.abs(gps.getLongitude()) < 0.01) {
                return;
            }
            mapLayout.initLatlng(gps.getLatitude(), gps.getLongitude(), gps.getAccuracy());
        }
    }


    public class WebAppInterface {

        @JavascriptInterface
        public void pageLoadFinish() {

            // Waits 2000 ms after the page reports it has loaded before applying the rough
            // location.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initMyLocation();
                }
            }, 2000);

        }

        @JavascriptInterface
        public String getSpotInfo() {
            ArrayList<SpotPlace> spotPlace = GlobalParam.getInstance().getSpotPlaces(0);
            return getSpotInfos(spotPlace);
        }

        @JavascriptInterface
        public String getSpotTypeSelectedJson() {
            return GlobalParam.getSpotTypeJson();
        }

        @JavascriptInterface
        public String getCacheParam() {
            // For example, lastLat 18.25 and lastLng 109.5 give
            // {"lat":18.25,"lng":109.5,"zoom":17}; absent extras give 0.0 for both.
            return "{\"lat\":" + lastLat + ",\"lng\":" + lastLng + ",\"zoom\":17}";
        }

        @JavascriptInterface
        public void jsPrint(String msg) {
        }

        @JavascriptInterface
        public void loadFinish() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public void sendLocation(double lat, double lng) {
            Intent intent = getIntent();
            Bundle bd = new Bundle();
            bd.putDouble("lastlat", lat);
            bd.putDouble("lasting", lng);
            intent.putExtras(bd);
            if (!onlypoi) {
                setResult(1041, intent);
            }
            finish();
        }

        @JavascriptInterface
        public int getDefType() {
            return 8;
        }

        @JavascriptInterface
        public int getTemplateType() {
            return 2;
        }

        @JavascriptInterface
        public boolean isGetCoord() {
            return true;
        }

    }


    /**
     * Joins each spot's JSON with commas and adds the count. For example, spots A and B give
     * {"Info":[A,B],"InfoLen":2}, and an empty list gives {"Info":[],"InfoLen":0}.
     */
    public static String getSpotInfos(ArrayList<SpotPlace> spotplaces) {
        String json = "";
        for (int i = 0; i < spotplaces.size(); i++) {
            String jsonnew = spotplaces.get(i).getJson();

            if (i == 0) {
                json = jsonnew;
            } else {
                json += "," + jsonnew;
            }
        }
        json = "{\"Info\":[" + json + "],\"InfoLen\":" + spotplaces.size() + "}";

        return json;
    }


    @Override
    public GeoCoordinate getLastCoord() {
        return GeoCoordinate.autoConvertCoord(lastLat, lastLng);
    }

    @Override
    public float getMapZoom() {
        return 19.0f;
    }

    /**
     * The IMapAction methods below mostly return fixed values: no route lists, -1 for the selected
     * spot, and empty bodies for map events this picker does not handle.
     */
    @Override
    public List<Integer> getCurrentRouteList() {
        return null;
    }

    @Override
    public List<com.quarilia.sanyatourism.service.GeoCoordinate> getCurrentRouteListNew() {
        return null;
    }

    @Override
    public int getSelectSpotId() {
        return -1;
    }
    @Override
    public void sendMapParam(float zoom, double lat, double lng){}

    /**
     * A centre inside China's bounding test is converted with gcj2wgs from GCJ-02 to WGS-84 before
     * it is returned; points outside are returned as they are. The coordinate is put in the
     * caller's intent under "lastlat"/"lasting", result 1041 is set unless onlypoi, and the
     * activity finishes.
     */
    @Override
    public void sendMapCenter(double lat, double lng) {
        Log.e("sendMapCenter", " lat " + lat + " lng " + lng);
        GeoCoordinate coord = new GeoCoordinate(lat, lng);
        Log.e("sendMapCenter","1 传递过去的值：lon_jin:"+coord.getLatitude()+";lat_wei:"+coord.getLongitude());

        if(Rectangle.IsInsideChina(coord)){
            coord = EvilTransform.gcj2wgs(coord.getLatitude(), coord.getLongitude());
        }

        Intent intent = getIntent();
        Log.e("sendMapCenter","2 传递过去的值：lon_jin:"+coord.getLatitude()+";lat_wei:"+coord.getLongitude());
        Bundle bd = new Bundle();
        bd.putDouble("lastlat", coord.getLatitude());
        bd.putDouble("lasting", coord.getLongitude());
        intent.putExtras(bd);
        if (!onlypoi) {
            setResult(1041, intent);
        }
        finish();
    }
    @Override
    public void mapCameraChangeFinish(float zoom, GeoCoordinate coordinate, GeoCoordinate SWNECoord){}
    @Override
    public void mapOnClick(){}
    @Override
    public void mapOnLongClick(){}
    @Override
    public boolean isShowSpot(){return true;}
    @Override
    public boolean isMarkerClick(){return true;}
    @Override
    public TraceLine getTraceLine(){return null;}
    @Override
    public void markerClick(Object marker){}
    @Override
    public void footAnimEvent(int state){}
    @Override
    public void sceneMapFull(int state){}
    @Override
    public String getCacheParam(){return null;}
    @Override
    public boolean isSnapsshot(){return false;}
    @Override
    public boolean isDrawTourLine(){return false;}
    @Override
    public int getTemplateType(){return 2;}
    @Override
    public boolean isShowMarkerLabel(){
        return true;
    }
    @Override
    public int getInitMapType() {
        return 101;
    }
    @Override
    public List<Integer> getCustomSpotTypes(){return null;}
    @Override
    public boolean isLineAnimate(){return false;}
}
