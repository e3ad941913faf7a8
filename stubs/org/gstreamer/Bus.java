/*
 * Stand-in for GStreamer (gstreamer-java 1.5 signatures), which cannot run here:
 * a message goes to the connected listeners of its type, in order, on the thread that posts it.
 */
package org.gstreamer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Bus extends GstObject {

	public interface EOS {
		void endOfStream(GstObject source);
	}

	public interface ERROR {
		void errorMessage(GstObject source, int code, String message);
	}

	public interface BUFFERING {
		void bufferingData(GstObject source, int percent);
	}

	public interface STATE_CHANGED {
		void stateChanged(GstObject source, State old, State current, State pending);
	}

	public interface TAG {
		void tagsFound(GstObject source, TagList tagList);
	}

	public interface SEGMENT_DONE {
		void segmentDone(GstObject source, Format format, long position);
	}

	private final List<Object> listeners = new CopyOnWriteArrayList<Object>();

	Bus() {
	}

	public void connect(EOS listener) {
		listeners.add(listener);
	}

	public void connect(ERROR listener) {
		listeners.add(listener);
	}

	public void connect(BUFFERING listener) {
		listeners.add(listener);
	}

	public void connect(STATE_CHANGED listener) {
		listeners.add(listener);
	}

	public void connect(TAG listener) {
		listeners.add(listener);
	}

	public void connect(SEGMENT_DONE listener) {
		listeners.add(listener);
	}

	void dispose() {
		listeners.clear();
	}

	void postEOS(GstObject source) {
		for (Object listener : listeners) {
			if (listener instanceof EOS) {
				((EOS) listener).endOfStream(source);
			}
		}
	}

	void postError(GstObject source, String message) {
		for (Object listener : listeners) {
			// Every error reaches listeners with code 1 in this stub, whereas GStreamer passes the
			// code of the message's GError.
			if (listener instanceof ERROR) {
				((ERROR) listener).errorMessage(source, 1, message);
			}
		}
	}

	void postBuffering(GstObject source, int percent) {
		for (Object listener : listeners) {
			if (listener instanceof BUFFERING) {
				((BUFFERING) listener).bufferingData(source, percent);
			}
		}
	}

	void postStateChanged(GstObject source, State old, State current) {
		for (Object listener : listeners) {
			// Pending is always VOID_PENDING here, whereas GStreamer reports the pending state
			// that the message carries.
			if (listener instanceof STATE_CHANGED) {
				((STATE_CHANGED) listener).stateChanged(source, old, current, State.VOID_PENDING);
			}
		}
	}
}
