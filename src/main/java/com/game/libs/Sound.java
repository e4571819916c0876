/*
 * Plays the game's sound effects through one SoundPool and background music through a
 * caller-supplied MediaPlayer. The constructor loads four effects and maps each game sound ID (the
 * SOUND_ID constants) to the sample ID SoundPool returns. play looks up that sample, stops its
 * last stream and starts a new one, so each effect has at most one live stream. pause, resume and
 * stop act on stream IDs, the values play returns, not on game sound IDs.
 */
package com.game.libs;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.game.fingerfantasy.beetlejump.R;

import java.io.IOException;
import java.util.HashMap;

public class Sound {

	private Context mContext;
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	private int streamVolume;
	/**
	 * Holds the latest stream ID for each SoundPool sample ID, so a replay can stop the earlier
	 * one.
	 */
	private HashMap<Integer, Integer> soundStreamMap = new HashMap<Integer, Integer>();
	
	private final int MAX_STREAM = 100;// 可以同时播放的声音流的最大值 
    private final int SOUND_QUALITY = 100;// 声音的品质 
    /**
     * Only a capacity hint for soundPoolMap; the ID constants go up to 6.
     */
    private static final int MAX_SOUND_ID = 5;
    public static final int SOUND_ID_SILENCE = 0;
    public static final int SOUND_ID_WALKLOOP = 1;
    public static final int SOUND_ID_LAND_LEAF = 2;
    public static final int SOUND_ID_LAND_WATER = 3;
    public static final int SOUND_ID_START_JUMP = 4;
    public static final int SOUND_ID_TRIANGLE = 5;
    public static final int SOUND_ID_CLEAR = 6;
    
	public Sound(Context context)
    {
        mContext = context;
        soundPool = new SoundPool(MAX_STREAM, AudioManager.STREAM_MUSIC, SOUND_QUALITY);
        soundPoolMap = new HashMap<Integer, Integer>(MAX_SOUND_ID);
        
        // Only these four IDs get a sample; play must receive one of them, because any other ID
        // has no map entry and unboxing the missing value throws.
        loadSfx(R.raw.land_leaf, SOUND_ID_LAND_LEAF);
        loadSfx(R.raw.land_water, SOUND_ID_LAND_WATER);
        loadSfx(R.raw.start_jump, SOUND_ID_START_JUMP);
        loadSfx(R.raw.triangle, SOUND_ID_TRIANGLE);
        
        AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		streamVolume = mgr.getStreamVolume( AudioManager.STREAM_MUSIC );
    }

    public final void loadSfx(int raw, int ID)
    {
    	// The game ID is also passed as SoundPool's load priority argument.
    	int sound = soundPool.load(mContext, raw, ID);
        soundPoolMap.put(ID, sound);
    }

    /**
     * volume sets both channels and replaces the volume read in the constructor. uLoop follows
     * SoundPool: 0 plays once, -1 loops forever.
     */
    public int play(int sound, int uLoop, int volume)
    {
        streamVolume = volume;
        int sound_id = soundPoolMap.get(sound);
        int stream_id = 0;
        // A sample never played yet has no entry, and stream_id stays 0, which SoundPool never
        // uses for a live stream.
        if(soundStreamMap.containsKey(sound_id))
        {
        	stream_id = soundStreamMap.get(sound_id);
        }
        
        // Stop the previous stream of this sound before replaying it
        if(stream_id != 0)
        	soundPool.stop(stream_id);
        // Priority 1, rate 1f (normal speed); the new stream ID replaces the old one in the map.
        stream_id = soundPool.play(sound_id, streamVolume, streamVolume, 1, uLoop, 1f);
        soundStreamMap.put(sound_id, stream_id);
        
        return stream_id;
    }

    public final void pause(int ID)
    {
        soundPool.pause(ID);
    }
    
    public final void resume(int ID)
    {
    	soundPool.resume(ID);
    }
    
    public final void stop(int ID)
    {
    	soundPool.stop(ID);
    }

    public final void release()
    {
    	soundPool.release();
    }
    
    public void playMusic(MediaPlayer music, boolean isloop){
    	// Leaves music that is already playing alone, so repeated calls do not restart the track.
    	if(music.isPlaying()){
			Log.i("jdoe","playMusic return!");
			return;
		}
		// A MediaPlayer must be prepared again after stop() before start(), so stop is followed by
		// prepare here.
		music.stop();
		music.setLooping(isloop);
		try {
			music.prepare();
		} catch (IllegalStateException e) {
			// A failed prepare is only printed; start is still called.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		music.start();   	
    }
    
    public static void stopMusic(MediaPlayer music){
    	// Accepts null and swallows IllegalStateException, so it can be called whatever state the
    	// player is in.
    	if(music != null)try {
			music.stop();
		} catch (IllegalStateException e) {
		}
    }
    
    public void releaseMusic(MediaPlayer music){
    	if (music != null) {
    		if (music.isPlaying()) { 
    			music.stop();
    		}
    		// After release the player cannot be used again; callers need a new MediaPlayer.
    		music.release();
    	}
    }
}
