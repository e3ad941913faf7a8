/*
 * Turns text into speech by requesting audio over HTTPS, plays it as a Clip filed under a
 * caller-chosen handle, and reports the end of playback or a failure to the hosting page's
 * JavaScript. startTTS encodes the text, then, inside a privileged block, calls sendTTSRequest,
 * opens a Clip, stores it in the static clipMap and starts it. The clip's STOP listener closes the
 * line, drops the handle and calls jsCallback. stopTTS and isTTSPlaying read the same map, which
 * every Voice instance shares.
 */
package com.gm;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

public class Voice {
	/**
	 * The endpoint can be replaced through the tts.url system property; the remaining request
	 * settings are fixed.
	 */
	private static String ttsURL = System.getProperty("tts.url", "https://tts.nuancemobility.net/NMDPTTSCmdServlet/tts");
	private static String ttsAppId = "YOUR_APP_ID"; 
	private static String ttsAppKey = "YOUR_APP_KEY";
	private static String ttsDeviceId = "0000";
	private static String ttsContentType = "audio/x-wav;codec=pcm;bit=16;rate=22000";
	
	/**
	 * Synchronized because the line listener as well as stopTTS and isTTSPlaying touch it. Reusing
	 * a handle before its clip stops replaces the earlier entry.
	 */
	private static Map<String, Clip> clipMap = Collections.synchronizedMap(new HashMap<String, Clip>());

	private Applet applet;
	
	public Voice(Applet applet) {
		this.applet = applet;
	}
	
	/**
	 * Fetches speech for the text from the TTS service and plays it,
	 * notifying the page through jsCallback when playback stops.
	 */
	public void startTTS(String text, final String handle, final String lang) {
		System.out.println("tts");
		System.out.println( text);
		
		try {
			// Encoded once here and appended to the query unchanged later; if encoding throws, the
			// raw text is used.
			text = URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		final String finalText = text;

		// Runs the network and audio work with this class's own permissions rather than those of
		// its callers.
		AccessController.doPrivileged(new PrivilegedAction<Object>() {

			@Override
			public Object run() {
				InputStream input = sendTTSRequest(finalText, lang);
				// Null means sendTTSRequest already caught and printed an exception.
				if (input == null) {
					jsCallback(true, "TTS request failed", handle);
					return null;
				}
				try {
					Clip clip = AudioSystem.getClip();
					AudioInputStream audioInputStream = AudioSystem
							.getAudioInputStream(new BufferedInputStream(input));

					// STOP fires both when playback ends and when stopTTS calls stop, so either
					// way the page gets error false.
					clip.addLineListener(new LineListener() {
						public void update(LineEvent event) {
							if (event.getType() == LineEvent.Type.STOP) {
								event.getLine().close();
								clipMap.remove(handle);
								jsCallback(false, "", handle);
							}
						}
					});

					// open loads the audio into the clip, so closing the stream after start does
					// not cut playback.
					clip.open(audioInputStream);
					// Stored before start so the listener's remove always finds an entry to drop.
					clipMap.put(handle, clip);
					clip.start();
					audioInputStream.close();

				} catch (Exception e) {
					e.printStackTrace();
					jsCallback(true, e.toString(), handle);
				}
				return null;
			}
		});
	}

	/**
	 * An unknown handle does nothing; the later removal in the listener is harmless.
	 */
	public void stopTTS(String handle) {
		Clip clip = clipMap.get(handle);
		System.out.println("stopping: " + handle);
		if (clip != null) {
			clip.stop();
			clipMap.remove(handle);
		}
	}

	public boolean isTTSPlaying(String handle) {
		Clip clip = clipMap.get(handle);
		if (clip != null) {
			return clip.isActive();
		}
		return false;
	}

	/**
	 * Returns null on any failure, including a non-HTTPS tts.url, whose connection fails the cast
	 * below.
	 */
	private static InputStream sendTTSRequest(String text, String lang) {
		try {
			// text arrives already encoded by startTTS, so only the fixed settings and lang are
			// encoded here.
			URL url = new URL(ttsURL + "?appId=" + URLEncoder.encode(ttsAppId, "UTF-8")
					+ "&appKey=" + URLEncoder.encode(ttsAppKey, "UTF-8") + "&id="
					+ URLEncoder.encode(ttsDeviceId, "UTF-8") + "&ttsLang="
					+ URLEncoder.encode(lang, "UTF-8") + "&text=" + text);
			
			
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			SSLSocketFactory socketFactory = (SSLSocketFactory) SSLSocketFactory
					.getDefault();
			connection.setSSLSocketFactory(socketFactory);
			connection.setRequestProperty("Content-Type", ttsContentType);
			
			
			// Sends the GET; an HTTP error status surfaces here as an exception, so null is
			// returned.
			return connection.getInputStream();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Calls Emulator.mediaPlayerController.onTTSComplete in the page by handing a javascript: URL
	 * to showDocument.
	 */
	private void jsCallback(boolean error, String message, String handle) {
		try {

			applet.getAppletContext().showDocument(
					new URL("javascript: Emulator.mediaPlayerController.onTTSComplete({ error: "
							+ (error ? "true" : "false")
							+ ", message: '"
							+ jsStringContent(message)
							+ "', handle: '"
							+ jsStringContent(handle)
							+ "' })"));

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private static String jsStringContent(String value) {
		String str = String.valueOf(value);
		StringBuilder sb = new StringBuilder(str.length());
		for (char c : str.toCharArray()) {
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append('\\').append('u').append(String.format("%04x", (int) c));
			}
		}
		return sb.toString();
	}

}
