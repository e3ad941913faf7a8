/*
 * Stand-in for GStreamer (gstreamer-java 1.5 signatures), which cannot run here:
 * the video renderer's plain stand-in, a blank black panel over a PlayBinMediaPlayer. The URI
 * to play comes with setURI; there are no controls to show.
 */
package org.gstreamer.swing;

import java.awt.Color;
import java.net.URI;

import javax.swing.JPanel;

import org.gstreamer.media.MediaPlayer;
import org.gstreamer.media.PlayBinMediaPlayer;

public class VideoPlayer extends JPanel {

	private static final long serialVersionUID = 1L;
	private final MediaPlayer mediaPlayer = new PlayBinMediaPlayer();

	public VideoPlayer(String uri) {
		setBackground(Color.BLACK);
	}

	/* Added to a container already on screen, as the applet adds it: lay it out to show */
	public void addNotify() {
		super.addNotify();
		revalidate();
	}

	public void setURI(URI uri) {
		mediaPlayer.setURI(uri);
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public void setControlsVisible(boolean visible) {
	}
}
