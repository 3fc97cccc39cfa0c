/*
 * Checks the two saved-media tabs, 4 for images and 5 for videos, which fill their grids
 * asynchronously from the saved folder, so each check first waits for a grid to get an adapter.
 * Images are listed newest first and a click opens the preview with the file's path; a video opens
 * the player with its path. Reselecting a tab starts a fresh scan.
 */
package com.mivadex.whatsapp.status.story.ui.main;

import static com.mivadex.whatsapp.status.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mivadex.video_player_v2.PlayerActivity;
import com.mivadex.whatsapp.status.AppHost;
import com.mivadex.whatsapp.status.R;
import com.mivadex.whatsapp.status.story.ImagePreviewActivity;
import com.mivadex.whatsapp.status.story.StoryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SavedTabsTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void savedTabsListTheirMediaNewestFirstAndOpenIt() throws Exception {
        grantStorage();
        // The last number orders the files by age: new.jpg, with the largest, is expected at row
        // 0, and clip.mp4 appears only in the video tab.
        file(savedDir(), "old.jpg", "old", 1_000_000L);
        File newest = file(savedDir(), "new.jpg", "new", 3_000_000L);
        File video = file(savedDir(), "clip.mp4", "video", 2_000_000L);
        StoryActivity story = startStory();

        selectTab(story, 4);
        await(() -> grid(story, 4).getAdapter() != null);
        RecyclerView images = grid(story, 4);
        assertEquals(2, images.getAdapter().getItemCount());
        images.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent preview = shadowOf(story).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(newest.getPath(), preview.getStringExtra("path"));

        selectTab(story, 5);
        await(() -> grid(story, 5).getAdapter() != null);
        RecyclerView videos = grid(story, 5);
        assertEquals(1, videos.getAdapter().getItemCount());
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent player = shadowOf(story).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video.getPath(), player.getStringExtra(PlayerActivity.VIDEO_URL_EXTRA));

        // selected again, the grid keeps no row of the emptied list while the new scan runs
        ((TabLayout) story.findViewById(R.id.tabs)).getTabAt(4).select();
        RecyclerView rescanned = page(story, 4).getView().findViewById(R.id.rv_list);
        assertNull(rescanned.findViewHolderForAdapterPosition(0));
        // Once the new scan ends, the same two images come back.
        await(() -> grid(story, 4).getAdapter().getItemCount() == 2);
    }

    @Test
    public void aMissingFolderGivesAnEmptyGrid() throws Exception {
        // No file is written, so the saved folder is never created, and the scan yields an empty
        // grid rather than failing.
        grantStorage();
        StoryActivity story = startStory();

        selectTab(story, 4);
        await(() -> grid(story, 4).getAdapter() != null);
        assertEquals(0, grid(story, 4).getAdapter().getItemCount());
    }
}
