package com.gm;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpsServer;

import host.AppletHost;
import host.TtsServer;

/*
 * The applet in its host stand-in, as the page sees it: the tests call its methods with the
 * host's lines and wait for the answers given to showDocument. The TTS stand-in runs beside it.
 */
public class PageHost extends AppletHost {

	private static PageHost page;
	private final List<String> answers = new ArrayList<String>();

	/* The one page of the tests, its answers cleared */
	public static synchronized PageHost get() throws Exception {
		if (page == null) {
			File keystore = File.createTempFile("tts", ".p12");
			keystore.deleteOnExit();
			HttpsServer tts = TtsServer.start(0, keystore);
			System.setProperty("tts.url", "https://localhost:" + tts.getAddress().getPort() + "/tts");
			System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", TtsServer.PASSWORD);
			page = new PageHost();
		}
		synchronized (page.answers) {
			page.answers.clear();
		}
		return page;
	}

	@Override
	public void showDocument(URL url) {
		synchronized (answers) {
			answers.add(url.toString());
			answers.notifyAll();
		}
	}

	/* Waits for an answer that holds every part and takes it */
	public String await(String... parts) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		synchronized (answers) {
			while (true) {
				String answer = find(parts);
				if (answer != null) {
					answers.remove(answer);
					return answer;
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					fail("no answer holds " + Arrays.toString(parts) + " among " + answers);
				}
				answers.wait(left);
			}
		}
	}

	/* Whether an answer not yet taken holds every part */
	public boolean answered(String... parts) {
		synchronized (answers) {
			return find(parts) != null;
		}
	}

	/* The first answer not yet taken that holds every part, or null; the caller holds the lock */
	private String find(String[] parts) {
		for (String answer : answers) {
			boolean holds = true;
			for (String part : parts) {
				holds &= answer.contains(part);
			}
			if (holds) {
				return answer;
			}
		}
		return null;
	}

	/* Calls the line until its answer matches the pattern, and gives that answer */
	public String until(String line, String pattern) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		String answer = call(line);
		while (!answer.matches(pattern)) {
			if (System.currentTimeMillis() > end) {
				fail(line + " answers " + answer + ", not " + pattern);
			}
			Thread.sleep(20);
			answer = call(line);
		}
		return answer;
	}

	public MediaPlayer applet() {
		return applet;
	}

	/* A field of the applet's parts that the page cannot see */
	public static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
