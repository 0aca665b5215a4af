package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;

import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.pay.PayMethodActivity;
import com.quarilia.sanyatourism.total.widget.DialogPlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

	// the buy button opens the code dialog; the licence server rejects the code, the purchase screen gets no products
	@Test
	public void enteredCodeIsRejectedAndTheAppStaysInTrial() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		// The idle lets the start-up licence check finish before the trial state is read.
		AppWalk.idle(3);
		assertTrue(OtherAppUtil.isTrialApp(main));
		main.findViewById(R.id.ll_buy).performClick();
		DialogPlus code = (DialogPlus) ShadowDialog.getLatestDialog();
		code.getInput().setText("SANYA2026");
		code.getPositiveButton().performClick();
		AppWalk.idle(2);
		// The rejection is shown inside the code dialog, which stays open.
		assertEquals(OtherAppUtil.getLangStr("txt_code_wrong"), code.getDescTextView().getText().toString());
		AppWalk.show(main);
		assertTrue(OtherAppUtil.isTrialApp(main));
		// The negative button leads on to the purchase screen.
		code.getNegativeButton().performClick();
		Activity pay = AppWalk.next(main, 2);
		assertTrue(pay instanceof PayMethodActivity);
		AppWalk.idle(2);
		DialogPlus wait = (DialogPlus) ShadowDialog.getLatestDialog();
		// Without products, the wait dialog ends on the server error text.
		assertEquals(OtherAppUtil.getLangStr("server_error"), wait.getDescTextView().getText().toString());
		assertTrue(OtherAppUtil.isTrialApp(pay));
	}

	// Alipay (the nearest point: the purchase screen with an order, as PayMethodActivity reads it): a cancelled payment grants nothing, a paid one is refused by the order verification
	@Test
	public void alipayCancelledOrRefusedGrantsNothing() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		Intent order = new Intent(main, PayMethodActivity.class).putExtra("phone", "13800000000");
		// biz_content is URL-encoded JSON holding total_amount and subject, the fields the
		// purchase screen reads from the order.
		order.putExtra("strOrderString", "app_id=1&biz_content=" + URLEncoder.encode("{\"total_amount\":\"30.00\",\"subject\":\"三亚\"}", "UTF-8") + "&sign=x");
		Activity pay = Robolectric.buildActivity(PayMethodActivity.class, order).setup().get();
		AppWalk.idle(1);
		RecyclerView methods = (RecyclerView) pay.findViewById(R.id.rvpaymethod);
		// Position 0 is the Alipay method.
		methods.findViewHolderForAdapterPosition(0).itemView.performClick();
		AppWalk.idle(2);
		// With no test result set, the payment comes back as failed.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(OtherAppUtil.isTrialApp(pay));
		Map<String, String> paid = new HashMap<String, String>();
		paid.put("resultStatus", "9000");
		paid.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}");
		// This is a paid result: status 9000 and code 10000. It is still refused, because the
		// order verification fails.
		PayTask.setTestResult(paid);
		methods.findViewHolderForAdapterPosition(0).itemView.performClick();
		AppWalk.idle(3);
		// The test result is reset before the asserts, so a failing assert cannot leave it set for
		// later tests.
		PayTask.setTestResult(null);
		assertEquals(OtherAppUtil.getLangStr("press_vaild_code"), ShadowToast.getTextOfLatestToast());
		assertTrue(OtherAppUtil.isTrialApp(pay));
	}

	// trial rules: the refused start-up check leaves no key; an expiry under another device's key or past its date stays trial; past maxaudioplay clips stop
	@Test
	public void trialRulesHold() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		AppWalk.idle(3);
		SharedPreferences info = main.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		// The refused start-up check leaves no key and an expiry of -1.
		assertEquals("", info.getString("localkey", ""));
		assertEquals(-1, OtherAppUtil.getExpiredDate());
		// 30 * 86400000L is 2,592,000,000 ms, or 30 days. The L is needed because this exceeds
		// int's 2,147,483,647.
		info.edit().putString("localkey", "a-key-of-another-device").putLong("expireddate", System.currentTimeMillis() + 30 * 86400000L).commit();
		assertTrue(OtherAppUtil.isTrialApp(main));
		// This is the device's own key, but the date is one day past.
		info.edit().putString("localkey", OtherAppUtil.getVeryfyKey(main)).putLong("expireddate", System.currentTimeMillis() - 86400000L).commit();
		assertTrue(OtherAppUtil.isTrialApp(main));
		// audiocount equal to maxaudioplay is still playable. Only one above it stops playback.
		info.edit().putInt("audiocount", OtherAppUtil.getMaxaudioplay()).commit();
		assertTrue(OtherAppUtil.isAudioPlayable());
		info.edit().putInt("audiocount", OtherAppUtil.getMaxaudioplay() + 1).commit();
		assertFalse(OtherAppUtil.isAudioPlayable());
	}
}
