/*
 * Holds one tour's download record and derives its overall state from two parts, data and audio.
 * Each part has a flag saying whether it belongs to the download and a status of 0, 1 or 2. The
 * four methods all branch the same way: both parts, data only, audio only, or neither.
 */
package com.quarilia.sanyatourism.total.download;

import android.util.Log;

public class DownloadDataBaseObject {

    public int tour_id;
    public int tour_type;
    public String tour_name;
    public long download_time;
    public int sort_id;

    public long dataDownloadLength;
    public long audioDownloadLength;
    // status: 0 finished, 1 downloading, 2 paused
    public int dataDownloadStatus;
    public int audioDownloadStatus;

    public boolean isDownloadData = false;
    public boolean isDownloadAudio = false;

    /**
     * With both parts, one paused part makes the whole record paused; a record with neither part
     * is never paused.
     */
    public boolean isPause() {
        boolean is;
        if (isDownloadData && isDownloadAudio) {
            is = dataDownloadStatus == 2 || audioDownloadStatus == 2;
        } else if (isDownloadData) {
            is = dataDownloadStatus == 2;

        } else if (isDownloadAudio) {
            is = audioDownloadStatus == 2;

        } else {
            is = false;
        }

        return is;
    }

    /**
     * With both parts, both statuses become 2 together; with neither flag set, nothing changes.
     */
    public void setPause() {
        if (isDownloadData && isDownloadAudio) {

            if (dataDownloadStatus != 2 || audioDownloadStatus != 2) {
                dataDownloadStatus = 2;
                audioDownloadStatus = 2;
            }

        } else if (isDownloadData) {
            dataDownloadStatus = 2;

        } else if (isDownloadAudio) {
            audioDownloadStatus = 2;
        }
        Log.e("zhouxi", "query" + isDownloadData + "," + isDownloadAudio + "," + audioDownloadStatus + "," + dataDownloadStatus);
    }

    /**
     * With both parts it resumes only if at least one part is paused, then sets both to 1: data 0
     * and audio 2 become 1 and 1.
     */
    public void setRusume() {
        if (isDownloadData && isDownloadAudio) {
            if (dataDownloadStatus != 2 && audioDownloadStatus != 2) {
                return;
            }

            dataDownloadStatus = 1;
            audioDownloadStatus = 1;

        } else if (isDownloadData) {
            dataDownloadStatus = 1;

        } else if (isDownloadAudio) {
            audioDownloadStatus = 1;
        }
    }

    /**
     * Every included part must be 0; with neither flag set the last branch returns false.
     */
    public boolean isDownload() {
        Log.e("zhouxi", "isDownloadAudio:" + isDownloadAudio + audioDownloadStatus + ",isDownloadData:" + isDownloadData + dataDownloadStatus);
        boolean is = true;
        if (isDownloadAudio && isDownloadData) {
            if (dataDownloadStatus != 0 || audioDownloadStatus != 0) {
                is = false;
            }
        } else if (isDownloadAudio) {
            if (audioDownloadStatus != 0) {
                is = false;
            }
        } else {
            if (!isDownloadData || dataDownloadStatus != 0) {
                is = false;
            }
        }

        Log.e("zhouxi", "query:" + is);
        return is;
    }
}
