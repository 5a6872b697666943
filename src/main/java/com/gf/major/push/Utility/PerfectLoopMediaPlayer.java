/*
 * Starts playing as soon as it is created and keeps one player ahead. Whenever the current player
 * finishes, it is released, the prepared one becomes current, and a fresh one is prepared behind
 * it. If the sound cannot be created nothing plays, and release ends the loop by freeing both
 * players.
 */
package com.gf.major.push.Utility;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Loops a raw sound without a gap: a second player is prepared and chained with
 * setNextMediaPlayer, and each one that completes hands over to the next.
 */
public class PerfectLoopMediaPlayer {

    private final Context context;
    private final int resId;
    private MediaPlayer current;
    private MediaPlayer next;

    private PerfectLoopMediaPlayer(Context context, int resId) {
        this.context = context;
        this.resId = resId;
        current = MediaPlayer.create(context, resId);
        if (current != null) {
            current.start();
            chainNext();
        }
    }

    public static PerfectLoopMediaPlayer create(Context context, int resId) {
        return new PerfectLoopMediaPlayer(context, resId);
    }

    private void chainNext() {
        next = MediaPlayer.create(context, resId);
        // If creating the next player fails, no completion listener is set, so the current
        // play-through ends and the loop stops.
        if (next == null) return;
        current.setNextMediaPlayer(next);
        current.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                current = next;
                chainNext();
            }
        });
    }

    public void release() {
        if (current != null) current.release();
        if (next != null) next.release();
        current = null;
        next = null;
    }
}
