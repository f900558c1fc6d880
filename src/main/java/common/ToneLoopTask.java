/*
 * Repeats the ringback tone. Each run sounds one ring and reposts itself on the player's handler,
 * so the loop lasts until the player stops playing or drops its generator.
 */
package common;

import android.media.ToneGenerator;

import ringback.CallerRingbackPlayer;

/**
 * Plays one ring of the ringback tone and schedules the next on the main looper, while the player
 * is playing.
 */
public final class ToneLoopTask implements Runnable {
    public static final int RING_MS = 1000;
    public static final int PERIOD_MS = 4000;

    public final CallerRingbackPlayer player;

    public ToneLoopTask(CallerRingbackPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        ToneGenerator generator = player.toneGenerator;
        // Either check ends the loop. stop also removes any pending post, so this guard covers a
        // run that is already under way.
        if (!player.playing || generator == null) {
            return;
        }
        generator.startTone(ToneGenerator.TONE_SUP_RINGTONE, RING_MS);
        // The delay counts from the start of the ring, giving one second of tone and three of
        // silence in each four-second cycle.
        player.handler.postDelayed(this, PERIOD_MS);
    }
}
