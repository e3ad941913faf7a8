/*
 * Stand-in for GStreamer (gstreamer-java 1.5 signatures), which cannot run here:
 * init() has nothing to load, and the executor runs tasks on one background thread.
 */
package org.gstreamer;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class Gst {

	private static final Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable task) {
			Thread thread = new Thread(task, "gst-executor");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static final void init() {
	}

	public static Executor getExecutor() {
		return executor;
	}
}
