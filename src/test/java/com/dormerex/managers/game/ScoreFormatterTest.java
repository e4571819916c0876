/*
 * Tests two helpers: the duration score formatters registered with LeaderboardCenter under a name,
 * and the round trip of running-process ids through TaplerCredentialManager's join and parse. The
 * tests share no data; the hook below only calls MainLooper.appStarted before each one.
 */
package com.dormerex.managers.game;

import static org.junit.Assert.assertEquals;

import com.dormerex.MainLooper;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.util.ArrayUtils;

import android.app.ActivityManager.RunningAppProcessInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScoreFormatterTest {

	@Before
	public void appStarted() {
		MainLooper.appStarted();
	}

	@Test
	public void registeredFormattersShowDurations() {
		// Grouping depends on the default locale, so US is set for the "1,000" below.
		Locale.setDefault(Locale.US);
		LeaderboardCenter.registerScoreFormatter("seconds", new DurationScoreFormatter());
		LeaderboardCenter.registerScoreFormatter("millis", new PreciseDurationScoreFormatter());
		// 3725 s is 1 h, 2 min and 5 s, so the result is "1:02:05".
		assertEquals("1:02:05", LeaderboardCenter.getScoreFormatter("seconds").formatScore(3725));
		// 3600000 s is 1000 hours, so 59 s more gives "1,000:00:59"; hours are grouped and not
		// wrapped into days.
		assertEquals("1,000:00:59", LeaderboardCenter.getScoreFormatter("seconds").formatScore(3600000 + 59));
		// 3723004 ms is 3723 s plus 4 ms, which gives "1:02:03.004"; 999 ms alone keeps the zero
		// hour and minute fields.
		assertEquals("1:02:03.004", LeaderboardCenter.getScoreFormatter("millis").formatScore(3723004));
		assertEquals("0:00:00.999", LeaderboardCenter.getScoreFormatter("millis").formatScore(999));
	}

	@Test
	public void runningProcessesAreJoinedAsThePidsTheSynchronizerReads() {
		RunningAppProcessInfo first = new RunningAppProcessInfo("a", 12, null);
		RunningAppProcessInfo second = new RunningAppProcessInfo("b", 345, null);
		// The joined string keeps only the pids 12 and 345, so parsing it gives exactly two
		// entries.
		String pids = TaplerCredentialManager.joinProcessIds(new RunningAppProcessInfo[] { first, second });
		String[] parsed = TaplerCredentialManager.parseProcessIds(pids);
		assertEquals(true, ArrayUtils.contains(parsed, "345"));
		assertEquals(2, parsed.length);
	}
}
