package example.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the push app server behind https://push.example/, which can't be had: it serves the
 * two form posts of the push-message library on this machine. c2dmregister.php keeps each device's
 * registration, updatereadmsgcount.php counts the reads of each message.
 */
public class PushAppServer {

	private final HttpsServer server;
	private final Map<String, Map<String, String>> registrations = new HashMap<String, Map<String, String>>();
	private final Map<String, Integer> readCounts = new HashMap<String, Integer>();

	/** @param tls holds the key and certificate that the server shows for push.example */
	public PushAppServer(int port, SSLContext tls) throws IOException {
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/c2dmregister.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = form(exchange);
				synchronized (PushAppServer.this) {
					registrations.put(form.get("registrationid"), form);
				}
				answer(exchange);
			}
		});
		server.createContext("/updatereadmsgcount.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String message = form(exchange).get("messageid");
				synchronized (PushAppServer.this) {
					readCounts.put(message, readCount(message) + 1);
				}
				answer(exchange);
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The fields a device posted with this registration id, or null. */
	public synchronized Map<String, String> registration(String registrationId) {
		return registrations.get(registrationId);
	}

	public synchronized int readCount(String messageId) {
		Integer count = readCounts.get(messageId);
		return count == null ? 0 : count;
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		String body = new String(in.readAllBytes(), "UTF-8");
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] field = pair.split("=", 2);
			form.put(URLDecoder.decode(field[0], "UTF-8"), field.length > 1 ? URLDecoder.decode(field[1], "UTF-8") : "");
		}
		return form;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		byte[] ok = "OK".getBytes("UTF-8");
		exchange.sendResponseHeaders(200, ok.length);
		OutputStream out = exchange.getResponseBody();
		out.write(ok);
		out.close();
	}
}
