package com.sysaria.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.sysaria.android.util.LogTools;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Sound effects on one SoundPool, keyed by the string keys Triniti2DSound hands out. A path is an
 * asset name, or a file on disk when it starts with "/". SoundPool loads in the background, so a
 * sound played before its load completes is played when it does. The engine calls in from its own
 * thread and loads complete on the UI thread, hence the locking.
 */
public class Triniti2DSoundPools {
    private static final String TAG = "Triniti2DSoundPools";

    private final SoundPool mSoundPool;
    // key -> SoundPool sample id
    private final HashMap<String, Integer> mSampleIds = new HashMap<String, Integer>();
    // key -> stream id of its last play
    private final HashMap<String, Integer> mStreamIds = new HashMap<String, Integer>();
    private final HashMap<String, Float> mVolumes = new HashMap<String, Float>();
    private final HashSet<Integer> mLoadedSamples = new HashSet<Integer>();
    // key -> loop flag of a play that waits for its load
    private final HashMap<String, Boolean> mPendingPlays = new HashMap<String, Boolean>();

    @SuppressWarnings("deprecation")
    public Triniti2DSoundPools() {
        mSoundPool = new SoundPool(Triniti2DSound.MAX_SIMULTANEOUS_STREAMS_DEFAULT, AudioManager.STREAM_MUSIC,
                Triniti2DSound.SOUND_QUALITY);
        // load() only answers a sample id. Whether the sample loaded is reported here later, on
        // the UI thread.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                completeLoad(sampleId, status);
            }
        });
    }

    private synchronized void completeLoad(int sampleId, int status) {
        // A nonzero status means the load failed. The sample never joins mLoadedSamples, and a
        // play waiting on it is not started.
        if (status != 0) {
            LogTools.logE(TAG, "load failed for sample " + sampleId);
            return;
        }
        mLoadedSamples.add(sampleId);
        for (Map.Entry<String, Integer> sample : mSampleIds.entrySet()) {
            // remove both finds and clears the waiting play, so each waiting play starts once.
            Boolean loop = sample.getValue() == sampleId ? mPendingPlays.remove(sample.getKey()) : null;
            if (loop != null) {
                start(sample.getKey(), sampleId, loop);
            }
        }
    }

    public synchronized void loadSound(Context context, String key, String path) {
        try {
            // load() returns before the sample is ready; it becomes playable only in completeLoad.
            int sampleId = path.startsWith("/")
                    ? mSoundPool.load(path, Triniti2DSound.SOUND_PRIORITY)
                    : mSoundPool.load(context.getAssets().openFd(path), Triniti2DSound.SOUND_PRIORITY);
            mSampleIds.put(key, sampleId);
        } catch (Exception e) {
            // Nothing is stored for the key, so playSound then returns without playing.
            LogTools.logE(TAG, "can't load " + path + ": " + e);
        }
    }

    public synchronized void unloadSound(String key) {
        Integer sampleId = mSampleIds.remove(key);
        if (sampleId != null) {
            mSoundPool.unload(sampleId);
            mLoadedSamples.remove(sampleId);
        }
        // Dropping the waiting play keeps a load that completes later from starting it.
        mPendingPlays.remove(key);
    }

    /**
     * Plays the sound at Triniti2DSound's rate, loading it from path first when its key is not
     * loaded.
     */
    public synchronized void playSound(Context context, String key, String path, boolean loop) {
        // A sample loaded here is never ready yet, so this play waits in mPendingPlays.
        if (!mSampleIds.containsKey(key)) {
            loadSound(context, key, path);
        }
        Integer sampleId = mSampleIds.get(key);
        if (sampleId == null) {
            return;
        }
        if (mLoadedSamples.contains(sampleId)) {
            start(key, sampleId, loop);
        } else {
            // A second play before the load completes only overwrites the loop flag. One play
            // starts.
            mPendingPlays.put(key, loop);
        }
    }

    /**
     * Called with the lock held, from playSound or completeLoad.
     */
    private void start(String key, int sampleId, boolean loop) {
        float volume = volumeOf(key);
        int streamId = mSoundPool.play(sampleId, volume, volume, Triniti2DSound.SOUND_PRIORITY,
                loop ? -1 : Triniti2DSound.SOUND_LOOP_TIME, Triniti2DSound.SOUND_RATE);
        // Only the key's latest stream is kept, and stop, pause, resume and setvolume act on it
        // alone.
        mStreamIds.put(key, streamId);
    }

    public synchronized void stop(String key) {
        // Clearing the waiting play also stops a sound whose load hasn't completed.
        mPendingPlays.remove(key);
        Integer streamId = mStreamIds.remove(key);
        if (streamId != null) {
            mSoundPool.stop(streamId);
        }
    }

    public synchronized void pause(String key) {
        Integer streamId = mStreamIds.get(key);
        if (streamId != null) {
            mSoundPool.pause(streamId);
        }
    }

    public synchronized void resume(String key) {
        Integer streamId = mStreamIds.get(key);
        if (streamId != null) {
            mSoundPool.resume(streamId);
        }
    }

    /**
     * Sets the volume of the key's later plays and of its playing stream. path is not used.
     */
    public synchronized void setvolume(String key, float volume, String path) {
        mVolumes.put(key, volume);
        Integer streamId = mStreamIds.get(key);
        if (streamId != null) {
            mSoundPool.setVolume(streamId, volume, volume);
        }
    }

    private float volumeOf(String key) {
        Float volume = mVolumes.get(key);
        // A key with no volume set plays at 0.5.
        return volume != null ? volume : 0.5f;
    }
}
