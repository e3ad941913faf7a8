/*
 * Stand-in for GStreamer (gstreamer-java 1.5 signatures), which cannot run here:
 * what a MediaPlayer tells its listeners.
 */
package org.gstreamer.media.event;

public interface MediaListener {

	void pause(StopEvent event);

	void start(StartEvent event);

	void stop(StopEvent event);

	void endOfMedia(EndOfMediaEvent event);

	void positionChanged(PositionChangedEvent event);

	void durationChanged(DurationChangedEvent event);
}
