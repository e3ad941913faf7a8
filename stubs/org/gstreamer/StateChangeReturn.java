/*
 * Stand-in for GStreamer (gstreamer-java 1.5 signatures), which cannot run here:
 * what a state change answers.
 */
package org.gstreamer;

public enum StateChangeReturn {
	FAILURE, SUCCESS
}
