/*
 * Checks start-up: the splash screen hands over to StoryActivity after 500 ms and finishes. The
 * main screen then shows six titled tabs, and selecting one reaches its page.
 */
package com.mivadex.whatsapp.status;

import static com.mivadex.whatsapp.status.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivadex.whatsapp.status.story.StoryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void splashOpensTheMainScreenAfterHalfASecond() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 400 ms nothing may have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Another 100 ms reaches 500 ms, when StoryActivity must have been started and the splash
        // must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainScreenShowsSixTabsAndSelectingOneReachesItsPage() throws Exception {
        // Storage access is granted before start, so the status pages can list their folders.
        grantStorage();
        StoryActivity story = startStory();
        ViewPager pager = story.findViewById(R.id.view_pager);
        String[] titles = {"Images", "Videos", "Home", "My Posts", "Saved Images", "Saved Videos"};
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i).toString());
        }
        assertNotNull(story.getSupportActionBar());

        // a status that arrives after start shows once its tab is selected again
        file(statusDir(), "late.mp4", "video", 1_000_000L);
        // Selecting tab 1 lists the status folder again, so the count includes the file written
        // after start.
        selectTab(story, 1);
        assertEquals(1, pager.getCurrentItem());
        // grid lays the list out at 720x1280 so that its rows exist.
        RecyclerView grid = grid(story, 1);
        assertEquals(1, grid.getAdapter().getItemCount());
    }
}
