/*
 * Broadcast receiver that re-evaluates the Bluetooth audio state on any broadcast it gets,
 * ignoring a null context.
 */
package app.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AudioRouteReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        BluetoothRouteState.updateBluetoothState(context);
    }
}
