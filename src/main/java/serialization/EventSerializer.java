/*
 * Encodes a session event as a JSON string with two keys, through a shared encoder instance.
 */
package serialization;

import core.SessionEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes an event as a JSON object string.
 */
public final class EventSerializer {
    public static final EventSerializer ENCODER = new EventSerializer();

    public String encode(SessionEvent event) {
        try {
            return new JSONObject().put("type", event.type).put("timestamp", event.timestamp).toString();
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }
}
