/*
 * Reports online only when the active network is Wi-Fi or mobile and is connected; any other
 * network type, no active network or no connectivity service gives false.
 */
package com.mivadex.whatsapp.status.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WebUtils {
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && (netInfo.getType() == ConnectivityManager.TYPE_WIFI || netInfo.getType() ==
                    ConnectivityManager.TYPE_MOBILE) && netInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }
}
