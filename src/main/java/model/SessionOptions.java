/*
 * Carries the session type, the only value written into an open-session request.
 */
package model;

public final class SessionOptions {
    public final int type;

    public SessionOptions(int type) {
        this.type = type;
    }
}
