package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.total.download.DownloadActivity;
import com.quarilia.sanyatourism.total.download.SelectSubDownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	// the detail page's download opens the downloads; this build ships its packages, so the package screen lists them with nothing to download
	@Test
	public void shippedPackagesLeaveNothingToDownload() throws Exception {
		AppWalk.startServer();
		Activity detail = AccountTest.detail(AppWalk.toMainScreen(), "亚龙湾");
		detail.findViewById(R.id.dt_tv_download).performClick();
		Activity downloads = AppWalk.next(detail, 2);
		assertTrue(downloads instanceof DownloadActivity);
		// the screen the download list's hidden "I want to download" button starts, with its extras
		Intent pick = new Intent(downloads, SelectSubDownloadActivity.class).putExtras(downloads.getIntent().getExtras());
		Activity select = Robolectric.buildActivity(SelectSubDownloadActivity.class, pick).setup().get();
		AppWalk.idle(1);
		AppWalk.show(select);
		List<String> shown = AppWalk.texts(select.getWindow().getDecorView());
		// The package is listed, but no download label is shown, since this build ships the
		// package.
		assertTrue(shown.toString(), shown.contains("三亚-亚龙湾") && !shown.contains(OtherAppUtil.getLangStr("txt_download")));
	}

	// an object whose data is missing is fetched on demand (DataDownloadRunnable), unzipped and loaded
	@Test
	public void missingObjectDataIsDownloadedOnDemand() throws Exception {
		AppWalk.startServer();
		AppWalk.toMainScreen();
		File index = new File(DefinitionAdv.AUDIOTOUR_PATH + "s/30102/index.xml");
		// Deleting the index makes the object's data missing. The assertion fails if the file was
		// already absent.
		assertTrue(index.delete());
		final List<ITourData> loaded = new ArrayList<ITourData>();
		TourDataTool.loadNetworkTourData(30102, 2, new TourDataTool.onTourDataLoadListener() {
			@Override
			public void Success(ITourData tData) {
				loaded.add(tData);
			}

			@Override
			public void Failure() {
			}
		});
		AppWalk.idle(3);
		assertTrue(index.exists());
		// get(0) throws if Success was never called, because Failure records nothing.
		assertEquals("天涯海角", loaded.get(0).getTourName());
	}
}
