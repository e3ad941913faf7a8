/*
 * Stand-in for GStreamer (gstreamer-java 1.5 signatures), which cannot run here:
 * a plain element; the playing ones are pipelines.
 */
package org.gstreamer;

public class Element extends GstObject {
}
