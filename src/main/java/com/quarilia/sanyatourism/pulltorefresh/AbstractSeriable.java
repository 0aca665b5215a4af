/*
 * Holds one process-wide, growable list of Abstractinformation entries behind a lazily created
 * singleton. Entries are appended through addAbstractinformation and read by index, with the last
 * index serving as the current one.
 */
package com.quarilia.sanyatourism.pulltorefresh;

import java.io.Serializable;
import java.util.ArrayList;

public class AbstractSeriable implements Serializable {

    private static final long serialVersionUID = -4390352040074431617L;

    private static AbstractSeriable instance;

    /**
     * The lock covers only the first creation; the list itself is accessed without it.
     */
    public static AbstractSeriable getInstance() {
        synchronized (AbstractSeriable.class) {
            if (instance == null) {
                instance = new AbstractSeriable();
            }
        }
        return instance;
    }

    public ArrayList<Abstractinformation> mAbstractinformation = new ArrayList<>();

    /**
     * Returns -1 when the list is empty; for example, 3 entries give 2.
     */
    public int getAbstractinformationCurrentIndex() {
        return mAbstractinformation.size() - 1;
    }

    public Abstractinformation addAbstractinformation() {

        Abstractinformation abstractinformation = new Abstractinformation();
        mAbstractinformation.add(abstractinformation);
        return abstractinformation;
    }

    public void removelastAbstractinformation() {
        if (mAbstractinformation.size() > 0) {
            mAbstractinformation.remove(mAbstractinformation.size() - 1);
        }
    }

    /**
     * Out-of-range positions, including -1 from an empty list, return null rather than throwing.
     */
    public Abstractinformation getAbstractinformation(int position) {
        if (position < 0 || position >= mAbstractinformation.size()) {
            return null;
        }
        return mAbstractinformation.get(position);
    }

    public void mAbstractinformationClear() {
        mAbstractinformation.clear();
    }

    public int getmAbstractinformationSize(){
        return mAbstractinformation.size();
    }
}
