/*
 * Builds round scene marker icons from a tour picture on a worker thread and limits how many
 * builds run at once. startTask submits a runnable to the marker pool, and its run registers
 * itself in the shared static maps through addcurrentTask, which admits it, parks it in inDownTask
 * when the slots are full, or refuses a duplicate id. An admitted run scales and rounds the
 * picture, writes marker files composed from asset masks, and broadcasts the tour id. deleteTask
 * then frees the slot and submits the next parked task.
 */
package com.quarilia.sanyatourism.runnable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseArray;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.utils.ImageUtil;

import java.io.File;

public class CreateSceneMarkerRunnable implements Runnable {
	/**
	 * Admitted tasks keyed by tour id; while an id is present, a second task with the same id is
	 * refused.
	 */
	private static SparseArray<CreateMarkerObject> currentTask = new SparseArray<CreateMarkerObject>();
	/**
	 * Parked tasks keyed by tour id; SparseArray keeps keys sorted, so the lowest waiting id is
	 * resumed first, not the earliest parked one.
	 */
	private static SparseArray<CreateMarkerObject> inDownTask = new SparseArray<CreateMarkerObject>();
	/**
	 * Compared with <= in addcurrentTask, so sizes 0 to 4 all pass and up to five tasks can be
	 * admitted.
	 */
	public static final int maxDownTask = 4;
	public static final String Scene_Marker_Image = "img/scene";
	public static final String Scene_Marker_Image_Select = "img/scene_select";
	private final int tourId;
	private final String imagePath;
	private final String savePath;
	private final int spotNum;
	private final int markerType;

	/**
	 * Drops only parked tasks; admitted ones still finish and free their slots through deleteTask.
	 */
	public static synchronized void clearInDownTask() {
		inDownTask.clear();
	}

	/** 开始生成标注图片任务 */
	public static void startTask(int id, String inPath, String outPath,
			int num, int type) {
		// The runnable decides in run whether it may proceed, so submitting never blocks the
		// caller.
		MyApp.getCreateMarkerThreadPool().execute(
				new CreateSceneMarkerRunnable(id, inPath, outPath, num, type));
	}

	/** 删除任务，并启动等待中的下一个任务 */
	public static synchronized void deleteTask(int id) {
		// Reached at the end of every admitted run, whether or not the source image existed, so
		// each slot is released.
		currentTask.remove(id);
		if (inDownTask.size() < 1) {
			return;
		}
		if (inDownTask.size() > 0) {
			// Index 0 holds the lowest key: with ids 7 and 3 parked, id 3 starts first and must
			// pass addcurrentTask again in its own run.
			CreateMarkerObject object = inDownTask.valueAt(0);
			inDownTask.removeAt(0);
			if (object != null) {
				MyApp.getCachedThreadPool().execute(
						new CreateSceneMarkerRunnable(object.id,
								object.imagePath, object.savePath,
								object.spotNum, object.markerType));
			}
		}
	}

	/** 检测并添加当前任务，已满时放入等待队列 */
	public static synchronized boolean addcurrentTask(CreateMarkerObject object) {
		if (object == null) {
			return false;
		}
		// With four admitted, size 4 passes and a fifth is taken; with five, the task is parked.
		// If the size passes but the id is already admitted, false is returned and the task is
		// dropped without parking.
		if (currentTask.size() <= maxDownTask) {
			if (currentTask.get(object.id) == null) {
				currentTask.put(object.id, object);
				return true;
			}
		} else {
			addinDownTask(object);
		}
		return false;
	}

	/** 添加到等待队列 */
	public static boolean addinDownTask(CreateMarkerObject object) {
		if (object == null) {
			return false;
		}
		if (inDownTask.get(object.id) == null) {
			inDownTask.put(object.id, object);
			return true;
		}
		return false;
	}

	public CreateSceneMarkerRunnable(int id, String inPath, String outPath,
			int num, int type) {
		tourId = id;
		imagePath = inPath;
		savePath = outPath;
		spotNum = num;
		markerType = type;
	}

	@Override
	public void run() {
		CreateMarkerObject object = new CreateMarkerObject();
		object.id = tourId;
		object.imagePath = imagePath;
		object.spotNum = spotNum;
		object.savePath = savePath;
		object.markerType = markerType;
		// False covers null, duplicate and parked tasks; none of them hold a slot, so run exits
		// without calling deleteTask.
		if (!addcurrentTask(object)) {
			return;
		}
		Log.e("newTest4", "开始生成景区标注图片:" + imagePath + " " + savePath
				+ "  markerType " + markerType);
		if (new File(imagePath).exists()) {
			createSceneMarkerImage(imagePath, savePath, spotNum);
			// Sent even when decoding failed inside createSceneMarkerImage and no file was
			// written.
			Intent intent = new Intent("Tour_Create_Spot_Market_Icon");
			intent.putExtra("Tour_Create_Spot_Market_Icon_ID", tourId);
			MyApp.getInstance().sendBroadcast(intent);
		} else {
			Log.e("newTest4", "imagePath 不存在 " + imagePath);
		}
		deleteTask(tourId);
	}

	/**
	 * Outputs that already exist are left untouched, so a rerun only fills in missing files.
	 */
	private void createSceneMarkerImage(String strSceneImgFullPath,
			String strModeImgFullPath, int nSeqNum) {
		Bitmap bmpCircleScene = null;
		Bitmap sceneImg = null;
		if (!new File(strSceneImgFullPath).exists()) {
			return;
		}
		try {
			// An undecodable file yields null, which skips the whole block below, so nothing is
			// written.
			sceneImg = BitmapFactory.decodeFile(strSceneImgFullPath);
		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
			return;
		}

		if (sceneImg != null) {
			Log.e("newTest2",
					"createModeImage ："
							+ sceneImg.getWidth() + "," + sceneImg.getHeight());
			// Any other size, larger or smaller, is scaled to 146 by 146 before rounding.
			if (sceneImg.getWidth() != 146 || sceneImg.getHeight() != 146) {
				Log.e("newTest2",
						"createModeImage 大图进行缩放："
								+ sceneImg.getWidth() + ","
								+ sceneImg.getHeight());
				Bitmap bitmap = ImageUtil.zoomImg(sceneImg, 146, 146);
				// The identity check keeps the bitmap alive when zoomImg hands back its own input.
				if (sceneImg != null && bitmap != sceneImg
						&& !sceneImg.isRecycled()) {
					sceneImg.recycle();
					sceneImg = null;
				}

				sceneImg = bitmap;
			} else {
				Log.e("newTest3", "createModeImage 跳过缩放 ");
			}

			bmpCircleScene = ImageUtil.toRoundBitmap(sceneImg);
			// Type 0 writes six files: the plain marker at the save path, the selected marker at
			// path_s, and path_s_0 to path_s_3; any other type writes one selected-style file at
			// the save path.
			if (markerType == 0) {
				String strSelectPathTmp = null;
				String strImgPlay = null;
				Bitmap bmpMask = null;

				if (!new File(strModeImgFullPath).exists()) {
					bmpMask = ImageUtil.getImageForAssets(Scene_Marker_Image);
					if (bmpMask != null) {
						ImageUtil.createModeImage(bmpMask, bmpCircleScene,
								strModeImgFullPath, nSeqNum, false,
								"img/60.png");
					}
				}
				// Reassigning the parameter makes later names build on it, so "x" gives "x_s" and
				// then "x_s_0".
				strModeImgFullPath = strModeImgFullPath + "_s";
				// The four variants are made only when "_s" itself is missing, so if it exists,
				// missing _s_n files are not rebuilt.
				if (!new File(strModeImgFullPath).exists()) {
					bmpMask = ImageUtil
							.getImageForAssets(Scene_Marker_Image_Select);
					if (bmpMask != null) {

						ImageUtil.createModeImage(bmpMask, bmpCircleScene,
								strModeImgFullPath, nSeqNum, true,
								"img/60.png");

						// 用 img/600.png~img/603.png 生成 _s_0~_s_3 选中图
						for (int nIdx = 0; nIdx < 4; nIdx++) {
							bmpMask = ImageUtil
									.getImageForAssets(Scene_Marker_Image_Select);
							strSelectPathTmp = strModeImgFullPath + "_" + nIdx;
							strImgPlay = "img/60" + nIdx
									+ ".png";
							MyApp.saveLog("scene createMarkerImage strSelectPathTmp= "
									+ strSelectPathTmp, "createMarkerImage.log");
							MyApp.saveLog("scene createMarkerImage strImgPlay= "
									+ strImgPlay, "createMarkerImage.log");

							ImageUtil.createModeImage(bmpMask, bmpCircleScene,
									strSelectPathTmp, nSeqNum, true, strImgPlay);
						}
					}
				}
			} else {
				if (!new File(strModeImgFullPath).exists()) {
					Bitmap bmpMask = ImageUtil
							.getImageForAssets(Scene_Marker_Image_Select);
					if (bmpMask != null) {
						ImageUtil.createModeImage(bmpMask, bmpCircleScene,
								strModeImgFullPath, nSeqNum, true,
								"img/60.png");
					}
				}
			}

			// Both bitmaps are recycled only after every file is written, since each
			// createModeImage call reuses bmpCircleScene.
			if (bmpCircleScene != null && !bmpCircleScene.isRecycled()) {
				bmpCircleScene.recycle();
				bmpCircleScene = null;
			}
			if (sceneImg != null && !sceneImg.isRecycled()) {
				sceneImg.recycle();
				sceneImg = null;
			}
		}
		return;
	}
}
