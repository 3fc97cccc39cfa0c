/*
 * Drives PlayerActivity from its intent through to its close. A one-second clip in the saved
 * folder is played and shared, the player is released on pause, and the toolbar's up button
 * finishes the activity.
 */
package com.mivadex.video_player_v2;

import static com.mivadex.whatsapp.status.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.mivadex.whatsapp.status.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void playsTheVideoSharesItAndReleasesOnPause() throws Exception {
        File clip = new File(savedDir(), "clip.mp4");
        clip.getParentFile().mkdirs();
        // The clip comes from the test resources. Files.copy fails if the target already exists,
        // which the fresh storage from AppHost rules out.
        try (InputStream in = getClass().getResourceAsStream("/clip.mp4")) {
            Files.copy(in, clip.toPath());
        }
        Intent intent = PlayerActivity.getVideoPlayerIntent(RuntimeEnvironment.getApplication(), clip.getPath(), "Status Video - clip.mp4", 0);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();

        SimpleExoPlayer player = activity.exoPlayer;
        // Preparation finishes asynchronously, so the test polls until the player reports ready.
        await(() -> player.getPlaybackState() == Player.STATE_READY);
        assertNull(player.getPlayerError());
        // getDuration is in milliseconds, so 1000 means the clip is one second long.
        assertEquals(1000, player.getDuration());
        assertTrue(player.getPlayWhenReady());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Status Video - clip.mp4", toolbar.getTitle().toString());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("video/mp4", share.getType());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The share URI comes from the app's FileProvider, whose authority is the package name
        // plus ".provider".
        assertEquals("com.mivadex.whatsapp.status.provider", uris.get(0).getAuthority());

        controller.pause();
        // Pausing must both release the player, which drops back to idle, and clear the activity's
        // reference to it.
        assertNull(activity.exoPlayer);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());

        // The navigation button is the toolbar's ImageButton child, and clicking it must finish
        // the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}
