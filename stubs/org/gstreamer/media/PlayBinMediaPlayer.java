/*
 * Stand-in for GStreamer (gstreamer-java 1.5 signatures), which cannot run here:
 * a MediaPlayer over one PlayBin2. At the end of stream the next URI of the playlist plays, and
 * after the last one the listeners get endOfMedia; each event comes on a real change only.
 */
package org.gstreamer.media;

import java.net.URI;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.gstreamer.Bus;
import org.gstreamer.GstObject;
import org.gstreamer.Pipeline;
import org.gstreamer.State;
import org.gstreamer.elements.PlayBin2;
import org.gstreamer.media.event.EndOfMediaEvent;
import org.gstreamer.media.event.MediaListener;
import org.gstreamer.media.event.StartEvent;
import org.gstreamer.media.event.StopEvent;

/**
 * Listeners here get only start, pause, stop and endOfMedia, called straight from these methods;
 * this stub never sends positionChanged or durationChanged, unlike GStreamer's PlayBinMediaPlayer,
 * which reports position and duration while media plays.
 */
public class PlayBinMediaPlayer implements MediaPlayer {

	private final PlayBin2 playbin = new PlayBin2("player");
	private final List<URI> playlist = new LinkedList<URI>();
	private final List<MediaListener> listeners = new CopyOnWriteArrayList<MediaListener>();

	public PlayBinMediaPlayer() {
		playbin.getBus().connect(new Bus.EOS() {
			public void endOfStream(GstObject source) {
				URI next = null;
				synchronized (playlist) {
					if (!playlist.isEmpty()) {
						next = playlist.remove(0);
					}
				}
				playbin.stop();
				if (next != null) {
					playbin.setURI(next);
					playbin.play();
					return;
				}
				for (MediaListener listener : listeners) {
					listener.endOfMedia(new EndOfMediaEvent(PlayBinMediaPlayer.this, State.PLAYING, State.NULL, State.VOID_PENDING));
				}
			}
		});
	}

	public Pipeline getPipeline() {
		return playbin;
	}

	public void setURI(URI uri) {
		playbin.setURI(uri);
	}

	public void play() {
		State old = playbin.getState();
		if (old != State.PLAYING) {
			playbin.play();
			if (playbin.isPlaying()) {
				for (MediaListener listener : listeners) {
					listener.start(new StartEvent(this, old, State.PLAYING, State.VOID_PENDING, playbin.queryPosition()));
				}
			}
		}
	}

	public void pause() {
		if (playbin.isPlaying()) {
			playbin.setState(State.PAUSED);
			for (MediaListener listener : listeners) {
				listener.pause(new StopEvent(this, State.PLAYING, State.PAUSED, State.VOID_PENDING, playbin.queryPosition()));
			}
		}
	}

	public void stop() {
		synchronized (playlist) {
			playlist.clear();
		}
		State old = playbin.getState();
		if (old == State.PLAYING || old == State.PAUSED) {
			playbin.stop();
			for (MediaListener listener : listeners) {
				listener.stop(new StopEvent(this, old, State.NULL, State.VOID_PENDING, playbin.queryPosition()));
			}
		}
	}

	public boolean isPlaying() {
		return playbin.isPlaying();
	}

	public void setPlaylist(Collection<URI> uris) {
		synchronized (playlist) {
			playlist.clear();
			playlist.addAll(uris);
		}
	}

	public void setVolume(double volume) {
		playbin.setVolume(volume);
	}

	public void addMediaListener(MediaListener listener) {
		listeners.add(listener);
	}
}
