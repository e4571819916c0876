/*
 * Formats a score counted in seconds as hours:minutes:seconds, so 3725 becomes 1:02:05, with hours
 * grouped by locale separators.
 */
package com.dormerex.managers.game;

public class DurationScoreFormatter extends AbstractDurationFormatter {

    @Override
    public String formatScore(long score) {
        long hour = 0, minute = 0, second = 0;

        hour = score / 3600L;
        minute = (score - (hour * 3600L)) / 60L;
        second = score - (hour * 3600L) - (minute * 60);

        return String.format("%,d:%02d:%02d", hour, minute, second);
    }
}
