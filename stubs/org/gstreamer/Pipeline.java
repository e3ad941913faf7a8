/*
 * Stand-in for GStreamer (gstreamer-java 1.5 signatures), which cannot run here: no media is decoded.
 * play() opens the URI with URL.openStream() and a playback thread consumes its data at a fixed
 * nominal rate of 16,000 bytes per second of media time; state changes, errors, buffering and the
 * end of stream are posted on the bus, with no lock held.
 */
package org.gstreamer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.concurrent.TimeUnit;

public class Pipeline extends Element {

	private static final int BYTES_PER_SECOND = 16000;
	private static final long NANOS_PER_BYTE = TimeUnit.SECONDS.toNanos(1) / BYTES_PER_SECOND;

	private final Bus bus = new Bus();
	protected URI uri;
	private State state = State.NULL;
	private long consumed;		// bytes of media consumed: the position
	private boolean reopen;		// a seek moved the read point
	private Thread player;		// the playback thread, null when it has to end

	public Bus getBus() {
		return bus;
	}

	public StateChangeReturn play() {
		return setState(State.PLAYING);
	}

	public StateChangeReturn stop() {
		return setState(State.NULL);
	}

	public StateChangeReturn setState(State target) {
		State old = getState();
		if (target == State.PLAYING && old == State.PAUSED || target == State.PAUSED && old == State.PLAYING) {
			change(target);
		} else if (target == State.PLAYING && old != State.PLAYING) {
			return open();
		} else if ((target == State.READY || target == State.NULL) && old != State.NULL) {
			synchronized (this) {
				player = null;
			}
			if (old != State.READY) {
				change(State.READY);
			}
			if (target == State.NULL) {
				change(State.NULL);
			}
		}
		return StateChangeReturn.SUCCESS;
	}

	public synchronized State getState() {
		return state;
	}

	public State getState(long timeout, TimeUnit unit) {
		return getState();
	}

	public boolean isPlaying() {
		return getState() == State.PLAYING;
	}

	public synchronized long queryPosition(TimeUnit unit) {
		return unit.convert(consumed * NANOS_PER_BYTE, TimeUnit.NANOSECONDS);
	}

	public ClockTime queryPosition() {
		return ClockTime.fromNanos(queryPosition(TimeUnit.NANOSECONDS));
	}

	public synchronized boolean seek(long time, TimeUnit unit) {
		consumed = unit.toNanos(time) / NANOS_PER_BYTE;
		reopen = true;
		return true;
	}

	public boolean seek(double rate, Format format, int flags, SeekType startType, long start, SeekType stopType, long stop) {
		return seek(start, TimeUnit.NANOSECONDS);
	}

	public void dispose() {
		bus.dispose();
		synchronized (this) {
			player = null;
			notifyAll();
		}
	}

	private void change(State target) {
		State old;
		synchronized (this) {
			old = state;
			state = target;
			notifyAll();
		}
		bus.postStateChanged(this, old, target);
	}

	private StateChangeReturn open() {
		final InputStream in;
		try {
			in = uri.toURL().openStream();
		} catch (Exception e) {
			bus.postError(this, e.toString());
			return StateChangeReturn.FAILURE;
		}
		Thread thread = new Thread(new Runnable() {
			public void run() {
				consume(in);
			}
		}, "gst-playback");
		thread.setDaemon(true);
		synchronized (this) {
			consumed = 0;
			reopen = false;
			player = thread;
		}
		if (getState() == State.NULL) {
			change(State.READY);
		}
		change(State.PLAYING);
		thread.start();
		return StateChangeReturn.SUCCESS;
	}

	/* Runs on the playback thread until the data ends, or until a stop or dispose ends it */
	private void consume(InputStream in) {
		Thread self = Thread.currentThread();
		boolean buffering = uri.getScheme().startsWith("http");
		byte[] buffer = new byte[BYTES_PER_SECOND / 10];
		try {
			if (buffering) {
				bus.postBuffering(this, 0);
			}
			while (true) {
				long skip;
				synchronized (this) {
					while (state == State.PAUSED && player == self) {
						wait();
					}
					if (player != self) {
						return;
					}
					skip = reopen ? consumed : -1;
					reopen = false;
				}
				if (skip >= 0) {
					in.close();
					in = uri.toURL().openStream();
					while (skip > 0 && in.read() >= 0) {
						skip -= 1 + in.skip(skip - 1);
					}
				}
				int read = in.read(buffer);
				if (read < 0) {
					break;
				}
				if (buffering) {
					buffering = false;
					bus.postBuffering(this, 100);
				}
				synchronized (this) {
					if (!reopen) {
						consumed += read;
					}
				}
				Thread.sleep(read * 1000L / BYTES_PER_SECOND);
			}
			synchronized (this) {
				if (player != self) {
					return;
				}
			}
			bus.postEOS(this);
		} catch (IOException e) {
			bus.postError(this, e.toString());
		} catch (InterruptedException e) {
			// the JVM is ending
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing more to read
			}
		}
	}
}
