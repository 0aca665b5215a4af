/*
 * Shared base activity for the guide map screens. It owns a dimming shadow overlay that is visible
 * only while one of its popup windows is open, and it tracks that single popup so a second one
 * cannot open on top. It also drives the audio play panel, the foot (trace) menu, and the dialogs
 * that start or finish a story, and it records trace actions against the current day's trace line
 * with the best coordinate it can find. Subclasses customise behaviour through empty hook methods.
 * initCommonView must run after the content view is set and before any popup is shown, and
 * popview_more and popview_autoplay must be assigned by the subclass, because several methods here
 * use them without creating them.
 */
package com.quarilia.sanyatourism.util;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.BaseAppCompatActivity;
import com.quarilia.sanyatourism.MapViewDetailActivity;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.ShowFootListV2;
import com.quarilia.sanyatourism.bcui.CustomAudioPlayView;
import com.quarilia.sanyatourism.bcui.CustomPopView;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.Route;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.data.SpotTypeObject;
import com.quarilia.sanyatourism.data.TourDataBase;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.floatwindow.FenceTool;
import com.quarilia.sanyatourism.floatwindow.FloatWindowService;
import com.quarilia.sanyatourism.guidedevice.ApplyConfigClass;
import com.quarilia.sanyatourism.guidedevice.ConfigReader;
import com.quarilia.sanyatourism.happytour.map.utils.GeoUtils;
import com.quarilia.sanyatourism.happytour.utils.BlueToothUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.image.ImageTools;
import com.quarilia.sanyatourism.image.NewImageUtil;
import com.quarilia.sanyatourism.map.popupwindow.GuideSettingPopupwindowBCImage;
import com.quarilia.sanyatourism.map.popupwindow.GuiderSpotListPopupWindowNewBCImage;
import com.quarilia.sanyatourism.map.popupwindow.MyPopupWindow;
import com.quarilia.sanyatourism.map.popupwindow.SelectSpotLinePopupWindowBCImage;
import com.quarilia.sanyatourism.map.popupwindow.TTSPlayedPopupWindowBCImage;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.total.DetailActivity;
import com.quarilia.sanyatourism.total.model.RouteObject;
import com.quarilia.sanyatourism.total.widget.DialogPlus;
import com.quarilia.sanyatourism.total.widget.DialogPlusUtil;
import com.quarilia.sanyatourism.trace.DialogUtil;
import com.quarilia.sanyatourism.trace.TraceAction;
import com.quarilia.sanyatourism.trace.TraceCollection;
import com.quarilia.sanyatourism.trace.TraceLine;
import com.quarilia.sanyatourism.trace.TraceLineActivity;
import com.quarilia.sanyatourism.trace.TracePoint;
import com.quarilia.sanyatourism.trace.TracePointFilter;
import com.quarilia.sanyatourism.tts.AudioPlayUtil;
import com.quarilia.sanyatourism.ui.NewMapClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the dismiss listener for every popup shown through commonPopupWindowShow, and as the
 * guide-list listener whose onClickSPOT_LIST_REQUEST loads and plays a tour object.
 */
public class CommonActivity extends BaseAppCompatActivity
          implements  PopupWindow.OnDismissListener, GuiderSpotListPopupWindowNewBCImage.GuideListener{
    /**
     * Settings popup, created on first use in onSettingsButtonPress and reused afterwards.
     */
    public GuideSettingPopupwindowBCImage guideSettingPopupwindow;
    /**
     * Spot list popup, created once in onGuideSpotList; the listener it receives on that first
     * call stays in place for later calls.
     */
    public GuiderSpotListPopupWindowNewBCImage guiderSpotListPopupWindow;
    /**
     * Play-history popup, built once with the anchor view and flag from the first
     * onGuidePlayHistoryPress call.
     */
    public TTSPlayedPopupWindowBCImage ttsPlayedPopupWindow;
    /**
     * Route picker; unlike the other popups it is rebuilt on every initAndShowSelectedRouteList
     * call.
     */
    public SelectSpotLinePopupWindowBCImage selectSpotLinePopupWindow;
    /**
     * Full-screen semi-transparent overlay added by initCommonView; commonPopupWindowShow makes it
     * visible and onDismiss hides it again, so it is on screen exactly while a popup is tracked as
     * open.
     */
    private View view_shadow;//阴影层view

    /**
     * Object last passed to playObject, or its fully loaded complex version when one was found.
     */
    protected ITourData selectObject = null;

    /**
     * -1 while ll_exception is empty; showGetLocationError sets it to
     * GuideManager.BOTTOM_LAYOUT_GET_LOCATION and hideBottom resets it.
     */
    protected int bottomLayoutType = -1;

    protected LinearLayout ll_arrow;//箭头，用于显示end，end，start

    protected LinearLayout ll_exception;//用于GPS未限或为获取到地址，提示用户错误，当用户点击start时，隐藏此layout

    protected NewMapClick mNewMapClick;//地图点击接口

    protected ProgressDialog progressDialog;

    /**
     * Route name taken from the launch bundle; getTourLineIndex matches route names against it.
     */
    protected String lastTourLineName = "";
    /**
     * Filled by initBundleParam: a placeholder entry at index 0, followed by the tour's own
     * routes.
     */
    protected List<Route> mRouteList = new ArrayList<>();

    /**
     * Static, so shared by every instance in the process; the "foot start" toast in
     * createNewStoryDialog is shown only while it is 0, which limits it to once per process.
     */
    protected static int iMessageCounter = 0;
    /**
     * Static reminder state: getLocationPermit shows the location-permission message only when it
     * equals 1, then moves it to 2 so the message does not repeat.
     */
    protected static int iReminder = 0;
    protected long currentTracePointId = 0;

    /**
     * Static; once getLocationPermit gets past its beacon and GPS checks, no later instance asks
     * for the location permission again in the same process.
     */
    protected static boolean bGpsPermissionSet = false;

    // 提示打开网络的对话框
    DialogPlus dialogPlusOpenNetworkDialog_data = null;

    protected CustomPopView popview_more;//设置
    protected CustomPopView popview_foot;//足迹
    protected CustomPopView popview_location;//定位
    protected CustomPopView popview_fixmap;//地图纠偏
    protected CustomPopView popview_autoplay;//启动或终止导览

    /**
     * Guard that makes commonPopupWindowShow ignore any request while a popup is open; onDismiss
     * clears it.
     */
    public boolean isPopupWindowVisible; //是否有PopupWindowVisible
    protected CustomAudioPlayView mCustomAudioPlayView;//TTS声音弹出窗口

    /**
     * The popup currently open, so the shadow touch can dismiss it; it is null whenever
     * isPopupWindowVisible is false.
     */
    private MyPopupWindow visiblePopupWindow; //popupWindow
    /**
     * Stays null until loadCatalogs runs with its conditions met.
     */
    private List<SpotTypeObject> spotTypeObjects;

    public CommonActivity() {
        super();
    }

    /**
     * True between showing the GPS dialog and pressing one of its buttons; it stops
     * createSetGpsDialog from stacking a second dialog.
     */
    boolean gpsDialogOn = false;

    /**
     * Resets the route state and rebuilds it from the "routeobject" extra, which must be a
     * RouteObject. The tour id is resolved from the parent type and id and stored in GlobalParam.
     * Routes are added only when that id is found in TourDataTool.allSpotCacheList and has a
     * non-null route list. For example, a tour with 2 routes gives mRouteList of size 3, with the
     * placeholder at index 0. Otherwise the list stays empty.
     */
    public void initBundleParam(Bundle bundle) {
        lastTourLineName = "";
        mRouteList.clear();
        if (bundle != null) {
            Serializable seria = bundle.getSerializable("routeobject");
            if (seria != null) {
                RouteObject routeobject = (RouteObject) seria;
                if (routeobject != null) {
                    int tourid = TourDataTool.getTourDataId(routeobject.getParentType(), routeobject.getParentId());
                    GlobalParam.getInstance().lastTourLineTourID = tourid;
                    GlobalParam.getInstance().setLastTourLineName(routeobject.getName());
                    //Record
                    TourDataTool.setLast_select_spot(routeobject.getParentId(), routeobject.getParentType(), "手动选择路线" + routeobject.getName());
                    lastTourLineName = routeobject.getName();
                    ITourData ed = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, tourid);
                    if (ed != null) {
                        List<Route> rtlist = ed.getRouteList();
                        if (rtlist != null) {
                            Route rt = new Route();
                            // The placeholder route carries only a localized "no route" name and
                            // stays first, so index 0 never maps to a real route.
                            rt.setName(OtherAppUtil.getLangStr("txt_no_route_line"));
                            mRouteList.add(0, rt);

                            mRouteList.addAll(rtlist);
                        }
                    }
                }
            }
        }
    }


    public void initCommonView() {
        // Looks for a RelativeLayout beneath the first child of the content root; the layout must
        // contain one, because the result is used without a null check.
        RelativeLayout top_most_layout = getFirstRelativeLayout((ViewGroup)((ViewGroup)(findViewById(android.R.id.content))).getChildAt(0));
        view_shadow = new View(top_most_layout.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view_shadow.setLayoutParams(params);
        // Half-transparent black, so content beneath stays visible but dimmed.
        view_shadow.setBackgroundColor(Color.parseColor("#7f000000"));
        view_shadow.setVisibility(View.GONE);
        top_most_layout.addView(view_shadow);
        // Lifts the overlay above the siblings added before it, so it covers the whole screen
        // except the popup window itself.
        view_shadow.bringToFront();
        view_shadow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed after onViewShadowTouched has
                // dismissed any open popup.
                onViewShadowTouched();
                return false;
            }
        });
    }

    protected void mapClickEvent(){
        // Posted to the UI message queue so the three menus collapse after the current event has
        // finished; all three views must already be assigned.
        popview_more.post(new Runnable() {
            @Override
            public void run() {
                popview_more.hasHide();
                popview_foot.hasHide();
                popview_autoplay.hasHide();
            }
        });
    }

    protected void initAudioPlayView() {
        // The layout must contain R.id.audioPlayView. Tab 4096 is only logged, and whether the
        // panel may show is delegated to canShowViewAudioPlay so subclasses can veto it.
        mCustomAudioPlayView = (CustomAudioPlayView)findViewById(R.id.audioPlayView);
        mCustomAudioPlayView.setOnTabClickListener(new MyApp.OnTabClickListener() {
            @Override
            public void onTabClick(int clickPos) {
                if (clickPos == 4096) {
                    Log.e("BcImageActivity", "点击关闭");
                }
            }
        });
        mCustomAudioPlayView.setCustomAudioPlayViewListener(new CustomAudioPlayView.CustomAudioPlayViewListener(){
            @Override
            public boolean canShowView() {
                return canShowViewAudioPlay();
            }
            @Override
            public boolean canShowComplex() {
                return true;
            }
        });
    }

    //递归遍历子view，找到定义的外层RelativeLayout
    private RelativeLayout getFirstRelativeLayout(ViewGroup viewGroup) {
        // Depth-first search that prefers a RelativeLayout found among the descendants over the
        // group itself. Children are checked in order: the first child that is a RelativeLayout
        // wins, or else the first child subtree that yields one. For example, a RelativeLayout
        // root whose first child is a LinearLayout holding a RelativeLayout returns that inner
        // layout, not the root. It returns null for a null group or for a subtree with no
        // RelativeLayout.
        RelativeLayout relativeLayout = null;
        if (viewGroup == null) {
            relativeLayout = null;
        } else {
            if(viewGroup instanceof RelativeLayout){
                relativeLayout = (RelativeLayout)viewGroup;
            }
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = viewGroup.getChildAt(i);
                if(childView instanceof  RelativeLayout){
                    relativeLayout = (RelativeLayout)childView;
                    break;
                } else if(childView instanceof ViewGroup){
                    RelativeLayout childLayout = getFirstRelativeLayout((ViewGroup)childView);
                    if (childLayout != null) {
                        relativeLayout = childLayout;
                        break;
                    }
                }
            }
        }
        return relativeLayout;
    }

   public void commonPopupWindowShow(MyPopupWindow popupWindow, View alignView) {
        // Only one popup at a time; a second request while one is open is silently ignored, not
        // queued.
        if (isPopupWindowVisible || popupWindow == null) return;

       // Registering the activity as dismiss listener is what later routes every dismissal,
       // however it happens, into onDismiss to hide the shadow and clear the state.
       popupWindow.setOnDismissListener(this);
       view_shadow.setVisibility(View.VISIBLE);
       popupWindow.setPressView(alignView);
       popupWindow.show();
       // Both fields are set only after show() returns, so a failing show leaves the activity
       // believing nothing is open.
       isPopupWindowVisible = true;
       visiblePopupWindow = popupWindow;
   }//end commonPopupWindowShow

   private void commonPopupWindowHide() {
        // Only calls dismiss; the visible flag and tracked popup are cleared later by onDismiss.
        if (isPopupWindowVisible && visiblePopupWindow != null) {
            visiblePopupWindow.dismiss();
        }
   }//end commonPopupWindowHide


    private void onViewShadowTouched() {
        if (isPopupWindowVisible) {
            commonPopupWindowHide();
        }
    }//end onViewShadowTouched

    /**
     *
     * 修改PopupWindow隐藏监听的回调，使监听在activity中实现
     */
    @Override
    public void onDismiss() {
      // Resets the shadow, the flag and the tracked popup together, so the next
      // commonPopupWindowShow is accepted.
      view_shadow.setVisibility(View.GONE);
       isPopupWindowVisible = false;
       visiblePopupWindow = null;
    }

    public void guideSpotListRefresh() {
        // Does nothing until onGuideSpotList has created the popup at least once.
        if (guiderSpotListPopupWindow != null) {
            guiderSpotListPopupWindow.listRefresh();
        }
    }

    public void onGuideSpotList(View view, GuiderSpotListPopupWindowNewBCImage.GuideListener mGuideListener) {
        // The listener is attached only when the popup is created, so a different listener passed
        // on a later call has no effect.
        if (guiderSpotListPopupWindow == null) {
            guiderSpotListPopupWindow = new GuiderSpotListPopupWindowNewBCImage(CommonActivity.this);
            if (guiderSpotListPopupWindow != null) {
                guiderSpotListPopupWindow.setListener(mGuideListener);
            }
        }

        commonPopupWindowShow(guiderSpotListPopupWindow, view);

    }

    public void onSettingsButtonPress(View view, PopupWindow.OnDismissListener popupWindowListener) {
        // Works as a toggle: if any popup is open, including one that is not the settings popup,
        // the press only closes it.
        if (isPopupWindowVisible) {
            commonPopupWindowHide();
        } else {
            if (guideSettingPopupwindow == null) {
                guideSettingPopupwindow = new GuideSettingPopupwindowBCImage(CommonActivity.this);
            }

            // Unlike the other popups, the hide listener is replaced on every press.
            guideSettingPopupwindow.setOnHideListener(popupWindowListener);

            commonPopupWindowShow(guideSettingPopupwindow, view);
        }
    }//end onSettingsButtonPress

    public void onGuidePlayHistoryPress(boolean bvirtualtour, View view, TTSPlayedPopupWindowBCImage.OnPlayedItemPressListener onTtsItemClickListener) {
        // Reused after the first call, so the view, the bvirtualtour flag and the listener given
        // on later calls are ignored.
        if (ttsPlayedPopupWindow == null) {
            ttsPlayedPopupWindow = new TTSPlayedPopupWindowBCImage(view, bvirtualtour);
            ttsPlayedPopupWindow.setOnPlayedItemPressListener(onTtsItemClickListener);
        }

        commonPopupWindowShow(ttsPlayedPopupWindow, view);
    }//end onGuidePlayHistoryPress

    public void initAndShowSelectedRouteList(List<Route> myList, boolean bDemo, SelectSpotLinePopupWindowBCImage.OnSpotRouteSelectedListener onItemSelectedListener, View routeView) {
        // A new picker is built each call and preselected at position 0; this method itself never
        // calls show on it.
        selectSpotLinePopupWindow = new SelectSpotLinePopupWindowBCImage(routeView);
        selectSpotLinePopupWindow.setShowDemo(bDemo);
        selectSpotLinePopupWindow.setOnSpotRouteSelectedListener(onItemSelectedListener);
        selectSpotLinePopupWindow.setData(myList);
        selectSpotLinePopupWindow.setSelection(0);
    }//end initAndShowSelectedRouteList

    public boolean checkIsSimulato() {
        // Returns true and shows the "no playback in simulator" dialog only when simulator mode
        // and the guide UI are both active; callers then skip TTS.
        if (GuideManager.getInstance().getIsSimulator() && GuideManager.getInstance().getIsEnterGuideUI()) { //如果进入模拟，提醒不播放tts
            AudioPlayUtil.createNoPlayOnSimulatorDialog(CommonActivity.this);
            return true; //如果进入模拟不播放tts
        } else {
            return false;
        }
    }

    public void createExitDialog() {
        DialogUtil.createExitDialog(CommonActivity.this, new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                // Logs the exit before finishing the activity; cancelling only closes the dialog.
                MyApp.saveLog("createExitDialog() setEnterGuideUI(false)", "bSpeakServiceStart.log");
                dialog.dismiss();
                CommonActivity.this.finish();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                dialog.dismiss();
                return;
            }
        });
    }

    public void OpenCustomAudioPlayView() {
        // Shows the audio panel only while media is playing; the call is posted so it runs on the
        // view's UI queue.
        if (MyApp.isNowMediaPlaying()) { //如果有景点被播放
            mCustomAudioPlayView.post(new Runnable() {
                @Override
                public void run() {
                    mCustomAudioPlayView.showMenu();
                }
            });
        }
    }

    public void CloseCustomAudioPlayView() {
        // getWindowStatus reports whether the panel is open; a closed panel is left alone.
        if (mCustomAudioPlayView.getWindowStatus()) { //如果弹窗是开启的
            mCustomAudioPlayView.post(new Runnable() {
                @Override
                public void run() {
                    mCustomAudioPlayView.hideMenu(); //收起播放窗口
                }
            });
        }
    } //end CloseCustomAudioPlayView

    protected synchronized void addFootAction(TraceAction action) {
        // Synchronized on the activity so concurrent callers, such as ImageProcessTask's
        // background thread, record actions one at a time. Nothing is recorded when there is no
        // trace line for today under the current story name.
        if (action == null) return;
        String tracelinename =  GlobalParam.getCurrentStory();
        TraceLine tl = TraceCollection.getInstance().getTraceInfoForDay().getTodayGuideTraceLineNew(tracelinename);
        if(tl == null) {
            MyApp.saveLog("NewGuidMapActivity_SdkMapNew  addFootAction() 没有当前traceline ？？？？？？？？？？？？？？？？ ", "trace.txt");
            return;
        }
        GlobalParam myparam = GlobalParam.getInstance();
        GeoCoordinate geocoord = GlobalParam.getLastCoord();

        TracePoint tp = null;
        // Coordinate choice in priority order: a fresh fix no worse than
        // TracePointFilter.gpsAcValueGood becomes a new point; otherwise the line's last point for
        // this timestamp is reused; failing that, a point is built from the last fix even if
        // inaccurate, or from GlobalParam's stored position.
        if( geocoord != null && (geocoord.getAccuracy() <= TracePointFilter.gpsAcValueGood)){
            tp = new TracePoint(action.getTimeStamp(), geocoord.getLatitude(), geocoord.getLongitude(),
                    geocoord.getAccuracy(), 0.01212 );
            action.setLat(tp.getLatitude());
            action.setLng(tp.getLongitude());
            // Saving and appending the point happen under the trace line's lock so they stay in
            // step with any other code that locks the same line.
            synchronized (tl){
                tl.savePointData(tp);
                tl.pointList.add(tp);
            }
        } else {
            tp = tl.getNewLastTracePoint(action.getTimeStamp());
            if(tp == null){
                if(geocoord != null){
                    tp = new TracePoint(action.getTimeStamp(), geocoord.getLatitude(), geocoord.getLongitude(),
                            geocoord.getAccuracy(), 0.01212 );
                } else {
                    // A stored position within 0.01 of zero in either axis counts as no position.
                    // For example, lat 18.25 with lng 0.005 drops the action entirely.
                    if (Math.abs(myparam.getLastLat()) < 0.01 || Math.abs(myparam.getLastLng()) < 0.01) {
                        return;
                    }
                    tp = new TracePoint(action.getTimeStamp(), myparam.getLastLat(), myparam.getLastLng(), myparam.getLastAccuracy(), 0.01212 );
                }
                synchronized (tl){
                    tl.savePointData(tp);
                    tl.pointList.add(tp);
                    // After falling back to a stored or less accurate point, the point filter is
                    // re-seeded with it.
                    TracePointFilter.resetTPArray(tp);
                }
            }
            action.setLat(tp.getLatitude());
            action.setLng(tp.getLongitude());
        }
        // The action is linked to its point, updated and appended on the line, persisted under the
        // point's timestamp, and only then handed to the subclass hook.
        tp.AddTraceAction(action);
        tl.updateAction(action);
        tl.actionList.add(action);
        tl.saveActionData(tp.getTimeStamp(), action);
        addFootActionCall(tp);
    }

    /**
     * Empty hook run after each recorded action with the point it was attached to; subclasses
     * override it, for example to refresh a map.
     */
    protected void addFootActionCall(TracePoint tp) {

    }

    public void checkAndstartBeacon() {
        MyApp.saveLog("checkAndstartBeacon() called", "beaconstatus.txt");
        // Starts beacon scanning only when the map is in beacon mode and BlueToothUtil reports
        // status 1.
        if (FenceTool.isBeaconMode() && BlueToothUtil.blueToothStatus() == 1) { // 如果是beacon模式并且蓝牙是打开
            FloatWindowService.startBeacon();
        }
    }

    public void createFinishStoryDialog() {
        // Outside touches are disabled, so the story is finished only through an explicit button
        // press.
        DialogPlus myDialog = new DialogPlus(CommonActivity.this);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setTitleText(OtherAppUtil.getLangStr("txt_modify_title"));
        myDialog.setDesc(OtherAppUtil.getLangStr("txt_finish_story_warning"));
        myDialog.setPositiveButtonText(OtherAppUtil.getLangStr("btn_yes"));
        myDialog.setNegativeButtonText(OtherAppUtil.getLangStr("btn_cancel"));
        myDialog.setEditTextStatus(false, "");
        myDialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                // The current story is cleared before the hook runs, so the hook already sees no
                // active story.
                GlobalParam.clearCurrentStory();
                MyApp.saveLog("createFinishStoryDialog clearMapTraceLine ", "atrace.log");
                createFinishStoryDialogCall();

                dialog.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                dialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * 结束一个故事的提示
     */
    protected void createFinishStoryDialogCall(){

    }

    public void createNewStoryDialog() {
        DialogUtil.createNewStoryDialog(CommonActivity.this, new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                // An empty title shows a toast and leaves the dialog open so the user can type
                // again.
                String titleStr = dialog.getInput().getText().toString();
                if (titleStr.equals("")) {
                    Toast.makeText(CommonActivity.this, OtherAppUtil.getLangStr("txt_title_empty"), Toast.LENGTH_LONG).show();
                } else {
                    // Creates today's trace line for the title and makes its MD5 the current story
                    // key, which addFootAction and the foot menu then look up.
                    TraceLine mTraceLine = DefinitionAdv.createTraceLineForToday(titleStr, true);
                    GlobalParam.setCurrentStory(mTraceLine.getTraceLineMd5());
                    TracePointFilter.reset();
                    MyApp.saveLog("createNewStoryDialog startMapTraceLine 1 ", "atrace.log");
                    // The last foot date is set and the subclass hook runs only when
                    // GlobalParam.isFootLineOk() is false.
                    if (GlobalParam.isFootLineOk() == false) {
                        MyApp.saveLog("createNewStoryDialog startMapTraceLine 2 ", "atrace.log");
                        GlobalParam.setLastFootDate();

                        MyApp.saveLog("createNewStoryDialog startMapTraceLine 3", "atrace.log");
                        createNewStoryDialogCall();
                        MyApp.saveLog("createNewStoryDialog startMapTraceLine 4", "atrace.log");
                    }

                    if (iMessageCounter == 0) {
                        Toast.makeText(CommonActivity.this, OtherAppUtil.getLangStr("txt_footstart_note_3"), Toast.LENGTH_LONG).show();
                        iMessageCounter++;
                    }
                    dialog.dismiss();
                    // Re-triggers the foot button so its menu refreshes to the "story running"
                    // items.
                    popview_foot.mainClick();
                }
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 创建一个新故事
     * 应该为一个钩子方法，把此方法的部分逻辑转移到活动处执行
     */
    public void createNewStoryDialogCall(){

    }

    public void createOpenNetworkDialog_data(String spot_name) {
        // Skipped when the user has ticked "don't remind" earlier, or when the last prompt was for
        // this same spot; so each spot name is prompted once until a different spot is prompted.
        if (GuideManager.getInstance().getNoNetworkWarning_data())
            return;
        // getLastSpotName must be non-null here, because equals is called on it.
        if (GuideManager.getInstance().getLastSpotName().equals(spot_name))
            return;
        GuideManager.getInstance().setLastSpotName(spot_name);
        // One dialog instance is kept and its texts are reset on each call.
        if (dialogPlusOpenNetworkDialog_data == null) {
            dialogPlusOpenNetworkDialog_data = new DialogPlus(CommonActivity.this);
        }
        dialogPlusOpenNetworkDialog_data.setCanceledOnTouchOutside(false);
        String titleStr = OtherAppUtil.getLangStr("txt_autoplay_title");
        dialogPlusOpenNetworkDialog_data.setTitleText(titleStr);
        String formatStr = OtherAppUtil.getLangStr("msg_no_network_for_spot_data");
        // The localized format string takes the spot name as its single argument.
        String openNetWorkStr = String.format(formatStr, spot_name);
        dialogPlusOpenNetworkDialog_data.setDesc(openNetWorkStr);
        dialogPlusOpenNetworkDialog_data.setPositiveButtonText(OtherAppUtil.getLangStr("txt_open_network"));
        dialogPlusOpenNetworkDialog_data.setNegativeButtonText(OtherAppUtil.getLangStr("txt_no_need"));
        dialogPlusOpenNetworkDialog_data.setEditTextStatus(false, "");
        dialogPlusOpenNetworkDialog_data.setClose(false);
        dialogPlusOpenNetworkDialog_data.setCheckText(OtherAppUtil.getLangStr("no_remind"), false);
        dialogPlusOpenNetworkDialog_data.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(final DialogPlus dialog) {
                Intent intent;
                // Above API 10 the general settings screen is opened; older devices open the
                // wireless settings screen by its explicit component name.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    intent = new Intent(Settings.ACTION_SETTINGS);
                } else {
                    intent = new Intent();
                    intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
                }
                CommonActivity.this.startActivity(intent);
                dialog.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(final DialogPlus dialog) {
                // The "don't remind" tick is honoured only on the negative button; opening
                // settings does not store it.
                if (dialog.getCheck().isChecked()) {
                    GuideManager.getInstance().setNoNetworkWarning_data(true);
                }
                dialog.dismiss();
            }
        });
        dialogPlusOpenNetworkDialog_data.show();
    }

    public void RefreshAutoPlay() {
        // Switches the auto-play button's main image id to match GlobalParam's auto-play flag;
        // popview_autoplay must be assigned first.
        if (GlobalParam.getAppAutoPlay()) {
            popview_autoplay.setMainViewId(6);
        } else {
            popview_autoplay.setMainViewId(5);
        }
    }

    public void showRequestOpenGPS() {
        createSetGpsDialog();
    }

    public void createSetGpsDialog() {
        // Auto-play is switched off and the button refreshed before asking, so guidance does not
        // run automatically while GPS is off.
        if (gpsDialogOn) return;
        //提示用户打开GPS，并且改为不自动
        GuideManager.getInstance().setAppAutoPlay(false,false);
        RefreshAutoPlay();
        DialogUtil.createSetGpsDialog(CommonActivity.this, new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                // Request code 102 lets onActivityResult identify the return from location
                // settings.
                startActivityForResult(new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS), 102);
                // Also notifies tour data with code 3 before closing.
                GlobalParam.tourDataUpdate(3);
                dialog.dismiss();
                gpsDialogOn = false;
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                GuideManager.getInstance().setAppAutoPlay(false,false);
                RefreshAutoPlay();
                dialog.dismiss();
                gpsDialogOn = false;
            }
        });
        // Set after the dialog helper returns; both buttons clear it, so only a button press
        // allows the next GPS prompt.
        gpsDialogOn = true;
    }

    public void showProgress(){
    }

    public void showProgressBar(String strText){
        // Built once and reused; it cannot be cancelled by touch, but the back key finishes the
        // whole activity.
        if (progressDialog == null) {
            Log.e("zhouxi", "progressDialog createing strText=" + strText);
            progressDialog = new ProgressDialog(CommonActivity.this, R.style.total_material_design_alert_dialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        CommonActivity.this.finish(); // 按BACK退出
                        return true;
                   } else {
                        return false;
                    }
                }
            });
         }
        Log.e("zhouxi", "progressDialog show called 1");
         // Only the message changes on later calls.
         progressDialog.setMessage(strText);
        Log.e("zhouxi", "progressDialog show called 2");
        progressDialog.show();
        Log.e("zhouxi", "progressDialog show called 3");
    }

    public void viewFootEmpty(){

    }

    public void hideProgressBar() {
        Log.e("zhouxi", "progressDialog hide called ");
        if (progressDialog != null) {
            // Uses hide rather than dismiss, so the same dialog can be shown again by
            // showProgressBar.
            progressDialog.hide();
        }
    }

    public void getLocationPermit() {
        MyApp.saveLog(" bGpsPermissionSet called initial ", "beaconstatus.txt");
        int iStatus = ContextCompat.checkSelfPermission(CommonActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
        MyApp.saveLog(" bGpsPermissionSet called  iStatus=" + iStatus, "beaconstatus.txt");
        MyApp.saveLog(" bGpsPermissionSet called  bGpsPermissionSet=" + bGpsPermissionSet, "beaconstatus.txt");
        // When the beacon-without-Bluetooth check or the GPS-off check returns early, the flag
        // stays false and a later call tries again.
        if(bGpsPermissionSet == false) {
            if (FenceTool.isBeaconMode() && BlueToothUtil.blueToothStatus() == 0) {
                //如果当前地图是 beacon 模式 并且蓝牙没开启，不去验证 gps 权限
                return;
            }
            if(GeoUtils.gpsIsOpen() == false){
                return;
            }
            bGpsPermissionSet = true;
            if(iStatus != PackageManager.PERMISSION_GRANTED){
                MyApp.saveLog(" bGpsPermissionSet called  inside ", "beaconstatus.txt");
                // Request code 2 identifies this location request in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(CommonActivity.this,
                        new String[] { Manifest.permission
                                .ACCESS_FINE_LOCATION},2);
            }
        }
        if(iReminder == 1) {
            // The permission text takes the app name as its format argument.
            String strContent = String.format(
                    OtherAppUtil.getLangStr("txt_permission_setting_for_location"),
                    OtherAppUtil.getLangStr("app_name"));
            String strTitle = OtherAppUtil.getLangStr("txt_modify_title");
            MyApp.saveLog("StartCameraWithPermissionCheck strTitle=" + strTitle, "camera.log");
            MyApp.saveLog("StartCameraWithPermissionCheck strContent=" + strContent, "camera.log");

            DialogPlusUtil.createMessageDialog(CommonActivity.this, strTitle,
                    strContent);
            iReminder = 2;
        }
    }

    public void startCamera(){

    }

    /**
     * 显示GPS的信息
     * @param id
     */
    public void showGetLocationError(int id) {
        // Resolves the string resource and delegates to the String overload.
        showGetLocationError(getString(id));
    }
    /**
     * 显示GPS的信息
     * @param strMessage
     */
    public void showGetLocationError(String strMessage) {
        // Does nothing until a subclass assigns ll_exception. Each call replaces the previous
        // content, so only one message is shown at a time.
        if (ll_exception != null) {
            ll_exception.removeAllViews();
            bottomLayoutType = GuideManager.BOTTOM_LAYOUT_GET_LOCATION;
            View view = LayoutInflater.from(this).inflate(R.layout.view_gpserror, null);

            RelativeLayout rl_gpserror_bg = (RelativeLayout) view.findViewById(R.id.rl_gpserror_bg);
            final TextView tv_gpserror = (TextView) view.findViewById(R.id.tv_gpserror);
            tv_gpserror.setText(strMessage);
            final Button btn_setgps = (Button) view.findViewById(R.id.btn_setgps);
            btn_setgps.setText(OtherAppUtil.getLangStr("open_gps_button_text"));
            // The settings button is removed from the inflated layout, so only the centred text
            // remains, with 16 dp margins on both sides.
            rl_gpserror_bg.removeView(btn_setgps);

            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) tv_gpserror.getLayoutParams();
            rl.setMargins(ImageTools.dp2Px(16.0F), 0, ImageTools.dp2Px(16.0F), 0);
            tv_gpserror.setLayoutParams(rl);
            tv_gpserror.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

            ll_exception.addView(view);
        }
    }

    /*--------------------------------------start 底部的一些信息方法----------------------------------------*/
    protected void hideBottom() {
        // Exceptions from clearing the views are swallowed; bottomLayoutType is reset to -1 only
        // when the removal succeeds.
        if (ll_exception != null) {
            try {
                ll_exception.removeAllViews();
                bottomLayoutType = -1;
            }
            catch (Exception ex) {
            }
        }
    }//end hideBottom

    protected int getTourLineIndex(List<Route> list, String objName) {
        // Returns the index of the first route whose name equals lastTourLineName, ignoring case;
        // it returns -1 for a null list or when no name matches.
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                if (list.get(i).getName().equalsIgnoreCase(lastTourLineName)) {
                    return i;
                }
            }
        }
        return -1;
    }//end getTourLineIndex

    protected void processGPS(long diff) {
        // Returns early when OtherAppUtil.isGPSNeeded() is false.
        if (!OtherAppUtil.isGPSNeeded()) {
            return;
        }

        if (GeoUtils.gpsIsOpen() == false) {
            showRequestOpenGPS();
        } else {
            // Any existing bottom message is cleared first, so the error reappears only while the
            // condition still holds.
            hideBottom();
            // diff is compared with 30 000; for example, 45000 in walk mode shows the location
            // error, while 20000 or a non-walk mode shows nothing. Guider mode 1 picks the
            // beacon-mix wording.
            if (diff > 30 * 1000 && GlobalParam.isWalkMode()) {
                if (FenceTool.getGuiderMode() == 1) {
                    showGetLocationError(OtherAppUtil.getLangStr("txt_location_gps_error_beaconmix"));
                } else {
                    showGetLocationError(OtherAppUtil.getLangStr("txt_location_gps_error"));
                }
            }
        }
    }

    /**
     * 跳到详情页
     *
     * @param mTourData
     */
    public void gotoDetail(ITourData mTourData) {
        // The target class goes through ApplyConfigClass, so the configuration can substitute
        // another activity for MapViewDetailActivity; mTourData must be non-null.
        Intent intent = new Intent(this, ApplyConfigClass.getTrueClassWithConfig(MapViewDetailActivity.class));
        intent.putExtra("id", mTourData.getId());
        intent.putExtra("type", mTourData.getTourType());
        intent.putExtra("thumb_id", -1);
        intent.putExtra("name", mTourData.getTourName());
        intent.putExtra("name_en", mTourData.getTourNameEn());
        startActivity(intent);
    }

    /**
     * 跳到详情页
     *
     * @param mTourData
     */
    public void gotoDetailActivity(ITourData mTourData) {
        // Same extras as gotoDetail, but always opens DetailActivity; thumb_id is fixed at -1.
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("id", mTourData.getId());
        intent.putExtra("type", mTourData.getTourType());
        intent.putExtra("thumb_id", -1);
        intent.putExtra("name", mTourData.getTourName());
        intent.putExtra("name_en", mTourData.getTourNameEn());
        startActivity(intent);
    }

    /**
     * Loads the complete data for the tapped spot before playing it; only the failure path wraps
     * its toast in runOnUiThread.
     */
    @Override
    public void onClickSPOT_LIST_REQUEST(ITourData mTourData) {
        TourDataTool.loadCompleteTourDataForId(
                mTourData.getId(), mTourData.getTourType(), new TourDataTool.onTourDataLoadListener() {

                    @Override
                    public void Success(ITourData mTourData) {
                        playObject(mTourData);
                    }

                    @Override
                    public void Failure() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CommonActivity.this, OtherAppUtil.getLangStr("load_tourdata_failure"), Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                });
    }//end onClickSPOT_LIST_REQUEST

    public void playObject(ITourData mTourData) {
        // A null object is ignored and selectObject is left unchanged.
        if (mTourData == null) {
            return;
        }

        selectObject = mTourData;

        //如果没加载完成，就使用复合景点
        if (mTourData.getComplexNum() > 0 && mTourData.getComplexList() == null) {
            // Swaps in the complete complex data only when it exists; playback below still uses
            // the object that was passed in.
            ITourData complexTourData = TourDataTool.getCompleteTourDataForId(mTourData.getTourId());
            if (complexTourData != null) {
                selectObject = complexTourData;
            }
        }

        if (mTourData instanceof SpotPlace) {
            MyApp.saveLog("markerClick() in SpotPlace ", "markerClick.log");
            SpotPlace spSpot = (SpotPlace)mTourData;
            // A SpotPlace plays only when its data type is below 100 or its score is at least 100.
            // For example, type 150 with score 40 plays nothing.
            if (spSpot.getTourDataType() < 100 || spSpot.getTourScore() >= 100) {
                // Any current speech is paused before the new object is handed to the audio pass
                // check.
                if (MyApp.isNowMediaPlaying()) {
                    MyApp.getInstance().getTtsService().pauseSpeak();
                }
                AudioPlayUtil.audioPassChecked_with_tts(CommonActivity.this, mTourData, 0, 0);
            }

        } else {
            MyApp.saveLog("markerClick() in others ", "markerClick.log");
            if (MyApp.isNowMediaPlaying()) {
                MyApp.getInstance().getTtsService().pauseSpeak();
            }
            AudioPlayUtil.audioPassChecked_with_tts(CommonActivity.this, mTourData, 0, 0);
        }
    }//end playObject

    public void initFootView() {
        // The foot menu spacing is 50 dp plus the 5 dp padding; at density 2 that gives 100 + 10 =
        // 110 px.
        int padding = DensityUtil.dip2px(this, 5);
        int moreTop = DensityUtil.dip2px(this, 50) + padding;
        popview_foot = (CustomPopView)findViewById(R.id.popview_foot);
        // The foot menu is built only when ConfigReader enables the trip-story button; otherwise
        // popview_more's bottom margin is adjusted and the foot view hidden, so popview_more must
        // already be assigned.
        if(ConfigReader.isShowMapBtnTripStory()) {
            popview_foot.setSpace(moreTop);
            popview_foot.setHorizontal(true);
            popview_foot.setMainViewId(34);
            popview_foot.addImageView(30);
            popview_foot.addImageView(28);
            popview_foot.addImageView(36);
            popview_foot.addImageView(11);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) popview_foot.getLayoutParams();
            params.setMargins(0, 0, padding, padding);//4个参数按顺序分别是左上右下
            popview_foot.setOnTabClickListener(new MyApp.OnTabClickListener() {
                @Override
                public void onTabClick(int clickPos) {
                    switch (clickPos) {
                        case 11: {
                            // Inverts the stored foot-line flag, then lets the subclass redraw
                            // through ShowOrHideFootLine.
                            boolean bShowFootLine = GuideManager.getInstance().getShowFootLine();
                            GuideManager.getInstance().setShowFootLine(!bShowFootLine);
                            ShowOrHideFootLine();
                        }break;
                        case 28: {
                            // Tabs 28, 30 and 36 map to Bottom_btn_action indexes 6, 5 and 1
                            // respectively.
                            Bottom_btn_action(6);
                            Log.e("BcImageActivity", "点击足迹查看");
                        }break;
                        case 30: {
                            Bottom_btn_action(5);
                            Log.e("BcImageActivity", "点击停止足迹");
                        }break;
                        case 36: {
                            Log.e("BcImageActivity", "点击足迹拍照");
                            Bottom_btn_action(1);
                        } break;
                        case 1000: {
                            // In simulator mode all four items are hidden and the menu collapses
                            // instead of opening.
                            if (checkIsSimulato()) {
                                Log.e("BcImageActivity", "返回隐藏足迹菜单");
                                popview_foot.hideImage(36);
                                popview_foot.hideImage(28);
                                popview_foot.hideImage(30);
                                popview_foot.hideImage(11);
                                popview_foot.hasHide();
                                return;
                            }
                            CloseCustomAudioPlayView(); //关闭声音状态栏
                            Log.e("BcImageActivity", "点击足迹弹出");
                            // Opening the foot menu closes the audio panel and collapses the other
                            // two menus, so only one bottom menu is expanded at a time.
                            popview_foot.changeMainImage(R.drawable.guide_foot_close); //足迹按钮改变
                            popview_more.hasHide();
                            popview_autoplay.hasHide();
                            popview_foot.resetImageView(); //更新足迹菜单
                            // With no current story only the start and list items show: item 30
                            // takes image 32 and item 28 takes image 39, while items 36 and 11 are
                            // hidden.
                            if (GlobalParam.getCurrentStory().equals("")) {
                                //当前关注是停止足迹，开始足迹类型
                                popview_foot.changeImage(30, 32);
                                popview_foot.changeImage(28, 39);
                                popview_foot.hideImage(36);
                                popview_foot.hideImage(11);
                            } else {
                                //当前关注是停止足迹类型
                                popview_foot.changeImage(30, 30);
                                popview_foot.changeImage(28, 28);
                            }
                            // Item 11 shows image 26 while the foot line is shown, and 11
                            // otherwise.
                            if (GuideManager.getInstance().getShowFootLine()) {
                                popview_foot.changeImage(11, 26);
                            } else {
                                popview_foot.changeImage(11, 11);
                            }
                        }break;
                        case 1001: {
                            // Tab 1001 restores main image 34; as the last case it needs no break.
                            popview_foot.changeMainImage(34);
                        }
                    }//end switch
                }
            });
        }else{
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    popview_more.getLayoutParams();
            params.bottomMargin = DensityUtil.dip2px(this, 5);
            popview_foot.setVisibility(View.GONE);
        }
    }//end initFootView

    public void ShowOrHideFootLine() {

    }
    public void Bottom_btn_action(int index) {
        // Indexes 1 and 6 first call the showProgress hook; index 5 finishes the running story or,
        // when there is none, turns the foot line off and asks for a new story.
        switch (index) {
            case 1: {
                showProgress();
            }
            break;
            case 5: {
                if (!GlobalParam.getCurrentStory().equals("")) {
                    createFinishStoryDialog();
                } else {
                    // 手工start时不显示足迹
                    GuideManager.getInstance().setShowFootLine(false);
                    createNewStoryDialog();
                }

            }
            break;
            case 6: {
                showProgress();
            }
            break;
        }

        // Runs on the same thread right after the switch, for every index, including ones not
        // handled above.
        startCameraContinue(index);
    }

    /**
     * 点击拍照和查看足迹
     * @param index
     */
    private void startCameraContinue(int index) {
        // Sleeps 200 ms on the calling thread before acting; index 5 does nothing here.
        MyApp.saveLogAbsolute("LaunchTask start...", "atask.log");
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        switch (index) {
            case 1: {
                startCamera();
                // The last foot date is updated after the camera hook returns.
                GlobalParam.setLastFootDate();
            }
            break;
            case 5: {

            }
            break;
            case 6: {
                if(!GlobalParam.getCurrentStory().equals("")){
                    String tracelinename =  GlobalParam.getCurrentStory();
                    TraceLine tl = TraceCollection.getInstance().getTraceInfoForDay().getTodayGuideTraceLineNew(tracelinename);
                    // The trace screen opens only when the current story's line exists and already
                    // has actions; otherwise the viewFootEmpty hook runs.
                    if(tl != null && tl.actionList.size() != 0){
                        Intent intent = new Intent(this, TraceLineActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 0);
                        bundle.putString("linename", tl.getTraceLineMd5());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else{
                        viewFootEmpty();
                    }
                }else{
                    // With no current story, the list of all footprints is opened instead.
                    startActivity(new Intent(this, ShowFootListV2.class));
                }
            }
            break;
        }
        MyApp.saveLogAbsolute("LaunchTask stop...", "atask.log");
    }
    /**
     * AsyncTask定义了三种泛型类型 Params，Progress和Result。
     Params: 启动任务时输入参数的类型
     Progress: 后台任务完成的进度值的类型
     Result: 后台计算结果的类型
     特别说明：
     当然，并不是所有类型都被使用，如果没有被使用，可以用java.lang.Void类型代替
     */
    class LaunchTask extends AsyncTask<Object, Object, Object> {
        // 可变长的输入参数，与AsyncTask.exucute()对应
        @Override
        protected Object doInBackground(Object... params) {
            // params[0] must be an Integer; it is unboxed into the index that startCameraContinue
            // then runs on the background thread.
            int iType = (int)params[0];
            // ... 在这里真正的做耗时的工作
            startCameraContinue(iType);
            return true;
        }

    }

    public void loadCatalogs() {
        // Loads only when the app type is 1 and the configuration enables map catalogs; otherwise
        // the list keeps its previous contents or stays null.
        if (GlobalParam.getCurrentAppType() == 1
                && ConfigReader.isShowMapCatalogs()) {
            ITourData source = MyApp.getInstance().getMainTourData("");
            if (source != null && source instanceof TourDataBase) {
                TourDataBase tour = (TourDataBase)source;
                // The same list object is cleared and refilled, so callers that hold the list from
                // getSpotTypeObjects see the new catalog.
                if (spotTypeObjects != null) {
                    spotTypeObjects.clear();
                } else {
                    spotTypeObjects = new ArrayList<>();
                }
                spotTypeObjects.addAll(tour.SpotTypeObjectList);
            }
        }
    }

    public List<SpotTypeObject> getSpotTypeObjects() {
        // May return null before loadCatalogs has filled the list.
        return spotTypeObjects;
    }

    /**
     * 异步处理GPS定位信息后图片
     *
     *
     */
    public class ImageProcessTask extends AsyncTask<Object, Object, Object> {
        // 可变长的输入参数，与AsyncTask.exucute()对应
        @Override
        protected Object doInBackground(Object... params) {
            MyApp.saveLogAbsolute("ImageProcessTask start...", "atask.log");
            // Expects the source image path, the destination path and a Long timestamp, in that
            // order.
            String strImgOriginal = (String)params[0];
            String saveImgPath = (String)params[1];
            long myTimer = (long)params[2];
            MyApp.saveLog("imageProcessTask strImgOriginal:  " + strImgOriginal, "camera.log");
            MyApp.saveLog("imageProcessTask strSaveImgPath:  " + saveImgPath, "camera.log");
            MyApp.saveLog("imageProcessTask myTimer:  " + myTimer, "camera.log");
            boolean bstatus = false;
            int iDstWidth = 1200;
            // Writes a copy 1200 px wide; on failure it returns false and no footprint action is
            // recorded.
            bstatus = NewImageUtil.createImageFile(strImgOriginal, saveImgPath, iDstWidth);
            if(bstatus == false){
                return false;
            }
            TraceAction action = new TraceAction();
            // On success the image is logged as a type-0 trace action at the given timestamp,
            // through the synchronized addFootAction.
            action.setType(0);
            action.setTimeStamp(myTimer);
            addFootAction(action);
            MyApp.saveLogAbsolute("ImageProcessTask stop...", "atask.log");
            return true;
        }

    }

    /**
     * 音频播放窗口是否可显示
     * @return
     */
    protected boolean canShowViewAudioPlay() {
        // Default allows the audio panel; the listener in initAudioPlayView asks this each time,
        // so overriding it hides the panel.
        return true;
    }

}
