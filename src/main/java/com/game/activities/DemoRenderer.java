/*
 * Renders the game through GL1Lib and, on the render thread, handles loading, texture reloads and
 * sound. The second frame decodes the menu texture and the 18 beetle textures, restores the saved
 * history into native state, sets up the GL environment, and creates the sound effects and the
 * looping background music. From then on every frame calls Render and acts on the sound id the
 * native side reports. The constructor stores the renderer as a static instance that the activity
 * passes to TouchDown. onPause, onResume and onDestroy are not Renderer callbacks, so the owner
 * must call them.
 */
package com.game.activities;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;

import com.game.fingerfantasy.beetlejump.R;
import com.game.libs.GL1Lib;
import com.game.libs.History;
import com.game.libs.Log;
import com.game.libs.ResourceDecoder;
import com.game.libs.Sound;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Loads in stages across frames so the loading screen shows during heavy loading. loadingStage is
 * 0 before the first frame, 1 after the loading screen is drawn, and 2 once all data and sound are
 * ready.
 */
public class DemoRenderer implements GLSurfaceView.Renderer {

	/**
	 * Used for decoding raw resources, History access and media creation.
	 */
	private final Context mContext;

	/**
	 * Both static fields stay null until the second frame's loading.
	 */
	public static Sound mSound = null;
	public static MediaPlayer mBgMusic = null;

	// global random source
	private Random random;
	/**
	 * The last renderer constructed; getInstance returns null until one exists.
	 */
	private static DemoRenderer sInstance = null;

	public DemoRenderer(Context aContext) {
		mContext = aContext;
		random = new Random();

		// Each new renderer replaces the previous one here.
		sInstance = this;
	}

	public static DemoRenderer getInstance(){
		return sInstance;
	}

	private void LoadLoadingTexture(){
		ResourceDecoder.RawInfo ri = ResourceDecoder.decodeRaw(mContext, R.raw.a_scenery);
		// The decoded bytes go to the native loader by length and array; the reference is dropped
		// afterwards.
		GL1Lib.LoadTexByteData(ri.length, ri.data);
		ri.data = null;
	}

	private void LoadAllTexture(){
		ResourceDecoder.RawInfo ri = ResourceDecoder.decodeRaw(mContext, R.raw.a_menu);
		GL1Lib.LoadTexByteData(ri.length, ri.data);
		ri.data = null;
	}

	private int mWindowWidth;
	private int mWindowHeight;
	private String TAG = "RENDERER";
	private int loadingStage = 0;

	// sound
	public int playMusicFlag;

	/**
	 * Can return any int, negative values included.
	 */
	public int myRandom(){
		return random.nextInt();
	}

	// beetle textures, loaded one by one
	private int[] resBeetle =
	{
		R.raw.beetle1, R.raw.beetle2, R.raw.beetle3, R.raw.beetle4,
		R.raw.beetle5, R.raw.beetle6, R.raw.beetle7, R.raw.beetle8,
		R.raw.beetle9, R.raw.beetle10, R.raw.beetle11, R.raw.beetle12,
		R.raw.beetle13, R.raw.beetle14, R.raw.beetle15, R.raw.beetle16,
		R.raw.beetle17, R.raw.beetle18
	};

	public void loadBeetleSubData(){
		// The bound 18 matches the array length, so changing the array means changing this bound
		// too.
		for (int i = 0; i < 18; i++){
			ResourceDecoder.RawInfo ribeetle = ResourceDecoder.decodeRaw(mContext, resBeetle[i]);
			GL1Lib.LoadBeetleData(ribeetle.length, ribeetle.data);
			ribeetle.data = null;
		}
		
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (loadingStage == 0){
			// The first creation takes the size from the surface view's static fields and loads
			// only the loading texture. Everything else waits until the loading screen has been
			// drawn.
			mWindowWidth = DemoGLSurfaceView.mwidth;
			mWindowHeight = DemoGLSurfaceView.mheight;
			LoadLoadingTexture();

		}
		else{
			Log.i("RenderLog","reinit the OGL dervice in onSurfaceCreated 1");
			// A later call means the GL context was recreated, so the device is reinitialised and
			// both textures are reloaded; beetle textures are not reloaded here.
			GL1Lib.reInitOGLDervice();

			LoadLoadingTexture();
			LoadAllTexture();
			Log.i("RenderLog","reinit the OGL dervice in onSurfaceCreated 2");
		}
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {

		// Only logs; the window size comes from DemoGLSurfaceView, so size changes here are not
		// applied.
		Log.i(TAG, "GL1View onSurfaceChanged...");
	}

	/**
	 * Set by the walk loop, cleared by silence and onPause; it gates the sound effects.
	 */
	boolean isSoundOn = false;

	public void onDrawFrame(GL10 gl) {
		if (loadingStage == 0){
			GL1Lib.rendLoading(mWindowWidth, mWindowHeight);
			loadingStage++;
		}
		else{
			if (loadingStage == 1){
				// Runs once, in the same frame just before the first full Render.
				LoadAllTexture();
				loadBeetleSubData();

				// restore saved beetle and score history
				GL1Lib.nativeSetCurrBeet(History.getCurrBeetle(mContext));
				GL1Lib.nativeSetTopScore(History.getClassicScore(mContext), History.getSlideScore(mContext));
				GL1Lib.nativeSetOpenedBeetle(History.getOpenedBeetle(mContext));

				// Runs after the native state has been restored from History.
				GL1Lib.InitGLEnviornment(mWindowWidth, mWindowHeight, this);
				
				Log.i("RenderLog", "onDrawFrame in DemoRender!!!");
				// sound
				mSound = new Sound(mContext);
				// Created but not started; playback begins once SOUND_ID_WALKLOOP is reported.
				mBgMusic = MediaPlayer.create(mContext, R.raw.banjowalkloop);
				mBgMusic.setLooping(true);
				
				loadingStage++;
			}
			GL1Lib.Render(this);
			// Polled after each Render. Effects 2 to 5 play only after SOUND_ID_WALKLOOP has turned sound on.
			// While sound is off, their id is not cleared.
			int idSound = GL1Lib.GetSoundId();
			switch(idSound){
			// no sound: pause background music
			case Sound.SOUND_ID_SILENCE:
				// Silence does not call ClearSound, so it is seen again each frame until the
				// native id changes.
				if(mBgMusic.isPlaying())
					mBgMusic.pause();
				isSoundOn = false;
				break;
			// background walk loop
			case Sound.SOUND_ID_WALKLOOP:
				if(!mBgMusic.isPlaying())
					mBgMusic.start();
				Log.i("RenderLog", "SOUND_ID_WALKLOOP");
				// clear sound data
				GL1Lib.ClearSound();
				isSoundOn = true;
				break;

			// sound effects
			case Sound.SOUND_ID_LAND_LEAF:
				if (isSoundOn == true){
					mSound.play(Sound.SOUND_ID_LAND_LEAF, 0, 5);
					GL1Lib.ClearSound();
				}
				break;

			case Sound.SOUND_ID_LAND_WATER:
				if (isSoundOn == true){
					mSound.play(Sound.SOUND_ID_LAND_WATER, 0, 5);
					GL1Lib.ClearSound();
				}
				break;

			case Sound.SOUND_ID_START_JUMP:
				if (isSoundOn == true){
					mSound.play(Sound.SOUND_ID_START_JUMP, 0, 5);
					GL1Lib.ClearSound();
				}
				break;

			case Sound.SOUND_ID_TRIANGLE:
				if (isSoundOn == true){
					mSound.play(Sound.SOUND_ID_TRIANGLE, 0, 5);
					GL1Lib.ClearSound();
				}
				break;

			default : 
				break;
			}
		}
	}

	public void onPause(){

		// Saves 1 or 0 so that onResume can restart the music.
		if (isSoundOn){
			History.writeCurrSound(mContext, 1);
			if(mBgMusic.isPlaying()){
				mBgMusic.pause();
			}
			isSoundOn = false;
		}
		else{
			History.writeCurrSound(mContext, 0);
		}
	}

	public void onDestroy() {
		// Both exist only after the second frame's loading, so a screen closed on the loading
		// screen has nothing to release.
		if (mBgMusic != null) {
			if(mBgMusic.isPlaying())
				mBgMusic.stop();
			mBgMusic.release();
		}
		if (mSound != null)
			mSound.release();
	}

	public void onResume(){
		Log.i("RenderLog", "onResume in DemoRender!!!");
		// Only after full loading, because mBgMusic exists only from then on.
		if (loadingStage > 1){
			int soundFlag = History.getCurrSound(mContext);
			if(soundFlag > 0){
				Log.i("RenderLog", "in DemoRender onResume 1");

				// If start throws, a new looping player is created and started.
				try {
					mBgMusic.start();
				}
				catch (Exception err)
				{
					Log.i("RenderLog", "in DemoRender exception");
					mBgMusic = null;
					mBgMusic = MediaPlayer.create(mContext, R.raw.banjowalkloop);
					mBgMusic.setLooping(true);
					mBgMusic.start();
				}

				Log.i("RenderLog", "in DemoRender onResume 2");
				isSoundOn = true;
			}
		}
	}

}
