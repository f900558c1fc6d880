/*
 * Encodes session options into a binder request parcel; only the type int is written.
 */
package binder;

import android.os.Parcel;

import model.SessionOptions;

public final class ParcelWriter {
    /**
     * Writes the options into an open-session request.
     */
    public static void write(Parcel request, SessionOptions options) {
        request.writeInt(options.type);
    }
}
