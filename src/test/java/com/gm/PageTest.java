package com.gm;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/* A test of the jobs through the page, with a folder for its media */
public abstract class PageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected PageHost page;
	protected final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final List<ServerSocket> servers = new ArrayList<ServerSocket>();

	@Before
	public void setUp() throws Exception {
		page = PageHost.get();
	}

	@After
	public void tearDown() throws Exception {
		for (ServerSocket server : servers) {
			server.close();
		}
	}

	/* Media of the given length at the stand-in's 16,000 bytes a second, as a URI */
	protected String media(String name, int millis) throws Exception {
		return file(name, new byte[millis * 16]);
	}

	protected String file(String name, byte[] data) throws Exception {
		OutputStream out = new FileOutputStream(folder.newFile(name));
		out.write(data);
		out.close();
		return folder.getRoot().toURI() + name;
	}

	/*
	 * An HTTP server on this machine, as a URI for its paths: it keeps each request line and sends
	 * the ASCII body, then drops the connection in the middle of the response
	 */
	protected String serve(final String body) throws Exception {
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		servers.add(server);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						Socket socket = server.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
						requests.add(in.readLine());
						while (in.readLine().length() > 0) {
						}
						socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
								+ Integer.toHexString(body.length()) + "\r\n" + body + "\r\n10\r\n").getBytes("UTF-8"));
						socket.close();
					}
				} catch (IOException e) {
					// the test has ended
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		return "http://localhost:" + server.getLocalPort() + "/";
	}
}
