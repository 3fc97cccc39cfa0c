/*
 * Supplies six pager pages with their titles and forwards TabLayout selection events to the
 * fragment shown at the tab's position. instantiateItem records each fragment it hands out in
 * fragments. The three tab callbacks look the position up there and skip any position that has not
 * been instantiated yet. The page count comes from TAB_TITLES, so the array and the getItem switch
 * must cover the same positions.
 */
package com.mivadex.whatsapp.status.story.ui.main;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.mivadex.whatsapp.status.R;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter implements TabLayout.OnTabSelectedListener {

    /**
     * Index order matches getItem's positions, and the array length is the page count.
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{
            R.string.tab_text_1,
            R.string.tab_text_2,
            R.string.tab_text_3,
            R.string.tab_text_4,
            R.string.tab_text_5,
            R.string.tab_text_6,
    };
    /**
     * Pager position to fragment, filled in instantiateItem. That hands out both a new fragment
     * from getItem and one the FragmentManager restored, so either gets tab events.
     */
    SparseArray<TabFragment> fragments = new SparseArray<>();
    private final Context mContext;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0–5 leaves this null, and the null is returned.
        TabFragment fragment = null;
        // Positions 4 and 5 both use SavedStoryFragment, with 3 for saved images and 4 for saved
        // videos.
        switch (position) {
            case 0: {
                fragment = PlaceholderFragment.newInstance(1);
                break;
            }
            case 1: {
                fragment = PlaceholderFragment.newInstance(2);
                break;
            }
            case 2: {
                fragment = HomeFragment.newInstance("home", "home");
                break;
            }
            case 3: {
                fragment = new MyPostsFragment();
                break;
            }
            case 4: {
                fragment = SavedStoryFragment.newInstance(3);
                break;
            }
            case 5: {
                fragment = SavedStoryFragment.newInstance(4);
                break;
            }
        }

        return fragment;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        // Remember the fragment so tab events can be forwarded to it.
        fragments.put(position, (TabFragment) fragment);
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A negative position, or one of 6 or more, throws ArrayIndexOutOfBoundsException.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (fragments != null) {
            // Assumes tab positions equal pager positions. SparseArray returns null for a key it
            // lacks, and the event is then dropped.
            TabFragment fragment = fragments.get(tab.getPosition());
            if (fragment != null) {
                fragment.onTabSelected(tab);
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (fragments != null) {
            TabFragment fragment = fragments.get(tab.getPosition());
            if (fragment != null) {
                fragment.onTabUnselected(tab);
            }
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (fragments != null) {
            TabFragment fragment = fragments.get(tab.getPosition());
            if (fragment != null) {
                fragment.onTabReselected(tab);
            }
        }
    }
}
