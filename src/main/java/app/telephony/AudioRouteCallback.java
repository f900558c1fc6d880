/*
 * Re-evaluates the stored Bluetooth audio state whenever the platform reports audio devices added
 * or removed, using the context given at construction.
 */
package app.telephony;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

public final class AudioRouteCallback extends AudioDeviceCallback {
    public final Context context;

    public AudioRouteCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        BluetoothRouteState.updateBluetoothState(this.context);
    }

    @Override
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        BluetoothRouteState.updateBluetoothState(this.context);
    }
}
