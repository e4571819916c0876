/*
 * Drives the renderer by hand on the test thread. launch builds the activity, calls
 * onSurfaceCreated and onSurfaceChanged with the surface size, then draws two frames. tap sends a
 * down and an up to the content view's first child, drawing a frame after each. say prints
 * GL1Lib's state and top scores, whether the music plays, and how often each effect played.
 * GameTest reuses these package-private helpers.
 */
package com.game;

import static com.dormerex.MainLooper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.services.update.app.UpdateService;
import com.dormerex.stub.StubServer;
import com.game.activities.DemoGLActivity;
import com.game.activities.DemoGLSurfaceView;
import com.game.activities.DemoRenderer;
import com.game.fingerfantasy.beetlejump.R;
import com.game.gibbets.StartActivity;
import com.game.libs.GL1Lib;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the game under Robolectric, doing only the host's part (server, media, the started
 * update service, GL thread, touches), and prints what it sees. Its helpers serve the game's tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Indexed by sound id. Ids 0 and 1 hold 0 and are skipped by say, so only the four effect
	 * resources are counted.
	 */
	private static final int[] EFFECTS = { 0, 0, R.raw.land_leaf, R.raw.land_water, R.raw.start_jump, R.raw.triangle };

	/** Before the app's start, which signs in with the server. */
	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Test
	public void run() throws Exception {
		registerMedia();
		// The start waits for sign-in to end, as GameTest's setUp does through
		// MainLooper.appStarted.
		waitFor(() -> !TaplerCredentialManager.getInstance().isSigning());
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		// The game's intent is kept and launched only after the update check.
		Intent next = shadowOf(start.get()).getNextStartedActivity();
		System.out.println("StartActivity started " + next.getComponent().getClassName() + (start.get().isFinishing() ? " and finished" : ""));
		// The app has started UpdateService, so it is built from that very intent and given
		// onStartCommand with flags 0 and startId 1. Waiting for stopSelf then means the check is
		// over.
		ServiceController<UpdateService> check = Robolectric.buildService(UpdateService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> shadowOf(check.get()).isStoppedBySelf());
		// The check may start an offer screen; null means it did not.
		Intent offer = shadowOf(start.get()).getNextStartedActivity();
		System.out.println("update check: " + (offer == null ? "this version is current" : "shows " + offer.getComponent().getClassName()));
		if (offer != null) {
			Activity screen = Robolectric.buildActivity(Class.forName(offer.getComponent().getClassName()).asSubclass(Activity.class), offer).setup().get();
			tapOutside(screen);
			System.out.println("a tap outside it: " + (screen.isFinishing() ? "it closed" : "it still shows"));
		}
		DemoGLActivity game = launch(next).get();
		say("after two frames");
		// These pixel taps match GameTest's eighths: (w/2, h/4) is its (4, 2).
		int w = DemoGLSurfaceView.mwidth, h = DemoGLSurfaceView.mheight;
		tap(game, w / 2, h / 4);
		say("sound on");
		tap(game, w / 2, h / 8);
		say("classic game");
		frames(40);
		tap(game, w / 4, h / 2);
		say("40 frames, a jump onto a leaf");
		tap(game, w * 3 / 4, h / 2);
		say("a jump into the water");
		tap(game, w / 2, h / 2);
		say("menu");
		tap(game, w / 2, h * 5 / 8);
		// Advances main-looper time by 3 seconds so the delayed start of the leaderboard screen
		// runs before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		say("leaderboard; started " + shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Example output: "sound on | state 2, top scores classic 0 slide 0, music on, effects played
	 * (id:times) 2:0 3:0 4:0 5:0".
	 */
	private static void say(String what) {
		int[] top = GL1Lib.nativeGetTopScore();
		StringBuilder played = new StringBuilder();
		// While mSound is null, before the sounds are made, the loop does not run and no counts
		// are printed.
		for (int id = 2; DemoRenderer.mSound != null && id < EFFECTS.length; id++) {
			played.append(' ').append(id).append(':').append(sounds().getResourcePlaybacks(EFFECTS[id]).size());
		}
		System.out.println(what + " | state " + GL1Lib.getGameState() + ", top scores classic " + top[0] + " slide " + top[1]
				+ ", music " + (DemoRenderer.mBgMusic != null && DemoRenderer.mBgMusic.isPlaying() ? "on" : "off")
				+ ", effects played (id:times)" + played);
	}

	/** Robolectric's MediaPlayer plays only media it was told of. */
	static void registerMedia() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.banjowalkloop), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Starts the game activity and does what the GL thread does up to the end of loading. */
	static ActivityController<DemoGLActivity> launch(Intent intent) {
		ActivityController<DemoGLActivity> game = Robolectric.buildActivity(DemoGLActivity.class, intent).setup();
		// The GL arguments are null because the renderer is called directly, with no GL context.
		DemoRenderer.getInstance().onSurfaceCreated(null, null);
		DemoRenderer.getInstance().onSurfaceChanged(null, DemoGLSurfaceView.mwidth, DemoGLSurfaceView.mheight);
		// The second frame ends loading; GameTest relies on it to make the music and the sounds.
		frames(2);
		return game;
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			DemoRenderer.getInstance().onDrawFrame(null);
		}
	}

	/** A finger down and up at one point, with a frame after each. */
	static void tap(DemoGLActivity game, float x, float y) {
		ViewGroup content = game.findViewById(android.R.id.content);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// downTime, eventTime and metaState are all 0; only the action and the point matter
			// here.
			content.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
			frames(1);
		}
	}

	/** A finger down and up on the dimmed screen around a dialog-like activity. */
	public static void tapOutside(Activity dialog) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// (-100, -100) lies outside any window, so the touch lands on the area around the
			// activity.
			dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, -100, -100, 0));
		}
	}

	static ShadowSoundPool sounds() {
		// Reaches the SoundPool held in mSound's soundPool field by reflection and returns its
		// shadow, which counts plays by resource id.
		return shadowOf((SoundPool) ReflectionHelpers.getField(DemoRenderer.mSound, "soundPool"));
	}
}
