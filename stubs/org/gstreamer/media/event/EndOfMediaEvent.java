/*
 * Stand-in for GStreamer (gstreamer-java 1.5 signatures), which cannot run here:
 * the last media has ended.
 */
package org.gstreamer.media.event;

import org.gstreamer.State;
import org.gstreamer.media.MediaPlayer;

public class EndOfMediaEvent extends StopEvent {

	private static final long serialVersionUID = 1L;

	public EndOfMediaEvent(MediaPlayer player, State old, State current, State pending) {
		super(player, old, current, pending, null);
	}
}
