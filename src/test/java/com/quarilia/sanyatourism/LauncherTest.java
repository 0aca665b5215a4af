/*
 * Exercises ModeSelectActivity's start-up gate in three rounds, each on a newly built activity.
 * The rounds are: cancelling the declaration dialog, confirming it but denying storage, and
 * granting storage but denying location. Every round must finish the launcher. assertWentNowhere
 * drains each intent the launcher started and requires each one to have no component, so any
 * explicit start of another screen fails the test.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.quarilia.sanyatourism.happytour.map.utils.PackageInfos;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	static void assertWentNowhere(ModeSelectActivity launcher) {
		for (Intent i = shadowOf(launcher).getNextStartedActivity(); i != null; i = shadowOf(launcher).getNextStartedActivity()) {
			assertNull(i.getComponent());
		}
	}

	// declining the declaration or a permission ends the launcher without going on
	@Test
	public void decliningTheDeclarationOrAPermissionFinishesTheLauncher() throws Exception {
		// Each result array holds two entries, one result for each permission in a request.
		int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
		int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
		PackageInfos.SetShareADObject(null);
		ModeSelectActivity launcher = Robolectric.buildActivity(ModeSelectActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertTrue(launcher.isFinishing());
		assertWentNowhere(launcher);

		launcher = Robolectric.buildActivity(ModeSelectActivity.class).setup().get();
		// Confirming the declaration leads to the storage request, which uses request code 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		assertEquals(1, shadowOf(launcher).getLastRequestedPermission().requestCode);
		launcher.onRequestPermissionsResult(1, DefinitionAdv.PERMISSIONS_STORAGE, denied);
		assertTrue(launcher.isFinishing());
		assertWentNowhere(launcher);

		launcher = Robolectric.buildActivity(ModeSelectActivity.class).setup().get();
		// This round asserts the storage request straight after setup without clicking confirm, so
		// it relies on the previous round's confirmation being remembered.
		assertEquals(1, shadowOf(launcher).getLastRequestedPermission().requestCode);
		launcher.onRequestPermissionsResult(1, DefinitionAdv.PERMISSIONS_STORAGE, granted);
		// Granting storage is what triggers the location request with code 2, so this check must
		// follow the grant above.
		assertEquals(2, shadowOf(launcher).getLastRequestedPermission().requestCode);
		launcher.onRequestPermissionsResult(2, DefinitionAdv.PERMISSIONS_LOCATION, denied);
		assertTrue(launcher.isFinishing());
		assertWentNowhere(launcher);
	}
}
