/*
 * Plays one internet radio stream at a time with MediaPlayer. A station arrives as a list of
 * strings, either in the start intent or in a PlayRadio broadcast. play releases any current
 * player, posts a notification titled with the callsign and prepares the stream asynchronously;
 * onPrepared then takes audio focus and starts. Each change is announced by a broadcast:
 * BUFFERING_RADIO, PLAYING_RADIO, PAUSED_RADIO, STOPPED_RADIO or ERROR_RADIO. StopRadio and the
 * notification cancel action come through the same receiver, which is registered from onCreate to
 * onDestroy.
 */
package com.normerio.radio.sverige.receiver;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.normerio.radio.sverige.R;

import java.util.ArrayList;

/**
 * Plays the "streams" list (url, id, callsign, city, country, image URL) of its start intent and
 * of the PlayRadio broadcast, and tells the app how playback goes by broadcasts.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {

    private static final String PLAY = "com.normerio.radio.sverige.audioplayer.PlayRadio";
    private static final String STOP = "com.normerio.radio.sverige.audioplayer.StopRadio";
    private static final String CANCEL = "com.normerio.radio.sverige.notification.cancel";
    /**
     * A single id, so each new station replaces the one notification and CANCEL removes it.
     */
    private static final int NOTIFICATION_ID = 1;

    public static boolean isPlaying = false;
    public static boolean isActive = false;
    public static boolean isPaused = false;
    /**
     * Static, so other classes can read it through isRunning without binding.
     */
    private static boolean running = false;

    /**
     * For callers in this process that bind; getService returns this very instance.
     */
    private final IBinder binder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case PLAY:
                    play(intent.getStringArrayListExtra("streams"));
                    break;
                case STOP:
                    stop();
                    break;
                case CANCEL:
                    getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
                    break;
            }
        }
    };

    /** True from the start of a stream until it stops or fails. */
    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = getSystemService(AudioManager.class);
        IntentFilter filter = new IntentFilter(PLAY);
        filter.addAction(STOP);
        filter.addAction(CANCEL);
        registerReceiver(commandReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without streams, starts no playback; only the service itself is
        // running.
        if (intent != null && intent.hasExtra("streams")) {
            play(intent.getStringArrayListExtra("streams"));
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        release();
        unregisterReceiver(commandReceiver);
        super.onDestroy();
    }

    private void play(ArrayList<String> streams) {
        // Drops the previous player first, so a new station never plays over the old one.
        release();
        running = true;
        send("BUFFERING_RADIO");
        // The title is the callsign, at index 2 of the streams list; index 0, used below, is the
        // stream url.
        getSystemService(NotificationManager.class).notify(NOTIFICATION_ID,
                new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(streams.get(2))
                        .setContentText(getString(R.string.app_name))
                        .build());
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(streams.get(0));
            // Returns at once; the outcome comes later through onPrepared or onError.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A setup failure, such as a url that cannot be set, takes the same path as a playback
            // error: release, then ERROR_RADIO.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void stop() {
        release();
        send("STOPPED_RADIO");
    }

    private void release() {
        running = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            // Focus is abandoned only when a player existed, since that is the only case in which
            // focus can have been requested.
            audioManager.abandonAudioFocus(this);
        }
    }

    private void send(String action) {
        sendBroadcast(new Intent(action));
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Focus is requested only once the stream is ready, so buffering does not interrupt other
        // audio.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        player.start();
        send("PLAYING_RADIO");
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        release();
        send("ERROR_RADIO");
        // Returning true marks the error as handled, so MediaPlayer does not go on to call a
        // completion listener.
        return true;
    }

    /** A short loss pauses the stream until focus comes back; a lasting loss stops it. */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus changes can still arrive after release; with no player, there is nothing to
        // change.
        if (mediaPlayer == null) {
            return;
        }
        // Only these three changes act; any other, such as a loss that allows ducking, leaves
        // playback as it is.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            mediaPlayer.pause();
            send("PAUSED_RADIO");
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            mediaPlayer.start();
            send("PLAYING_RADIO");
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            stop();
        }
    }
}
