/*
 * Checks the status tabs, 0 for images and 1 for videos, which list the status folder's files by
 * type, newest first, and the selection mode that a long press starts on the images grid: save,
 * select all, share and delete. Each test grants storage access and writes its files before
 * starting StoryActivity, except the last, which checks the permission request made when access is
 * missing. Started activities and permission requests are read back from the activity's shadow
 * rather than run.
 */
package com.mivadex.whatsapp.status.story.ui.main;

import static com.mivadex.whatsapp.status.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mivadex.video_player_v2.PlayerActivity;
import com.mivadex.whatsapp.status.R;
import com.mivadex.whatsapp.status.story.ImagePreviewActivity;
import com.mivadex.whatsapp.status.story.StoryActivity;

import com.mivadex.whatsapp.status.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StatusTabsTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void imagesTabListsJpgNewestFirstAndOpensPreview() throws Exception {
        grantStorage();
        file(statusDir(), "old.jpg", "old", 1_000_000L);
        File newest = file(statusDir(), "new.jpg", "new", 3_000_000L);
        // The mp4 is left out of the images grid, so it holds only the two jpg files.
        file(statusDir(), "clip.mp4", "video", 2_000_000L);
        StoryActivity story = startStory();

        RecyclerView grid = grid(story, 0);
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent intent = shadowOf(story).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(newest.getPath(), intent.getStringExtra("path"));

        // The preview is built from the intent the click produced, so it receives the same path
        // extra.
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        ImageView image = preview.findViewById(R.id.iv_image);
        assertEquals(preview.getString(R.string.transition_test), image.getTransitionName());
        // The image loads asynchronously, so the test waits for a drawable rather than asserting
        // at once.
        await(() -> image.getDrawable() != null);
    }

    @Test
    public void videosTabListsMp4AndOpensPlayer() throws Exception {
        grantStorage();
        file(statusDir(), "a.jpg", "image", 1_000_000L);
        File video = file(statusDir(), "b.mp4", "video", 2_000_000L);
        StoryActivity story = startStory();
        selectTab(story, 1);

        RecyclerView grid = grid(story, 1);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The player is started for a result, so it is read from the for-result queue.
        ShadowActivity.IntentForResult started = shadowOf(story).getNextStartedActivityForResult();
        assertEquals(PlayerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(video.getPath(), started.intent.getStringExtra(PlayerActivity.VIDEO_URL_EXTRA));
        // Only the low 16 bits are compared, because a request started from a fragment can carry
        // extra bits above the code it passed, here 1909.
        assertEquals(1909, started.requestCode & 0xffff);
    }

    @Test
    public void longPressSelectsAndSavesWithRenameOnClash() throws Exception {
        grantStorage();
        file(statusDir(), "a.jpg", "first", 1_000_000L);
        file(statusDir(), "b.jpg", "other", 2_000_000L);
        StoryActivity story = startStory();
        PlaceholderFragment page = (PlaceholderFragment) page(story, 0);

        // Position 1 is a.jpg, the older file; the long press selects it, and the action mode
        // title shows the count of selected items.
        grid(story, 0).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        assertEquals("1", page.actionMode.getTitle().toString());
        page.actionMode.getMenu().performIdentifierAction(R.id.action_save, 0);
        // Saving copies the selected files into the saved folder and finishes the action mode,
        // which clears the field.
        assertNull(page.actionMode);
        assertTrue(new File(savedDir(), "a.jpg").exists());
        assertFalse(new File(savedDir(), "b.jpg").exists());

        // a.jpg is rewritten with content of another length, so the two saved copies can be told
        // apart by size.
        file(statusDir(), "a.jpg", "changed", 1_000_000L);
        grid(story, 0).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        page.actionMode.getMenu().performIdentifierAction(R.id.action_save, 0);
        // The second save keeps the existing a.jpg and writes a_1.jpg beside it, with the suffix
        // placed before the extension.
        assertEquals("first".length(), new File(savedDir(), "a.jpg").length());
        assertEquals("changed".length(), new File(savedDir(), "a_1.jpg").length());
    }

    @Test
    public void selectAllSharesEveryFileAsContentUris() throws Exception {
        grantStorage();
        file(statusDir(), "a.jpg", "a", 1_000_000L);
        file(statusDir(), "b.jpg", "b", 2_000_000L);
        StoryActivity story = startStory();
        PlaceholderFragment page = (PlaceholderFragment) page(story, 0);

        grid(story, 0).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Select all takes every item, so the title becomes 2.
        page.actionMode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("2", page.actionMode.getTitle().toString());
        page.actionMode.getMenu().performIdentifierAction(R.id.action_share, 0);

        Intent share = shadowOf(story).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // Each shared file travels as a content URI from the app's own provider, not as a file
        // path.
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("com.mivadex.whatsapp.status.provider", uris.get(0).getAuthority());
        assertNull(page.actionMode);
    }

    @Test
    public void deleteAfterYesRemovesFilesAndReloads() throws Exception {
        grantStorage();
        File doomed = file(statusDir(), "a.jpg", "a", 1_000_000L);
        file(statusDir(), "b.jpg", "b", 2_000_000L);
        StoryActivity story = startStory();
        PlaceholderFragment page = (PlaceholderFragment) page(story, 0);

        // Position 1 is the older a.jpg; delete asks first, and only the positive button removes
        // it.
        grid(story, 0).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        page.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(doomed.exists());
        // After the deletion the grid reloads with the one remaining file, and the action mode
        // ends.
        assertEquals(1, grid(story, 0).getAdapter().getItemCount());
        assertNull(page.actionMode);
    }

    @Test
    public void withoutPermissionTheImageTabAsksForIt() {
        // With no storage grant, opening the images tab shows a toast and asks for write access
        // with code 1234.
        StoryActivity story = startStory();

        assertEquals("Permission not granted. Please try again.", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest request = shadowOf(story).getLastRequestedPermission();
        // Masked to the low 16 bits for the same reason as the player's request code.
        assertEquals(1234, request.requestCode & 0xffff);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // a denial is not asked again at once
        story.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertSame(request, shadowOf(story).getLastRequestedPermission());
    }
}
