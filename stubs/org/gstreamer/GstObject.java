/*
 * Stand-in for GStreamer (gstreamer-java 1.5 signatures), which cannot run here:
 * the source of the messages on a bus.
 */
package org.gstreamer;

public class GstObject {
}
