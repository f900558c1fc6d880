/*
 * Refreshes the Bluetooth audio route state when the process starts, then registers the audio
 * device callback and the route-change broadcast receiver at most once. It uses double-checked
 * locking: the listenersRegistered flag is read without the lock, then read again while holding
 * BluetoothRouteState.INSTANCE.
 */
package com.obdarel.app;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import compat.ReceiverRegistration;

import runtime.Checks;

import app.telephony.AudioRouteCallback;
import app.telephony.AudioRouteReceiver;
import app.telephony.BluetoothRouteState;

public final class ObdarelApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        Context applicationContext = getApplicationContext();
        Checks.checkNotNull(applicationContext);
        // The state refresh runs on every start, even when the listeners are already in place.
        BluetoothRouteState.updateBluetoothState(applicationContext);
        if (BluetoothRouteState.listenersRegistered) {
            return;
        }
        // The audio route listeners are registered only once.
        synchronized (BluetoothRouteState.INSTANCE) {
            // Checked again under the lock because another thread may have finished registration
            // between the first check and taking the lock.
            if (BluetoothRouteState.listenersRegistered) {
                return;
            }
            // If the audio service is missing, only the broadcast receiver is registered.
            Object systemService = applicationContext.getSystemService("audio");
            AudioManager audioManager = systemService instanceof AudioManager ? (AudioManager) systemService : null;
            if (audioManager != null) {
                // Device callbacks are delivered on BluetoothRouteState.mainHandler.
                audioManager.registerAudioDeviceCallback(new AudioRouteCallback(applicationContext), BluetoothRouteState.mainHandler);
            }
            AudioRouteReceiver audioRouteReceiver = new AudioRouteReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
            intentFilter.addAction("android.media.ACTION_SCO_AUDIO_STATE_UPDATED");
            // From API 33 a receiver must declare whether it is exported, and ReceiverRegistration
            // registers it as not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ReceiverRegistration.registerNotExported(applicationContext, audioRouteReceiver, intentFilter);
            } else {
                applicationContext.registerReceiver(audioRouteReceiver, intentFilter);
            }
            // Set only after both registrations and still inside the lock, so another thread never
            // sees the flag set while registration is incomplete.
            BluetoothRouteState.listenersRegistered = true;
        }
    }
}
