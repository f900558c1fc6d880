// Stand-in for the app's Dart side, which can't be had here, and the start of the app under
// Robolectric, its Android host. The Application class is created from the manifest and
// MainActivity launched (with a share of -Dshare.file as -Dshare.type when given). Each line of
// standard input is then one of:
//   CHANNEL METHOD [JSON arguments]   a method call on that channel, as Dart sends it
//   share FILE MIME                   a share of another file, handed to the running activity
//   route bluetooth|none              the device's Bluetooth audio route changes
// Each reply is printed (success value, error code and message, notImplemented, or
// missingPlugin where no handler is registered), then what Android was asked to start or stop.
// The route file that the Dart side reads is printed at start and after each route change. At
// the end of input the activity is destroyed.
package dart;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import channel.MethodCall;

import com.obdarel.app.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import messaging.Messenger;
import messaging.ReplyResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import static org.robolectric.Shadows.shadowOf;

public final class DartSide {
    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Sends a method call as Dart does; null when no handler is registered on the channel. */
    public static ReplyResult send(Messenger messenger, String channel, String method, Object arguments) {
        ReplyResult reply = new ReplyResult();
        return messenger.send(channel, new MethodCall(method, arguments), reply) ? reply : null;
    }

    public static Intent shareIntent(String path, String mimeType) {
        return new Intent(Intent.ACTION_SEND).setType(mimeType).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
    }

    public static String show(Object value) throws Exception {
        if (value instanceof Map) {
            return new JSONObject((Map) value).toString().replace("\\/", "/");
        }
        return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
    }

    public static String showReply(ReplyResult reply) throws Exception {
        if (reply == null) {
            return "missingPlugin";
        }
        if (!reply.implemented) {
            return "notImplemented";
        }
        return reply.errorCode != null ? "error " + reply.errorCode + " " + reply.errorMessage : "success " + show(reply.value);
    }

    /**
     * Only JSON objects become maps, so a JSON array reaches the handler as a JSONArray, where
     * Flutter's standard codec would give a List.
     */
    static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        }
        return json == JSONObject.NULL ? null : json;
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Session {
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            String sharedFile = System.getProperty("share.file", "");
            Intent launch = sharedFile.isEmpty() ? new Intent(Intent.ACTION_MAIN) : shareIntent(sharedFile, System.getProperty("share.type", ""));
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
            MainActivity activity = controller.get();
            System.out.println("started " + activity.getClass().getSimpleName());
            printRouteFile(app);
            BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = input.readLine()) != null; ) {
                String[] words = line.trim().split("\\s+", 3);
                if (words[0].isEmpty()) {
                    continue;
                }
                if (words[0].equals("share") && words.length == 3) {
                    controller.newIntent(shareIntent(words[1], words[2]));
                    System.out.println("shared " + words[1]);
                } else if (words[0].equals("route") && words.length == 2) {
                    AudioManager audioManager = (AudioManager) app.getSystemService("audio");
                    audioManager.setBluetoothScoOn(words[1].equals("bluetooth"));
                    app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
                    shadowOf(Looper.getMainLooper()).idle();
                    printRouteFile(app);
                } else if (words.length >= 2) {
                    Object arguments = words.length == 3 ? fromJson(new JSONObject(words[2])) : null;
                    ReplyResult reply = send(activity.messenger, words[0], words[1], arguments);
                    shadowOf(Looper.getMainLooper()).idle();
                    System.out.println(words[0] + " " + words[1] + " -> " + showReply(reply));
                } else {
                    System.out.println("unreadable line: " + line);
                }
                printStartsAndStops(shadowOf(app));
            }
            controller.pause().stop().destroy();
            System.out.println("destroyed " + activity.getClass().getSimpleName());
        }

        static void printRouteFile(Application app) throws Exception {
            File file = new File(app.getFilesDir(), "incoming_call_audio_route_v1.json");
            System.out.println("route file: " + (file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "missing"));
        }

        static void printStartsAndStops(ShadowApplication app) throws Exception {
            for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
                System.out.println("  started activity " + describe(intent));
            }
            for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
                System.out.println("  started service " + describe(intent));
            }
            for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
                System.out.println("  stopped service " + describe(intent));
            }
        }

        static String describe(Intent intent) throws Exception {
            StringBuilder text = new StringBuilder();
            text.append(intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction());
            if (intent.getData() != null) {
                text.append(" data=").append(intent.getData());
            }
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : new TreeSet<>(extras.keySet())) {
                    text.append(' ').append(key).append('=').append(show(extras.get(key)));
                }
            }
            return text.toString();
        }
    }
}
