/*
 * Backs up image and video files from a fixed status-media folder on external storage into
 * separate backup folders. Each start request queues startCopyingFiles on AsyncTask's shared
 * serial executor. That method checks the storage permission, makes sure the destination folders
 * exist, and copies each .jpg and .mp4 through doCopyFile; it then broadcasts
 * ACTION_BACKUP_COMPLETED to this package and stops the service. doCopyFile skips files already
 * backed up with the same length and picks copyv19 or copy by API level. On API 26 and later the
 * service runs in the foreground under a notification that is built once and shared through a
 * static field.
 */
package com.mivadex.whatsapp.status;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AutoSyncService extends Service {
    /**
     * Sent after every copy pass, limited to this app's package by setPackage.
     */
    public static final String ACTION_BACKUP_COMPLETED = "com.example.whatsapp.status.ACTION_BACKUP_COMPLETED";
    private static final String NOTIFICATION_CHANNEL_ID = "WhatsApp Status";
    /**
     * Shared by startForeground, cancelNotification and getNotificationId, so all three refer to
     * the same notification.
     */
    private static final int NOTIFICATION_ID = 1094;
    public static final String TAG = "AutoSyncService";
    /**
     * Built at most once per process and reused; below API 26 it is never built, so
     * getNotification then returns null.
     */
    private static Notification notification;

    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Below API 26 the service runs without a foreground notification.
            startForeground(NOTIFICATION_ID, getNotification(this));
        }
    }

    public static Notification getNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            // Creating a channel whose ID already exists adds no second channel, so repeated calls
            // do no harm.
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The null check keeps the first notification built; the context passed by later callers
        // does not change its text or icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notification == null) {
            notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText("Application is running background services.")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build();
        }
        return notification;
    }

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Cancels by the shared id only.
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }


    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind");
        // Returning null means clients cannot bind; the service does work only when started.
        return null;
    }

    /**
     * The copy runs off the main thread, one start after another on the serial executor, and this
     * returns at once; START_NOT_STICKY means the system will not recreate the service if it is
     * killed.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        // The shared serial executor runs one queued task at a time across the whole process, so
        // two starts never copy at once.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                startCopyingFiles();
            }
        });
        return START_NOT_STICKY;
    }

    private void startCopyingFiles() {
        Log.e(TAG, "startCopyingFiles STARTED");
        // Below API 23 the permission is granted at install, so no runtime check is made.
        boolean isGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        Log.e(TAG, "isGranted = " + isGranted);
        if (isGranted) {
            // Source and destination sit at fixed paths under the primary external storage root.
            // The source path ends in a slash because doCopyFile appends the file name directly.
            String srcPath = Environment.getExternalStorageDirectory().getPath() + "/WhatsApp/Media/.Statuses/";
            String destPathImage = Environment.getExternalStorageDirectory().getPath() + "/WhatsStatus(Backup)/Images/";
            String destPathVideo = Environment.getExternalStorageDirectory().getPath() + "/WhatsStatus(Backup)/Videos/";
            File destFolderImage = new File(destPathImage);
            if (!destFolderImage.exists()) {
                destFolderImage.mkdir();
                // mkdir creates only the last folder, while mkdirs also creates the missing backup
                // parent; once the folder exists, the check above skips both.
                destFolderImage.mkdirs();
            }
            File destFolderVideo = new File(destPathVideo);
            if (!destFolderVideo.exists()) {
                destFolderVideo.mkdir();
                destFolderVideo.mkdirs();
            }
            Log.e(TAG, "srcPath = " + srcPath);
            File srcDirectory = new File(srcPath);
            Log.e(TAG, "srcDirectory.exists() = " + srcDirectory.exists());
            // A missing source folder ends the pass without copying, but the broadcast and
            // stopSelf below still run.
            if (srcDirectory.exists()) {
                File list[] = srcDirectory.listFiles();
                // listFiles() returns null when the directory cannot be read
                if (list == null) {
                    list = new File[0];
                }
                Log.e(TAG, "Size: " + list.length);
                for (int i = 0; i < list.length; i++) {
                    String fileName = list[i].getName();
                    Log.e(TAG, i + ". FileName: " + fileName);
                    // contains, not endsWith, picks candidates here, and doCopyFile then keeps
                    // only names ending with the extension, so "a.jpg.nomedia" is logged here and
                    // skipped there. The renamed name is only logged; doCopyFile derives its own.
                    if (fileName.contains(".jpg")) {
                        String renamedName = fileName.substring(0, fileName.indexOf(".jpg")) + "_1.jpg";
                        Log.e(TAG, "fileName: " + renamedName + " ==>> " + destPathImage);
                        doCopyFile(srcPath, destPathImage, fileName);
                    }
                    // Not an else branch: a name containing both extensions, such as "a.jpg.mp4",
                    // is passed twice. Since it ends with ".mp4", it is copied into both the image
                    // and the video folder.
                    if (fileName.contains(".mp4")) {
                        String renamedName = fileName.substring(0, fileName.indexOf(".mp4")) + "_1.mp4";
                        Log.e(TAG, "fileName: " + renamedName + " ==>> " + destPathVideo);
                        doCopyFile(srcPath, destPathVideo, fileName);
                    }
                }
            }
        }
        Log.e(TAG, "startCopyingFiles ENDED");
        // Reached on every path, even when permission was denied or nothing was copied, so the
        // broadcast marks the end of the pass, not that files were saved.
        Intent intent = new Intent(ACTION_BACKUP_COMPLETED);
        intent.setPackage(getApplicationContext().getPackageName());
        sendBroadcast(intent);
        // stopSelf with no start id ends the service right away, whatever start requests came in
        // since.
        stopSelf();
    }

    /**
     * Copies only existing files ending in ".jpg" or ".mp4". An existing destination of equal
     * length counts as already backed up, and a different length leads to a renamed attempt that
     * copies the same source file.
     */
    private void doCopyFile(String srcPath, String destPath, String fileName) {
        doCopyFile(new File(srcPath + fileName), destPath, fileName);
    }

    private void doCopyFile(File srcFile, String destPath, String fileName) {
        Log.e(TAG, "srcFile = " + srcFile);
        if (srcFile.exists() && (fileName.endsWith(".jpg") || fileName.endsWith(".mp4"))) {
            File destFile = new File(destPath + fileName);
            if (!destFile.exists()) {
                try {
                    // An IOException reaching here, such as one from opening or closing the source
                    // in copy, is only printed, and the pass moves on to the next file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Log.e(TAG, "result = " + copyv19(srcFile, destFile));
                    } else {
                        Log.e(TAG, "result = " + copy(srcFile, destFile));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (destFile.length() != srcFile.length()) {
                Log.e(TAG, "SAME FILE EXISTS from old backup: " + fileName);
                if (fileName.contains(".jpg")) {
                    // indexOf takes the first occurrence, so "a.jpg.jpg" becomes "a_1.jpg".
                    fileName = fileName.substring(0, fileName.indexOf(".jpg")) + "_1.jpg";
                }
                if (fileName.contains(".mp4")) {
                    fileName = fileName.substring(0, fileName.indexOf(".mp4")) + "_1.mp4";
                }
                doCopyFile(srcFile, destPath, fileName);
            } else {
                Log.e(TAG, "FILE ALREADY EXISTS: " + fileName);
            }
        } else {
            Log.e(TAG, "SKIPPED FileName: " + fileName);
        }
    }

    /**
     * A failure opening the source is thrown to the caller; later read or write errors are logged,
     * delete the partial copy and give false. The result is true only after the whole file was
     * written.
     */
    public boolean copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        boolean result = false;
        try {
            OutputStream out = new FileOutputStream(dst);
            boolean copied = false;
            try {
                byte[] buf = new byte[1024];
                while (true) {
                    int len = in.read(buf);
                    // read returns -1 at end of stream and, for a non-empty buffer, never 0, so
                    // this ends the loop only at the end.
                    if (len <= 0) {
                        break;
                    }
                    out.write(buf, 0, len);
                }
                copied = true;
            } catch (IOException e) {
                e.printStackTrace();
                // Removes the partial copy. A destination that failed to open never reaches here,
                // because that exception goes to the outer catch.
                dst.delete();
            } finally {
                // If close throws, the assignment below is skipped and the outer catch leaves
                // result false, even after a full copy.
                out.close();
            }
            result = copied;
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            // An exception from closing the source is not caught here and reaches the caller, even
            // after a successful copy.
            in.close();
        }
        return result;
    }

    /**
     * Same copy using try-with-resources, which on Android needs API 19. Every IOException,
     * including one while closing a stream after the loop, is caught and makes the result false;
     * one while writing also deletes the partial copy.
     */
    public boolean copyv19(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            // Failing to open or close the destination also lands in the inner catch below and
            // deletes dst.
            try (OutputStream out = new FileOutputStream(dst)) {
                byte[] buf = new byte[1024];
                while (true) {
                    int len = in.read(buf);
                    if (len <= 0) {
                        break;
                    }
                    out.write(buf, 0, len);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                dst.delete();
                return false;
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Exposes the shared id so other classes can refer to the foreground notification.
     */
    public static int getNotificationId() {
        return NOTIFICATION_ID;
    }
}
