/*
 * A layout that shows a spinner over a PhotoView while a background task runs. The task downloads
 * the large image if the local file is missing, decodes it at screen width and then hides the
 * spinner.
 */
package com.quarilia.sanyatourism.happytour.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quarilia.sanyatourism.data.DataDownTool;
import com.quarilia.sanyatourism.happytour.GalleryWidget.ResourcesObject;
import com.quarilia.sanyatourism.happytour.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地没有大图时先下载，带加载进度的可缩放图片
 */
public class UrlTouchImageView extends RelativeLayout {

	/**
	 * Static, so it holds the pending tasks of every instance, and cancelTask cancels all of them
	 * at once.
	 */
	private static List<LoadTask> taskList = new ArrayList<LoadTask>();

	private PhotoView mImageView;
	private ProgressBar mProgressBar;

	public UrlTouchImageView(Context context) {
		super(context);
		mImageView = new PhotoView(context);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mProgressBar = new ProgressBar(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		addView(mProgressBar, params);
	}

	//退出时取消所有加载
	public static void cancelTask() {
		for (LoadTask task : taskList) {
			// A cancelled AsyncTask skips onPostExecute, so these tasks are not removed one by
			// one; the list is cleared instead.
			task.cancel(true);
		}
		taskList.clear();
	}

	public void setResources(ResourcesObject resources) {
		LoadTask task = new LoadTask(resources);
		taskList.add(task);
		// Each call starts a new task, so calling it twice loads the image twice.
		task.execute();
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private ResourcesObject resources;

		LoadTask(ResourcesObject resources) {
			this.resources = resources;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			if (!new File(resources.largeLocalPath).exists()) {
				// A failed download is not reported; decoding then goes ahead on whatever is at
				// the path.
				DataDownTool.startDown(resources.downUrl, resources.largeLocalPath);
			}
			return ImageUtil.getBitmapFromLargeWidth(resources.largeLocalPath, getResources().getDisplayMetrics().widthPixels);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			taskList.remove(this);
			mProgressBar.setVisibility(GONE);
			// The spinner is hidden even when decoding returned null, which leaves the page blank.
			if (bitmap != null) {
				mImageView.setImageBitmap(bitmap);
			}
		}
	}
}
