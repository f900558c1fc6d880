/*
 * Holds one immutable session event, in the form EventSerializer writes as JSON.
 */
package core;

/**
 * An event of a session: what happened and when, in epoch milliseconds.
 */
public final class SessionEvent {
    public final String type;
    public final long timestamp;

    public SessionEvent(String type, long timestamp) {
        this.type = type;
        this.timestamp = timestamp;
    }
}
