/*
 * Keeps at most one MediaPlayer for background music, replacing it on each play and releasing it
 * in end. mIsPaused marks music paused by pauseBackgroundMusic, so resume restarts only paused
 * music, never stopped music. mVolume outlives players and is applied to each new one.
 */
package com.sysaria.android;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.sysaria.android.util.LogTools;

/**
 * Plays one background music at a time. A path is an asset name, or a file on disk when it starts
 * with "/".
 */
public class Triniti2DMusic {
    private static final String TAG = "Triniti2DMusic";

    private final Context mContext;
    private MediaPlayer mBackgroundMediaPlayer;
    /**
     * Default volume used until setBackgroundVolume is called; it may be set before any player
     * exists.
     */
    private float mVolume = 0.5f;
    private boolean mIsPaused;

    public Triniti2DMusic(Context context) {
        mContext = context;
    }

    public void playBackgroundMusic(String path, boolean isLoop) {
        // Releases the previous player first, so two tracks never play at once and a failed load
        // leaves no music.
        end();
        MediaPlayer player = new MediaPlayer();
        try {
            if (path.startsWith("/")) {
                player.setDataSource(path);
            } else {
                // The asset descriptor is closed once setDataSource has taken its offset and
                // length.
                try (AssetFileDescriptor afd = mContext.getAssets().openFd(path)) {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }
            }
            player.prepare();
        } catch (Exception e) {
            LogTools.logE(TAG, "can't play " + path + ": " + e);
            player.release();
            return;
        }
        player.setLooping(isLoop);
        player.setVolume(mVolume, mVolume);
        player.start();
        mBackgroundMediaPlayer = player;
    }

    /**
     * Stops the music and prepares it again, so that rewind can play it from the start.
     */
    public void stopBackgroundMusic() {
        if (mBackgroundMediaPlayer != null) {
            // Cleared so a later resume does nothing; only rewind restarts stopped music.
            mIsPaused = false;
            mBackgroundMediaPlayer.stop();
            try {
                mBackgroundMediaPlayer.prepare();
            } catch (Exception e) {
                LogTools.logE(TAG, "can't prepare the stopped music: " + e);
                // A stopped player can't start without a new prepare, so one that fails it is
                // released.
                end();
            }
        }
    }

    public void pauseBackgroundMusic() {
        if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
            mBackgroundMediaPlayer.pause();
            mIsPaused = true;
        }
    }

    public void resumeBackgroundMusic() {
        if (mBackgroundMediaPlayer != null && mIsPaused) {
            mBackgroundMediaPlayer.start();
            mIsPaused = false;
        }
    }

    public void rewindBackgroundMusic() {
        if (mBackgroundMediaPlayer != null) {
            mIsPaused = false;
            // Works after stop as well, because stopBackgroundMusic prepared the player again.
            mBackgroundMediaPlayer.seekTo(0);
            mBackgroundMediaPlayer.start();
        }
    }

    public boolean isBackgroundMusicPlaying() {
        return mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying();
    }

    public float getBackgroundVolume() {
        return mVolume;
    }

    public void setBackgroundVolume(float volume) {
        mVolume = volume;
        if (mBackgroundMediaPlayer != null) {
            mBackgroundMediaPlayer.setVolume(volume, volume);
        }
    }

    public void end() {
        if (mBackgroundMediaPlayer != null) {
            mBackgroundMediaPlayer.release();
            mBackgroundMediaPlayer = null;
        }
        mIsPaused = false;
    }
}
