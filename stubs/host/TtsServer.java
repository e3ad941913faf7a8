/*
 * Stand-in for the TTS web service: an HTTPS server on this machine that answers a GET with the
 * text and the ttsLang of its query spoken by Debian's espeak-ng, as audio/x-wav. Its key is made
 * with keytool when it starts; the applet's JVM trusts that keystore (javax.net.ssl.trustStore).
 */
package host;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class TtsServer {

	public static final String PASSWORD = "changeit";

	/* Arguments: the port and the keystore file to make */
	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	public static HttpsServer start(int port, File keystore) throws Exception {
		keystore.delete();
		Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "tts", "-keyalg", "RSA",
				"-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "30",
				"-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", PASSWORD).inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool could not make " + keystore);
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keystore);
		try {
			store.load(in, PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					speak(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		return server;
	}

	private static void speak(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
			String[] parts = pair.split("=", 2);
			query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length < 2 ? "" : URLDecoder.decode(parts[1], "UTF-8"));
		}
		String text = query.get("text");
		String lang = query.get("ttsLang");
		if (text == null || text.trim().length() == 0 || lang == null) {
			exchange.sendResponseHeaders(400, -1);
			return;
		}
		File wav = File.createTempFile("tts", ".wav");
		try {
			Process espeak = new ProcessBuilder("espeak-ng", "-v", lang.toLowerCase().replace('_', '-'), "-w", wav.getPath(), "--stdin")
					.redirectErrorStream(true).start();
			OutputStream input = espeak.getOutputStream();
			input.write(text.getBytes("UTF-8"));
			input.close();
			while (espeak.getInputStream().read() >= 0) {
				// espeak-ng says what went wrong here; its exit code tells enough
			}
			if (espeak.waitFor() != 0) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] speech = Files.readAllBytes(wav.toPath());
			exchange.getResponseHeaders().set("Content-Type", "audio/x-wav");
			exchange.sendResponseHeaders(200, speech.length);
			exchange.getResponseBody().write(speech);
		} catch (InterruptedException e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			wav.delete();
		}
	}
}
