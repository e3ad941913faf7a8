package com.gm;

import com.sun.jna.Platform;

import java.applet.Applet;

import org.gstreamer.Gst;

/*
 * This class is a facade class wrapping AudioPlayer, Voice and Video classes
 * 
 */
public class MediaPlayer extends Applet {

	private static final long serialVersionUID = 1L;
	private AudioPlayer audioPlayer = null;
	private Video video;
	private Voice voice;
	private double currentVolume = 1.0;

	
	@Override
	public void destroy() {		
		audioPlayer.destroy();
		video.destroy();		
	}

	/* (non-Javadoc)
	 * @see java.applet.Applet#init()
	 * Initializes the components. 
	 */
	@Override
    public void init() {
		if (Platform.isMac()) {
            setJnaLibPath();
        }
		Gst.init();
		this.audioPlayer = new AudioPlayer(this);
		this.video = new Video(this);
		this.voice = new Voice(this);
	}
	
	/**
	 * Method delegate call to the Voice class
	 * 
	 * @param appid
	 * @param handle
	 * @param ttsString
	 */
	public void startTTS(String appid, String handle, String ttsString) {
		voice.startTTS(ttsString, handle, "en_US");
	}
	
	/**
	 * Method delegate call to the Voice class
	 * 
	 * @param handle
	 */
	public void stopTTS(String handle) {
		voice.stopTTS(handle);
	}
	
	/**
	 * Method delegate call to the Voice class
	 * 
	 * @param handle
	 * @return
	 */
	public boolean isTTSPlaying(String handle) {
		return (voice.isTTSPlaying(handle));
	}
	
	/**
	 * Method delegate call to the AudioPlayer class
	 * 
	 * @param handle
	 * @param appid
	 * @param uriStr
	 * @param audioPrivate
	 */
	public void playAudio(String handle, String appid, String uriStr, String audioPrivate) { 
		audioPlayer.play(handle, appid, uriStr, audioPrivate);
	}
	
	/**
	 * Method delegate call to the AudioPlayer class
	 * 
	 * @param handle
	 */
	public void pauseAudio(String handle) {
		audioPlayer.pause(handle);
	}
	
	/**
	 * Method delegate call to the AudioPlayer class
	 * 
	 * @param handle
	 */
	public void stopAudio(String handle) {
		audioPlayer.stop(handle);
	}
	
	/**
	 * Method delegate call to the AudioPlayer class
	 * 
	 * @param handle
	 * @param position
	 */
	public void seekAudio(String handle, String position) {
		long pos = Long.parseLong(position);
		audioPlayer.seek(handle, pos);
	}
	
	/**
	 * Method delegate call to the AudioPlayer class
	 * 
	 * @param handle
	 * @return
	 */
	public boolean isAudioPlaying(String handle) {
        return (audioPlayer.isPlaying(handle));
    }
	
	/**
	 * Method delegate call to the AudioPlayer class
	 * 
	 * @param handle
	 * @return
	 */
	public long getAudioPosition(String handle) {
        return (audioPlayer.getPosition(handle));
    }
	
	/**
	 * Sets the volume of the AudioPlayer and Video classes; values outside 0.0 to 1.0 are ignored
	 * 
	 * @param vol
	 */
	public void setVolume(String vol) {
		audioPlayer.log("1:" + vol);
		double volume = Double.parseDouble(vol);
		
		if (volume < 0 || volume > 1.0) {
			return;
		}
		currentVolume = volume;
		audioPlayer.setVolume(volume);
		video.setVolume(volume);
	}

	/**
	 * Method delegate call to the AudioPlayer class
	 * 
	 * @param appId
	 */
	public void stopApp(String appId) {
		audioPlayer.stopApp(appId);
	}
	
	/**
	 * Method delegate call to the Video class
	 * 
	 * @param url
	 * @param handle
	 */
	public void playVideo(final String url, final String handle) {
		video.play(url, handle);
	}

	/**
	 * Method delegate call to the Video class
	 * 
	 * @param handle
	 */
	public void stopVideo(String handle) {
		video.stop(handle);
	}

	/**
	 * Method delegate call to the Video class
	 * 
	 * @param handle
	 */
	public void pauseVideo(String handle) {
		video.pause(handle);
	}
	
	/**
	 * Method delegate call to the Video class
	 * 
	 * @param position
	 * @param handle
	 */
	public void seekVideo(String position, String handle) {
		video.seek(position, handle);
	}
	
	/**
	 * Method delegate call to the Video class
	 * 
	 * @param handle
	 * @return
	 */
	public boolean isVideoPlaying(String handle) {
		return video.isPlaying(handle);
	}

	/**
	 * Method delegate call to the Video class
	 * 
	 * @param handle
	 * @return
	 */
	public long getVideoPosition(String handle) {
		return video.getPosition(handle);
	}	

	/**
	 * Appends the GStreamer framework library directory to jna.library.path
	 */
	private void setJnaLibPath() {
        String originalJnaLibPath = System.getProperty("jna.library.path");
        StringBuilder jnaLibPath = new StringBuilder(originalJnaLibPath != null ? originalJnaLibPath + ":" : "");
        String frameworkName = "GStreamer.framework";
        String gStreamerPackage = "/System/Library/Frameworks/" + frameworkName + "/Versions/0.10-" + ( Platform.is64Bit() ? "x64" : "i386" ) + "/lib:";
        jnaLibPath.append(gStreamerPackage);
        System.setProperty("jna.library.path", jnaLibPath.toString());
    }
}
