/*
 * Shows a grid of image tiles for the app's current main tour, sizes them from the screen width,
 * and sends each tap to another screen: ShowFootListV2, an audio screen, the guide map in normal
 * or simulator mode, or QAActivity. Each handler fetches the main tour data from MyApp again
 * instead of keeping it; when it is null, the handler writes a log line and does nothing else. The
 * audio tile's icon depends on TourDataTool.isAllAudioDataCompleteByTourId, which is checked again
 * on resume and when the fragment becomes visible. Once complete, the tile switches from the
 * offlinedownload image to the audiolist image.
 */
package com.quarilia.sanyatourism.total.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.NewGuidMapActivity_SdkMapNew;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.ShowFootListV2;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.RouteDataObject;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherUtil;
import com.quarilia.sanyatourism.total.QAActivity;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;
import com.quarilia.sanyatourism.total.widget.DialogPlus;
import com.quarilia.sanyatourism.tts.AudioPlayAsyncTask;
import com.quarilia.sanyatourism.tts.TourGuider;
import com.quarilia.sanyatourism.tts.VoiceDataReturn;

import java.util.List;

public class RouteMainFragment extends MyFragment implements View.OnClickListener
{
    /**
     * iv_cover is looked up but gets neither a listener nor an image here; the other five are
     * clickable tiles handled by onClick.
     */
    private ImageView iv_youji, iv_qaalone, iv_audiodown, iv_autotour, iv_simulator, iv_cover;
    /**
     * Loaded once in onViewCreated and reused later by onResume and setUserVisibleHint to swap the
     * audio tile's icon, so they stay null if onViewCreated returned early.
     */
    BitmapDrawable drawable_youji = null, drawable_audiolist = null, drawable_offlinedownload = null, drawable_autotour = null,
            drawable_simulator = null, drawable_qaalone = null;
    /**
     * Cached result of the last audio-completeness check; every check overwrites it, so it only
     * reflects the latest query.
     */
    boolean bAudioCompleted = false;
    private static boolean bShiftDone = false;

    /**
     * Only createRelocationDialog1 assigns this; dismissInfoDialog closes it before another dialog
     * is built.
     */
    private AlertDialog mInfoDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.e("RouteMainFragment", "onCreateView1");
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.view_route_main_fragment, container, false);
        iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
        iv_youji = (ImageView) view.findViewById(R.id.iv_youji);
        iv_youji.setOnClickListener(this);
        iv_audiodown = (ImageView) view.findViewById(R.id.iv_audiodown);
        iv_audiodown.setOnClickListener(this);
        iv_qaalone = (ImageView) view.findViewById(R.id.iv_qaalone);
        iv_qaalone.setOnClickListener(this);
        iv_autotour = (ImageView) view.findViewById(R.id.iv_autotour);
        iv_autotour.setOnClickListener(this);
        iv_simulator = (ImageView) view.findViewById(R.id.iv_simulator);
        iv_simulator.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Log.e("RouteMainFragment", "onCreateView2");

        ITourData itTourData = MyApp.getInstance().getMainTourData("RouteMainFragment");
        if(itTourData == null)
        {
            MyApp.saveLogAbsolute("RouteMainFragment onViewCreated main null", "UncaughtExceptionHandler.txt");
            return;
        }

        // The cast assumes the main tour data is a RouteDataObject; any other ITourData type
        // throws ClassCastException here.
        bAudioCompleted = TourDataTool.isAllAudioDataCompleteByTourId(((RouteDataObject) itTourData).getTourId());
        drawable_youji = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.youji);
        drawable_offlinedownload = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.offlinedownload);
        drawable_audiolist = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.audiolist);
        drawable_autotour = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.autotour);
        drawable_simulator = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.simulator);
        drawable_qaalone = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.qaalone);

        iv_youji.setImageDrawable(drawable_youji);
        // Picks the initial audio tile icon; later refreshes only ever move it to the audiolist
        // image, never back.
        if(bAudioCompleted)
        {
            iv_audiodown.setImageDrawable(drawable_audiolist);
        }
        else
        {
            iv_audiodown.setImageDrawable(drawable_offlinedownload);
        }
        iv_autotour.setImageDrawable(drawable_autotour);
        iv_simulator.setImageDrawable(drawable_simulator);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Each tile is given a quarter of the screen width, e.g. 1080 px wide gives widthLeft =
        // 270.
        float widthLeft = (float)outMetrics.widthPixels / 4;

        // Height is width divided by the drawable's width/height ratio, which keeps its aspect;
        // e.g. a 200x100 image gives ratio 2 and height 270 / 2 = 135.
        setHeight(iv_youji, (int) (widthLeft / measureWidthHeightRatio(drawable_youji)));
        // The audio tile's height always comes from the audiolist image, so it keeps that size
        // even while the offlinedownload image is shown.
        setHeight(iv_audiodown, (int) (widthLeft / measureWidthHeightRatio(drawable_audiolist)));
        setHeight(iv_autotour, (int) (widthLeft / measureWidthHeightRatio(drawable_autotour)));
        setHeight(iv_simulator, (int) (widthLeft / measureWidthHeightRatio(drawable_autotour)));

        // Centres the Q&A tile in a quarter-width column using its intrinsic pixel width; e.g.
        // (270 - 150) / 2 = 60 px after the int cast and integer division.
        int qaaLeft = (int)(widthLeft - drawable_qaalone.getIntrinsicWidth()) / 2;
        // setX positions the view relative to its parent's left edge, overriding the layout's x
        // for this view.
        iv_qaalone.setX(qaaLeft);
    }

    private List<ITourData> spotList = null;
    /**
     * Plays spot audio one after another: each AudioPlayAsyncTask's callback starts the next
     * index, so the chain ends when index reaches spotList.size(), or at once if spotList is null.
     */
    private void loadAudio(final int index)
    {
        if(spotList == null || index >= spotList.size())
        {
            return;
        }

        ITourData itTourData = spotList.get(index);

        // The language type passed to TourGuider is derived from the spot's TTS brief text.
        VoiceDataReturn voiceDataReturn = TourGuider.getInfoDirect(itTourData, OtherUtil.getLangType(itTourData.getTtsBrief()));
        AudioPlayAsyncTask play = new AudioPlayAsyncTask(voiceDataReturn, new ServerConnectionReturn()
        {
            @Override
            public void ServerConnectionReturn(IOStatusObject ios)
            {
                MyApp.saveLog("loadAudio   " + index, "Logsort1.txt");
                // The next load is triggered from the task's callback rather than a loop, so spots
                // play in order, never concurrently.
                loadAudio(index + 1);
            }
        });
        play.execute();
    }

    /**
     * Returns intrinsic width over height as a float; a null drawable yields 0.
     */
    private float measureWidthHeightRatio(Drawable drawable)
    {
        if(drawable != null)
        {
            return (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
        }
        else
        {
            return 0.0f;
        }
    }

    /**
     * Changes the existing LayoutParams object without calling requestLayout, so it takes effect
     * only if done before the view's layout pass, as in onViewCreated.
     */
    private void setHeight(View view, int heigh)
    {
        if(view != null)
        {
            view.getLayoutParams().height = heigh;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_youji:
                startActivity(new Intent(getActivity(), ShowFootListV2.class));
                Log.e("RouteMainFragment", "iv_youji called");
                break;
            case R.id.iv_audiodown:
                ITourData itTourData2 = MyApp.getInstance().getMainTourData("iv_audiodown");
                if(itTourData2 != null)
                {
                    int nTourType = itTourData2.getTourType();
                    // The flag is re-queried on each tap instead of trusting the cached value,
                    // since downloads may have finished since the icon was set.
                    bAudioCompleted = TourDataTool.isAllAudioDataCompleteByTourId(itTourData2.getTourId());
                    if(bAudioCompleted)
                    {
                        // When all audio is present, passes the fixed value 2, the tour's id, type
                        // and name, and false.
                        MyApp.startCityTrueVoiceActivity_with_input(getActivity(), 2, itTourData2.getId(), nTourType,
                                itTourData2.getTourName(), false);
                    }
                    else
                    {
                        // When audio is incomplete, hands the whole ITourData over with true.
                        MyApp.startCityTrueVoiceActivity_ITourData(getActivity(), itTourData2, true);
                    }
                }
                else
                {
                    MyApp.saveLogAbsolute("iv_audiodown main null", "UncaughtExceptionHandler.txt");
                }

                Log.e("RouteMainFragment", "iv_truevoice called");
                break;
            case R.id.iv_autotour:
                // Opens the guide map outside simulator mode; the second flag is ignored in
                // meaning only by the target activity, not here.
                gotoTour(false, false);
                Log.e("RouteMainFragment", "iv_autotour called");
                break;
            case R.id.iv_simulator:
                // The simulator tile does not navigate directly; it asks via a dialog whether to
                // start the simulation at the route's start city or its end city.
                createRelocationDialog();
                Log.e("RouteMainFragment", "iv_autotour called");
                break;
            case R.id.iv_qaalone:
                startActivity(new Intent(getActivity(), QAActivity.class));
                Log.e("RouteMainFragment", "iv_qaalone called");
                break;
        }
    }

    /**
     * AlertDialog version of the start/end prompt; it is the only path that stores a dialog in
     * mInfoDialog.
     */
    public void createRelocationDialog1()
    {
        ITourData itTourData = MyApp.getInstance().getMainTourData("RouteMainFragment");
        if(itTourData == null)
        {
            MyApp.saveLogAbsolute("createRelocationDialog1 main null", "UncaughtExceptionHandler.txt");
            return;
        }

        // Empty defaults let String.format still build both button labels when a city end of the
        // route is missing.
        String strStart = "";
        String strEnd = "";
        RouteDataObject routeStatus = (RouteDataObject)itTourData;
        if(routeStatus != null)
        {
            if(routeStatus.itCityStart != null)
            {
                strStart = routeStatus.itCityStart.getTourName();
            }
            if(routeStatus.itCityEnd != null)
            {
                strEnd = routeStatus.itCityEnd.getTourName();
            }
        }

        dismissInfoDialog();

        String strMsg = OtherAppUtil.getLangStr("txt_movetoappsimulation");
        String strTryCurrent = OtherAppUtil.getLangStr("txt_trysimulation");
        // The same language template is filled once with the start city name and once with the end
        // city name.
        String strCurrent = String.format(strTryCurrent, strStart);
        String strMove = String.format(strTryCurrent, strEnd);
        mInfoDialog = new AlertDialog.Builder(getContext(), R.style.dialog_material_design)
                .setIcon(R.drawable.icon)
                .setTitle(OtherAppUtil.getLangStr("text_tips"))
                .setMessage(strMsg)
                .setPositiveButton(strCurrent, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Positive runs the simulator from the start city, negative runs it
                        // without the from-start flag.
                        gotoTour(true, true);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(strMove, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        gotoTour(true, false);
                        dialog.dismiss();
                    }
                })
                .create();
        // Buttons are fetched after show(), because AlertDialog does not reliably provide them
        // before the dialog is shown.
        mInfoDialog.show();

        Button btnYes = mInfoDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (null != btnYes)
        {
            // Stops the theme from upper-casing the localized city labels.
            btnYes.setAllCaps(false);
        }

        Button btnNo = mInfoDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (null != btnNo)
        {
            btnNo.setAllCaps(false);
        }
    }

    /**
     * DialogPlus version of the start/end prompt, used by the simulator tile; the DialogPlus is
     * not kept in a field.
     */
    public void createRelocationDialog()
    {
        ITourData itTourData = MyApp.getInstance().getMainTourData("RouteMainFragment");
        if(itTourData == null)
        {
            MyApp.saveLogAbsolute("createRelocationDialog main null", "UncaughtExceptionHandler.txt");
            return;
        }

        String strStart = "";
        String strEnd = "";
        RouteDataObject routeStatus = (RouteDataObject)itTourData;
        if(routeStatus != null)
        {
            if(routeStatus.itCityStart != null)
            {
                strStart = routeStatus.itCityStart.getTourName();
            }
            if(routeStatus.itCityEnd != null)
            {
                strEnd = routeStatus.itCityEnd.getTourName();
            }
        }

        // Closes only a pending AlertDialog from createRelocationDialog1, since DialogPlus
        // instances are not tracked.
        dismissInfoDialog();

        String strMsg = OtherAppUtil.getLangStr("txt_movetoappsimulation");
        String strTryCurrent = OtherAppUtil.getLangStr("txt_trysimulation");
        String strCurrent = String.format(strTryCurrent, strStart);
        String strMove = String.format(strTryCurrent, strEnd);

        DialogPlus dialogPlus = new DialogPlus(getActivity());
        // The user must press a button or close the dialog; tapping outside does not cancel it.
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_modify_title"));
        dialogPlus.setDesc(strMsg);
        dialogPlus.setPositiveButtonText(strCurrent);
        dialogPlus.setNegativeButtonText(strMove);
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setClose(true);
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener()
        {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus)
            {
                gotoTour(true, true);
                dialogPlus.dismiss();
            }
            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus)
            {
                gotoTour(true, false);
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // 检测Fragment是否被看见（第一次setUserVisibleHint在onCreateView前面）
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("routefragment", "setUserVisibleHint isVisibleToUser = " + isVisibleToUser);
        if (isVisibleToUser) {
            ITourData itTourData = MyApp.getInstance().getMainTourData("RouteMainFragment");
            // The iv_audiodown check covers calls made before onCreateView has built the views.
            if(itTourData != null && iv_audiodown != null)
            {
                RouteDataObject routeStatus = (RouteDataObject)itTourData;
                if(routeStatus != null)
                {
                    bAudioCompleted = TourDataTool.isAllAudioDataCompleteByTourId(routeStatus.getTourId());
                    // Only switches the icon to audiolist when audio is complete; an incomplete
                    // result leaves the current icon.
                    if(bAudioCompleted)
                    {
                        iv_audiodown.setImageDrawable(drawable_audiolist);
                    }
                }
            }
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Re-checks completion each time the fragment resumes, for example after returning from
        // the audio screen it launched.
        ITourData itTourData = MyApp.getInstance().getMainTourData("RouteMainFragment");
        if(itTourData != null && iv_audiodown != null)
        {
            RouteDataObject routeStatus = (RouteDataObject)itTourData;
            if(routeStatus != null)
            {
                bAudioCompleted = TourDataTool.isAllAudioDataCompleteByTourId(routeStatus.getTourId());
            }
            // Unlike setUserVisibleHint, this tests the cached flag even if the fresh query was
            // skipped, so a stale true still sets the audiolist icon.
            if(bAudioCompleted)
            {
                iv_audiodown.setImageDrawable(drawable_audiolist);
            }
        }
    }

    private void dismissInfoDialog()
    {
        if (null != mInfoDialog)
        {
            mInfoDialog.dismiss();
        }
    }

    /**
     * Records the route as the last selected spot when applicable, then launches
     * NewGuidMapActivity_SdkMapNew with the simulator and from-start flags as extras.
     */
    private void gotoTour(boolean isSimulator, boolean isTourStart)
    {
        ITourData itTourData = MyApp.getInstance().getMainTourData("RouteMainFrag gotoTour");
        if(itTourData != null)
        {
            // -1 is a sentinel meaning no spot is recorded; only type 13 replaces it with the
            // route's id.
            int nId = -1;
            int nType = itTourData.getTourType();
            // tour type 13 is a route object
            if(nType == 13)
            {
                nId = ((RouteDataObject)itTourData).getId();
            }
            // Ids below zero are skipped, so non-route tour types never touch the last-selected
            // record.
            if(nId >= 0)
            {
                TourDataTool.setLast_select_spot(nId, nType, "RouteMainFragment gotoTour");
            }

            Intent intentJump = new Intent(getContext(), NewGuidMapActivity_SdkMapNew.class);
            intentJump.putExtra("issimulator", isSimulator);
            intentJump.putExtra("isFromStart", isTourStart);
            // Starts the activity through the fragment's Context; this requires the fragment to be
            // attached, or getContext() is null.
            getContext().startActivity(intentJump);
        }
        else
        {
            MyApp.saveLogAbsolute("gotoTour 1111 main null", "UncaughtExceptionHandler.txt");
        }
    }
}
