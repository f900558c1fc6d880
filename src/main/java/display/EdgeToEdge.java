/*
 * Turns off system-window fitting so content draws behind the system bars.
 * setDecorFitsSystemWindows exists from API 30, and the API 35 entry point reuses the same call.
 */
package display;

import android.view.Window;

/**
 * Lays the content out behind the status and navigation bars, as the flags before API 30 do.
 */
public final class EdgeToEdge {
    public static void applyApi30(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    public static void applyApi35(Window window) {
        applyApi30(window);
    }
}
