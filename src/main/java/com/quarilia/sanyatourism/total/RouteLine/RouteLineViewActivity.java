/*
 * Shows one route on an AMap map, one day at a time. onCreate takes the RouteObject from the
 * "route" extra, wires the views and loads the day plans in an AsyncTask. A route with parentId >=
 * 0 is read from TourDataTool; otherwise it is fetched from the server and decoded from JSON.
 * showDay then clears the previous day's polyline, markers and list and draws the chosen day's
 * spots. Tapping the day label opens ScheduleListActivity when there is more than one day, and the
 * picked index comes back through onActivityResult.
 */
package com.quarilia.sanyatourism.total.RouteLine;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.image.ImageTools;
import com.quarilia.sanyatourism.total.DetailActivity;
import com.quarilia.sanyatourism.total.MyActivity;
import com.quarilia.sanyatourism.total.model.DecodeJSONObject;
import com.quarilia.sanyatourism.total.model.LineParamObject;
import com.quarilia.sanyatourism.total.model.ModelSpotObject;
import com.quarilia.sanyatourism.total.model.RouteObject;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RouteLineViewActivity extends MyActivity {
    /**
     * This request code is matched in onActivityResult.
     */
    private static final int SCHEDULE = 1;
    private RouteObject route;
    /**
     * Filled once in onPostExecute; the list index is the day number.
     */
    private List<LineParamObject> lines = new ArrayList<>();
    /**
     * spots and names are filled in the same order, so a list position clicked in names is also
     * the index into spots.
     */
    private List<ModelSpotObject> spots = new ArrayList<>();
    private List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView tv_day;
    private AMap aMap;
    private Polyline polyline;
    /**
     * These are the markers of the shown day, removed before the next day is drawn.
     */
    private List<Marker> markers = new ArrayList<>();
    private MapView mapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Without extras or a route the activity finishes before setContentView. The return stops
        // the rest of onCreate, which needs route.
        route = bundle == null ? null : (RouteObject) bundle.getSerializable("route");
        if (route == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_route_line_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.rlv_toolbar);
        toolbar.setTitle(route.getName());
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.rlv_tv_desc)).setText(route.getRoute_desc());
        tv_day = (TextView) findViewById(R.id.rlv_tv_day);
        tv_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single-day route opens no schedule list; the label only shows that day's
                // title.
                if (lines.size() > 1) {
                    Intent intent = new Intent(RouteLineViewActivity.this, ScheduleListActivity.class);
                    // lines is always an ArrayList, so the cast to Serializable holds.
                    intent.putExtra("line", (Serializable) lines);
                    startActivityForResult(intent, SCHEDULE);
                }
            }
        });
        mapView = (MapView) findViewById(R.id.rlv_map);
        // MapView needs onCreate with the saved state before getMap. Its resume, pause and destroy
        // are forwarded below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        ListView lv_spot = (ListView) findViewById(R.id.rlv_lv_spot);
        // The adapter wraps names itself, so refilling names and calling notifyDataSetChanged
        // refreshes the list.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        lv_spot.setAdapter(adapter);
        lv_spot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ModelSpotObject spot = spots.get(position);
                Intent intent = new Intent(RouteLineViewActivity.this, DetailActivity.class);
                intent.putExtra("id", spot.getComplex_id());
                intent.putExtra("type", spot.getObject_type_id());
                intent.putExtra("name", spot.getName());
                startActivity(intent);
            }
        });

        new AsyncTask<Void, Integer, List<LineParamObject>>() {
            @Override
            protected List<LineParamObject> doInBackground(Void... params) {
                if (route.getParentId() >= 0) {
                    return TourDataTool.getLineParamObjectFromRoute(route);
                }
                // Any failure in fetching or parsing gives an empty list, which onPostExecute
                // shows as no route line.
                IOStatusObject io = new ConnectServerObject().getLineParam(route.getId() + "");
                try {
                    return DecodeJSONObject.decodeLineParamObject(new JSONArray(io.getRaw()));
                } catch (Exception e) {
                    return new ArrayList<>();
                }
            }

            @Override
            protected void onPostExecute(List<LineParamObject> result) {
                // onPostExecute runs on the UI thread, so lines and the views can be touched here.
                lines.addAll(result);
                if (lines.size() > 0) {
                    showDay(0);
                } else {
                    tv_day.setText(OtherAppUtil.getLangStr("txt_no_route_line"));
                }
            }
        }.execute();
    }

    private void showDay(int day) {
        LineParamObject line = lines.get(day);
        // With 3 days and day index 1, the label is the title_day text, then "2", two spaces and
        // the day title. A single-day route shows only the day title.
        tv_day.setText(lines.size() > 1 ? OtherAppUtil.getLangStr("title_day") + (day + 1) + "  " + line.getDay_title() : line.getDay_title());
        // The previous day's line and markers are removed so that days never overlay on the map.
        if (polyline != null) {
            polyline.remove();
        }
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        spots.clear();
        names.clear();
        spots.addAll(line.getSpotList());
        // The line is 4 dp wide, converted to pixels.
        PolylineOptions options = new PolylineOptions().width(ImageTools.dp2Px(4)).color(Color.BLUE);
        for (ModelSpotObject spot : spots) {
            LatLng latLng = new LatLng(spot.getLat(), spot.getLng());
            options.add(latLng);
            markers.add(aMap.addMarker(new MarkerOptions().position(latLng)));
            names.add(spot.getName());
        }
        polyline = aMap.addPolyline(options);
        adapter.notifyDataSetChanged();
        // The camera moves only when there is a first marker to zoom on: level 14 over 1000 ms.
        if (spots.size() > 0) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), 14), 1000, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCHEDULE && resultCode == RESULT_OK) {
            // A missing "position" extra shows day 0.
            showDay(data.getIntExtra("position", 0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mapView stays null when onCreate finished early for a missing route, so each forward is
        // guarded.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }
}
