/*
 * Maps sound file paths to small integer ids and forwards load, play, stop, pause, resume and
 * volume calls to a Triniti2DSoundPools instance, passing each id as a string. Ids come from a
 * counter that starts at zero, so the first distinct path loaded is keyed "0". initData sets up
 * the path map, the counter, the volumes and the pool. Both the constructor and end call it, so
 * end starts a fresh pool and restarts numbering.
 */
package com.sysaria.android;

import android.content.Context;

import java.util.HashMap;

public class Triniti2DSound
{
    private static final String TAG = "Triniti2D";
    /**
     * Cache from path to assigned id; while a path stays here, preloadEffect returns its id
     * without loading it again.
     */
    private HashMap<String, Integer> mPathSoundIDMap;

    private Triniti2DSoundPools mSoundpools;
	private float mLeftVolume;
	private float mRightVolume;
	private Context mContext;
	private final int INVALID_SOUND_ID = -1;
	private final int INVALID_STREAM_ID = -1;
	/**
	 * Next id to hand out; reset to 0 by initData.
	 */
	private int initSoundid = 0;
    static float SOUND_RATE = 1.0f;
    static final int SOUND_LOOP_TIME = 0;
    static final int SOUND_PRIORITY = 1;
    static final int SOUND_QUALITY = 0;
    static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 4;
	public Triniti2DSound(Context context)
	{
		mContext = context;
    	mSoundpools = new Triniti2DSoundPools();
        initData();
	}
	
	/**
	 * A cached path returns its old id. Otherwise the counter value is taken and the counter
	 * bumped before loading, so three new paths get 0, 1 and 2 in that order.
	 */
	public int preloadEffect(String path)
	{
		int nSoundID;
		if(mPathSoundIDMap.get(path)!= null){
			//already in memory, so return old id
			nSoundID = mPathSoundIDMap.get(path);
		}else{
			nSoundID = initSoundid;
			initSoundid++;
			mSoundpools.loadSound(mContext,""+nSoundID,path);
			if (nSoundID != INVALID_SOUND_ID){
				mPathSoundIDMap.put(path, nSoundID);
			}
		}
		return nSoundID;
	}
	
	
	public void unloadEffect(String path)
	{
		Integer id= mPathSoundIDMap.get(path);
		if(id!= null)
			mSoundpools.unloadSound(""+id);
	}
	
	/**
	 * On a cache miss this preloads the path, then calls itself once more. That second call finds
	 * the map entry and plays the sound, and the id from the preload is returned.
	 */
	public int playEffect(String path, boolean loop)
	{
		Integer SoundID = mPathSoundIDMap.get(path);
        if(SoundID != null){
        	
        	mSoundpools.playSound(mContext,""+SoundID,path, loop);
        }
        else{
        	SoundID = preloadEffect(path);
        	if(SoundID == INVALID_SOUND_ID)
        		return INVALID_SOUND_ID;
        	playEffect(path,  loop);
        }
        return SoundID;
	}
	public void stopEffect(int SoundID)
	{
		mSoundpools.stop(""+SoundID);
	}
	public void pauseEffect(int SoundID)
	{
		mSoundpools.pause(""+SoundID);
	}
	
	public void resumeEffect(int SoundID)
	{
		mSoundpools.resume(""+SoundID);
	}
	
	public float getEffectsVolume()
	{
        // Both sides are always set to the same value by setEffectsVolume, so this returns that
        // value, or 0.5 after initData.
        return (mLeftVolume + mRightVolume)/2;
	}
	
	public void setEffectsVolume(String path,float volume)
	{
		Integer SoundID = mPathSoundIDMap.get(path);
		mLeftVolume = volume;
	    mRightVolume = volume;
	    mSoundpools.setvolume(""+SoundID,volume,path);
	}
	
	public void setSpeed(float speed)
	{
        // SOUND_RATE is static, so a new speed applies to every instance in the process.
        SOUND_RATE = speed;
	}

    public void end()
    {
        mPathSoundIDMap.clear();
        initData();
    }
    private void initData()
    {
        mPathSoundIDMap = new HashMap<String, Integer>();
        // Replaces the pool too, so after end the sounds loaded before must be preloaded again
        // under new ids.
        mSoundpools = new Triniti2DSoundPools();
    	mLeftVolume = 0.5f;
    	mRightVolume  = 0.5f;
    	initSoundid = 0;
    }
}
