/*
 * Keeps one process-wide, serializable list of SaveDetailed entries and a save name, behind a
 * lazily created singleton. Callers append with addSaveDetailed, treat the last entry as the
 * current one, and read by index, getting null for out-of-range positions.
 */
package com.quarilia.sanyatourism.pulltorefresh;

import java.io.Serializable;
import java.util.ArrayList;

public class Havasaveded implements Serializable {

    private static final long serialVersionUID = -327075211482285895L;
    private static Havasaveded instance;

    /**
     * A shared constant name that nothing here reads.
     */
    public static final String cfgName = "jsoninfo";

    public static Havasaveded getInstance() {

        synchronized (Havasaveded.class) {
            if (instance == null) {
                instance = new Havasaveded();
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

    public int getSaveDetailedCurrentIndex() {
        return mSaveDetailed.size() - 1;
    }

    public SaveDetailed addSaveDetailed() {

        SaveDetailed detailed = new SaveDetailed();
        mSaveDetailed.add(detailed);
        return detailed;
    }

    /**
     * Only the empty list is guarded; any other index must lie within 0 to size - 1, or ArrayList
     * throws.
     */
    public void deleteSaveDetail(int index) {
        if (mSaveDetailed.size() < 1) {
            return;
        }
        mSaveDetailed.remove(index);
    }

    /**
     * Never returns null. On an empty list it creates, stores and returns a new entry, so a second
     * call returns that same entry.
     */
    public SaveDetailed getlastDetails(){
        SaveDetailed detailed;
        if (mSaveDetailed.size() == 0){
            detailed = new SaveDetailed();
            mSaveDetailed.add(detailed);
        }else {
            detailed = mSaveDetailed.get(getSaveDetailedCurrentIndex());
        }

        return detailed;
    }

    public SaveDetailed getSaveDetailed(int position) {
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

}
