/*
 * Stand-in for GStreamer (gstreamer-java 1.5 signatures), which cannot run here:
 * the stand-in knows no duration, so this event is never sent.
 */
package org.gstreamer.media.event;

import java.util.EventObject;

import org.gstreamer.ClockTime;
import org.gstreamer.media.MediaPlayer;

public class DurationChangedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public DurationChangedEvent(MediaPlayer player, ClockTime duration) {
		super(player);
	}
}
