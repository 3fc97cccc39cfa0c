package com.mivadex.whatsapp.status.story.ui.main;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

/**
 * A page of the main screen. SectionsPagerAdapter forwards the tab events of the page's tab here;
 * pages override the ones they act on.
 */
public class TabFragment extends Fragment {

    public void onTabSelected(TabLayout.Tab tab) {
    }

    public void onTabUnselected(TabLayout.Tab tab) {
    }

    public void onTabReselected(TabLayout.Tab tab) {
    }
}
