/*
 * Stand-in for GStreamer (gstreamer-java 1.5 signatures), which cannot run here:
 * the flags of a seek, the values of GStreamer's GstSeekFlags.
 */
package org.gstreamer;

public final class SeekFlags {
	public static final int FLUSH = 1;
	public static final int ACCURATE = 2;
	public static final int KEY_UNIT = 4;
	public static final int SEGMENT = 8;
}
