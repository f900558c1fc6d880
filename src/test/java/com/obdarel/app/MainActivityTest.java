/*
 * Drives MainActivity under Robolectric through its platform channels, as the Dart side would, and
 * checks the Android effects. It covers the secured edge-to-edge window and the registered
 * channels, and inbound image shares copied to the cache and handed over once. It also covers
 * free-space queries, the call keep-alive service, ringback playback, settings and calendar
 * intents, version info, and replies to unknown methods. Each test launches a fresh activity, and
 * call drains the main looper before the test asserts.
 */
package com.obdarel.app;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.WindowManager;

import dart.DartSide;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import messaging.ReplyResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowApplication shadowApp = shadowOf(app);
    /**
     * Set by launch; tests that send newIntent or destroy the activity reuse it.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    MainActivity launch(Intent intent) {
        // setup runs create, start and resume, so the channels are registered before any call.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return activity = controller.get();
    }

    ReplyResult call(String channel, String method, Map<String, Object> arguments) {
        // Channel names get the same prefix the activity registers them under.
        ReplyResult reply = DartSide.send(activity.messenger, "obdarel/" + channel, method, arguments);
        // Runs every task already due on the main looper, so the reply and its side effects have
        // settled; delayed posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    File file(String name, byte[] bytes) throws Exception {
        // Writes the bytes under the app's files folder, for a share intent to point at.
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    Map<?, ?> takeShare() {
        // takePendingShare returns the share map once and null after that.
        return (Map<?, ?>) call("inbound_share", "takePendingShare", null).value;
    }

    @Test
    public void startSecuresTheWindowAndRegistersEveryChannelButDeviceAudio() {
        // Below target 35 the window is not edge-to-edge unless MainActivity makes it so.
        app.getApplicationInfo().targetSdkVersion = 34;
        launch(new Intent(Intent.ACTION_MAIN));
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // False shows that MainActivity turned off fitting itself, since target 34 would not do
        // so.
        assertFalse(activity.getWindow().decorFitsSystemWindows());
        // Exactly six channels are registered; the device audio channel is not in the handler map.
        assertEquals(new HashSet<>(Arrays.asList("obdarel/voip_recording", "obdarel/android_call_runtime", "obdarel/app_settings",
                "obdarel/calendar", "obdarel/app_info", "obdarel/inbound_share")), activity.messenger.handlers.keySet());
        // A message on the device audio channel gets no reply at all: null, not a not-implemented
        // reply.
        assertNull(DartSide.send(activity.messenger, activity.deviceAudioChannel, "anything", null));
        // A launch without a share leaves nothing pending.
        assertNull(takeShare());
    }

    @Test
    public void shareAtLaunchIsCopiedAndHandedOnce() throws Exception {
        // Arbitrary bytes; the copy must hold them unchanged.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        launch(DartSide.shareIntent(file("in.png", png).getPath(), "image/png"));
        Map<?, ?> share = takeShare();
        File copy = new File((String) share.get("file_path"));
        // Copies go to inbound_share_v1 under the cache folder.
        assertEquals(new File(app.getCacheDir(), "inbound_share_v1"), copy.getParentFile());
        assertArrayEquals(png, Files.readAllBytes(copy.toPath()));
        assertEquals("image/png", share.get("mime_type"));
        // The display name is fixed, with an extension taken from the MIME type rather than from
        // the source file name.
        assertEquals("shared_photo.png", share.get("display_name"));
        assertEquals("android_share_sheet", share.get("source"));
        // A second take finds nothing, because a share is handed over only once.
        assertNull(takeShare());
    }

    @Test
    public void laterShareTakesMimeAliasesAndParametersAndReplacesTheOldCopy() throws Exception {
        launch(DartSide.shareIntent(file("a.png", new byte[] {1}).getPath(), "image/png"));
        File first = new File((String) takeShare().get("file_path"));
        // The MIME type is trimmed, lower-cased and stripped of its parameters, and image/jpg maps
        // to image/jpeg.
        controller.newIntent(DartSide.shareIntent(file("b.jpg", new byte[] {2}).getPath(), " Image/JPG; q=1"));
        Map<?, ?> share = takeShare();
        assertEquals("image/jpeg", share.get("mime_type"));
        // The copy's extension follows the normalized type.
        assertTrue(((String) share.get("file_path")).endsWith(".jpg"));
        // Taking in a new share deletes the previous copy.
        assertFalse(first.exists());
        controller.newIntent(DartSide.shareIntent(file("c.png", new byte[] {3}).getPath(), "image/x-png"));
        // image/x-png counts as image/png.
        assertEquals("image/png", takeShare().get("mime_type"));
    }

    @Test
    public void heicIsReencodedAsJpeg() throws Exception {
        // A real image is saved under a heic name and type, so the share path must decode it and
        // re-encode it.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        File heic = new File(app.getFilesDir(), "in.heic");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(heic)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        launch(DartSide.shareIntent(heic.getPath(), "image/heic"));
        Map<?, ?> share = takeShare();
        // HEIC input is handed on as JPEG, with a matching display name.
        assertEquals("image/jpeg", share.get("mime_type"));
        assertEquals("shared_photo.jpg", share.get("display_name"));
        // The re-encoded file is not empty.
        assertTrue(new File((String) share.get("file_path")).length() > 0);
    }

    @Test
    public void shareErrors() throws Exception {
        // ACTION_SEND with no stream gives nothing to read.
        launch(new Intent(Intent.ACTION_SEND).setType("image/png"));
        assertEquals("image_read_failed", takeShare().get("error"));
        // GIF is not an accepted type.
        controller.newIntent(DartSide.shareIntent(file("a.gif", new byte[] {1}).getPath(), "image/gif"));
        assertEquals("unsupported_image_type", takeShare().get("error"));
        // An empty file counts as a read failure.
        controller.newIntent(DartSide.shareIntent(file("empty.png", new byte[0]).getPath(), "image/png"));
        assertEquals("image_read_failed", takeShare().get("error"));
        File large = new File(app.getFilesDir(), "large.jpg");
        try (RandomAccessFile out = new RandomAccessFile(large, "rw")) {
            // One byte over maxSharedBytes; setLength sizes the file without writing any content.
            out.setLength(activity.maxSharedBytes + 1);
        }
        controller.newIntent(DartSide.shareIntent(large.getPath(), "image/jpeg"));
        assertEquals("image_too_large", takeShare().get("error"));
        // The share folder exists but holds no copies after these failures.
        assertEquals(0, new File(app.getCacheDir(), "inbound_share_v1").list().length);
    }

    @Test
    public void queryFreeBytesAtAPathOrTheFilesDirForABlankOne() {
        launch(new Intent(Intent.ACTION_MAIN));
        // The stats are block count, free blocks and available blocks. The reply is available
        // blocks times block size: 7 for the files folder and 3 for /data/rec.
        ShadowStatFs.registerStats(app.getFilesDir(), 100, 10, 7);
        ShadowStatFs.registerStats("/data/rec", 100, 10, 3);
        // A blank path falls back to the files folder, and so does a call with no arguments.
        assertEquals(7L * ShadowStatFs.BLOCK_SIZE, call("voip_recording", "queryFreeBytes", Map.of("path", " ")).value);
        assertEquals(7L * ShadowStatFs.BLOCK_SIZE, call("voip_recording", "queryFreeBytes", null).value);
        assertEquals(3L * ShadowStatFs.BLOCK_SIZE, call("voip_recording", "queryFreeBytes", Map.of("path", "/data/rec")).value);
    }

    @Test
    public void callRuntimeStartsAndStopsTheKeepAliveService() {
        launch(new Intent(Intent.ACTION_MAIN));
        // Starting the call runtime starts the service with the call's extras.
        call("android_call_runtime", "startCallRuntime", Map.of("call_id", "c1", "contact_name", "Ada", "conversation_id", "v9"));
        Intent started = shadowApp.getNextStartedService();
        assertEquals(CallKeepAliveService.class.getName(), started.getComponent().getClassName());
        assertEquals("c1", started.getStringExtra("call_id"));
        assertEquals("v9", started.getStringExtra("conversation_id"));
        // Runs the service's start command so its notification can be checked.
        CallKeepAliveService service = Robolectric.buildService(CallKeepAliveService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The contact name is filled into the notification text format.
        assertEquals("Call with Ada", notification.extras.getString(Notification.EXTRA_TEXT));
        // A null errorCode means stopCallRuntime succeeded.
        assertNull(call("android_call_runtime", "stopCallRuntime", null).errorCode);
        assertEquals(CallKeepAliveService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void ringbackLoopsWhileTheRingerIsNormalAndIsReleasedOnDestroy() {
        launch(new Intent(Intent.ACTION_MAIN));
        AudioManager audioManager = app.getSystemService(AudioManager.class);
        // In silent ringer mode the ringback does not start.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        call("android_call_runtime", "startCallerRingback", null);
        assertFalse(activity.callerRingbackPlayer.playing);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        call("android_call_runtime", "startCallerRingback", null);
        assertTrue(activity.callerRingbackPlayer.playing);
        // A later tone-loop run is already scheduled.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        call("android_call_runtime", "stopCallerRingback", null);
        assertFalse(activity.callerRingbackPlayer.playing);
        assertNull(activity.callerRingbackPlayer.toneGenerator);
        // stop removed the pending loop run, so nothing is left queued.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        call("android_call_runtime", "startCallerRingback", null);
        // Destroying the activity while the ringback plays releases the player.
        controller.pause().stop().destroy();
        assertFalse(activity.callerRingbackPlayer.playing);
        assertNull(activity.callerRingbackPlayer.toneGenerator);
    }

    @Test
    public void settingsScreensOpenForThisPackage() {
        launch(new Intent(Intent.ACTION_MAIN));
        call("app_settings", "openNotificationSettings", null);
        Intent notifications = shadowApp.getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", notifications.getAction());
        // The extra names this app's package.
        assertEquals("com.obdarel.app", notifications.getStringExtra("android.provider.extra.APP_PACKAGE"));
        call("app_settings", "openAppSettings", null);
        Intent details = shadowApp.getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        // The app details screen is opened with a package: URI.
        assertEquals(Uri.parse("package:com.obdarel.app"), details.getData());
    }

    @Test
    public void calendarInsertOpensOnlyWhereAnAppHandlesIt() {
        launch(new Intent(Intent.ACTION_MAIN));
        // Strings are trimmed and a blank description is dropped. A start time given as an Integer
        // and an end time given as a Long are both accepted.
        Map<String, Object> event = Map.of("title", " Lunch ", "description", " ", "location", "Cafe", "start_ms", 5, "end_ms", 6L);
        // When no activity resolves the insert intent, the call returns false and opens nothing.
        assertEquals(Boolean.FALSE, call("calendar", "openEventInsert", event).value);
        ResolveInfo calendarApp = new ResolveInfo();
        calendarApp.activityInfo = new android.content.pm.ActivityInfo();
        calendarApp.activityInfo.packageName = "calendar.app";
        calendarApp.activityInfo.name = "calendar.app.Insert";
        // Registers a handler for the insert intent so that resolution succeeds.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI), calendarApp);
        assertEquals(Boolean.TRUE, call("calendar", "openEventInsert", event).value);
        Intent insert = shadowApp.getNextStartedActivity();
        assertEquals("Lunch", insert.getStringExtra("title"));
        assertFalse(insert.hasExtra("description"));
        assertEquals("Cafe", insert.getStringExtra("eventLocation"));
        // beginTime and endTime arrive as longs.
        assertEquals(5L, insert.getLongExtra("beginTime", 0));
        assertEquals(6L, insert.getLongExtra("endTime", 0));
        ReplyResult blank = call("calendar", "openEventInsert", Map.of("title", "  ", "start_ms", 5, "end_ms", 6));
        // A title that is blank after trimming is rejected.
        assertEquals("calendar_invalid_args", blank.errorCode);
        // A missing end time is rejected too.
        assertEquals("calendar_invalid_args", call("calendar", "openEventInsert", Map.of("title", "Lunch", "start_ms", 5)).errorCode);
    }

    @Test
    public void appVersionInfoComesFromTheManifest() {
        launch(new Intent(Intent.ACTION_MAIN));
        Map<?, ?> info = (Map<?, ?>) call("app_info", "getAppVersionInfo", null).value;
        // The version name and build number come from the manifest, with the build number as an
        // Integer.
        assertEquals(Map.of("platform", "android", "version_name", "1.0.7", "build_number", 7), info);
    }

    @Test
    public void otherMethodsAreNotImplemented() {
        launch(new Intent(Intent.ACTION_MAIN));
        for (String channel : Arrays.asList("voip_recording", "android_call_runtime", "app_settings", "calendar", "app_info", "inbound_share")) {
            // Unknown method names get a not-implemented reply rather than an error or no reply.
            ReplyResult reply = call(channel, "nope", null);
            assertNotNull(reply);
            assertFalse(channel, reply.implemented);
        }
    }
}
