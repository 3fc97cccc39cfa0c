/*
 * Copies status media into a Status Saver folder on external storage, and deletes, shares and
 * formats the size and time of single files. saveImageFile and saveVideoFile hand the parent
 * folder and the name to doCopyFile. doCopyFile accepts only .jpg and .mp4 names and creates the
 * folder. It then copies the file, skips an equal-length file, or retries under a "_1" name. The
 * byte transfer goes through copyv19 on API 19 and later and through copy before that, and I/O
 * errors are logged or printed rather than thrown to callers.
 */
package com.mivadex.whatsapp.status.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
    public static final String TAG = "FileUtils";
    /**
     * Both paths name the same folder, so saved images and videos share it. Both are fixed when
     * the class loads.
     */
    private static final String imgDstPath = Environment.getExternalStorageDirectory().getPath() + "/Status Saver/";
    private static final String vdoDstPath = Environment.getExternalStorageDirectory().getPath() + "/Status Saver/";

    /**
     * Copies an existing .jpg or .mp4 into ToDirectory under the same name. If a file of equal
     * length is already there, nothing is copied. If one of a different length is there, the same
     * file is copied again under its name with "_1" inserted before the extension. Errors are
     * printed, not thrown.
     */
    public static void doCopyFile(String FromDirectory, String ToDirectory, String FileName) {
        doCopyFile(new File(FromDirectory + File.separator + FileName), ToDirectory, FileName);
    }

    private static void doCopyFile(File from, String ToDirectory, String FileName) {
        Log.e(TAG, "srcFile = " + from);
        String destFileName;

        // A missing source, or any other extension including an uppercase .JPG, ends in the skip
        // log.
        if (from.exists() && (FileName.endsWith(".jpg") || FileName.endsWith(".mp4"))) {

            destFileName = FileName;

            // Also creates any missing parent folders and leaves an existing folder as it is.
            new File(ToDirectory).mkdirs();
            File to = new File(ToDirectory + File.separator + destFileName);
            if (!to.exists()) {
                try {
                    // The try-with-resources in copyv19 needs API 19, so older devices use the
                    // manual-close copy.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        boolean result = copyv19(from, to);
                        Log.e(TAG, "result = " + result);
                    } else {
                        boolean result = copy(from, to);
                        Log.e(TAG, "result = " + result);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (to.length() == from.length()) {
                // Equal length is taken to mean the same file; the contents are not compared.
                Log.e(TAG, "FILE ALREADY EXISTS: " + FileName);

            } else {
                Log.e(TAG, "SAME FILE EXISTS from old backup: " + FileName);

                // Example: a.jpg clashing with a different-length a.jpg becomes a_1.jpg. The
                // recursive call checks that name, and if it clashes too it becomes a_1_1.jpg, and
                // so on until a free or equal-length name is found. The source is always the
                // original file.
                if (FileName.contains(".jpg")) {
                    int jpgIndex = FileName.indexOf(".jpg");
                    String name = FileName.substring(0, jpgIndex);
                    FileName = name + "_1.jpg";
                }

                if (FileName.contains(".mp4")) {
                    int mp4Index = FileName.indexOf(".mp4");
                    String name = FileName.substring(0, mp4Index);
                    FileName = name + "_1.mp4";
                }

                doCopyFile(from, ToDirectory, FileName);
            }

        } else {
            Log.e(TAG, "SKIPPED FileName: " + FileName);
        }

    }

    /**
     * Closes both streams by hand. Returns true only when the whole loop finishes. A read or write
     * error is printed, deletes the partial copy and gives false, while a failure in close()
     * propagates as IOException.
     */
    private static boolean copy(File src, File dst) throws IOException {
        boolean result = false;
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }

                result = true;


            } catch (IOException e) {
                e.printStackTrace();
                // Removing the partial copy keeps a later save from finding it and comparing
                // lengths against a truncated file.
                dst.delete();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            in.close();
        }
        return result;
    }

    @TargetApi(19)
    private static boolean copyv19(File src, File dst) throws IOException {
        boolean result = false;


        // An IOException from closing out is caught by the inner catch, which deletes dst. One
        // from closing in lands in the outer catch. Either way this method returns false rather
        // than throwing.
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                result = true;

            } catch (IOException e) {
                e.printStackTrace();
                dst.delete();
                result = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }


        return result;

    }


    public static void saveImageFile(File file) {
        doCopyFile(file.getParent(), imgDstPath, file.getName());
    }

    public static void saveVideoFile(File file) {
        doCopyFile(file.getParent(), vdoDstPath, file.getName());
    }

    public static boolean deleteFile(File file) {
        // Returns false both when the file is missing and when deletion fails.
        if (file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    public static void shareImageFile(Activity activity, File file) {
        if (file.exists()) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing status saver files.");
            shareIntent.setType("image/jpeg");
            ArrayList<Uri> array = new ArrayList<>();
            // From Android N on, file URIs can't be passed to other apps, so a FileProvider
            // content URI is used instead. Its authority, the package name plus ".provider", must
            // match the provider declared for the app.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                array.add(FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() +
                        ".provider", file));
            } else {
                array.add(Uri.fromFile(file));
            }


            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, array);
            activity.startActivity(shareIntent);
        }
    }

    public static String getFileSize(File file) {
        // Example: 1,536,000 bytes gives kb 1500 and mb 1.4648, so the result is "1.46 MB". A unit
        // needs a value above 1, so exactly 1024 bytes gives kb 1.0 and prints "1024.00 bytes".
        double size = file.length();
        double kb = size / 1024;
        double mb = kb / 1024;
        double gb = mb / 1024;
        String fileSize;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (gb > 1) {
            fileSize = decimalFormat.format(gb).concat(" GB");
        } else if (mb > 1) {
            fileSize = decimalFormat.format(mb).concat(" MB");
        } else if (kb > 1) {
            fileSize = decimalFormat.format(kb).concat(" KB");
        } else {
            fileSize = decimalFormat.format(file.length()).concat(" bytes");
        }
        return fileSize;
    }

    public static String getFileTime(File file) {
        // Shows only the hour, minute and AM/PM marker of the last-modified time, in the default
        // time zone.
        DateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        return formatter.format(new Date(file.lastModified()));
    }
}
