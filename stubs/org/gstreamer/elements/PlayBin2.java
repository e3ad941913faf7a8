/*
 * Stand-in for GStreamer (gstreamer-java 1.5 signatures), which cannot run here:
 * a pipeline that plays one URI and keeps its volume and video sink.
 */
package org.gstreamer.elements;

import java.net.URI;

import org.gstreamer.Element;
import org.gstreamer.Pipeline;

public class PlayBin2 extends Pipeline {

	private double volume = 1.0;
	private Element videoSink;

	public PlayBin2(String name) {
	}

	public void setURI(URI uri) {
		this.uri = uri;
	}

	public void setVideoSink(Element element) {
		videoSink = element;
	}

	public void setVolume(double percent) {
		volume = percent;
	}

	public double getVolume() {
		return volume;
	}
}
