/*
 * Stand-in for GStreamer (gstreamer-java 1.5 signatures), which cannot run here:
 * the stand-in finds no tags, so this type is never filled.
 */
package org.gstreamer;

public class TagList {
}
