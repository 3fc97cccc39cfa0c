/*
 * Exercises three entry points outside the main screen. AutoSyncService backs up the status
 * folder. The chat MainActivity sends to a number by SMS or WhatsApp and can step to the next
 * number. NewNumberDialogFragment checks its fields before opening a WhatsApp chat. Each test
 * reads its results through Robolectric shadows: started intents, toasts, broadcasts and files on
 * the test's external storage.
 */
package com.mivadex.whatsapp.status;

import static com.mivadex.whatsapp.status.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.mivadex.whatsapp.status.chat.MainActivity;
import com.mivadex.whatsapp.status.dialog.NewNumberDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The classes of other versions, each started as Android or its caller starts it. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {

    @Rule
    public final AppHost host = new AppHost();

    private final Application app = RuntimeEnvironment.getApplication();

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void autoSyncBacksUpNewAndChangedStatusesThenStops() throws Exception {
        grantStorage();
        // The status folder holds a changed a.jpg, an unchanged b.jpg, a video and a text file.
        // The backup already has the old a.jpg and the same b.jpg.
        file(statusDir(), "a.jpg", "changed a", 1_000_000L);
        file(statusDir(), "b.jpg", "b", 1_000_000L);
        file(statusDir(), "c.mp4", "c", 1_000_000L);
        file(statusDir(), "notes.txt", "n", 1_000_000L);
        // The backup root the service is expected to write into, with Images and Videos below it.
        File backup = new File(Environment.getExternalStorageDirectory(), "WhatsStatus(Backup)");
        File images = new File(backup, "Images");
        file(images, "a.jpg", "old a", 1_000_000L);
        file(images, "b.jpg", "b", 1_000_000L);

        // the copy waits its turn off the main thread, so the start returns before it runs
        CountDownLatch busy = new CountDownLatch(1);
        // This task holds the single serial AsyncTask thread until the latch opens, so no
        // AsyncTask the service queues can run yet.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        AutoSyncService service = Robolectric.buildService(AutoSyncService.class, new Intent(app, AutoSyncService.class))
                .create().startCommand(0, 1).get();
        // No copy has happened by the time startCommand returns: a_1.jpg is absent until the latch
        // is released.
        assertFalse(new File(images, "a_1.jpg").exists());
        busy.countDown();
        await(() -> shadowOf(service).isStoppedBySelf());

        assertEquals("old a", read(new File(images, "a.jpg")));
        // A same-named file with other content is kept under a new name, a_1.jpg, and the old
        // backup is left as it was. b.jpg matched and is not copied again, and notes.txt lands in
        // neither folder.
        assertEquals("changed a", read(new File(images, "a_1.jpg")));
        String[] backedUp = images.list();
        Arrays.sort(backedUp);
        assertArrayEquals(new String[]{"a.jpg", "a_1.jpg", "b.jpg"}, backedUp);
        assertArrayEquals(new String[]{"c.mp4"}, new File(backup, "Videos").list());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast must be the completion notice, addressed to this app's package only.
        Intent done = broadcasts.get(broadcasts.size() - 1);
        assertEquals(AutoSyncService.ACTION_BACKUP_COMPLETED, done.getAction());
        assertEquals(app.getPackageName(), done.getPackage());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void chatSendsToTenCharacterNumbersStepsOnAndKeepsTheNumber() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity chat = controller.get();
        EditText phone = chat.findViewById(R.id.et_phone_number);
        ((EditText) chat.findViewById(R.id.et_message)).setText("hi");

        // Five digits are rejected with a "Failed" toast, and nothing is started.
        phone.setText("12345");
        chat.findViewById(R.id.bt_send).performClick();
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chat).getNextStartedActivity());

        // Ten digits pass and, with WhatsApp not installed, an SMS intent goes out addressed to no
        // particular package.
        phone.setText("9876543210");
        chat.findViewById(R.id.bt_send).performClick();
        Intent sms = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:9876543210", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));
        assertNull(sms.getPackage());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Once a package named com.whatsapp exists, Next adds one to the number, so 9876543210
        // becomes 9876543211, and sends to that app.
        shadowOf(chat.getPackageManager()).installPackage(whatsApp);
        chat.findViewById(R.id.bt_next).performClick();
        assertEquals("9876543211", phone.getText().toString());
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals("smsto:9876543211", next.getDataString());
        assertEquals("com.whatsapp", next.getPackage());

        // Clearing the field while paused is undone on resume, and the last number comes back.
        controller.pause();
        phone.setText("");
        controller.resume();
        assertEquals("9876543211", phone.getText().toString());
    }

    @Test
    public void newNumberDialogChecksTheFieldsAndOpensTheChatInWhatsApp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewNumberDialogFragment dialog = show(activity);
        // An empty form fails on the country code first; with only the code filled in, the mobile
        // number check fails next.
        dialog.getView().findViewById(R.id.bt_open_chat).performClick();
        assertEquals("Invalid County Code", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.getView().findViewById(R.id.et_country_code)).setText("91");
        dialog.getView().findViewById(R.id.bt_open_chat).performClick();
        assertEquals("Invalid Mobile Number", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.getView().findViewById(R.id.et_mobile_number)).setText("9876543210");
        ((EditText) dialog.getView().findViewById(R.id.et_message)).setText("hi there");
        dialog.getView().findViewById(R.id.bt_open_chat).performClick();
        // With no WhatsApp activity handling https VIEW intents, valid fields still end in this
        // toast, and nothing is started.
        assertEquals("WhatsApp not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registers a WhatsApp activity that handles https VIEW intents, so the chat link now
        // resolves.
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(whatsApp, filter);
        // A new dialog is shown for each attempt.
        dialog = show(activity);
        ((EditText) dialog.getView().findViewById(R.id.et_country_code)).setText("91");
        ((EditText) dialog.getView().findViewById(R.id.et_mobile_number)).setText("9876543210");
        ((EditText) dialog.getView().findViewById(R.id.et_message)).setText("hi there");
        dialog.getView().findViewById(R.id.bt_open_chat).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.whatsapp", view.getPackage());
        // The link keeps a space between the code and the number, while the message is
        // form-encoded, so its space becomes +.
        assertEquals("https://api.whatsapp.com/send?phone=91 9876543210&text=hi+there", view.getDataString());

        dialog = show(activity);
        dialog.getView().findViewById(R.id.iv_close).performClick();
        // Dismissal goes through a fragment transaction, so the looper must run before isAdded
        // turns false.
        idle();
        assertFalse(dialog.isAdded());
    }

    private static NewNumberDialogFragment show(FragmentActivity activity) {
        NewNumberDialogFragment dialog = new NewNumberDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "new_number");
        // Runs the show transaction right away, so getView() is not null when the test reaches for
        // the fields.
        activity.getSupportFragmentManager().executePendingTransactions();
        return dialog;
    }
}
