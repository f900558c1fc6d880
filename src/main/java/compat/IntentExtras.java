/*
 * Reads a shared stream Uri from an intent through the class-checked getParcelableExtra.
 */
package compat;

import android.content.Intent;
import android.net.Uri;

public final class IntentExtras {
    /**
     * EXTRA_STREAM read through the typed API 33 form.
     */
    public static Uri getStreamExtra(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
    }
}
