/*
 * Landscape search screen that records itself as the last entered class on each resume and hides
 * the soft keyboard after every search, using rv_main's window token.
 */
package com.quarilia.sanyatourism.total;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import com.quarilia.sanyatourism.MyApp;

/**
 * 搜索
 */
public class SearchActivityLandscape extends SearchActivity {

    /**
     * A null token skips the call; with HIDE_NOT_ALWAYS the keyboard stays up if the user opened
     * it explicitly.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().setLastEnterClass(SearchActivityLandscape.class);
    }

    @Override
    public void doSearch() {
        super.doSearch();
        hideKeyboard(rv_main.getWindowToken());
    }
}
