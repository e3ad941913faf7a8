package com.gm;

import com.gm.plsUtil.HttpUrlEncoder;
import com.gm.plsUtil.PlsParser;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.gstreamer.Bus;
import org.gstreamer.Format;
import org.gstreamer.Gst;
import org.gstreamer.GstObject;
import org.gstreamer.SeekFlags;
import org.gstreamer.SeekType;
import org.gstreamer.media.event.DurationChangedEvent;
import org.gstreamer.media.event.EndOfMediaEvent;
import org.gstreamer.media.event.MediaListener;
import org.gstreamer.media.event.PositionChangedEvent;
import org.gstreamer.media.event.StartEvent;
import org.gstreamer.media.event.StopEvent;
import org.gstreamer.swing.VideoPlayer;

/*
 * This class takes care of all video related operation
 * 
 */

public class Video {

	private String currentVideoHandle = null;
	public VideoPlayer videoPlayer = null;
	private final AtomicBoolean isSeeking= new AtomicBoolean(false);
	private long seekingPos = -1;
	private Applet applet;
	private Button closeBtn;
	private boolean DEBUG = false;
	private List<URI> playList = null;
	
	/**
	 * Adds the close button to the applet
	 * 
	 * @param applet
	 */
	public Video(Applet applet) {
		this.applet = applet;
		closeBtn = new Button("CLOSE");
		applet.add(closeBtn);
	}

	/**
	 * Handles media events of the video player
	 */
	private MediaListener VIDEO_LISTENER = new MediaListener() {
		
		/**
		 * Notifies JS that playback has completed
		 * 
		 * @param event
		 */
		public void endOfMedia(EndOfMediaEvent event) {
			jsCallback(StatusCodes.COMPLETED);
		}

		/**
		 * Notifies JS that playback has been stopped
		 * 
		 * @param event
		 */
		public void stop(StopEvent event) {
			jsCallback(StatusCodes.USER_STOP);
		}
		
		/**
		 * Logs into JS console
		 * 
		 * @param event
		 */
		public void pause(StopEvent event) {
			log("MediaEvent:pause");			
		}
	
		public void positionChanged(PositionChangedEvent event) {
		}
		
		/**
		 * Logs into JS console
		 * 
		 * @param event
		 */
		public void start(StartEvent event) {
			log("MediaEvent:start");			
		}

		public void durationChanged(DurationChangedEvent event) {
		}
	};


	/**
	 * Stops the video and releases the player if it is playing
	 */
	public void destroy() {
		if (videoPlayer != null) {
			if (videoPlayer.getMediaPlayer().isPlaying()) {
				videoPlayer.getMediaPlayer().stop();
				videoPlayer = null;					
			}
		}
	}
	
	/**
	 * Plays the video passed in the url parameter
	 * 
	 * @param url
	 * @param handle
	 */
	public void play(final String url, final String handle) {
		currentVideoHandle = handle;
		playList = null;
		if (url == null) {
			return;
		}
		
		try {			
			if(PlsParser.isFilePls(url) == true){
				
				PlsParser plsParser = null;
				try {
					plsParser = new PlsParser(url);
				} catch (URISyntaxException urlSynEx) {
					log(urlSynEx.toString());
					return;
				} catch (IOException ioEx) {
					log(ioEx.toString());
					return;
				}
				
				playList = plsParser.getUris();
				log("playList.size===" + playList.size());
				log("playList.get(0)===" + playList.get(0));
			}				
		} catch (IOException e1) {
			log(e1.toString());
			return;
		} catch (URISyntaxException e2) {
			log(e2.toString());
			return;
		}
		
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			@Override
			public Object run() {								
				if (videoPlayer != null) {
					stop(handle);					
				} else {						
					createVideoPlayer(url);
				}
				
				Thread playerThread = new Thread(new Runnable() {
					public void run() {
						try {
							if(playList == null){
								videoPlayer.setURI(new URI(HttpUrlEncoder.encode(url)));
							}else{
								videoPlayer.setURI(playList.get(0));
								playList.remove(0);
								videoPlayer.getMediaPlayer().setPlaylist(playList);
							}														
							videoPlayer.getMediaPlayer().play();
						} catch (URISyntaxException e1) {
							jsCallback(StatusCodes.INVALID_URL);
						}
					}
				});
				
				playerThread.start();								
		        return null;
			}
		});			
	}
	
	/**
	 * Creates videoplayer for SWING engine with required settings
	 * @param url
	 */
	private void createVideoPlayer(String url){
		videoPlayer = new VideoPlayer(url);
		videoPlayer.setPreferredSize(new Dimension(800, 480));
		videoPlayer.setControlsVisible(true);
		applet.setLayout(new BorderLayout(1, 1));
		applet.add(videoPlayer, BorderLayout.NORTH);
		applet.setVisible(true);
		applet.setSize(800, 480);
		closeBtn.setLocation(720, 410);
		applet.setComponentZOrder(videoPlayer, 1);
		applet.setComponentZOrder(closeBtn, 0);
		closeBtn.addActionListener(new ActionListener() {				
			public void actionPerformed(ActionEvent e) {
				stop(currentVideoHandle);
			}
		});
		videoPlayer.getMediaPlayer().addMediaListener(VIDEO_LISTENER);
		
		/**
		 * Error Listener for the Video playbin
		 */
		videoPlayer.getMediaPlayer().getPipeline().getBus().connect(new Bus.ERROR() {
		  public void errorMessage(GstObject object, int code, String message) {
		    videoPlayer.getMediaPlayer().stop();					
			log("ERROR: " + message);
			jsCallback(StatusCodes.INVALID_URL);					
		  }
		});
		
		/**
		 * Video Segment listener
		 */
		videoPlayer.getMediaPlayer().getPipeline().getBus().connect(new Bus.SEGMENT_DONE() {
		  public void segmentDone(GstObject source, Format format, final long position) {
		    segmentFinished(position);
		  }
		});
	}

	/**
	 * Sets the volume
	 * 
	 * @param vol
	 */
	public void setVolume(final double vol) {
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			@Override
			public Object run() {
				if (videoPlayer != null) {
					videoPlayer.getMediaPlayer().setVolume(vol);
				}
				return null;
			}
		});
	}	
	
	/**
	 * Stops the Video footage
	 * 
	 * @param handle
	 */
	public void stop(String handle) {
		if (videoPlayer != null) {	
			if (currentVideoHandle.equals(handle)) {
				videoPlayer.getMediaPlayer().stop();
			}
		}
	}

	/**
	 * Pauses the video
	 * 
	 * @param handle
	 */
	public void pause(String handle) {
		if (videoPlayer != null) {
			if (currentVideoHandle.equals(handle)) {
				final org.gstreamer.media.MediaPlayer player = videoPlayer.getMediaPlayer();
				if (!player.isPlaying()) {
					Thread playerThread = new Thread(new Runnable() {
						public void run() {
							videoPlayer.getMediaPlayer().play();
						}
					});
					
					playerThread.start();	
				} else {
					player.pause();
				}
			}
		}
	}
	
	/**
	 * Checks if Video is currently playing
	 * 
	 * @return
	 */
	public boolean isPlaying(String handle) {
		if (videoPlayer != null) {
			if ((currentVideoHandle.equals(handle)) && (videoPlayer.getMediaPlayer().isPlaying())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the current position of the video footage
	 * 
	 * @return
	 */
	public long getPosition(String handle) {
		if (videoPlayer == null) {
			return -1;
		}
		return videoPlayer.getMediaPlayer().getPipeline().queryPosition().convertTo(TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Seeks to the position passed in the parameter
	 * 
	 * @param position
	 * @param handle
	 */
    public void seek(String position, String handle) {
        if (videoPlayer != null) {
            if (currentVideoHandle.equals(handle)) {
                long amount = Long.parseLong(position);
                amount = amount * 1000000;
                seekTo(amount);
            }
        }
    }
    
    /* Segment seek covering 50 ms from the given position (nanoseconds) */
	private void segmentSeek(final long pos) {
		isSeeking.set(true);
		this.seekingPos = pos;
		Gst.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				long stop = pos + TimeUnit.MILLISECONDS.toNanos(50);
				videoPlayer.getMediaPlayer().getPipeline().seek(1.0, Format.TIME,
						SeekFlags.FLUSH | SeekFlags.SEGMENT, SeekType.SET, pos, SeekType.SET, stop);
			}
		});
	}

    /* Seek to the given position (nanoseconds) */
	private void seekTo(final long pos) {
		isSeeking.set(true);
		this.seekingPos = pos;
		Gst.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				videoPlayer.getMediaPlayer().getPipeline().seek(1.0, Format.TIME, SeekFlags.FLUSH | SeekFlags.ACCURATE, SeekType.SET, pos, SeekType.NONE, -1);
				isSeeking.set(false);
			}
		});
	}

	/* Called on SEGMENT_DONE. If the current position differs from the pending seek position, issues a new
	 * segment seek; otherwise seeks to the given position and then finishes the seek
	 */
	private void segmentFinished(final long pos) {
		long curPos = videoPlayer.getMediaPlayer().getPipeline().queryPosition().convertTo(TimeUnit.MILLISECONDS);
		final long curPosNS = TimeUnit.MILLISECONDS.toNanos(curPos);
		if (curPosNS != this.seekingPos) {
			segmentSeek(curPosNS);
		} else {
			Gst.getExecutor().execute(new Runnable() {
				public void run() {
					videoPlayer.getMediaPlayer().getPipeline().seek(1.0, Format.TIME, SeekFlags.FLUSH | SeekFlags.KEY_UNIT, SeekType.SET, pos, SeekType.SET, -1);
					videoPlayer.getMediaPlayer().getPipeline().getState(50, TimeUnit.MILLISECONDS);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							seekFinished();
						}					
					});
				}
			});
		}
	}

	/*
	 * Called when a seek has completed; issues a new segment seek if the current position
	 * differs from the pending seek position
	 */
	private void seekFinished() {
		long curPos = videoPlayer.getMediaPlayer().getPipeline().queryPosition().convertTo(TimeUnit.MILLISECONDS);
		final long curPosNS = TimeUnit.MILLISECONDS.toNanos(curPos);
		if (curPosNS != this.seekingPos) {
			segmentSeek(curPosNS);
		} else {
			isSeeking.set(false);
		}
	}

	/**
	 * Reports the status code and the current position to JS
	 * 
	 * @param code
	 */
	private void jsCallback(String code) {
        try {        	
        	long position = videoPlayer.getMediaPlayer().getPipeline().queryPosition().convertTo(TimeUnit.MILLISECONDS);
        	applet.getAppletContext().showDocument(new URL(
        	  "javascript: Emulator.mediaPlayerController.onVideoStopped(" +
        		"{ errorCode: " + code + ", position: " + position + " })")
        	);
        } catch (MalformedURLException e) {
        	e.printStackTrace();
        }
	}
	
	private void log(String message) {
		if (!DEBUG) {
			return;
		}
		try {
			String trimmedMessage = message.replace("\"","");
			System.out.println("MediaPlayer::" + trimmedMessage);
        	applet.getAppletContext().showDocument(new URL("javascript:console.log(\"MediaPlayer::" + trimmedMessage + "\");"));
        } catch (MalformedURLException e) {
        	e.printStackTrace();
        }
	}

	private static class StatusCodes {
		public static String COMPLETED = "0";
		public static String USER_STOP = "1";
		@SuppressWarnings("unused")
		public static String SYSTEM_STOP = "2";
		public static String INVALID_URL = "3";
		@SuppressWarnings("unused")
		public static String CHANNEL_UNAVAILABLE = "4";
		@SuppressWarnings("unused")
		public static String OTHER = "5";			
	}
}
