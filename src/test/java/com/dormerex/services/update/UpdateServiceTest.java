/*
 * Runs the update check end to end. Each test writes an update table to a temporary file named by
 * the stub.updates property and launches StartActivity, which queues UpdateService. It then runs
 * that service against StubServer and inspects the screen or notification that results. The
 * stub.updates property is cleared after each test, so a test that writes no table gets no offer.
 * Within one test, what the service stores persists between start calls, and the once-per-day,
 * show-count and expiry checks rely on this.
 */
package com.dormerex.services.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dormerex.MainLooper;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.dormerex.services.update.app.ExpiredDialog;
import com.dormerex.services.update.app.ForceDialog;
import com.dormerex.services.update.app.RemindDialog;
import com.dormerex.services.update.app.UpdateActivity;
import com.dormerex.services.update.app.UpdateService;
import com.dormerex.stub.StubServer;
import com.game.Start;
import com.game.gibbets.StartActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	@Before
	public void appStarted() {
		MainLooper.appStarted();
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		// The update check takes its server address from this property; here it is the stub's
		// fixed port over HTTPS.
		System.setProperty("dormerex.update.server", "https://127.0.0.1:" + StubServer.PORT);
		StubServer.start();
	}

	@After
	public void shippedTable() {
		System.clearProperty("stub.updates");
	}

	/** Has the stand-in offer this update (the protocol's fields) to the app, which is version 1. */
	private void offer(String update) throws Exception {
		File table = tmp.newFile();
		// Writes single-quoted JSON keyed by package name, e.g.
		// {'<package>':{UpdateToVersionCode:2,...}}.
		Files.write(table.toPath(), ("{'" + app.getPackageName() + "':" + update + "}").getBytes("UTF-8"));
		System.setProperty("stub.updates", table.getPath());
	}

	/** Starts the program and runs the one update check it asks for; returns the update screen it opens, or null. */
	private Intent start() throws Exception {
		Robolectric.buildActivity(StartActivity.class).create();
		// Discards the activity StartActivity launches, so the activity read after the check is
		// the one the service opened.
		shadowOf(app).getNextStartedActivity();
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// Exactly one service start is expected from one program start.
		assertNull(shadowOf(app).getNextStartedService());
		// Polls for up to 500 × 20 ms = 10 s for the service to stop itself, which marks the check
		// as done; after that the test goes on regardless.
		for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
			Thread.sleep(20);
		}
		// Idling runs the posted work that opens a screen or posts a notification.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	/** A tap on the dimmed game around the dialog, which these screens must outlast. */
	private static void tapOutside(Activity dialog) {
		Start.tapOutside(dialog);
		assertFalse(dialog.isFinishing());
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void currentVersionShowsNothing() throws Exception {
		assertNull(start());
	}

	@Test
	public void olderVersionOffersTheUpdateOncePerDay() throws Exception {
		offer("{UpdateToVersionCode:2, ShowModel:'0', Frequency:'1', Title:'Beetle Jump 2', DownloadUrl:'market://details?id=x'}");
		Intent remind = start();
		RemindDialog dialog = Robolectric.buildActivity(RemindDialog.class, remind).setup().get();
		// The dialogs use fixed numeric view ids: here 1 holds the title and 5 is the button that
		// opens the download URL.
		assertEquals("Beetle Jump 2", ((TextView) dialog.findViewById(1)).getText().toString());
		((Button) dialog.findViewById(5)).performClick();
		assertEquals("market://details?id=x", shadowOf(app).getNextStartedActivity().getDataString());
		// A second start on the same day opens nothing.
		assertNull(start());
	}

	@Test
	public void notificationReminderStopsAfterShowNumber() throws Exception {
		offer("{UpdateToVersionCode:2, ShowModel:'1', Frequency:'2', ShowNumber:1, NotificationTitle:'Beetle Jump 2'}");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(start());
		// This offer's reminder comes as a notification whose tap opens UpdateActivity, not as a
		// screen.
		Notification note = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(UpdateActivity.class.getName(), screen(shadowOf(note.contentIntent).getSavedIntent()));
		manager.cancelAll();
		assertNull(start());
		// Once its one allowed showing has been used, a second start posts no notification.
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void forcedUpdateIsOfferedEvenAfterRemindersWereTurnedOff() throws Exception {
		offer("{UpdateToVersionCode:2, ForceUpdate:true, Expired:0, OkBtnTxt:'Get it', DownloadUrl:'market://details?id=x'}");
		// as if "Do not ask me again" had been ticked on an earlier reminder
		app.getSharedPreferences("update_service_config", Context.MODE_PRIVATE).edit().putBoolean("Show", true).commit();
		Intent force = start();
		assertEquals(ForceDialog.class.getName(), screen(force));
		ForceDialog dialog = Robolectric.buildActivity(ForceDialog.class, force).setup().get();
		tapOutside(dialog);
		assertEquals("Get it", ((Button) dialog.findViewById(5)).getText().toString());
		((Button) dialog.findViewById(5)).performClick();
		assertEquals("market://details?id=x", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void expiredVersionShowsExpiredDialogOnceTheDeadlineIsPast() throws Exception {
		offer("{UpdateToVersionCode:2, ForceUpdate:true, Expired:1}");
		// Before the deadline passes, the forced offer opens RemindDialog.
		assertEquals(RemindDialog.class.getName(), screen(start()));
		// The sleep of just over a second carries the check past the deadline; every start after
		// it opens ExpiredDialog.
		Thread.sleep(1100);
		Intent expired = start();
		assertEquals(ExpiredDialog.class.getName(), screen(expired));
		assertEquals(ExpiredDialog.class.getName(), screen(start()));
		ExpiredDialog dialog = Robolectric.buildActivity(ExpiredDialog.class, expired).setup().get();
		tapOutside(dialog);
		((Button) dialog.findViewById(6)).performClick();
		assertTrue(dialog.isFinishing());
	}
}
