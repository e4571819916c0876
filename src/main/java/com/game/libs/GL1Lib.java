/*
 * Static bridge to the native "Gibbets" library: every method here is native and is passed
 * straight through to C code. Setup (InitGLEnviornment), per-frame Render, touch events and save
 * data (opened beetles, current beetle, top scores, game state) all pass through it. Several calls
 * take the DemoRenderer so the native side can reach back into the Java renderer.
 */
package com.game.libs;

import com.game.activities.DemoRenderer;

public class GL1Lib {

    static {
    	// Runs in the static initializer, so the library loads on first use of the class, before
    	// any native method can be reached; a missing library throws UnsatisfiedLinkError there.
    	System.loadLibrary("Gibbets");
    }
    public native static void InitGLEnviornment (int width, int height, DemoRenderer disp);
    public native static void Destroy ();
    public native static void Render(DemoRenderer disp);
    public native static void LoadTexByteData(int length, byte[] buf_tex);
    public native static void LoadBeetleData(int length, byte[] buf_beet); 
    public native static void rendLoading(int width, int height);
    public native static int GetSoundId();
    public native static void ClearSound();
    
    public native static int TouchDown (float x, float y, DemoRenderer disp);
    public native static int TouchScroll (float prevX, float prevY, float x, float y);
    public native static int TouchUp (float x, float y);
    /**
     * Paired with nativeSetOpenedBeetle so the opened-beetle array can be saved to and restored
     * from Java-side storage.
     */
    public native static int[] nativeGetOpenedBeetle();
    public native static void nativeSetOpenedBeetle(int[] buf);
    public native static int nativeGetCurrBeet();
    public native static void nativeSetCurrBeet(int curr);
    public native static int[] nativeGetTopScore();
    public native static void nativeSetTopScore(int classicScore, int slideScore);
    public native static void setGameState(int state);
    public native static int getGameState();
    public native static void reInitOGLDervice();
     
}
