package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the house-ad server (not here): a small HTTP file server on 127.0.0.1:80 serving
 * stubs/adserver/www, which holds the posters JSON and their placeholder images. The code's host
 * names reach it through stubs/hosts. Run from the project root.
 */
public final class AdServerStandIn {

	private static final File ROOT = new File("stubs/adserver/www");

	private AdServerStandIn() {
	}

	// Starts the server unless one already listens on the port
	public static void start() throws IOException {
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException alreadyRunning) {
			return;
		}
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(ROOT, exchange.getRequestURI().getPath());
				boolean found = file.isFile();
				byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
				exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
				OutputStream os = exchange.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Ad server stand-in on http://127.0.0.1:80/ serving " + ROOT);
	}
}
