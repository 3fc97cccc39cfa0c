/*
 * Shared string keys: two generic argument names and a key for a coin count.
 */
package com.mivadex.whatsapp.status.util;

public interface Constants {
    String ARG_PARAM1 = "param1";
    String ARG_PARAM2 = "param2";
    String COINS_COUNT = "COINS_COUNT";
}
