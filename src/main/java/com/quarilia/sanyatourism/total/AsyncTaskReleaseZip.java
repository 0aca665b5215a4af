/*
 * Unpacks bundled content archives on a background thread when they are not yet in place. The
 * audio archive is extracted into AUDIOTOUR_PATH whenever TourDataTool reports the app's audio
 * data incomplete. The data and speaker archives are extracted only while the INSTALLED_FILE
 * marker is absent. The marker is written only if both of those extractions succeed, so a failed
 * run is retried next time. The params are ignored and the result is always true.
 */
package com.quarilia.sanyatourism.total;

import android.os.AsyncTask;
import android.util.Log;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DebugTool;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.ZipUtil_data_custom;

public class AsyncTaskReleaseZip extends AsyncTask<Object, Object, Object> {

    @Override
    protected Object doInBackground(Object[] params) {
        String logFileName = "ReleaseContentTask.log";
        MyApp.saveLog("ReleaseContentTask started ", logFileName);

        //解压缩音频，如果有必要的话
        if(!TourDataTool.isThisAppAudioDataComplete()){
            String audio_file = DefinitionAdv.DATA_EMBED_PACK_AUDIO;
            String audio_dest = DefinitionAdv.AUDIOTOUR_PATH;
            try{
                // A failure here is only logged and does not affect the marker set below.
                ZipUtil_data_custom.unZipFilesOnly(audio_dest, audio_file, "");
                DebugTool.getElapseTime("doInBackground end");
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        //检查data是否已经被解压缩，INSTALLED_FILE标记着是否完成一次解压缩
        if(!FileUtil.fileExist(DefinitionAdv.INSTALLED_FILE)){
            Log.e("ReleaseContentTask", " 处理  data.zip start");
            String assetsPath = DefinitionAdv.DATA_EMBED_PACK;
            String targetTourPath = DefinitionAdv.AUDIOTOUR_PATH;
            // Starts true; either failing extraction below clears it, so the marker means both
            // archives were unpacked.
            boolean extracted = true;
            try{
                ZipUtil_data_custom.unZipFilesOnly(targetTourPath, assetsPath, "data");
            }catch(Exception e){
                extracted = false;
                e.printStackTrace();
            }

            //解压讲解员音频
            String speaker_file = DefinitionAdv.DATA_EMBED_PACK_SPEAKER;
            String speaker_dest = DefinitionAdv.getAudioPath();
            try{
                ZipUtil_data_custom.unZipFilesOnly(speaker_dest, speaker_file, "");

            }catch(Exception e){
                extracted = false;
                e.printStackTrace();
            }

            //解压完毕，标记一次，下次就不会再次解压了。
            try {
                // Without the marker every later run would unpack both archives again; leaving it
                // unwritten after a failure makes the next run retry.
                if (extracted) {
                    FileUtil.createFile(DefinitionAdv.INSTALLED_FILE, "installation done");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return true;
    }

}
