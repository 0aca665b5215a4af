/*
 * Static audio helpers that read a local file's length in whole seconds, format seconds as
 * zero-padded minutes:seconds, and check the assets root for audio.zip.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

public class AudioUtil {
    public static int getAudioDuration(String strFilePath) {
        int duration = 0;
        MediaPlayer mp = null;
        try {
            // A null path, a missing file or any failure leaves the result at zero.
            if (strFilePath != null && (new File(strFilePath)).exists()) {
                mp = new MediaPlayer();
                mp.setDataSource(strFilePath);
                mp.prepare();
                duration = mp.getDuration();
                mp.reset();
                // Milliseconds are truncated, so 2999 ms becomes 2.
                duration /= 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path once a player exists.
            if (mp != null) {
                mp.release();
            }
        }
        return duration;
    }

    public static String getDurationFormat(int iSeconds) {
        String strDuration = "";
        // Zero and negative input give 00:00.
        if (iSeconds < 1) {
            return "00:00";
        }
        try {
            // 125 seconds gives 2 and 5, formatted as 02:05; minutes are uncapped, so 6000 gives
            // 100:00.
            int iMinutes = iSeconds / 60;
            int iRemained = iSeconds % 60;
            if (iMinutes > 9) {
                strDuration = iMinutes + ":";
            } else {
                strDuration = "0" + iMinutes + ":";
            }
            if (iRemained > 9) {
                strDuration += iRemained;
            } else {
                strDuration += "0" + iRemained;
            }
        } catch (Exception e) {
            strDuration = "";
            e.printStackTrace();
        }
        return strDuration;
    }

    public static boolean checkAudio_zipExist(Context context){
        boolean bExist=false;
        try {
            String[] list = context.getAssets().list("");

            // The loop keeps going after a match, printing every name; an IOException leaves
            // false.
            for (int i=0;i<list.length;i++) {
                String filename=list[i];
                if(filename.equals("audio.zip")){
                    bExist=true;
                }
                System.out.println(filename);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bExist;
    }

}
