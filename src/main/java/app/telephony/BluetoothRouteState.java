/*
 * Works out whether any Bluetooth audio device is present or routed, and records the result in a
 * small JSON file in the app's files directory. updateBluetoothState checks output devices, then
 * input devices, then the SCO and A2DP flags of AudioManager. It writes the file only when the
 * result differs from the last successful write or the file is missing. lastBluetoothState holds
 * that last written value for the whole process and starts as null.
 */
package app.telephony;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import core.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.json.JSONObject;

import support.SupportUtils;

public final class BluetoothRouteState {
    public static volatile boolean listenersRegistered = false;
    public static Boolean lastBluetoothState = null;

    public static final BluetoothRouteState INSTANCE = new BluetoothRouteState();

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Bluetooth SCO and A2DP devices, plus BLE headsets and speakers on API 31+.
    public static boolean isBluetoothType(int deviceType) {
        if (deviceType == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || deviceType == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return deviceType == AudioDeviceInfo.TYPE_BLE_HEADSET || deviceType == AudioDeviceInfo.TYPE_BLE_SPEAKER;
        }
        return false;
    }

    public static void updateBluetoothState(Context context) {
        AudioManager audioManager;

        Context appContext = context.getApplicationContext();
        // The application context supplies both the audio service and the files directory, so the
        // kind of context passed in does not matter; a missing audio service ends the call without
        // writing.
        Object systemService = appContext.getSystemService("audio");
        if (systemService instanceof AudioManager) {
            audioManager = (AudioManager) systemService;
        } else {
            audioManager = null;
        }
        if (audioManager == null) {
            return;
        }
        // Check outputs first, then inputs, then the SCO/A2DP routing flags.
        AudioDeviceInfo[] outputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        // Example: outputs [speaker, A2DP headset] set bluetoothActive at index 1 and break out,
        // so inputs and routing flags are never queried; the SCO and A2DP flags decide only when
        // no output or input matches.
        int outputCount = outputDevices.length;
        boolean bluetoothActive = false;
        int i = 0;
        while (true) {
            if (i >= outputCount) {
                AudioDeviceInfo[] inputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
                int inputCount = inputDevices.length;
                int j = 0;
                while (true) {
                    if (j >= inputCount) {
                        if (audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn()) {
                            bluetoothActive = true;
                        }
                        break;
                    } else if (isBluetoothType(inputDevices[j].getType())) {
                        bluetoothActive = true;
                        break;
                    } else {
                        j = j + 1;
                    }
                }
                break;
            } else if (isBluetoothType(outputDevices[i].getType())) {
                bluetoothActive = true;
                break;
            } else {
                i = i + 1;
            }
        }

        File file = new File(appContext.getFilesDir(), "incoming_call_audio_route_v1.json");
        // Objects.equals treats a null lastBluetoothState as unequal to either boolean, so the
        // first call in a process always writes.
        if (Objects.equals(lastBluetoothState, bluetoothActive)) {
            if (file.exists()) {
                return;
            }
        }
        // The state is recorded only once the file is written, so after a failed write the next
        // call tries again, even if the failure left a file behind.
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The payload holds format version 1, the boolean state and the wall-clock write time
            // in milliseconds; the FileOutputStream replaces any earlier content.
            JSONObject json = new JSONObject().put("v", 1).put("bluetooth_connected", bluetoothActive).put("updated_at_epoch_ms", System.currentTimeMillis());
            String jsonText = json.toString();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                StreamUtils.writeText(fos, jsonText, StandardCharsets.UTF_8);
                fos.close();
                lastBluetoothState = bluetoothActive;
            } catch (Throwable th) {
                try {
                    // On failure the stream is closed with the original throwable, then the
                    // rethrown exception is swallowed here and the method returns without
                    // reporting the error.
                    SupportUtils.closeFinally(fos, th);
                    throw th;
                } catch (Exception ignored) {
                    return;
                }
            }
        } catch (Exception ignored) {
        }
    }
}
