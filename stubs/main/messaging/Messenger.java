// Stand-in for the Flutter engine's binary messenger: it keeps each channel's handler and hands
// it the calls that the Dart side sends. Calls travel as objects; no codec is needed in-process.
package messaging;

import channel.MethodCall;
import channel.MethodCallHandler;

import java.util.HashMap;
import java.util.Map;

public final class Messenger {
    public final Map<String, MethodCallHandler> handlers = new HashMap<>();

    public void setHandler(String channel, MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** Sends a call; false when no handler is registered on the channel. */
    public boolean send(String channel, MethodCall call, ReplyResult reply) {
        MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            // No reply is made here, while Flutter sends an empty one that Dart reports as
            // MissingPluginException.
            return false;
        }
        handler.onMethodCall(call, reply);
        return true;
    }
}
