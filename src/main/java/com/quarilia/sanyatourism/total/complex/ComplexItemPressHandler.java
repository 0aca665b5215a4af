/*
 * Routes presses on complex list items to actions. processPress looks up the pressed ComplexObject
 * in the adapter's list by position and switches on the press type. Source-spot, all and play
 * presses open an activity, while zan and comment presses show a short Toast. Any other press type
 * does nothing.
 */
package com.quarilia.sanyatourism.total.complex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.quarilia.sanyatourism.data.ComplexObject;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.guidedevice.ApplyConfigClass;
import com.quarilia.sanyatourism.total.DetailActivity;

public class ComplexItemPressHandler {


    /**
     * position indexes straight into the adapter's list, so it must be in range or get throws
     * IndexOutOfBoundsException. The three open-activity cases fall through to one call, which
     * receives pressType so it can tell them apart.
     */
    public static void processPress(ComplexItemAdapter complexItemAdapter, int position, Context context, int pressType) {
        ComplexObject complexObject = complexItemAdapter.getComplexObjectList().get(position);
        switch (pressType) {
            case ComplexItemAdapter.PRESS_ITEM_SOURCE_SPOT:
            case ComplexItemAdapter.PRESS_ITEM_ALL:
            case ComplexItemAdapter.PRESS_ITEM_PLAY:
                processOpenActivity(context, complexObject, pressType);
                break;
            case ComplexItemAdapter.PRESS_ITEM_ZAN:
                processZan(complexItemAdapter, context, complexObject);
                break;
            case ComplexItemAdapter.PRESS_ITEM_COMMENT:
                processOpenComments(context, complexObject);
                break;
        }
    }

    //处理打开评论
    private static void processOpenComments(Context context, ComplexObject complexObject) {
        Toast.makeText(context, "ll_comments", Toast.LENGTH_SHORT).show();
    }


    //处理跳转到景点
    private static void processOpenActivity(Context context, ComplexObject complexObject, int pressType) {
        // Only a source-spot press opens a single spot; all and play presses go on to
        // ComplexDetailActivity with pressType passed along.
        if (pressType == ComplexItemAdapter.PRESS_ITEM_SOURCE_SPOT) {
            //跳转查看景点。
            startSpotDetailActivity(context, complexObject);
            return;
        }

        //跳转到复合景点页面
        ComplexDetailActivity.startComplexDetailActivity(context, complexObject, pressType);
    }

    //启动景点
    private static void startSpotDetailActivity(Context context, ComplexObject complexObject) {
        // The spot is looked up in the tour data cache by the object's tour id; when that returns
        // null no activity starts and the press is silently ignored.
        ITourData iTourData = TourDataTool.getTourDataCacheForId(complexObject.getTourId());
        if (iTourData != null) {
            Class<?> toClass = DetailActivity.class;
            toClass = ApplyConfigClass.getTrueClassWithConfig(toClass);
            //有改变类的可能要处理。
            Intent intent = new Intent(context, toClass);
            Bundle bundle = new Bundle();
            // The four extras go under the keys id, type, name and image, which the receiving
            // activity must read with the same keys and value types.
            bundle.putInt("id", iTourData.getId());
            bundle.putInt("type", iTourData.getTourType());
            bundle.putString("name", iTourData.getTourName());
            bundle.putString("image", iTourData.getThumbName());

            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    //处理点赞
    private static void processZan(ComplexItemAdapter complexItemAdapter, Context context, ComplexObject complexObject) {
        Toast.makeText(context, "处理赞", Toast.LENGTH_SHORT).show();
    }


}
