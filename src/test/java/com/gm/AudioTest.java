package com.gm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.gstreamer.elements.PlayBin2;
import org.junit.Test;

public class AudioTest extends PageTest {

	/**
	 * Takes the first untaken answer that holds both parts, so a code awaited twice needs two
	 * answers, and the order of different codes goes unchecked.
	 */
	private void awaitAudio(String code, String handle) throws Exception {
		page.await("onAudioStopped({ code: " + code + ",", "handle: '" + handle + "'");
	}

	private void play(String handle, String appId, String uri, String channel) throws Exception {
		page.call("playAudio " + handle + " " + appId + " " + uri + " " + channel);
		awaitAudio("6", handle);
		awaitAudio("0", handle);
	}

	@Test
	public void playsAUriToItsEndAndAnswersOneThatCannotBeOpened() throws Exception {
		// 300 ms is 4,800 bytes, read as three 1,600-byte chunks of 100 ms before the end of
		// stream brings code 8.
		play("a1", "app", media("a1.raw", 300), "mixedAudio");
		awaitAudio("8", "a1");
		page.call("playAudio a2 app file:/no/such/media mixedAudio");
		awaitAudio("3", "a2");
	}

	@Test
	public void playsThePlaylistEntriesInTurn() throws Exception {
		media("one.raw", 200);
		// The first entry is relative and resolves against the list's folder, where one.raw was
		// written.
		String pls = "[playlist]\nNumberOfEntries=2\nFile1=one.raw\nTitle1=One\nFile2=" + media("two.raw", 200) + "\nVersion=2\n";
		play("p1", "app", file("list.pls", pls.getBytes()), "mixedAudio");
		awaitAudio("8", "p1");
		awaitAudio("0", "p1");
		awaitAudio("8", "p1");
		assertFalse(page.answered("code: 3,", "'p1'"));
	}

	@Test
	public void playlistsOfTwoHandlesEachGoOnWithTheirOwnEntries() throws Exception {
		media("m1b.raw", 200);
		media("m2b.raw", 30000);
		play("m1", "app", file("m1.pls", ("File1=" + media("m1a.raw", 300) + "\nFile2=m1b.raw\n").getBytes()), "mixedAudio");
		play("m2", "app", file("m2.pls", ("File1=" + media("m2a.raw", 10000) + "\nFile2=m2b.raw\n").getBytes()), "mixedAudio");
		// If m1 went on with m2's 30-second second entry, its second code 8 could not come within
		// the 10-second wait.
		awaitAudio("8", "m1");
		awaitAudio("8", "m1");
		page.call("stopAudio m2");
	}

	@Test(timeout = 20000)
	public void aPlaylistThatCannotBeReadEndsTheCall() throws Exception {
		// The served response breaks off after its body, yet the entry it names must still play to
		// its end.
		play("e1", "app", serve("[playlist]\nFile1=" + media("one.raw", 200) + "\n") + "list.pls", "mixedAudio");
		awaitAudio("8", "e1");
		// call gives null only when a method without a return value returns without throwing, so
		// unreadable lists must end playAudio cleanly within the timeout.
		assertNull(page.call("playAudio e2 app " + serve("[playlist]\n") + "list.pls?part=1 mixedAudio"));
		assertNull(page.call("playAudio e3 app file:/no/such/list.pls mixedAudio"));
	}

	@Test
	public void exclusiveAudioStopsTheOtherHandles() throws Exception {
		play("x1", "app", media("x1.raw", 10000), "mixedAudio");
		play("x2", "app", media("x2.raw", 10000), "mixedAudio");
		play("x3", "app", media("x3.raw", 10000), "exclusiveAudio");
		// x3 on the exclusive channel must stop both mixed handles with code 5.
		awaitAudio("5", "x1");
		awaitAudio("5", "x2");
		assertEquals("false", page.call("isAudioPlaying x1"));
		assertEquals("true", page.call("isAudioPlaying x3"));
		page.call("stopAudio x3");
	}

	@Test
	public void pauseAudioToggles() throws Exception {
		play("q1", "app", media("q1.raw", 10000), "mixedAudio");
		assertEquals("true", page.call("isAudioPlaying q1"));
		page.call("pauseAudio q1");
		awaitAudio("1", "q1");
		assertEquals("false", page.call("isAudioPlaying q1"));
		page.call("pauseAudio q1");
		awaitAudio("0", "q1");
		assertEquals("true", page.call("isAudioPlaying q1"));
		page.call("stopAudio q1");
	}

	@Test
	public void stopAudioAndStopAppStopOnlyTheirHandles() throws Exception {
		play("s1", "appA", media("s1.raw", 10000), "mixedAudio");
		play("s2", "appB", media("s2.raw", 10000), "mixedAudio");
		play("s3", "appA", media("s3.raw", 10000), "mixedAudio");
		page.call("stopAudio s1");
		awaitAudio("2", "s1");
		assertEquals("false", page.call("isAudioPlaying s1"));
		page.call("stopApp appA");
		awaitAudio("2", "s3");
		assertEquals("false", page.call("isAudioPlaying s3"));
		assertEquals("true", page.call("isAudioPlaying s2"));
		page.call("stopAudio s2");
	}

	@Test
	public void seekAudioMovesThePosition() throws Exception {
		play("k1", "app", media("k1.raw", 10000), "mixedAudio");
		page.call("seekAudio k1 5000");
		long position = Long.parseLong(page.call("getAudioPosition k1"));
		// 5000 ms sets 80,000 bytes at 62,500 ns a byte, which reads back as 5000; the 200 ms
		// delta allows for playback between the calls.
		assertEquals(5000, position, 200);
		page.call("stopAudio k1");
	}

	@SuppressWarnings("unchecked")
	@Test
	public void setVolumeReachesAudioAndVideoAndIgnoresOtherValues() throws Exception {
		play("v1", "app", media("v1.raw", 10000), "mixedAudio");
		page.call("playVideo " + media("v2.raw", 10000) + " v2");
		page.until("isVideoPlaying v2", "true");
		page.call("setVolume 0.25");
		page.call("setVolume 1.5");
		// playerMap is read as a static field, so no owner is passed; both players at 0.25 show
		// that 1.5 was ignored.
		PlayBin2 audio = ((Map<String, PlayBin2>) PageHost.field(null, AudioPlayer.class, "playerMap")).get("v1");
		Video video = (Video) PageHost.field(page.applet(), MediaPlayer.class, "video");
		assertEquals(0.25, audio.getVolume(), 0);
		assertEquals(0.25, ((PlayBin2) video.videoPlayer.getMediaPlayer().getPipeline()).getVolume(), 0);
		page.call("stopAudio v1");
		page.call("stopVideo v2");
		page.await("onVideoStopped({ errorCode: 1,");
	}
}
