/*
 * Pager adapter that serves a fixed list of MyFragment pages and uses each page's getTitle as its
 * tab title.
 */
package com.quarilia.sanyatourism.total.download;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quarilia.sanyatourism.total.fragment.MyFragment;

import java.util.List;

public class DownloadFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<MyFragment> list;

    public DownloadFragmentPagerAdapter(FragmentManager fm, List<MyFragment> list) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed
        // state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return list.get(position).getTitle();
    }
}
