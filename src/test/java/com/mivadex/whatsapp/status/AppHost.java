package com.mivadex.whatsapp.status;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivadex.whatsapp.status.story.StoryActivity;

import org.robolectric.Robolectric;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests need of the host: files on external storage, the main screen, a looper to run.
 * As a rule it gives each test an empty external storage at one fixed folder, with the public
 * folders (Download) in it, as on a device, so that paths the app keeps in static fields stay right
 * from test to test.
 */
public final class AppHost extends ExternalResource {

    private static final File EXTERNAL = new File(System.getProperty("java.io.tmpdir"), "status-saver-external");

    @Override
    protected void before() {
        delete(EXTERNAL);
        EXTERNAL.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(EXTERNAL.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(EXTERNAL.toPath());
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static File statusDir() {
        return new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    }

    public static File savedDir() {
        return new File(Environment.getExternalStorageDirectory(), "Status Saver");
    }

    public static File file(File dir, String name, String content, long lastModified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        file.setLastModified(lastModified);
        return file;
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper, waiting for background work, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    public static StoryActivity startStory() {
        StoryActivity story = Robolectric.buildActivity(StoryActivity.class).setup().get();
        idle();
        return story;
    }

    public static void selectTab(StoryActivity story, int position) {
        TabLayout tabs = story.findViewById(R.id.tabs);
        tabs.getTabAt(position).select();
        idle();
    }

    public static Fragment page(StoryActivity story, int position) {
        ViewPager pager = story.findViewById(R.id.view_pager);
        return story.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    public static RecyclerView grid(StoryActivity story, int position) {
        idle();
        return laidOut(page(story, position).getView().findViewById(R.id.rv_list));
    }

    /** Lays the list out on a phone-sized screen, so that its first rows have views. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }
}
