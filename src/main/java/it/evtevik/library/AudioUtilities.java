package it.evtevik.library;

import java.util.Locale;

/**
 * Time labels and the conversions between a track's position and the seek bar's 0-100 scale.
 */
public class AudioUtilities {

	/**
	 * A position as m:ss, or h:mm:ss from one hour on: 61000 gives "1:01".
	 */
	public String milliSecondsToTimer(long milliseconds) {
		// Leftover milliseconds are dropped: 3725000 gives "1:02:05".
		long totalSeconds = milliseconds / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		if (hours > 0)
			return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds);
		return String.format(Locale.ROOT, "%d:%02d", minutes, seconds);
	}

	/**
	 * The whole percent of the track played: 61000 of 600000 gives 10. A track of no length gives 0.
	 */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration <= 0)
			return 0;
		// The result is over 100 when the position passes the total.
		return (int) (currentDuration * 100 / totalDuration);
	}

	/**
	 * The position in milliseconds of a percent of the track: 10 of 600000 gives 60000.
	 */
	public int progressToTimer(int progress, int totalDuration) {
		// The value is widened to long first, because 100 times a 30000000 ms track exceeds int.
		return (int) ((long) progress * totalDuration / 100);
	}
}
