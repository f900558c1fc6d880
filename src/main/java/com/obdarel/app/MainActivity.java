/*
 * Handles images shared into the app through SEND intents and exposes the outcome to the engine as
 * a result map. handleShareIntent runs on launch and on each new intent, normalizes the MIME type,
 * and picks one of two routes: HEIC/HEIF images are decoded and re-encoded as JPEG, while JPEG/PNG
 * streams are copied byte for byte. Both routes write into a cache file from createShareFile,
 * enforce the maxSharedBytes limit, and return either fileResult or errorResult, which ends up in
 * pendingResult. configureEngine registers the method channels and creates the ringback player,
 * and onDestroy releases that player.
 */
package com.obdarel.app;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import channel.MethodChannel;

import closing.Closeables;

import compat.IntentExtras;

import display.EdgeToEdge;

import hosting.HostActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import maps.MapFactory;

import messaging.Messenger;

import ringback.CallerRingbackPlayer;

import runtime.Checks;

import app.telephony.NativeCallException;
import app.telephony.PlatformMethodHandler;

import text.TextSearch;

import tuples.KeyValue;

public final class MainActivity extends HostActivity {
    public static final int INITIAL_VALUE = 0;
    /**
     * Null until configureEngine runs, which is why onDestroy checks for null before releasing it.
     */
    public CallerRingbackPlayer callerRingbackPlayer;
    /**
     * Holds the map from the latest SEND intent, either a fileResult or an errorResult; an intent
     * that is not SEND leaves the previous value in place.
     */
    public Object pendingResult;
    public final String inboundShareChannel = "obdarel/inbound_share";
    public final String appInfoChannel = "obdarel/app_info";
    public final String appSettingsChannel = "obdarel/app_settings";
    public final String calendarChannel = "obdarel/calendar";
    public final String voipRecordingChannel = "obdarel/voip_recording";
    public final String deviceAudioChannel = "obdarel/device_audio";
    public final String callRuntimeChannel = "obdarel/android_call_runtime";
    /**
     * 20971520 bytes is 20 × 1024 × 1024. Both the re-encode and the copy route reject output
     * larger than this.
     */
    public final long maxSharedBytes = 20971520;

    /**
     * Has only two entries, source and error, so a consumer can tell failures from fileResult maps
     * by the missing file_path key.
     */
    public static Map errorResult(String error) {
        return MapFactory.of(new KeyValue("source", "android_share_sheet"), new KeyValue("error", error));
    }

    public static Map fileResult(File file, String mimeType, String displayName) {
        KeyValue[] entries = new KeyValue[4];
        entries[0] = new KeyValue("source", "android_share_sheet");
        String absolutePath = file.getAbsolutePath();
        entries[1] = new KeyValue("file_path", absolutePath);
        entries[2] = new KeyValue("mime_type", mimeType);
        entries[3] = new KeyValue("display_name", displayName);
        return MapFactory.of(entries);
    }

    /**
     * Each stage either settles the type or falls through to an error result, so every SEND intent
     * assigns pendingResult exactly once.
     */
    public final void handleShareIntent(Intent intent) {
        Uri uri;
        String mimeType;
        // A null intent or any other action returns without touching pendingResult.
        if (Checks.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.SEND")) {
            // From API 33 the typed extra lookup goes through IntentExtras. Older levels use the
            // untyped getParcelableExtra and accept the value only if it is a Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                uri = IntentExtras.getStreamExtra(intent);
            } else {
                Parcelable parcelableExtra = intent.getParcelableExtra("android.intent.extra.STREAM");
                uri = parcelableExtra instanceof Uri ? (Uri) parcelableExtra : null;
            }
            if (uri == null) {
                this.pendingResult = errorResult("image_read_failed");
                return;
            }
            // The type reported by the content resolver wins, and the intent's declared type is
            // only a fallback.
            String type = getContentResolver().getType(uri);
            if (type == null) {
                type = intent.getType();
            }
            if (type != null) {
                // Parameters are cut off before trimming and lowercasing, so " Image/JPEG; q=1"
                // becomes "image/jpeg".
                int separatorIndex = TextSearch.indexOf(type, ";", 0, 6);
                if (separatorIndex != -1) {
                    type = type.substring(0, separatorIndex);
                }
                String trimmedType = TextSearch.trim(type).toString();
                if (trimmedType != null) {
                    mimeType = trimmedType.toLowerCase(Locale.ROOT);
                } else {
                    mimeType = null;
                }
            } else {
                mimeType = null;
            }
            // A missing type becomes "", which reaches the default branch of the switch below and
            // yields unsupported_image_type.
            if (mimeType == null) {
                mimeType = "";
            }
            // Map legacy aliases to their standard MIME types.
            int hash = mimeType.hashCode();
            // Each hashCode comparison only narrows the candidate, and the equals call confirms
            // it, so a different string with a colliding hash is left unchanged.
            if (hash != -879264467) {
                if (hash != 1140778788) {
                    if (hash == 1146349984 && mimeType.equals("image/x-png")) {
                        mimeType = "image/png";
                    }
                } else if (mimeType.equals("image/pjpeg")) {
                    mimeType = "image/jpeg";
                }
            } else if (mimeType.equals("image/jpg")) {
                mimeType = "image/jpeg";
            }
            // HEIC/HEIF is re-encoded because it is converted to JPEG, while JPEG and PNG are
            // copied unchanged; every other type, including "", is unsupported.
            try {
                switch (mimeType) {
                    case "image/heic":
                    case "image/heif":
                        this.pendingResult = decodeAndCompressImage(uri);
                        break;
                    case "image/jpeg":
                    case "image/png":
                        this.pendingResult = writeStreamToFile(uri, mimeType);
                        break;
                    default:
                        this.pendingResult = errorResult("unsupported_image_type");
                        break;
                }
            } catch (NativeCallException e) {
                this.pendingResult = errorResult(e.detail);
            } catch (Exception unused) {
                this.pendingResult = errorResult("image_read_failed");
            }
        }
    }

    /**
     * Decodes the whole image into a Bitmap and then writes it as JPEG at falling quality until
     * the file fits. The returned map always reports image/jpeg and the name shared_photo.jpg.
     */
    public final Map decodeAndCompressImage(Uri uri) throws IOException, NativeCallException {
        InputStream inputStream = getContentResolver().openInputStream(uri);
        Bitmap bitmap;
        try {
            // The exception thrown here passes through the catch below, which closes the stream
            // via Closeables.closeFinally and rethrows. On success the stream is closed right
            // after decoding.
            if (inputStream == null) {
                throw new NativeCallException("image_read_failed");
            }
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Throwable th) {
            Closeables.closeFinally(inputStream, th);
            throw th;
        }
        inputStream.close();
        // decodeStream returns null for data it cannot decode, which is reported as an unsupported
        // type and not as a read failure.
        if (bitmap == null) {
            throw new NativeCallException("unsupported_image_type");
        }
        try {
            File shareFile = createShareFile("jpg");
            // Lower the JPEG quality step by step until the file fits the size limit.
            int[] qualities = {90, 84, 80};
            for (int i = 0; i < 3; i++) {
                int quality = qualities[i];
                // Append is false, so each attempt overwrites the previous one. For example, a 25
                // MB result at 90 is replaced by a try at 84, then at 80.
                FileOutputStream outputStream = new FileOutputStream(shareFile, false);
                try {
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)) {
                        throw new NativeCallException("image_read_failed");
                    }
                } catch (Throwable th) {
                    Closeables.closeFinally(outputStream, th);
                    throw th;
                }
                outputStream.close();
                // The size is checked only after close, so the length reflects all of the written
                // data.
                if (shareFile.length() <= this.maxSharedBytes) {
                    return fileResult(shareFile, "image/jpeg", "shared_photo.jpg");
                }
            }
            // Reached only when even quality 80 exceeds the limit. The oversize file is removed
            // before the error is thrown.
            shareFile.delete();
            throw new NativeCallException("image_too_large");
        } finally {
            // Frees the pixel memory whether a file was returned or an exception escaped.
            bitmap.recycle();
        }
    }

    /**
     * Streams the content into a cache file in 8 KiB chunks, keeping the source bytes and the
     * caller's MIME type, then looks up a display name for the result.
     */
    public final Map writeStreamToFile(Uri uri, String mimeType) throws IOException, NativeCallException {
        // Any type other than image/png gets the jpg extension, which matches the image/jpeg case
        // that also reaches here.
        String extension = mimeType.equals("image/png") ? "png" : "jpg";
        File shareFile = createShareFile(extension);
        InputStream inputStream = getContentResolver().openInputStream(uri);
        long totalBytes;
        try {
            if (inputStream == null) {
                throw new NativeCallException("image_read_failed");
            }
            FileOutputStream outputStream = new FileOutputStream(shareFile);
            try {
                byte[] buffer = new byte[8192];
                totalBytes = 0L;
                while (true) {
                    int read = inputStream.read(buffer);
                    // A read of -1 at end of stream, or 0, stops the copy.
                    if (read <= 0) {
                        break;
                    }
                    totalBytes += read;
                    // The count is checked before writing, so the file never holds more than the
                    // limit. When the running total first passes 20971520, that chunk is dropped
                    // and the partial file is deleted.
                    if (totalBytes > this.maxSharedBytes) {
                        shareFile.delete();
                        throw new NativeCallException("image_too_large");
                    }
                    outputStream.write(buffer, 0, read);
                }
            } catch (Throwable th) {
                Closeables.closeFinally(outputStream, th);
                throw th;
            }
            outputStream.close();
        } catch (Throwable th) {
            Closeables.closeFinally(inputStream, th);
            throw th;
        }
        inputStream.close();
        // An empty source stream leaves a zero-length file, which is deleted and reported as a
        // read failure.
        if (totalBytes <= 0L) {
            shareFile.delete();
            throw new NativeCallException("image_read_failed");
        }
        String displayName = null;
        // Only content URIs are queried for a display name, so file and other schemes always get
        // the generated name.
        if (Checks.areEqual(uri.getScheme(), "content")) {
            try {
                Cursor cursor = getContentResolver()
                        .query(uri, new String[]{"_display_name"}, null, null, null);
                if (cursor != null) {
                    String name = null;
                    try {
                        // An empty cursor, a missing column, or a null or blank value leaves name
                        // null.
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex("_display_name");
                            if (columnIndex >= 0) {
                                String value = cursor.getString(columnIndex);
                                if (value != null) {
                                    String trimmedName = TextSearch.trim(value).toString();
                                    if (trimmedName.length() > 0) {
                                        name = trimmedName;
                                    }
                                }
                            }
                        }
                    } catch (Throwable th) {
                        Closeables.closeFinally(cursor, th);
                        throw th;
                    }
                    cursor.close();
                    displayName = name;
                }
            } catch (Exception ignored) {
                // The generated file name is used when the display name can't be read.
            }
        }
        // With no usable display name the fallback is shared_photo.png or shared_photo.jpg,
        // following the chosen extension.
        return fileResult(shareFile, mimeType, displayName == null ? "shared_photo.".concat(extension) : displayName);
    }

    /**
     * Registers each channel with the handler kind that serves its methods. device_audio has no
     * handler and stays unregistered.
     */
    @Override
    public final void configureEngine(Messenger messenger) {
        super.configureEngine(messenger);
        // Created here and not in onCreate, so it exists only once the engine has been configured.
        this.callerRingbackPlayer = new CallerRingbackPlayer(this);
        String[] channels = {voipRecordingChannel, callRuntimeChannel, appSettingsChannel, calendarChannel, appInfoChannel, inboundShareChannel};
        // The handler kind is the channel's position in the array: voipRecording gets 0,
        // callRuntime 1, appSettings 2, calendar 3, appInfo 4 and inboundShare 5. Reordering the
        // array changes which handler serves each channel.
        for (int kind = 0; kind < channels.length; kind++) {
            new MethodChannel(messenger, channels[kind]).setMethodCallHandler(new PlatformMethodHandler(this, kind));
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // FLAG_SECURE: keep the window out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        Window window = getWindow();
        int sdkInt = Build.VERSION.SDK_INT;
        // API 35 and up and API 30 and up each use a dedicated EdgeToEdge helper. Older levels OR
        // the layout flags into the existing system UI visibility, so flags already set are kept.
        if (sdkInt >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            EdgeToEdge.applyApi35(window);
        } else if (sdkInt >= Build.VERSION_CODES.R) {
            EdgeToEdge.applyApi30(window);
        } else {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Processes the launch intent. Shares that arrive while the activity is alive come through
        // onNewIntent.
        handleShareIntent(getIntent());
    }

    @Override
    public final void onDestroy() {
        CallerRingbackPlayer player = this.callerRingbackPlayer;
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Checks.checkParameterNotNull(intent, "intent");
        super.onNewIntent(intent);
        // Updates the stored intent so that later getIntent calls return this share and not the
        // launch intent.
        setIntent(intent);
        handleShareIntent(intent);
    }

    /**
     * Every call deletes all regular files in the share directory and leaves subdirectories in
     * place, so any path returned earlier stops being valid. The new name combines the current
     * millisecond time with a random UUID.
     */
    public final File createShareFile(String extension) {
        File shareDir = new File(getCacheDir(), "inbound_share_v1");
        if (!shareDir.exists()) {
            shareDir.mkdirs();
        }
        // Only the most recent shared file is kept.
        File[] existingFiles = shareDir.listFiles();
        if (existingFiles != null) {
            for (File file : existingFiles) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        return new File(shareDir, "share_" + System.currentTimeMillis() + "_" + UUID.randomUUID() + "." + extension);
    }
}
