/*
 * Stand-in for GStreamer (gstreamer-java 1.5 signatures), which cannot run here:
 * every element it makes is a plain Element.
 */
package org.gstreamer;

public class ElementFactory {

	public static Element make(String factoryName, String name) {
		return new Element();
	}
}
