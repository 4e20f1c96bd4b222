// Stand-in for the servers the library calls by name: the API ad networks' servers and the
// config/count servers (cfg.* hosts). Answers every request with the file <data>/<host>/<path>
// (host without port, query ignored); 404 when there is none.
// Config and count answers belong in data/cfg.<second-domain><third-domain>/<path>.
// Start: java -Djdk.net.hosts.file=stubs/hosts stubs/stubserver/AdServer.java stubs/data
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServer {
	static final int[] PORTS = { 80, 8090, 18080 };
	static HttpServer[] servers = new HttpServer[0];
	/** Each request answered, as "METHOD host/path?query body" (the body only when there is one). */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** Starts the stand-in on the loopback address of "localhost" (no-op when running); returns its servers. */
	public static synchronized HttpServer[] start(final File dataDir) throws IOException {
		if (servers.length > 0)
			return servers;
		InetAddress loopback = InetAddress.getByName("localhost");
		HttpServer[] started = new HttpServer[PORTS.length];
		for (int i = 0; i < PORTS.length; i++) {
			started[i] = HttpServer.create(new InetSocketAddress(loopback, PORTS[i]), 0);
			started[i].createContext("/", exchange -> answer(exchange, dataDir));
			started[i].start();
		}
		servers = started;
		return servers;
	}

	public static synchronized void stop() {
		for (HttpServer server : servers)
			server.stop(0);
		servers = new HttpServer[0];
	}

	static void answer(HttpExchange exchange, File dataDir) throws IOException {
		String sent = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d*$", "").toLowerCase();
		String path = exchange.getRequestURI().getPath();
		File file = new File(new File(dataDir, host), path);
		byte[] body = null;
		if (!host.isEmpty() && file.isFile())
			body = Files.readAllBytes(file.toPath());
		String name = file.getName();
		// not image/png: a desktop JVM's URL.getContent() would answer an image object, not a stream
		exchange.getResponseHeaders().set("Content-Type", name.endsWith(".html") ? "text/html; charset=utf-8"
				: name.endsWith(".png") ? "application/octet-stream" : "text/plain; charset=utf-8");
		requests.add(exchange.getRequestMethod() + " " + host + exchange.getRequestURI() + (sent.isEmpty() ? "" : " " + sent));
		System.out.println(exchange.getRequestMethod() + " " + host + path + " -> " + (body == null ? 404 : 200));
		if (body == null || body.length == 0) {
			exchange.sendResponseHeaders(body == null ? 404 : 200, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		File dataDir = new File(args.length > 0 ? args[0] : "stubs/data");
		start(dataDir);
		System.out.println("AdServer on " + InetAddress.getByName("localhost") + " ports 80, 8090, 18080, data " + dataDir.getAbsolutePath());
	}
}
