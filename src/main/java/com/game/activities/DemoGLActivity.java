/*
 * Hosts the game's GL surface and connects Android input and lifecycle to the native game library
 * GL1Lib. Touches go to GL1Lib's TouchDown, TouchScroll and TouchUp, and the state code TouchDown
 * returns decides whether to exit or open the leaderboard. The Back key acts on the state from
 * getGameState. On pause and destroy, the current beetle, both top scores and the opened beetles
 * are read from GL1Lib and saved to History, where the renderer reads them back while loading. A
 * dim-screen wake lock is held from onResume until onPause.
 */
package com.game.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.game.libs.GL1Lib;
import com.game.libs.History;
import com.game.libs.Log;
import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.model.SortOrder;
import com.dormerex.sdk.game.WelcomeActivity;

/**
 * <p>
 * An Activity that displays a GL surface
 * </p>
 */
public class DemoGLActivity extends Activity {

	/**
	 * The only content view; this activity forwards its pause, resume and destroy calls to it.
	 */
	private DemoGLSurfaceView mGLView;

	/**
	 * Game state codes compared against the results of GL1Lib.TouchDown and GL1Lib.getGameState.
	 */
	public static final int GAME_LOADING = 0;
	public static final int GAME_SOUND_SET = 1;
	public static final int GAME_MAIN_MENU = 2;
	public static final int GAME_CHOOSE_FROG = 3;
	public static final int GAME_PAUSE = 4;
	public static final int GAME_EXIT = 5;
	public static final int GAME_PLAYING = 6;
	public static final int GAME_FAILED = 7;
	public static final int GAME_LEADER_BOARD = 8;
	public static final int GAME_NEW_BEETLE = 9;
	public static final int GAME_MODE_CHOOSE = 10;

	public static int mShowHistoryFlag = 0;
	private int mShowLeaderFlag;

	private final String TAG = "BEETLEGAME";
	private boolean gameStateThreadFlag = true;

	private Intent mIntent;

	private Context mContext;

	/**
	 * Null means no lock is held, and both wake lock methods rely on that.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * Called when the activity is first created. This always creates a new
	 * GLSurfaceView
	 * */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// make sure the local classic-mode leaderboard exists
		LeaderboardCenter.ensureLocalLeaderboard("YOUR_CLASSIC_LEADERBOARD_ID", 
				"Beetle Jump", SortOrder.DESC);
		
		mGLView = new DemoGLSurfaceView(this);

		mGLView.setOnTouchListener(mTouchListener);
		// Kept so the anonymous touch listener can pass this activity to
		// WelcomeActivity.launchDelay.
		mContext = this;
		setContentView(mGLView);
	}

	private void acquireWakeLock() {
		// Skipping creation when a lock already exists keeps repeated resumes from stacking locks.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
					this.getClass().getCanonicalName());
			wakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			// Clearing the field lets the next acquireWakeLock create and acquire a fresh lock.
			wakeLock = null;
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the search UI from opening over the game.
		return false;
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // False passes Back to the framework's default handling; true consumes it.
	    boolean handled = false;
	   
	    // From GAME_FAILED, Back goes to the framework. From any state other than GAME_SOUND_SET it
	    // moves the game to GAME_SOUND_SET. In GAME_SOUND_SET it asks before exiting.
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	    	int gameState = GL1Lib.getGameState();
	    	if (gameState == GAME_FAILED) {
	            handled = false;
	        }
	    	else if (gameState != GAME_SOUND_SET ) {
	    		GL1Lib.setGameState(GAME_SOUND_SET);
	    		handled = true;
	    	}
	    	else {  
	    		AlertDialog dialog = new AlertDialog.Builder(this)  
	    		.setTitle("Beetle Jump")  
	    		.setMessage("Are you sure you want to exit BeetleJump?")  
	    		.setPositiveButton("Yes",new DialogInterface.OnClickListener() {  
	    				@Override  
	    				public void onClick(
	    						DialogInterface dialog,
	    						int whichButton) {
	    					// Calls onDestroy directly, which saves history and then ends the
	    					// process.
	    					onDestroy();
	    				}
	    		})  
	    		.setNegativeButton("No",new DialogInterface.OnClickListener() {  
	    			@Override  
	    			public void onClick(
	    					DialogInterface dialog,
	    					int whichButton) {  
	    			}  
	    		})
	    		.create();
	    		dialog.show();
	    		handled = true;
	    	}
	    }
	    else handled = super.onKeyDown(keyCode,event);
	    return handled;  
	}  

	@Override
	protected void onPause() {
		super.onPause();

		mGLView.onPause();
		
		// write current used beetle, scores and opened beetles to history
		History.writeCurrBeetle(DemoGLActivity.this,
				GL1Lib.nativeGetCurrBeet());
		// Index 0 is the classic score and index 1 the slide score, the same order the renderer
		// passes to nativeSetTopScore.
		int[] top = GL1Lib.nativeGetTopScore();
		History.writeClassicScore(DemoGLActivity.this, top[0]);
		History.writeSlideScore(DemoGLActivity.this, top[1]);
		History.writeOpenedBeetle(DemoGLActivity.this,
				GL1Lib.nativeGetOpenedBeetle());

		// Releasing here lets the screen sleep while the game is not in front.
		releaseWakeLock();
		Log.i(TAG, "Activity onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();

		mGLView.onResume();
		// Needed on every resume because onPause released the lock.
		acquireWakeLock();
	}

	@Override
	protected void onDestroy() {
		// write current used beetle, scores and opened beetles to history
		History.writeCurrBeetle(DemoGLActivity.this,
				GL1Lib.nativeGetCurrBeet());
		int[] top = GL1Lib.nativeGetTopScore();
		History.writeClassicScore(DemoGLActivity.this, top[0]);
		History.writeSlideScore(DemoGLActivity.this, top[1]);
		History.writeOpenedBeetle(DemoGLActivity.this,
				GL1Lib.nativeGetOpenedBeetle());

		// Stores sound as off, replacing any 1 the renderer's onPause saved.
		History.writeCurrSound(DemoGLActivity.this, 0);
		mGLView.onDestroy();
		// The view is torn down before the native library, and the process is killed last, after
		// super.onDestroy.
		GL1Lib.Destroy();
		super.onDestroy();
		// Ending the process also clears static state such as DemoRenderer's sound fields, so
		// nothing carries over to the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** Float to store the last known location of a pointer **/
	private float x0;
	private float y0;

	/**
	 * Returning true for every event, ACTION_DOWN included, keeps the view receiving the move and
	 * up events of the gesture.
	 */
	private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x0 = event.getX();
				y0 = event.getY();
				// TouchDown gets the renderer singleton and returns the game state code after the
				// tap.
				int gameState = GL1Lib.TouchDown(x0, y0, DemoRenderer.getInstance());
				if (gameState == GAME_EXIT) {
					onDestroy();
				}
				if (gameState == GAME_LEADER_BOARD) {
					// The state is set to GAME_SOUND_SET before leaving, so returning from the
					// leaderboard lands in GAME_SOUND_SET.
					GL1Lib.setGameState(GAME_SOUND_SET);
					// launchDelay starts the leaderboard flow using the saved activity context.
					WelcomeActivity.launchDelay(mContext);
					int[] top = GL1Lib.nativeGetTopScore();
					Log.i("leader top[0] : %d", "" + top[0]);
					Log.i("leader top[1] : %d", "" + top[1]);
					// Submits the classic score from index 0 and the slide score from index 1.
					LeaderboardCenter.submitScore(null, "YOUR_CLASSIC_LEADERBOARD_ID", top[0]);
					LeaderboardCenter.submitScore(null, "YOUR_SLIDE_LEADERBOARD_ID", top[1]);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Gets both the previous and current points: moving from (100,200) to (110,190)
				// passes both pairs, then x0,y0 become 110,190 for the next move.
				GL1Lib.TouchScroll(x0, y0, event.getX(), event.getY());
				x0 = event.getX();
				y0 = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				x0 = event.getX();
				y0 = event.getY();
				// The release point is stored and passed to TouchUp.
				GL1Lib.TouchUp(x0, y0);
				break;
			}
			return true;
		}
	};

}
