/*
 * Decides how to open the guided-tour map screen for one chosen spot, and drives the dialogs that
 * can come before it. startEnterGuider is the entry point: it records the selection and pauses
 * speech, then branches on map mode, trial or full build, and network status. Trial builds first
 * ask the server for activation data; full builds go to the simulator choice. Every path that
 * starts the tour ends in gotoTour, which builds the map activity intent from the auto type and
 * route object held in fields. Most dialogs reuse the single DialogPlus kept in dialogPlus and
 * reconfigure its text, buttons and listener, so code activation in activateByCode updates
 * whatever dialog is on screen in place.
 */
package com.quarilia.sanyatourism.total.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.NewGuidMapActivity_SdkMapNew;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.bcui.BcImageActivity;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.guidedevice.ApplyConfigClass;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.GooglePlayUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.pay.AsyncTaskActivateVerify;
import com.quarilia.sanyatourism.pay.AsyncTaskGetCodeVerify;
import com.quarilia.sanyatourism.pay.PayMethodActivity;
import com.quarilia.sanyatourism.pay.PayMethodSelectGroupForGoogleActivity;
import com.quarilia.sanyatourism.service.EvilTransform;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.total.model.RouteObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;
import com.quarilia.sanyatourism.total.widget.DialogPlus;
import com.quarilia.sanyatourism.total.widget.DialogPlusUtil;
import com.quarilia.sanyatourism.tts.AudioPlayUtil;
import com.quarilia.sanyatourism.tts.TtsService;
import com.quarilia.sanyatourism.util.GuideManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance carries one tour target (id, tour type, optional auto type and route) and the
 * Context used both to build dialogs and to start activities.
 */
public class EnterGuiderUtil {
    /**
     * The id and tour type are only passed to TourDataTool.setLast_select_spot; gotoTour does not
     * put them into the intent.
     */
    private int iId = -1;
    private int iTourType = -1;
    private Context context;
    /**
     * Stored by startEnterGuider so that the activation callback in startTrialProcess, which runs
     * after the request returns, can still read the caller's choice.
     */
    private boolean bShowSimulator = true;
    private RouteObject routeObject = null;
    /**
     * Stays at -1 unless the first constructor sets it, and -1 keeps the "autoType" extra out of
     * the bundle in gotoTour.
     */
    private int iAutoType = -1;
    private String TAG = "EnterGuiderUtil";

    /**
     * With this constructor routeObject stays null, so gotoTour adds no "routeobject" extra.
     */
    public EnterGuiderUtil(Context context, int id, int iTourType, int iAutoType) {
        this.context = context;
        this.iId = id;
        this.iTourType = iTourType;
        this.iAutoType = iAutoType;
    }



    /**
     * With this constructor iAutoType stays -1, so gotoTour adds no "autoType" extra.
     */
    public EnterGuiderUtil(Context context, int id, int iTourType, RouteObject routeObject2) {
        this.context = context;
        this.iId = id;
        this.iTourType = iTourType;
        routeObject = routeObject2;
    }

    /**
     * Replaces the tour target for reuse of this instance; the Context, iAutoType and the current
     * dialog are kept.
     */
    public void setTourData(int id, int iTourType, RouteObject routeObject2) {
        this.iId = id;
        this.iTourType = iTourType;
        routeObject = routeObject2;

    }


    private Context getContext() {
        return context;
    }

    /**
     * Shared by most dialog builders here; each builder overwrites title, text, buttons and
     * listener on this one object instead of creating a new one when it already exists.
     */
    private DialogPlus dialogPlus = null;
    /**
     * Preference keys handed to OtherAppUtil.getDialogCheck and setDialogCheck to remember a
     * ticked "don't show again" box for each of the two trial dialogs.
     */
    private String strTTSFreeDialog = "ttsfreedialog";
    private String strTTSFreeDialog_cont = "ttsfreedialog_cont";

    /**
     * Picks the entry path in this order: map mode 1 opens the image screen and stops; otherwise
     * trial builds with network run startTrialProcess; full builds with network run
     * startNormalProcess; full builds without network get a warning that can still continue; trial
     * builds without network only get an information dialog. For example, a full build with
     * checkNetworkStatus returning 2 and bShowSimulator_input true goes to
     * startNormalProcess(true).
     */
    public void startEnterGuider(boolean bShowSimulator_input) {
        Loge("getOrderInfo", " startEnterGuider called");
        // Recorded before any branch, so even the map-mode-1 path sees the newly selected spot.
        TourDataTool.setLast_select_spot(iId, iTourType, "startEnterGuider");
        if (MyApp.isMediaPlaying()) {
            TtsService.getInstance().pauseSpeak();
        }


        // Map mode 1 skips network, trial and simulator checks entirely and returns before
        // bShowSimulator is stored.
        if (OtherAppUtil.getMapMode() == 1) {
            MyApp.getInstance().getMainTourData("");
            Intent intent = new Intent(getContext(), ApplyConfigClass.getTrueClassWithConfig(BcImageActivity.class));
            getContext().startActivity(intent);
            return;
        }

        // Kept in the field for the asynchronous trial callback; the synchronous paths below use
        // the parameter directly.
        bShowSimulator = bShowSimulator_input;

        if (OtherAppUtil.isTrialApp(context)) {
            Loge("getOrderInfo", " isTrialApp true 不是完整版 ");

            // Only status values 1 and 2 count as usable here; any other value leaves the trial
            // user with a plain message and nothing started.
            int iNetStatus = MyApp.checkNetworkStatus();
            if (iNetStatus == 1 || iNetStatus == 2) {
                startTrialProcess();

            } else {
                String strTitle = OtherAppUtil.getLangStr("txt_dialog_title");
                String strDesc = OtherAppUtil.getLangStr("no_network_trial_mode");
                DialogPlusUtil.createSimpleDialog(context, strTitle, strDesc);
            }

        } else {
            Loge("getOrderInfo", " isTrialApp false 是完整版 ");
            int iNetStatus = MyApp.checkNetworkStatus();
            // Same network test as the trial branch, but here the lack of network is not a hard
            // stop.
            if (iNetStatus == 1 || iNetStatus == 2) {
                startNormalProcess(bShowSimulator_input);

            } else {
                Loge("getOrderInfo", " createNetworkWarningDialog called");
                createNetworkWarningDialog(bShowSimulator_input);
            }
        }


    }


    /**
     * The TAG parameter shadows the instance field, so the log file name comes from the caller's
     * first argument, e.g. "getOrderInfo" writes to "getOrderInfo.txt".
     */
    private static void Loge(String TAG, String string) {
        MyApp.saveLog(string, TAG + ".txt");
    }

    /**
     * Decision table: a non-empty default simulator path always goes straight to the real tour
     * with a waiting dialog; with an empty default path, a non-empty route path plus a true flag
     * offers the simulator dialog; every other case also goes straight to the real tour. Example:
     * default "" and route "x" with flag false gives gotoTour(false, true).
     */
    private void startNormalProcess(boolean bShowSimulator_input) {
        String strRoutePath = DefinitionAdv.getRouteLocationSimulatorPath();

        String strDefaultPath = DefinitionAdv.getDefaultLocationSimulatorPath();
        MyApp.saveLog("btn_tour strRoutePath " + strRoutePath, "LogsortLogsort.txt");
        MyApp.saveLog("btn_tour strDefaultPath " + strDefaultPath, "LogsortLogsort.txt");
        if (!strDefaultPath.equals("")) {
            MyApp.saveLog("gotoTour 1 ", "LogsortLogsort.txt");
            gotoTour(false, true);
        } else {
            if (!strRoutePath.equals("") && bShowSimulator_input) {
                MyApp.saveLog("btn_tour strDefaultPath inside " + strDefaultPath, "LogsortLogsort.txt");
                createSimulatorDialog();
            } else {
                MyApp.saveLog("gotoTour 2 ", "LogsortLogsort.txt");
                gotoTour(false, true);
            }


        }
    }

    /**
     * Shows a waiting dialog that can only be closed, requests activation data for this package,
     * and lets the callback choose between entering the tour, the trial continuation dialog, or an
     * error text in the same dialog.
     */
    private void startTrialProcess() {
        // Reuses the shared dialog when one already exists, so an earlier dialog's content is
        // replaced rather than stacked.
        if (dialogPlus == null) {
            dialogPlus = new DialogPlus(context);
        }
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        dialogPlus.setImageVisible(false);

        String strProgress = OtherAppUtil.getLangStr("wait_for_start");
        dialogPlus.setDesc(strProgress);
        dialogPlus.setCheckVisible(false);
        // Both action buttons are hidden while waiting, so the close control is the user's only
        // way out before the response arrives.
        dialogPlus.setNegativeButton(false);
        dialogPlus.setPositiveButton(false);
        dialogPlus.setClose(true);
        dialogPlus.setEditTextStatus(false, "");


        // The request carries the hour value from OtherAppUtil.getHoursToday as a string and an
        // empty fifth argument.
        int iHoursToday = OtherAppUtil.getHoursToday();
        String packageName = MyApp.getInstance().getPackageName();
        String strApiKey = OtherAppUtil.getVeryfyKey(context);
        AsyncTaskActivateVerify getUserCodeAsyncTask = new AsyncTaskActivateVerify(context, strApiKey, packageName, iHoursToday + "", "", new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                // Only status 111 from the task leads into JSON parsing; any other status triggers
                // a connectivity check and falls through to the server-error text below.
                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    Log.e("test", raw);
                    // These defaults survive when a key is missing or the body is not JSON. Status
                    // and count share one try block, but status is read first, so a missing count
                    // still keeps the parsed status; daysleft and code each have their own block
                    // so one missing key leaves only its own default.
                    int status = -1;
                    int daysleft = -99999;
                    int count = -1;
                    try {
                        JSONObject jsonObject = new JSONObject(raw);
                        status = jsonObject.getInt("status");
                        count = jsonObject.getInt("count");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(raw);
                        daysleft = jsonObject.getInt("daysleft");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String strCode = "";
                    try {
                        JSONObject jsonObject = new JSONObject(raw);

                        strCode = jsonObject.getString("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    MyApp.Loge(TAG, "GetUserCodeAsyncTask success status=" + status);
                    MyApp.Loge(TAG, "GetUserCodeAsyncTask success daysleft=" + daysleft);
                    MyApp.Loge(TAG, "GetUserCodeAsyncTask success strCode=" + strCode);
                    MyApp.Loge(TAG, "GetUserCodeAsyncTask success count=" + count);

                    // Only status 200 is acted on; expiry and code are saved first. A non-negative
                    // daysleft means the tour proceeds normally. A negative one, including the
                    // -99999 default when the key is missing, depends on the trial mode.
                    if (status == 200) {
                        OtherAppUtil.setExpireDateByDays(daysleft);
                        OtherAppUtil.setActivateCode(strCode);
                        MyApp.Loge(TAG, "after setActivateCode");
                        if (daysleft >= 0) {
                            Log.e(TAG, "机器已经激活");
                            startNormalProcess(bShowSimulator);
                        } else {
                            Log.e(TAG, "机器还没有激活， 设置音频目前播放数量为  " + count);

                            // In TRUEVOICEFREEUSE mode the user proceeds as if activated;
                            // otherwise the continuation dialog is shown whatever bShowSimulator
                            // holds.
                            if (OtherAppUtil.getTrialMode() == OtherAppUtil.TRUEVOICEFREEUSE) {
                                startNormalProcess(bShowSimulator);
                            } else {
                                if (bShowSimulator) {
                                    createTrialTTSFree_cont_Dialog();

                                } else {
                                    createTrialTTSFree_cont_Dialog();
                                }
                            }

                        }
                        // Broadcast after saving the new activation state; the return skips the
                        // server-error text so the next dialog keeps its own description.
                        sendActivateAction();
                        return;

                    }
                } else {
                    MyApp.getInstance().checkNetWorkConnected();
                }
                // Reached for any status other than 200 and for any task status other than 111;
                // the waiting dialog stays open and now shows the error.
                String strDesc = OtherAppUtil.getLangStr("txt_msg_server_error");
                dialogPlus.setDesc(strDesc);
            }
        });

        // The refresh broadcast goes out once before the request and again after a 200 response.
        sendActivateAction();
        getUserCodeAsyncTask.execute();
        dialogPlus.show();
    }

    /**
     * Sends an ACTIVATEREFRESH broadcast with no extras through the application instance, so it
     * does not depend on this object's Context.
     */
    private static void sendActivateAction() {
        MyApp.saveLog("EnterGuider sendActivateAction ", "handlerSetMsg.txt");
        Intent intent = new Intent(AudioPlayUtil.ACTIVATEREFRESH);
        MyApp.getInstance().sendBroadcast(intent);
    }

    /**
     * Trial purchase prompt: the positive button opens the Google purchase screen on Google builds
     * and the code-entry dialog otherwise; the negative button starts the simulator tour and
     * closes the prompt.
     */
    private void createTrialDialog() {
        if (dialogPlus == null) {
            dialogPlus = new DialogPlus(context);
        }
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        dialogPlus.setImageVisible(false);

        String strBuy = OtherAppUtil.getLangStr("txt_order_demo");

        String strDesc = OtherAppUtil.getLangStr("txt_order_desc_guider");
        dialogPlus.setDesc(strDesc);
        dialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr("txt_order_code"));
        dialogPlus.setNegativeButtonText(strBuy);
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                if (GooglePlayUtil.isGoogleVersion(context)) {
                    Intent intent = new Intent(context, PayMethodSelectGroupForGoogleActivity.class);
                    intent.putExtra("phone", "");
                    intent.putExtra("strOrderString", "");
                    context.startActivity(intent);
                } else {
                    createEnterCodeDialog();
                }
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {

                gotoTour(true, false);
                dialogPlus.dismiss();


            }
        });
        dialogPlus.show();
    }

    /**
     * Always builds a fresh DialogPlus, replacing the shared one. Only the continue button acts,
     * re-entering startNormalProcess with the caller's flag; the negative callback does nothing.
     */
    private void createNetworkWarningDialog(final boolean bShowSimulator_input) {
        dialogPlus = new DialogPlus(context);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        dialogPlus.setImageVisible(false);

        String strDesc = OtherAppUtil.getLangStr("txt_msg_nonetwork_warning_map");
        dialogPlus.setDesc(strDesc);
        dialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr("txt_continue"));
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                startNormalProcess(bShowSimulator_input);


            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {


            }
        });
        dialogPlus.show();
    }


    /**
     * Code-entry dialog with an image, an input field and an optional price line. The positive
     * button validates length and calls activateByCode; the negative button opens
     * PayMethodActivity with the local phone and closes the dialog.
     */
    public void createEnterCodeDialog() {
        if (dialogPlus == null) {
            dialogPlus = new DialogPlus(context);
        }
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        dialogPlus.setImage(R.drawable.pic);

        String strDesc = OtherAppUtil.getLangStr("txt_order_desc_order");
        String strPrice = OtherAppUtil.getProductPrice();
        String strPriceUnit = OtherAppUtil.getProductPriceUnit();

        // The price line is added only when the price is non-blank; label, price and unit are
        // joined with no separator, after a CRLF line break.
        if (!strPrice.trim().equals("")) {
            strDesc = strDesc + "\r\n" + OtherAppUtil.getLangStr("produceprice") + strPrice + strPriceUnit;
        }

        dialogPlus.setDesc(strDesc);
        // Resets the text colour explicitly because failure paths in activateByCode turn the same
        // shared text view red.
        dialogPlus.getDescTextView().setTextColor(context.getResources().getColor(R.color.dialog_plus_marker_color));
        dialogPlus.setCheckVisible(false);
        dialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr("txt_order_enter_code"));
        dialogPlus.setNegativeButtonText(OtherAppUtil.getLangStr("txt_order_start_buy"));
        // Turns the input on with empty text, clearing any earlier entry on a reused dialog.
        dialogPlus.setEditTextStatus(true, "");
        String strActivatecode_hit = OtherAppUtil.getLangStr("txt_order_activate_code_hint");
        dialogPlus.getInput().setHint(strActivatecode_hit);
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                EditText editText = dialogPlus.getInput();
                Editable strEditable = editText.getText();
                String strCode = strEditable.toString();
                MyApp.saveLog("strCode=" + strCode, "createEnterCodeDialog.log");

                // Length is checked on the trimmed text, but the untrimmed string is what gets
                // sent; e.g. "  12345 " trims to 5, so it shows the error and shakes without any
                // request.
                int iCodeLength = strCode.trim().length();
                MyApp.saveLog("iCodeLength=" + iCodeLength, "createEnterCodeDialog.log");
                if (iCodeLength < 6) {
                    dialogPlus.setDesc(OtherAppUtil.getLangStr("txt_code_empty"));
                    dialogPlus.getDescTextView().setTextColor(Color.RED);
                    dialogPlus.shake();

                } else {
                    activateByCode(strCode);
                }


            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                Intent intent = new Intent(context, PayMethodActivity.class);
                intent.putExtra("phone", OtherAppUtil.getLocalPhone());
                context.startActivity(intent);
                dialogPlus.dismiss();
            }
        });

        dialogPlus.show();

    }

    /**
     * Both buttons enter the tour (positive for real, negative for simulator), then hide the
     * buttons and show the waiting text; the dialog is not dismissed here, so it stays until
     * hideDialog or another builder changes it.
     */
    private void createSimulatorDialog() {
        if (dialogPlus == null) {
            dialogPlus = new DialogPlus(context);
        }
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        dialogPlus.setImageVisible(false);

        String strProgress = OtherAppUtil.getLangStr("txt_appsimulation");
        dialogPlus.setDesc(strProgress);
        dialogPlus.setCheckVisible(false);
        dialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr("txt_gototour"));
        dialogPlus.setNegativeButtonText(OtherAppUtil.getLangStr("txt_simulator"));
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                gotoTour(false, false);
                dialogPlus.setPositiveButton(false);
                dialogPlus.setNegativeButton(false);
                String strProgress = OtherAppUtil.getLangStr("wait_for_start");
                dialogPlus.setDesc(strProgress);

            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                gotoTour(true, false);
                dialogPlus.setPositiveButton(false);
                dialogPlus.setNegativeButton(false);
                String strProgress = OtherAppUtil.getLangStr("wait_for_start");
                dialogPlus.setDesc(strProgress);

            }
        });
        dialogPlus.show();

    }

    /**
     * First trial dialog: if its "don't show again" box was ticked earlier, it goes straight to
     * the continuation dialog. A ticked box is saved whichever button is pressed; positive moves
     * on to the continuation dialog, negative starts the simulator tour.
     */
    private void createTrialTTSFreeDialog() {
        if (OtherAppUtil.getDialogCheck(strTTSFreeDialog)) {
            createTrialTTSFree_cont_Dialog();
            return;
        }
        if (dialogPlus == null) {
            dialogPlus = new DialogPlus(context);
        }
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        dialogPlus.setImageVisible(false);

        String strProgress = OtherAppUtil.getLangStr("txt_appsimulation");
        dialogPlus.setDesc(strProgress);
        dialogPlus.setCheckText(OtherAppUtil.getLangStr("dont_show_again"), false);
        dialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr("txt_gototour"));
        dialogPlus.setNegativeButtonText(OtherAppUtil.getLangStr("txt_simulator"));
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                if (dialogPlus.getCheck().isChecked()) {
                    OtherAppUtil.setDialogCheck(strTTSFreeDialog, true);
                }
                createTrialTTSFree_cont_Dialog();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                if (dialogPlus.getCheck().isChecked()) {
                    OtherAppUtil.setDialogCheck(strTTSFreeDialog, true);
                }
                gotoTour(true, false);
                dialogPlus.setPositiveButton(false);
                dialogPlus.setNegativeButton(false);
                String strProgress = OtherAppUtil.getLangStr("wait_for_start");
                dialogPlus.setDesc(strProgress);

            }
        });
        dialogPlus.show();

    }

    /**
     * Trial continuation dialog: if it was suppressed earlier, the real tour starts immediately
     * without a waiting dialog. Otherwise the positive button saves the tick, starts the real tour
     * and closes; the negative button saves the tick and takes the purchase path.
     */
    private void createTrialTTSFree_cont_Dialog() {
        if (OtherAppUtil.getDialogCheck(strTTSFreeDialog_cont)) {
            gotoTour(false, false);
            return;
        }
        if (dialogPlus == null) {
            dialogPlus = new DialogPlus(context);
        }
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        dialogPlus.setImageVisible(false);


        String strProgress = OtherAppUtil.getLangStr("txt_audioplay_ttsplay_desc");
        // The text depends on the trial mode: NOTTSFREEUSE gets its own description and every
        // other mode gets the TTS-play text.
        if (OtherAppUtil.getTrialMode() == OtherAppUtil.NOTTSFREEUSE) {
            strProgress = OtherAppUtil.getLangStr("txt_audioplay_nottsplay_desc");
        }
        // String.replace swaps every "xxxx" occurrence for the localized "maxaudioplay" string.
        strProgress = strProgress.replace("xxxx", OtherAppUtil.getLangStr("maxaudioplay") + "");
        dialogPlus.setDesc(strProgress);
        dialogPlus.setCheckText(OtherAppUtil.getLangStr("dont_show_again"), false);
        dialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr("txt_continue_tour"));
        dialogPlus.setNegativeButtonText(OtherAppUtil.getLangStr("txt_order_code"));
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                if (dialogPlus.getCheck().isChecked()) {
                    OtherAppUtil.setDialogCheck(strTTSFreeDialog_cont, true);
                }
                gotoTour(false, false);
                dialogPlus.setPositiveButton(false);
                dialogPlus.setNegativeButton(false);
                String strProgress = OtherAppUtil.getLangStr("wait_for_start");
                dialogPlus.setDesc(strProgress);
                dialogPlus.dismiss();

            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                if (dialogPlus.getCheck().isChecked()) {
                    OtherAppUtil.setDialogCheck(strTTSFreeDialog_cont, true);
                }

                if (GooglePlayUtil.isGoogleVersion(context)) {
                    Intent intent = new Intent(context, PayMethodSelectGroupForGoogleActivity.class);
                    intent.putExtra("phone", "");
                    intent.putExtra("strOrderString", "");
                    context.startActivity(intent);
                } else {
                    createEnterCodeDialog();
                }

            }
        });
        dialogPlus.show();

    }

    /**
     * Shows only the waiting text with no close control; button visibility and listener are left
     * as the previous configuration of the shared dialog set them.
     */
    private void createWaitingDialog() {
        if (dialogPlus == null) {
            dialogPlus = new DialogPlus(context);
        }
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        dialogPlus.setImageVisible(false);

        String strProgress = OtherAppUtil.getLangStr("wait_for_start");
        dialogPlus.setDesc(strProgress);
        dialogPlus.setCheckVisible(false);
        dialogPlus.setClose(false);
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.show();


    }

    /**
     * Uses hide rather than dismiss, so the same DialogPlus instance remains in the field for
     * later reuse.
     */
    public void hideDialog() {
        Log.e(TAG, "hideDialog called");
        if (dialogPlus != null) {
            Log.e(TAG, "hideDialog called");
            dialogPlus.hide();
        }
    }

    /**
     * Set true each time gotoTour launches the map screen; setShiftDone lets a caller reset it.
     */
    private boolean bShiftDone = false;


    /**
     * Returns at once, without a waiting dialog, when GuideManager reports the guide UI is already
     * entered, which guards against starting the map screen twice. Example: gotoTour(true, false)
     * with iAutoType 2 and no route yields extras issimulator=true, isFromStart=true and
     * autoType=2.
     */
    private void gotoTour(boolean bSimulator, boolean bShowWaitDialog) {
        if (GuideManager.getInstance().getIsEnterGuideUI()) {
            return;
        }
        if (bShowWaitDialog) {
            createWaitingDialog();
        }
        bShiftDone = true;
        // Records the spot again right before launch, since this can run long after
        // startEnterGuider, from a dialog button or async callback.
        TourDataTool.setLast_select_spot(iId, iTourType, "MainFragment R.id.btn_tour 1");
        // The concrete activity class is resolved through ApplyConfigClass, so configurations can
        // substitute a different map screen.
        Intent intent = new Intent(getContext(), ApplyConfigClass.getTrueClassWithConfig(NewGuidMapActivity_SdkMapNew.class));
        Bundle bundle_1 = new Bundle();
        if (bSimulator) {
            bundle_1.putBoolean("issimulator", true);
            bundle_1.putBoolean("isFromStart", true);
        }
        if (iAutoType != -1) {
            bundle_1.putInt("autoType", iAutoType);
        }
        if (routeObject != null) {
            bundle_1.putSerializable("routeobject", routeObject);
        }
        intent.putExtras(bundle_1);
        getContext().startActivity(intent);
    }


    /**
     * Verifies a typed activation code with the server and reports the result in the shared
     * dialog. Success saves expiry and code, shows a toast, and replaces the dialog with the
     * post-activation choice; every failure leaves the code dialog open with red text and a shake.
     */
    private void activateByCode(String strCode) {

        String packageName = MyApp.getInstance().getPackageName();


        String strApiKey = OtherAppUtil.getVeryfyKey(context);
        AsyncTaskGetCodeVerify getUserCodeAsyncTask = new AsyncTaskGetCodeVerify(strCode, packageName, strApiKey, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                MyApp.saveLog("HttpRunServerApiAsyncTask return ioStatusObject.getStatus()=" + ioStatusObject.getStatus(), "HttpRunServerApiAsyncTask.txt");
                if (ioStatusObject.getStatus() == 111) {

                    String raw = ioStatusObject.getRaw();
                    Log.e("test", raw);
                    Log.e(TAG, "GetOrderInfoAsyncTask raw=" + raw);

                    // All three keys share one try block read in order, so a missing key keeps its
                    // own default and every later key's default; e.g. {"status":200,"daysleft":30}
                    // with no "code" still succeeds but saves an empty code.
                    int status = -1;
                    int daysleft = -99999;
                    String strCode = "";
                    try {
                        JSONObject jsonObject = new JSONObject(raw);
                        status = jsonObject.getInt("status");
                        daysleft = jsonObject.getInt("daysleft");
                        strCode = jsonObject.getString("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    Log.e(TAG, "GetOrderInfoAsyncTask success status=" + status);
                    Log.e(TAG, "GetOrderInfoAsyncTask success daysLeft=" + daysleft);

                    // A 200 reply is treated as completion even when daysleft is negative; the
                    // expiry is still saved and only the toast text differs.
                    if (status == 200) {


                        Log.e(TAG, "GetOrderInfoAsyncTask success");
                        Log.e("getOrderInfo", "getOrderInfo raw=" + raw);


                        OtherAppUtil.setExpireDateByDays(daysleft);
                        OtherAppUtil.setActivateCode(strCode);

                        if (daysleft >= 0) {
                            Toast.makeText(context, OtherAppUtil.getLangStr("pay_success_hint1"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, OtherAppUtil.getLangStr("activate_failed_code_expired"), Toast.LENGTH_SHORT).show();
                        }
                        // Dismissed first, then createSimulatorDialog_red reconfigures and shows
                        // the same object again with the new content.
                        dialogPlus.dismiss();
                        createSimulatorDialog_red();
                        sendActivateAction();
                        return;
                    } else if (status == 502) {
                        dialogPlus.setDesc(OtherAppUtil.getLangStr("txt_code_used"));
                    } else if (status == 503) {
                        dialogPlus.setDesc(OtherAppUtil.getLangStr("txt_code_wrong"));
                    } else {
                        dialogPlus.setDesc(OtherAppUtil.getLangStr("register_failed"));
                    }

                } else {
                    // When the task status is not 111, a connectivity check decides between a
                    // server-error and a network-error message.
                    boolean bInternet = MyApp.getInstance().checkNetWorkConnected();
                    if (bInternet) {
                        dialogPlus.setDesc(OtherAppUtil.getLangStr("server_error"));
                    } else {
                        dialogPlus.setDesc(OtherAppUtil.getLangStr("network_error"));
                    }

                }
                // Every failure path ends here: shake, red text, and a refresh broadcast so
                // listeners re-read the unchanged activation state.
                dialogPlus.shake();
                dialogPlus.getDescTextView().setTextColor(Color.RED);
                sendActivateAction();

            }
        });


        getUserCodeAsyncTask.execute();


    }

    /**
     * Post-activation choice shown in red: both buttons enter the tour (positive real, negative
     * simulator) and then dismiss the dialog.
     */
    private void createSimulatorDialog_red() {
        if (dialogPlus == null) {
            dialogPlus = new DialogPlus(context);
        }
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        dialogPlus.setImageVisible(false);

        String strProgress = OtherAppUtil.getLangStr("txt_appsimulation_afteractive");
        dialogPlus.setDesc(strProgress);
        dialogPlus.getDescTextView().setTextColor(Color.RED);
        dialogPlus.setCheckVisible(false);
        dialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr("txt_gototour"));
        dialogPlus.setNegativeButtonText(OtherAppUtil.getLangStr("txt_simulator"));
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                gotoTour(false, false);
                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                gotoTour(true, false);
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();

    }

    /**
     * Separate from dialogPlus; only createRelocationDialog uses it.
     */
    private AlertDialog mInfoDialog;

    /**
     * Called before building a new relocation dialog, so this instance keeps at most one of them
     * on screen.
     */
    private void dismissInfoDialog() {
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }

    public void setShiftDone(boolean bShiftDone) {
        this.bShiftDone = bShiftDone;
    }

    /**
     * Asks whether to move to the scene area. The positive button passes the coordinate through
     * EvilTransform.transform and stores the result with DefinitionAdv.setlocationOriginal before
     * entering the real tour; the negative button enters the real tour without storing anything.
     * The coordinate is read only when the button is clicked.
     */
    public void createRelocationDialog(final GeoCoordinate coord) {

        dismissInfoDialog();
        mInfoDialog = new AlertDialog.Builder(context, R.style.dialog_material_design).setIcon(R.drawable.icon).setTitle(OtherAppUtil.getLangStr("text_tips")).setMessage(OtherAppUtil.getLangStr("txt_movetoscenearea")).setPositiveButton(OtherAppUtil.getLangStr("txt_autoplay_start"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GeoCoordinate tmpCoord = EvilTransform.transform(coord.getLatitude(), coord.getLongitude());
                DefinitionAdv.setlocationOriginal(tmpCoord.getLatitude(), tmpCoord.getLongitude());
                gotoTour(false, false);
                dialog.dismiss();
            }
        }).setNegativeButton(OtherAppUtil.getLangStr("txt_skip"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoTour(false, false);
                dialog.dismiss();
            }
        }).create();
        mInfoDialog.show();

        // Buttons are looked up only after show, when the AlertDialog has created them; null
        // checks cover a button that is absent. setAllCaps(false) keeps the localized labels
        // exactly as written.
        Button btnPositivePersonal  =  mInfoDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if ( btnPositivePersonal != null){
            btnPositivePersonal.setAllCaps(false);
        }

        Button btnNagetivePersonal  =  mInfoDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if ( btnNagetivePersonal != null){
            btnNagetivePersonal.setAllCaps(false);
        }

    }
}
