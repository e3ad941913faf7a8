package com.gm;

import static org.junit.Assert.assertEquals;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

import org.junit.Test;

public class SpeechTest extends PageTest {

	@Test
	public void startTTSSpeaksTheTextAndAnswersWhenItEnds() throws Exception {
		page.call("startTTS app t1 Hello from the media player");
		page.until("isTTSPlaying t1", "true");
		page.await("onTTSComplete({ error: false,", "handle: 't1'");
		assertEquals("false", page.call("isTTSPlaying t1"));
		assertEquals("false", page.call("isTTSPlaying nobody"));
		// No mixer having an open source line shows that the speech's line was closed once it
		// ended.
		for (Mixer.Info mixer : AudioSystem.getMixerInfo()) {
			assertEquals(0, AudioSystem.getMixer(mixer).getSourceLines().length);
		}
	}

	@Test
	public void startTTSAnswersAnErrorWhenNoSpeechComes() throws Exception {
		// Called directly because a host line cannot carry an empty last argument: call trims the
		// line and would find only two arguments.
		page.applet().startTTS("app", "t3", "");
		page.await("onTTSComplete({ error: true,", "handle: 't3'");
	}

	@Test
	public void stopTTSStopsTheSpeech() throws Exception {
		page.call("startTTS app t2 A longer sentence, spoken until the page stops it");
		page.until("isTTSPlaying t2", "true");
		page.call("stopTTS t2");
		assertEquals("false", page.call("isTTSPlaying t2"));
		page.await("onTTSComplete({ error: false,", "handle: 't2'");
	}
}
