/*
 * Checks video playback through the page, from the player component in the applet to the
 * onVideoStopped answers for ends, stops and failures. Each test stops its 10-second media so that
 * it does not carry into the next test on the shared page.
 */
package com.gm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import org.junit.Test;

public class VideoTest extends PageTest {

	private void play(String name, int millis, String handle) throws Exception {
		page.call("playVideo " + media(name, millis) + " " + handle);
		page.until("isVideoPlaying " + handle, "true");
	}

	@Test
	public void playVideoShowsThePlayerAndAnswersItsEnd() throws Exception {
		page.call("playVideo " + media("w1.raw", 300) + " w1");
		page.await("onVideoStopped({ errorCode: 0, position: 300 })");
		Video video = (Video) PageHost.field(page.applet(), MediaPlayer.class, "video");
		assertSame(page.applet(), video.videoPlayer.getParent());
		// Waits up to 100 rounds of 20 ms for the layout to give the player a size; 800 by 480 is
		// the host frame's size.
		for (int wait = 0; wait < 100 && video.videoPlayer.getHeight() == 0; wait++) {
			Thread.sleep(20);
		}
		assertEquals(new Dimension(800, 480), video.videoPlayer.getSize());
		assertEquals("CLOSE", ((Button) page.applet().getComponent(0)).getLabel());
		page.call("playVideo file:/no/such/video w2");
		page.await("onVideoStopped({ errorCode: 3,");
	}

	@Test
	public void playVideoPlaysThePlaylistEntriesInTurn() throws Exception {
		media("one.raw", 200);
		String pls = "[playlist]\nFile1=one.raw\nTitle1=One\nFile2=" + media("two.raw", 400) + "\n";
		page.call("playVideo " + file("list.pls", pls.getBytes()) + " l1");
		// There is a single answer for the whole list, at the second entry's 400 ms, and none for
		// the first entry.
		page.await("onVideoStopped({ errorCode: 0, position: 400 })");
		assertFalse(page.answered("onVideoStopped"));
	}

	@Test
	public void aNewHandleReplacesTheVideo() throws Exception {
		play("r1.raw", 10000, "r1");
		play("r2.raw", 10000, "r2");
		// Starting r2 must stop r1 with errorCode 1, the same code that a user stop gives.
		page.await("onVideoStopped({ errorCode: 1,");
		assertEquals("false", page.call("isVideoPlaying r1"));
		page.call("stopVideo r2");
		page.await("onVideoStopped({ errorCode: 1,");
	}

	@Test
	public void pauseVideoTogglesForItsHandleOnly() throws Exception {
		play("z1.raw", 10000, "z1");
		// z2 is not the playing handle, so this pause must leave z1 playing.
		page.call("pauseVideo z2");
		assertEquals("true", page.call("isVideoPlaying z1"));
		page.call("pauseVideo z1");
		assertEquals("false", page.call("isVideoPlaying z1"));
		page.call("pauseVideo z1");
		page.until("isVideoPlaying z1", "true");
		page.call("stopVideo z1");
		page.await("onVideoStopped({ errorCode: 1,");
	}

	@Test
	public void stopVideoAndTheCloseButtonAnswerUserStop() throws Exception {
		play("y1.raw", 10000, "y1");
		page.call("stopVideo y1");
		page.await("onVideoStopped({ errorCode: 1,");
		assertEquals("false", page.call("isVideoPlaying y1"));
		play("y2.raw", 10000, "y2");
		Button close = (Button) page.applet().getComponent(0);
		// A click on the close button must answer errorCode 1 just as stopVideo does.
		close.dispatchEvent(new ActionEvent(close, ActionEvent.ACTION_PERFORMED, close.getLabel()));
		page.await("onVideoStopped({ errorCode: 1,");
		assertEquals("false", page.call("isVideoPlaying y2"));
	}

	@Test
	public void seekVideoMovesThePosition() throws Exception {
		play("u1.raw", 10000, "u1");
		// Unlike seekAudio, seekVideo takes the position before the handle; the pattern accepts
		// 3000 to 3199 ms.
		page.call("seekVideo 3000 u1");
		page.until("getVideoPosition u1", "3[01]\\d\\d");
		page.call("stopVideo u1");
		page.await("onVideoStopped({ errorCode: 1,");
	}

	@Test
	public void destroyStopsAudioAndVideo() throws Exception {
		page.call("playAudio d1 app " + media("d1.raw", 10000) + " mixedAudio");
		page.await("code: 0,", "'d1'");
		play("d2.raw", 10000, "d2");
		page.call("destroy");
		page.await("code: 2,", "'d1'");
		page.await("onVideoStopped({ errorCode: 1,");
		assertEquals("false", page.call("isAudioPlaying d1"));
		assertEquals("false", page.call("isVideoPlaying d2"));
		assertEquals("-1", page.call("getVideoPosition d2"));
	}

	@Test
	public void playVideoSendsTheQueryAsWritten() throws Exception {
		// The response breaks off after its body, so errorCode 3 is expected; the point is the
		// request line that serve() keeps.
		page.call("playVideo " + serve("media") + "clip?name=\u4e2d&part=1 q1");
		page.await("onVideoStopped({ errorCode: 3,");
		// The non-ASCII character is expected as its UTF-8 bytes percent-encoded, the rest of the
		// query unchanged, and only one request made.
		assertEquals("[GET /clip?name=%E4%B8%AD&part=1 HTTP/1.1]", requests.toString());
	}
}
