/*
 * Static helpers that read and write single values in a named private SharedPreferences store, one
 * key at a time. Each method checks for a null Context first: store, delete and clear calls then
 * do nothing, and read calls return a fallback value. All writes go through apply.
 */
package com.mivadex.whatsapp.status.chat;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsManager {

    public static void storeStringPreference(Context context, String storeName,
                                             String prefName, String prefValue)
    {
        if(context != null) {

            // Writes with apply, so later reads in this process see the value at once while it is
            // saved to disk in the background.
            SharedPreferences.Editor editor = context.getSharedPreferences(storeName,Context.MODE_PRIVATE).edit();
            editor.putString(prefName, prefValue);
            editor.apply();
        }
    }

    public static String retrieveStringPreference(Context context, String storeName, String prefName)
    {
        if(context != null) {

            // Returns "" both when the key is absent and when the context is null, so callers
            // cannot tell these cases apart.
            return context.getSharedPreferences(storeName,Context.MODE_PRIVATE).getString(prefName,"");

        }
        return "";
    }

    public static void storeIntegerPreference(Context context, String storeName,
                                              String prefName, int prefValue)
    {
        if(context != null) {

            SharedPreferences.Editor editor = context.getSharedPreferences(storeName,Context.MODE_PRIVATE).edit();
            editor.putInt(prefName, prefValue);
            editor.apply();
        }
    }

    /**
     * Returns 0 for a missing key but -1 for a null context.
     */
    public static int retrieveIntegerPreference(Context context, String storeName, String prefName)
    {
        if(context != null) {

            return context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getInt(prefName,0);
        }
        return -1;
    }

    public static void storeDoublePreference(Context context, String storeName,
                                              String prefName, double prefValue)
    {
        if(context != null) {

            SharedPreferences.Editor editor = context.getSharedPreferences(storeName,Context.MODE_PRIVATE).edit();
            // The double is stored as its string form, for example 2.5 becomes "2.5". Reading it
            // back needs retrieveDoublePreference; getInt or getBoolean on this key would throw
            // ClassCastException.
            editor.putString(prefName,prefValue+"");
            editor.apply();
        }
    }

    public static double retrieveDoublePreference(Context context, String storeName, String prefName)
    {
        if(context != null) {

            // Returns -1 when the key is missing or the context is null. A stored text that is not
            // a number makes parseDouble throw.
            String value = context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getString(prefName,null);
            if(value != null)
                return Double.parseDouble(value);
        }
        return -1;
    }


    public static void storeBooleanPreference(Context context, String storeName,
                                             String prefName, boolean prefValue)
    {
        if(context != null) {

            SharedPreferences.Editor editor = context.getSharedPreferences(storeName,Context.MODE_PRIVATE).edit();
            editor.putBoolean(prefName, prefValue);
            editor.apply();
        }
    }

    public static boolean retrieveBooleanPreference(Context context, String storeName, String prefName)
    {
        if(context!=null) {

            return context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getBoolean(prefName,false);
        }

        return false;
    }

    /**
     * remove deletes a single key, while clearPreference empties the whole named store.
     */
    public static void deletePreference(Context context, String storeName, String prefName)
    {
        if (context!=null) {

            SharedPreferences.Editor editor = context.getSharedPreferences(storeName, Context.MODE_PRIVATE).edit();
            editor.remove(prefName);
            editor.apply();
        }
    }

    public static void clearPreference(Context context,String storeName)
    {
        if (context!=null) {

            SharedPreferences.Editor editor = context.getSharedPreferences(storeName, Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
        }
    }
}
