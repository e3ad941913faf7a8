/*
 * Stand-in for GStreamer (gstreamer-java 1.5 signatures), which cannot run here:
 * the format of a seek.
 */
package org.gstreamer;

public enum Format {
	TIME
}
