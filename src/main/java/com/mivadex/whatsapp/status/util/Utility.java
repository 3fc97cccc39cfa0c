/*
 * Helpers that share one Context: default SharedPreferences get and save for boolean, int and
 * String values, a connectivity check, short toasts, and one progress dialog tracked across show
 * and hide calls. Static helpers turn byte counts into sized strings, sum a folder's size
 * recursively and build a device-derived ID. The progress dialog needs a Context that can show
 * windows, such as an Activity, and a failure to show it is only printed.
 */
package com.mivadex.whatsapp.status.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.UUID;

public class Utility {

    Context mContext = null;

    public Utility(Context context) {
        mContext = context;
    }

    public boolean getFromPreferences(String key, boolean defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        return preferences.getBoolean(key, defaultValue);
    }

    public void saveInPreferences(String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean(key, value);
        // commit writes synchronously, so boolean and int saves block until they are stored, while
        // the String save uses apply.
        editor.commit();
    }

    public int getFromPreferences(String key, int defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        return preferences.getInt(key, defaultValue);
    }

    public void saveInPreferences(String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public String getFromPreferences(String key, String defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        return preferences.getString(key, defaultValue);
    }

    public void saveInPreferences(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putString(key, value);
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }


    public boolean isOnline() {
        try {
            // Any exception, including a missing service or a missing permission, yields false.
            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm
                    .getActiveNetworkInfo().isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    private ProgressDialog pgdialog;

    public void showProgressDialog() {
        try {
            // Skips creating a second dialog while one is already visible.
            if (pgdialog != null && pgdialog.isShowing()) {
                // already showing
            } else {
                pgdialog = ProgressDialog.show(mContext, "", "Please wait...", true);
                // The back key can cancel the dialog, but touches outside it cannot.
                pgdialog.setCanceledOnTouchOutside(false);
                pgdialog.setCancelable(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgressDialog() {
        try {
            if (pgdialog != null) {
                pgdialog.dismiss();
                pgdialog.cancel();
            }
            // Cleared so the next showProgressDialog builds a new dialog.
            pgdialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String bytesToSize(long bytes) {
        final String[] type = {"Bytes", "KB", "MB", "GB", "TB"};
        // Zero or a negative count gives "0 Byte", which also keeps the log away from non-positive
        // input.
        if (bytes <= 0)
            return "0 Byte";
        // The index is the floor of the log base 1024. For example, 1536 bytes gives 1, so the
        // result 1.5 prints as "1.50KB" with no space. The unit table covers indexes 0 to 4, that
        // is, values below 1024^5 bytes.
        int index = Integer.parseInt(String.valueOf(Math.round(Math.floor(Math.log(bytes) / Math.log(1024)))));
        return formatDecimal(bytes / Math.pow(1024, index), 2) + type[index];
    }

    public static double bytesToLongSize(long bytes) {
        if (bytes <= 0)
            return 0;
        int index = Integer.parseInt(String.valueOf(Math.round(Math.floor(Math.log(bytes) / Math.log(1024)))));
        // Uses the same scaling without the unit, so 1536 bytes returns 1.5.
        return round(bytes / Math.pow(1024, index), 2);
    }

    public static String formatDecimal(double number, int places) {
        if (places >= 0) {
            // The pattern always shows two decimals, and places only sets the rounding. For
            // example, 1.26 with places 1 rounds to 1.3 and prints "1.30".
            DecimalFormat df = new DecimalFormat("#0.00");
            double d = (long) Math.pow(10, places);
            return df.format(Math.round(number * d) / d);
        }
        return "" + number;
    }

    public static double round(double value, int places) {
        if (places >= 0) {
            double d = (long) Math.pow(10, places);
            // Example: 1.456 with places 2 gives round(145.6) = 146, then 1.46.
            return Math.round(value * d) / d;
        }
        return value;

    }

    public static String getSize(File s) {
        long fileSize = dirSize(s);
        // Integer division truncates, so 1536 bytes shows as "1 KB".
        if (fileSize < 1024)
            return fileSize + " bytes";
        else if (fileSize < 1048576)
            return (fileSize / 1024) + " KB";
        else if (fileSize < 1073741824)
            return (fileSize / 1048576) + " MB";
        else
            return (fileSize / 1073741824) + " GB";
    }

    public static String getSize2(File s) {
        long fileSize = dirSize(s);
        return bytesToSize(fileSize);
    }

    public static long dirSize(File dir) {
        // A plain file gives its length, and a path that doesn't exist gives 0 through length().
        if (!dir.isDirectory()) {
            return dir.length();
        }
        long result = 0;
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            // listFiles returns null when the folder can't be read, and the size is then 0.
            if (fileList != null) {

                for (int i = 0; i < fileList.length; i++) {
                    // Recursive call if it's a directory
                    if (fileList[i].isDirectory()) {
                        result += dirSize(fileList[i]);
                    } else {
                        // Sum the file size in bytes
                        result += fileList[i].length();
                    }
                }
                return result; // return the file size
            }
        }
        return 0;
    }

    /**
     * Builds "35" followed by the last digit of the lengths of seven Build strings. A UUID is then
     * made from that string's hashCode and the hashCode of the serial, or of the fixed text
     * "serial" when the field can't be read.
     */
    public static String getUniquePsuedoID() {
        // The ID is based off the device information, so collisions
        // can happen.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) +
                (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) +
                (Build.DEVICE.length() % 10) +
                (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10);

        // Also use the build serial when it can be read
        String serial;
        try {
            // A null field value makes toString throw, which also leads to the fallback.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();

            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            // String needs to be initialized
            serial = "serial"; // some value
        }

        // Finally, combine the values we have found by using the UUID class to
        // create a unique identifier
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    public static String getBuildSerial() {
        try {
            // Returns "no_serial" if reading the field fails for any reason.
            return android.os.Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception e) {
            return "no_serial";
        }

    }
}
