/*
 * Stand-in for GStreamer (gstreamer-java 1.5 signatures), which cannot run here:
 * the states of a pipeline.
 */
package org.gstreamer;

public enum State {
	VOID_PENDING, NULL, READY, PAUSED, PLAYING
}
