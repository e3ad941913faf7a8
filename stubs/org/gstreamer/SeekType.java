/*
 * Stand-in for GStreamer (gstreamer-java 1.5 signatures), which cannot run here:
 * how a seek sets its start and stop.
 */
package org.gstreamer;

public enum SeekType {
	NONE, SET
}
