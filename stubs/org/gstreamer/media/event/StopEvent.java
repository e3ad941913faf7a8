/*
 * Stand-in for GStreamer (gstreamer-java 1.5 signatures), which cannot run here:
 * playing has paused or stopped.
 */
package org.gstreamer.media.event;

import java.util.EventObject;

import org.gstreamer.ClockTime;
import org.gstreamer.State;
import org.gstreamer.media.MediaPlayer;

public class StopEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public StopEvent(MediaPlayer player, State old, State current, State pending, ClockTime position) {
		super(player);
	}
}
