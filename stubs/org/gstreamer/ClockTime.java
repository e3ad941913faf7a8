/*
 * Stand-in for GStreamer (gstreamer-java 1.5 signatures), which cannot run here:
 * a time in nanoseconds.
 */
package org.gstreamer;

import java.util.concurrent.TimeUnit;

public final class ClockTime {

	private final long nanoseconds;

	private ClockTime(long nanoseconds) {
		this.nanoseconds = nanoseconds;
	}

	public static ClockTime fromNanos(long nanoseconds) {
		return new ClockTime(nanoseconds);
	}

	public long convertTo(TimeUnit timeUnit) {
		return timeUnit.convert(nanoseconds, TimeUnit.NANOSECONDS);
	}
}
