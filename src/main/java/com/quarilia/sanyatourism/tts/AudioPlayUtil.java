/*
 * Gates playback of recorded guide audio behind a trial quota and an activation check, and reports
 * each trial play to a server. The play gates audioPassChecked_without_tts and
 * audioPassChecked_with_tts decide on each play. Non-trial builds play at once, while trial builds
 * consult the stored played list and audio counter, and a counter of -1 starts a server
 * verification through activateVerifyWithPlay. Activation state is refreshed by activateVerify,
 * through either an in-app billing inventory query or the same server request, and each server
 * reply ends with an ActivateRefresh broadcast. The static dialogPlus field is shared by the
 * dialogs built here with new DialogPlus, so each one replaces the reference that hideDialog acts
 * on.
 */
package com.quarilia.sanyatourism.tts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.yeecailib.googlepayment.util.IabHelper;
import com.yeecailib.googlepayment.util.IabResult;
import com.yeecailib.googlepayment.util.Inventory;
import com.yeecailib.googlepayment.util.Purchase;
import com.yeecailib.googlepayment.util.SkuDetails;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.GooglePlayUtil;
import com.quarilia.sanyatourism.happytour.utils.MD5Util;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.RingPlayer;
import com.quarilia.sanyatourism.pay.AsyncTaskActivateVerify;
import com.quarilia.sanyatourism.pay.PayMethodSelectGroupForGoogleActivity;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;
import com.quarilia.sanyatourism.total.util.EnterGuiderUtil;
import com.quarilia.sanyatourism.total.widget.DialogPlus;
import com.quarilia.sanyatourism.total.widget.DialogPlusUtil;
import com.quarilia.sanyatourism.util.GuideManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance methods hold the verification flows that need the contextLocal field. Static methods
 * are the play gates and dialogs and need no instance, though playAudio(String) builds a throwaway
 * instance to report the event.
 */
public class AudioPlayUtil {
	private static String TAG = "AudioPlayUtil";
	/**
	 * Set by activateVerify and read later by mQueryFinishedListener when it falls back to the
	 * server check, so activateVerify must run before that listener fires.
	 */
	Context contextLocal = null;

	/**
	 * Created when the class is initialised, so it is bound to the Looper of that thread;
	 * playAudio(String) posts its delayed start here.
	 */
	protected final static Handler mHandler = new Handler();
	/**
	 * Intent action that sendActivateAction broadcasts after each server verification reply; it is
	 * public and not final, so any change to it also changes what the sender broadcasts.
	 */
	public static String ACTIVATEREFRESH="ActivateRefresh";
	/**
	 * Used by activateVerify_google: checks whether the inventory holds a purchase whose SKU
	 * equals the package name, and the outcome is only logged without changing any stored state.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			MyApp.saveLog("Query inventory finished.", "googlepayment.txt");
			// A null helper ends the callback before the inventory is read.
			if (mHelper == null) return;
			
			if (result.isFailure()) {
				MyApp.saveLog("Failed to query inventory: " + result, "googlepayment.txt");
				return;
			}

			MyApp.saveLog("Query inventory was successful.", "googlepayment.txt");
			MyApp.saveLog("mSkuMap.size() = " + inventory.mSkuMap.size(), "googlepayment.txt");
			
	        Purchase gasPurchase = inventory.getPurchase(MyApp.getInstance().getPackageName());

	        boolean mIsPremium = (gasPurchase != null && verifyDeveloperPayload(gasPurchase));
			MyApp.saveLog("User is " + (mIsPremium ? "purchased" : "NOT purchased"), "googlepayment.txt");
			
			Log.d(TAG, "Initial inventory query finished; enabling main UI.");

		}
	};

	/**
	 * Returns true for any purchase passed in; the payload value is read and discarded.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		return true;
	}

	/**
	 * One helper is shared by all instances. activateVerify_google and activateVerify_google_list
	 * create it on first use with the stored public key, then reuse it and restart setup on each
	 * call.
	 */
	private static IabHelper mHelper = null;
	
	public static IabHelper getHelper() {
		return mHelper;
	}

	/**
	 * Most recent dialog built by this class. activateVerifyWithPlay, the end dialogs and
	 * createAudioPlayStartDialog overwrite it, and hideDialog hides whichever one it holds.
	 */
	private static DialogPlus dialogPlus = null;

	/**
	 * Used by activateVerify_google_list. A failed query ends the callback without changing state
	 * or broadcasting. Otherwise days left come from GooglePlayUtil.getDaysLeft over the queried
	 * inventory and decide between storing activation and asking the server.
	 */
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			
			if (result.isFailure()) {
				return;
			}

			MyApp.saveLog("-----------   com.quarilia.sanyatourism mIsPremium = " + (inventory.getPurchase("com.quarilia.sanyatourism") != null), "googlepayment.txt");
			
			if (inventory.getSkuDetails("com.quarilia.sanyatourism") != null) {
				MyApp.saveLog("-----------   com.quarilia.sanyatourism skuDetail is not null " , "googlepayment.txt");
			}
			else {
				MyApp.saveLog("-----------   com.quarilia.sanyatourism skuDetail not null " , "googlepayment.txt");
			}
			
	        int iDaysLeft = GooglePlayUtil.getDaysLeft(null, inventory);
			MyApp.saveLog("iDaysLeft = " + iDaysLeft, "googlepayment.txt");
	        
	        // Example: 30 days left passes 30 to setExpireDateByDays and clears the activate code;
	        // -1 hands over to activateVerify_server with contextLocal.
	        if (iDaysLeft >= 0) {
	        	OtherAppUtil.setExpireDateByDays(iDaysLeft);
				OtherAppUtil.setActivateCode("");
				MyApp.saveLog("机器已经激活", "googlepayment.txt");
				Loge(TAG, "机器已经激活");
	        }
	        else {
	    		MyApp.saveLog("机器没有激活，需要进行trial", "googlepayment.txt");
	    		activateVerify_server(contextLocal);
	        }
		}
	};

	/**
	 * Synchronous report of one trial play. It acts only in trial builds and only for a url not
	 * yet in the played list. It returns true when the simulator is in the guide screen or the
	 * server answers status 200, and false otherwise. On any failure the url is added to the
	 * cache, so later reports send it again.
	 */
	public boolean updateAudioPlayEvent(Context context, String url,
			String strFrom) {

		MyApp.saveLog("AudioPlayAsyncTask updateAudioPlayEvent strFrom= "
				+ strFrom, "AudioPlayAsyncTask.txt");

		MyApp.saveLog(
				"AudioPlayAsyncTask updateAudioPlayEvent TtsService.getPlayMode()= "
						+ TtsService.getInstance().getPlayMode(),
				"AudioPlayAsyncTask.txt");
		if (OtherAppUtil.isTrialApp(context)) {
			// In the simulator's guide screen the call counts as a success without contacting the
			// server.
			if (GuideManager.getInstance().getIsSimulator()
					&& GuideManager.getInstance().getIsEnterGuideUI()) {
				return true;
			}
			// Urls already in the played list are not reported and fall through to return false.
			if (!OtherAppUtil.getAudioPlayed().contains(url)) {
				MyApp.saveLog(
						"AudioPlayAsyncTask updateAudioPlayEvent called ",
						"AudioPlayAsyncTask.txt");
				// The url string itself is sent as given, not a hash of it.
				String strMd5 = url;
				String oriStrVerifyKey = OtherAppUtil
						.getVeryfyKey(context);
				String packageName = MyApp.getInstance()
						.getPackageName();

				String strCachedMd5s = OtherAppUtil
						.getAudioCachedMd5s();
				String strSendAudioMd5 = "";
				// Example: url "u3" with cache "u1,u2" sends "u3,u1,u2"; with an empty cache only
				// "u3" is sent.
				if (!strCachedMd5s.equals("")) {
					strSendAudioMd5 = strMd5 + "," + strCachedMd5s;
				} else {
					strSendAudioMd5 = strMd5;
				}

				ConnectServerObject connectServer = new ConnectServerObject();

				IOStatusObject ioStatusObject = connectServer
						.updateAudioPlayEvent(packageName, oriStrVerifyKey,
								strSendAudioMd5);
				// Only IO status 111 makes the raw reply worth parsing; any other IO status goes
				// straight to caching the url.
				if (ioStatusObject.getStatus() == 111) {
					String raw = ioStatusObject.getRaw();
					Log.e("test", raw);

					JSONObject jsonObject = null;
					// Stays -1 if the reply is not JSON or lacks status, and that is then treated
					// as a failure.
					int status = -1;
					try {
						jsonObject = new JSONObject(raw);
						status = jsonObject.getInt("status");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (status == 200) {
						MyApp.saveLog(
								"AudioPlayAsyncTask updateAudioPlayEvent success icount="
										+ OtherAppUtil.getAudioCount(),
								"AudioPlayAsyncTask.txt");
						return true;
					}
				}
				// Reached on every failure path, including a parsed reply whose status is not 200.
				OtherAppUtil.setAudioCachedMd5s(url, "updateAudioPlayEvent1");
				MyApp.saveLog("AudioPlayAsyncTask updateAudioPlayEvent setAudioMd5s called ",
						"AudioPlayAsyncTask.txt");

			}
		}
		return false;
	}

	/**
	 * Entry point for refreshing activation state. Stores the context for the billing listener's
	 * fallback, then uses the billing inventory on builds GooglePlayUtil reports as Google
	 * versions and the server request on all others.
	 */
	public void activateVerify(Context context) {

		contextLocal = context;
		
		MyApp.saveLog("activateVerify called", "googlepayment.txt");
		
		if (GooglePlayUtil.isGoogleVersion(context)) {
			MyApp.saveLog("activateVerify_google called", "googlepayment.txt");
			activateVerify_google_list(context);
		}
		else {
			activateVerify_server(context);
		}
	}

	/**
	 * Sets up billing and queries the full inventory into mGotInventoryListener. Unlike
	 * activateVerify_google_list, this path stores no activation state.
	 */
	public void activateVerify_google(Context context) {

		if (mHelper == null) {
			String base64EncodedPublicKey = OtherAppUtil.getGooglePublicKey();
			mHelper = new IabHelper(context, base64EncodedPublicKey);
		}

		mHelper.enableDebugLogging(true);
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {

				MyApp.saveLog("Setup finished.", "googlepayment.txt");
				
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					MyApp.saveLog("Problem setting up in-app billing: " + result, "googlepayment.txt");
					return;
				}

				MyApp.saveLog("Setup finished. continue", "googlepayment.txt");
				
				// Setup completes asynchronously, so the static helper is checked again before it
				// is used.
				if (mHelper == null) return; 
				
				MyApp.saveLog("Setup successful. Querying inventory.", "googlepayment.txt");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});

	}
	
	/**
	 * Sets up billing, then queries purchases and details for the SKUs from
	 * GooglePlayUtil.getGoogleSkuList; mQueryFinishedListener turns the result into stored
	 * activation state. The context is final because the setup callback reads it to build the SKU
	 * list.
	 */
	public void activateVerify_google_list(final Context context) {

		if (mHelper == null) {
			String base64EncodedPublicKey = OtherAppUtil.getGooglePublicKey();
			mHelper = new IabHelper(context, base64EncodedPublicKey);
		}

		mHelper.enableDebugLogging(true);
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {

				MyApp.saveLog("activateVerify_google_list finished.", "googlepayment.txt");
				
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					MyApp.saveLog("Problem setting up in-app billing: " + result, "googlepayment.txt");
					return;
				}

				MyApp.saveLog("activateVerify_google_list finished. continue", "googlepayment.txt");
				
				if (mHelper == null) return; 
				
				MyApp.saveLog("activateVerify_google_list successful. Querying inventory.", "googlepayment.txt");
		        List<String> skus =  GooglePlayUtil.getGoogleSkuList(context);
				mHelper.queryInventoryAsync(true, skus, mQueryFinishedListener);
			}
		});
	}

	/**
	 * Builds a log-style line "sku price title description" from the SKU details, or "nothing"
	 * when the inventory has no details for that SKU.
	 */
	private String getPrice(Inventory inventory, String strSku) {
	    SkuDetails skuDetails;
	    skuDetails = inventory.getSkuDetails(strSku);
	    
		String strResult = "nothing";
		if (skuDetails != null) {
			strResult = strSku + " "+ skuDetails.getPrice() + " " + skuDetails.getTitle() + " " +skuDetails.getDescription();
		}

		return strResult;
	}
	/**
	 * True when the inventory has a purchase for the SKU and verifyDeveloperPayload accepts it;
	 * the result is also written to the billing log.
	 */
	private boolean isPurchased(Inventory inventory, String strSku) {
        Purchase purchase = inventory.getPurchase(strSku);
        boolean mIsPremium = (purchase != null && verifyDeveloperPayload(purchase));
		MyApp.saveLog(strSku + " User is " + (mIsPremium ? "purchased" : "NOT purchased"), "googlepayment.txt");
		return mIsPremium;
	}

	/**
	 * Asks the server for this device's activation state, sending the verify key, the package
	 * name, getHoursToday as text and every cached play entry. The reply callback stores price,
	 * expiry, activate code and, when not activated, the play counter, then broadcasts
	 * ActivateRefresh. A failed reply sets the counter to -1 instead, which makes the next trial
	 * play re-run the server check.
	 */
	public void activateVerify_server(final Context context) {

		final int iHours = OtherAppUtil.getHoursToday();
		String realStrCachedMd5s = OtherAppUtil.getAudioCachedMd5s();

		String packageName = MyApp.getInstance().getPackageName();
		String oriStrVerifyKey = OtherAppUtil.getVeryfyKey(context);

		AsyncTaskActivateVerify asyncTaskActivateVerify = new AsyncTaskActivateVerify(
				context, oriStrVerifyKey, packageName, iHours + "",
				realStrCachedMd5s, new ServerConnectionReturn() {

					@Override
					public void ServerConnectionReturn(
							IOStatusObject ioStatusObject) {

						if (ioStatusObject.getStatus() == 111) {
							String raw = ioStatusObject.getRaw();
							JSONObject jsonObject = null;
							int status = -1;
							try {
								jsonObject = new JSONObject(raw);
								status = jsonObject.getInt("status");

							} catch (JSONException e) {
								Loge(TAG,
										"GetUserCodeAsyncTask e.toString()="
												+ e.toString());
								e.printStackTrace();
							}
							// Each field is read in its own try block, so a missing key leaves
							// only that field at its default. If raw is not valid JSON, jsonObject
							// stays null, every block retries the parse and fails the same way,
							// and all fields keep their defaults.
							String strPrice = "";
							try {
								if (jsonObject == null)
									jsonObject = new JSONObject(raw);
								if (jsonObject != null)
									strPrice = jsonObject.getString("price");
							} catch (JSONException e) {
								Loge(TAG,
										"GetUserCodeAsyncTask e.toString()="
												+ e.toString());
								e.printStackTrace();
							}

							String strUnit = "";
							try {
								if (jsonObject == null)
									jsonObject = new JSONObject(raw);
								if (jsonObject != null)
									strUnit = jsonObject.getString("unit");
							} catch (JSONException e) {
								Loge(TAG,
										"GetUserCodeAsyncTask e.toString()="
												+ e.toString());
								e.printStackTrace();
							}

							// Price and unit are stored together, and only when a price arrived,
							// so a reply without one keeps the earlier stored price.
							if (!strPrice.equals("")) {
								OtherAppUtil.setProductPrice(strPrice);
								OtherAppUtil.setProductPriceUnit(strUnit);
							}

							int iCounter = -1;
							try {
								if (jsonObject == null)
									jsonObject = new JSONObject(raw);
								if (jsonObject != null)
									iCounter = jsonObject.getInt("count");
							} catch (JSONException e) {
								Loge(TAG,
										"GetUserCodeAsyncTask e.toString()="
												+ e.toString());
								e.printStackTrace();
							}
							// -99999 marks a missing or null daysleft; because it is negative, a
							// status-200 reply without it takes the not-activated branch.
							int iDaysLeft = -99999;
							try {
								if (jsonObject == null)
									jsonObject = new JSONObject(raw);
								if (jsonObject != null) {
									if (jsonObject.isNull("daysleft")) {
										iDaysLeft = -99999;
									} else {
										iDaysLeft = jsonObject
												.getInt("daysleft");
									}
								}
							} catch (JSONException e) {
								Loge(TAG,
										"GetUserCodeAsyncTask e.toString()="
												+ e.toString());
								e.printStackTrace();
							}

							String strCode = "";
							try {
								if (jsonObject == null)
									jsonObject = new JSONObject(raw);
								if (jsonObject != null) {
									if (jsonObject.isNull("code")) {
										strCode = "";
									} else {
										strCode = jsonObject.getString("code");
									}
								}
							} catch (JSONException e) {
								Loge(TAG,
										"GetUserCodeAsyncTask e.toString()="
												+ e.toString());
								e.printStackTrace();
							}
							Loge(TAG, "GetUserCodeAsyncTask success raw=" + raw);
							Loge(TAG,
									"GetUserCodeAsyncTask success strPrice="
											+ strPrice);
							Loge(TAG,
									"GetUserCodeAsyncTask success strUnit="
											+ strUnit);
							Loge(TAG, "GetUserCodeAsyncTask success status="
									+ status);
							Loge(TAG, "GetUserCodeAsyncTask success count="
									+ iCounter);
							Loge(TAG,
									"GetUserCodeAsyncTask success daysleft="
											+ iDaysLeft);

							// Example: status 200 with daysleft 12 stores expiry and code and
							// leaves the counter alone. Status 200 with daysleft null passes
							// -99999 to setExpireDateByDays and sets the counter to the reply's
							// count, for instance 3.
							if (status == 200) {
								
								OtherAppUtil.setExpireDateByDays(iDaysLeft);
								OtherAppUtil.setActivateCode(strCode);
								if (iDaysLeft >= 0) {
									Loge(TAG, "机器已经激活");
								} else {
									OtherAppUtil.setAudioCount(iCounter);
									Loge(TAG,
											"机器还没有激活， 设置音频目前播放数量为  " + iCounter);
								}

								MyApp.saveLog("handlerIn called",
										"handlerSetMsg.txt");
								sendActivateAction();
								return;
							}
						} else {
		                	// A non-111 IO status triggers the app's network check and then, like
		                	// a non-200 reply, falls through to the failure path below.
		                	MyApp.getInstance()
		            		.checkNetWorkConnected();
						}
						// -1 is the counter value the play gates read as a request to verify with
						// the server first.
						OtherAppUtil.setAudioCount(-1);
						MyApp.saveLog("handlerIn called", "handlerSetMsg.txt");
						sendActivateAction();
					}
				});

		asyncTaskActivateVerify.execute();

	}
	
	/**
	 * Broadcasts the ActivateRefresh action through the application object; called after each
	 * server verification reply, successful or not.
	 */
	public static void sendActivateAction() {
		MyApp.saveLog("AudioPlayUtil sendActivateAction ", "handlerSetMsg.txt");
		Intent intent = new Intent(ACTIVATEREFRESH);
		MyApp.getInstance().sendBroadcast(intent);
	}

	/**
	 * Starts playback of a tour item through the TTS service with the given progress and play
	 * mode; each tour-item gate ends here once playing is allowed.
	 */
	private static void playAudio(final Context context, ITourData iTourDataIn
			, int currentPlayProgressIn, int PlayMode) {

		iTourDataIn.isAudioLocalExist();

		MyApp.getInstance().getTtsService()
				.chooseStartPlay(iTourDataIn, currentPlayProgressIn, PlayMode);
	}
	
	/**
	 * Reports the play first (only trial builds actually report), then starts online playback 200
	 * ms later on mHandler with the scenic name from DefinitionAdv. The report is asynchronous, so
	 * playback does not wait for it.
	 */
	public static void playAudio(final String pathIt) {
		new AudioPlayUtil().checkAndReportAudioEvent(pathIt);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				RingPlayer.getShareRingPlayer().onlinePlay(pathIt, 0, DefinitionAdv.sScenicName, 0);                    			                    		
		    }
		},200);
	}
	
	/**
	 * Reports only items flagged as having audio, using their audio path; null or audio-less items
	 * return false.
	 */
	public boolean checkAndReportAudioEvent(final ITourData iTourDataIn) {
		if (iTourDataIn != null && iTourDataIn.isAudioFlag()) {
			return checkAndReportAudioEvent(iTourDataIn.getAudioPath_only());
		}
		
		return false;
	}
	
	/**
	 * Starts an asynchronous trial-play report and returns true, or returns false for an empty
	 * path or a non-trial build; pathIt must not be null. When the stored counter already exceeds
	 * the maximum, it returns true without reporting. With a maximum of 5, a count of 6 skips the
	 * report while 5 still sends it.
	 */
	public boolean checkAndReportAudioEvent(final String pathIt) {
		Context context = MyApp.getInstance().getApplicationContext();
		if (!pathIt.equals("") && OtherAppUtil.isTrialApp(context)) {
			final String strAudioUrl = pathIt;
			String strMd5 = OtherAppUtil.getAudioMd5(strAudioUrl);

			MyApp.saveLog("strAudioUrl =" + strAudioUrl, "AudioPlayAsyncTask.txt");
			MyApp.saveLog("strMd5 =" + strMd5, "AudioPlayAsyncTask.txt");
			final String strAudioMd5 = strMd5;

			int iCount = OtherAppUtil.getAudioCount();

			if (iCount > OtherAppUtil.getMaxaudioplay()) return true;
			AudioPlayEventAsyncTask asyncTaskUpdateAudioPlay = new AudioPlayEventAsyncTask(context, strAudioMd5, "AudioEventReporter",new ServerConnectionReturn(){
	            @Override  
	            public void ServerConnectionReturn(
	                    IOStatusObject ioStatusObject) {
					
					MyApp.saveLog("ServerConnectionReturn ServerConnectionReturn  called ioStatusObject.getStatus()="
							+ ioStatusObject.getStatus(), "AudioEventReporter.log");
					MyApp.saveLog("ServerConnectionReturn ServerConnectionReturn  called ioStatusObject.getStatus()="
							+ ioStatusObject.getStatus(), "logtts.txt");
					
					if (ioStatusObject.getStatus() == 111) {
						MyApp.saveLog("真人语音 记录上报成功", "logtts.txt");
					}
					else {
						MyApp.saveLog("真人语音 记录上报失败", "logtts.txt");
					}
					
					// Runs whether the report succeeded or not, so the hash is marked as used
					// either way.
					OtherAppUtil.setAudioUsedMd5s(strAudioMd5, "checkAndReportAudioEvent");
		           
	            }
	        });
			asyncTaskUpdateAudioPlay.execute();
			
			return true;
		}
		return false;
	}
	

	/**
	 * Server-checked play for a bare audio path. A path whose hash is already in the played list
	 * plays at once. Otherwise a wait dialog that touches outside cannot dismiss is shown, and the
	 * same activation request as activateVerify_server is sent. The reply decides whether to play,
	 * open the purchase dialog or show the server-error text.
	 */
	public static void activateVerifyWithPlay(final Context context, final String strAudioPath) {
		MyApp.saveLogAbsolute("activateVerifyWithPlay ", "a_9_8.txt");

		String strAudioMd5 = MD5Util.getStringMd5(strAudioPath);
		
		if (OtherAppUtil.getAudioPlayed().contains(strAudioMd5)) {
			playAudio(strAudioPath);
			return;
		}

		
		dialogPlus = new DialogPlus(context);
		// keep the waiting dialog, dialogPlus may be replaced by another dialog before the reply
		final DialogPlus waitDialog = dialogPlus;
		Log.e("audioPassChecked", "activateVerifyWithPlay called");
		Log.e("audioPassChecked", "activateVerifyWithPlay called strAudioPath="+strAudioPath);

		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
		dialogPlus.setImageVisible(false);
		String strMsg = OtherAppUtil.getLangStr("wait_for_start");
		dialogPlus.setDesc(strMsg);
		
		dialogPlus.setClose(true);
		dialogPlus.setEditTextStatus(false, "");

		final int iHours = OtherAppUtil.getHoursToday();
		String realStrCachedMd5s = OtherAppUtil.getAudioCachedMd5s();

		String packageName = MyApp.getInstance().getPackageName();
		String oriStrVerifyKey = OtherAppUtil.getVeryfyKey(context);

		Log.e("audioPassChecked", "activateVerifyWithPlay called packageName="+packageName);
		Log.e("audioPassChecked", "activateVerifyWithPlay called hours="+iHours);
		Log.e("audioPassChecked", "activateVerifyWithPlay called strCachedMd5s="+realStrCachedMd5s);
		
		AsyncTaskActivateVerify asyncTaskActivateVerify = new AsyncTaskActivateVerify(
				context,
				oriStrVerifyKey, packageName, iHours + "", realStrCachedMd5s,
				new ServerConnectionReturn() {

					@Override
					public void ServerConnectionReturn(
							IOStatusObject ioStatusObject) {

						if (ioStatusObject.getStatus() == 111) {
							String raw = ioStatusObject.getRaw();
							Log.e("test", raw);

							JSONObject jsonObject = null;
							int status = -1;
							int iCounter = -1;
							// status and count share one try block and status is read first. A
							// reply without count keeps its status but leaves the counter at -1,
							// and with status 200 and negative days that -1 is below the maximum,
							// so the audio still plays.
							try {
								jsonObject = new JSONObject(raw);
								status = jsonObject.getInt("status");
								iCounter = jsonObject.getInt("count");

							} catch (JSONException e) {
								e.printStackTrace();
							}
							int iDaysLeft = -99999;
							try {
								jsonObject = new JSONObject(raw);
								iDaysLeft = jsonObject.getInt("daysleft");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String strCode = "";
							try {
								jsonObject = new JSONObject(raw);
								strCode = jsonObject.getString("code");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Log.e(TAG, "GetUserCodeAsyncTask success status=" + status);
							if (status == 200) {
								
								OtherAppUtil.setExpireDateByDays(iDaysLeft);
								OtherAppUtil.setActivateCode(strCode);
								if (iDaysLeft >= 0) {
									// An empty path still stores the verification result and
									// closes the dialog, but plays nothing.
									if (!strAudioPath.equals("")) { 
											playAudio(strAudioPath);
									}
								} else {
									OtherAppUtil.removeSavedVerifykey();
									OtherAppUtil.setAudioCount(iCounter);
									
									if (!strAudioPath.equals("")) {
										// Example with a maximum of 5: a returned count of 4 plays
										// and closes the wait dialog, while 5 opens the purchase
										// dialog. That dialog replaces dialogPlus, and waitDialog
										// is still dismissed below.
										if (iCounter < OtherAppUtil.getMaxaudioplay()) {
											playAudio(strAudioPath);
											waitDialog.dismiss();
										}
										else {
											createAudioPlayEndDialog_without_tts_continue(context);
										}
									}

									Log.e(TAG, "机器还没有激活， 设置音频目前播放数量为  " + iCounter);
								}
								
								waitDialog.dismiss();
								sendActivateAction();
								return;
							}
						} else {
		                	MyApp.getInstance()
		            		.checkNetWorkConnected();
						}
						// On failure the counter is reset to -1 so the next play repeats this
						// check. The wait dialog stays open showing the server-error text for the
						// user to close.
						OtherAppUtil.setAudioCount(-1);
						String errorStr = OtherAppUtil.getLangStr("txt_msg_server_error");
						waitDialog.setDesc(errorStr);
						sendActivateAction();
					}
				});

    	Log.e("audioPassChecked", "1 activateVerifyWithPlay dialogPlus.show() called");
		// Shown before the request starts, so the reply's dismiss or setDesc acts on a dialog that
		// is already visible.
		dialogPlus.show();
    	Log.e("audioPassChecked", "2 activateVerifyWithPlay dialogPlus.show() called");
		asyncTaskActivateVerify.execute();
    }

	
	/**
	 * Tour-item version of the server-checked play; a null item does nothing. After a status-200
	 * reply it plays when activated and otherwise passes the returned count to
	 * audio_trial_with_tts, which may play, show the TTS-continue dialog or show the purchase
	 * dialog.
	 */
	public static void activateVerifyWithPlay(final Context context, final ITourData iTourDataIn
			, final int currentPlayProgressIn, final int PlayMode) {
		if (iTourDataIn == null) return;
		
		String strAudioMd5 = MD5Util.getStringMd5(iTourDataIn.getAudioPath_only());
		
		if (OtherAppUtil.getAudioPlayed().contains(strAudioMd5)) {
			playAudio(context, iTourDataIn, currentPlayProgressIn, PlayMode);
			return;
		}

		
		dialogPlus = new DialogPlus(context);
		// keep the waiting dialog, dialogPlus may be replaced by another dialog before the reply
		final DialogPlus waitDialog = dialogPlus;
		Log.e("audioPassChecked", "activateVerifyWithPlay called");

		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
		dialogPlus.setImageVisible(false);
		String strMsg = OtherAppUtil.getLangStr("wait_for_start");
		dialogPlus.setDesc(strMsg);
		
		dialogPlus.setClose(true);
		dialogPlus.setEditTextStatus(false, "");

		final int iHours = OtherAppUtil.getHoursToday();
		String realStrCachedMd5s = OtherAppUtil.getAudioCachedMd5s();

		String packageName = MyApp.getInstance().getPackageName();
		String oriStrVerifyKey = OtherAppUtil.getVeryfyKey(context);

		Loge("audioPassChecked", "activateVerifyWithPlay called packageName="+packageName);
		Loge("audioPassChecked", "activateVerifyWithPlay called hours="+iHours);
		Loge("audioPassChecked", "activateVerifyWithPlay called strCachedMd5s="+realStrCachedMd5s);
		
		AsyncTaskActivateVerify asyncTaskActivateVerify = new AsyncTaskActivateVerify(
				context,
				oriStrVerifyKey, packageName, iHours + "", realStrCachedMd5s,
				new ServerConnectionReturn() {

					@Override
					public void ServerConnectionReturn(
							IOStatusObject ioStatusObject) {
						Loge("audioPassChecked", "activateVerifyWithPlay  ioStatusObject.getStatus()="+ioStatusObject.getStatus());

						if (ioStatusObject.getStatus() == 111) {
							String raw = ioStatusObject.getRaw();

							Loge("audioPassChecked", "activateVerifyWithPlay  raw="+raw);
							
							JSONObject jsonObject = null;
							int status = -1;
							int iCounter = -1;
							// Unlike the path version, a reply lacking count leaves -1, which
							// audio_trial_with_tts treats as past the quota rather than playable.
							try {
								jsonObject = new JSONObject(raw);
								status = jsonObject.getInt("status");
								iCounter = jsonObject.getInt("count");

							} catch (JSONException e) {
								e.printStackTrace();
							}
							int iDaysLeft = -99999;
							try {
								jsonObject = new JSONObject(raw);
								iDaysLeft = jsonObject.getInt("daysleft");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String strCode = "";
							try {
								jsonObject = new JSONObject(raw);
								strCode = jsonObject.getString("code");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Loge("audioPassChecked", "GetUserCodeAsyncTask success status=" + status);
							if (status == 200) {
								
								OtherAppUtil.setExpireDateByDays(iDaysLeft);
								OtherAppUtil.setActivateCode(strCode);
								if (iDaysLeft >= 0) {
									playAudio(context, iTourDataIn, currentPlayProgressIn, PlayMode);
								} else {
									OtherAppUtil.removeSavedVerifykey();
									OtherAppUtil.setAudioCount(iCounter);
									
									audio_trial_with_tts(iCounter, context, iTourDataIn, currentPlayProgressIn, PlayMode);

									Log.e(TAG, "机器还没有激活， 设置音频目前播放数量为  " + iCounter);
								}

								waitDialog.dismiss();
								sendActivateAction();
								return;
							}
						} else {
		                	MyApp.getInstance()
		            		.checkNetWorkConnected();
						}
						// Same failure handling as the path version: counter -1, error text in the
						// still-open wait dialog, then the broadcast.
						OtherAppUtil.setAudioCount(-1);
						String errorStr = OtherAppUtil.getLangStr("txt_msg_server_error");
						waitDialog.setDesc(errorStr);
						sendActivateAction();
					}
				});

    	Log.e("audioPassChecked", "1 activateVerifyWithPlay dialogPlus.show() called");
		dialogPlus.show();
    	Log.e("audioPassChecked", "2 activateVerifyWithPlay dialogPlus.show() called");
		asyncTaskActivateVerify.execute();
    }

	
	/**
	 * Play gate for a bare audio url. It returns 0 when playback started, 1 when a dialog was
	 * shown instead, and -1 when the decision went to the asynchronous server check. Checks run in
	 * this order: simulator in the guide screen, trial build outside TRUEVOICEFREEUSE mode,
	 * network, played list, counter, then the -1 fallback.
	 */
	public static int
		audioPassChecked_without_tts(Context context, String url) {

		MyApp.saveLogAbsolute("audioPassChecked_without_tts " + " url=" + url, "a_9_8.txt");

		if (GuideManager.getInstance().getIsSimulator()
				&& GuideManager.getInstance().getIsEnterGuideUI()) {
			createNoPlayOnSimulatorDialog(context);
			return 1;
		} 
		
		if (OtherAppUtil.isTrialApp(context) && OtherAppUtil.getTrialMode() != OtherAppUtil.TRUEVOICEFREEUSE) {
			
            int status =  MyApp.checkNetworkStatus();
            // Network status values other than 1 and 2 block playback with the no-network dialog.
            if (status != 1 && status != 2) {
            	createNoNetworkDialog(context);
            	return 1;
            }
            
			String strAudioMd5 = MD5Util.getStringMd5(url);
			// 如果这次播放已经曾经播放过， 那么不需要进行activate的验证。
			if (OtherAppUtil.getAudioPlayed().contains(strAudioMd5)) {
				Loge("audioPassChecked", "audioPassChecked_without_tts 已经播报过，继续");
				playAudio(url);
				return 0;
			}

			int iCounter = OtherAppUtil.getAudioCount();

			// Example with a maximum of 5: a counter from 0 to 4 plays, -1 goes to the server
			// check, and 5 or more opens the purchase dialog.
			Loge("audioPassChecked", "audioPassChecked iCounter="+iCounter);
			// 在次数允许范围内，播放语音
			if (iCounter >= 0
					&& iCounter < OtherAppUtil.getMaxaudioplay()) {
				Loge("audioPassChecked", "audioPassChecked_without_tts 在音频文件数允许范围内，继续");
				playAudio(url);
				return 0;
			}

			// trial 已经结束，需要判断是否提示充值了
			
	        if (iCounter == -1) { 
				// 还没有开始activte检查， 进行一次check verify
	        	// 还没有设置音频文件播放数量， 那么有可能是cache出问题了。
				// 需要服务器进行进一步check， 根据check的结果再次进行判断。
	        	
				activateVerifyWithPlay(context, url);
				Loge("audioPassChecked", "audioPassChecked_without_tts iCounter == -1， cache 出問題了， 先去檢查服務器，看看是否可以播放");
				return -1;
	        }
	        else {
				Loge("audioPassChecked", "audioPassChecked_without_tts 用完了，需要购买了");
				createAudioPlayEndDialog_without_tts_continue(context);
				return 1;
			}
		}
		// 不是trial 版本， 可以进行播放。
		else {			
			playAudio(url);
			return 0;
		}
	}

	
	/**
	 * Play gate for a tour item with the same 0, 1 and -1 return codes as the url version; a null
	 * item returns 1. After the played-list check, a counter of -1 starts activateVerifyWithPlay,
	 * and any other value is judged by audio_trial_with_tts, which also handles the TTS free-use
	 * mode.
	 */
	public static int
		audioPassChecked_with_tts(Context context, ITourData iTourDataIn, int currentPlayProgressIn, int PlayMode) {

		Loge("audioPassChecked", "audioPassChecked 进入");

		if (iTourDataIn == null) return 1;

		if (GuideManager.getInstance().getIsSimulator()
				&& GuideManager.getInstance().getIsEnterGuideUI()) {
			createNoPlayOnSimulatorDialog(context);
			return 1;
		} 
		
		if (OtherAppUtil.isTrialApp(context) && OtherAppUtil.getTrialMode() != OtherAppUtil.TRUEVOICEFREEUSE) {
			
            int status =  MyApp.checkNetworkStatus();
            if (status != 1 && status != 2) {
            	createNoNetworkDialog(context);
            	return 1;
            }
            
			Loge("audioPassChecked", "audioPassChecked 进入 2");
			
			String strAudioMd5 = MD5Util.getStringMd5(iTourDataIn.getAudioPath_only());
			
			Loge("audioPassChecked", "audioPassChecked OtherAppUtil.strAudioPlayed="+OtherAppUtil.getAudioPlayed());
			Loge("audioPassChecked", "audioPassChecked strAudioMd5="+strAudioMd5);
			
			// 如果这次播放已经曾经播放过， 那么不需要进行activate的验证。
			if (OtherAppUtil.getAudioPlayed().contains(strAudioMd5)) {
				Log.e("audioPassChecked", "audioPassChecked 已经播报过，继续");
				playAudio(context, iTourDataIn, currentPlayProgressIn, PlayMode);
				return 0;
			}

			int iCounter = OtherAppUtil.getAudioCount();

			Loge("audioPassChecked", "audioPassChecked iCounter="+iCounter);
			
	        if (iCounter == -1) { 
				// 还没有开始activte检查， 进行一次check verify
	        	// 还没有设置音频文件播放数量， 那么有可能是cache出问题了。
				// 需要服务器进行进一步check， 根据check的结果再次进行判断。
	        	
				Loge("audioPassChecked", "audioPassChecked activateVerifyWithPlay");
				activateVerifyWithPlay(context, iTourDataIn, currentPlayProgressIn, PlayMode);
				return -1;
	        }
	        
	        return audio_trial_with_tts(iCounter, context, iTourDataIn, currentPlayProgressIn, PlayMode);
	        
		}
		// 不是trial 版本， 可以进行播放。
		else {			
			playAudio(context, iTourDataIn, currentPlayProgressIn, PlayMode);
			return 0;
		}
	}

	/**
	 * Judges a known counter: a value from 0 to max-1 plays and returns 0. Past the quota in
	 * TTSFREEUSE mode, items with recorded audio get the pay-or-continue dialog unless the
	 * no-reminder box was ticked, and playback starts otherwise. Other modes show the purchase
	 * dialog. Every path past the quota returns 1, including the one that plays.
	 */
	private static int audio_trial_with_tts(int iCounter, Context context, ITourData iTourDataIn, int currentPlayProgressIn, int PlayMode) {
		// 在次数允许范围内，播放语音
		if (iCounter >= 0
				&& iCounter < OtherAppUtil.getMaxaudioplay()) {
			Loge("audioPassChecked", "audio_trial_with_tts 在音频文件数允许范围内，继续");
			playAudio(context, iTourDataIn, currentPlayProgressIn, PlayMode);
			return 0;
		}

		// trial 已经结束，需要判断是否提示充值了
		Loge("audioPassChecked", "audio_trial_with_tts 用完了，需要购买了");

		if (OtherAppUtil.getTrialMode() == OtherAppUtil.TTSFREEUSE) {
	    	// Flag written by the no-remind checkbox in
	    	// createAudioPlayEndDialog_with_tts_continue; it reads false until the user ticks that
	    	// box.
	    	SharedPreferences preReminder = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
			boolean bNoReminder = preReminder.getBoolean("nottsplayreminder", false);
			Loge("audioPassChecked", "audio_trial_with_tts bNoReminder="+bNoReminder);
			if (!bNoReminder) {
				if (iTourDataIn.isAudioFlag()) { 
					createAudioPlayEndDialog_with_tts_continue(context, iTourDataIn, currentPlayProgressIn, PlayMode);
					return 1;
				}
			}
	        
			playAudio(context, iTourDataIn, currentPlayProgressIn, PlayMode);
		}
		else {
			createAudioPlayEndDialog_without_tts_continue(context);
		}
		
		return 1;
	}

	/**
	 * Writes to a log file named after the given tag, so "audioPassChecked" goes to
	 * audioPassChecked.txt; the parameter hides the class TAG.
	 */
	private static void Loge(String TAG, String string) {
		MyApp.saveLog(string, TAG + ".txt");
	}

	/**
	 * Hides only the dialog currently held in dialogPlus; earlier dialogs replaced in that field
	 * are not reached.
	 */
	public static void hideDialog() {
		if (dialogPlus != null) {
			dialogPlus.hide();
		}
		
	}
	
	/**
	 * Shows the trial start notice with the maximum play count formatted into its message; both
	 * buttons only dismiss it.
	 */
	public static void createAudioPlayStartDialog(Context context  				 
			) {
		dialogPlus = new DialogPlus(context);
		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
		String strMsg = OtherAppUtil.getLangStr("txt_msg_audioplay_start");
		strMsg = String.format(strMsg, "" + OtherAppUtil.getMaxaudioplay());
		dialogPlus.setDesc(strMsg);

		dialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr("txt_audioplay_pay"));
		dialogPlus.setNegativeButtonText(OtherAppUtil.getLangStr("txt_audioplay_continue"));
		dialogPlus.setEditTextStatus(false, "");
		dialogPlus.setClose(false);

		dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {

			@Override
			public void onDialogPlusPositiveButtonPress(final DialogPlus dialog) {

				dialog.dismiss();

			}

			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
				dialog.dismiss();

			}

		});
		dialogPlus.show();
	}

	
	
	/**
	 * Shows the quota-exhausted dialog. If a server reply stored a price, the extra line uses the
	 * priced text with price and unit joined, so "6" and "USD" become "6USD"; otherwise it uses
	 * the plain extra text. The pay button opens the Google payment activity on Google builds and
	 * the code-entry dialog elsewhere.
	 */
	public static void createAudioPlayEndDialog_without_tts_continue(final Context context) {
		dialogPlus = new DialogPlus(context);
		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
		String strMsg = OtherAppUtil.getLangStr("txt_msg_audioplay_end");
		dialogPlus.setDesc(strMsg);

		String strMsg2 = OtherAppUtil.getLangStr("txt_msg_audioplay_end_add");
		String strPrice = OtherAppUtil.getProductPrice();
		String strUnit = OtherAppUtil.getProductPriceUnit();
		if (!strPrice.equals("")) {
			strMsg2 = OtherAppUtil.getLangStr("txt_msg_audioplay_end_add_with_price");
			strMsg2 = String.format(strMsg2, strPrice + strUnit);
		}
		dialogPlus.setDesc_add(strMsg2);
		dialogPlus.getDesc_AddTextView().setTextColor(context.getResources().getColor(R.color.dialog_plus_marker_color));

		dialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr("txt_audioplay_payandplay"));
		dialogPlus.setNegativeButtonText(OtherAppUtil.getLangStr("txt_audioplay_tomorrow"));
		dialogPlus.setEditTextStatus(false, "");
		dialogPlus.setClose(false);

		dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {

			@Override
			public void onDialogPlusPositiveButtonPress(final DialogPlus dialog) {

				if (GooglePlayUtil.isGoogleVersion(context)) {
					Intent intent = new Intent(context,
							PayMethodSelectGroupForGoogleActivity.class);
					
					intent.putExtra("phone", "");
					intent.putExtra("strOrderString", "");
					
					context.startActivity(intent);
				}
				else {
					createEnterCodeDialog(context);
				}
				dialog.dismiss();
			}

			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
				dialog.dismiss();
			}

		});
		dialogPlus.show();
	}
	
	/**
	 * Opens the code-entry flow for the current location. App type 1 takes the main tour item's id
	 * and type, and logs and returns when that item is null; other app types use the last known
	 * location from TourDataTool.
	 */
	private static void createEnterCodeDialog(Context context) {
		int iLocationId = -1;
		int iLocationType = -1;
		if (GlobalParam.getCurrentAppType() == 1)
		{
			ITourData iTourData = MyApp.getInstance().getMainTourData("MainFrag gotoTour");
			if (iTourData == null) {
				MyApp.saveLogAbsolute("createEnterCodeDialog main null", "UncaughtExceptionHandler.txt");
				return;
			}
			iLocationId = iTourData.getId();
			iLocationType = iTourData.getTourType();
		}
		else {
			iLocationId = TourDataTool.getLastKnownLocationId();
			iLocationType = TourDataTool.getLastKnownLocationObjectType();
		}
		EnterGuiderUtil enterGuiderUtil = new EnterGuiderUtil(context, iLocationId, iLocationType, -1);
        enterGuiderUtil.createEnterCodeDialog();
	}
	
	/**
	 * Shows the quota-exhausted dialog that still lets playback continue. Either button saves the
	 * no-remind choice when ticked, which makes audio_trial_with_tts skip this dialog afterwards.
	 * Pay opens the payment flow, and the other button starts playback of the item.
	 */
	public static void createAudioPlayEndDialog_with_tts_continue(final Context context, final ITourData iTourDataIn
			, final int currentPlayProgressIn, final int PlayMode) {
		dialogPlus = new DialogPlus(context);
		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
		String strMsg = OtherAppUtil.getLangStr("txt_msg_audioplay_end_tts_continue");
		strMsg = String.format(strMsg, "" + OtherAppUtil.getMaxaudioplay());
		dialogPlus.setDesc(strMsg);
		
		dialogPlus.setCheckText(OtherAppUtil.getLangStr("no_remind"), false);

		dialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr("txt_audioplay_payandplay"));
		dialogPlus.setNegativeButtonText(OtherAppUtil.getLangStr("txt_audioplay_ttsplay"));
		dialogPlus.setEditTextStatus(false, "");
		dialogPlus.setClose(true);

		dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {

			@Override
			public void onDialogPlusPositiveButtonPress(final DialogPlus dialog) {

				if (dialog.getCheck().isChecked()) {
			    	SharedPreferences pre = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
			    	
					SharedPreferences.Editor editor = pre.edit();
					editor.putBoolean("nottsplayreminder", true);
					// commit writes synchronously, so the flag is stored before the payment screen
					// or code dialog opens.
					editor.commit();
				}
				
				if (GooglePlayUtil.isGoogleVersion(context)) {
					Intent intent = new Intent(context,
							PayMethodSelectGroupForGoogleActivity.class);
					
					intent.putExtra("phone", "");
					intent.putExtra("strOrderString", "");
					
					context.startActivity(intent);
				}
				else {
					createEnterCodeDialog(context);
				}

				dialog.dismiss();
			}

			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
				dialog.dismiss();
				
				if (dialog.getCheck().isChecked()) {
			    	SharedPreferences pre = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
			    	
					SharedPreferences.Editor editor = pre.edit();
					editor.putBoolean("nottsplayreminder", true);
					editor.commit();
				}
				playAudio(context, iTourDataIn, currentPlayProgressIn, PlayMode);

			}

		});
		dialogPlus.show();
	}


	/**
	 * Simple notice used by both play gates when the simulator is in the guide screen.
	 */
	public static void createNoPlayOnSimulatorDialog(Context context) {
		DialogPlusUtil
        .createSimpleDialog(context
        		, OtherAppUtil.getLangStr("txt_dialog_title")
        		, OtherAppUtil.getLangStr("txt_no_play_on_simulator"));
		
	}
	
	/**
	 * Shown by both play gates when the network status is neither 1 nor 2.
	 */
	private static void createNoNetworkDialog(Context context) {
		DialogPlusUtil
				.createSimpleDialog(context
						, OtherAppUtil.getLangStr("txt_dialog_title")
						, OtherAppUtil.getLangStr("no_network"));
		
	}
	
	/**
	 * Simple server-error notice built the same way as the other two.
	 */
	private static void createServerErrorDialog(Context context) {
		DialogPlusUtil
				.createSimpleDialog(context
						, OtherAppUtil.getLangStr("txt_dialog_title")
						, OtherAppUtil.getLangStr("txt_msg_server_error"));
		
	}

}
