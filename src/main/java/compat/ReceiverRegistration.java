/*
 * Registers a broadcast receiver with the RECEIVER_NOT_EXPORTED flag. The flagged registerReceiver
 * overload exists only from API 33, so callers must branch on the API level first.
 */
package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class ReceiverRegistration {
    /**
     * Registers the receiver as API 33 asks: with an export flag. Only the system and this app may
     * send to it.
     */
    public static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
