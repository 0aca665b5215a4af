/*
 * Builds the home screen as a RecyclerView with a single row whose layout holds every card: a top
 * image pager, a recommendation grid, destination and voice grids, theme tiles, downloaded
 * destinations, a complex list and a rotating message bar. onCreate creates the shared lists and
 * the inner adapters, and onCreateView installs AllAdapter, whose view holder stores each card
 * view in the fragment's fields. The first bind of that row picks a loader from GlobalParam's app
 * type and main scene type. The loader fills the shared lists in place, and refreshData then
 * notifies the adapters, sizes the grids, refreshes the download card, tells the listener and
 * fetches weather. Two Timers run in the background: a static one ticks the message handler every
 * 5 s, and an instance one, started in onResume and stopped in onPause, advances the pager.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import com.quarilia.sanyatourism.beacon.BeaconTestActivity;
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
import java.io.InputStream;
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
 * 国家馆和城市馆
 */

public class MainFragment extends MyFragment implements View.OnClickListener, WeatherUtil.WeatherUtilInterface, ComplexItemAdapter.OnComplexItemAdapterItemPressListener {
    private String TAG = MainFragment.class.getSimpleName();
    /**
     * Divisor for corner radii: a tile or bitmap of size s gets radius s / ratio in integer
     * arithmetic, so a 500 px tile gets 10 px corners.
     */
    private int ratio = 50;
    /**
     * Month number taken from MyApp in loadData and substituted into the season_play template in
     * refreshView.
     */
    private int now_month;
    private RecyclerView rv_main;
    private AllAdapter allAdapter;
    private Context context;
    private int textSizePX;
    /**
     * The adapters built in onCreate hold these same list objects, so every loader changes them
     * with clear/add rather than assigning new lists; otherwise the adapters would keep showing
     * the old contents.
     */
    private List<TopRecommendObject> topRecommendObjectList;
    private List<Object> recommendObjectList;
    private List<Object> cityObjectList;
    /**
     * Re-created in onCreate before voiceAdapter is built, so the adapter holds the onCreate
     * instance.
     */
    private List<Object> cityOrCountryVoiceJSONObjects = new ArrayList<Object>();
    private TopPagerAdapter topPagerAdapter;
    private RecommendAdapter recommendAdapter;
    private CityAdapter cityAdapter;
    private CityAdapter voiceAdapter;
    private ThemePlayAdapter themePlayAdapter;
    private DownloadAdapter downloadAdapter;
    /**
     * Raw list holding DownloadDataBaseObject entries followed by plain Object padding cells; it
     * is created in the AllAdapter view holder, so it stays null until that row is built.
     */
    private List downloadDataBaseObjects;
    private List<ThemePlayObject> themePlayObjectList;
    /**
     * Cell sizes in pixels set by measureGrid: the big value is half the usable card width and the
     * small value is a third of it.
     */
    private int bigGridWidthAndHeight;
    private int smallGridWidthAndHeight;

    private CustomViewPager vp_top;
    private LinearLayout ll_vp_item;
    private TextView tv_date;
    private RecyclerView rv_recommend_scene;
    private RecyclerView rv_season;
    private RecyclerView rv_theme_play;
    private RecyclerView rv_voice;
    private RecyclerView rv_download;
    private View v_voice_more;
    private View v_season_more;
    private View v_theme_play_more;
    private View v_download_more;
    private TextView tv_voice_more;
    private RecyclerView rv_complex;
    private View v_complex_more;
    private OnMainFragmentLoaded onMainFragmentLoaded;
    private TextView tv_temporature;
    private TextView tv_audio_count;
    private TextView tv_spot_count;
    private TextView tv_main_notes;
    private TextView tv_season_play;
    private TextView tv_complex_title;
    private TextView tv_download_more;
    private TextView tv_offline_howto;
    private CardView cv_all_btns;
    private CardView cv_trip_note;

    private CardView cv_complex;
    private CardView cv_season;
    private CardView cv_theme;
    private CardView cv_voice;
    private CardView cv_download;
    private CardView cv_top;
    private CardView cv_top_msg;
    private Button btn_close_top_msg;
    private MarqueeTextView tv_top_msg_body;
    private ImageView iv_complex_more_drawable;

    private LinearLayout ll_view_trip_note;
    private LinearLayout ll_main_notes;
    private LinearLayout ll_make_trip_note;
    private LinearLayout ll_my_story;
    private LinearLayout ll_about_ios;
    private LinearLayout ll_reference;
    private LinearLayout ll_qa;
    private LinearLayout ll_buy;
    /**
     * Instance timer that drives pager auto-advance; replaced on each onResume and cancelled in
     * onPause.
     */
    private Timer timer;
    /**
     * Static, so one timer serves every instance: onCreate starts it only when it is null, and
     * onDestroy cancels it and sets it back to null.
     */
    private static Timer timerAutoMessage;
    /**
     * Static flag cleared by the close button; nothing in this class sets it back to true, so once
     * closed the message card stays hidden for the life of the process.
     */
    private static boolean b_cv_top_msg_on = true;
    /**
     * Runs on the thread that created the fragment; each tick from autoMsgTask lands here. With no
     * messages it hides the card, with one it shows that message, and with two or more it advances
     * iPosition cyclically before showing it.
     */
    Handler handler_set_msg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int iAll = msgArray.size();
            MyApp.saveLog("------> autoMsgTask called iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");

            if (iAll == 0) {
                MyApp.saveLog("0 autoMsgTask iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");
                if (cv_top_msg != null) {
                    cv_top_msg.setVisibility(View.GONE);
                }
            } else if (iAll == 1) {
                MyApp.saveLog("1 autoMsgTask iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");
                if (cv_top_msg != null && tv_top_msg_body != null && b_cv_top_msg_on) {
                    MyApp.saveLog("1-1 autoMsgTask iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");
                    // Pinned to 0 so the tap handler on the message body resolves to the single
                    // entry.
                    iPosition = 0;
                    cv_top_msg.setVisibility(View.VISIBLE);
                    tv_top_msg_body.setText(msgArray.get(iPosition)[0]);
                }
            } else {
                // Wraps around, e.g. with 3 messages and iPosition 2 the next tick gives 3, which
                // resets to 0; the starting value -1 makes the first tick show entry 0.
                iPosition++;
                if (iPosition >= iAll) {
                    iPosition = 0;
                }
                MyApp.saveLog("2 or more autoMsgTask iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");
                if (cv_top_msg != null && tv_top_msg_body != null && b_cv_top_msg_on) {
                    MyApp.saveLog("2-1 or more autoMsgTask iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");
                    cv_top_msg.setVisibility(View.VISIBLE);
                    tv_top_msg_body.setText(msgArray.get(iPosition)[0]);
                }
            }

        }
    };
    /**
     * Set to true only by setLimitedVersionMsg; while true, tapping a key "0" message opens no
     * purchase flow.
     */
    boolean bFullVersion = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Date pattern used by formatDate for expiry dates, with the default locale and time zone.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * -1 means no message has been shown yet; the tap handler only acts when this lies in
     * 0..size-1.
     */
    private int iPosition = -1;

    /**
     * Timer tasks run on the Timer's own thread, so this only posts an empty message and leaves
     * all view work to handler_set_msg.
     */
    private TimerTask autoMsgTask = new TimerTask() {
        @Override
        public void run() {
            handler_set_msg.sendEmptyMessage(0);
        }
    };
    private WeatherUtil weatherUtil;

    /**
     * The listener gets onMainFragmentLoaded at the end of refreshData and createTraceLine from
     * the make-trip-note button.
     */
    public void setOnMainFragmentLoaded(OnMainFragmentLoaded onMainFragmentLoaded) {
        this.onMainFragmentLoaded = onMainFragmentLoaded;
    }

    @Override
    public void onComplexItemAdapterItemPress(ComplexItemAdapter adapter, int position, int itemId) {
        ComplexItemPressHandler.processPress(adapter, position, getActivity(), itemId);
    }

    /**
     * Each entry is {display text, key}; the key is parsed with DataLoad.getIntVal on tap, where 0
     * leads to purchase or code entry and 1 opens the other-apps page.
     */
    private List<String[]> msgArray = new ArrayList<String[]>();
    /**
     * Set by refreshView: true after a full pass, false if any step threw.
     */
    private boolean isRefreshView = false;

    /**
     * Rebuilds the message list from licence state and runs on every onResume except the first. It
     * does nothing unless the feifeiid language string equals feifeiid_y, ignoring case. With a
     * non-empty saved key that matches the verify key, an expiry of -1 or a past date goes to the
     * trial path, and any other date gets the limited message. A non-empty key that does not match
     * adds nothing. An empty key shows the expired message when the expiry date is positive and
     * otherwise takes the trial path.
     */
    public void setTopMessage() {

        // Cleared first so stale entries never survive a state change, even when the method
        // returns early on a null context.
        clearMessage();

        String strSavedKey, strVeryfyKey;
        // Reset on each call; only the limited-version branch sets it again.
        bFullVersion = false;

        MyApp.saveLog("setTopMessage called", "handlerSetMsg.txt");

        // context is assigned in onCreateView, so a call before the view exists leaves the list
        // empty and the handler hides the card.
        if (context == null) {
            MyApp.saveLog("setTopMessage called context is null", "handlerSetMsg.txt");
            return;
        }

        String strLang = OtherAppUtil.getLangStr("feifeiid");

        if (strLang.toLowerCase().equals("feifeiid_y")) {
            strSavedKey = OtherAppUtil.getSavedVerifykey();
            strVeryfyKey = OtherAppUtil.getVeryfyKey(context);

            if (strSavedKey != null && !strSavedKey.equals("")) {
                MyApp.saveLog("setTopMessage strSavedKey=" + strSavedKey, "handlerSetMsg.txt");
                MyApp.saveLog("setTopMessage strVeryfyKey=" + strVeryfyKey, "handlerSetMsg.txt");

                if (strSavedKey.equals(strVeryfyKey)) {


                    long lExpired = OtherAppUtil.getExpiredDate();
                    int iDayLeft = getDayLeft(lExpired);

                    MyApp.saveLog("setTopMessage lExpired=" + lExpired, "handlerSetMsg.txt");
                    MyApp.saveLog("setTopMessage iDayLeft=" + iDayLeft, "handlerSetMsg.txt");

                    // -1 is returned by getExpiredDate in this branch and is handled the same as
                    // an already-passed date.
                    if (lExpired == -1) {

                        setTrialVersionMsg();

                    } else if (iDayLeft < 0) {

                        setTrialVersionMsg();

                    } else {
                        setLimitedVersionMsg(lExpired);
                    }
                }

            } else {
                long lExpired = OtherAppUtil.getExpiredDate();

                MyApp.saveLog("setTopMessage lExpired=" + lExpired, "handlerSetMsg.txt");
                if (lExpired > 0) {
                    setExpireVersionMsg(lExpired);
                } else {
                    setTrialVersionMsg();
                }
            }
        }
    }

    /**
     * Only logs and adds no entry, so on this path msgArray stays empty and the next tick hides
     * the message card.
     */
    private void setTrialVersionMsg() {
        MyApp.saveLog("setTrialVersion called", "handlerSetMsg.txt");
    }

    /**
     * Returns the plain trial text, or the with-price template when a price is known, with price
     * and unit joined without a space (price "6" and unit "USD" give "6USD" for the %s).
     */
    private String getTrialMessage() {

        String txt_msg = OtherAppUtil.getLangStr("txt_msg_trial_version");
        String price = OtherAppUtil.getProductPrice();
        String currency = OtherAppUtil.getProductPriceUnit();

        if (!price.equals("")) {
            String text = OtherAppUtil.getLangStr("txt_msg_trial_version_with_price");
            txt_msg = String.format(text, price + currency);
        }

        return txt_msg;
    }

    private void clearMessage() {
        msgArray.clear();

    }

    /**
     * Appends only when no entry has both the same text and the same key, so repeated calls with
     * the same expiry notice leave one copy; both array slots must be non-null.
     */
    private void addMessage(String[] strArray) {

        MyApp.saveLog("addMessage called strArray0=" + strArray[0], "handlerSetMsg.txt");
        MyApp.saveLog("addMessage called strArray1=" + strArray[1], "handlerSetMsg.txt");

        boolean bExist = false;
        for (int i = 0; i < msgArray.size(); i++) {

            if (msgArray.get(i)[0].equals(strArray[0]) && msgArray.get(i)[1].equals(strArray[1])) {
                bExist = true;
                break;
            }
        }

        if (!bExist) {
            msgArray.add(strArray);
        }

        MyApp.saveLog("addMessage called msgArray.size()=" + msgArray.size(), "handlerSetMsg.txt");

    }

    /**
     * Removes only the first entry whose key matches, then stops, so at most one entry goes per
     * call.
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
     * Treats more than 10000 days left (about 27 years) as having no expiry to announce and
     * removes any key "0" entry. Otherwise it adds the dated expiry notice and marks the full
     * version, so tapping the notice does not start a purchase. For example, an expiry 30 days out
     * gives iDayleft 30 and adds the notice.
     */
    private void setLimitedVersionMsg(long lDate) {

        int iDayleft = getDayLeft(lDate);
        if (iDayleft > 10000) {
            removeMessage("0");
        } else {
            MyApp.saveLog("setLimitedVersion called lDate=" + lDate, "handlerSetMsg.txt");
            String txt_msg = OtherAppUtil.getLangStr("txt_msg_expired");
            String lan_date = formatDate(lDate);

            String txt_msg_short = String.format(txt_msg, lan_date);
            bFullVersion = true;

            addMessage(new String[]{txt_msg_short, "0"});
        }

    }

    /**
     * Uses the same expiry template as the limited case but leaves bFullVersion false, so tapping
     * this notice opens the purchase or code-entry path.
     */
    private void setExpireVersionMsg(long lDate) {

        MyApp.saveLog("setExpireVersion called", "handlerSetMsg.txt");

        String lan_date = formatDate(lDate);

        String txt_msg = OtherAppUtil.getLangStr("txt_msg_expired");
        String txt_msg_short = String.format(txt_msg, lan_date);

        addMessage(new String[]{txt_msg_short, "0"});

    }

    /**
     * Turns epoch milliseconds into yyyy-MM-dd text through the shared sdf.
     */
    private String formatDate(long lDate) {
        Date date = new Date(lDate);
        return sdf.format(date);
    }

    /**
     * Integer division truncates toward zero: 23 hours ahead gives 0 and so does 23 hours past,
     * and only a full day past gives -1. DAY is 86,400,000, which fits in an int.
     */
    private int getDayLeft(long lDate) {
        long lNow = System.currentTimeMillis();
        long lDiff = lDate - lNow;
        final int DAY = 1000 * 60 * 60 * 24;
        int iDay = (int) (lDiff / DAY);
        return iDay;
    }

    /**
     * Replaces the pager items with one cover entry that points at the bundled asset image, titled
     * with the app_title string, and keeps the tour's id and type so tapping opens its detail. It
     * does nothing when data is null or the list has not been created.
     */
    public void loadCoverForSingleMode(ITourData data) {
        if (data == null) {
            return;
        }

        if (topRecommendObjectList != null) {
            topRecommendObjectList.clear();
            TopRecommendObject topRecommendObject = new TopRecommendObject();
            topRecommendObject.id = String.valueOf(data.getId());
            topRecommendObject.type = data.getTourType();
            topRecommendObject.image = TopPagerAdapter.countrycover;
            topRecommendObject.desc = OtherAppUtil.getLangStr("app_title");
            topRecommendObjectList.add(topRecommendObject);
        }
    }

    /**
     * Used when the main tour is a scene; main is cast to SceneObject. The recommendation list
     * gets main followed by up to four spots, and when there are 11 or more spots the first six
     * are skipped, so 15 spots give main plus spots 6 to 9. The voice list takes at most the first
     * six spots with the audio flag set.
     */
    private void loadDataWhenSceneMode() {

        ITourData main = MyApp.getInstance().getMainTourData("MainFrag loadDataWhenSceneMode");

        if (main == null) {
            MyApp.saveLogAbsolute("loadDataWhenSceneMode main null", "UncaughtExceptionHandler.txt");
            return;
        }

        loadCoverForSingleMode(main);

        List<ITourData> spotList = ((SceneObject) main).getAllITourData();

        if (recommendObjectList != null) {
            recommendObjectList.clear();
            recommendObjectList.add(main);
            int addedCount = 0;
            if (spotList.size() < 11)
                addedCount = 0;
            else
                addedCount = 6;


            Log.e("loadDataWhenSceneMode", "recommendObjectList spotList.size() = " + spotList.size());

            for (int i = addedCount; i < spotList.size(); i++) {
                ITourData data = (ITourData) spotList.get(i);
                if (data == null)
                    continue;
                Log.e("loadDataWhenSceneMode", i + " " + data.getTourName() + " " + data.getComplexNum() + " " + data.getTourScore());
                // The cap of five matches RecommendAdapter, which shows one big tile and four
                // small ones.
                if (recommendObjectList.size() >= 5)
                {

                    break;
                }

                    recommendObjectList.add(data);


            }
        }

        cityOrCountryVoiceJSONObjects.clear();
        Log.d("loadDataWhenSceneMode", "cityOrCountryVoiceJSONObjects ");

        for (int i = 0; i < spotList.size(); i++) {
            ITourData data = (ITourData) spotList.get(i);
            Log.d("loadDataWhenSceneMode", i + " " + data.getTourName() + " " + data.getComplexNum() + " " + data.getTourScore());
            // The cap of six matches CityAdapter, which never shows more than six cells.
            if (cityOrCountryVoiceJSONObjects.size() >= 6)
                break;

            if (data.isAudioFlag()) {

                CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = TourDataTool.getCityOrCountryVoiceJSONObject(data);
                cityOrCountryVoiceJSONObjects.add(cityOrCountryVoiceJSONObject);
            }
        }

        // The "more" link is judged by the spot count, not the number of voice entries, so ten
        // spots keep it visible even with only two audio spots.
        if (spotList.size() <= 6) {
            setCVVoiceMore(false, "loadDataWhenSceneMode");
        }

        if (cityOrCountryVoiceJSONObjects.size() == 0) {
            cv_voice.setVisibility(View.GONE);
        }

        refreshData();

    }

    /**
     * Used for city mode. It reloads the complete city by tour id, puts the city first in the
     * recommendations followed by up to four spots, and fills the voice grid with up to six spots.
     * A spot of tour type 3 qualifies by its audio flag and any other type by a positive
     * true-voice count.
     */
    private void loadDataWhenCityMode() {

        ITourData city = MyApp.getInstance().getMainTourData("MainFrag loadDataWhenCityMode");

        if (city == null) {
            return;
        }

        // The stored main object is swapped for the complete record; if that lookup fails, nothing
        // is loaded and the cards keep their previous contents.
        city = TourDataTool.getCompleteTourDataForId(city.getTourId());

        if (city == null) {
            return;
        }

        // list of cover image
        loadCoverForSingleMode(city);

        // list of spot
        CityObject cityObject = (CityObject) city;
        List<ITourData> spotList = new ArrayList<ITourData>();
        spotList.addAll(cityObject.getAllITourData());
        Log.d("loadDataWhenCityMode", "loadDataWhenCityMode recommendObjectList 1");

        if (recommendObjectList != null) {
            Log.d("loadDataWhenCityMode", "loadDataWhenCityMode recommendObjectList 2");
            recommendObjectList.clear();
        } else {
            Log.d("loadDataWhenCityMode", "loadDataWhenCityMode recommendObjectList is null");
            recommendObjectList = new ArrayList<Object>();
        }

        recommendObjectList.add(city);

        Log.d("loadDataWhenCityMode", "loadDataWhenCityMode recommendObjectList ");
        for (int i = 0; i < spotList.size(); i++) {
            ITourData data = spotList.get(i);
            Log.d("loadDataWhenCityMode", i + " " + data.getTourName() + " " + data.getTrueVoiceNum() + " " + data.getTourScore());
            if (recommendObjectList.size() >= 5)
                break;
            recommendObjectList.add(data);
        }

        Log.d("loadDataWhenCityMode", "loadDataWhenCityMode recommendObjectList =" + recommendObjectList);

        cityOrCountryVoiceJSONObjects.clear();
        Log.d("loadDataWhenCityMode", "loadDataWhenCityMode cityOrCountryVoiceJSONObjects ");

        for (int i = 0; i < spotList.size(); i++) {
            ITourData data = spotList.get(i);
            Log.d("loadDataWhenCityMode", i + " " + data.getTourName() + " " + data.getTrueVoiceNum() + " " + data.getTourScore());

            if (cityOrCountryVoiceJSONObjects.size() >= 6)
                break;

            if (data.getTourType() == 3) {
                if (data.isAudioFlag()) {
                    CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = TourDataTool.getCityOrCountryVoiceJSONObject(data);
                    cityOrCountryVoiceJSONObjects.add(cityOrCountryVoiceJSONObject);
                }
            } else {
                if (data.getTrueVoiceNum() > 0) {
                    CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = TourDataTool.getCityOrCountryVoiceJSONObject(data);
                    cityOrCountryVoiceJSONObjects.add(cityOrCountryVoiceJSONObject);
                }
            }
        }

        Log.d("loadDataWhenCityMode", "loadDataWhenCityMode cityOrCountryVoiceJSONObjects cityOrCountryVoiceJSONObjects=" + cityOrCountryVoiceJSONObjects.size());

        Log.d("loadDataWhenCityMode", "loadDataWhenCityMode spotList.size()=" + spotList.size());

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
     * Toggles the tap area and its label together so the link is never half shown; strFunc is only
     * written to the log.
     */
    private void setCVVoiceMore(boolean bShow, String strFunc) {

        Logd("loadDataWhenCityMode", "setCVVoiceMore bShow= " + bShow + " " + strFunc);

        if (bShow == true) {
            v_voice_more.setVisibility(View.VISIBLE);
            tv_voice_more.setVisibility(View.VISIBLE);
        } else {
            v_voice_more.setVisibility(View.GONE);
            tv_voice_more.setVisibility(View.GONE);
        }
    }

    /**
     * Appends str through MyApp.saveLog to a log file named strFunc plus ".log".
     */
    private void Logd(String strFunc, String str) {
        MyApp.saveLog(str, strFunc + ".log");
    }

    /**
     * Used for country mode. When getNearbyObjects(200) finds nothing, the recommendations are the
     * country followed by up to four children of tour type 0, with count starting at 1 for the
     * country itself. When the first nearby object is a city that loads, the country's own
     * children are added, limited to the smaller of 5 and the nearby city's item count. Hot spots
     * fill the destination grid, and the voice grid is filled only while it is still empty.
     */
    private void loadDataWhenCountryMode() {

        ITourData main = MyApp.getInstance().getMainTourData("MainFrag loadDataWhenCountryMode");

        if (main == null) {
            MyApp.saveLogAbsolute("loadDataWhenCountryMode main null", "UncaughtExceptionHandler.txt");
            return;
        }

        loadCoverForSingleMode(main);

        if (recommendObjectList != null) {
            recommendObjectList.clear();

            List<SubObject> objectRelateList = ((CountryObject) main).getNearbyObjects(200);
            if (objectRelateList.size() <= 0) {
                recommendObjectList.add(main);
                int count = 1;
                for (int i = 0; i < ((CountryObject) main).getAllITourData().size(); i++) {
                    ITourData data = (ITourData) ((CountryObject) main).getAllITourData().get(i);
                    if (data.getTourType() == 0) {
                        recommendObjectList.add(data);
                        count++;
                    }
                    // count already includes the country entry, so reaching 5 means one big tile
                    // plus four small ones.
                    if (5 == count) {
                        break;
                    }
                }
            } else {
                ITourData relateData = objectRelateList.get(0);

                if (relateData != null && relateData.getTourType() == 0) {

                    CityObject relateCity = DataLoad.loadCityObject(relateData.getId());
                    if (relateCity != null) {

                        List<ITourData> relateCityList = relateCity.getAllITourData();
                        int maxCount = 5;
                        if (relateCityList.size() < 5) {
                            maxCount = relateCityList.size();
                        }
                        int count = 0;
                        for (int i = 0; i < ((CountryObject) main).getAllITourData().size(); i++) {

                            ITourData city = (ITourData) ((CountryObject) main).getAllITourData().get(i);
                            recommendObjectList.add(city);
                            count++;
                            if (count == maxCount) {
                                break;
                            }
                        }
                    }
                }
            }
        }


        if (cityObjectList != null) {

            cityObjectList.clear();

            List<HotSpot> hotSpotList = ((CountryObject) main).hotSpotList;
            for (int i = 0; i < hotSpotList.size(); i++) {
                HotSpot hotSpot = hotSpotList.get(i);
                cityObjectList.add(hotSpot);
            }
        }

        // Filled only when empty, so a repeated call keeps the first result; every child with a
        // positive true-voice count is added, and the grid shows at most six of them.
        if (cityOrCountryVoiceJSONObjects.size() == 0) {

            List<ITourData> allCityList = ((CountryObject) main).getAllITourData();

            Log.d("loadDataWhenCountryMode", "loadDataWhenCountryMode() allCityList=" + allCityList.size());

            for (int i = 0; i < allCityList.size(); i++) {
                ITourData itData = (ITourData) allCityList.get(i);

                Log.d("loadDataWhenCountryMode", "loadDataWhenCountryMode() itData=" + itData.getTourName() + " " + itData.getTrueVoiceNum());

                if (itData.getTrueVoiceNum() > 0) {
                    CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = TourDataTool.getCityOrCountryVoiceJSONObject(itData);

                    Log.d("loadDataWhenCountryMode", "loadDataWhenCountryMode() before added");
                    cityOrCountryVoiceJSONObjects.add(cityOrCountryVoiceJSONObject);
                }
            }

            Log.d("loadDataWhenCountryMode", "loadDataWhenCountryMode() this.cityOrCountryVoiceJSONObjects=" + cityOrCountryVoiceJSONObjects.size());
            // Unlike the city and scene modes, this checks the number of voice entries, so exactly
            // six or fewer hide the "more" link.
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
     * Returns at once if any of the four main lists is null, which only happens before onCreate.
     * It notifies each section adapter, and themePlayAdapter only outside app type 1, matching
     * where it was created. It then re-lays out the cards, posts a full rebind of the outer row
     * after 1000 ms, refreshes downloads, notifies the listener and starts a weather fetch. Any
     * exception is printed and the remaining steps are skipped.
     */
    private void refreshData() {

        Log.d("loadDataWhenSceneMode", " refreshData() called ");
        try {

            if (topRecommendObjectList == null || recommendObjectList == null || cityObjectList == null || themePlayObjectList == null) {
                return;
            }
            Log.d("loadDataWhenSceneMode", " refreshData() called inside");
            if (cityOrCountryVoiceJSONObjects != null) {
                Log.d("loadDataWhenSceneMode", " refreshData() called cityOrCountryVoiceJSONObjects=" + cityOrCountryVoiceJSONObjects.size());
                voiceAdapter.notifyDataSetChanged();
            }
            cityAdapter.notifyDataSetChanged();

            recommendAdapter.notifyDataSetChanged();
            if (GlobalParam.getCurrentAppType() != 1) {
                themePlayAdapter.notifyDataSetChanged();
            }
            topPagerAdapter.notifyDataSetChanged();
            refreshView();
            Log.d("loadDataWhenSceneMode", " refreshDownloadDestination() called 1");
            // 保证所有view刷新完了，RecyclerView刷新自己。
            Handler delayHandler = new Handler();
            // The rebind does not reload data, because AllAdapter.isLoaded is already true when it
            // runs; it only re-measures the row after the inner grids have changed size.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    allAdapter.notifyDataSetChanged();
                }
            }, 1000);
            Log.d("loadDataWhenSceneMode", " refreshDownloadDestination() called 2");
            refreshDownloadDestination();
            Log.d("loadDataWhenSceneMode", " refreshDownloadDestination() called 3");
            if (onMainFragmentLoaded != null) {
                Log.d("loadDataWhenSceneMode", " onMainFragmentLoaded() called");
                onMainFragmentLoaded.onMainFragmentLoaded();
            }

            getWeather();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the prebuilt index data: slot 0 goes to the pager, slot 1 to the recommendations,
     * slot 2 to destinations, slot 3 to themes and slot 9 to voice entries; other slots are not
     * read here. The casts are unchecked. If a slot is missing, the exception is logged, and lists
     * already replaced before the failure stay replaced.
     */
    public void loadData() {

        try {

            List<Object> t = MyApp.getInstance().indexObjectList;

            if (t != null) {

                topRecommendObjectList.clear();
                topRecommendObjectList.addAll((List<TopRecommendObject>) t.get(0));
                recommendObjectList.clear();
                recommendObjectList.addAll((List<RecommendObject>) t.get(1));
                cityObjectList.clear();
                cityObjectList.addAll((List<Object>) t.get(2));
                themePlayObjectList.clear();
                themePlayObjectList.addAll((List<ThemePlayObject>) t.get(3));

                // Voice entries are appended to whatever the list already holds.
                cityOrCountryVoiceJSONObjects.addAll((List<Object>) t.get(9));

                now_month = MyApp.getInstance().getMonth();


                refreshData();
            }
        } catch (Exception e) {
            Log.d("zhouxi", "23333:" + e.getMessage());
        }
    }

    /**
     * Expects a JSON object with a "lives" array and reads temperature and weather from its first
     * element. App type 1 whose main scene type is not 1 shows only "28℃, clear"; every other case
     * puts cityName first, as in "X, 28℃, clear", and a null cityName gives an empty prefix. An
     * empty array or any missing field falls back to onGetWeatherFailed.
     */
    @Override
    public void onGetWeatherSuccess(final String data) {
        try {
            JSONObject object = new JSONObject(data);
            JSONArray jsonArray = object.getJSONArray("lives");
            if (jsonArray.length() > 0) {
                object = jsonArray.getJSONObject(0);
                final String temperature = object.getString("temperature");
                final String weather = object.getString("weather");

                String prex = "";
                if (MainFragment.this.cityName != null)
                    prex = MainFragment.this.cityName;

                final String text;
                if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() != 1) {
                    text = String.format("%s℃, %s", temperature, weather);
                } else {
                    text = String.format("%s, %s℃, %s", prex, temperature, weather);
                }

                // The text is posted to the UI thread because the view must only be changed there,
                // whichever thread delivers this callback; nothing happens once the fragment is
                // detached.
                final FragmentActivity activity = MainFragment.this.getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_temporature.setText(text);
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
     * Shows the localized "unknown" text; reloadWeather looks for this exact text to decide
     * whether to try again.
     */
    @Override
    public void onGetWeatherFailed() {
        final FragmentActivity activity = MainFragment.this.getActivity();
        if (activity != null) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_temporature.setText(OtherAppUtil.getLangStr("unknown"));
            }
        });
    }

    /**
     * Creates the shared lists and their adapters before onCreateView, because the view holder
     * attaches these adapters while it is built. It registers the DataDownAction receiver on the
     * host activity, which must already be attached, and unregisters it in onDestroy. The message
     * timer is scheduled only if no instance already owns it, firing at once and then every 5000
     * ms.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        topRecommendObjectList = new ArrayList<>();
        cityObjectList = new ArrayList<>();
        recommendObjectList = new ArrayList<>();
        themePlayObjectList = new ArrayList<>();
        cityOrCountryVoiceJSONObjects = new ArrayList<Object>();
        // ThemePlayAdapter exists only outside app type 1; refreshData and the view holder use it
        // under the same check.
        if (GlobalParam.getCurrentAppType() != 1) {
            themePlayAdapter = new ThemePlayAdapter();
        }
        recommendAdapter = new RecommendAdapter(recommendObjectList);
        cityAdapter = new CityAdapter(cityObjectList);
        topPagerAdapter = new TopPagerAdapter(topRecommendObjectList);
        voiceAdapter = new CityAdapter(cityOrCountryVoiceJSONObjects);

        IntentFilter mIntentFilter;
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("DataDownAction");
        this.getActivity().registerReceiver(dataLoadBroadcastReceiver,
                mIntentFilter);

        if (timerAutoMessage == null) {

            timerAutoMessage = new Timer();
            timerAutoMessage.scheduleAtFixedRate(autoMsgTask, 0, 5000);
            MyApp.saveLog("------> scheduleAtFixedRate called ", "handlerSetMsg.txt");

        }
    }

    /**
     * Unregisters from the activity that registered in onCreate. It cancels the shared message
     * timer and clears the static reference so the next onCreate can start a new one.
     */
    @Override
    public void onDestroy() {
        this.getActivity().unregisterReceiver(dataLoadBroadcastReceiver); // 注销下载广播
        if (timerAutoMessage != null) {
            timerAutoMessage.cancel();
            timerAutoMessage = null;
        }

        super.onDestroy();
    }

    /**
     * Handles only data type 0, a finished file download. It finds the first real download entry
     * whose tour type and id match the extras, skipping padding Objects, and redraws just that
     * cell. Extras that are missing default to -1 and so match no entry.
     */
    private BroadcastReceiver dataLoadBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            int DataDownActionId = intent.getIntExtra("DataDownActionId", -1);
            int DataDownActionType = intent.getIntExtra("DataDownActionType",
                    -1);
            int DataDownActionDataType = intent.getIntExtra(
                    "DataDownActionDataType", -1);

            switch (DataDownActionDataType) {
                // 下载文件完毕
                case 0:

                    if (downloadDataBaseObjects != null && downloadDataBaseObjects.size() > 0) {
                        int selectPos = -1;

                        for (int i = 0; i < downloadDataBaseObjects.size(); i++) {
                            Object object = downloadDataBaseObjects.get(i);
                            if (object instanceof DownloadDataBaseObject) {
                                DownloadDataBaseObject data = (DownloadDataBaseObject) object;
                                if (data.tour_type == DataDownActionType && data.tour_id == DataDownActionId) {
                                    selectPos = i;
                                    break;
                                }
                            }
                        }

                        if (selectPos >= 0 && downloadAdapter != null) {
                            downloadAdapter.notifyItemChanged(selectPos);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns early until the view holder has bound cv_download. The card is shown only in app
     * type 2 when at least one entry from DownloadService reports isDownload. The downloaded
     * entries are copied into the adapter's list, padding cells are added, the grid height is set
     * by row count, and a "more" link is enabled past six entries.
     */
    public void refreshDownloadDestination() {
        if (cv_download == null) {
            return;
        }
        List<DownloadDataBaseObject> downloadObjectList = DownloadService.getDownloadList();
        List<DownloadDataBaseObject> downloadedObjectList = new ArrayList<>();
        for (int i = 0; i < downloadObjectList.size(); i++) {
            DownloadDataBaseObject downloadDataBaseObject = downloadObjectList.get(i);
            if (downloadDataBaseObject.isDownload())
                downloadedObjectList.add(downloadDataBaseObject);
        }
        int currentAppType = GlobalParam.getCurrentAppType();

        if (downloadedObjectList.size() > 0 && currentAppType == 2) {

            cv_download.setVisibility(View.VISIBLE);
            downloadDataBaseObjects.clear();
            downloadDataBaseObjects.addAll(downloadedObjectList);
            // pad the grid with empty cells up to a full row count
            int countNeeded = 0;

            // For example, 1 entry is padded to 3 cells, 4 entries to 6 and 5 entries to 6, while
            // exactly 3, or 6 and more, get no padding.
            if (downloadedObjectList.size() < 3) {
                countNeeded = 3;
            } else if (downloadedObjectList.size() > 3 && downloadedObjectList.size() < 6) {
                countNeeded = 6;
            }

            if (countNeeded > 0) {
                int c = countNeeded - downloadDataBaseObjects.size();
                for (int i = 0; i < c; i++) {
                    Object object = new Object();
                    downloadDataBaseObjects.add(object);
                }
            }

            tv_offline_howto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    gotoHelperActivity(context);
                }
            });

            // Each row is a small cell plus 50 dp for the caption, matching the cell size in
            // DownloadAdapter.onCreateViewHolder; more than three entries need two rows.
            if (downloadedObjectList.size() > 3)
                rv_download.getLayoutParams().height = 2 * (smallGridWidthAndHeight + DensityUtil.dip2px(50));
            else
                rv_download.getLayoutParams().height = smallGridWidthAndHeight + DensityUtil.dip2px(50);

            // The adapter shows at most six cells, so the full-list link only appears when entries
            // would otherwise be hidden.
            if (downloadedObjectList.size() > 6) {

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
        downloadAdapter.notifyDataSetChanged();
        downloadedObjectList.clear();
        downloadObjectList.clear();


    }

    /**
     * Opens the bundled howto.html from DefinitionAdv.AUDIOTOUR_PATH as a file URL in
     * WebViewWindow, with the localized title. The launch goes through the passed context, unlike
     * the overload without arguments, which starts it from the fragment.
     */
    private void gotoHelperActivity(Context context) {

        String title = OtherAppUtil.getLangStr("txt_title_howto");
        String url = "file://" + DefinitionAdv.AUDIOTOUR_PATH + "howto.html";
        Bundle dataBundle = new Bundle();
        dataBundle.putString("title", title);
        dataBundle.putString("url", url);
        Intent intent = new Intent(context, WebViewWindow.class);
        intent.putExtras(dataBundle);
        context.startActivity(intent);

    }




    /**
     * The layout is switched off while the top pager is dragged; see the page listener in the view
     * holder.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * Keeps the container's context for later dialogs, toasts and listeners, so container must be
     * non-null. It installs the one-row AllAdapter, whose holder builds every card. measureGrid
     * runs before any layout pass, so the cell sizes are set by the time rows are created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        textSizePX = DensityUtil.dip2px(14);
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_mainfragment, null);

        rv_main = (RecyclerView) v.findViewById(R.id.rv_main);
        rv_main.setLayoutManager(new LinearLayoutManager(container.getContext()));
        rv_main.setAdapter(allAdapter = new AllAdapter());

        measureGrid();

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.v_voice_more:

                Log.d("v_voice_more", "v_voice_more called ");

                // In app type 1 the target depends on the main tour type: types 0 and 2 open the
                // city voice screen and type 1 the main voice screen. Other app types open the
                // all-city list.
                if (GlobalParam.getCurrentAppType() == 1) {
                    ITourData main = MyApp.getInstance().getMainTourData("MainFrag v_voice_more");

                    if (main != null) {

                        int type = main.getTourType();

                        if (type == 0) {
                            MyApp.startCityTrueVoiceActivity_ITourData(getActivity(), main, false);
                        } else if (type == 1) {
                            MyApp.startMainTrueVoiceActivity(getActivity(), main, false);
                        } else if (type == 2) {
                            Log.d("v_voice_more", "v_voice_more Scene called ");
                            MyApp.startCityTrueVoiceActivity_ITourData(getActivity(), main, false);
                        }
                    } else {
                        MyApp.saveLogAbsolute("v_voice_more main null", "UncaughtExceptionHandler.txt");
                    }
                } else {
                    Intent intent = new Intent(getActivity(), NewModuleAllCityActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.v_season_more:
                // gotoMore's data types select which list MoreActivity shows: 2 for this card and
                // 3 for theme play.
                gotoMore(2);
                break;
            case R.id.v_theme_play_more:
                gotoMore(3);
                break;
            case R.id.v_complex_more:
                // Passes the whole complex list and the card's current title, including the
                // entries beyond the six shown on the card.
                ShowComplexListActivity.gotoShowComplexListActivity(getActivity(), complexObjectList, tv_complex_title.getText().toString());
                break;

            // Clears the static flag as well as hiding the card, so later handler ticks do not
            // show it again.
            case R.id.btn_close_top_msg:
                cv_top_msg.setVisibility(View.GONE);
                b_cv_top_msg_on = false;

                break;
            case R.id.tv_top_msg_body:
                MyApp.saveLog("tv_top_msg_body called   iPosition=" + iPosition, "handlerSetMsg.txt");
                MyApp.saveLog("tv_top_msg_body called   msgArray.size()=" + msgArray.size(), "handlerSetMsg.txt");
                // Guards against the -1 start value and against a list that shrank since the last
                // tick.
                if (iPosition >= 0 && iPosition < msgArray.size()) {

                    int iIndex = DataLoad.getIntVal(msgArray.get(iPosition)[1]);

                    MyApp.saveLog("tv_top_msg_body called   iIndex=" + iIndex, "handlerSetMsg.txt");
                    MyApp.saveLog("tv_top_msg_body called   msgArray.get(iPosition)[0]=" + msgArray.get(iPosition)[0], "handlerSetMsg.txt");
                    MyApp.saveLog("tv_top_msg_body called   msgArray.get(iPosition)[1]=" + msgArray.get(iPosition)[1], "handlerSetMsg.txt");

                    switch (iIndex) {
                        case 0:
                            // Key 0 on a non-full version opens Google payment selection with
                            // empty phone and order extras on a Google build; otherwise it asks
                            // the host MainActivity to show its code-entry dialog.
                            if (!bFullVersion) {
                                if (GooglePlayUtil.isGoogleVersion(context)) {
                                    Intent intent = new Intent(context,
                                            PayMethodSelectGroupForGoogleActivity.class);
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
                            break;
                        case 1:
                            gotoAllApp();
                            break;
                    }
                }
                break;
            case R.id.view_go_to_tour:
                MainActivity mainActivity = getMainActivity();
                if (mainActivity != null) {
                    mainActivity.gotoTour();
                }
                break;
            default:
                break;
        }
    }

    /**
     * On a Google build this opens the developer page named by the googledevname string; otherwise
     * it shows WebMoreApp with the localized title.
     */
    private void gotoAllApp() {
        FragmentActivity activity = getActivity();


        if (GooglePlayUtil.isGoogleVersion(activity)) {
            String deverloperName = OtherAppUtil.getLangStr("googledevname");
            GooglePlayUtil.OpenGoogleAcct(activity, deverloperName);

        } else {

            String title = OtherAppUtil.getLangStr("more_string");
            Bundle dataBundle = new Bundle();
            dataBundle.putString("title", title);
            Intent intent = new Intent(activity, WebMoreApp.class);
            intent.putExtras(dataBundle);
            startActivity(intent);
        }


    }


    /**
     * Reassigns the pager adapter so its pages are instantiated again, rebuilds the dots and marks
     * page 0. It sizes each grid to one row when it has three items or fewer and two rows
     * otherwise, so 5 hot spots give two rows. A failure, such as views not yet bound, leaves
     * isRefreshView false.
     */
    private void refreshView() {

        Log.d("loadDataWhenSceneMode", " refreshView() called inside");
        try {
            vp_top.setAdapter(topPagerAdapter);
            addSelector(ll_vp_item, topRecommendObjectList.size());
            settemSelect(ll_vp_item, 0);
            // The recommendation grid is one row of two half-width cells, the big tile and the 2x2
            // small grid, so one big-cell height is enough.
            rv_recommend_scene.getLayoutParams().height = bigGridWidthAndHeight;

            if (GlobalParam.getCurrentAppType() == 1) {
                tv_season_play.setText(OtherAppUtil.getLangStr("recommend_city"));
            } else {
                String text = OtherAppUtil.getLangStr("season_play");
                String text_final = String.format(text, now_month);
                tv_season_play.setText(text_final);
            }

            ViewGroup.LayoutParams layoutParams = rv_season.getLayoutParams();
            if (cityObjectList.size() <= 3) {
                layoutParams.height = smallGridWidthAndHeight;
            } else {
                layoutParams.height = 2 * smallGridWidthAndHeight;
            }
            layoutParams = rv_theme_play.getLayoutParams();
            if (themePlayObjectList.size() <= 3) {
                layoutParams.height = smallGridWidthAndHeight;
            } else {
                layoutParams.height = 2 * smallGridWidthAndHeight;
            }

            if (cityOrCountryVoiceJSONObjects != null) {
                layoutParams = rv_voice.getLayoutParams();
                if (cityOrCountryVoiceJSONObjects.size() <= 3) {
                    layoutParams.height = smallGridWidthAndHeight;
                } else {
                    layoutParams.height = 2 * smallGridWidthAndHeight;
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
     * For example, a 1080 px screen with a 24 px card margin leaves 1032 px, giving small cells of
     * 344 px and big cells of 516 px.
     */
    private void measureGrid() {
        float padding = getResources().getDimension(R.dimen.card_left_right_margin);
        float gridViewWidth = (screenWidth() - padding * 2) / 3.0f;
        float bigGridViewWidth = (screenWidth() - padding * 2) / 2.0f;
        smallGridWidthAndHeight = (int) gridViewWidth;
        bigGridWidthAndHeight = (int) bigGridViewWidth;
    }

    /**
     * Shows the buy entry only for trial builds; it does nothing before the view holder has bound
     * ll_buy.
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

    private List<ComplexObject> complexObjectList;
    private ComplexItemAdapter complexItemAdapter;

    /**
     * Loads the complete main tour and appends its complex list to complexObjectList, which the
     * view holder created. The card is hidden when the list is empty. Otherwise the list height is
     * item count times (item height + top margin), so 3 items of 150 px with a 12 px margin get
     * 486 px and need no scrolling of their own. The "more" tap is wired only above six items.
     */
    private void loadComplexData() {
        ITourData main = MyApp.getInstance().getMainTourData("MainFrag loadDataWhenCityMode");

        if (main == null) {
            return;
        }

        main = TourDataTool.getCompleteTourDataForId(main.getTourId());

        if (main == null) {
            return;
        }
        List<ComplexObject> cList = main.getComplexList();
        complexObjectList.addAll(cList);

        int iAll = complexObjectList.size();
        if (iAll == 0) {
            if (cv_complex.getVisibility() != View.GONE)
                cv_complex.setVisibility(View.GONE);


        } else {
            if (cv_complex.getVisibility() != View.VISIBLE) {
                cv_complex.setVisibility(View.VISIBLE);
            }

            String strComplexInfo = String.format(Locale.getDefault(), OtherAppUtil.getLangStr("txt_main_fragment_complex_card_title"), main.getTourName());
            tv_complex_title.setText(strComplexInfo);

            complexItemAdapter.notifyDataSetChanged();
            rv_complex.getLayoutParams().height = complexItemAdapter.getItemCount() * (getContext().getResources().getDimensionPixelSize(R.dimen.complex_item_height)
                    + getContext().getResources().getDimensionPixelSize(R.dimen.complex_item_height_top_margin));

            if (iAll > 6) {
                v_complex_more.setOnClickListener(this);
            } else {
                iv_complex_more_drawable.setVisibility(View.GONE);
                v_complex_more.setOnClickListener(null);
            }

        }


    }


    /**
     * The first crop centres a square horizontally when the image is wider or square, and the
     * second centres vertically. For example, 800x600 is cut at x=100 to 600x600, then the second
     * crop has offset 0; a 600x800 image skips the first and is cut at y=100.
     */
    private Bitmap cropBitmapToSquare(Bitmap bitmap) {
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight());
        }
        return Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth());
    }

    /**
     * Delegates to the host MainActivity and returns null when the fragment is hosted by any other
     * activity.
     */
    private Intent getToDetailActivityIntent(AppCompatActivity appCompatActivity, Object object) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            return mainActivity.getToDetailActivityIntent(appCompatActivity, object);
        }
        return null;
    }

    /**
     * Adds one 4 dp dot per page; with one page or none the strip is made INVISIBLE rather than
     * GONE, so the layout keeps its space.
     */
    private void addSelector(LinearLayout ll_vp_item, int count) {
        ll_vp_item.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    DensityUtil.dip2px(4),
                    DensityUtil.dip2px(4));
            layoutParams.setMargins(DensityUtil.dip2px(2), DensityUtil.dip2px(2), DensityUtil.dip2px(2), DensityUtil.dip2px(4));
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(R.drawable.ic_circle_unselect);
            ll_vp_item.addView(imageView);
        }
        if (count <= 1) {
            ll_vp_item.setVisibility(View.INVISIBLE);
        } else {
            ll_vp_item.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets every dot, then marks the chosen one. When position has no child, such as with zero
     * pages, getChildAt returns null and the empty catch absorbs the failure.
     */
    private void settemSelect(LinearLayout ll_vp_item, int position) {
        for (int i = 0; i < ll_vp_item.getChildCount(); i++) {
            ImageView iv_item = (ImageView) ll_vp_item.getChildAt(i);
            iv_item.setImageResource(R.drawable.ic_circle_unselect);
        }

        ImageView iv_select = (ImageView) ll_vp_item.getChildAt(position);


        try {
            iv_select.setImageResource(R.drawable.ic_circle_selected);

        } catch (Exception e) {
        }
    }

    /**
     * Grid of downloaded destinations showing at most six cells; padding Objects are drawn as
     * empty placeholders so each row stays full.
     */
    class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {
        private List dataSource;

        public DownloadAdapter(List dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public DownloadAdapter.DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_main_fragment_destination, parent, false);
            // Cell height is a small cell plus 50 dp for name and distance; the image is 8 dp
            // smaller than the cell, kept square.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(smallGridWidthAndHeight, smallGridWidthAndHeight + DensityUtil.dip2px(50));

            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            imageView.getLayoutParams().height = smallGridWidthAndHeight - DensityUtil.dip2px(8);
            imageView.getLayoutParams().width = imageView.getLayoutParams().height;
            view.setLayoutParams(layoutParams);
            return new DownloadViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final DownloadAdapter.DownloadViewHolder holder, int position) {
            // Holders are recycled, so the distance text and image are reset before the new entry
            // is bound.
            holder.textView_to.setText(null);
            holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmapRound());
            Object object = dataSource.get(position);
            if (object instanceof DownloadDataBaseObject) {
                holder.ll_download_layout.setVisibility(View.VISIBLE);
                holder.ll_empty_layout.setVisibility(View.GONE);
                final DownloadDataBaseObject bean = (DownloadDataBaseObject) object;
                holder.textView.setText(bean.tour_name);

                // When the full tour data is not present yet, DataLoad.startDataLoad is called and
                // the cell keeps only the name and the default image.
                ITourData tourData = TourDataTool.getCompleteTourDataForId(bean.tour_id, bean.tour_type);
                if (tourData != null) {
                    GeoCoordinate locationRough = GlobalParam.getInstance().getLocationRough();

                    // A coordinate within 0.01 degrees of zero on either axis skips the distance
                    // line, so no distance is shown from that position.
                    if (Math.abs(locationRough.getLatitude()) > 0.01 && Math.abs(locationRough.getLongitude()) > 0.01) {
                        SpannableStringBuilder spannableStringBuilder = null;
                        double lat1 = locationRough.getLatitude();
                        double lon1 = locationRough.getLongitude();
                        double lat2 = tourData.getTourLat();
                        double lon2 = tourData.getTourLng();
                        float[] results = new float[1];
                        // Location.distanceBetween writes the distance in metres into results[0];
                        // it is truncated to an int before formatting.
                        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
                        int distance = (int) results[0];

                        if (distance > -1) {
                            String destance = OtherAppUtil.getLangStr("destance");
                            spannableStringBuilder = new SpannableStringBuilder();
                            spannableStringBuilder.append(destance + ":");
                            String distance_str = OtherUtil.FormatDistanceNew(distance, "1");
                            SpannableString value = new SpannableString(distance_str);
                            value.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_card_title)), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableStringBuilder.append(value);
                        }
                        holder.textView_to.setText(spannableStringBuilder);
                    }

                    String strThumbFileMd5 = tourData.getThumbName();
                    // The tag records which thumbnail this view now expects.
                    holder.imageView.setTag(strThumbFileMd5);

                    MyApp.getInstance().loadMidImageUnlimted(strThumbFileMd5, holder.imageView, new OnImageDownloadedReturn() {
                        @Override
                        public void onSuccess(Bitmap bitmap, Object object, final ImageView iv_topimg, boolean fromFile) {
                            try {
                                Bitmap squareBitmap = cropBitmapToSquare(bitmap);
                                final RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getContext().getResources(), squareBitmap);
                                // Corners are height / ratio, so a 600 px square gets 12 px
                                // corners; the drawable is set on the UI thread and any failure
                                // leaves the default image.
                                dr.setCornerRadius(squareBitmap.getHeight() / ratio);
                                dr.setAntiAlias(true);
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            iv_topimg.setImageDrawable(dr);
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
                    DataLoad.startDataLoad(bean.tour_id, bean.tour_type, 0);
                }
            } else {
                holder.ll_download_layout.setVisibility(View.GONE);
                holder.ll_empty_layout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            if (dataSource == null) {
                return 0;
            } else if (dataSource.size() >= 6) {
                return 6;
            } else {
                return dataSource.size();
            }
        }

        public class DownloadViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_download_layout;
            public LinearLayout ll_empty_layout;
            public ImageView imageView;
            public TextView textView;
            public TextView textView_to;
            public LinearLayout ll_stroke_view;

            public DownloadViewHolder(View itemView) {
                super(itemView);
                ll_download_layout = (LinearLayout) itemView.findViewById(R.id.ll_download_layout);
                ll_empty_layout = (LinearLayout) itemView.findViewById(R.id.ll_empty_layout);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                textView = (TextView) itemView.findViewById(R.id.textView);
                textView_to = (TextView) itemView.findViewById(R.id.textView_to);
                ll_stroke_view = (LinearLayout) itemView.findViewById(R.id.ll_stroke_view);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_stroke_view.getLayoutParams();
                layoutParams.width = imageView.getLayoutParams().width;
                layoutParams.height = layoutParams.width;

                // Uses the current layout position so a recycled holder opens the entry it now
                // shows; taps on padding cells do nothing.
                ll_download_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object object = dataSource.get(getLayoutPosition());
                        if (object instanceof DownloadDataBaseObject) {
                            DownloadDataBaseObject bean = (DownloadDataBaseObject) object;
                            Intent intent = new Intent(v.getContext(), DetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", bean.tour_id);
                            bundle.putInt("type", bean.tour_type);
                            bundle.putString("name", bean.tour_name);
                            intent.putExtras(bundle);
                            v.getContext().startActivity(intent);
                        }
                    }
                });
            }

        }
    }

    /**
     * Always shows two cells when the list is non-empty: position 0 is a big tile for entry 0, and
     * position 1 is a nested 2x2 SmallAdapter grid for entries 1 to 4.
     */
    public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {
        public int TYPE_VIEW = 0;
        public int TYPE_ADAPTER = 1;
        public List<Object> recommendObjects;

        public RecommendAdapter(List<Object> recommendObjects) {
            this.recommendObjects = recommendObjects;
        }

        @Override
        public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout v = new LinearLayout(parent.getContext());
            v.setGravity(Gravity.CENTER);
            v.setLayoutParams(new ViewGroup.LayoutParams(bigGridWidthAndHeight, bigGridWidthAndHeight));
            // Type 0 builds a single tile, type 1 a nested 2-column RecyclerView found later by
            // its tag; the parameter is reused to hold the holder type.
            if (viewType == 0) {
                viewType = TYPE_VIEW;
                v.addView(getContentView(bigGridWidthAndHeight, parent.getContext()));
            } else if (viewType == 1) {
                RecyclerView recyclerView = new RecyclerView(parent.getContext());
                recyclerView.setLayoutParams(new LinearLayout.LayoutParams(bigGridWidthAndHeight, bigGridWidthAndHeight));
                recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                recyclerView.setTag("recyclerView");
                recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 2));

                v.addView(recyclerView);
                viewType = TYPE_ADAPTER;
            } else {
                viewType = 0;
            }

            // adapterType 0 means a click on the big tile maps layout position 0 straight to list
            // index 0.
            return new RecommendViewHolder(v, viewType, 0);
        }

        @Override
        public void onBindViewHolder(RecommendViewHolder holder, int position) {

            if (position == 0 && holder.ViewType == TYPE_VIEW) {
                Object object = recommendObjects.get(position);
                if (object != null) {
                    holder.textView.setText(null);
                    // Placeholder shown while the thumbnail loads; the text is cleared because
                    // holders are reused.
                    holder.imageView.setImageBitmap(ImageDownLoader.getDefault_bmp640_400());
                    String desc = null;
                    String thumb_file_md5 = null;
                    // Entries come as RecommendObject from loadData or as ITourData from the mode
                    // loaders, and both give a name and a thumbnail file name.
                    if (object instanceof RecommendObject) {
                        desc = ((RecommendObject) object).name;
                        thumb_file_md5 = ((RecommendObject) object).thumb_file_md5;
                    } else if (object instanceof ITourData) {
                        desc = ((ITourData) object).getTourName();
                        thumb_file_md5 = ((ITourData) object).getThumbName();
                    }

                    if (desc != null) {
                        holder.textView.setText(desc);
                    }
                    if (thumb_file_md5 != null) {
                        holder.imageView.setTag(thumb_file_md5);

                        final ImageView iv_topimg = holder.imageView;
                        final String imgUrl = thumb_file_md5;

                        if (imgUrl == null || imgUrl.isEmpty())
                            return;

                        // Thumbnails are cached as files named by this string under
                        // DefinitionAdv.getThumbPath(); a cached file is decoded on the calling
                        // thread and set only if the view's tag still matches.
                        File imgFile = new File(DefinitionAdv
                                .getThumbPath()
                                + File.separator + imgUrl);

                        if (imgFile.exists() && imgFile.isFile()) {

                            Bitmap bd = BitmapFactory
                                    .decodeFile(imgFile
                                            .toString());

                            if (iv_topimg.getTag() != null && iv_topimg.getTag().equals(imgUrl)) {
                                iv_topimg.setImageBitmap(bd);
                            }

                        } else {
                            // not cached yet: download in the background, then show it if the view still wants it
                            Runnable task = new Runnable() {

                                public void run() {
                                    // The download runs on a new thread and only a status of 10001
                                    // leads to an update, which decodes the file and sets it on
                                    // the UI thread if the tag still matches; any other status
                                    // leaves the placeholder.
                                    final ImageDownloadStatus ids = new ImageDownloaderClass().DownloadMidPicture(imgUrl);

                                    if (ids.getStatus() == 10001) {

                                        if (getActivity() != null)
                                            getActivity().runOnUiThread(
                                                    new Runnable() {

                                                        public void run() {
                                                            File imgFile = ids
                                                                    .getFile();

                                                            if (imgFile.exists() && imgFile.isFile()) {

                                                                Bitmap bd = BitmapFactory
                                                                        .decodeFile(imgFile
                                                                                .toString());

                                                                if (iv_topimg
                                                                        .getTag() != null
                                                                        && iv_topimg
                                                                        .getTag()
                                                                        .equals(imgUrl)) {
                                                                    iv_topimg.setImageBitmap(bd);

                                                                }
                                                            }
                                                            return;
                                                        }
                                                    }

                                            );
                                        return;
                                    }
                                }
                            };
                            new Thread(task).start();
                        }
                    }

                }
            } else if (position == 1 && holder.ViewType == TYPE_ADAPTER) {

                // A new SmallAdapter is attached on each bind of position 1, so it always reads
                // the current list.
                SmallAdapter smallAdapter = new SmallAdapter();
                holder.recyclerView.setAdapter(smallAdapter);
            }
        }

        @Override
        public int getItemCount() {
            if (recommendObjects.size() == 0) {
                return 0;
            } else {
                return 2;
            }
        }

        @Override
        public int getItemViewType(int position) {

            if (position == 0) {
                return TYPE_VIEW;
            } else {
                return TYPE_ADAPTER;
            }
        }

        public class RecommendViewHolder extends RecyclerView.ViewHolder {
            public int ViewType;
            public RelativeLayout contentView;
            public ImageView imageView;
            public RelativeLayout bottomRelativeLayout;
            public TextView textView;
            public RecyclerView recyclerView;

            /**
             * Child views are found by the tags set in getContentView. A click maps to adapterType
             * + layout position, so in the small grid (adapterType 1) the tile at position 2 opens
             * entry 3.
             */
            public RecommendViewHolder(View itemView, int viewType, final int adapterType) {
                super(itemView);
                this.ViewType = viewType;
                if (viewType == TYPE_VIEW) {

                    contentView = (RelativeLayout) itemView.findViewWithTag("contentView");
                    imageView = (ImageView) itemView.findViewWithTag("imageView");
                    bottomRelativeLayout = (RelativeLayout) itemView.findViewWithTag("bottomRelativeLayout");
                    textView = (TextView) itemView.findViewWithTag("textView");

                    View view = itemView.findViewWithTag("topView");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = getLayoutPosition();
                            position = adapterType + position;
                            Object object = recommendObjects.get(position);
                            if (object != null) {
                                getActivity().startActivity(getToDetailActivityIntent((AppCompatActivity) getActivity(), object));

                            }
                        }
                    });

                } else if (viewType == TYPE_ADAPTER) {

                    recyclerView = (RecyclerView) itemView.findViewWithTag("recyclerView");

                    // Turned off so the inner grid does not take scroll events from the outer
                    // list.
                    if (Build.VERSION.SDK_INT >= 21) {
                        recyclerView.setNestedScrollingEnabled(false);
                    }

                }
            }
        }

        /**
         * Builds a square tile 8 dp smaller than its cell: a centre-cropped image, a 24 dp bottom
         * bar with a label, and a top overlay carrying the theme's selectableItemBackground that
         * receives clicks. Both size branches compute the same value.
         */
        private View getContentView(int i, Context context) {
            if (i == bigGridWidthAndHeight) {
                i = bigGridWidthAndHeight - DensityUtil.dip2px(8);
            } else {
                i = i - DensityUtil.dip2px(8);
            }
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(i, i));
            relativeLayout.setTag("contentView");

            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag("imageView");

            RelativeLayout bottomRelativeLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(24));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomRelativeLayout.setLayoutParams(layoutParams);
            bottomRelativeLayout.setTag("bottomRelativeLayout");

            relativeLayout.addView(imageView);
            relativeLayout.addView(bottomRelativeLayout);

            GradientDrawable gd1 = new GradientDrawable();
            gd1.setShape(GradientDrawable.RECTANGLE);
            gd1.setColor(getResources().getColor(R.color.color_card_item_spot_name_shape_height));
            float ro = i / ratio;
            // Corner pairs run top-left, top-right, bottom-right, bottom-left, so only the bottom
            // corners are rounded, by size / ratio (a 500 px tile gets 10).
            gd1.setCornerRadii(new float[]{0, 0, 0, 0, ro, ro, ro, ro});
            bottomRelativeLayout.setBackgroundDrawable(gd1);


            TextView textView = new TextView(context);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setLayoutParams(layoutParams1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePX);
            textView.setTag("textView");
            textView.setSingleLine();
            textView.setTextColor(context.getResources().getColor(android.R.color.white));
            textView.setEllipsize(TextUtils.TruncateAt.END);

            bottomRelativeLayout.addView(textView);

            View view = new View(getContext());
            view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setTag("topView");
            try {
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = (TypedArray) getActivity().getTheme().obtainStyledAttributes(attrs);
                Drawable drawable = typedArray.getDrawable(0);
                typedArray.recycle();
                view.setBackgroundDrawable(drawable);
            } catch (Exception e) {
            }

            relativeLayout.addView(view);

            return relativeLayout;
        }

        /**
         * Always reports four cells, each half a big cell, and binds entry position + 1; when that
         * entry does not exist, the IndexOutOfBounds is caught and the cell is made invisible.
         */
        public class SmallAdapter extends RecyclerView.Adapter<RecommendViewHolder> {

            @Override
            public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LinearLayout v = new LinearLayout(parent.getContext());
                v.setLayoutParams(new ViewGroup.LayoutParams(bigGridWidthAndHeight / 2, bigGridWidthAndHeight / 2));
                v.setGravity(Gravity.CENTER);
                v.addView(getContentView(bigGridWidthAndHeight / 2, parent.getContext()));
                return new RecommendViewHolder(v, TYPE_VIEW, 1);
            }

            @Override
            public void onBindViewHolder(final RecommendViewHolder holder, int position) {

                Object object = null;
                try {
                    object = recommendObjects.get(position + 1);
                } catch (Exception e) {
                }

                if (object != null) {

                    String desc = null;
                    String thumb_file_md5 = null;
                    if (object instanceof RecommendObject) {
                        desc = ((RecommendObject) object).name;
                        thumb_file_md5 = ((RecommendObject) object).thumb_file_md5;
                    } else if (object instanceof ITourData) {
                        desc = ((ITourData) object).getTourName();
                        thumb_file_md5 = ((ITourData) object).getThumbName();
                    }
                    if (holder.ViewType == TYPE_VIEW) {

                        holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
                        holder.textView.setText(null);
                        if (desc != null) {
                            holder.textView.setText(desc);
                        }
                        if (thumb_file_md5 != null) {
                            holder.imageView.setTag(thumb_file_md5);
                            MyApp.getInstance().loadMidImageUnlimted(thumb_file_md5, holder.imageView, new OnImageDownloadedReturn() {
                                @Override
                                public void onSuccess(Bitmap bitmap, Object object, ImageView iv, boolean fromFile) {
                                    // The holder's tag must equal the tag on the view the loader
                                    // filled, so a recycled cell does not get another entry's
                                    // image.
                                    if (holder.imageView.getTag() != null && iv.getTag() != null && holder.imageView.getTag().equals(iv.getTag())) {
                                        Bitmap squareBitmap = cropBitmapToSquare(bitmap);
                                        final RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getContext().getResources(), squareBitmap);
                                        dr.setCornerRadius(squareBitmap.getWidth() / ratio);
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    holder.imageView.setImageDrawable(dr);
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

            @Override
            public int getItemCount() {
                return 4;
            }
        }
    }

    /**
     * Three-column grid of up to six cells that serves both the destination card and the voice
     * card. It takes ModelCityObject, HotSpot or CityOrCountryVoiceJSONObject entries; any other
     * type shows a blank cell.
     */
    public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {
        private List<Object> source;

        public CityAdapter(List<Object> source) {
            this.source = source;
        }

        @Override
        public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RelativeLayout v = new RelativeLayout(parent.getContext());
            v.setLayoutParams(new ViewGroup.LayoutParams(smallGridWidthAndHeight, smallGridWidthAndHeight));

            LinearLayout linearLayout1 = new LinearLayout(parent.getContext());
            linearLayout1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            linearLayout1.setGravity(Gravity.CENTER);

            LinearLayout layout = new LinearLayout(parent.getContext());
            int i = smallGridWidthAndHeight - DensityUtil.dip2px(8);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(i, i);
            layout.setGravity(Gravity.CENTER);
            layout.setLayoutParams(layoutParams);
            layout.setOrientation(LinearLayout.VERTICAL);

            ImageView imageView = new ImageView(parent.getContext());
            // The image is 80% of the inner square, e.g. a 344 px cell minus 24 px (8 dp at
            // density 3) gives 320, so the image is 256 px.
            int i1 = (int) (i * 0.8f);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(i1, i1);
            imageView.setLayoutParams(layoutParams1);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag("imageView");

            TextView textView = new TextView(parent.getContext());
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.topMargin = DensityUtil.dip2px(4);
            textView.setLayoutParams(layoutParams2);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePX);
            textView.setTag("textView");
            textView.setSingleLine();
            textView.setTextColor(parent.getResources().getColor(R.color.color_card_more));
            textView.setEllipsize(TextUtils.TruncateAt.END);

            layout.addView(imageView);
            layout.addView(textView);
            linearLayout1.addView(layout);
            v.addView(linearLayout1);

            View view = new View(getContext());
            view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setTag("topView");
            try {
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = (TypedArray) getActivity().getTheme().obtainStyledAttributes(attrs);
                Drawable drawable = typedArray.getDrawable(0);
                typedArray.recycle();
                view.setBackgroundDrawable(drawable);
            } catch (Exception e) {
            }
            v.addView(view);
            return new CityViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final CityViewHolder holder, final int position) {
            Object object = source.get(position);
            holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmapRound());
            holder.textView.setText(null);
            String thumb_file_md5 = null;
            String name = null;
            if (object != null) {

                if (object instanceof ModelCityObject) {
                    thumb_file_md5 = ((ModelCityObject) object).getThumb_file_md5();
                    name =((ModelCityObject) object).getName();
                } else if (object instanceof HotSpot) {
                    thumb_file_md5 = ((HotSpot) object).thumb_image_file_md5;
                    name = ((HotSpot) object).name;
                }else if(object instanceof CityOrCountryVoiceJSONObject){
                    thumb_file_md5 = ((CityOrCountryVoiceJSONObject) object).thumb_md5;
                    name = ((CityOrCountryVoiceJSONObject) object).name;
                }
                if (name != null) {

                    holder.textView.setText(name);
                }
                if (thumb_file_md5 != null) {
                    holder.imageView.setTag(thumb_file_md5);
                    MyApp.getInstance().loadMidImageUnlimted(thumb_file_md5, holder.imageView, new OnImageDownloadedReturn() {
                        @Override
                        public void onSuccess(Bitmap bitmap, final Object object, ImageView iv, boolean fromFile) {

                            if(holder.imageView.getTag()!=null && iv.getTag()!=null && holder.imageView.getTag().equals(iv.getTag())){
                                if (bitmap != null) {
                                Bitmap squareBitmap = cropBitmapToSquare(bitmap);
                                final RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getContext().getResources(), squareBitmap);
                                // A radius of half the width turns the square crop into a circle.
                                dr.setCornerRadius(squareBitmap.getWidth() / 2);
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            holder.imageView.setImageDrawable(dr);
                                        }
                                    });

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


        @Override
        public int getItemCount() {
            // A null list gives zero cells, and lists longer than six are cut to six.
            if (source == null) {
                return 0;
            } else if (source.size() <= 6) {
                return source.size();
            } else {

                return 6;
            }
        }

        public class CityViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public ImageView imageView;

            public CityViewHolder(View itemView) {
                super(itemView);

                textView = (TextView) itemView.findViewWithTag("textView");
                imageView = (ImageView) itemView.findViewWithTag("imageView");

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // App type 2 always needs a connection, while other app types need one
                        // only when the main tour's audio data is not yet complete.
                        if (GlobalParam.getCurrentAppType() == 2) {

                            if(!NetworkUtils.isConnectInternet(context)){
                                Toast.makeText(context, OtherAppUtil.getLangStr("txt_network_issue"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {

                            ITourData main = MyApp.getInstance().getMainTourData("CityViewHolder");

                            if(!TourDataTool.isAllAudioDataComplete(main.getId(),main.getTourType())){
                                if(!NetworkUtils.isConnectInternet(context)){
                                    Toast.makeText(context, OtherAppUtil.getLangStr("txt_network_issue"), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }

                        Object object = source.get(getLayoutPosition());

                        if (object != null) {

                            // A voice entry of type 3 with complex children opens the city voice
                            // screen; one without children opens the spot voice screen with the
                            // whole list and this position. Voice entries of other types open the
                            // city voice screen.
                            if(object instanceof CityOrCountryVoiceJSONObject){
                                CityOrCountryVoiceJSONObject voiceJSONObject = (CityOrCountryVoiceJSONObject) object;
                                if(voiceJSONObject.object_type_id==3){
                                    ITourData itData = TourDataTool.getCompleteTourDataForId(voiceJSONObject.complex_id,voiceJSONObject.object_type_id);

                                    if(itData!=null && itData.getComplexNum()>0){
                                        MyApp.startCityTrueVoiceActivity_CityOrCountryVoiceJSONObject((AppCompatActivity) getActivity(), voiceJSONObject, false);
                                    }else{
                                        MyApp.startSpotTrueVoiceActivity((AppCompatActivity) getActivity(), source, getLayoutPosition());
                                    }
                                }
                                else{
                                    MyApp.startCityTrueVoiceActivity_CityOrCountryVoiceJSONObject((AppCompatActivity) getActivity(), voiceJSONObject, false);
                                }
                            }
                            else{
                                // Other entries get their detail intent from MainActivity; the
                                // complete data for its id and type is loaded first, the screen
                                // starts only on success, and a failure does nothing.
                                final Intent intent = getToDetailActivityIntent((AppCompatActivity) getActivity(), object);
                                Bundle bundle = intent.getExtras();

                                TourDataTool.loadCompleteTourDataForId(bundle.getInt("id"), bundle.getInt("type"), new TourDataTool.onTourDataLoadListener() {
                                    @Override
                                    public void Success(ITourData data) {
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
     * Theme tiles read themePlayObjectList directly and show at most six.
     */
    public class ThemePlayAdapter extends RecyclerView.Adapter<ThemePlayAdapter.ThemePlayViewHolder> {
        /**
         * Built once on the first onCreateViewHolder and then set as the label background of every
         * theme tile.
         */
        private Drawable textBg;

        @Override
        public ThemePlayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout v = new LinearLayout(parent.getContext());
            v.setLayoutParams(new ViewGroup.LayoutParams(smallGridWidthAndHeight, smallGridWidthAndHeight));
            v.setOrientation(LinearLayout.VERTICAL);
            v.setGravity(Gravity.CENTER);
            v.setTag("rootView");

            if (Build.VERSION.SDK_INT > 19) {
                v.setTransitionName("main");
            }

            int imgWidth = smallGridWidthAndHeight - DensityUtil.dip2px(8);
            RelativeLayout imageBackgroundRelativeLayout = new RelativeLayout(parent.getContext());
            imageBackgroundRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgWidth));

            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag("image");

            RelativeLayout bRelativeLayout = new RelativeLayout(parent.getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(24));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bRelativeLayout.setLayoutParams(layoutParams);

            TextView textView = new TextView(parent.getContext());
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            textView.setLayoutParams(layoutParams1);
            textView.setTextColor(getResources().getColor(android.R.color.white));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePX);
            textView.setTag("textView");

            View view = new View(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            if (textBg == null) {
                GradientDrawable gd1 = new GradientDrawable();
                gd1.setShape(GradientDrawable.RECTANGLE);
                gd1.setColor(getResources().getColor(R.color.color_card_item_spot_name_shape_height));
                float ro = imgWidth / ratio;
                gd1.setCornerRadii(new float[]{0, 0, 0, 0, ro, ro, ro, ro});
                textBg = gd1;
            }
            bRelativeLayout.setBackgroundDrawable(textBg);


            view.setTag("view");

            bRelativeLayout.addView(textView);

            imageBackgroundRelativeLayout.addView(imageView);
            imageBackgroundRelativeLayout.addView(bRelativeLayout);
            imageBackgroundRelativeLayout.addView(view);

            View topView = new View(getContext());
            topView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            topView.setTag("topView");
            try {
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = (TypedArray) getActivity().getTheme().obtainStyledAttributes(attrs);
                Drawable drawable = typedArray.getDrawable(0);
                typedArray.recycle();
                topView.setBackgroundDrawable(drawable);
            } catch (Exception e) {
            }
            imageBackgroundRelativeLayout.addView(topView);


            v.addView(imageBackgroundRelativeLayout);

            return new ThemePlayViewHolder(v);
        }


        @Override
        public void onBindViewHolder(final ThemePlayViewHolder holder, int position) {

            holder.image.setImageBitmap(ImageDownLoader.getDefaultBitmapRound());
            // Concatenating "" turns a null file name into the text "null" instead of passing null
            // to the loader.
            ThemePlayObject play = themePlayObjectList.get(position);
            if (play != null) {
                holder.textView.setText(play.name);
                String thumb_file_md5 = play.thumb_file_md5;
                thumb_file_md5 = thumb_file_md5 + "";
                holder.image.setTag(thumb_file_md5);
                MyApp.getInstance().loadMidImage(thumb_file_md5, holder.image, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(Bitmap bitmap, Object object, final ImageView imageView, boolean fromFile) {

                        if (holder.image.getTag() != null && imageView.getTag() != null && holder.image.getTag().equals(imageView.getTag())) {
                            Bitmap squareBitmap = cropBitmapToSquare(bitmap);
                            final RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getContext().getResources(), squareBitmap);
                            dr.setCornerRadius(squareBitmap.getHeight() / ratio);
                            dr.setAntiAlias(true);
                            if (getActivity() != null) {

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.image.setImageDrawable(dr);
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
            } else {
                return themePlayObjectList.size();
            }
        }

        public class ThemePlayViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout rootView;
            public ImageView image;
            public TextView textView;
            public View view;

            public ThemePlayViewHolder(View itemView) {
                super(itemView);

                rootView = (LinearLayout) itemView.findViewWithTag("rootView");
                image = (ImageView) itemView.findViewWithTag("image");
                textView = (TextView) itemView.findViewWithTag("textView");
                view = itemView.findViewWithTag("topView");
                // Opens MoreActivity with data 7, passing the theme's name as title and its type
                // as id.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ThemePlayObject object = themePlayObjectList.get(getLayoutPosition());

                        if (object != null) {

                            AppCompatActivity activity = (AppCompatActivity) getActivity();
                            Intent intent = new Intent(activity, MoreActivity.class);
                            intent.putExtra("data", 7);
                            intent.putExtra("title", object.name);
                            intent.putExtra("id", object.type);
                            activity.startActivity(intent);
                        }


                    }
                });
            }
        }
    }

    /**
     * Pager over prebuilt pages: update() makes one view per item, and getCount reports the number
     * of views rather than items. When items is empty, update keeps the previous pages.
     */
    public class TopPagerAdapter extends PagerAdapter {
        /**
         * Items whose image equals this name load the bundled asset instead of a downloaded image.
         */
        public static final String countrycover = "appcover.jpg";
        private List<View> views;
        private List<TopRecommendObject> items;

        public TopPagerAdapter(List<TopRecommendObject> items) {

            this.items = items;
            views = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Reuses the prebuilt view for this position. The description is split on CRLF: one part
         * fills the top line, two parts fill top and bottom, and three or more leave both empty. A
         * click on type 10 opens the id as a URL in WebViewActivity, types 0 to 3 open the detail
         * screen, and any other type does nothing.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            View v = views.get(position);

            TextView textView_top = (TextView) v.findViewWithTag("top");
            TextView textView_bottom = (TextView) v.findViewWithTag("bottom");

            String desc = items.get(position).desc;
            String[] texts = desc.split("\r\n");
            if (texts.length == 1) {
                textView_top.setText(desc);
            } else if (texts.length == 2) {
                textView_top.setText(texts[0]);
                textView_bottom.setText(texts[1]);
            }

            if (Build.VERSION.SDK_INT >= 21) {
                v.setTransitionName("image");
            }
            final ImageView iv_topimg = (ImageView) v.findViewWithTag("tag");

            iv_topimg.setImageBitmap(ImageDownLoader.getDefaultBitmap());
            // The cover asset is decoded synchronously; an IOException is printed and the default
            // bitmap stays.
            if (items.get(position).image.equals(countrycover)) {
                try {
                    InputStream is = MyApp.getInstance().getAssets().open(countrycover);
                    Bitmap bm = BitmapFactory.decodeStream(is);
                    iv_topimg.setImageBitmap(bm);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {

                MyApp.getInstance().loadMidImageUnlimted(items.get(position).image, iv_topimg, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(final Bitmap bitmap, Object object, final ImageView imageView, boolean fromFile) {

                        try {

                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setImageBitmap(bitmap);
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

            View view = v.findViewWithTag("topView");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TopRecommendObject object = items.get(position);

                    if (object.type == 10) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", object.id);
                        startActivity(intent);
                    } else if (object.type == 0 || object.type == 2 || object.type == 3 || object.type == 1) {
                        AppCompatActivity activity = (AppCompatActivity) getActivity();
                        Intent intent = getToDetailActivityIntent(activity, object);
                        getActivity().startActivity(intent);

                    }

                }
            });

            container.addView(v);

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        /**
         * Rebuilds the page views after notifying, and refreshView then sets the adapter again so
         * the pager instantiates the new pages.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            Log.d("zhouxi", "notifyDataSetChanged" + items.size());
            update();
        }

        /**
         * For each item it builds a centre-cropped image tagged "tag", a centred column of two
         * white labels tagged "top" and "bottom", and a clickable overlay tagged "topView";
         * instantiateItem finds them by these tags.
         */
        public void update() {

            if (items.size() > 0) {
                views.clear();
                for (int i = 0; i < items.size(); i++) {

                    RelativeLayout autoLayoutHeightFrameLayout = new RelativeLayout(getContext());
                    autoLayoutHeightFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setTag("tag");
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    autoLayoutHeightFrameLayout.addView(imageView);

                    LinearLayout linearLayout = new LinearLayout(getContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.leftMargin = DensityUtil.dip2px(16);
                    layoutParams.rightMargin = DensityUtil.dip2px(16);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    linearLayout.setLayoutParams(layoutParams);
                    linearLayout.setGravity(Gravity.CENTER);

                    autoLayoutHeightFrameLayout.addView(linearLayout);

                    TextView textView = new TextView(getContext());
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    textView.setLayoutParams(layoutParams1);
                    textView.setTag("top");
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(getContext().getResources().getColor(android.R.color.white));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.xunfei_activity_title));

                    TextView textView1 = new TextView(getContext());
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    textView1.setLayoutParams(layoutParams2);
                    textView1.setTag("bottom");
                    textView1.setGravity(Gravity.CENTER);
                    textView1.setTextColor(getContext().getResources().getColor(android.R.color.white));
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_small));

                    linearLayout.addView(textView);
                    linearLayout.addView(textView1);

                    View view = new View(getContext());
                    view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    view.setTag("topView");
                    try {
                        int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                        TypedArray typedArray = (TypedArray) getActivity().getTheme().obtainStyledAttributes(attrs);
                        Drawable drawable = typedArray.getDrawable(0);
                        typedArray.recycle();
                        view.setBackgroundDrawable(drawable);
                    } catch (Exception e) {
                    }

                    autoLayoutHeightFrameLayout.addView(view);

                    views.add(autoLayoutHeightFrameLayout);


                }
            }
        }
    }

    /**
     * Does no background work; it exists so onPostExecute moves the timer tick onto the UI thread
     * before touching the pager.
     */
    private class ChangePictureAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isCancelled() && topPagerAdapter != null && vp_top != null) {
                // Advances only when pages exist, no finger is on the pager and the last touch was
                // at least 5000 ms ago.
                if (topPagerAdapter.getCount() > 0 && !vp_top.isFingerInViewPager() && System.currentTimeMillis() - vp_top.getLastTouchTimeMill() >= 5000) {
                    int index = vp_top.getCurrentItem() + 1;
                    // The last page wraps to the first without animation, e.g. with 3 pages at
                    // index 2 the next index is 3, which equals the count and jumps to 0.
                    if (index == topPagerAdapter.getCount()) {
                        vp_top.setCurrentItem(0);
                    } else {
                        vp_top.setCurrentItem(index, true);
                    }

                }
            }
        }
    }

    public class ChangePictureTimerTask extends TimerTask {

        @Override
        public void run() {
            new ChangePictureAsyncTask().execute();
        }
    }

    /**
     * 开始定时改变图片
     */
    private void startChangePictureTimerTask() {
        // Stops any running timer first so two timers never drive the pager; a cancelled Timer
        // cannot be reused, so a new one is made, first firing after 5 s and then every 5 s.
        stopChangePictureTimerTask();
        timer = new Timer();
        timer.schedule(new ChangePictureTimerTask(), 5000, 5000);
    }

    /**
     * 停止定时改变图片
     */
    private void stopChangePictureTimerTask() {
        if (timer != null) {
            try {
                if (timer != null) {
                    timer.cancel();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The host is told when loading finishes and when the user asks to start a trace line.
     */
    public interface OnMainFragmentLoaded {
        void onMainFragmentLoaded();

        void createTraceLine();
    }

    /**
     * Hides the code-entry dialog if the host is MainActivity and restarts pager rotation.
     * Messages are rebuilt on every resume except the first, so msgArray stays empty until the
     * second resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.enterGuiderUtil.hideDialog();
        }

        startChangePictureTimerTask();
        if (bResumed == true) {
            setTopMessage();
        }
        bResumed = true;
    }

    boolean bResumed = false;

    @Override
    public void onPause() {
        super.onPause();
        stopChangePictureTimerTask();
    }

    private void gotoMore(int data_type) {
        Intent intent = new Intent(getContext(), MoreActivity.class);
        intent.putExtra("data", data_type);
        startActivity(intent);
    }

    /**
     * Builds a pattern of month number, localized month suffix, day number and day suffix, so June
     * 15 gives 6, suffix, 15, suffix. SimpleDateFormat treats any ASCII letters in those localized
     * strings as pattern letters.
     */
    private String getNowMonthAndDayString() {
        Date date = new Date();
        String format = String.format("M%sd%s", OtherAppUtil.getLangStr("yue"), OtherAppUtil.getLangStr("ri"));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    private String cityName;

    /**
     * Fetches weather only when the main tour is known and the network is up; a new WeatherUtil is
     * made for the tour's coordinates, and cityName is stored for the text prefix.
     */
    private void getWeather() {

        ITourData main = MyApp.getInstance().getMainTourData("getWeather");
        boolean b = MyApp.getInstance().getNetworkStatus();

        if (main != null) {

            if (b) {
                weatherUtil = new WeatherUtil(main.getTourLat(), main.getTourLng());
                this.cityName = main.getTourName();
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
     * 仅仅刷新天气数据
     */
    public void reloadWeather() {
        if (tv_temporature != null) {
            if (tv_temporature.getText().equals("") || tv_temporature.getText().equals(OtherAppUtil.getLangStr("unknown")))
                getWeather();
        }
    }

    /**
     * Fills the two counters from the main tour's totals through the localized count templates.
     */
    private void setAudioCountAndSpotCount() {
        ITourData main = MyApp.getInstance().getMainTourData("testmode");


        int audioCount = TourDataTool.getAudioNumTotal(main);
        int spotCount = TourDataTool.getSpotNumTotal(main);
        String audio_count = OtherAppUtil.getLangStr("audio_count");
        String audioCountFinal = String.format(audio_count, audioCount);

        String spot_count = OtherAppUtil.getLangStr("spot_count2");
        String spotCountFinal = String.format(spot_count, spotCount);

        tv_audio_count.setText(audioCountFinal);
        tv_spot_count.setText(spotCountFinal);
    }

    private void gotoHelperActivity() {
        String title = OtherAppUtil.getLangStr("txt_title_howto");
        String url = "file://" + DefinitionAdv.AUDIOTOUR_PATH + "howto.html";
        Bundle dataBundle = new Bundle();
        dataBundle.putString("title", title);
        dataBundle.putString("url", url);
        Intent intent = new Intent(context, WebViewWindow.class);
        intent.putExtras(dataBundle);
        startActivity(intent);
    }

    /**
     * Opens city info for the main tour and passes the current guide label as the title.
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
     * Returns the host only when it is a MainActivity, and null when detached or hosted elsewhere.
     */
    private MainActivity getMainActivity() {

        FragmentActivity activity = getActivity();

        if (activity != null && activity instanceof MainActivity) {
            return (MainActivity) activity;
        }

        return null;

    }

    /**
     * Holds one row that contains every card. isLoaded makes the data loading run only once, and
     * counterClick counts taps on the voice card.
     */
    public class AllAdapter extends RecyclerView.Adapter<AllAdapter.AllViewHolder> {
        boolean isLoaded;
        int counterClick = 0;

        @Override
        public AllViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_main_fragment, parent, false);
            return new AllViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final AllViewHolder holder, int position) {

            // Loaders run on the first bind because they use views that the holder constructor has
            // just assigned. App type 1 picks country, city or scene by main scene type and then
            // loads the complex list. Other app types hide the complex card and copy the index
            // data.
            if (!isLoaded) {
                if (GlobalParam.getCurrentAppType() == 1) {

                    if (GlobalParam.getInstance().getAppMainSceneType() == 1) {
                        Log.d("zhouxi", "23333:loadCountry");
                        loadDataWhenCountryMode();
                    } else if (GlobalParam.getInstance().getAppMainSceneType() == 0) {
                        Log.d("zhouxi", "23333:loadCity");
                        loadDataWhenCityMode();
                    } else if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
                        Log.d("zhouxi", "23333:loadScene");
                        loadDataWhenSceneMode();
                    }
                    loadComplexData();

                } else {
                    Log.d("zhouxi", "23333:loadWorld");

                    if (cv_complex.getVisibility() != View.GONE)
                        cv_complex.setVisibility(View.GONE);
                    loadData();
                }
                // Set after loading, so the delayed rebind posted by refreshData re-measures
                // without loading again.
                isLoaded = true;
                Log.d("zhouxi", "6666555545:");
            }
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        public class AllViewHolder extends RecyclerView.ViewHolder {
            /**
             * Localizes the static labels, stores every card view in the fragment's fields, wires
             * listeners and chooses which cards are visible. Most later methods depend on these
             * assignments.
             */
            public AllViewHolder(final View itemView) {
                super(itemView);

                TextView start_guide = (TextView) itemView.findViewById(R.id.start_guide);
                start_guide.setText(OtherAppUtil.getLangStr("start_guide"));

                TextView txt_my_story = (TextView) itemView.findViewById(R.id.txt_my_story);
                txt_my_story.setText(OtherAppUtil.getLangStr("txt_my_story"));

                TextView txt_reference = (TextView) itemView.findViewById(R.id.txt_reference);
                txt_reference.setText(OtherAppUtil.getLangStr("txt_reference"));

                TextView txt_ios_version = (TextView) itemView.findViewById(R.id.txt_ios_version);
                txt_ios_version.setText(OtherAppUtil.getLangStr("txt_ios_version"));

                TextView txt_title_howto = (TextView) itemView.findViewById(R.id.txt_title_howto);
                txt_title_howto.setText(OtherAppUtil.getLangStr("txt_title_howto"));

                TextView txt_title_buy = (TextView) itemView.findViewById(R.id.txt_title_buy);
                txt_title_buy.setText(OtherAppUtil.getLangStr("txt_title_buy"));

                TextView my_trip_note = (TextView) itemView.findViewById(R.id.my_trip_note);
                my_trip_note.setText(OtherAppUtil.getLangStr("my_trip_note"));

                TextView make = (TextView) itemView.findViewById(R.id.make);
                make.setText(OtherAppUtil.getLangStr("make"));

                TextView tv_view = (TextView) itemView.findViewById(R.id.tv_view);
                tv_view.setText(OtherAppUtil.getLangStr("view"));

                TextView voice_recommend = (TextView) itemView.findViewById(R.id.voice_recommend);
                voice_recommend.setText(OtherAppUtil.getLangStr("voice_recommend"));

                TextView theme_trip = (TextView) itemView.findViewById(R.id.theme_trip);
                theme_trip.setText(OtherAppUtil.getLangStr("theme_trip"));

                TextView tv_more = (TextView) itemView.findViewById(R.id.tv_more);
                tv_more.setText(OtherAppUtil.getLangStr("more"));


                cv_top_msg = (CardView) itemView.findViewById(R.id.cv_top_msg);
                btn_close_top_msg = (Button) itemView.findViewById(R.id.btn_close_top_msg);
                btn_close_top_msg.setOnClickListener(MainFragment.this);
                tv_top_msg_body = (MarqueeTextView) itemView.findViewById(R.id.tv_top_msg_body);
                tv_top_msg_body.setOnClickListener(MainFragment.this);
                tv_top_msg_body.getPaint().setAntiAlias(true);
                tv_top_msg_body.setText(OtherAppUtil.getLangStr("my_trip_note"));

                cv_top = (CardView) itemView.findViewById(R.id.cv_top);
                cv_trip_note = (CardView) itemView.findViewById(R.id.cv_trip_note);
                ll_view_trip_note = (LinearLayout) itemView.findViewById(R.id.ll_view_trip_note);
                ll_view_trip_note.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ShowFootListV2.class);
                        startActivity(intent);
                    }
                });
                ll_make_trip_note = (LinearLayout) itemView.findViewById(R.id.ll_make_trip_note);
                ll_make_trip_note.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (onMainFragmentLoaded != null) {
                            onMainFragmentLoaded.createTraceLine();
                        }
                    }
                });

                // Both default to 0 when the host is not MainActivity.
                int iCurrentId = 0;
                int iCurrentType = 0;

                MainActivity mainActivity = getMainActivity();
                if (mainActivity != null) {
                    iCurrentId = mainActivity.iCurrentId;
                    iCurrentType = mainActivity.iCurrentType;
                }

                cv_all_btns = (CardView) itemView.findViewById(R.id.cv_all_btns);

                // When a guide exists, the button card replaces the trip-note card.
                boolean bGuideExist = GlobalParam.isGuideExist(iCurrentId, iCurrentType);
                if (bGuideExist) {
                    cv_all_btns.setVisibility(View.VISIBLE);
                    cv_trip_note.setVisibility(View.GONE);
                } else {
                    cv_all_btns.setVisibility(View.GONE);
                    cv_trip_note.setVisibility(View.VISIBLE);
                }

                ll_my_story = (LinearLayout) itemView.findViewById(R.id.ll_my_story);
                ll_my_story.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ShowFootListV2.class);
                        startActivity(intent);
                    }
                });
                ll_main_notes = (LinearLayout) itemView.findViewById(R.id.ll_main_notes);
                ll_main_notes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoCityInfoActivity();
                    }
                });

                tv_main_notes = (TextView) itemView.findViewById(R.id.tv_main_notes);

                // Types 0 to 3 pick the city, country, scene or spot guide label, and any other
                // non-negative type sets an empty label.
                if (iCurrentType >= 0) {
                    String notestring = "";
                    if (iCurrentType == 0)
                        notestring = OtherAppUtil.getLangStr("txt_guide_city");
                    else if (iCurrentType == 1)
                        notestring = OtherAppUtil.getLangStr("txt_guide_country");
                    else if (iCurrentType == 2)
                        notestring = OtherAppUtil.getLangStr("txt_guide_scene");
                    else if (iCurrentType == 3)
                        notestring = OtherAppUtil.getLangStr("txt_guide_spot");


                    tv_main_notes.setText(notestring);
                }

                ll_reference = (LinearLayout) itemView.findViewById(R.id.ll_reference);
                ll_reference.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // References are loaded online, so without a connection only a toast is
                        // shown.
                        if(!NetworkUtils.isConnectInternet(context)){
                            Toast.makeText(context, OtherAppUtil.getLangStr("txt_network_issue"), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        ITourData main = MyApp.getInstance().getMainTourData("gotoCityInfoActivity");

                        if (main != null) {
                            String url = GlobalParam.getRefInfo(main.getId(), main.getTourType());
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                    }
                });
                ll_about_ios = (LinearLayout) itemView.findViewById(R.id.ll_about_ios);
                ll_about_ios.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = OtherAppUtil.getLangStr("txt_ios_version");
                        String url = NetWorkTools.getBaseUrl() + "apple/index.html";
                        MyApp.gotoWebViewActivity(getActivity(), title, url);
                    }
                });
                ll_qa = (LinearLayout) itemView.findViewById(R.id.ll_qa);
                ll_qa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoHelperActivity();
                    }
                });

                // Exactly one of the two entries stays visible: feature 2 hides Q&A and keeps the
                // iOS page, otherwise the reverse.
                if (OtherAppUtil.isFeatureAllowed(2)) {
                    ll_qa.setVisibility(View.GONE);
                } else {
                    ll_about_ios.setVisibility(View.GONE);
                }

                ll_buy = (LinearLayout) itemView.findViewById(R.id.ll_buy);
                ll_buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (OtherAppUtil.isTrialApp()) {
                            CreateDialogUtil.createSaleDialog(context);
                        }

                    }
                });

                setBuyButton();

                vp_top = (CustomViewPager) itemView.findViewById(R.id.vp_top);
                ViewGroup.LayoutParams layoutParams = ((View) vp_top.getParent()).getLayoutParams();
                // The pager's container is half the screen width tall, a 2:1 banner.
                layoutParams.height = (int) (screenWidth() / 2d);
                ll_vp_item = (LinearLayout) itemView.findViewById(R.id.ll_vp_item);


                View view = itemView.findViewById(R.id.view_go_to_tour);
                view.setOnClickListener(MainFragment.this);

                FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) view.getLayoutParams();
                float height = context.getResources().getDimension(R.dimen.big_go_to_tour_view_height_and_width);

                // Places the button so it straddles the pager's bottom edge, e.g. a 540 px pager
                // and a 120 px button give a 480 px top margin.
                layoutParams1.topMargin = layoutParams.height - (int) (height / 2.0f);

                tv_temporature = (TextView) itemView.findViewById(R.id.tv_temporature);
                tv_date = (TextView) itemView.findViewById(R.id.tv_date);
                tv_date.setText(getNowMonthAndDayString());

                tv_audio_count = (TextView) itemView.findViewById(R.id.tv_audio_count);
                tv_spot_count = (TextView) itemView.findViewById(R.id.tv_spot_count);

                setAudioCountAndSpotCount();

                rv_recommend_scene = (RecyclerView) itemView.findViewById(R.id.rv_recommend_scene);
                rv_recommend_scene.setLayoutManager(new GridLayoutManager(getContext(), 2));

                rv_recommend_scene.setAdapter(recommendAdapter);

                cv_season = (CardView) itemView.findViewById(R.id.cv_season);

                tv_season_play = (TextView) itemView.findViewById(R.id.tv_season_play);
                rv_season = (RecyclerView) itemView.findViewById(R.id.rv_season);
                rv_season.setLayoutManager(new GridLayoutManager(getContext(), 3));
                rv_season.setAdapter(cityAdapter);
                v_season_more = itemView.findViewById(R.id.v_season_more);
                TextView tv_destination_more = (TextView) itemView.findViewById(R.id.tv_destination_more);
                tv_destination_more.setText(OtherAppUtil.getLangStr("more"));
                // Only outside app type 1 does the destination card link to MoreActivity; in type
                // 1 its "more" label is hidden.
                if (GlobalParam.getCurrentAppType() != 1) {
                    v_season_more.setOnClickListener(MainFragment.this);
                } else {
                    tv_destination_more.setVisibility(View.GONE);
                }

                cv_theme = (CardView) itemView.findViewById(R.id.cv_theme);

                rv_theme_play = (RecyclerView) itemView.findViewById(R.id.rv_theme_play);
                rv_theme_play.setLayoutManager(new GridLayoutManager(getContext(), 3));

                // The theme card is hidden in both branches; in app type 1 the season card is also
                // hidden when the main tour type is 0 or 2.
                if (GlobalParam.getCurrentAppType() != 1) {
                    rv_theme_play.setAdapter(themePlayAdapter);
                    cv_theme.setVisibility(View.GONE);
                } else {
                    cv_theme.setVisibility(View.GONE);

                    ITourData main = MyApp.getInstance().getMainTourData("MainFragment AllViewHolder() 1");

                    if (main != null) {
                        if (main.getTourType() == 0 || main.getTourType() == 2) {
                            cv_season.setVisibility(View.GONE);
                        }
                    } else {
                        MyApp.saveLogAbsolute("mainfragment main null", "UncaughtExceptionHandler.txt");
                    }
                }
                v_theme_play_more = itemView.findViewById(R.id.v_theme_play_more);
                v_theme_play_more.setOnClickListener(MainFragment.this);

                cv_download = (CardView) itemView.findViewById(R.id.cv_download);
                rv_download = (RecyclerView) itemView.findViewById(R.id.rv_download);
                rv_download.setLayoutManager(new GridLayoutManager(getContext(), 3));
                // The download list and adapter are created here, which is why
                // refreshDownloadDestination waits for cv_download.
                downloadDataBaseObjects = new ArrayList();
                downloadAdapter = new DownloadAdapter(downloadDataBaseObjects);

                rv_download.setAdapter(downloadAdapter);
                v_voice_more = itemView.findViewById(R.id.v_voice_more);
                v_voice_more.setOnClickListener(MainFragment.this);

                rv_voice = (RecyclerView) itemView.findViewById(R.id.rv_voice);
                cv_voice = (CardView) itemView.findViewById(R.id.cv_voice);
                rv_voice.setLayoutManager(new GridLayoutManager(getContext(), 3));
                rv_voice.setAdapter(voiceAdapter);
                tv_voice_more = (TextView) itemView.findViewById(R.id.tv_voice_more);
                tv_voice_more.setText(OtherAppUtil.getLangStr("more_voice"));

                cv_voice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The seventh tap on the voice card opens the beacon test screen and
                        // resets the count.
                        counterClick++;
                        if (counterClick > 6) {
                            Toast.makeText(v.getContext(), "clicked " + counterClick + " times", Toast.LENGTH_SHORT).show();
                            counterClick = 0;
                            // 进入测试iBeacon
                            Intent intent = new Intent(getActivity(), BeaconTestActivity.class);
                            startActivity(intent);
                        }

                    }
                });

                // Inner grids have fixed heights, so scrolling is left to the outer rv_main.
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
                }

                vp_top.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        settemSelect(ll_vp_item, position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Pull-to-refresh is disabled while the pager is being dragged, so
                        // horizontal swipes are not read as refresh gestures, and enabled again
                        // otherwise.
                        if (swipeRefreshLayout != null) {
                            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                                swipeRefreshLayout.setEnabled(false);
                            } else {
                                swipeRefreshLayout.setEnabled(true);
                            }
                        }
                    }
                });

                v_download_more = itemView.findViewById(R.id.v_download_more);

                tv_download_more = (TextView) itemView.findViewById(R.id.tv_download_more);
                tv_download_more.setText(OtherAppUtil.getLangStr("more"));

                tv_offline_howto = (TextView) itemView.findViewById(R.id.tv_offline_howto);
                tv_offline_howto.setText(OtherAppUtil.getLangStr("txt_offline_howto"));

                tv_offline_howto = (TextView) itemView.findViewById(R.id.tv_offline_howto);

                TextView download_title = (TextView) itemView.findViewById(R.id.tv_download_title);

                download_title.setText(OtherAppUtil.getLangStr("txt_download_Destination"));

                cv_complex = (CardView) itemView.findViewById(R.id.cv_complex);
                tv_complex_title = (TextView) itemView.findViewById(R.id.tv_complex_title);
                iv_complex_more_drawable = (ImageView) itemView.findViewById(R.id.iv_complex_more_drawable);
                rv_complex = (RecyclerView) itemView.findViewById(R.id.rv_complex);
                // Created only once, because ComplexItemAdapter and loadComplexData both use this
                // same list.
                if (complexObjectList == null) {
                    complexObjectList = new ArrayList<>();
                }

                rv_complex.setLayoutManager(new LinearLayoutManager(rv_complex.getContext()));
                complexItemAdapter = new ComplexItemAdapter(rv_complex, complexObjectList, false);
                rv_complex.setAdapter(complexItemAdapter);
                complexItemAdapter.setOnComplexItemAdapterItemPressListener(MainFragment.this);
                v_complex_more = itemView.findViewById(R.id.v_complex_more);
            }

        }

    }

}
