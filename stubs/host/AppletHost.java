/*
 * Stand-in for the web page and the browser's Java plug-in that host the applet.
 * It registers javascript: URLs, gives the applet a stub and a context whose showDocument prints
 * each URL (the call that the page's JavaScript would receive), shows the applet in a window,
 * and turns each line of standard input, "<method> <arg>...", into a call of the applet's public
 * method, the last argument taking the rest of the line.
 */
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import com.gm.MediaPlayer;

public class AppletHost implements AppletStub, AppletContext {

	static {
		URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
			public URLStreamHandler createURLStreamHandler(String protocol) {
				if (!protocol.equals("javascript")) {
					return null;
				}
				return new URLStreamHandler() {
					protected URLConnection openConnection(URL url) {
						throw new UnsupportedOperationException("the page runs javascript: URLs");
					}
				};
			}
		});
	}

	protected final MediaPlayer applet = new MediaPlayer();
	protected final Frame frame = new Frame("MediaPlayer");

	public static void main(String[] args) throws Exception {
		final AppletHost host = new AppletHost();
		host.frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				host.close();
				System.exit(0);
			}
		});
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			String answer = host.call(line);
			if (answer != null) {
				System.out.println(answer);
			}
		}
		host.close();
		System.exit(0);
	}

	public AppletHost() {
		applet.setStub(this);
		frame.add(applet);
		frame.setSize(800, 480);
		frame.setVisible(true);
		applet.init();
		applet.start();
	}

	/* Calls the applet's public method that the line names; answers what it returns, an error or null */
	public String call(String line) {
		String[] words = line.trim().split(" ", 2);
		for (Method method : MediaPlayer.class.getMethods()) {
			if (!method.getName().equals(words[0]) || !allStrings(method.getParameterTypes())) {
				continue;
			}
			int count = method.getParameterTypes().length;
			Object[] args = count == 0 ? new Object[0] : (words.length < 2 ? "" : words[1]).split(" ", count);
			if (args.length != count) {
				return "error: " + words[0] + " takes " + count + " arguments";
			}
			try {
				Object result = method.invoke(applet, args);
				return method.getReturnType() == void.class ? null : String.valueOf(result);
			} catch (InvocationTargetException e) {
				return "error: " + e.getCause();
			} catch (IllegalAccessException e) {
				return "error: " + e;
			}
		}
		return "error: no public method '" + words[0] + "' with String arguments";
	}

	private static boolean allStrings(Class<?>[] types) {
		for (Class<?> type : types) {
			if (type != String.class) {
				return false;
			}
		}
		return true;
	}

	public void close() {
		applet.stop();
		applet.destroy();
		frame.dispose();
	}

	public void showDocument(URL url) {
		System.out.println(url);
	}

	public void showDocument(URL url, String target) {
		showDocument(url);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return null;
	}

	public URL getCodeBase() {
		return null;
	}

	public String getParameter(String name) {
		return null;
	}

	public void appletResize(int width, int height) {
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return null;
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.<Applet>singleton(applet));
	}

	public void showStatus(String status) {
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.<String>emptyList().iterator();
	}
}
