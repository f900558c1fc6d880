/*
 * Answers platform channel method calls for the main activity, with each handler instance serving
 * one group of methods chosen by the kind given at construction. onMethodCall switches on kind and
 * matches the method name. It replies through result with success, an error code plus the
 * exception message, or notImplemented for names the group does not know. The groups cover free
 * storage space, the call keep-alive service and caller ringback tone, system settings screens,
 * calendar event insertion, app version info and a one-time pending share.
 */
package app.telephony;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.provider.CalendarContract;

import channel.MethodCall;
import channel.MethodCallHandler;
import channel.Result;

import collections.MapUtils;

import com.obdarel.app.CallKeepAliveService;
import com.obdarel.app.MainActivity;

import java.util.Map;
import java.util.Objects;

import ringback.CallerRingbackPlayer;

import support.SupportUtils;

import text.StringUtils;

import tuple.Pair;

public final class PlatformMethodHandler implements MethodCallHandler {
    /**
     * Selects the method group: 0 storage, 1 call runtime and ringback, 2 settings screens, 3
     * calendar, 4 version info; any other value handles takePendingShare.
     */
    public final int kind;
    public final MainActivity mainActivity;

    public PlatformMethodHandler(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, Result result) {
        // valueOrEmpty starts as the empty string and stands in for missing arguments. Some branches
        // then overwrite it with a real value: conversation_id, location or versionName.
        String valueOrEmpty = "";
        switch (kind) {
            case 0:
                if (Objects.equals(methodCall.method, "queryFreeBytes")) {
                    String path = (String) methodCall.argument("path");
                    // A null or blank path falls back to the app's files directory. StatFs throws
                    // for a path it cannot stat, such as one that does not exist, and that comes
                    // back as free_bytes_failed.
                    String targetPath = path == null || StringUtils.isBlank(path) ? mainActivity.getFilesDir().getAbsolutePath() : path;
                    try {
                        Long freeBytes = new StatFs(targetPath).getAvailableBytes();
                        result.success(freeBytes);
                    } catch (Exception e) {
                        result.error("free_bytes_failed", e.getMessage(), null);
                    }
                } else {
                    result.notImplemented();
                }
                break;
            case 1:
                String method = methodCall.method;
                if (method != null) {
                    // Dispatch compares String.hashCode first and confirms each match with equals;
                    // a null method, or a name whose hash matches but whose text differs, falls
                    // through to notImplemented below.
                    int hashCode = method.hashCode();
                    if (hashCode != -1502769052) {
                        if (hashCode != -569301820) {
                            if (hashCode != -83174952) {
                                if (hashCode == 634327608) {
                                    if (method.equals("stopCallRuntime")) {
                                        try {
                                            // Stopping reports success even when the keep-alive
                                            // service was not running, since stopService returns
                                            // false rather than throwing in that case.
                                            mainActivity.stopService(new Intent(mainActivity, CallKeepAliveService.class));
                                            result.success(null);
                                        } catch (Exception e) {
                                            result.error("runtime_stop_failed", e.getMessage(), null);
                                        }
                                        return;
                                    }
                                }
                            } else if (method.equals("startCallRuntime")) {
                                String callIdArg = (String) methodCall.argument("call_id");
                                // call_id and contact_name fall back to "" when missing;
                                // conversation_id replaces valueOrEmpty only when present, so it
                                // also defaults to "".
                                String callId = callIdArg == null ? valueOrEmpty : callIdArg;
                                String contactName = (String) methodCall.argument("contact_name");
                                if (contactName == null) {
                                    contactName = valueOrEmpty;
                                }
                                String conversationId = (String) methodCall.argument("conversation_id");
                                try {
                                    if (conversationId != null) {
                                        valueOrEmpty = conversationId;
                                    }
                                    // The values go to startCallRuntime in the order call id,
                                    // contact name, conversation id; any exception there comes
                                    // back as runtime_start_failed.
                                    SupportUtils.startCallRuntime(mainActivity, callId, contactName, valueOrEmpty);
                                    result.success(null);
                                } catch (Exception e) {
                                    result.error("runtime_start_failed", e.getMessage(), null);
                                }
                                return;
                            }
                        } else if (method.equals("startCallerRingback")) {
                            try {
                                CallerRingbackPlayer callerRingbackPlayer = mainActivity.callerRingbackPlayer;
                                // A player that is already playing is left alone and the call
                                // still succeeds, so repeated start requests do not create extra
                                // tone generators.
                                if (!callerRingbackPlayer.playing) {
                                    Object systemService = callerRingbackPlayer.context.getSystemService("audio");
                                    AudioManager audioManager;
                                    if (systemService instanceof AudioManager) {
                                        audioManager = (AudioManager) systemService;
                                    } else {
                                        audioManager = null;
                                    }
                                    // Play the ringback tone only while the ringer mode is normal.
                                    if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                                        ToneGenerator toneGenerator;
                                        try {
                                            // Volume 75 is on ToneGenerator's 0 to 100 scale. The
                                            // constructor throws RuntimeException when no tone
                                            // generator can be created; that becomes null here,
                                            // and the call then succeeds without sound.
                                            toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 75);
                                        } catch (RuntimeException e) {
                                            toneGenerator = null;
                                        }
                                        if (toneGenerator != null) {
                                            // Stores the generator and sets playing before
                                            // starting toneLoop, so a second start request sees
                                            // playing and returns early.
                                            callerRingbackPlayer.toneGenerator = toneGenerator;
                                            callerRingbackPlayer.playing = true;
                                            callerRingbackPlayer.toneLoop.run();
                                        }
                                    }
                                }
                                result.success(null);
                            } catch (Exception e) {
                                result.error("ringback_start_failed", e.getMessage(), null);
                            }
                            return;
                        }
                    } else if (method.equals("stopCallerRingback")) {
                        try {
                            // Any exception from stop comes back as ringback_stop_failed.
                            mainActivity.callerRingbackPlayer.stop();
                            result.success(null);
                        } catch (Exception e) {
                            result.error("ringback_stop_failed", e.getMessage(), null);
                        }
                        return;
                    }
                }
                result.notImplemented();
                break;
            case 2:
                if (Objects.equals(methodCall.method, "openNotificationSettings")) {
                    try {
                        Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                        // The package extra points the notification settings screen at this app
                        // rather than at a general list.
                        intent.putExtra("android.provider.extra.APP_PACKAGE", mainActivity.getPackageName());
                        // The settings screen opens in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mainActivity.startActivity(intent);
                        result.success(null);
                    } catch (Exception e) {
                        result.error("open_notification_settings_failed", e.getMessage(), null);
                    }
                } else if (Objects.equals(methodCall.method, "openAppSettings")) {
                    try {
                        // The package: URI built from the package name opens the details screen
                        // for this app.
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", mainActivity.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mainActivity.startActivity(intent);
                        result.success(null);
                    } catch (Exception e) {
                        result.error("open_app_settings_failed", e.getMessage(), null);
                    }
                } else {
                    result.notImplemented();
                }
                break;
            case 3:
                if (Objects.equals(methodCall.method, "openEventInsert")) {
                    // Title, description and location are trimmed. A missing title or description
                    // becomes "", and a missing location leaves valueOrEmpty as "".
                    String rawTitle = (String) methodCall.argument("title");
                    String title;
                    if (rawTitle != null) {
                        title = StringUtils.trim(rawTitle).toString();
                    } else {
                        title = null;
                    }
                    if (title == null) {
                        title = valueOrEmpty;
                    }
                    String rawDescription = (String) methodCall.argument("description");
                    String description;
                    if (rawDescription != null) {
                        description = StringUtils.trim(rawDescription).toString();
                    } else {
                        description = null;
                    }
                    if (description == null) {
                        description = valueOrEmpty;
                    }
                    String rawLocation = (String) methodCall.argument("location");
                    String location = null;
                    if (rawLocation != null) {
                        location = StringUtils.trim(rawLocation).toString();
                    }
                    if (location != null) {
                        valueOrEmpty = location;
                    }
                    Number eventStartMs = (Number) methodCall.argument("start_ms");
                    Long startMs;
                    // start_ms and end_ms accept any Number, such as an Integer or a Long from the
                    // channel, and are widened with longValue; for example, Integer 5000 becomes
                    // 5000L.
                    if (eventStartMs == null) {
                        startMs = null;
                    } else {
                        startMs = Long.valueOf(eventStartMs.longValue());
                    }
                    Number eventEndMs = (Number) methodCall.argument("end_ms");
                    Long endMs = null;
                    if (eventEndMs != null) {
                        endMs = eventEndMs.longValue();
                    }
                    // Checks run after trimming, so a title of only spaces counts as missing and
                    // gives calendar_invalid_args, as does a missing start or end time.
                    if (StringUtils.isBlank(title) || startMs == null || endMs == null) {
                        result.error("calendar_invalid_args", "Missing calendar event data.", null);
                    } else {
                        try {
                            Intent intent = new Intent("android.intent.action.INSERT");
                            intent.setData(CalendarContract.Events.CONTENT_URI);
                            intent.putExtra("title", title);
                            // Description and location are added only when non-blank, while title,
                            // begin time and end time are always put on the intent.
                            if (!StringUtils.isBlank(description)) {
                                intent.putExtra("description", description);
                            }
                            if (!StringUtils.isBlank(valueOrEmpty)) {
                                intent.putExtra("eventLocation", valueOrEmpty);
                            }
                            intent.putExtra("beginTime", startMs.longValue());
                            intent.putExtra("endTime", endMs.longValue());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // resolveActivity returns null when no installed app handles the
                            // insert intent; the caller then gets false instead of an error, while
                            // true means the insert screen was started.
                            if (intent.resolveActivity(mainActivity.getPackageManager()) == null) {
                                result.success(Boolean.FALSE);
                            } else {
                                mainActivity.startActivity(intent);
                                result.success(Boolean.TRUE);
                            }
                        } catch (Exception e) {
                            result.error("calendar_open_failed", e.getMessage(), null);
                        }
                    }
                } else {
                    result.notImplemented();
                }
                break;
            case 4:
                if (Objects.equals(methodCall.method, "getAppVersionInfo")) {
                    try {
                        PackageInfo packageInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
                        // On API 28 and newer getLongVersionCode is narrowed to int, keeping only
                        // its low 32 bits; older releases read the int versionCode field.
                        int longVersionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) packageInfo.getLongVersionCode() : packageInfo.versionCode;
                        String versionName = packageInfo.versionName;
                        if (versionName != null) {
                            // A null versionName leaves version_name as "".
                            valueOrEmpty = versionName;
                        }
                        // The reply map has three entries: platform "android", version_name, and
                        // build_number as an Integer.
                        Map versionInfo = MapUtils.fromPairs(new Pair[]{new Pair("platform", "android"), new Pair("version_name", valueOrEmpty), new Pair("build_number", Integer.valueOf(longVersionCode))});
                        result.success(versionInfo);
                    } catch (Exception e) {
                        result.error("app_info_failed", e.getMessage(), null);
                    }
                } else {
                    result.notImplemented();
                }
                break;
            default:
                if (Objects.equals(methodCall.method, "takePendingShare")) {
                    // Reads and clears pendingResult, so a share is handed over once and a second
                    // call gets null until the activity sets a new value.
                    Object pendingShare = mainActivity.pendingResult;
                    mainActivity.pendingResult = null;
                    result.success(pendingShare);
                } else {
                    result.notImplemented();
                }
                break;
        }
    }
}
