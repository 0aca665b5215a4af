/*
 * Builds and feeds the home screen. The screen has a header pager of cover slides, a
 * recommendation block of one large cell plus a 2x2 grid, three-column grids for places, voice
 * guides, themes and downloaded destinations, a complex list, weather text and a rotating top
 * banner. onCreate creates the backing lists and the adapters that wrap them, and onCreateView
 * measures cell sizes and wires the views. onViewCreated then runs loadAllData, which picks a
 * loader by app type and main scene type; every loader fills the shared lists in place and ends in
 * refreshData, which notifies adapters, sizes grids, rebuilds the download card and requests
 * weather. Beside this, one Timer posts to handler_set_msg every 5 seconds to rotate msgArray in
 * the banner, and a second Timer, started in onResume and cancelled in onPause, advances the
 * header pager.
 */
package com.quarilia.sanyatourism.total.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ta.utdid2.android.utils.NetworkUtils;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.ShowFootListV2;
import com.quarilia.sanyatourism.WebMoreApp;
import com.quarilia.sanyatourism.WebViewWindow;
import com.quarilia.sanyatourism.data.CityObject;
import com.quarilia.sanyatourism.data.ComplexObject;
import com.quarilia.sanyatourism.data.CountryObject;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.HotSpot;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SceneObject;
import com.quarilia.sanyatourism.data.SubObject;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.CreateDialogUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.happytour.utils.GooglePlayUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherUtil;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.newmodule.NewModuleAllCityActivity;
import com.quarilia.sanyatourism.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.quarilia.sanyatourism.pay.PayMethodSelectGroupForGoogleActivity;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.total.DetailActivity;
import com.quarilia.sanyatourism.total.MainActivity;
import com.quarilia.sanyatourism.total.MoreActivity;
import com.quarilia.sanyatourism.total.complex.ComplexItemAdapter;
import com.quarilia.sanyatourism.total.complex.ComplexItemPressHandler;
import com.quarilia.sanyatourism.total.complex.ShowComplexListActivity;
import com.quarilia.sanyatourism.total.detail.CityInfoActivity;
import com.quarilia.sanyatourism.total.download.DownloadActivity;
import com.quarilia.sanyatourism.total.download.DownloadDataBaseObject;
import com.quarilia.sanyatourism.total.download.DownloadService;
import com.quarilia.sanyatourism.total.imagedownloader.ImageDownloadStatus;
import com.quarilia.sanyatourism.total.imagedownloader.ImageDownloaderClass;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.total.model.ModelCityObject;
import com.quarilia.sanyatourism.total.model.RecommendObject;
import com.quarilia.sanyatourism.total.model.ThemePlayObject;
import com.quarilia.sanyatourism.total.model.TopRecommendObject;
import com.quarilia.sanyatourism.total.util.WeatherUtil;
import com.quarilia.sanyatourism.total.util.WebViewActivity;
import com.quarilia.sanyatourism.total.widget.CustomViewPager;
import com.quarilia.sanyatourism.ui.MarqueeTextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the banner, the 'more' areas and the go-to-tour view, as the
 * weather callback pair, and as the press listener for complex items. The Fragment lifecycle
 * methods below decide when data is loaded, when the timers run and when the DataDownAction
 * receiver is registered.
 */
public class MainFragmentV2 extends MyFragment implements View.OnClickListener, WeatherUtil.WeatherUtilInterface, ComplexItemAdapter.OnComplexItemAdapterItemPressListener {
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment; the Timer thread reaches the views only by sending it messages.
     * Each message moves the banner on: with 0 messages the card is hidden, with 1 it is pinned at
     * index 0, and with 2 or more iPosition steps forward and wraps. Example with 3 messages:
     * iPosition goes -1, 0, 1, 2, 0 on successive ticks.
     */
    Handler handler_set_msg = new Handler() {
        public void handleMessage(Message msg) {

            int iAll = msgArray.size();

            MyApp.saveLog("------> autoMsgTask called iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");

            // With no messages only the card is hidden and iPosition is left as it was; the banner
            // click still bounds-checks it against the now empty list.
            if (iAll == 0) {
                MyApp.saveLog("0 autoMsgTask iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");

                if (cv_top_msg != null) {
                    cv_top_msg.setVisibility(View.GONE);
                }
            } else if (iAll == 1) {

                MyApp.saveLog("1 autoMsgTask iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");

                // A single message is shown only while both views exist and the user has not
                // closed the banner. iPosition is reset to 0 so that a tap reads this one entry.
                if (cv_top_msg != null && tv_top_msg_body != null && b_cv_top_msg_on) {
                    MyApp.saveLog("1-1 autoMsgTask iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");

                    iPosition = 0;
                    cv_top_msg.setVisibility(View.VISIBLE);
                    tv_top_msg_body.setText(msgArray.get(iPosition)[0]);
                }
            } else {

                // Advance before showing: iPosition starts at -1, so the first tick with two or
                // more messages shows index 0. The wrap also covers a list that shrank; for
                // example iPosition 4 with 3 messages becomes 5, which is >= 3, so it resets to 0.
                iPosition++;
                if (iPosition >= iAll) {
                    iPosition = 0;

                }

                MyApp.saveLog("2 or more autoMsgTask iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");

                // The position keeps advancing while the banner is closed or the views are
                // missing; only the display step is skipped.
                if (cv_top_msg != null && tv_top_msg_body != null && b_cv_top_msg_on) {
                    MyApp.saveLog("2-1 or more autoMsgTask iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");

                    cv_top_msg.setVisibility(View.VISIBLE);
                    tv_top_msg_body.setText(msgArray.get(iPosition)[0]);
                }
            }
        }

    };
    /**
     * Reset to false at the start of each setTopMessage and set true only by setLimitedVersionMsg.
     * onClick reads it to skip the purchase path when the key-0 message is tapped.
     */
    boolean bFullVersion = false;
    /**
     * Formatter for expiry dates, as year-month-day in the default locale. SimpleDateFormat keeps
     * internal state, so this instance is only used from formatDate.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Host callback. It is told when refreshData finishes and when the user asks to make a trip
     * note. It may be null, and every use checks for that.
     */
    private MainFragment.OnMainFragmentLoaded onMainFragmentLoaded;
    /**
     * Index of the banner message now on screen, -1 until the handler shows one. The banner click
     * reads it and checks it against msgArray's bounds first.
     */
    private int iPosition = -1;
    /**
     * Runs on the Timer's own thread, so it touches no views and only posts an empty message to
     * handler_set_msg.
     */
    private TimerTask autoMsgTask = new TimerTask() {
        public void run() {
            handler_set_msg.sendEmptyMessage(0);
        }
    };

    /**
     * Banner messages as two-element arrays. Element [0] is the text shown and element [1] is a
     * key that the banner click parses with DataLoad.getIntVal: 0 leads to the purchase path and 1
     * to the more-apps page. addMessage keeps the pairs unique.
     */
    private List<String[]> msgArray = new ArrayList<>();
    /**
     * Guards loadAllData so that the loaders run once per fragment instance. It is set even when a
     * loader returned early, so later resumes do not retry.
     */
    private boolean isLoaded;
    /**
     * These lists are created once in onCreate and handed to the adapters. Loaders must clear and
     * refill them in place, because assigning a new list object would leave its adapter reading
     * the old one.
     */
    private List<TopRecommendObject> topRecommendObjectList;
    /**
     * Source of the season or recommended-city grid. It holds model city objects in world mode and
     * HotSpot entries in country mode, and CityAdapter shows at most six of them.
     */
    private List<Object> cityObjectList;
    /**
     * Element 0 feeds the large recommendation cell and elements 1 to 4 feed SmallAdapter's 2x2
     * grid. Entries may be RecommendObject or ITourData, and the binders handle both.
     */
    private List<Object> recommendObjectList;
    private List<ThemePlayObject> themePlayObjectList;
    /**
     * Voice-guide items. The list is created here and again in onCreate, and it is shown through
     * voiceAdapter, so at most six cells are displayed.
     */
    private List<Object> cityOrCountryVoiceJSONObjects = new ArrayList<>();
    private ThemePlayAdapter themePlayAdapter;
    private RecommendAdapter recommendAdapter;
    private CityAdapter cityAdapter;
    /**
     * A second CityAdapter instance over cityOrCountryVoiceJSONObjects; voice items reuse the
     * round-thumbnail cell layout and its click rules.
     */
    private CityAdapter voiceAdapter;
    private CustomViewPager vp_top;
    private TopPagerAdapter topPagerAdapter;
    private LinearLayout ll_vp_item;
    private RecyclerView rv_recommend_scene;
    private RecyclerView rv_season;
    private RecyclerView rv_theme_play;
    private RecyclerView rv_voice;
    private CardView cv_voice;
    private TextView tv_spot_count;
    private TextView tv_audio_count;
    /**
     * Cell edge lengths in pixels, set by measureGrid. The big size is half and the small size a
     * third of the screen width minus both card margins.
     */
    private int bigGridWidthAndHeight;
    private int smallGridWidthAndHeight;
    private TextView tv_temperature;
    /**
     * Raw list shared with downloadAdapter. It holds DownloadDataBaseObject entries plus plain
     * Object placeholders that pad the grid to whole rows. It is created in initView, so it is
     * null until the view exists.
     */
    private List downloadDataBaseObjects;

    private RecyclerView rv_download;
    private DownloadAdapter downloadAdapter;
    private TextView tv_download_more;
    private View v_download_more;

    private View v_theme_play_more;
    private View v_season_more;
    private TextView tv_season_play;
    /**
     * Month number inserted into the season_play title. Only loadData sets it, and refreshView
     * reads it only outside app type 1.
     */
    private int now_month;
    private TextView tv_offline_howto;
    private TextView tv_voice_more;
    private View v_voice_more;
    /**
     * Divisor for rounded-corner radii: a 300 px image gets 300 / 50 = 6 px corners. The division
     * is on ints, so sizes under 50 px get square corners.
     */
    private int ratio = 50;
    /**
     * Label text size, 14 dp converted to pixels in onCreateView. Every adapter applies it with
     * COMPLEX_UNIT_PX so that it is not scaled a second time.
     */
    private int textSizePX;
    /**
     * Name of the main tour, saved by getWeather and read by onGetWeatherSuccess to prefix the
     * temperature text.
     */
    private String cityName;
    /**
     * true after refreshView has finished without throwing, and false when it threw part way
     * through.
     */
    private boolean isRefreshView = false;

    private RecyclerView rv_complex;
    private List<ComplexObject> complexObjectList;
    private ComplexItemAdapter complexItemAdapter;
    private View v_complex_more;
    private TextView tv_complex_title;
    private ImageView iv_complex_more_drawable;
    private CardView cv_season;
    private CardView cv_theme;
    private CardView cv_download;
    private CardView cv_complex;
    /**
     * Taken from the container in onCreateView. It is null before that point, which makes
     * setTopMessage return early.
     */
    private Context context;
    private CardView cv_top;
    private CardView cv_trip_note;

    private LinearLayout ll_view_trip_note;
    private LinearLayout ll_make_trip_note;

    private int counterClick = 0;

    /**
     * false until the first onResume has finished. onResume skips the reload on that first call,
     * because onViewCreated has just loaded the data.
     */
    boolean bResumed = false;

    public void setOnMainFragmentLoaded(MainFragment.OnMainFragmentLoaded onMainFragmentLoaded) {
        this.onMainFragmentLoaded = onMainFragmentLoaded;
    }

    /**
     * World-mode loader. It copies the prebuilt index lists from MyApp.indexObjectList using fixed
     * positions: 0 for top slides, 1 for recommendations, 2 for cities, 3 for themes and 9 for
     * voice items, then refreshes. A list shorter than 10 throws at get(9) after the first four
     * lists are filled. now_month and refreshData are then skipped, because the exception is only
     * logged.
     */
    public void loadData() {
        try {
            List<Object> list = MyApp.getInstance().indexObjectList;
            if (list != null) {
                topRecommendObjectList.clear();
                topRecommendObjectList.addAll((List<TopRecommendObject>) list.get(0));
                recommendObjectList.clear();
                recommendObjectList.addAll((List<RecommendObject>) list.get(1));
                cityObjectList.clear();
                cityObjectList.addAll((List) list.get(2));
                themePlayObjectList.clear();
                themePlayObjectList.addAll((List<ThemePlayObject>) list.get(3));
                // Unlike the four lists above, this one is appended to rather than cleared;
                // loadAllData runs this loader once per instance.
                cityOrCountryVoiceJSONObjects.addAll((List<CityOrCountryVoiceJSONObject>) list.get(9));
                now_month = MyApp.getInstance().getMonth();
                refreshData();
            }
        } catch (Exception e) {
            Log.d("tourlog", "23333:" + e.getMessage());
        }
    }

    /**
     * Rebuilds msgArray from the stored key and the expiry date, starting from an empty list with
     * bFullVersion false. It stops early while context is null or when the feifeiid string is not
     * feifeiid_y. With no saved key, a positive expiry adds the expired line and any other value
     * goes to setTrialVersionMsg. With a saved key equal to the device verify key, an expiry of -1
     * or a date already past goes to setTrialVersionMsg, otherwise setLimitedVersionMsg adds the
     * expiry line.
     */
    public void setTopMessage() {

        clearMessage();

        bFullVersion = false;
        MyApp.saveLog("setTopMessage called", "handlerSetMsg.txt");

        if (context == null) {
            MyApp.saveLog("setTopMessage called context is null", "handlerSetMsg.txt");
            return;
        }

        if (!OtherAppUtil.getLangStr("feifeiid").toLowerCase().equals("feifeiid_y")) {
            return;
        }

        String strSavedKey = OtherAppUtil.getSavedVerifykey();
        String strVeryfyKey = OtherAppUtil.getVeryfyKey(context);

        if (strSavedKey == null || strSavedKey.equals("")) {

            long lExpired = OtherAppUtil.getExpiredDate();

            MyApp.saveLog("setTopMessage lExpired=" + lExpired, "handlerSetMsg.txt");

            if (lExpired > 0) {
                setExpireVersionMsg(lExpired);
            } else {
                setTrialVersionMsg();
            }

            return;
        }


        MyApp.saveLog("setTopMessage strSavedKey=" + strSavedKey, "handlerSetMsg.txt");
        MyApp.saveLog("setTopMessage strVeryfyKey=" + strVeryfyKey, "handlerSetMsg.txt");

        // Only an exact match enters this block. A saved key that differs from the verify key adds
        // nothing, so msgArray stays empty and the handler hides the banner on its next tick.
        if (strSavedKey.equals(strVeryfyKey)) {
            long lExpired = OtherAppUtil.getExpiredDate();
            int iDayLeft = getDayLeft(lExpired);

            MyApp.saveLog("setTopMessage lExpired=" + lExpired, "handlerSetMsg.txt");
            MyApp.saveLog("setTopMessage iDayLeft=" + iDayLeft, "handlerSetMsg.txt");

            // -1 is tested before iDayLeft. getDayLeft(-1) is a large negative number anyway, so
            // both tests lead to setTrialVersionMsg for that value.
            if (lExpired == -1) {
                setTrialVersionMsg();
                return;
            }
            // iDayLeft truncates toward zero, so an expiry up to one day in the past still gives 0
            // and takes the limited-version path. Example: 12 hours ago gives -0.5 days, truncated
            // to 0.
            if (iDayLeft < 0) {
                setTrialVersionMsg();
                return;
            }
            setLimitedVersionMsg(lExpired);
        }

    }

    /**
     * Writes only a log line and adds no message, so the paths that end here leave the banner list
     * empty.
     */
    private void setTrialVersionMsg() {

        MyApp.saveLog("setTrialVersion called", "handlerSetMsg.txt");
    }

    /**
     * Builds the trial text and switches to the with-price template once a product price is known.
     * Price and unit are joined with no space: price "9.99" and unit "USD" put "9.99USD" into the
     * %s slot.
     */
    private String getTrialMessage() {
        String strMsg = OtherAppUtil.getLangStr("txt_msg_trial_version");
        String strPrice = OtherAppUtil.getProductPrice();
        String strPriceUnit = OtherAppUtil.getProductPriceUnit();

        if (!strPrice.equals("")) {
            strMsg = String.format(OtherAppUtil.getLangStr("txt_msg_trial_version_with_price"), strPrice + strPriceUnit);
        }

        return strMsg;
    }

    private void clearMessage() {
        msgArray.clear();
    }

    /**
     * Appends a [text, key] pair unless an identical pair is already present, so repeated
     * setTopMessage calls do not duplicate lines. Both elements must be non-null, because they are
     * logged and compared with equals.
     */
    private void addMessage(String[] strMsgArray) {

        MyApp.saveLog("addMessage called strArray0=" + strMsgArray[0], "handlerSetMsg.txt");
        MyApp.saveLog("addMessage called strArray1=" + strMsgArray[1], "handlerSetMsg.txt");

        for (int i = 0; i < msgArray.size(); i++) {
            if (msgArray.get(i)[0].equals(strMsgArray[0]) && msgArray.get(i)[1].equals(strMsgArray[1])) {
                return;
            }
        }

        msgArray.add(strMsgArray);
        MyApp.saveLog("addMessage called msgArray.size()=" + msgArray.size(), "handlerSetMsg.txt");
    }

    /**
     * Removes only the first entry whose key matches. The break also ends the loop before an index
     * shift from remove could skip an element.
     */
    private void removeMessage(String strKey) {
        MyApp.saveLog("removeMessage called strKey=" + strKey, "handlerSetMsg.txt");

        for (int i = 0; i < msgArray.size(); i++) {
            if (msgArray.get(i)[1].equals(strKey)) {
                msgArray.remove(i);
                break;
            }
        }

        MyApp.saveLog("removeMessage called msgArray.size()=" + msgArray.size(), "handlerSetMsg.txt");
    }

    /**
     * Adds the expires-on line for a valid key and marks bFullVersion. When more than 10000 days
     * remain, it removes any key-0 line instead and leaves bFullVersion false. Example: an expiry
     * 30 days ahead gives 30, so the formatted date is shown.
     */
    private void setLimitedVersionMsg(long lExpired) {
        if (getDayLeft(lExpired) > 10000) {
            removeMessage("0");
            return;
        }
        MyApp.saveLog("setLimitedVersion called lDate=" + lExpired, "handlerSetMsg.txt");

        String strExpired = OtherAppUtil.getLangStr("txt_msg_expire_date");

        strExpired = String.format(strExpired, formatDate(lExpired));
        bFullVersion = true;
        addMessage(new String[]{strExpired, "0"});
    }

    /**
     * Reached only when no key is saved and the expiry is positive. It adds the expired line with
     * the formatted date, does not check whether that date has passed, and leaves bFullVersion
     * false.
     */
    private void setExpireVersionMsg(long lExpired) {

        MyApp.saveLog("setExpireVersion called", "handlerSetMsg.txt");

        String strExpired = OtherAppUtil.getLangStr("txt_msg_expired");

        strExpired = String.format(strExpired, formatDate(lExpired));
        addMessage(new String[]{strExpired, "0"});
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd in the device's time zone. For example, 0 becomes
     * 1970-01-01 east of UTC and 1969-12-31 west of it.
     */
    private String formatDate(long lDate) {
        Date date = new Date(lDate);

        return sdf.format(date);
    }

    /**
     * Whole days from now until lExpired, both in epoch milliseconds. Long division truncates
     * toward zero before the int cast. Examples: 36 hours ahead is 129600000 / 86400000 = 1, 36
     * hours past is -1, and 12 hours past is 0.
     */
    private int getDayLeft(long lExpired) {
        long lNow = System.currentTimeMillis();
        long lDiff = lExpired - lNow;

        return (int) (lDiff / (1000 * 3600 * 24));
    }


    /**
     * Replaces the header slides with a single slide for the main tour data, using the bundled
     * appcover.jpg image, which TopPagerAdapter loads from assets instead of downloading. The
     * slide keeps the tour type, so tapping it opens the detail screen for types 0 to 3.
     */
    public void loadCoverForSingleMode(ITourData scene_main_ITourData) {

        if (scene_main_ITourData == null) {
            return;
        }

        if (topRecommendObjectList != null) {
            topRecommendObjectList.clear();

            TopRecommendObject item = new TopRecommendObject();
            item.id = String.valueOf(scene_main_ITourData.getId());
            item.type = scene_main_ITourData.getTourType();
            item.image = "appcover.jpg";
            item.desc = OtherAppUtil.getLangStr("app_title");
            this.topRecommendObjectList.add(item);
        }
    }

    /**
     * Scene-mode loader. It casts the main tour data to SceneObject, so any other type makes the
     * cast throw. From the scene's spots it builds the cover, the recommendations, the voice list
     * and the visibility of the 'more' link, then calls refreshData.
     */
    private void loadDataWhenSceneMode() {

        ITourData scene_main_ITourData = MyApp.getInstance().getMainTourData("MainFrag loadDataWhenSceneMode");

        if (scene_main_ITourData == null) {
            MyApp.saveLogAbsolute("loadDataWhenSceneMode main null", "UncaughtExceptionHandler.txt");
            return;
        }

        loadCoverForSingleMode(scene_main_ITourData);

        List<ITourData> spotList = ((SceneObject) scene_main_ITourData).getAllITourData();

        if (recommendObjectList != null) {
            recommendObjectList.clear();
            recommendObjectList.add(scene_main_ITourData);

            // Cap of five entries: the scene itself plus four spots, one for the large cell and
            // four for the 2x2 grid.
            int iRecommendObjectListSize = 5;


            int i = 0;
            // With 11 or more spots the picks start at index 6; with 15 spots the list becomes
            // scene, 6, 7, 8, 9. With fewer than 11 they start at 0, so 8 spots give scene, 0, 1,
            // 2, 3.
            if (spotList.size() < 11) {
                i = 0;
            } else {
                i = 6;
            }

            Log.e("loadDataWhenSceneMode", "recommendObjectList spotList.size() = " + spotList.size());
            ITourData itData = null;
            for (int k = i; k < spotList.size(); k++) {

                itData = spotList.get(k);

                // Null spots are skipped and do not count toward the cap.
                if (itData != null) {
                    Log.e("loadDataWhenSceneMode", k + " " + itData.getTourName() + " " + itData.getComplexNum() + " " + itData.getTourScore());
                    if (recommendObjectList.size() >= iRecommendObjectListSize) {
                        break;
                    }

                    recommendObjectList.add(itData);
                }
            }

        }

        cityOrCountryVoiceJSONObjects.clear();

        Log.d("loadDataWhenSceneMode", "cityOrCountryVoiceJSONObjects ");
        for (int k = 0; k < spotList.size(); k++) {

            ITourData itData = spotList.get(k);

            Log.d("loadDataWhenSceneMode", k + " " + itData.getTourName() + " " + itData.getComplexNum() + " " + itData.getTourScore());

            // Stops at six voice items, two full rows of the three-column grid. Only spots with
            // the audio flag are added.
            if (cityOrCountryVoiceJSONObjects.size() >= 6)
                break;

            if (itData.isAudioFlag()) {
                CityOrCountryVoiceJSONObject obj = TourDataTool.getCityOrCountryVoiceJSONObject(itData);
                cityOrCountryVoiceJSONObjects.add(obj);
            }
        }

        // The 'more' link is hidden by the total spot count, not by how many voice items were
        // found. With six spots or fewer, every voice item already fits in the grid.
        if (spotList.size() <= 6) {
            setCVVoiceMore(false, "loadDataWhenSceneMode");
        }

        // When no spot has audio the whole voice card is hidden, and no later step in this class
        // shows it again.
        if (cityOrCountryVoiceJSONObjects.size() == 0) {
            cv_voice.setVisibility(View.GONE);
        }


        refreshData();

    }


    /**
     * City-mode loader. It swaps the cached main object for the complete record from TourDataTool,
     * which it casts to CityObject. It then fills the cover, the recommendations (the city plus
     * its first four entries) and up to six voice items. It returns without refreshing when either
     * lookup gives null.
     */
    private void loadDataWhenCityMode() {

        ITourData city_main_ITourData = MyApp.getInstance().getMainTourData("MainFrag loadDataWhenCityMode");

        if (city_main_ITourData == null) {
            return;
        }

        city_main_ITourData = TourDataTool.getCompleteTourDataForId(city_main_ITourData.getTourId());

        if (city_main_ITourData == null) {
            return;
        }

        loadCoverForSingleMode(city_main_ITourData);

        CityObject cityObject = (CityObject) city_main_ITourData;

        List<ITourData> spotList = new ArrayList<>();

        spotList.addAll(cityObject.getAllITourData());

        Log.d("loadDataWhenCityMode", "loadDataWhenCityMode recommendObjectList 1");
        if (recommendObjectList != null) {
            Log.d("loadDataWhenCityMode", "loadDataWhenCityMode recommendObjectList 2");
            recommendObjectList.clear();

        } else {
            Log.d("loadDataWhenCityMode", "loadDataWhenCityMode recommendObjectList is null");
            this.recommendObjectList = new ArrayList<>();
        }

        int iRecommendObjectListSize = 5;

        recommendObjectList.add(city_main_ITourData);

        Log.d("loadDataWhenCityMode", "loadDataWhenCityMode recommendObjectList ");
        // The cap check comes before the add: 10 entries give city, 0, 1, 2, 3. Fewer than four
        // entries leave the list shorter, and SmallAdapter hides the cells it cannot fill.
        for (int k = 0; k < spotList.size(); k++) {

            ITourData itData = spotList.get(k);

            Log.d("loadDataWhenCityMode", k + " " + itData.getTourName() + " " + itData.getTrueVoiceNum() + " " + itData.getTourScore());

            if (recommendObjectList.size() >= iRecommendObjectListSize) {
                break;
            }

            recommendObjectList.add(itData);
        }

        Log.d("loadDataWhenCityMode", "loadDataWhenCityMode recommendObjectList =" + recommendObjectList);

        cityOrCountryVoiceJSONObjects.clear();

        Log.d("loadDataWhenCityMode", "loadDataWhenCityMode cityOrCountryVoiceJSONObjects ");
        for (int k = 0; k < spotList.size(); k++) {

            ITourData itData = spotList.get(k);

            Log.d("loadDataWhenCityMode", k + " " + itData.getTourName() + " " + itData.getTrueVoiceNum() + " " + itData.getTourScore());

            if (cityOrCountryVoiceJSONObjects.size() >= 6)
                break;

            // Type-3 entries qualify through the audio flag and every other type through a
            // positive true-voice count. The first six that qualify are kept, in list order.
            if (itData.getTourType() == 3) {
                if (itData.isAudioFlag()) {
                    CityOrCountryVoiceJSONObject obj = TourDataTool.getCityOrCountryVoiceJSONObject(itData);
                    cityOrCountryVoiceJSONObjects.add(obj);
                }
            } else {
                if (itData.getTrueVoiceNum() > 0) {
                    CityOrCountryVoiceJSONObject obj = TourDataTool.getCityOrCountryVoiceJSONObject(itData);
                    cityOrCountryVoiceJSONObjects.add(obj);
                }
            }

        }

        Log.d("loadDataWhenCityMode", "loadDataWhenCityMode cityOrCountryVoiceJSONObjects cityOrCountryVoiceJSONObjects=" + cityOrCountryVoiceJSONObjects.size());
        Log.d("loadDataWhenCityMode", "loadDataWhenCityMode spotList.size()=" + spotList.size());
        // Decided from the entry count even when fewer voice items qualified: 8 entries with only
        // 2 voice items still show the link.
        if (spotList.size() <= 6) {
            Log.d("loadDataWhenCityMode", "loadDataWhenCityMode v_voice_more.setVisibility(View.GONE)");
            setCVVoiceMore(false, "loadDataWhenCityMode");
        }

        if (cityOrCountryVoiceJSONObjects.size() == 0) {
            Log.d("loadDataWhenCityMode", "loadDataWhenCityMode rv_voice.setVisibility(View.GONE)");
            cv_voice.setVisibility(View.GONE);

        }

        refreshData();

    }

    /**
     * Shows or hides the voice 'more' area and its label together. strFuncName only goes into the
     * log line.
     */
    private void setCVVoiceMore(boolean bShow, String strFuncName) {
        Logd("loadDataWhenCityMode", "setCVVoiceMore bShow= " + bShow + " " + strFuncName);
        if (bShow) {
            v_voice_more.setVisibility(View.VISIBLE);
            tv_voice_more.setVisibility(View.VISIBLE);
        } else {
            v_voice_more.setVisibility(View.GONE);
            tv_voice_more.setVisibility(View.GONE);
        }
    }

    /**
     * Writes to MyApp's log file named strFileName plus .log, not to Logcat.
     */
    private void Logd(String strFileName, String strMsg) {
        MyApp.saveLog(strMsg, strFileName + ".log");
    }

    /**
     * Country-mode loader. Recommendations come from the nearest object that getNearbyObjects
     * returns for 200: if that object has tour type 0, its city is loaded and its first five
     * entries are shown without the country. With no nearby object, the country comes first and is
     * followed by up to four type-0 children. A nearest object of another type leaves the list
     * empty, so RecommendAdapter shows nothing. The season grid gets the country's hotSpotList.
     */
    private void loadDataWhenCountryMode() {

        ITourData main_ITourData = MyApp.getInstance().getMainTourData("MainFrag loadDataWhenCountryMode");

        if (main_ITourData == null) {
            MyApp.saveLogAbsolute("loadDataWhenCountryMode main null", "UncaughtExceptionHandler.txt");
            return;
        }

        loadCoverForSingleMode(main_ITourData);

        if (recommendObjectList != null) {
            recommendObjectList.clear();

            CountryObject countryObject = (CountryObject) main_ITourData;

            List<SubObject> nearbyObjects = countryObject.getNearbyObjects(200);


            ITourData itData = null;

            if (nearbyObjects.size() > 0) {

                itData = nearbyObjects.get(0);

                if (itData != null && itData.getTourType() == 0) {
                    CityObject cityObject = DataLoad.loadCityObject(itData.getId());
                    if (cityObject != null) {

                        List<ITourData> spotList = cityObject.getAllITourData();

                        // j is the smaller of 5 and the spot count, so a city with 3 spots gives 3
                        // entries.
                        int j = 0;
                        if (spotList.size() < 5) {
                            j = spotList.size();
                        } else {
                            j = 5;
                        }

                        int k = 0;
                        ITourData hotSpot;
                        for (int i = 0; i < j; i++) {
                            hotSpot = spotList.get(i);
                            this.recommendObjectList.add(hotSpot);

                            k++;
                            if (k == j) {
                                break;
                            }
                        }
                    }
                }

            } else {

                this.recommendObjectList.add(main_ITourData);
                // k counts entries including the country, so it goes 1, 2, 3, 4, 5 as four type-0
                // children are added and the loop breaks at 5.
                int k = 1;
                for (int i = 0; i < countryObject.getAllITourData().size(); i++) {
                    itData = (ITourData) countryObject.getAllITourData().get(i);
                    if (itData.getTourType() == 0) {
                        this.recommendObjectList.add(itData);
                        k = k + 1;
                    }
                    if (5 == k) {
                        break;
                    }
                }
            }
        }

        if (this.cityObjectList != null) {
            this.cityObjectList.clear();
            // Refills the season grid source, in place, with HotSpot objects; CityAdapter binds
            // these by thumb_image_file_md5 and name.
            List<HotSpot> hotSpotList = ((CountryObject) main_ITourData).hotSpotList;
            this.cityObjectList.addAll(hotSpotList);
        }

        // Filled only while the list is empty, so a second call keeps the first result. No cap of
        // six is applied here, but CityAdapter still displays at most six, and 'more' is hidden
        // when six or fewer were found.
        if (cityOrCountryVoiceJSONObjects.size() == 0) {
            List<ITourData> allCityList = ((CountryObject) main_ITourData).getAllITourData();

            Log.d("loadDataWhenCountryMode", "loadDataWhenCountryMode() allCityList=" + allCityList.size());
            for (int i = 0; i < allCityList.size(); i++) {
                ITourData itData = allCityList.get(i);
                Log.d("loadDataWhenCountryMode", "loadDataWhenCountryMode() itData=" + itData.getTourName() + " " + itData.getTrueVoiceNum());
                if (itData.getTrueVoiceNum() > 0) {

                    CityOrCountryVoiceJSONObject obj = TourDataTool.getCityOrCountryVoiceJSONObject(itData);
                    Log.d("loadDataWhenCountryMode", "loadDataWhenCountryMode() before added");
                    cityOrCountryVoiceJSONObjects.add(obj);
                }
            }
            Log.d("loadDataWhenCountryMode", "loadDataWhenCountryMode() this.cityOrCountryVoiceJSONObjects=" + this.cityOrCountryVoiceJSONObjects.size());
            if (cityOrCountryVoiceJSONObjects.size() <= 6) {
                setCVVoiceMore(false, "loadDataWhenCountryMode");
            }

            if (cityOrCountryVoiceJSONObjects.size() == 0) {
                cv_voice.setVisibility(View.GONE);

            }
        }

        refreshData();
    }


    /**
     * Pushes the current lists to the UI in a fixed order. Adapters are notified first, including
     * TopPagerAdapter, whose override rebuilds its page views. refreshView then attaches the pager
     * and sizes the grids, the download card is rebuilt, the host is told that loading finished,
     * and weather is requested. Nothing happens unless the four main lists exist; any exception is
     * printed and stops the remaining steps.
     */
    private void refreshData() {

        Log.d("loadDataWhenSceneMode", " refreshData() called ");

        try {


            if (topRecommendObjectList != null && recommendObjectList != null && cityObjectList != null && themePlayObjectList != null) {

                Log.d("loadDataWhenSceneMode", " refreshData() called inside");

                if (cityOrCountryVoiceJSONObjects != null) {
                    Log.d("loadDataWhenSceneMode", " refreshData() called cityOrCountryVoiceJSONObjects=" + cityOrCountryVoiceJSONObjects.size());
                    voiceAdapter.notifyDataSetChanged();
                }


                cityAdapter.notifyDataSetChanged();
                recommendAdapter.notifyDataSetChanged();

                // themePlayAdapter is created only when the app type is not 1 (see onCreate), so
                // the same test guards its use here.
                if (GlobalParam.getCurrentAppType() != 1) {
                    themePlayAdapter.notifyDataSetChanged();
                }


                // Must run before refreshView: getCount reads the page views that this call
                // rebuilds, and refreshView then sets the adapter and draws one dot per slide.
                topPagerAdapter.notifyDataSetChanged();

                refreshView();

                Log.d("loadDataWhenSceneMode", " refreshDownloadDestination() called 1");
                Log.d("loadDataWhenSceneMode", " refreshDownloadDestination() called 2");
                refreshDownloadDestination();
                Log.d("loadDataWhenSceneMode", " refreshDownloadDestination() called 3");

                if (onMainFragmentLoaded != null) {
                    Log.d("loadDataWhenSceneMode", " onMainFragmentLoaded() called");
                    onMainFragmentLoaded.onMainFragmentLoaded();
                }
                getWeather();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the lists and the adapters that wrap them before any view exists, so initView can
     * attach the adapters directly. It registers the DataDownAction receiver on the host activity
     * and starts the banner Timer, which fires at once and then every 5000 ms. onDestroy releases
     * both.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.topRecommendObjectList = new ArrayList<>();
        this.cityObjectList = new ArrayList<>();
        this.recommendObjectList = new ArrayList<>();
        this.themePlayObjectList = new ArrayList<>();
        this.cityOrCountryVoiceJSONObjects = new ArrayList<>();

        if (GlobalParam.getCurrentAppType() != 1) {
            this.themePlayAdapter = new ThemePlayAdapter();
        }
        this.recommendAdapter = new RecommendAdapter(recommendObjectList);
        this.cityAdapter = new CityAdapter(cityObjectList);
        this.topPagerAdapter = new TopPagerAdapter(topRecommendObjectList);
        this.voiceAdapter = new CityAdapter(cityOrCountryVoiceJSONObjects);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DataDownAction");
        getActivity().registerReceiver(dataLoadBroadcastReceiver, intentFilter);

        // scheduleAtFixedRate keeps fixed 5-second slots; after a stall, missed runs execute in
        // quick succession to catch up, and each one advances the banner.
        if (timerAutoMessage == null) {
            timerAutoMessage = new Timer();
            timerAutoMessage.scheduleAtFixedRate(autoMsgTask, 0, 5000);
            MyApp.saveLog("------> scheduleAtFixedRate called ", "handlerSetMsg.txt");
        }
    }

    /**
     * Banner Timer. A TimerTask can be scheduled only once, so autoMsgTask cannot be handed to a
     * new Timer after this one is cancelled.
     */
    private Timer timerAutoMessage;

    /**
     * Handles DataDownAction broadcasts that carry a tour id, a tour type and a data type. For
     * data type 0 it finds the download cell whose DownloadDataBaseObject matches both id and
     * type, and rebinds only that position. A cell bound before its tour data was available is
     * drawn again this way. Placeholder Objects fail the instanceof test and are never matched.
     */
    private BroadcastReceiver dataLoadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // With the -1 defaults, a broadcast without a data-type extra never equals 0, so no
            // cell is updated.
            int iTourId = intent.getIntExtra("DataDownActionId", -1);
            int iTourType = intent.getIntExtra("DataDownActionType", -1);
            int iDataType = intent.getIntExtra("DataDownActionDataType", -1);

            if (iDataType == 0) {

                int index = -1;

                if (downloadDataBaseObjects.size() > 0) {
                    for (int i = 0; i < downloadDataBaseObjects.size(); i++) {
                        Object obj = downloadDataBaseObjects.get(i);

                        if (obj instanceof DownloadDataBaseObject) {
                            DownloadDataBaseObject downloadDataBaseObject = (DownloadDataBaseObject) obj;

                            if (downloadDataBaseObject.tour_type == iTourType && downloadDataBaseObject.tour_id == iTourId) {
                                index = i;
                                break;
                            }
                        }
                    }
                }

                if (index >= 0 && downloadAdapter != null) {
                    downloadAdapter.notifyItemChanged(index);
                }

            }

        }
    };


    /**
     * Unregisters from getActivity(), the same host used in onCreate, and cancels the banner
     * Timer; the pager Timer was already stopped by onPause.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(dataLoadBroadcastReceiver);
        timerAutoMessage.cancel();
        super.onDestroy();
    }

    /**
     * Rebuilds the downloaded-destinations card from DownloadService. It keeps the entries whose
     * isDownload() is true, and shows the card only for app type 2 with at least one such entry.
     * The grid is padded with placeholder Objects to whole rows of three and sized to one or two
     * rows; more than six entries add a link to DownloadActivity. Nothing is done while
     * cv_download is null, that is, before initView.
     */
    public void refreshDownloadDestination() {
        if (cv_download != null) {
            List<DownloadDataBaseObject> listAll = DownloadService.getDownloadList();
            List listDownload = new ArrayList();
            for (int i = 0; i < listAll.size(); i++) {
                DownloadDataBaseObject downloadDataBaseObject = listAll.get(i);
                if (downloadDataBaseObject.isDownload()) {
                    listDownload.add(downloadDataBaseObject);
                }
            }

            int iAppType = GlobalParam.getCurrentAppType();

            if (listDownload.size() > 0 && iAppType == 2) {
                cv_download.setVisibility(View.VISIBLE);

                downloadDataBaseObjects.clear();
                downloadDataBaseObjects.addAll(listDownload);

                int downloadSize = 0;
                // Padding targets: fewer than 3 entries pad to 3, and 4 or 5 pad to 6; exactly 3,
                // or 6 and more, need no padding. Example: 2 entries get 1 placeholder and 4
                // entries get 2.
                if (listDownload.size() < 3) {
                    downloadSize = 3;
                } else if (listDownload.size() > 3 && listDownload.size() < 6) {
                    downloadSize = 6;
                }

                // pad the grid with empty placeholders to fill whole rows
                if (downloadSize > 0) {
                    int size = downloadSize - downloadDataBaseObjects.size();
                    for (int i = 0; i < size; i++) {
                        Object object = new Object();
                        downloadDataBaseObjects.add(object);
                    }
                }

                // The how-to link is wired here rather than in initView, so it becomes clickable
                // only once the card has been shown.
                tv_offline_howto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoHelperActivity(context);
                    }
                });


                // Two rows only when there are more than 3 entries. Each row is a small cell plus
                // 50 dp for the label lines, matching the cell height set in
                // DownloadAdapter.onCreateViewHolder.
                if (listDownload.size() > 3) {
                    rv_download.getLayoutParams().height = (smallGridWidthAndHeight + DensityUtil.dip2px(50)) * 2;
                } else {
                    rv_download.getLayoutParams().height = smallGridWidthAndHeight + DensityUtil.dip2px(50);
                }

                // The adapter shows at most six cells, so the link appears exactly when some
                // downloads are not displayed; with exactly six entries it stays hidden.
                if (listDownload.size() > 6) {
                    tv_download_more.setVisibility(View.VISIBLE);
                    v_download_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), DownloadActivity.class);
                            v.getContext().startActivity(intent);
                        }
                    });
                } else {
                    v_download_more.setOnClickListener(null);
                    tv_download_more.setVisibility(View.GONE);
                }

            } else {
                cv_download.setVisibility(View.GONE);
                downloadDataBaseObjects.clear();
            }
            // Runs in both branches, so the grid also reflects a cleared list when the card is
            // hidden.
            downloadAdapter.notifyDataSetChanged();

            listDownload.clear();
            listAll.clear();

        }
    }

    /**
     * Opens the local howto.html under DefinitionAdv.AUDIOTOUR_PATH in WebViewWindow, titled
     * txt_title_howto, and starts it from the given context rather than from the fragment.
     */
    private void gotoHelperActivity(Context context) {
        String strTitle = OtherAppUtil.getLangStr("txt_title_howto");
        String strURL = "file://" + DefinitionAdv.AUDIOTOUR_PATH + "howto.html";

        Bundle bundle = new Bundle();
        bundle.putString("title", strTitle);
        bundle.putString("url", strURL);

        Intent intent = new Intent(context,WebViewWindow.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Outer pull-to-refresh container supplied by the host. The pager listener disables it while a
     * slide is being dragged, so a horizontal swipe is not read as a pull.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * Records the container's context first, because initView and setTopMessage need it. It
     * measures the grid before initView so that the cell sizes exist when adapters create holders.
     * The layout is inflated with a null parent, so the XML root's layout parameters are not
     * resolved against the container.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = container.getContext();

        textSizePX = DensityUtil.dip2px(14);

        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_mainfragmentv2, null);
        measureGrid();
        initView(view);
        return view;
    }

    /**
     * One click handler for the banner close button, the banner text, the complex, season, theme
     * and voice 'more' areas, and the go-to-tour view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing writes the static b_cv_top_msg_on flag, so the banner stays hidden on later
            // ticks, and in other instances, for the rest of the process.
            case R.id.btn_close_top_msg:

                cv_top_msg.setVisibility(View.GONE);
                b_cv_top_msg_on = false;
                break;
            case R.id.tv_top_msg_body:

                MyApp.saveLog("tv_top_msg_body called   iPosition=" + iPosition, "handlerSetMsg.txt");
                MyApp.saveLog("tv_top_msg_body called   msgArray.size()=" + msgArray.size(), "handlerSetMsg.txt");

                // iPosition may be -1, or past the end after msgArray shrank, so the bounds test
                // guards the lookup.
                if (iPosition >= 0 && iPosition < msgArray.size()) {
                    int iIndex = DataLoad.getIntVal(msgArray.get(iPosition)[1]);

                    MyApp.saveLog("tv_top_msg_body called   iIndex=" + iIndex, "handlerSetMsg.txt");
                    MyApp.saveLog("tv_top_msg_body called   msgArray.get(iPosition)[0]=" + msgArray.get(iPosition)[0], "handlerSetMsg.txt");
                    MyApp.saveLog("tv_top_msg_body called   msgArray.get(iPosition)[1]=" + msgArray.get(iPosition)[1], "handlerSetMsg.txt");

                    // Key 0 starts a purchase only when bFullVersion is false. When
                    // GooglePlayUtil.isGoogleVersion is true it opens the payment-method screen
                    // with empty phone and order extras; otherwise it asks MainActivity for its
                    // enter-code dialog, which needs MainActivity as host.
                    if (iIndex == 0) {
                        if (!bFullVersion) {

                            if (GooglePlayUtil.isGoogleVersion(context)) {

                                Intent intent = new Intent(context, PayMethodSelectGroupForGoogleActivity.class);
                                intent.putExtra("phone", "");
                                intent.putExtra("strOrderString", "");
                                context.startActivity(intent);
                            } else {

                                MainActivity mainActivity = getMainActivity();
                                if (mainActivity != null) {
                                    mainActivity.enterGuiderUtil.createEnterCodeDialog();
                                }
                            }
                        }
                    } else if (iIndex == 1) {

                        // Key 1 opens the list of other apps through gotoAllApp.
                        gotoAllApp();
                    }
                }


                break;
            case R.id.v_complex_more:
                // Hands the whole complexObjectList and the current card title to the list screen.
                // loadComplexData attaches this listener only when there are more than six items.
                ShowComplexListActivity.gotoShowComplexListActivity(getActivity(), complexObjectList, tv_complex_title.getText().toString());
                break;
            case R.id.v_season_more:
                gotoMore(2);
                break;
            case R.id.v_theme_play_more:
                gotoMore(3);
                break;
            case R.id.v_voice_more:

                Log.d("v_voice_more", "v_voice_more called ");

                // For app type 1 the target depends on the main object's tour type: types 0 and 2
                // open the city voice screen, type 1 opens the main voice screen, and other types
                // do nothing. A missing main object is logged and the switch is left. Every other
                // app type opens NewModuleAllCityActivity.
                if (GlobalParam.getCurrentAppType() == 1) {

                    ITourData itData = MyApp.getInstance().getMainTourData("MainFrag v_voice_more");

                    if (itData == null) {
                        MyApp.saveLogAbsolute("v_voice_more main null", "UncaughtExceptionHandler.txt");
                        break;
                    }

                    int iType = itData.getTourType();
                    if (iType == 0) { //City

                        MyApp.startCityTrueVoiceActivity_ITourData(getActivity(), itData, false);

                    } else if (iType == 1) { //Country
                        MyApp.startMainTrueVoiceActivity(getActivity(), itData, false);
                    } else if (iType == 2) { //Scene
                        Log.d("v_voice_more", "v_voice_more Scene called ");
                        MyApp.startCityTrueVoiceActivity_ITourData(getActivity(), itData, false);

                    }
                } else {

                    startActivity(new Intent(getActivity(), NewModuleAllCityActivity.class));
                }

                break;
            case R.id.view_go_to_tour:
                MainActivity mainActivity = getMainActivity();
                if (mainActivity != null) {
                    mainActivity.gotoTour();
                }
                break;
        }
    }

    /**
     * Shows other apps: through GooglePlayUtil.OpenGoogleAcct with the googledevname string when
     * isGoogleVersion is true, otherwise on the WebMoreApp screen titled more_string.
     */
    private void gotoAllApp() {
        FragmentActivity fragmentActivity = getActivity();
        if (GooglePlayUtil.isGoogleVersion(fragmentActivity)) {
            GooglePlayUtil.OpenGoogleAcct(fragmentActivity, OtherAppUtil.getLangStr("googledevname"));
        } else {

            String strTitle = OtherAppUtil.getLangStr("more_string");
            Bundle bundle = new Bundle();
            bundle.putString("title", strTitle);

            Intent intent = new Intent(fragmentActivity, WebMoreApp.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Applies layout that depends on the data. It attaches the header adapter, rebuilds the dots
     * and selects the first, fixes the recommendation block at one big cell high, and sets the
     * season title. The season, theme and voice grids get one row for up to three items and two
     * rows above that. isRefreshView records whether all of this finished without an exception.
     */
    private void refreshView() {

        Log.d("loadDataWhenSceneMode", " refreshView() called inside");

        try {
            vp_top.setAdapter(topPagerAdapter);
            addSelector(ll_vp_item, topRecommendObjectList.size());
            settemSelect(ll_vp_item, 0);

            rv_recommend_scene.getLayoutParams().height = bigGridWidthAndHeight;

            if (GlobalParam.getCurrentAppType() == 1) {
                tv_season_play.setText(OtherAppUtil.getLangStr("recommend_city"));
            } else {
                String seasonString = OtherAppUtil.getLangStr("season_play");

                // App types other than 1 use season_play as a template, with now_month filling its
                // single format argument.
                tv_season_play.setText(String.format(seasonString, now_month));
            }

            ViewGroup.LayoutParams params = rv_season.getLayoutParams();
            // Example with a 344 px small cell: up to three cities give 344 px and four to six
            // give 688 px. CityAdapter never shows more than six, so two rows always suffice.
            if (cityObjectList.size() <= 3) {
                params.height = smallGridWidthAndHeight;
            } else {
                params.height = 2 * smallGridWidthAndHeight;
            }

            params = rv_theme_play.getLayoutParams();
            if (themePlayObjectList.size() <= 3) {
                params.height = smallGridWidthAndHeight;
            } else {
                params.height = 2 * smallGridWidthAndHeight;
            }

            if (cityOrCountryVoiceJSONObjects != null) {

                params = rv_voice.getLayoutParams();

                if (cityOrCountryVoiceJSONObjects.size() <= 3) {
                    params.height = smallGridWidthAndHeight;
                } else {
                    params.height = 2 * smallGridWidthAndHeight;
                }

                Log.d("loadDataWhenSceneMode", " refreshView() called cityOrCountryVoiceJSONObjects");
            }

            isRefreshView = true;

        } catch (Exception e) {
            isRefreshView = false;
        }

        Log.d("loadDataWhenSceneMode", " refreshView() called cityOrCountryVoiceJSONObjects 2");
    }

    /**
     * Splits the screen width minus the left and right card margins into thirds for small cells
     * and halves for big cells, truncating each to an int. Example: width 1080 px and margin 24 px
     * give (1080 - 48) / 3 = 344 and (1080 - 48) / 2 = 516.
     */
    private void measureGrid() {
        float f = getResources().getDimension(R.dimen.card_left_right_margin);
        float smallGridWidthAndHeight= (screenWidth()-f*2)/3.0f;
        float bigGridWidthAndHeight = (screenWidth()-f*2)/2.0f;

        this.smallGridWidthAndHeight = (int) smallGridWidthAndHeight;
        this.bigGridWidthAndHeight = (int) bigGridWidthAndHeight;

    }

    /**
     * Passes a complex item tap, with its index and sub-index, to ComplexItemPressHandler together
     * with the host activity.
     */
    @Override
    public void onComplexItemAdapterItemPress(final ComplexItemAdapter adapter, final int index, final int subIndex) {
        ComplexItemPressHandler.processPress(adapter, index, getActivity(), subIndex);
    }

    /**
     * Looks up and wires every view in R.layout.layout_mainfragmentv2: localised labels from
     * OtherAppUtil.getLangStr, the banner, the trip-note and shortcut rows, the header pager with
     * its go-to-tour view, all the grids with their layout managers and adapters, and the complex
     * list. Several cards get their visibility here, once, from the app type, the language and the
     * current tour. It must run after measureGrid and after context has been set.
     */
    private void initView(View view) {
        ((TextView) view.findViewById(R.id.start_guide)).setText(OtherAppUtil.getLangStr("start_guide"));
        ((TextView) view.findViewById(R.id.txt_my_story)).setText(OtherAppUtil.getLangStr("txt_my_story"));
        ((TextView) view.findViewById(R.id.txt_reference)).setText(OtherAppUtil.getLangStr("txt_reference"));

        ((TextView) view.findViewById(R.id.txt_ios_version)).setText(OtherAppUtil.getLangStr("txt_ios_version"));
        ((TextView) view.findViewById(R.id.txt_title_howto)).setText(OtherAppUtil.getLangStr("txt_title_howto"));
        ((TextView) view.findViewById(R.id.txt_title_buy)).setText(OtherAppUtil.getLangStr("txt_title_buy"));

        ((TextView) view.findViewById(R.id.my_trip_note)).setText(OtherAppUtil.getLangStr("my_trip_note"));
        ((TextView) view.findViewById(R.id.make)).setText(OtherAppUtil.getLangStr("make"));
        ((TextView) view.findViewById(R.id.view)).setText(OtherAppUtil.getLangStr("view"));


        ((TextView) view.findViewById(R.id.voice_recommend)).setText(OtherAppUtil.getLangStr("voice_recommend"));
        ((TextView) view.findViewById(R.id.theme_trip)).setText(OtherAppUtil.getLangStr("theme_trip"));
        ((TextView) view.findViewById(R.id.more)).setText(OtherAppUtil.getLangStr("more"));
        ((TextView) view.findViewById(R.id.tv_download_title)).setText(OtherAppUtil.getLangStr("txt_download_Destination"));

        cv_top_msg = view.findViewById(R.id.cv_top_msg);
        btn_close_top_msg = view.findViewById(R.id.btn_close_top_msg);
        btn_close_top_msg.setOnClickListener(this);

        tv_top_msg_body = view.findViewById(R.id.tv_top_msg_body);
        tv_top_msg_body.setOnClickListener(this);

        tv_top_msg_body.getPaint().setAntiAlias(true);
        // Initial text until handler_set_msg replaces it with a banner message.
        tv_top_msg_body.setText(OtherAppUtil.getLangStr("my_trip_note"));

        cv_top = view.findViewById(R.id.cv_top);

        cv_trip_note = view.findViewById(R.id.cv_trip_note);

        ll_view_trip_note = view.findViewById(R.id.ll_view_trip_note);

        // This row and ll_my_story open the same screen, ShowFootListV2.
        ll_view_trip_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShowFootListV2.class);
                startActivity(intent);
            }
        });

        ll_make_trip_note = view.findViewById(R.id.ll_make_trip_note);

        // Making a note is delegated to the host through createTraceLine; with no callback set,
        // the tap does nothing.
        ll_make_trip_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMainFragmentLoaded != null) {
                    onMainFragmentLoaded.createTraceLine();
                }
            }
        });

        // The current id and type come from MainActivity. Under any other host both stay 0, and
        // type 0 then selects the txt_guide_city label below.
        MainActivity mainInstance = getMainActivity();
        int iCurrentId = 0;
        int iCurrentType = 0;
        if (mainInstance != null) {
            iCurrentId = mainInstance.iCurrentId;
            iCurrentType = mainInstance.iCurrentType;
        }


        cv_all_btns = view.findViewById(R.id.cv_all_btns);

        // The button group and the trip-note card are exclusive: the group shows only when a guide
        // exists for the current id and type and isChinaLanguage() is true.
        if ((GlobalParam.isGuideExist(iCurrentId, iCurrentType)) && OtherAppUtil.isChinaLanguage()) {
            cv_all_btns.setVisibility(View.VISIBLE);
            cv_trip_note.setVisibility(View.GONE);
        } else {
            cv_all_btns.setVisibility(View.GONE);
            cv_trip_note.setVisibility(View.VISIBLE);
        }

        ll_my_story = view.findViewById(R.id.ll_my_story);

        ll_my_story.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShowFootListV2.class);
                startActivity(intent);
            }
        });


        ll_main_notes = view.findViewById(R.id.ll_main_notes);

        ll_main_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCityInfoActivity();
            }
        });

        tv_main_notes = view.findViewById(R.id.tv_main_notes);

        tv_main_notes.setText(OtherAppUtil.getLangStr("txt_guide_scene"));

        // Types 0 to 3 each select a guide label. Any other non-negative type sets an empty label,
        // and a negative type keeps txt_guide_scene.
        if (iCurrentType >= 0) {
            String strName = "";
            if (iCurrentType == 0) {
                strName = OtherAppUtil.getLangStr("txt_guide_city");
            } else if (iCurrentType == 1) {
                strName = OtherAppUtil.getLangStr("txt_guide_country");
            } else if (iCurrentType == 2) {
                strName = OtherAppUtil.getLangStr("txt_guide_scene");
            } else if (iCurrentType == 3) {
                strName = OtherAppUtil.getLangStr("txt_guide_spot");
            }

            tv_main_notes.setText(strName);
        }

        ll_reference = view.findViewById(R.id.ll_reference);

        // Needs a connection, and shows a toast without one. It opens the reference URL that
        // GlobalParam gives for the main tour's id and type in WebViewActivity, and does nothing
        // when no main data exists.
        ll_reference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!NetworkUtils.isConnectInternet(context)) {
                    Toast.makeText(context, OtherAppUtil.getLangStr("txt_network_issue"), Toast.LENGTH_SHORT).show();
                    return;
                }

                ITourData main = MyApp.getInstance().getMainTourData("gotoCityInfoActivity");

                if (main != null) {

                    String strUrl = GlobalParam.getRefInfo(main.getId(), main.getTourType());

                    Intent i = new Intent(getActivity(),WebViewActivity.class);
                    i.putExtra("url",strUrl);
                    startActivity(i);
                }

            }
        });

        ll_about_ios = view.findViewById(R.id.ll_about_ios);
        ll_about_ios.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String strTitle =OtherAppUtil.getLangStr("txt_ios_version");
                String strURL = NetWorkTools.getBaseUrl() + "apple/index.html";

                MyApp.gotoWebViewActivity(getActivity(), strTitle, strURL);
            }
        });

        // ll_about_ios is hidden here whatever the feature check below decides, so that check only
        // determines whether ll_qa is hidden.
        ll_about_ios.setVisibility(View.GONE);

        ll_qa = view.findViewById(R.id.ll_qa);

        ll_qa.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                gotoHelperActivity();
            }
        });


        if (OtherAppUtil.isFeatureAllowed(2)) {
            ll_qa.setVisibility(View.GONE);
        } else {
            ll_about_ios.setVisibility(View.GONE);
        }


        ll_buy = view.findViewById(R.id.ll_buy);

        // The tap does something only while isTrialApp() is true; setBuyButton hides this row
        // whenever that is false.
        ll_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (OtherAppUtil.isTrialApp()) {
                    CreateDialogUtil.createSaleDialog(context);
                }
            }
        });

        setBuyButton();

        vp_top = (CustomViewPager) view.findViewById(R.id.vp_top);


        // The header height is half the screen width, a 2:1 box, set on the pager's parent.
        // Example: 1080 px wide gives 540 px.
        ViewGroup.LayoutParams layoutParams = ((View) vp_top.getParent()).getLayoutParams();
        layoutParams.height = (int) ((double)screenWidth() / 2.0);

        ll_vp_item = (LinearLayout) view.findViewById(R.id.ll_vp_item);
        View view_go_to_tour = view.findViewById(R.id.view_go_to_tour);
        view_go_to_tour.setOnClickListener(this);

        // Places the go-to-tour view so that its centre sits on the header's bottom edge: a 540 px
        // header and a 120 px view give topMargin 540 - 60 = 480. The cast requires the view's
        // parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view_go_to_tour.getLayoutParams();
        float f_view_big_go_to_tour_view_height_and_width = context.getResources().getDimension(R.dimen.big_go_to_tour_view_height_and_width);
        params.topMargin = layoutParams.height - (int) (f_view_big_go_to_tour_view_height_and_width/2.0f);


        tv_temperature = (TextView) view.findViewById(R.id.tv_temporature);
        TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_date.setText(getNowMonthAndDayString());
        tv_audio_count = (TextView) view.findViewById(R.id.tv_audio_count);
        tv_spot_count = (TextView) view.findViewById(R.id.tv_spot_count);
        // Reads the main tour data immediately, so that data must already be in MyApp when the
        // view is built.
        setAudioCountAndSpotCount();
        rv_recommend_scene = (RecyclerView) view.findViewById(R.id.rv_recommend_scene);
        rv_recommend_scene.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rv_recommend_scene.setAdapter(recommendAdapter);

        cv_season = (CardView) view.findViewById(R.id.cv_season);
        tv_season_play = (TextView) view.findViewById(R.id.tv_season_play);
        rv_season = (RecyclerView) view.findViewById(R.id.rv_season);
        rv_season.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rv_season.setAdapter(cityAdapter);
        v_season_more = view.findViewById(R.id.v_season_more);


        // App type 1 leaves the season 'more' area without a listener and hides its label.
        if (GlobalParam.getCurrentAppType() != 1) {
            v_season_more.setOnClickListener(this);
        } else {
            TextView tv_destination_more = (TextView) view.findViewById(R.id.tv_destination_more);
            tv_destination_more.setText(OtherAppUtil.getLangStr("more"));
            tv_destination_more.setVisibility(View.GONE);
        }

        cv_theme = (CardView) view.findViewById(R.id.cv_theme);
        rv_theme_play = (RecyclerView) view.findViewById(R.id.rv_theme_play);
        rv_theme_play.setLayoutManager(new GridLayoutManager(getContext(), 3));

        // The theme card is hidden in both branches. Only app types other than 1 attach
        // themePlayAdapter, which exists only for those types.
        if (GlobalParam.getCurrentAppType() != 1) {
            rv_theme_play.setAdapter(themePlayAdapter);
            cv_theme.setVisibility(View.GONE);
        } else {
            cv_theme.setVisibility(View.GONE);

            ITourData itData = MyApp.getInstance().getMainTourData("MainFragment AllViewHolder() 1");
            if (itData != null) {
                int iType = itData.getTourType();

                // In app type 1 the season card is hidden when the main tour type is 0 or 2.
                if (iType == 0 || iType == 2) {
                    cv_season.setVisibility(View.GONE);
                }
            } else {
                MyApp.saveLogAbsolute("mainfragment main null", "UncaughtExceptionHandler.txt");
            }


        }

        v_theme_play_more = view.findViewById(R.id.v_theme_play_more);
        v_theme_play_more.setOnClickListener(this);

        cv_download = view.findViewById(R.id.cv_download);

        rv_download = view.findViewById(R.id.rv_download);

        rv_download.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Created here rather than in onCreate, so the download list exists only once the view
        // does; the receiver and refreshDownloadDestination both read it.
        downloadDataBaseObjects = new ArrayList();
        downloadAdapter = new DownloadAdapter(downloadDataBaseObjects);
        rv_download.setAdapter(downloadAdapter);

        v_voice_more = view.findViewById(R.id.v_voice_more);
        v_voice_more.setOnClickListener(this);
        rv_voice = (RecyclerView) view.findViewById(R.id.rv_voice);
        cv_voice = view.findViewById(R.id.cv_voice);

        rv_voice.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rv_voice.setAdapter(voiceAdapter);
        tv_voice_more = (TextView) view.findViewById(R.id.tv_voice_more);
        tv_voice_more.setText(OtherAppUtil.getLangStr("more_voice"));


        cv_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                counterClick = counterClick + 1;
            }
        });
        // Keeps the dots in step with the page. Pull-to-refresh is disabled in state 1
        // (ViewPager.SCROLL_STATE_DRAGGING), and the idle and settling states enable it again.
        vp_top.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                settemSelect(ll_vp_item, i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                if (swipeRefreshLayout != null) {
                    if (i == 1) {
                        swipeRefreshLayout.setEnabled(false);
                    } else {
                        swipeRefreshLayout.setEnabled(true);
                    }
                }
            }
        });
        v_download_more = view.findViewById(R.id.v_download_more);

        tv_download_more = (TextView) view.findViewById(R.id.tv_download_more);
        tv_download_more.setText(OtherAppUtil.getLangStr("more"));

        tv_offline_howto = (TextView) view.findViewById(R.id.tv_offline_howto);
        tv_offline_howto.setText(OtherAppUtil.getLangStr("txt_offline_howto"));

        cv_complex = (CardView) view.findViewById(R.id.cv_complex);


        tv_complex_title = (TextView) view.findViewById(R.id.tv_complex_title);

        iv_complex_more_drawable = (ImageView) view.findViewById(R.id.iv_complex_more_drawable);

        rv_complex = (RecyclerView) view.findViewById(R.id.rv_complex);

        // Created only when null, so the list survives a recreated view; loadComplexData appends
        // to it.
        if (complexObjectList == null) {
            complexObjectList = new ArrayList<>();
        }
        rv_complex.setLayoutManager(new LinearLayoutManager(rv_complex.getContext()));
        complexItemAdapter = new ComplexItemAdapter(rv_complex, complexObjectList, false);
        rv_complex.setAdapter(complexItemAdapter);
        complexItemAdapter.setOnComplexItemAdapterItemPressListener(this);
        v_complex_more = view.findViewById(R.id.v_complex_more);

        // Turning nested scrolling off lets the outer scroll container take every fling and makes
        // the grids lay out at full height. RecyclerView supports the call on every API level,
        // while the View method used on the cards and pager below needs API 21.
        rv_recommend_scene.setNestedScrollingEnabled(false);
        rv_season.setNestedScrollingEnabled(false);
        rv_theme_play.setNestedScrollingEnabled(false);

        if (Build.VERSION.SDK_INT >= 21) {
            vp_top.setNestedScrollingEnabled(false);
            cv_top.setNestedScrollingEnabled(false);
            cv_season.setNestedScrollingEnabled(false);
            cv_theme.setNestedScrollingEnabled(false);
            cv_download.setNestedScrollingEnabled(false);
            rv_download.setNestedScrollingEnabled(false);
            cv_voice.setNestedScrollingEnabled(false);
            rv_voice.setNestedScrollingEnabled(false);
            rv_complex.setNestedScrollingEnabled(false);
            cv_complex.setNestedScrollingEnabled(false);
        }


    }

    /**
     * Returns the host as MainActivity, or null when the fragment is detached or hosted by another
     * activity.
     */
    private MainActivity getMainActivity() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            if (fragmentActivity instanceof MainActivity) {
                return (MainActivity) fragmentActivity;
            }
        }
        return null;
    }

    /**
     * Loads data once the view hierarchy exists, because every loader ends in refreshData, which
     * touches views.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadAllData();

    }

    /**
     * Chooses the loader once per instance. For app type 1, main scene type 1 runs
     * loadDataWhenCountryMode, 0 runs loadDataWhenCityMode, 2 runs loadDataWhenSceneMode and other
     * values load nothing; the complex list loads afterwards in every case. Any other app type
     * hides the complex card and uses the prebuilt index through loadData.
     */
    private void loadAllData() {

        if (!isLoaded) {
            if (GlobalParam.getCurrentAppType() == 1) {
                if (GlobalParam.getInstance().getAppMainSceneType() == 1) {
                    Log.d("tourlog", "23333:loadCountry");
                    loadDataWhenCountryMode();

                } else if (GlobalParam.getInstance().getAppMainSceneType() == 0) {
                    Log.d("tourlog", "23333:loadCity");
                    loadDataWhenCityMode();

                } else if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
                    Log.d("tourlog", "23333:loadScene");

                    loadDataWhenSceneMode();

                }

                loadComplexData();

            } else {
                Log.d("tourlog", "23333:loadWorld");
                if (cv_complex.getVisibility() != View.GONE) {
                    cv_complex.setVisibility(View.GONE);
                }
                loadData();
            }

            isLoaded = true;
        }
    }

    /**
     * Public, and does nothing before initView assigns ll_buy. The row is visible exactly while
     * isTrialApp() is true.
     */
    public void setBuyButton() {
        if (ll_buy != null) {
            if (OtherAppUtil.isTrialApp()) {
                ll_buy.setVisibility(View.VISIBLE);
            } else {
                ll_buy.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Appends the complex list from the main tour's complete record to complexObjectList and sizes
     * the card. The card is hidden when the list is empty; otherwise it is titled with the tour
     * name and made tall enough for every adapter item, since nested scrolling is off. Each item
     * takes complex_item_height plus complex_item_height_top_margin: 4 items of 200 + 16 px give
     * 864 px. The 'more' link and its arrow are active only above six items.
     */
    private void loadComplexData() {
        ITourData main_ITourData = MyApp.getInstance().getMainTourData("MainFrag loadDataWhenCityMode");
        if (main_ITourData == null) {
            return;
        }
        main_ITourData = TourDataTool.getCompleteTourDataForId(main_ITourData.getTourId());
        if (main_ITourData == null) {
            return;
        }
        List<ComplexObject> list = main_ITourData.getComplexList();
        complexObjectList.addAll(list);
        int size = complexObjectList.size();
        if (size == 0) {
            if (cv_complex.getVisibility() != View.GONE) {
                cv_complex.setVisibility(View.GONE);
            }
        } else {
            if (cv_complex.getVisibility() != View.VISIBLE) {
                cv_complex.setVisibility(View.VISIBLE);
            }
            tv_complex_title.setText(String.format(Locale.getDefault(), OtherAppUtil.getLangStr("txt_main_fragment_complex_card_title"), main_ITourData.getTourName()));
            complexItemAdapter.notifyDataSetChanged();
            rv_complex.getLayoutParams().height = complexItemAdapter.getItemCount() * (getContext().getResources().getDimensionPixelSize(R.dimen.complex_item_height) + getContext().getResources().getDimensionPixelSize(R.dimen.complex_item_height_top_margin));
            if (size > 6) {
                v_complex_more.setOnClickListener(this);
            } else {
                iv_complex_more_drawable.setVisibility(View.GONE);
                v_complex_more.setOnClickListener(null);
            }
        }
    }

    /**
     * Crops the centre square. A landscape or square bitmap is cut horizontally first: 400x300
     * starts at x = 200 - 150 = 50 and gives 300x300, after which the vertical step has offset 0.
     * A portrait bitmap skips that step: 300x500 starts at y = 250 - 150 = 100. A null bitmap
     * throws NullPointerException.
     */
    private Bitmap cropBitmapToSquare(Bitmap bitmap) {
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight());
        }
        Bitmap squareBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth());
        return squareBitmap;
    }

    /**
     * Delegates to MainActivity, and returns null when the host is not MainActivity.
     */
    private Intent getToDetailActivityIntent(AppCompatActivity activity, Object obj) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            return mainActivity.getToDetailActivityIntent(activity, obj);
        }
        return null;
    }

    /**
     * Grid adapter over downloadDataBaseObjects showing at most six cells. Real entries show a
     * name, a thumbnail and a distance, while placeholder Objects show the empty layout.
     */
    class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {
        private List dataSource;

        public DownloadAdapter(List dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public int getItemCount() {
            if (dataSource == null) {
                return 0;
            } else {
                if (dataSource.size() >= 6) {
                    return 6;
                } else {
                    return dataSource.size();
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull DownloadViewHolder holder, int i) {
            // Reset first, because holders are recycled: a cell without data or without a distance
            // must not keep the previous entry's text or image.
            holder.textView_to.setText(null);
            holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmapRound());
            Object obj = dataSource.get(i);
            if (obj instanceof DownloadDataBaseObject) {
                holder.ll_download_layout.setVisibility(View.VISIBLE);
                holder.ll_empty_layout.setVisibility(View.GONE);
                DownloadDataBaseObject downloadDataBaseObject = (DownloadDataBaseObject) obj;
                holder.textView.setText(downloadDataBaseObject.tour_name);
                // Needs the complete tour record. Without it the cell shows only the name and a
                // data load is started; the DataDownAction receiver can later rebind this
                // position.
                ITourData main_ITourData = TourDataTool.getCompleteTourDataForId(downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type);
                if (main_ITourData != null) {
                    GeoCoordinate geoCoordinate = GlobalParam.getInstance().getLocationRough();
                    // The distance line is skipped when either rough coordinate lies within 0.01
                    // of zero.
                    if (Math.abs(geoCoordinate.getLatitude()) > 0.01 && Math.abs(geoCoordinate.getLongitude()) > 0.01) {
                        double myLat = geoCoordinate.getLatitude();
                        double myLng = geoCoordinate.getLongitude();
                        double objLat = main_ITourData.getTourLat();
                        double objLng = main_ITourData.getTourLng();
                        float[] results = new float[1];
                        // distanceBetween writes the distance in metres into results[0]. The value
                        // is truncated to an int and formatted by OtherUtil.FormatDistanceNew
                        // after the localised label, coloured with color_card_title.
                        Location.distanceBetween(myLat, myLng, objLat, objLng, results);
                        int dis = (int) results[0];
                        SpannableStringBuilder spannableStringBuilder = null;
                        if (dis > -1) {
                            spannableStringBuilder = new SpannableStringBuilder();
                            spannableStringBuilder.append(OtherAppUtil.getLangStr("destance") + ":");
                            String d = OtherUtil.FormatDistanceNew(dis, "1");
                            SpannableString spannableString = new SpannableString(d);
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_card_title)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableStringBuilder.append(spannableString);
                        }
                        holder.textView_to.setText(spannableStringBuilder);
                    }
                    String imageName = main_ITourData.getThumbName();
                    // The tag records which image name this holder currently expects.
                    holder.imageView.setTag(imageName);
                    MyApp.getInstance().loadMidImageUnlimted(imageName, holder.imageView, new OnImageDownloadedReturn() {
                        @Override
                        public void onSuccess(@Nullable Bitmap bmp, @Nullable Object obj, @NonNull ImageView iv, boolean isUrl) {
                            try {
                                Bitmap b = cropBitmapToSquare(bmp);
                                RoundedBitmapDrawable b1 = RoundedBitmapDrawableFactory.create(getContext().getResources(), b);
                                // The cropped bitmap is square, so height / ratio gives the same
                                // radius as width / ratio. Any exception while cropping or
                                // building the drawable leaves the default image in place.
                                b1.setCornerRadius(b.getHeight() / ratio);
                                b1.setAntiAlias(true);
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            iv.setImageDrawable(b1);
                                        }
                                    });
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                } else {
                    DataLoad.startDataLoad(downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type, 0);
                }
            } else {
                // Placeholder Objects added by refreshDownloadDestination show the empty layout,
                // so every row stays three cells wide.
                holder.ll_download_layout.setVisibility(View.GONE);
                holder.ll_empty_layout.setVisibility(View.VISIBLE);
            }
        }

        @NonNull
        @Override
        public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_main_fragment_destination, viewGroup, false);
            // The cell is one small square wide and 50 dp taller, for the label lines. The image
            // is 8 dp smaller than the cell and kept square.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(smallGridWidthAndHeight, smallGridWidthAndHeight + DensityUtil.dip2px(50));
            ImageView imageView = view.findViewById(R.id.imageView);
            imageView.getLayoutParams().height = smallGridWidthAndHeight - DensityUtil.dip2px(8);
            imageView.getLayoutParams().width = imageView.getLayoutParams().height;
            view.setLayoutParams(params);
            return new DownloadViewHolder(view);
        }

        public class DownloadViewHolder extends RecyclerView.ViewHolder {

            public TextView textView;
            public ImageView imageView;
            public TextView textView_to;
            public LinearLayout ll_download_layout;
            public LinearLayout ll_empty_layout;
            public LinearLayout ll_stroke_view;

            public DownloadViewHolder(@NonNull View itemView) {
                super(itemView);
                ll_download_layout = itemView.findViewById(R.id.ll_download_layout);
                ll_empty_layout = itemView.findViewById(R.id.ll_empty_layout);
                imageView = itemView.findViewById(R.id.imageView);
                textView = itemView.findViewById(R.id.textView);
                textView_to = itemView.findViewById(R.id.textView_to);
                ll_stroke_view = itemView.findViewById(R.id.ll_stroke_view);

                // The stroke frame is sized to the image so that the outline matches it; this
                // relies on onCreateViewHolder having set the image size before building the
                // holder.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_stroke_view.getLayoutParams();
                layoutParams.width = imageView.getLayoutParams().width;
                layoutParams.height = layoutParams.width;

                ll_download_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition gives the position as currently laid out. Placeholders
                        // never reach this listener, because their ll_download_layout is gone, and
                        // the instanceof test also rejects them.
                        Object obj = dataSource.get(getLayoutPosition());
                        if (obj instanceof DownloadDataBaseObject) {
                            DownloadDataBaseObject downloadDataBaseObject = (DownloadDataBaseObject) obj;
                            Intent intent = new Intent(v.getContext(), DetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", downloadDataBaseObject.tour_id);
                            bundle.putInt("type", downloadDataBaseObject.tour_type);
                            bundle.putString("name", downloadDataBaseObject.tour_name);
                            intent.putExtras(bundle);
                            v.getContext().startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Reports two items whenever the list has anything: position 0 is a big cell for element 0,
     * and position 1 holds a nested 2x2 RecyclerView whose SmallAdapter shows elements 1 to 4. An
     * empty list gives zero items.
     */
    public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {
        /**
         * These values match getItemViewType and the 0/1 branches in onCreateViewHolder.
         */
        public int TYPE_VIEW = 0;
        public int TYPE_ADAPTER = 1;
        public List<Object> recommendObjects;

        public RecommendAdapter(List<Object> recommendObjects) {
            this.recommendObjects = recommendObjects;
        }

        @Override
        public int getItemCount() {
            if (recommendObjects.size() == 0) {
                return 0;
            }
            return 2;
        }

        @Override
        public void onBindViewHolder(@NonNull RecommendViewHolder holder, int position) {
            // Both tests must hold: the position selects the content, and ViewType records how the
            // holder was built.
            if (position == 0 && holder.ViewType == TYPE_VIEW) {
                Object obj = recommendObjects.get(0);
                if (obj != null) {
                    holder.textView.setText(null);
                    // ImageDownLoader's default bitmap shows until a thumbnail is found.
                    holder.imageView.setImageBitmap(ImageDownLoader.getDefault_bmp640_400());
                    String name = null;
                    String imageName = null;
                    if (obj instanceof RecommendObject) {
                        RecommendObject recommendObject = (RecommendObject) obj;
                        name = recommendObject.name;
                        imageName = recommendObject.thumb_file_md5;
                    } else if (obj instanceof ITourData) {
                        ITourData itData = (ITourData) obj;
                        name = itData.getTourName();
                        imageName = itData.getThumbName();
                    }
                    if (name != null) {
                        holder.textView.setText(name);
                    }
                    if (imageName != null) {
                        holder.imageView.setTag(imageName);
                        final ImageView iv_topimg = holder.imageView;
                        if (imageName != null && !imageName.isEmpty()) {
                            // A cached thumbnail under DefinitionAdv.getThumbPath() is decoded on
                            // the UI thread during bind, and the tag check lets it land only on a
                            // view that still expects this name.
                            File file = new File(DefinitionAdv.getThumbPath() + File.separator + imageName);
                            if (file.exists() && file.isFile()) {
                                Bitmap bitmap = BitmapFactory.decodeFile(file.toString());
                                if (iv_topimg.getTag() != null && iv_topimg.getTag().equals(imageName)) {
                                    iv_topimg.setImageBitmap(bitmap);
                                }
                            } else {
                                // not cached yet: download in the background, then show it if the view still wants it
                                final String icon = imageName;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The download runs on a new plain Thread for each bind.
                                        // The result is used only when the status is 10001 and an
                                        // activity is still attached; decoding and the tag check
                                        // then happen back on the UI thread.
                                        final ImageDownloadStatus imageDownloadStatus = new ImageDownloaderClass().DownloadMidPicture(icon);
                                        if (imageDownloadStatus.getStatus() == 10001 && getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    File downloadedFile = imageDownloadStatus.getFile();
                                                    if (downloadedFile.exists() && downloadedFile.isFile()) {
                                                        Bitmap bitmap = BitmapFactory.decodeFile(downloadedFile.toString());
                                                        if (iv_topimg.getTag() != null && iv_topimg.getTag().equals(icon)) {
                                                            iv_topimg.setImageBitmap(bitmap);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                }
            } else if (position == 1 && holder.ViewType == TYPE_ADAPTER) {
                // A fresh SmallAdapter on each bind makes the nested grid read elements 1 to 4
                // again.
                SmallAdapter smallAdapter = new SmallAdapter();
                holder.recyclerView.setAdapter(smallAdapter);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_VIEW;
            }
            return TYPE_ADAPTER;
        }

        @NonNull
        @Override
        public RecommendViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            // Both view types sit in a square container one big cell in size. Type 0 holds the
            // image content, and type 1 holds a nested two-column RecyclerView of the same size.
            LinearLayout layout = new LinearLayout(viewGroup.getContext());
            layout.setGravity(Gravity.CENTER);
            layout.setLayoutParams(new ViewGroup.LayoutParams(bigGridWidthAndHeight, bigGridWidthAndHeight));
            int viewType;
            if (type == 0) {
                viewType = TYPE_VIEW;
                layout.addView(getContentView(bigGridWidthAndHeight, viewGroup.getContext()));
            } else if (type == 1) {
                viewType = TYPE_ADAPTER;
                RecyclerView recyclerView = new RecyclerView(viewGroup.getContext());
                recyclerView.setLayoutParams(new LinearLayout.LayoutParams(bigGridWidthAndHeight, bigGridWidthAndHeight));
                recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                recyclerView.setTag("recyclerView");
                recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 2));
                layout.addView(recyclerView);
            } else {
                viewType = 0;
            }
            // Offset 0: the big cell's click reads element getLayoutPosition() + 0, which is
            // element 0.
            return new RecommendViewHolder(layout, viewType, 0);
        }

        /**
         * Builds the tagged image card used by both the big cell and the small cells. It has an
         * image filling a square 8 dp smaller than size, a 24 dp caption strip at the bottom with
         * only its bottom corners rounded, and a transparent top view that carries the theme's
         * selectableItemBackground as the touch target. RecommendViewHolder finds these parts
         * again by tag.
         */
        private View getContentView(int size, Context context) {
            int contentSize = size - DensityUtil.dip2px(8);
            RelativeLayout layout = new RelativeLayout(context);
            layout.setLayoutParams(new LinearLayout.LayoutParams(contentSize, contentSize));
            layout.setTag("contentView");
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag("imageView");
            layout.addView(imageView);
            RelativeLayout bottomLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(24));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomLayout.setLayoutParams(params);
            bottomLayout.setTag("bottomRelativeLayout");
            layout.addView(bottomLayout);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(getResources().getColor(R.color.color_card_item_spot_name_shape_height));
            // The division is on ints before the float conversion, so 508 / 50 gives 10, not
            // 10.16. The radii array holds x/y pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the bottom two corners are rounded.
            float radius = contentSize / ratio;
            drawable.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
            bottomLayout.setBackgroundDrawable(drawable);
            TextView textView = new TextView(context);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setLayoutParams(params1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePX);
            textView.setTag("textView");
            textView.setSingleLine();
            textView.setTextColor(context.getResources().getColor(android.R.color.white));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            bottomLayout.addView(textView);
            View view = new View(getContext());
            view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setTag("topView");
            // An exception in the theme lookup, such as no attached activity, leaves the top view
            // without a ripple instead of failing the cell.
            try {
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(attrs);
                Drawable backgroundDrawable = typedArray.getDrawable(0);
                typedArray.recycle();
                view.setBackgroundDrawable(backgroundDrawable);
            } catch (Exception e) {

            }
            layout.addView(view);
            return layout;
        }

        public class RecommendViewHolder extends RecyclerView.ViewHolder {
            public int ViewType;
            public RelativeLayout contentView;
            public ImageView imageView;
            public RelativeLayout bottomRelativeLayout;
            public TextView textView;
            public RecyclerView recyclerView;

            /**
             * offset is added to getLayoutPosition on click: 0 for the big cell and 1 for the
             * small cells, so small cell i opens element i + 1, the same element it shows.
             */
            public RecommendViewHolder(@NonNull View itemView, int viewType, final int offset) {
                super(itemView);
                ViewType = viewType;
                if (viewType == TYPE_VIEW) {
                    contentView = itemView.findViewWithTag("contentView");
                    imageView = itemView.findViewWithTag("imageView");
                    bottomRelativeLayout = itemView.findViewWithTag("bottomRelativeLayout");
                    textView = itemView.findViewWithTag("textView");
                    itemView.findViewWithTag("topView").setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = offset + getLayoutPosition();
                            Object obj = recommendObjects.get(index);
                            if (obj != null) {
                                getActivity().startActivity(getToDetailActivityIntent((AppCompatActivity) getActivity(), obj));
                            }
                        }
                    });
                } else if (viewType == TYPE_ADAPTER) {
                    recyclerView = itemView.findViewWithTag("recyclerView");
                    if (Build.VERSION.SDK_INT >= 21) {
                        recyclerView.setNestedScrollingEnabled(false);
                    }
                }
            }
        }

        /**
         * Always reports four cells and binds element i + 1 to cell i. When that element is
         * missing, get throws, the exception is caught, and the cell is made invisible: three
         * recommendations fill cells 0 and 1 and hide cells 2 and 3.
         */
        public class SmallAdapter extends RecyclerView.Adapter<RecommendViewHolder> {
            @Override
            public void onBindViewHolder(@NonNull final RecommendViewHolder holder, int i) {
                Object obj = null;
                try {
                    obj = recommendObjects.get(i + 1);
                } catch (Exception e) {

                }
                if (obj != null) {
                    String name = null;
                    String imageName = null;
                    if (obj instanceof RecommendObject) {
                        RecommendObject recommendObject = (RecommendObject) obj;
                        name = recommendObject.name;
                        imageName = recommendObject.thumb_file_md5;
                    } else if (obj instanceof ITourData) {
                        ITourData itData = (ITourData) obj;
                        name = itData.getTourName();
                        imageName = itData.getThumbName();
                    }
                    if (holder.ViewType == TYPE_VIEW) {
                        holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
                        holder.textView.setText(null);
                        if (name != null) {
                            holder.textView.setText(name);
                        }
                        if (imageName != null) {
                            holder.imageView.setTag(imageName);
                            final String icon = imageName;
                            MyApp.getInstance().loadMidImageUnlimted(imageName, holder.imageView, new OnImageDownloadedReturn() {
                                @Override
                                public void onSuccess(@Nullable Bitmap bmp, @Nullable Object obj, @NonNull ImageView iv, boolean isUrl) {
                                    // The drawable is skipped when the holder has since been given
                                    // another name. Corners here use width / ratio.
                                    if (holder.imageView.getTag() != null && iv.getTag() != null && holder.imageView.getTag().equals(icon)) {
                                        Bitmap b = cropBitmapToSquare(bmp);
                                        RoundedBitmapDrawable b1 = RoundedBitmapDrawableFactory.create(getContext().getResources(), b);
                                        b1.setCornerRadius(b.getWidth() / ratio);
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    holder.imageView.setImageDrawable(b1);
                                                }
                                            });
                                        }
                                    }
                                }

                                @Override
                                public void onFailed() {

                                }
                            });
                        }
                    }
                } else {
                    holder.itemView.setVisibility(View.INVISIBLE);
                }
            }

            @NonNull
            @Override
            public RecommendViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                LinearLayout layout = new LinearLayout(viewGroup.getContext());
                // Each small cell is half a big cell, so four of them fill the nested 2x2 grid
                // exactly.
                int size = bigGridWidthAndHeight / 2;
                layout.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                layout.setGravity(Gravity.CENTER);
                layout.addView(getContentView(bigGridWidthAndHeight / 2, viewGroup.getContext()));
                return new RecommendViewHolder(layout, TYPE_VIEW, 1);
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        }
    }

    /**
     * Rebuilds one 4 dp dot per slide, all unselected. The row is invisible, still taking space,
     * when there is one slide or none.
     */
    private void addSelector(LinearLayout ll_vp_item, int itemsCount) {
        ll_vp_item.removeAllViews();
        for (int i = 0; i < itemsCount; i++) {
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(4), DensityUtil.dip2px(4));
            params.setMargins(DensityUtil.dip2px(2), DensityUtil.dip2px(2), DensityUtil.dip2px(2), DensityUtil.dip2px(4));
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.ic_circle_unselect);
            ll_vp_item.addView(imageView);
        }
        if (itemsCount <= 1) {
            ll_vp_item.setVisibility(View.INVISIBLE);
        } else {
            ll_vp_item.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks every dot unselected, then the one at startPosition selected. With no dots getChildAt
     * returns null, and the resulting exception is caught, so an empty pager passes through.
     */
    private void settemSelect(LinearLayout linearLayout, int startPosition) {

        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            ImageView imageView = (ImageView) linearLayout.getChildAt(i);
            imageView.setImageResource(R.drawable.ic_circle_unselect);
        }
        ImageView imageView = (ImageView) linearLayout.getChildAt(startPosition);
        try {
            imageView.setImageResource(R.drawable.ic_circle_selected);
        } catch (Exception e) {

        }
    }


    /**
     * Pager over prebuilt page views: update() creates one view per TopRecommendObject, and
     * getCount reports the view count, so changes to items show only after notifyDataSetChanged.
     * instantiateItem fills the cached view for a position and adds it to the container, and
     * destroyItem removes that same view.
     */
    public class TopPagerAdapter extends PagerAdapter {
        /**
         * Image name that marks the bundled asset cover; loadCoverForSingleMode assigns the same
         * value.
         */
        public static final String countrycover = "appcover.jpg";
        private List<TopRecommendObject> items;
        private List<View> views;
        public TopPagerAdapter(List<TopRecommendObject> items) {
            this.items = items;
            views = new ArrayList<>();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = views.get(position);
            TextView top = view.findViewWithTag("top");
            TextView bottom = view.findViewWithTag("bottom");
            String title = items.get(position).desc;
            // The description is split on CRLF: one line goes to the large title, two lines fill
            // the title and the subtitle, and three or more lines set neither.
            String[] titles = title.split("\r\n");
            if (titles.length == 1) {
                top.setText(title);
            } else if (titles.length == 2) {
                top.setText(titles[0]);
                bottom.setText(titles[1]);
            }
            if (Build.VERSION.SDK_INT >= 21) {
                view.setTransitionName("image");
            }
            final ImageView tag = view.findViewWithTag("tag");
            tag.setImageBitmap(ImageDownLoader.getDefaultBitmap());
            // The asset cover is decoded synchronously from the app's assets. Other names go
            // through loadMidImageUnlimted, and its result is posted to the UI thread.
            if (items.get(position).image.equals("appcover.jpg")) {
                try {
                    tag.setImageBitmap(BitmapFactory.decodeStream(MyApp.getInstance().getAssets().open(countrycover)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                MyApp.getInstance().loadMidImageUnlimted(items.get(position).image, tag, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(@Nullable final Bitmap bmp, @Nullable Object obj, @NonNull final ImageView iv, boolean isUrl) {
                        try {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv.setImageBitmap(bmp);
                                    }
                                });
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }

            view.findViewWithTag("topView").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TopRecommendObject recommendObject = items.get(position);

                    // Type 10 treats id as a URL for WebViewActivity, types 0 to 3 open the detail
                    // screen through MainActivity, and any other type does nothing on tap.
                    if (recommendObject.type == 10) {

                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", recommendObject.id);
                        startActivity(intent);
                    } else if (recommendObject.type == 0 || recommendObject.type == 2 || recommendObject.type == 3 || recommendObject.type == 1) {
                        AppCompatActivity activity = (AppCompatActivity) getActivity();
                        Intent intent = getToDetailActivityIntent(activity, recommendObject);
                        getActivity().startActivity(intent);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

            container.removeView(views.get(position));

        }

        /**
         * refreshData calls this, and then refreshView calls setAdapter, which makes the pager
         * read the rebuilt views.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            Log.d("tourlog", "notifyDataSetChanged" + items.size());
            update();
        }

        /**
         * Rebuilds the page views only when items is non-empty; with an empty list the previous
         * views, and so the previous count, are kept. Each page is an image filling the page, a
         * centred two-line title block with 16 dp side margins, and a ripple top view as the click
         * target.
         */
        public void update() {
            if (items.size() > 0) {
                views.clear();
                for (int i = 0; i < items.size(); i++) {
                    View v = null;
                    RelativeLayout layout = new RelativeLayout(getContext());
                    layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setTag("tag");
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    layout.addView(imageView);
                    LinearLayout l = new LinearLayout(getContext());
                    l.setOrientation(LinearLayout.VERTICAL);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = DensityUtil.dip2px(16);
                    params.rightMargin = DensityUtil.dip2px(16);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    l.setLayoutParams(params);
                    l.setGravity(Gravity.CENTER);
                    layout.addView(l);
                    //titleLayout
                    TextView textView = new TextView(getContext());
                    textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setTag("top");
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(getContext().getResources().getColor(android.R.color.white));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.xunfei_activity_title));
                    l.addView(textView);
                    TextView textView2 = new TextView(getContext());
                    textView2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView2.setTag("bottom");
                    textView2.setGravity(Gravity.CENTER);
                    textView2.setTextColor(getContext().getResources().getColor(android.R.color.white));
                    textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_small));
                    l.addView(textView2);
                    View view = new View(getContext());
                    view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    view.setTag("topView");
                    try {
                        int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                        TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(attrs);
                        Drawable backgroundDrawable = typedArray.getDrawable(0);
                        typedArray.recycle();
                        view.setBackgroundDrawable(backgroundDrawable);
                    } catch (Exception e) {

                    }
                    layout.addView(view);
                    v = layout;
                    views.add(v);
                }
            }
        }


        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * Pages are the views themselves, so instantiateItem returns the view as its key.
         */
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Three-column grid of round thumbnails with a name, showing at most six items. It serves
     * cities or hotspots and, as voiceAdapter, voice items. Binding reads ModelCityObject, HotSpot
     * or CityOrCountryVoiceJSONObject, and any other type keeps the defaults.
     */
    public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {
        private List<Object> source;

        public CityAdapter(List<Object> source) {
            this.source = source;
        }

        @Override
        public int getItemCount() {
            if (source == null) {
                return 0;
            } else {
                if (source.size() <= 6) {
                    return source.size();
                } else {
                    return 6;
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final CityViewHolder holder, int i) {
            Object obj = source.get(i);
            holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmapRound());
            holder.textView.setText(null);
            String imageName = null;
            String name = null;
            if (obj != null) {
                if (obj instanceof ModelCityObject) { //city
                    ModelCityObject cityObject = (ModelCityObject) obj;
                    imageName = cityObject.getThumb_file_md5();
                    name = cityObject.getName();
                } else if (obj instanceof HotSpot) {
                    HotSpot hotSpot = (HotSpot) obj;
                    imageName = hotSpot.thumb_image_file_md5;
                    name = hotSpot.name;
                } else if (obj instanceof CityOrCountryVoiceJSONObject) {
                    CityOrCountryVoiceJSONObject voiceJSONObject = (CityOrCountryVoiceJSONObject) obj;
                    imageName = voiceJSONObject.thumb_md5;
                    name = voiceJSONObject.name;
                }
                if (name != null) {
                    holder.textView.setText(name);
                }
                if (imageName != null) {
                    holder.imageView.setTag(imageName);
                    final String icon = imageName;
                    MyApp.getInstance().loadMidImageUnlimted(imageName, holder.imageView, new OnImageDownloadedReturn() {
                        @Override
                        public void onSuccess(@Nullable Bitmap bmp, @Nullable Object obj, @NonNull ImageView iv, boolean isUrl) {
                            if (holder.imageView.getTag() != null && iv.getTag() != null) {
                                if (holder.imageView.getTag().equals(icon)) {
                                    if (bmp != null) {
                                        Bitmap b = cropBitmapToSquare(bmp);
                                        RoundedBitmapDrawable b1 = RoundedBitmapDrawableFactory.create(getContext().getResources(), b);
                                        // A radius of half the width turns the square crop into a
                                        // circle.
                                        b1.setCornerRadius(b.getWidth() / 2);
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    holder.imageView.setImageDrawable(b1);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }
            }
        }

        @NonNull
        @Override
        public CityViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            RelativeLayout layout = new RelativeLayout(viewGroup.getContext());
            layout.setLayoutParams(new ViewGroup.LayoutParams(smallGridWidthAndHeight, smallGridWidthAndHeight));
            LinearLayout linearLayout = new LinearLayout(viewGroup.getContext());
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            linearLayout.setGravity(Gravity.CENTER);
            LinearLayout l = new LinearLayout(viewGroup.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(smallGridWidthAndHeight - DensityUtil.dip2px(8), smallGridWidthAndHeight - DensityUtil.dip2px(8));
            l.setGravity(Gravity.CENTER);
            l.setLayoutParams(params);
            l.setOrientation(LinearLayout.VERTICAL);
            ImageView imageView = new ImageView(viewGroup.getContext());
            // The image is 80% of the inner square: with a 344 px cell and 8 dp equal to 24 px,
            // (344 - 24) x 0.8 = 256 px.
            int cityImageWidthAndHeight = (int) ((smallGridWidthAndHeight - DensityUtil.dip2px(8)) * 0.8f);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(cityImageWidthAndHeight, cityImageWidthAndHeight));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag("imageView");
            TextView textView = new TextView(viewGroup.getContext());
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.topMargin = DensityUtil.dip2px(4);
            textView.setLayoutParams(params1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePX);
            textView.setTag("textView");
            textView.setSingleLine();
            textView.setTextColor(viewGroup.getResources().getColor(R.color.color_card_more));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            l.addView(imageView);
            l.addView(textView);
            linearLayout.addView(l);
            layout.addView(linearLayout);
            View view = new View(getContext());
            view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setTag("topView");
            try {
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(attrs);
                Drawable backgroundDrawable = typedArray.getDrawable(0);
                typedArray.recycle();
                view.setBackgroundDrawable(backgroundDrawable);
            } catch (Exception e) {

            }
            layout.addView(view);
            return new CityViewHolder(layout);
        }

        public class CityViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public ImageView imageView;

            public CityViewHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewWithTag("textView");
                imageView = itemView.findViewWithTag("imageView");
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Network rules before opening: app type 2 always needs a connection,
                        // while other app types need one only when the main tour's audio data is
                        // not complete.
                        if (GlobalParam.getCurrentAppType() == 2) {
                            if (!NetworkUtils.isConnectInternet(context)) {
                                Toast.makeText(context, OtherAppUtil.getLangStr("txt_network_issue"), Toast.LENGTH_SHORT).show();
                                return;
                            }

                        } else {
                            ITourData mainTourData = MyApp.getInstance().getMainTourData("CityViewHolder");
                            if (!TourDataTool.isAllAudioDataComplete(mainTourData.getId(), mainTourData.getTourType())) {
                                if (!NetworkUtils.isConnectInternet(context)) {
                                    Toast.makeText(context, OtherAppUtil.getLangStr("txt_network_issue"), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }

                        final Object obj = source.get(getLayoutPosition());
                        if (obj != null) {
                            // Voice items with object type 3 open the city voice screen when their
                            // complex record has complex entries, and otherwise the spot voice
                            // screen positioned at this item in the whole source list. Other voice
                            // items always open the city voice screen.
                            if (obj instanceof CityOrCountryVoiceJSONObject) {

                                final CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = (CityOrCountryVoiceJSONObject) obj;
                                if (cityOrCountryVoiceJSONObject.object_type_id == 3) {
                                    int complex_id = cityOrCountryVoiceJSONObject.complex_id;
                                    ITourData itData = TourDataTool.getCompleteTourDataForId(complex_id, cityOrCountryVoiceJSONObject.object_type_id);
                                    if (itData != null && itData.getComplexNum() > 0) {

                                        MyApp.startCityTrueVoiceActivity_CityOrCountryVoiceJSONObject((AppCompatActivity) getActivity(), cityOrCountryVoiceJSONObject, false);

                                    } else {

                                        MyApp.startSpotTrueVoiceActivity((AppCompatActivity) getActivity(), source, getLayoutPosition());
                                    }

                                } else {

                                    MyApp.startCityTrueVoiceActivity_CityOrCountryVoiceJSONObject((AppCompatActivity) getActivity(), cityOrCountryVoiceJSONObject, false);
                                }

                            } else {
                                // Other items take the id and type from the detail intent's
                                // extras, and the activity starts only after the complete tour
                                // data has loaded; a failed load opens nothing.
                                final Intent intent = getToDetailActivityIntent((AppCompatActivity) getActivity(), obj);
                                final Bundle bundle = intent.getExtras();
                                TourDataTool.loadCompleteTourDataForId(bundle.getInt("id"), bundle.getInt("type"), new TourDataTool.onTourDataLoadListener() {
                                    @Override
                                    public void Success(ITourData itData) {

                                        getContext().startActivity(intent);
                                    }

                                    @Override
                                    public void Failure() {

                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Used only for onPostExecute, which AsyncTask runs on the UI thread, so the pager is changed
     * there even though the Timer fires on its own thread. It advances the header one page unless
     * a finger is on the pager or the last touch was under 5000 ms ago, and it wraps from the last
     * page to page 0 without animation.
     */
    private class ChangePictureAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (!isCancelled()) {
                if (topPagerAdapter != null && vp_top != null && topPagerAdapter.getCount() > 0) {

                    if (!vp_top.isFingerInViewPager()) {

                        final long lastScrollTime = vp_top.getLastTouchTimeMill();
                        final long now = System.currentTimeMillis();
                        // Example: after a touch at time t, a tick at t + 3 s does nothing and the
                        // first tick at t + 5 s or later moves on.
                        if (now - lastScrollTime >= 5000) {
                            int nextItemPosition = vp_top.getCurrentItem() + 1;
                            if (nextItemPosition == topPagerAdapter.getCount()) {
                                vp_top.setCurrentItem(0);
                            } else {
                                vp_top.setCurrentItem(nextItemPosition, true);
                            }
                        }
                    }


                }
            }

        }
    }

    /**
     * Header auto-advance Timer, replaced on each start and cancelled on pause.
     */
    private Timer timer;

    public class ChangePictureTimerTask extends TimerTask {

        @Override
        public void run() {
            new ChangePictureAsyncTask().execute();
        }
    }

    /**
     * Cancels any previous Timer first, so repeated onResume calls leave only one running. The
     * first advance comes 5 s after start, then every 5 s.
     */
    private void startChangePictureTimerTask() {
        stopChangePictureTimerTask();
        timer = new Timer();
        ChangePictureTimerTask changePictureTimerTask = new ChangePictureTimerTask();
        timer.schedule(changePictureTimerTask, 5 * 1000, 5 * 1000);
    }

    private void stopChangePictureTimerTask() {
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Hides MainActivity's guide dialog and restarts header auto-advance. On every resume after
     * the first it rebuilds the banner messages and calls loadAllData, which does nothing once
     * isLoaded is set.
     */
    @Override
    public void onResume() {
        super.onResume();

        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.enterGuiderUtil.hideDialog();
        }

        startChangePictureTimerTask();

        if (bResumed) {
            setTopMessage();
            loadAllData();
        }

        bResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopChangePictureTimerTask();
    }


    /**
     * Opens MoreActivity with an integer data extra that selects the list: onClick passes 2 for
     * the season area and 3 for the theme area, and theme cells pass 7.
     */
    private void gotoMore(int data) {
        Intent intent = new Intent(getContext(), MoreActivity.class);
        intent.putExtra("data", data);
        startActivity(intent);
    }

    /**
     * The pattern is M, the yue string, d, then the ri string, in the default locale. The
     * localised strings go into the pattern unquoted, so they stay literal only if they contain no
     * ASCII letters. Example: April 5 gives 4, yue, 5, ri.
     */
    private String getNowMonthAndDayString() {
        Date date = new Date();
        String format = String.format("M%sd%s", OtherAppUtil.getLangStr("yue"), OtherAppUtil.getLangStr("ri"));
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Requests weather for the main tour's coordinates through WeatherUtil with this fragment as
     * the callback, and saves the tour name for the result text. Without main data or network, it
     * reports failure at once.
     */
    private void getWeather() {

        ITourData main = MyApp.getInstance().getMainTourData("getWeather");

        boolean bNetworkStatus = MyApp.getInstance().getNetworkStatus();

        if (main != null) {

            if (bNetworkStatus) {
                WeatherUtil weatherUtil = new WeatherUtil(main.getTourLat(), main.getTourLng());

                cityName = main.getTourName();

                weatherUtil.setWeatherUtilInterface(this);
                weatherUtil.startGetWeather();
            } else {
                onGetWeatherFailed();
            }
        } else {
            onGetWeatherFailed();
        }

    }

    /**
     * Reads the first entry of the lives array, taking its temperature and weather strings. App
     * type 1 with a main scene type other than 1 shows temperature℃ and weather only; every other
     * case prefixes the saved city name, as in Name, 28℃, Sunny. An empty array or malformed JSON
     * falls back to onGetWeatherFailed, and the text is set on the UI thread.
     */
    @Override
    public void onGetWeatherSuccess(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            final JSONArray jsonArray = jsonObject.getJSONArray("lives");
            if (jsonArray.length() > 0) {
                jsonObject = jsonArray.getJSONObject(0);
                final String temperature = jsonObject.getString("temperature");
                String weather = jsonObject.getString("weather");

                String strCityName = "";
                if (cityName != null) {
                    strCityName = cityName;
                }

                String strTemperature = "";
                if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() != 1) {

                    strTemperature = String.format("%s℃, %s", temperature, weather);
                } else {
                    strTemperature = String.format("%s, %s℃, %s", strCityName, temperature, weather);
                }

                final String text = strTemperature;
                FragmentActivity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_temperature.setText(text);
                    }
                });
            } else {
                onGetWeatherFailed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onGetWeatherFailed();
        }
    }

    /**
     * Shows the localised unknown text; reloadWeather treats that text as a reason to try again.
     */
    @Override
    public void onGetWeatherFailed() {
        FragmentActivity activity = getActivity();
        if (activity != null) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_temperature.setText(OtherAppUtil.getLangStr("unknown"));
            }
        });
    }

    /**
     * Counts come from TourDataTool for the main tour and each fills its own template, audio_count
     * and spot_count2, with one number.
     */
    private void setAudioCountAndSpotCount() {
        ITourData main = MyApp.getInstance().getMainTourData("testmode");
        int iCount = TourDataTool.getAudioNumTotal(main);
        int iSpotCount = TourDataTool.getSpotNumTotal(main);
        tv_audio_count.setText(String.format(OtherAppUtil.getLangStr("audio_count"), iCount));
        tv_spot_count.setText(String.format(OtherAppUtil.getLangStr("spot_count2"), iSpotCount));
    }

    /**
     * Fetches again only when the label is empty or shows the unknown text, so a successful
     * reading is kept.
     */
    public void reloadWeather() {
        if (tv_temperature != null) {
            if (tv_temperature.getText().equals("") || tv_temperature.getText().equals(OtherAppUtil.getLangStr("unknown"))) {
                getWeather();
            }
        }
    }

    /**
     * Passes the main tour's id and type, plus the current guide label as the title.
     */
    private void gotoCityInfoActivity() {
        ITourData main = MyApp.getInstance().getMainTourData("gotoCityInfoActivity");
        if (main != null) {
            Intent intent = new Intent(getActivity(), CityInfoActivity.class);
            intent.putExtra("id", main.getId());
            intent.putExtra("type", main.getTourType());
            intent.putExtra("title", tv_main_notes.getText());
            startActivity(intent);
        }
    }

    /**
     * Opens the same page as the Context overload, but starts it from the fragment; the help row
     * uses this one.
     */
    private void gotoHelperActivity() {
        String strTitle = OtherAppUtil.getLangStr("txt_title_howto");
        String strURL = "file://" + DefinitionAdv.AUDIOTOUR_PATH + "howto.html";

        Bundle bundle = new Bundle();
        bundle.putString("title", strTitle);
        bundle.putString("url", strURL);

        Intent intent = new Intent(context, WebViewWindow.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Grid of theme cards from the fragment's themePlayObjectList, at most six. Each card has a
     * square image, a caption strip and a ripple top view, and the strip background is built once
     * and shared by every cell.
     */
    public class ThemePlayAdapter extends RecyclerView.Adapter<ThemePlayAdapter.ThemePlayViewHolder> {
        private Drawable textBg;

        @NonNull
        @Override
        public ThemePlayViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            LinearLayout layout = new LinearLayout(viewGroup.getContext());
            layout.setLayoutParams(new ViewGroup.LayoutParams(smallGridWidthAndHeight, smallGridWidthAndHeight));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setTag("rootView");
            if (Build.VERSION.SDK_INT > 19) {
                layout.setTransitionName("main");
            }
            int contentSize = smallGridWidthAndHeight - DensityUtil.dip2px(8);
            RelativeLayout contentLayout = new RelativeLayout(viewGroup.getContext());
            contentLayout.setLayoutParams(new LinearLayout.LayoutParams(contentSize, contentSize));
            ImageView imageView = new ImageView(viewGroup.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag("image");
            RelativeLayout bottomLayout = new RelativeLayout(viewGroup.getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(24));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomLayout.setLayoutParams(params);
            TextView textView = new TextView(viewGroup.getContext());
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params1.addRule(RelativeLayout.CENTER_VERTICAL);
            textView.setLayoutParams(params1);
            textView.setTextColor(getResources().getColor(android.R.color.white));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePX);
            textView.setTag("textView");
            View maskView = new View(viewGroup.getContext());
            maskView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (textBg == null) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setColor(getResources().getColor(R.color.color_card_item_spot_name_shape_height));
                float radius = contentSize / ratio;
                drawable.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
                textBg = drawable;
            }
            bottomLayout.setBackgroundDrawable(textBg);
            maskView.setTag("view");
            bottomLayout.addView(textView);
            contentLayout.addView(imageView);
            contentLayout.addView(bottomLayout);
            contentLayout.addView(maskView);
            View view = new View(getContext());
            view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setTag("topView");
            try {
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(attrs);
                Drawable backgroundDrawable = typedArray.getDrawable(0);
                typedArray.recycle();
                view.setBackgroundDrawable(backgroundDrawable);
            } catch (Exception e) {

            }
            contentLayout.addView(view);
            layout.addView(contentLayout);
            return new ThemePlayViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(@NonNull final ThemePlayViewHolder holder, int i) {
            holder.image.setImageBitmap(ImageDownLoader.getDefaultBitmapRound());
            ThemePlayObject themePlayObject = themePlayObjectList.get(i);
            if (themePlayObject != null) {
                holder.textView.setText(themePlayObject.name);
                // String concatenation turns a null md5 into the text "null" rather than leaving a
                // null name.
                String imageName = "" + themePlayObject.thumb_file_md5;
                holder.image.setTag(imageName);
                MyApp.getInstance().loadMidImage(imageName, holder.image, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(@Nullable Bitmap bmp, @Nullable Object obj, @NonNull ImageView iv, boolean isUrl) {
                        if (holder.image.getTag() != null && iv.getTag() != null && holder.image.getTag().equals(imageName)) {
                            Bitmap b = cropBitmapToSquare(bmp);
                            RoundedBitmapDrawable b1 = RoundedBitmapDrawableFactory.create(getContext().getResources(), b);
                            b1.setCornerRadius(b.getHeight() / ratio);
                            b1.setAntiAlias(true);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.image.setImageDrawable(b1);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            if (themePlayObjectList.size() > 6) {
                return 6;
            }
            return themePlayObjectList.size();
        }

        public class ThemePlayViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout rootView;
            public ImageView image;
            public TextView textView;
            public View view;

            public ThemePlayViewHolder(@NonNull View itemView) {
                super(itemView);
                rootView = itemView.findViewWithTag("rootView");
                image = itemView.findViewWithTag("image");
                textView = itemView.findViewWithTag("textView");
                view = itemView.findViewWithTag("topView");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens MoreActivity with data 7, the theme name as the title and the
                        // theme type as the id.
                        ThemePlayObject themePlayObject = themePlayObjectList.get(getLayoutPosition());
                        if (themePlayObject != null) {
                            AppCompatActivity activity = (AppCompatActivity) getActivity();
                            Intent intent = new Intent(activity, MoreActivity.class);
                            intent.putExtra("data", 7);
                            intent.putExtra("title", themePlayObject.name);
                            intent.putExtra("id", themePlayObject.type);
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Views and rows looked up in initView; they are all null until onCreateView runs.
     */
    private CardView cv_all_btns;
    private CardView cv_top_msg;
    private Button btn_close_top_msg;

    private MarqueeTextView tv_top_msg_body;

    private LinearLayout ll_my_story;
    private LinearLayout ll_main_notes;

    private TextView tv_main_notes;
    private LinearLayout ll_about_ios;

    private LinearLayout ll_reference;

    private LinearLayout ll_qa;

    private LinearLayout ll_buy;

    /**
     * Static, so it belongs to the class: once the banner is closed it stays hidden for every
     * instance for the rest of the process.
     */
    private static boolean b_cv_top_msg_on = true;
}
