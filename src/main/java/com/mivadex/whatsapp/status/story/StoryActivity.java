package com.mivadex.whatsapp.status.story;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivadex.whatsapp.status.R;
import com.mivadex.whatsapp.status.story.ui.main.SectionsPagerAdapter;

/**
 * The main screen: a toolbar over the six tabs of SectionsPagerAdapter. The adapter also listens
 * to the tabs. TabLayout calls its listeners newest first, so the adapter is added before
 * setupWithViewPager adds the pager's listener: the pager then makes a tab's page before the page
 * hears that the tab was selected.
 */
public class StoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.addOnTabSelectedListener(sectionsPagerAdapter);
        tabs.setupWithViewPager(viewPager);
    }
}
