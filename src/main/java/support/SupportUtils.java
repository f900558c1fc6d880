/*
 * Starts the call keep-alive service, passing the call's ids and the contact name as extras;
 * closeFinally is inherited.
 */
package support;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import closing.Closeables;

import com.obdarel.app.CallKeepAliveService;

/**
 * closeFinally is Closeables.closeFinally; startCallRuntime starts the call keep-alive service.
 */
public final class SupportUtils extends Closeables {
    public static void startCallRuntime(Context context, String callId, String contactName, String conversationId) {
        Intent intent = new Intent(context, CallKeepAliveService.class);
        intent.putExtra("call_id", callId);
        intent.putExtra("contact_name", contactName);
        intent.putExtra("conversation_id", conversationId);
        // From API 26 the service must be started with startForegroundService and must then call
        // startForeground promptly. CallKeepAliveService does this on every start command.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
