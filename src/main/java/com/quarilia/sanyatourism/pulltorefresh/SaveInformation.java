/*
 * Keeps one process-wide list of saved entries that callers append to, read by index, filter to
 * favourites, and write to a fixed file as a JSON array. Callers add an entry and then fill it
 * through the returned reference. getlastDetails creates an entry when the list is empty, so it
 * never returns null. saveObject writes every entry, favourite or not.
 */
package com.quarilia.sanyatourism.pulltorefresh;

import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;

import org.json.JSONObject;

import java.util.ArrayList;

public class SaveInformation {

    private static SaveInformation instance;

    public static SaveInformation getInstance() {
        // Locking on the class means two threads making the first call at once still get one
        // shared instance.
        synchronized (SaveInformation.class) {
            if (instance == null) {
                instance = new SaveInformation();
            }
        }
        return instance;
    }

    private String savename;

    public String getSavename() {
        return savename;
    }

    public void setSavename(String savename) {
        this.savename = savename;
    }

    public ArrayList<SaveDetailed> mSaveDetailed = new ArrayList<SaveDetailed>();

    /**
     * Returns -1 when the list is empty, so callers must check the size before using it as an
     * index.
     */
    public int getSaveDetailedCurrentIndex() {
        return mSaveDetailed.size() - 1;
    }


    public SaveDetailed addSaveDetailed() {

        SaveDetailed detailed = new SaveDetailed();
        mSaveDetailed.add(detailed);
        return detailed;
    }

    /**
     * The empty-list check is the only guard, so a non-empty list still needs index in 0..size-1.
     */
    public void deleteSaveDetail(int index) {
        if (mSaveDetailed.size() < 1) {
            return;
        }
        mSaveDetailed.remove(index);
    }


    public SaveDetailed getlastDetails() {
        SaveDetailed detailed;
        if (mSaveDetailed.size() == 0) {
            detailed = new SaveDetailed();
            mSaveDetailed.add(detailed);
        } else {
            detailed = mSaveDetailed.get(getSaveDetailedCurrentIndex());
        }
        return detailed;
    }

    /**
     * Builds a new list holding the same entry objects whose isFav is true, in their stored order.
     */
    public ArrayList<SaveDetailed> getSaveDetailedList() {
        ArrayList<SaveDetailed> lists = new ArrayList<SaveDetailed>();
        for (int i = 0; i < this.mSaveDetailed.size(); i++) {
            if (this.mSaveDetailed.get(i).isFav()) {
                lists.add(this.mSaveDetailed.get(i));
            }
        }
        return lists;

    }

    public SaveDetailed getSaveDetailed(int position) {
        // Returns null for an out-of-range position instead of throwing.
        if (position < 0 || position >= mSaveDetailed.size()) {
            return null;
        }
        return mSaveDetailed.get(position);
    }

    public void cleardata() {
        mSaveDetailed.clear();
    }

    public int getmSaveDetailedSize() {
        return mSaveDetailed.size();
    }


    public void saveObject() {
        String temp = "";
        String path = DefinitionAdv.WEIXINABATRACTSAVE_PATH + DefinitionAdv.WEIXINABATRACTSAVE_Name;
        String json = "";
        for (int i = 0; i < this.getmSaveDetailedSize(); i++) {

            SaveDetailed temp1 = this.getSaveDetailed(i);

            // JSONObject.quote adds the quotes and escapes each string. isFav is stored as the
            // string "true" or "false", not as a JSON boolean. Two entries build ",{...},{...}".
            temp += "," + "{\"Id\":" + JSONObject.quote(temp1.getId()) + "," + "\"imageurl\":" + JSONObject.quote(temp1.getImageurl()) + ","
                    + "\"title\":" + JSONObject.quote(temp1.getTitle()) + "," + "\"context\":" + JSONObject.quote(temp1.getContext()) + ","
                    + "\"intenturl\":" + JSONObject.quote(temp1.getIntenturl()) + "," + "\"isFav\":\""
                    + temp1.isFav() + "\"" + "}";

        }

        // drop the leading comma before wrapping the entries in a JSON array
        json = "[" + (temp.length() > 1 ? temp.replaceFirst(",", "") : temp) + "]";

        try {
            FileUtil.createFile(path, json, "UTF-8");
        } catch (Exception e) {
            // A failed write is only printed, and the caller gets no signal.
            e.printStackTrace();
        }

    }

}
