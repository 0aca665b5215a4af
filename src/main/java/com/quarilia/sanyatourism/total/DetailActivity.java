/*
 * Detail screen for one tour object, picked by the "id" and "type" extras. onCreate checks the
 * extras, wires the views, starts a background load through TourDataTool and at the same time
 * starts loadComments for the first comment page. The load result reaches setData on the UI
 * thread, which fills the thumbnail, info row, description, guide and up to four child items. obj
 * stays null until setData succeeds, and onClick ignores taps until then. Returning from
 * CommentActivity with RESULT_OK reloads the comments.
 */
package com.quarilia.sanyatourism.total;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.CityObject;
import com.quarilia.sanyatourism.data.ComplexObject;
import com.quarilia.sanyatourism.data.CountryObject;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SceneObject;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.data.TourDataBase;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.total.common.YeecaiShareUtil;
import com.quarilia.sanyatourism.total.complex.ComplexDetailActivity;
import com.quarilia.sanyatourism.total.complex.ComplexItemAdapter;
import com.quarilia.sanyatourism.total.detail.CityBriefActivity;
import com.quarilia.sanyatourism.total.detail.CityInfoActivity;
import com.quarilia.sanyatourism.total.detail.CityPicturesActivity;
import com.quarilia.sanyatourism.total.detail.CommentActivity;
import com.quarilia.sanyatourism.total.detail.DetailCommentAdapter;
import com.quarilia.sanyatourism.total.detail.GetCommentAsyncTask;
import com.quarilia.sanyatourism.total.detail.ITourDataInfoAdapter;
import com.quarilia.sanyatourism.total.detail.InfoContentViewAdapter;
import com.quarilia.sanyatourism.total.detail.MoreSceneOrSpotActivity;
import com.quarilia.sanyatourism.total.detail.SubSceneOrSpotAdapter;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.total.model.CollectReturnObject;
import com.quarilia.sanyatourism.total.model.CommentObject;
import com.quarilia.sanyatourism.total.model.GuideInfoObject;
import com.quarilia.sanyatourism.total.model.OnRecyclerOnClickListener;
import com.quarilia.sanyatourism.total.model.UserObject;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;
import com.quarilia.sanyatourism.total.user.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DetailActivity extends MyActivity implements View.OnClickListener {

    /**
     * Request code for CommentActivity; onActivityResult checks it before reloading comments.
     */
    private static final int COMMENT = 1;
    /**
     * -1 marks a missing extra. type also chooses the casts in setData: 0 CityObject, 1
     * CountryObject, 2 SceneObject, and 3 SpotPlace for the description.
     */
    private int id = -1, type = -1;
    /**
     * Loaded object; null until setData receives a successful result.
     */
    private ITourData obj;
    private Toolbar toolbar;
    private ImageView iv_thumb;
    private TextView tv_desc, tv_sub_more, tv_no_comment;
    private RecyclerView rv_info, rv_guide, rv_sub, rv_comment;
    /**
     * Holds at most four children for rv_sub. The click listener indexes into this list, so it
     * must remain the list given to the adapter.
     */
    private List<Object> subList = new ArrayList<>();
    /**
     * Shared with commentAdapter. loadComments clears and refills it in place, so the adapter only
     * needs a notify call.
     */
    private List<CommentObject> comments = new ArrayList<>();
    private DetailCommentAdapter commentAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getInt("id", -1);
            type = bundle.getInt("type", -1);
        }
        // Finishing before setContentView means the layout is never built for an invalid request.
        if (id == -1 || type == -1) {
            finish();
            return;
        }
        setContentView(R.layout.activity_tour_object_detail);
        toolbar = (Toolbar) findViewById(R.id.dt_toolbar);
        // bundle cannot be null here, because id and type would still be -1 otherwise. The "name"
        // extra is shown until setData replaces it with the loaded name.
        toolbar.setTitle(bundle.getString("name"));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        iv_thumb = (ImageView) findViewById(R.id.dt_iv_thumb);
        rv_info = (RecyclerView) findViewById(R.id.dt_rv_info);
        tv_desc = (TextView) findViewById(R.id.dt_tv_desc);
        tv_desc.setOnClickListener(this);
        rv_guide = (RecyclerView) findViewById(R.id.dt_rv_guide);
        rv_guide.setLayoutManager(new LinearLayoutManager(this));
        // With nested scrolling off, the list scrolls with its parent instead of on its own; the
        // same is done for the child and comment lists.
        rv_guide.setNestedScrollingEnabled(false);
        ((TextView) findViewById(R.id.dt_tv_sub_title)).setText(OtherAppUtil.getLangStr("title_all_attractions"));
        tv_sub_more = (TextView) findViewById(R.id.dt_tv_sub_more);
        tv_sub_more.setText(OtherAppUtil.getLangStr("more"));
        tv_sub_more.setOnClickListener(this);
        rv_sub = (RecyclerView) findViewById(R.id.dt_rv_sub);
        // Children are shown in two columns, so the four-item cap fills two rows.
        rv_sub.setLayoutManager(new GridLayoutManager(this, 2));
        rv_sub.setNestedScrollingEnabled(false);
        TextView tv_comment = (TextView) findViewById(R.id.dt_tv_comment);
        tv_comment.setText(OtherAppUtil.getLangStr("txt_make_comment"));
        tv_comment.setOnClickListener(this);
        tv_no_comment = (TextView) findViewById(R.id.dt_tv_no_comment);
        tv_no_comment.setText(OtherAppUtil.getLangStr("no_comment_show"));
        rv_comment = (RecyclerView) findViewById(R.id.dt_rv_comment);
        rv_comment.setLayoutManager(new LinearLayoutManager(this));
        rv_comment.setNestedScrollingEnabled(false);
        commentAdapter = new DetailCommentAdapter(this, comments);
        rv_comment.setAdapter(commentAdapter);
        TextView tv_download = (TextView) findViewById(R.id.dt_tv_download);
        tv_download.setText(OtherAppUtil.getLangStr("txt_download"));
        tv_download.setOnClickListener(this);
        TextView tv_collect = (TextView) findViewById(R.id.dt_tv_collect);
        tv_collect.setText(OtherAppUtil.getLangStr("add_collect"));
        tv_collect.setOnClickListener(this);
        TextView tv_share = (TextView) findViewById(R.id.dt_tv_share);
        tv_share.setText(OtherAppUtil.getLangStr("txt_share"));
        tv_share.setOnClickListener(this);

        // The callbacks may run off the main thread, so both post to the UI thread. Failure passes
        // null, which makes setData show a toast and close the screen.
        TourDataTool.loadCompleteTourDataForId(id, type, new TourDataTool.onTourDataLoadListener() {
            @Override
            public void Success(final ITourData tData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setData(tData);
                    }
                });
            }

            @Override
            public void Failure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setData(null);
                    }
                });
            }
        });
        // Comments depend only on id and type, so they load without waiting for the tour data.
        loadComments();
    }

    private void setData(ITourData tData) {
        // A failed load shows a localized message and closes the screen instead of leaving empty
        // views.
        if (tData == null) {
            Toast.makeText(this, OtherAppUtil.getLangStr("load_tourdata_failure"), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        obj = tData;
        // The action bar is the toolbar registered in onCreate.
        getSupportActionBar().setTitle(obj.getTourName());
        // The bitmap arrives in a callback and is posted to the UI thread; a failed download
        // leaves the image as it was.
        MyApp.getInstance().loadMidImageUnlimted(obj.getThumbName(), iv_thumb, new OnImageDownloadedReturn() {
            @Override
            public void onSuccess(final Bitmap bmp, Object tag, ImageView imageView, boolean isNeedAnimate) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv_thumb.setImageBitmap(bmp);
                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });
        // The info and image callbacks open activities with the same id and type. navi asks the
        // system for an app that handles a geo URI.
        ITourDataInfoAdapter infoAdapter = new ITourDataInfoAdapter(obj, rv_info, new ITourDataInfoAdapter.OnInfoClick() {
            @Override
            public void info() {
                Intent intent = new Intent(DetailActivity.this, CityInfoActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("type", type);
                intent.putExtra("title", obj.getTourName());
                startActivity(intent);
            }

            @Override
            public void image() {
                Intent intent = new Intent(DetailActivity.this, CityPicturesActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("type", type);
                startActivity(intent);
            }

            @Override
            public void navi(View stepNaviView) {
                // Example: lat 18.25, lng 109.5 and name "A B" give
                // "geo:18.25,109.5?q=18.25,109.5(A%20B)"; Uri.encode keeps spaces and brackets in
                // the name from breaking the query.
                Uri uri = Uri.parse("geo:" + obj.getTourLat() + "," + obj.getTourLng() + "?q=" + obj.getTourLat() + "," + obj.getTourLng() + "(" + Uri.encode(obj.getTourName()) + ")");
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), OtherAppUtil.getLangStr("zenmequ")));
            }
        });
        // The span count equals the number of info items, so they all fit in one row; for example,
        // 3 items give 3 columns.
        rv_info.setLayoutManager(new GridLayoutManager(this, infoAdapter.getItemCount()));
        // Spot places (type 3) show their spot context instead of getDesc. The text is trimmed
        // before display, and onClick later forwards the trimmed text.
        tv_desc.setText((type == 3 ? ((SpotPlace) obj).getSpotContext() : obj.getDesc()).trim());

        // Only the first guide entry is shown, and the section stays without an adapter when there
        // is none.
        List<GuideInfoObject> guides = DataLoad.getGuideInfoObject(type, id);
        if (guides.size() > 0) {
            InfoContentViewAdapter guideAdapter = new InfoContentViewAdapter();
            rv_guide.setAdapter(guideAdapter);
            guideAdapter.notifiDataSourceChanged(guides.get(0));
        }

        // Children depend on type: cities and scenes pass through TourDataTool.getUniArray,
        // countries are used as returned, and any other type falls back to the complex list when
        // it is non-null, otherwise stays empty.
        List<? extends Object> all = new ArrayList<>();
        if (type == 0) {
            all = TourDataTool.getUniArray(((CityObject) obj).getAllITourData());
        } else if (type == 2) {
            all = TourDataTool.getUniArray(((SceneObject) obj).getAllITourData());
        } else if (type == 1) {
            all = ((CountryObject) obj).getAllITourData();
        } else if (obj.getComplexList() != null) {
            all = obj.getComplexList();
        }
        // Example: 7 children show the first 4 with "more" visible; 3 children show all 3 with
        // "more" hidden. Type 3 never shows "more".
        subList.addAll(all.subList(0, Math.min(4, all.size())));
        tv_sub_more.setVisibility(all.size() > 4 && type != 3 ? View.VISIBLE : View.GONE);
        // The whole children section is hidden when there is nothing to show.
        findViewById(R.id.dt_ll_sub).setVisibility(subList.isEmpty() ? View.GONE : View.VISIBLE);
        SubSceneOrSpotAdapter subAdapter = new SubSceneOrSpotAdapter(this, subList, rv_sub);
        subAdapter.SetOnRecyclerOnClickListener(new OnRecyclerOnClickListener() {
            @Override
            public void onRecyclerOnClick(int pos, Object... args) {
                // A ComplexObject opens the complex detail screen. Any other child is an ITourData
                // and opens a new DetailActivity, whose "name" extra sets the first title.
                Object o = subList.get(pos);
                if (o instanceof ComplexObject) {
                    ComplexDetailActivity.startComplexDetailActivity(DetailActivity.this, (ComplexObject) o, ComplexItemAdapter.PRESS_ITEM_ALL);
                    return;
                }
                ITourData t = (ITourData) o;
                Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
                intent.putExtra("id", t.getId());
                intent.putExtra("type", t.getTourType());
                intent.putExtra("thumb_id", t.getThumbName());
                intent.putExtra("name", t.getTourName());
                intent.putExtra("name_en", t.getTourNameEn());
                startActivity(intent);
            }
        });
        rv_sub.setAdapter(subAdapter);
    }

    private void loadComments() {
        // Requests the first page only.
        new GetCommentAsyncTask(id, type, 1, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject io) {
                // Any status other than 111 leaves the current list and views untouched.
                if (io.getStatus() != 111) {
                    return;
                }
                // The list is cleared first so that a reload replaces rather than appends. On a
                // JSON error, entries parsed before it are kept, sorted and shown.
                comments.clear();
                try {
                    JSONArray array = new JSONArray(io.getRaw());
                    // 第一页多一个开头的条目，跳过
                    for (int i = 1; i < array.length(); i++) {
                        JSONObject jo = array.getJSONObject(i);
                        // Every field is read as a string; the ids go through DataLoad.getIntVal
                        // and the time through Long.parseLong.
                        comments.add(new CommentObject(DataLoad.getIntVal(jo.getString("comment_id")), DataLoad.getIntVal(jo.getString("user_id")),
                                jo.getString("comment_desc"), Long.parseLong(jo.getString("time")), jo.getString("image"), jo.getString("user_phone"), jo.getString("user_name")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sorted newest first by comment_id, descending; for example, ids 3, 9, 5 become
                // 9, 5, 3.
                Collections.sort(comments, new Comparator<CommentObject>() {
                    @Override
                    public int compare(CommentObject c1, CommentObject c2) {
                        return c2.getComment_id() - c1.getComment_id();
                    }
                });
                commentAdapter.notifyDataSetChanged();
                // The no-comment text replaces the list when it is empty.
                tv_no_comment.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }).execute();
    }

    private void collect() {
        // Without a login, the user is sent to LoginActivity and no request is made.
        if (!MyApp.getInstance().isLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // The user is read on the UI thread, and its fields are then used inside the background
        // call.
        final UserObject user = MyApp.getInstance().getUserObject();
        new AsyncTask<Void, Integer, IOStatusObject>() {
            @Override
            protected IOStatusObject doInBackground(Void... params) {
                return new ConnectServerObject().addCollect(id, type, user.getU_type(), user.getUser_phone(), user.getPw());
            }

            @Override
            protected void onPostExecute(IOStatusObject io) {
                // status stays -1 when the transport status is not 111 or the reply cannot be
                // parsed, which leads to the failure toast.
                int status = -1;
                if (io.getStatus() == 111) {
                    try {
                        status = new JSONObject(io.getRaw()).getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Only status 180 counts as success; it also adds this object to the app's
                // in-memory collect list with its name, thumbnail and type.
                if (status == 180) {
                    MyApp.getInstance().addCollectToCollectList(new CollectReturnObject(-1, user.getUser_id(), type, obj.getTourName(), -1, id, obj.getThumbName()));
                }
                Toast.makeText(DetailActivity.this, OtherAppUtil.getLangStr(status == 180 ? "collect_success" : "collect_fail"), Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Buttons do nothing until setData has stored obj.
        if (obj == null) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.dt_tv_desc:
                intent = new Intent(this, CityBriefActivity.class);
                intent.putExtra("data", tv_desc.getText().toString());
                // obj is cast to TourDataBase to reach refList, which is passed as a Serializable
                // extra.
                intent.putExtra("ref", (Serializable) ((TourDataBase) obj).refList);
                startActivity(intent);
                break;
            case R.id.dt_tv_sub_more:
                intent = new Intent(this, MoreSceneOrSpotActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            case R.id.dt_tv_comment:
                intent = new Intent(this, CommentActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("type", type);
                intent.putExtra("name", obj.getTourName());
                startActivityForResult(intent, COMMENT);
                break;
            case R.id.dt_tv_download:
                // If all audio for this tour is already complete, only a toast is shown; otherwise
                // MyApp starts the download flow.
                if (TourDataTool.isAllAudioDataCompleteByTourId(obj.getTourId())) {
                    Toast.makeText(this, OtherAppUtil.getLangStr("audio_package_exist"), Toast.LENGTH_SHORT).show();
                } else {
                    MyApp.startDownloadProcess(this, obj);
                }
                break;
            case R.id.dt_tv_collect:
                collect();
                break;
            case R.id.dt_tv_share:
                YeecaiShareUtil.shareWorldApp(this, obj);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Comments are reloaded only when CommentActivity reports RESULT_OK.
        if (requestCode == COMMENT && resultCode == RESULT_OK) {
            loadComments();
        }
    }
}
