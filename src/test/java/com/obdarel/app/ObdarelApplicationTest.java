/*
 * Checks under Robolectric that the application's onCreate writes the Bluetooth audio route to a
 * versioned JSON file in the files directory, and that it registers its listeners only once,
 * guarded by the static BluetoothRouteState.listenersRegistered flag. The second test drives route
 * changes through the shadow AudioManager's output devices, its SCO state and the SCO broadcast.
 * It then reads the file back after idling the main looper.
 */
package com.obdarel.app;

import android.app.Application;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;

import app.telephony.BluetoothRouteState;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ObdarelApplicationTest {
    /**
     * Robolectric creates this application and runs its onCreate before each test, which is what
     * writes the route file that the first assertions read.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final File routeFile = new File(app.getFilesDir(), "incoming_call_audio_route_v1.json");

    JSONObject route() throws Exception {
        // Broadcasts and anything the app posts run only when the paused main looper is idled, so
        // reading before this could show a stale file.
        shadowOf(Looper.getMainLooper()).idle();
        return new JSONObject(new String(Files.readAllBytes(routeFile.toPath()), "UTF-8"));
    }

    void scoBroadcast() {
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
    }

    @Test
    public void startRecordsTheRouteAndRegistersTheListenersOncePerProcess() throws Exception {
        assertEquals(1, route().getInt("v"));
        assertFalse(route().getBoolean("bluetooth_connected"));
        // Clearing the static flag lets the next onCreate register as a fresh process would. The
        // second onCreate must then find it set and add nothing, so the receiver count rises by
        // exactly one.
        BluetoothRouteState.listenersRegistered = false;
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        app.onCreate();
        app.onCreate();
        assertEquals(receivers + 1, shadowOf(app).getRegisteredReceivers().size());
        assertTrue(BluetoothRouteState.listenersRegistered);
    }

    @Test
    public void routeChangesRewriteTheFileOnlyWhenTheRouteChangedOrTheFileIsMissing() throws Exception {
        BluetoothRouteState.listenersRegistered = false;
        app.onCreate();
        ShadowAudioManager audio = shadowOf(app.getSystemService(AudioManager.class));
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build();
        // An A2DP output device alone makes the route connected, with no broadcast sent.
        audio.addOutputDevice(headset, true);
        JSONObject connected = route();
        assertTrue(connected.getBoolean("bluetooth_connected"));
        // The pause gives any rewrite a later updated_at_epoch_ms, so an equal timestamp after the
        // broadcast proves that the unchanged route was not written again.
        Thread.sleep(2);
        scoBroadcast();
        assertEquals(connected.getLong("updated_at_epoch_ms"), route().getLong("updated_at_epoch_ms"));
        // With the file gone, the same unchanged route must be written anew on the next broadcast.
        routeFile.delete();
        scoBroadcast();
        assertTrue(route().getBoolean("bluetooth_connected"));
        audio.removeOutputDevice(headset, true);
        assertFalse(route().getBoolean("bluetooth_connected"));
        // With the headset removed, SCO being on is enough for connected once the SCO broadcast
        // reports it.
        app.getSystemService(AudioManager.class).setBluetoothScoOn(true);
        scoBroadcast();
        assertTrue(route().getBoolean("bluetooth_connected"));
        // A full disk fails the write of the next change; a later update with that state rewrites the file.
        routeFile.delete();
        // Writes through a link to /dev/full fail with no space left, so the change to false never
        // reaches a file.
        Files.createSymbolicLink(routeFile.toPath(), Paths.get("/dev/full"));
        app.getSystemService(AudioManager.class).setBluetoothScoOn(false);
        scoBroadcast();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty regular file replaces the link. The route is still false, as at the failed
        // write, yet this broadcast must write it.
        routeFile.delete();
        routeFile.createNewFile();
        scoBroadcast();
        assertFalse(route().getBoolean("bluetooth_connected"));
    }
}
