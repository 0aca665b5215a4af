/*
 * Gallery activities close with a fade-out and no enter animation.
 */
package com.quarilia.sanyatourism.happytour.GalleryWidget;

import com.quarilia.sanyatourism.BaseActivity;

public class BaseImgActivity extends BaseActivity {

	@Override
	protected void exitActivityAnimation() {
		overridePendingTransition(0, android.R.anim.fade_out);
	}
}
