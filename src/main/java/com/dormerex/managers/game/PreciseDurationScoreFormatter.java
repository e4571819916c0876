/*
 * Treats the score as milliseconds and shows it as hours:minutes:seconds.millis. For example,
 * 3723456 gives "1:02:03.456", and hours are grouped by locale.
 */
package com.dormerex.managers.game;

public class PreciseDurationScoreFormatter extends AbstractDurationFormatter {

	@Override
	public String formatScore(long score) {
		long hours = score / 3600000L;
		long minutes = (score - 3600000L * hours) / 60000L;
		long seconds = (score - 3600000L * hours - 60000L * minutes) / 1000L;
		long milliSeconds = score % 1000L;
		
		return String.format("%,d:%02d:%02d.%03d", hours, minutes, seconds, milliSeconds);
	}

}
