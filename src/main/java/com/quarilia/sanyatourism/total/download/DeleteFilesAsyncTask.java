/*
 * Deletes the downloaded files for one city, scene or spot in the background while a modal
 * progress dialog is shown, then notifies a listener. The constructor builds the dialog;
 * onPreExecute shows it, doInBackground works out the folder from the id and type and removes it
 * along with the stored audio data, and onPostExecute calls the listener and then dismisses the
 * dialog.
 */
package com.quarilia.sanyatourism.total.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;

import java.io.File;

public class DeleteFilesAsyncTask extends AsyncTask<Void, Integer, Void> {

    private ProgressDialog progressDialog;
    private int id;
    private int type;
    private String path;

    private OnDeleteFileFinish onDeleteFileFinish;

    public DeleteFilesAsyncTask(Context context, int id, int type, OnDeleteFileFinish onDeleteFileFinish) {
        this.onDeleteFileFinish = onDeleteFileFinish;
        // The dialog cannot be cancelled by back or by an outside tap, so it stays up until
        // onPostExecute dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setMessage(OtherAppUtil.getLangStr("delete_data_now"));
        this.id = id;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!isCancelled()) {
            // Type 0 is a city, 2 a scene and 3 a spot; any other type leaves path null, so no
            // files are deleted but the audio data is still removed.
            if (type == 0) {
                path = DefinitionAdv.getCityPath(id);
            } else if (type == 2) {
                path = DefinitionAdv.getScenePath(id);
            } else if (type == 3) {
                path = DefinitionAdv.getSpotPath(String.valueOf(id));
            }
            if (path != null) {
                // Any exception, such as listFiles returning null for a missing folder, is
                // swallowed so that removeAudioData still runs.
                try {
                    File file = new File(path);
                    deleteFiles(file);
                    file.delete();
                } catch (Exception e) {

                }
            }
            TourDataTool.removeAudioData(id, type);

        }

        return null;
    }

    /**
     * Recursively deletes only regular files; folders are left in place, which is why the caller
     * deletes the root afterwards.
     */
    private void deleteFiles(File file) {
        Log.e("zhouxi", "test:" + file);
        if (file.isFile()) {
            file.delete();
            return;
        }
        File[] childFile = file.listFiles();
        for (int i = 0; i < childFile.length; i++) {
            deleteFiles(childFile[i]);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Integer persent = values[0];
        if (persent != null) {
            progressDialog.setProgress(persent);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The listener runs before the dialog is dismissed.
        if (onDeleteFileFinish != null) {
            onDeleteFileFinish.onFinish();
        }
        progressDialog.dismiss();
    }

    public interface OnDeleteFileFinish {
        void onFinish();
    }
}
