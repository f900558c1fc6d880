/*
 * Holds the ringback state that ToneLoopTask reads: a playing flag, the current ToneGenerator and
 * a handler on the main looper. stop clears the flag, cancels the pending loop run and releases
 * the generator. release does the same as stop.
 */
package ringback;

import android.content.Context;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import common.ToneLoopTask;

/**
 * Plays the caller's ringback tone. PlatformMethodHandler starts it by setting toneGenerator and
 * playing, then running toneLoop; stop and release end it.
 */
public final class CallerRingbackPlayer {
    public final Context context;
    /**
     * Tied to the main looper, so the tone loop runs on the main thread whichever thread creates
     * the player.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ToneLoopTask toneLoop = new ToneLoopTask(this);
    public boolean playing;
    public ToneGenerator toneGenerator;

    public CallerRingbackPlayer(Context context) {
        this.context = context;
    }

    public void stop() {
        playing = false;
        handler.removeCallbacks(toneLoop);
        // The field is cleared before the generator is stopped, so a loop run sees null and ends.
        // Calling stop twice finds null the second time and does nothing further.
        ToneGenerator generator = toneGenerator;
        toneGenerator = null;
        if (generator != null) {
            generator.stopTone();
            generator.release();
        }
    }

    public void release() {
        stop();
    }
}
