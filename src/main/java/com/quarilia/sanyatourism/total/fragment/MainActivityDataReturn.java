/*
 * Pairs a status code with an ordered list of result objects, both read back through getters.
 */
package com.quarilia.sanyatourism.total.fragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivityDataReturn {
    
    public static int STATUS_OK = 0;
    
    public static int STATUS_FAIL = 1;
    
    private int status = -1;
    
    List<Object> lists;

    public MainActivityDataReturn(int status, Object... o) {
        this.status = status;
        lists = new ArrayList<>();
        // Keeps the argument order, and with no extra arguments the list is empty.
        for(Object object : o){
            lists.add(object);
        }
    }

    public List<Object> getLists() {
        return lists;
    }

    public int getStatus() {
        return status;
    }
}
