/*
 * Plays audio streams through GStreamer PlayBin2 pipelines, each keyed by a caller-supplied
 * handle, and reports status changes to page JavaScript by opening javascript: URLs through the
 * applet context. play resolves the source first, expanding a .pls playlist and keeping its
 * remaining URLs in playListMap. It then builds a playbin inside a privileged action, attaches bus
 * listeners and starts playback on a new thread. The three static maps are shared by every
 * instance, and stop removes a handle from all of them together. At end of stream, a handle with
 * playlist entries left calls play again with the next entry.
 */
package com.gm;

import com.gm.plsUtil.PlsParser;

import java.applet.Applet;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.gstreamer.Bus;
import org.gstreamer.ElementFactory;
import org.gstreamer.GstObject;
import org.gstreamer.State;
import org.gstreamer.TagList;
import org.gstreamer.elements.PlayBin2;

public class AudioPlayer {

	private final double INITIAL_VOLUME = 1;
	/**
	 * Pipelines by handle; because the map is static, every AudioPlayer instance sees the same
	 * entries.
	 */
	private static Map<String, PlayBin2> playerMap = new HashMap<String, PlayBin2>();
	/**
	 * Owning appId for each handle, matched by stopApp.
	 */
	private static Map<String, String> appIdMap = new HashMap<String, String>();
	/**
	 * Playlist entries still to play for each handle; the entry being played has already been
	 * removed.
	 */
	private static Map<String, List<String>> playListMap = new HashMap<String, List<String>>();
	private double volume;
	private Applet applet;
	private String currentHandle = "";
	/**
	 * Set before the privileged action reads it, so the pipeline always gets the URI assigned most
	 * recently.
	 */
	private String uriStr = null;
	private static String EXCLUSIVE_AUDIO = "exclusiveAudio";
	private static String MIXED_AUDIO = "mixedAudio";
	private boolean DEBUG = false;
	
	
	public AudioPlayer(Applet applet) {
		this.volume = INITIAL_VOLUME;
		this.applet = applet;
	}
	
	public void destroy() {
		killAll();
	}
	
	/**
	 * With channel equal to EXCLUSIVE_AUDIO, every other handle is stopped once this one reaches
	 * PLAYING.
	 */
	public void play(final String handle, final String appid, String uriStr,final String channel) {
		System.out.println("AudioPlay.play()");
		
		log("PLAYING: " + uriStr);
		if (uriStr == null) {
			return;
		}
				
	    try {
			// isFilePls can itself throw IOException or URISyntaxException, which the outer
			// catches turn into a logged return.
			if(PlsParser.isFilePls(uriStr) == true){

			PlsParser plsParser = null;
			try {
				plsParser = new PlsParser(uriStr);
			} catch (URISyntaxException urlSynEx) {
				log(urlSynEx.toString());
				return;
			} catch (IOException ioEx) {				 
				log(ioEx.toString());
				return;
			}
			List <String> plsUrls = plsParser.getUrls();
			playListMap.put(handle, plsUrls);
			currentHandle = handle;
			System.out.println("uriStr===" + this.uriStr);
			// For a playlist [a, b, c], a is played now and playListMap keeps [b, c] for the EOS
			// handler.
			this.uriStr = plsUrls.get(0);
			
			System.out.println("uriStr===" + this.uriStr);
			plsUrls.remove(0);
		}else{
			System.out.println("uriStr===" + this.uriStr);
			this.uriStr = uriStr;
			System.out.println("uriStr===" + this.uriStr);
		}
		} catch (IOException ioEx) {
			log(ioEx.toString());
			return;
		} catch (URISyntaxException urlSynEx) {
			log(urlSynEx.toString());
			return;
		}
		
		// Pipeline element name, so each handle's pipeline is named distinctly.
		final String sourceName = "AudioPlayer-" + handle;
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			@Override
			public Object run() {
				System.out.println("Inside PrivilegedAction,run()");
				final PlayBin2 playbin = new PlayBin2(sourceName);
				// Local to this play call, so each pipeline reports only its first error to
				// JavaScript.
				final Map<String, String> stoppedOnErrorCode = new HashMap<String, String>();
				try {
					playbin.setURI(new URI(AudioPlayer.this.uriStr));
				}
				catch (URISyntaxException e1) {
					log(e1.getMessage());
					return null;
				}
				
				// Starts muted; the stored volume is applied only once the state reaches PLAYING.
				playbin.setVolume(0);
				
				playbin.getBus().connect(new Bus.TAG() {
					public void tagsFound(GstObject object, TagList list) {
						log(list.toString());
					}
				});
				
				playbin.getBus().connect(new Bus.ERROR() {
					public void errorMessage(GstObject object, int code, String message) {
						log("ERROR: " + message);
						if (stoppedOnErrorCode.get(handle) == null) {  // only report the first error
							stoppedOnErrorCode.put(handle, StatusCodes.INVALID_URL);
							stop(handle);
							jsCallback(StatusCodes.INVALID_URL, message, handle);
						}
					}
				});

				playbin.getBus().connect(new Bus.BUFFERING() {
				  public void bufferingData(GstObject object, int percent) {
				    // Only the 0 percent message is reported, so buffering raises one callback
				    // rather than one per progress update.
				    if (percent == 0) {
				      jsCallback(StatusCodes.BUFFERING, "Buffering", handle);
				    }
				  }
				});
				
				playbin.getBus().connect(new Bus.EOS() {
					public void endOfStream(GstObject object) {
						// continue with the next entry of the playlist, if any
						List <String> currentPlayList = playListMap.get(handle);
						
						// Continuing the example, after a ends b is played and [c] remains; the
						// new play call puts its pipeline in playerMap under the same handle, and
						// EOS is still reported afterwards.
						if((currentPlayList != null && currentPlayList.size() != 0)){
							String nextUri = currentPlayList.get(0);
							currentPlayList.remove(0);
							System.out.println("Before next play call");
							play(handle, appid, nextUri, channel);
						}
						
						jsCallback(StatusCodes.EOS, "EOS", handle);
						System.out.println("EOS");
						log("EOS");
					}
				});

				playbin.getBus().connect(new Bus.STATE_CHANGED() {
					public void stateChanged(GstObject object, State oldState, State newState, State pending) {
						// Ignores state messages from the playbin's child elements.
						if (object.equals(playbin)) {
							log("State changed to " + newState.toString() + " (from " + oldState.toString() + ")");
							// READY after PLAYING means a stop; READY reached from any other state
							// except READY is reported as connecting.
							if (newState == State.READY) {
								if (oldState == State.PLAYING) {
									jsCallback(StatusCodes.STOPPED, "Stopped", handle);
								} else if (oldState != State.READY) {
									jsCallback(StatusCodes.CONNECTING, "Connecting", handle);
								}
							}
							
							if (newState == State.PAUSED && oldState == State.PLAYING) {
							    log("paused");
								jsCallback(StatusCodes.PAUSED, "Paused", handle);
							}
							
							if (newState == State.PLAYING) {
								if (channel.equals(EXCLUSIVE_AUDIO)) {
									killOthers(handle);
								}
								playbin.setVolume(volume);
								jsCallback(StatusCodes.SOURCED, "Sourced", handle);
							}
						}
					}
				});
				
				// Video output is discarded so only audio is rendered.
				playbin.setVideoSink(ElementFactory.make("fakesink", "videosink"));
			     
				System.out.println("before Thread");
				Thread playerThread = new Thread(new Runnable() {
					public void run() {
						System.out.println("playbin.play()");
						playbin.play();
					}
				});
				// Playback starts on its own thread, so the privileged action returns without
				// waiting for it.
				playerThread.start();
				playerMap.put(handle, playbin);
				appIdMap.put(handle, appid);
				
				return null;
			}
		});
	}
	
	/**
	 * Toggles between PLAYING and PAUSED; any other state, or an unknown handle, does nothing.
	 */
	public void pause(String handle) {
		PlayBin2 playbin = playerMap.get(handle);
		if (playbin != null) {
			State state = playbin.getState();
			if (state == State.PLAYING) {
				playbin.setState(State.PAUSED);
			} else if (state == State.PAUSED) {
				playbin.setState(State.PLAYING);
			}
		}
	}
	
	/**
	 * Does nothing for an unknown handle; otherwise disposes the pipeline and drops the handle
	 * from all three maps.
	 */
	public void stop(String handle) {
		PlayBin2 playbin = playerMap.get(handle);
		if (playbin != null) {
			playbin.stop();
			playbin.dispose();
			playerMap.remove(handle);
			appIdMap.remove(handle);
			playListMap.remove(handle);
		}
	}
	
	public void stopApp(String appId) {
		// only stop audio that corresponds to this appId
		for (String handle : new ArrayList<String>(appIdMap.keySet())) {
			if (appIdMap.get(handle).equals(appId)) {
				stop(handle);
			}
		}
	}
	
	public void seek(String handle, long time) {
		log("SEEK: " + handle + ", " + time);
		PlayBin2 playbin = playerMap.get(handle);
		if (playbin != null) {
			// time is in milliseconds.
			playbin.seek(time, TimeUnit.MILLISECONDS);
		} else {
			log("SEEK: playbin not found for handle " + handle);
		}
	}
	
	
	public boolean isPlaying(String handle) {
		PlayBin2 playbin = playerMap.get(handle);
		if (playbin != null) {
			return playbin.isPlaying();
		} else {
			return false;
		}
	}
	
	public long getPosition(String handle) {
		PlayBin2 playbin = playerMap.get(handle);
		if (playbin != null) {
			return playbin.queryPosition(TimeUnit.MILLISECONDS);
		} else {
			// -1 signals that no pipeline exists for the handle.
			return -1;
		}
	}
	

	public void setVolume(final double vol) {
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			@Override
			public Object run() {
				for (Iterator<PlayBin2> it = playerMap.values().iterator(); it.hasNext();) {
					PlayBin2 playbin = it.next();
					playbin.setVolume(vol);
				}
				// Stored so pipelines that reach PLAYING later pick up this value.
				volume = vol;
				return null;
			}
		});
	}
	
	public void killAll() {
		// Copied for the same reason as in stopApp: stop mutates playerMap.
		Iterator<String> it = new ArrayList<String>(playerMap.keySet()).iterator();
		while (it.hasNext()) {
			stop(it.next());
		}
	}
	
	public void killOthers(String handle) {
		for (String key : new ArrayList<String>(playerMap.keySet())) {
			log(key + ":" + handle);
			if (! key.equals(handle)) {
				stop(key);
				// Each handle displaced by an exclusive source is told NEW_SOURCE.
				jsCallback(StatusCodes.NEW_SOURCE, "New Source", key);
			}
		}
	}
	
	private void jsCallback(String code, String message, String handle) {
        try {
        	// code is inserted as an unquoted number; for code "2", message "Stopped" and handle
        	// "h1" this calls onAudioStopped({ code: 2, message: 'Stopped', handle: 'h1' }).
        	applet.getAppletContext().showDocument(new URL(
        	  "javascript: Emulator.mediaPlayerController.onAudioStopped(" +
        		"{ code: " + code + ", message: '" + escapeJs(message) + "', handle: '" + escapeJs(handle) + "' })")
        	);
        } catch (MalformedURLException e) {
        	e.printStackTrace();
        }
	}
	
	// escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the escapes added for quotes are not doubled again;
		// "it's" becomes "it\'s".
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	public void log(String message) {
		// Does nothing unless DEBUG is true.
		if (!DEBUG) {
			return;
		}
		try {
        	applet.getAppletContext().showDocument(new URL("javascript:console.log('MediaPlayer::" + message + "');"));
        } catch (MalformedURLException e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Codes are strings but are sent to JavaScript as numeric literals.
	 */
	private static class StatusCodes {
		public static String SOURCED = "0";
		public static String PAUSED = "1";
		public static String STOPPED = "2";
		public static String INVALID_URL = "3";
		public static String CHANNEL_UNAVAILABLE = "4";
		public static String NEW_SOURCE = "5";
		public static String CONNECTING = "6";
		public static String BUFFERING = "7";
		public static String EOS = "8";
	}

}
