/*
 * Drives the app's online paths end to end under Robolectric against the Firestore, Storage and
 * auth APIs it links with: device-token saving at splash, image upload and posting, user records,
 * likes in the home feed, and sharing and deleting in the my-posts tab. Each test gets its own
 * random user id, so its documents and uploaded files sit apart from other tests'. Uploads report
 * back asynchronously, so post waits for the callback before it writes the post documents, and
 * checks read Firestore back through doc. UI checks reach list rows through row, which lays the
 * list out first.
 */
package com.mivadex.whatsapp.status.firebase;

import static com.mivadex.whatsapp.status.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mivadex.whatsapp.status.AppHost;
import com.mivadex.whatsapp.status.R;
import com.mivadex.whatsapp.status.SplashActivity;
import com.mivadex.whatsapp.status.model.Post;
import com.mivadex.whatsapp.status.story.StoryActivity;
import com.mivadex.whatsapp.status.util.Utility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    @Rule
    public final AppHost host = new AppHost();

    /**
     * JUnit builds a new instance for each test method, so each test signs in, uploads and posts
     * under its own id and never sees another test's private posts.
     */
    private final String uid = "user-" + UUID.randomUUID();

    /** A document by its path, as "a/b/c/d". */
    private static DocumentSnapshot doc(String path) {
        // Segments alternate between collection and document, so the path needs an even count:
        // "ENVIRONMENT/prod/USERS/u1" becomes collection ENVIRONMENT and document prod here, then
        // USERS and u1 in the loop; an odd count makes the loop read past the end of the array.
        String[] parts = path.split("/");
        DocumentReference ref = FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]);
        for (int i = 2; i < parts.length; i += 2) {
            ref = ref.collection(parts[i]).document(parts[i + 1]);
        }
        // getResult is read at once with no wait, so the get must already be complete when it
        // returns.
        return ref.get().getResult();
    }

    /** Uploads a status image and posts it under the user name statusId; returns url, reference, name. */
    private String[] post(String statusId) throws Exception {
        // The image is named after the status id and holds the text "image " plus that id, which
        // the share test later reads back from Downloads.
        File image = file(statusDir(), statusId + ".jpg", "image " + statusId, 1_000_000L);
        // Filled by the success callback with the url, the storage reference and the reference
        // name, in that order; the error callback fails the test instead.
        String[] uploaded = new String[3];
        // 7 is a file code that comes back unchanged to whichever callback runs, as the error test
        // checks.
        FirebaseUploadUtil.uploadStatusImage(uid, Uri.fromFile(image), 7, statusId, new FirebaseUploadUtil.FirebaseUploadInterface() {
            @Override
            public void uploadSuccess(String imageUrl, String id, int fileCode, String storageReference, String referenceName) {
                uploaded[0] = imageUrl;
                uploaded[1] = storageReference;
                uploaded[2] = referenceName;
            }

            @Override
            public void uploadError(String exceptionMessage, int fileCode) {
                fail(exceptionMessage);
            }
        });
        // The upload answers asynchronously, so nothing may be posted until the url has arrived.
        await(() -> uploaded[0] != null);
        // statusId serves both as the post id and as the user name shown in the feed, which lets
        // the feed test tell rows apart by name.
        FirebaseDatabaseUtil.getInstance().createStatusImagePost(statusId, uid, statusId, uploaded[0], uploaded[1], uploaded[2]);
        // Keeps posts made back to back at least two milliseconds apart, so their newest-first
        // order never rests on a tie.
        Thread.sleep(2);
        return uploaded;
    }

    @Test
    public void splashSavesTheDeviceTokenAtMostOncePerDay() {
        // A fresh token per run keeps this run's deviceInfo document apart from any other.
        String token = "token-" + UUID.randomUUID();
        // Stored in preferences before launch, where splash picks it up as the token to register.
        new Utility(RuntimeEnvironment.getApplication()).saveInPreferences("deviceToken", token);
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle();

        DocumentSnapshot device = doc("deviceInfo/" + token);
        assertEquals(token, device.get("deviceToken"));
        assertEquals(Utility.getUniquePsuedoID(), device.get("deviceId"));
        assertTrue(device.get("updatedAt") instanceof Timestamp);
        // deviceCount must equal the number of deviceInfo documents after the save, e.g. 3
        // documents give 3; the cast to long matches the Long that Firestore returns for whole
        // numbers.
        int devices = FirebaseFirestore.getInstance().collection("deviceInfo").get().getResult().getDocuments().size();
        assertEquals((long) devices, doc("deviceCount/deviceCount").get("deviceCount"));

        // With the document deleted, a second start does not write it again, because the update
        // time kept in preferences from the first start is less than a day old.
        FirebaseFirestore.getInstance().collection("deviceInfo").document(token).delete();
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        assertFalse(doc("deviceInfo/" + token).exists());

        // Moving that stored time back by exactly 86,400,000 ms, one day, makes the next start
        // write the document again, so a full day already counts as due.
        new Utility(RuntimeEnvironment.getApplication()).saveInPreferences("deviceTokenUpdatedAt", (System.currentTimeMillis() - 86_400_000L) + "");
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        assertTrue(doc("deviceInfo/" + token).exists());
    }

    @Test
    public void anUploadedImageIsStoredAndPostedPrivatelyAndPublicly() throws Exception {
        String[] uploaded = post("s1");

        // The storage reference is prod/Users/<uid>/StatusImages/StatusImage_<statusId>.jpg, and
        // the reference name is its last segment.
        assertEquals("prod/Users/" + uid + "/StatusImages/StatusImage_s1.jpg", uploaded[1]);
        assertEquals("StatusImage_s1.jpg", uploaded[2]);
        // The url is a file URI under the temp directory's firebase-storage folder followed by
        // that reference, so the stored bytes can be checked on disk.
        assertEquals(Uri.fromFile(new File(System.getProperty("java.io.tmpdir"), "firebase-storage/" + uploaded[1])).toString(), uploaded[0]);
        // Each post is written twice: privately under the owner's POSTS and publicly under
        // PUBLIC_POSTS by status id; the private copy starts with zero likes and the public one
        // has the type IMAGE.
        Post mine = doc("ENVIRONMENT/prod/PRIVATE_POSTS/" + uid + "/POSTS/s1").toObject(Post.class);
        assertEquals(uploaded[0], mine.getMediaUrl());
        assertEquals(0, mine.getLikeCount());
        assertEquals("IMAGE", doc("ENVIRONMENT/prod/PUBLIC_POSTS/s1").get("mediaType"));
    }

    @Test
    public void uploadErrorsAndStorageLinksAreHandled() throws Exception {
        String[] error = new String[1];
        // This file does not exist, so the upload fails and only uploadError may run.
        FirebaseUploadUtil.uploadStatusImage(uid, Uri.fromFile(new File(statusDir(), "missing.jpg")), 7, "s2", new FirebaseUploadUtil.FirebaseUploadInterface() {
            @Override
            public void uploadSuccess(String imageUrl, String statusId, int fileCode, String storageReference, String referenceName) {
                fail(imageUrl);
            }

            @Override
            public void uploadError(String exceptionMessage, int fileCode) {
                error[0] = fileCode + " " + exceptionMessage;
            }
        });
        await(() -> error[0] != null);
        // The error text is the file code, a space, then the message.
        assertTrue(error[0].startsWith("7 "));

        String prefix = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/";
        // For a storage download link, getPublicUrl turns each slash of the object path into %2F
        // and keeps the query; a link on any other host comes back unchanged.
        assertEquals(prefix + "prod%2FUsers%2Fu1%2Fa.jpg?alt=media", FirebaseUploadUtil.getPublicUrl(prefix + "prod/Users/u1/a.jpg?alt=media"));
        assertEquals("https://example.com/prod/a.jpg", FirebaseUploadUtil.getPublicUrl("https://example.com/prod/a.jpg"));
    }

    @Test
    public void createNewUserKeepsCreatedAtOnRefresh() {
        // The first call creates the user with createdAt set and no updatedAt.
        FirebaseDatabaseUtil.getInstance().createNewUser("Ann", "ann@example.com", uid, "123");
        idle();
        DocumentSnapshot created = doc("ENVIRONMENT/prod/USERS/" + uid);
        assertNotNull(created.getTimestamp("createdAt"));
        assertNull(created.get("updatedAt"));

        // A second call for the same id overwrites the name, keeps the first createdAt and adds
        // updatedAt.
        FirebaseDatabaseUtil.getInstance().createNewUser("Ann B", "ann@example.com", uid, "123");
        idle();
        DocumentSnapshot refreshed = doc("ENVIRONMENT/prod/USERS/" + uid);
        assertEquals("Ann B", refreshed.get("name"));
        assertEquals(created.getTimestamp("createdAt"), refreshed.getTimestamp("createdAt"));
        assertNotNull(refreshed.getTimestamp("updatedAt"));
    }

    @Test
    public void homeTabListsPublicPostsNewestFirstAndCountsOneLikePerUser() throws Exception {
        // One user makes both posts, then another user signs in, so the likes below come from
        // someone other than the author.
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser(uid, "Ann"));
        post("older-" + uid);
        post("newer-" + uid);
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser("fan-" + uid, "Bob"));
        StoryActivity story = startStory();
        selectTab(story, 2);
        RecyclerView feed = page(story, 2).getView().findViewById(R.id.rv_posts_list);

        // Tab 2 is the public feed; the later post is row 0.
        assertEquals("newer-" + uid, ((TextView) row(feed, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("older-" + uid, ((TextView) row(feed, 1).findViewById(R.id.tv_name)).getText().toString());
        View row = row(feed, 0);
        assertEquals("0 Likes", ((TextView) row.findViewById(R.id.tv_like_count)).getText().toString());
        // A like raises the count on screen, swaps the icon to the liked drawable and writes the
        // new count into the author's private copy too.
        row.findViewById(R.id.ll_like).performClick();
        idle();
        // The row is looked up again after idle, since the list may have rebound its views.
        row = row(feed, 0);
        assertEquals("1 Likes", ((TextView) row.findViewById(R.id.tv_like_count)).getText().toString());
        ImageView icon = row.findViewById(R.id.iv_like_icon);
        assertEquals(R.drawable.ic_action_liked, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(1, doc("ENVIRONMENT/prod/PRIVATE_POSTS/" + uid + "/POSTS/newer-" + uid).toObject(Post.class).getLikeCount());
        // A second like by the same user leaves the count at 1.
        row.findViewById(R.id.ll_like).performClick();
        idle();
        assertEquals("1 Likes", ((TextView) row(feed, 0).findViewById(R.id.tv_like_count)).getText().toString());

        // a like on a post that is gone meanwhile reports the failed update
        FirebaseFirestore.getInstance().collection("ENVIRONMENT").document("prod").collection("PUBLIC_POSTS").document("older-" + uid).delete();
        // Row 1 is the older post; the toast carries the Firestore error text, starting with its
        // NOT_FOUND code.
        row(feed, 1).findViewById(R.id.ll_like).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("NOT_FOUND"));
    }

    @Test
    public void myPostsShowsTheLoginLayoutWhenSignedOut() {
        // Null signs out, so tab 3 shows its login layout and hides the home layout.
        FirebaseAuth.getInstance().setCurrentUser(null);
        StoryActivity story = startStory();
        selectTab(story, 3);

        View page = page(story, 3).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_login_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rl_home_layout).getVisibility());
    }

    @Test
    public void myPostsSharesTheDownloadedImageAndDeletesPostAndImage() throws Exception {
        grantStorage();
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser(uid, "Ann"));
        String[] mine = post("mine");
        // A second post reuses the stored image but gives "../x.jpg" as the reference name, a name
        // with a parent-directory step; its share must fail and leave no x.jpg in Downloads.
        FirebaseDatabaseUtil.getInstance().createStatusImagePost("evil", uid, "evil", mine[0], mine[1], "../x.jpg");
        StoryActivity story = startStory();
        selectTab(story, 3);
        View page = page(story, 3).getView();
        assertEquals("Welcome, Ann", ((TextView) page.findViewById(R.id.tv_username)).getText().toString());
        RecyclerView list = page.findViewById(R.id.rv_posts_list);
        // The later post, the one named "../x.jpg", is row 0, and the real upload is row 1.
        assertEquals(2, list.getAdapter().getItemCount());

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // a copy into Downloads that fails is reported, and nothing is shared
        File inTheWay = new File(downloads, "StatusSaver/StatusImage_mine.jpg");
        // mkdirs puts a directory at the exact path the download writes to, so the copy fails.
        inTheWay.mkdirs();
        row(list, 1).findViewById(R.id.ll_share).performClick();
        idle();
        assertEquals("Download Failure", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(story).getNextStartedActivity());
        // delete removes only that empty leaf directory and leaves StatusSaver in place for the
        // next download.
        inTheWay.delete();

        row(list, 0).findViewById(R.id.ll_share).performClick();
        idle();
        assertEquals("Download Failure", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(downloads, "x.jpg").exists());

        row(list, 1).findViewById(R.id.ll_share).performClick();
        idle();
        // The download lands in Downloads/StatusSaver under the reference name and holds the bytes
        // written in post.
        File downloaded = new File(downloads, "StatusSaver/StatusImage_mine.jpg");
        assertEquals("image mine", new String(java.nio.file.Files.readAllBytes(downloaded.toPath())));
        Intent share = shadowOf(story).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());

        // Delete removes the stored file, both post documents and the row, leaving one post in the
        // list.
        row(list, 1).findViewById(R.id.ll_delete).performClick();
        idle();
        assertFalse(new File(System.getProperty("java.io.tmpdir"), "firebase-storage/" + mine[1]).exists());
        assertFalse(doc("ENVIRONMENT/prod/PUBLIC_POSTS/mine").exists());
        assertFalse(doc("ENVIRONMENT/prod/PRIVATE_POSTS/" + uid + "/POSTS/mine").exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so the list
     * goes through laidOut first; the holder at the position yields its item view.
     */
    private static View row(RecyclerView list, int position) {
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }
}
