/*
 * Plays the game under Robolectric through Start's helpers, with no real GL thread or touchscreen.
 * Frames are drawn by hand, and taps are given in eighths of the surface. Each test checks
 * GL1Lib's native state (game state, top scores, opened beetles), History's stored scores, sounds,
 * music, dialogs and started activities. The server starts once per class. Each test then
 * registers the music, calls MainLooper.appStarted and clears the native state with
 * GL1Lib.Destroy, so scores from one test never leak into the next.
 */
package com.game;

import static com.dormerex.MainLooper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dormerex.MainLooper;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.dormerex.database.GameDataManager;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.SortOrder;
import com.dormerex.sdk.game.WelcomeActivity;
import com.game.activities.DemoGLActivity;
import com.game.activities.DemoGLSurfaceView;
import com.game.activities.DemoRenderer;
import com.game.fingerfantasy.beetlejump.R;
import com.game.gibbets.StartActivity;
import com.game.libs.GL1Lib;
import com.game.libs.History;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		// This must run before the app's sign-in, which MainLooper.appStarted performs in setUp.
		Start.startServer();
	}

	@Before
	public void setUp() throws InterruptedException {
		// Without this, Robolectric's MediaPlayer would not know the music resource, and the music
		// checks could not see it play.
		Start.registerMedia();
		// The app signs in as it starts; a player reaches the game's screens after that.
		MainLooper.appStarted();
		// The native state lives as long as the JVM: each test starts a fresh process's worth.
		GL1Lib.Destroy();
	}

	/**
	 * Idles the main looper so posted activity starts run, then returns the next started intent,
	 * or null if none.
	 */
	private static Intent started(android.app.Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Converts eighths to pixels. For example, (4, 2) on a 480 by 800 surface taps at (240, 200).
	 */
	private static void tap(DemoGLActivity game, int xEighths, int yEighths) {
		Start.tap(game, DemoGLSurfaceView.mwidth * xEighths / 8f, DemoGLSurfaceView.mheight * yEighths / 8f);
	}

	@Test
	public void startReachesTheGameWhichLoadsHistoryAndStartsTheMusic() {
		// Scores are stored before the game starts, so loading them shows in nativeGetTopScore as
		// {classic, slide}.
		History.writeClassicScore(context, 30);
		History.writeSlideScore(context, 12);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent game = started(start);
		assertEquals(DemoGLActivity.class.getName(), game.getComponent().getClassName());
		// StartActivity finishes itself once the game is started.
		assertTrue(start.isFinishing());

		DemoGLActivity activity = Start.launch(game).get();
		// After loading, the game waits in the sound question, and the music stays off until it is
		// answered.
		assertEquals(DemoGLActivity.GAME_SOUND_SET, GL1Lib.getGameState());
		assertArrayEquals(new int[] { 30, 12 }, GL1Lib.nativeGetTopScore());
		assertFalse(DemoRenderer.mBgMusic.isPlaying());
		tap(activity, 4, 2); // sound on: the game asks for sound 1
		assertTrue(DemoRenderer.mBgMusic.isPlaying());
	}

	@Test
	public void touchesPlayWithSoundAndTheTopScoreOutlivesTheProcess() {
		ActivityController<DemoGLActivity> controller = Start.launch(new Intent(context, DemoGLActivity.class));
		DemoGLActivity game = controller.get();
		tap(game, 4, 2); // sound on
		tap(game, 4, 1); // classic game
		assertEquals(DemoGLActivity.GAME_PLAYING, GL1Lib.getGameState());
		// Frames pass before the jumps. The test then asks only for a classic score above 20.
		Start.frames(20);
		tap(game, 2, 4); // onto a leaf
		tap(game, 6, 4); // into the water
		assertEquals(DemoGLActivity.GAME_FAILED, GL1Lib.getGameState());
		int score = GL1Lib.nativeGetTopScore()[0];
		assertTrue(score > 20);
		// Each of the four effect resources must have played at least once.
		for (int raw : new int[] { R.raw.land_leaf, R.raw.land_water, R.raw.start_jump, R.raw.triangle }) {
			assertTrue(Start.sounds().wasResourcePlayed(raw));
		}
		tap(game, 4, 4);
		assertEquals(DemoGLActivity.GAME_MAIN_MENU, GL1Lib.getGameState());

		// Eighteen entries with only the last one opened, a pattern that must come back unchanged
		// after the restart.
		int[] opened = new int[18];
		opened[17] = 1;
		GL1Lib.nativeSetOpenedBeetle(opened);
		// Pausing is what stores the score, so History holds it right after.
		controller.pause();
		assertEquals(score, History.getClassicScore(context));
		// Clearing the native state stands for a process end. The relaunch must then restore the
		// score and the opened beetles from storage.
		GL1Lib.Destroy(); // the process ends
		Start.launch(new Intent(context, DemoGLActivity.class));
		assertEquals(score, GL1Lib.nativeGetTopScore()[0]);
		assertArrayEquals(opened, GL1Lib.nativeGetOpenedBeetle());
	}

	@Test
	public void backGoesToStateOneThenAsksAndNoKeepsTheGame() {
		DemoGLActivity game = Start.launch(new Intent(context, DemoGLActivity.class)).get();
		tap(game, 4, 6); // sound off, to the menu
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		// The first back goes to state 1 instead of closing the activity.
		assertEquals(1, GL1Lib.getGameState());

		// The second back asks with a dialog. Its negative button closes the dialog, keeps the
		// activity and leaves the state at 1.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the dismissal run before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(game.isFinishing());
		assertEquals(1, GL1Lib.getGameState());
	}

	@Test
	public void leaderboardTouchOpensWelcomeAndSubmitsBothTopScores() throws InterruptedException {
		History.writeClassicScore(context, 40);
		History.writeSlideScore(context, 9);
		DemoGLActivity game = Start.launch(new Intent(context, DemoGLActivity.class)).get();
		tap(game, 4, 6); // sound off, to the menu
		tap(game, 4, 5); // leaderboard
		assertEquals(1, GL1Lib.getGameState());
		// Advances the paused main looper by 2 seconds, so delayed posts such as starting
		// WelcomeActivity run.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(WelcomeActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		// The scores go in one after the other off the main thread; the SDK's task is let finish.
		waitFor(() -> ReflectionHelpers.getStaticField(LeaderboardCenter.class, "mSubmitScoreTask") == null
				&& holds(GameDataManager.getInstance().queryRankingItemByLeaderboard("YOUR_SLIDE_LEADERBOARD_ID", SortOrder.DESC), 9));
		assertTrue(holds(LeaderboardCenter.getLocalRankings("YOUR_CLASSIC_LEADERBOARD_ID"), 40));
	}

	/**
	 * True if any item has exactly this score; an empty list gives false.
	 */
	private static boolean holds(List<GameRankingItem> rankings, long score) {
		return rankings.stream().anyMatch(item -> item.getScore() == score);
	}

	@Test
	public void lowPerformanceModelIsWarnedFirstAndContinueStartsTheGame() {
		// This model makes StartActivity show its warning dialog before it starts anything.
		ShadowBuild.setModel("HTC Hero");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertEquals(context.getString(R.string.warning_message), shadowOf(warning).getMessage().toString());
		// Nothing is started while the warning shows.
		assertNull(started(start));

		// The positive button continues, starting the game and finishing StartActivity.
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(DemoGLActivity.class.getName(), started(start).getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void gameClosedWhileTheLoadingScreenShowsEndsCleanly() {
		// As in a new process, before the second frame has made the music and the sounds.
		DemoRenderer.mBgMusic = null;
		DemoRenderer.mSound = null;
		ActivityController<DemoGLActivity> controller = Robolectric.buildActivity(DemoGLActivity.class).setup();
		// Only one frame is drawn, so the game is still loading when the activity is paused,
		// stopped and destroyed.
		DemoRenderer.getInstance().onSurfaceCreated(null, null);
		DemoRenderer.getInstance().onDrawFrame(null);
		controller.pause().stop().destroy();
		// Closing it this early must not create the music.
		assertNull(DemoRenderer.mBgMusic);
	}

}
