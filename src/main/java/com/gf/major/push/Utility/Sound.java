/*
 * Plays four short sound effects through one SoundPool, with an optional short vibration after
 * each, and loops game or home music through PerfectLoopMediaPlayer. Every action first checks its
 * toggle in the default shared preferences at call time, so a changed setting takes effect on the
 * next call. Loading from SoundPool is asynchronous, so effects played right after construction
 * may be silent.
 */
package com.gf.major.push.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.gf.major.push.R;

public class Sound {
    private SharedPreferences sharedPref;
    private Context context;
    private Vibrator myVib;

    /**
     * These are static, so each new Sound reassigns them to the sample ids from its own pool.
     */
    private static int pointSound;
    private static int placeSound;
    private static int pushSound;
    private static int winSound;

    private SoundPool soundPool;
    /**
     * At most four effects play at once. SoundPool decides which stream gives way when a fifth is
     * requested.
     */
    private final int SOUND_POOL_MAX = 4;

    private PerfectLoopMediaPlayer gameMedia;
    private PerfectLoopMediaPlayer homeMedia;

    public Sound(Context ctx){
        context = ctx;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // API 21 and up use the builder with game-usage attributes. Older devices use the legacy
        // constructor on the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(SOUND_POOL_MAX).build();
        } else {
            soundPool = new SoundPool(SOUND_POOL_MAX, AudioManager.STREAM_MUSIC, 0);
        }

        pointSound = soundPool.load(context, R.raw.sound_point,1);
        placeSound = soundPool.load(context, R.raw.sound_place,1);
        pushSound = soundPool.load(context, R.raw.sound_push,1);
        winSound = soundPool.load(context, R.raw.sound_win,1);
        myVib = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private boolean isSoundEnabled(){
        return sharedPref.getBoolean(Constants.SPEffectsKey,true);
    }

    private boolean isMusicEnabled(){
        return sharedPref.getBoolean(Constants.SPMusicKey,true);
    }

    private boolean isVibrationEnabled(){
        return sharedPref.getBoolean(Constants.SPTouchKey,true);
    }

    /**
     * Vibrates for 30 ms. On API 26 and up, 100 is the amplitude on the 1–255 scale.
     */
    private void shortVibration() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            myVib.vibrate(VibrationEffect.createOneShot(30, 100));
        } else {
            myVib.vibrate(30);
        }
    }

    public void playPointSound(){
        if(isSoundEnabled()){
            // Left and right volume 0.8, priority 1, no loop (0) and normal playback rate (1f).
            soundPool.play(pointSound, 0.8f, 0.8f, 1, 0, 1f);
        }
        if(isVibrationEnabled()){
            shortVibration();
        }
    }
    public void playPlaceSound(){
        if(isSoundEnabled()){
            soundPool.play(placeSound, 0.8f, 0.8f, 1, 0, 1f);
        }
        if(isVibrationEnabled()){
            shortVibration();
        }
    }
    public void playPushSound(){
        if(isSoundEnabled()){
            soundPool.play(pushSound, 0.8f, 0.8f, 1, 0, 1f);
        }
        if(isVibrationEnabled()){
            shortVibration();
        }
    }
    public void playWinSound(){
        if(isSoundEnabled()){
            soundPool.play(winSound, 0.8f, 0.8f, 1, 0, 1f);
        }
        if(isVibrationEnabled()){
            shortVibration();
        }
    }

    /**
     * When music is disabled, no player is created and the field keeps its earlier value.
     */
    public void startGameMusic(){
        if(isMusicEnabled()){
            gameMedia = PerfectLoopMediaPlayer.create(context, R.raw.music_game);
        }
    }

    public void startHomeMusic(){
        if(isMusicEnabled()){
            homeMedia = PerfectLoopMediaPlayer.create(context, R.raw.music_home);
        }
    }

    public void stopGameMusic(){
        stopMusic(gameMedia);
    }

    public void stopHomeMusic(){
        stopMusic(homeMedia);
    }

    /**
     * The null check covers music that was never started because it was disabled. The field still
     * holds its reference after release.
     */
    private void stopMusic(PerfectLoopMediaPlayer m){
        if(m!=null){
            m.release();
        }
    }

}
