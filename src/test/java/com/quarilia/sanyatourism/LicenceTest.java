package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.pay.PayMethodActivity;
import com.quarilia.sanyatourism.total.widget.DialogPlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

	// J18: the buy button opens the code dialog; the licence server rejects the code, the purchase screen gets no products
	@Test
	public void enteredCodeIsRejectedAndTheAppStaysInTrial() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		AppWalk.idle(3);
		assertTrue(OtherAppUtil.isTrialApp(main));
		main.findViewById(R.id.ll_buy).performClick();
		DialogPlus code = (DialogPlus) ShadowDialog.getLatestDialog();
		code.getInput().setText("SANYA2026");
		code.getPositiveButton().performClick();
		AppWalk.idle(2);
		assertEquals(OtherAppUtil.getLangStr("txt_code_wrong"), code.getDescTextView().getText().toString());
		assertTrue(OtherAppUtil.isTrialApp(main));
		code.getNegativeButton().performClick();
		Activity pay = AppWalk.next(main, 2);
		assertTrue(pay instanceof PayMethodActivity);
		AppWalk.idle(2);
		DialogPlus wait = (DialogPlus) ShadowDialog.getLatestDialog();
		assertEquals(OtherAppUtil.getLangStr("server_error"), wait.getDescTextView().getText().toString());
		assertTrue(OtherAppUtil.isTrialApp(pay));
	}
}
