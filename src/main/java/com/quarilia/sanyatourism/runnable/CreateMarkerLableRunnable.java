/*
 * Renders tour titles into label image files on the label thread pool and broadcasts each new
 * file's tour id. Two static SparseArrays coordinate all instances: currentTask caps concurrent
 * rendering and inDownTask holds the overflow. run registers itself and draws only if the file is
 * missing and the title is non-empty. deleteTask then frees its slot and starts the next backlog
 * entry.
 */
package com.quarilia.sanyatourism.runnable;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.util.SparseArray;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.utils.OtherUtil;
import com.quarilia.sanyatourism.happytour.utils.TextLabelUtil;

import java.io.File;
import java.util.TimerTask;

public class CreateMarkerLableRunnable implements Runnable {
    public static final String Audio_Marker_Image = "img/audio";
    private static SparseArray<CreateMarkerObject> currentTask = new SparseArray<CreateMarkerObject>();
    /**
     * Backlog of labels refused by addcurrentTask, drained by deleteTask and the timer task.
     */
    private static SparseArray<CreateMarkerObject> inDownTask = new SparseArray<CreateMarkerObject>();

    public static final int maxDownTask = 1;

    /**
     * Queued entries are dropped and render only if startTask is called again.
     */
    public static void clearInDownTask() {
        inDownTask.clear();
    }

    public static void startTask(int tourId, String title, String savePath, boolean isAudio) {
        MyApp.getCreateMarkerLabelThreadPool().execute(
                new CreateMarkerLableRunnable(tourId, title, savePath, isAudio));
    }

    public static void deleteTask(int id) {
        Log.e("newTest6", "\u751f\u6210\u540d\u5b57 \u6807\u6ce8\u5220\u9664\u4efb\u52a1:" + id);
        currentTask.remove(id);

        if (inDownTask.size() < 1)
            return;

        // SparseArray keeps keys sorted, so index 0 is the lowest tour id; the backlog drains in
        // id order, one entry per finished task.
        CreateMarkerObject cmo = inDownTask.valueAt(0);
        inDownTask.removeAt(0);
        if (cmo != null)
            MyApp.getCreateMarkerLabelThreadPool().execute(
                    new CreateMarkerLableRunnable(cmo.id, cmo.title, cmo.savePath, cmo.isAudio));
    }

    public static boolean addcurrentTask(CreateMarkerObject co) {
        if (co == null)
            return false;
        // Admits while at most maxDownTask entries are present, so up to two run at once: sizes 0
        // and 1 admit, and size 2 sends the object to the backlog. A duplicate id with room
        // returns false without queueing.
        if (currentTask.size() <= maxDownTask) {
            if (currentTask.get(co.id) == null) {
                currentTask.put(co.id, co);
                return true;
            }
        } else {
            addinDownTask(co);
        }
        return false;
    }

    public static boolean addinDownTask(CreateMarkerObject co) {
        if (co == null)
            return false;
        if (inDownTask.get(co.id) == null) {
            inDownTask.put(co.id, co);
            return true;
        }
        return false;
    }

    private final int tourId;
    private final String title;
    private final boolean isAudio;
    private final String savePath;

    public CreateMarkerLableRunnable(int tourId, String title, String savePath, boolean isAudio) {
        this.tourId = tourId;
        this.title = title;
        this.isAudio = isAudio;
        this.savePath = savePath;
    }

    @Override
    public void run() {
        CreateMarkerObject imo = new CreateMarkerObject();
        imo.id = tourId;
        imo.title = title;
        imo.isAudio = isAudio;
        imo.savePath = savePath;
        // False means the label is either a duplicate or backlogged; a backlogged one runs again
        // later from deleteTask or the timer task.
        if (!addcurrentTask(imo))
            return;
        // An existing file skips drawing and the broadcast but still frees the slot below.
        if (!new File(savePath).exists()) {
            if (title.length() > 0) {
                // The later setColor and setTextSize calls win, giving #525152 text at size 35
                // with a white shadow.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
                paint.setColor(Color.GRAY); // 设置为灰色
                paint.setTextSize(35);// 设置字体大小
                paint.setColor(Color.parseColor("#525152")); // 设置为灰色
                paint.setTextSize(35);// 设置字体大小
                paint.setFakeBoldText(false); // 设置是否为粗体文字
                paint.setAntiAlias(true); // 设置画笔的锯齿效果
                paint.setDither(true); // 防抖动

                // shadowLayer(float radius, float dx, float dy, int shadowColor)是设置文字的阴影效果 （public ）
                // 当radius值设置为非0的float时，将为阴影设置模糊效果。 dx和dy参数值设置阴影与文字的偏移量。shadowColor参数值用于设置阴影的颜色
                paint.setShadowLayer(5, 10, 10, Color.WHITE);

                if (OtherUtil.isChinese2(title)) {
                    String[] s = OtherUtil.spiltWordsChinese(title, 7);
                    // An empty second part draws the whole title as one line; otherwise the two
                    // parts are drawn separately, split at 7 for Chinese and 15 otherwise.
                    if (s[1].length() == 0)
                        TextLabelUtil.createTextImageFile(savePath, title, paint, isAudio, 10, 6);
                    else
                        TextLabelUtil.createTextImageFile(savePath, s[0], s[1], paint, isAudio, 10,
                                6, 0);
                } else {
                    String[] s = OtherUtil.spiltWordsEnglish(title, 15);
                    if (s[1].length() == 0)
                        TextLabelUtil.createTextImageFile(savePath, title, paint, isAudio, 10, 6);
                    else
                        TextLabelUtil.createTextImageFile(savePath, s[0], s[1], paint, isAudio, 10,
                                6, 0);
                }
                Intent intent = new Intent("Tour_Create_Market_Label_Icon");
                intent.putExtra("Tour_Create_Spot_Market_Icon_ID", tourId);
                MyApp.getInstance().sendBroadcast(intent);
            }
        }
        deleteTask(tourId);
    }

    /**
     * Each run starts the lowest-id backlog entry on a new plain thread instead of the label pool;
     * that runnable still passes through addcurrentTask and may return to the backlog.
     */
    static TimerTask task = new TimerTask() {
        public void run() {
            if (inDownTask.size() > 0) {
                CreateMarkerObject cmo = inDownTask.valueAt(0);
                inDownTask.removeAt(0);
                if (cmo != null)
                    new Thread(new CreateMarkerLableRunnable(cmo.id, cmo.title, cmo.savePath,
                            cmo.isAudio)).start();
            }
        }
    };
}
