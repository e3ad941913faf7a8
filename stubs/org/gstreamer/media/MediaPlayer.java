/*
 * Stand-in for GStreamer (gstreamer-java 1.5 signatures), which cannot run here:
 * a player of media with listeners and a playlist.
 */
package org.gstreamer.media;

import java.net.URI;
import java.util.Collection;

import org.gstreamer.Pipeline;
import org.gstreamer.media.event.MediaListener;

public interface MediaPlayer {

	Pipeline getPipeline();

	void setURI(URI uri);

	void play();

	void pause();

	void stop();

	boolean isPlaying();

	void setPlaylist(Collection<URI> playlist);

	void setVolume(double volume);

	void addMediaListener(MediaListener listener);
}
