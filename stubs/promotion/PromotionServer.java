/*
 * Stand-in for the promotion server, which cannot be had here. It answers the promotion request
 * (path /mobile.php) with {"ad": {...}} holding the fields that the run gives it, serves the image
 * bytes at the path of the image address and counts the requests to the path of the view address
 * (the prints). The app reaches it as its HTTP proxy: http.proxyHost=127.0.0.1 and http.proxyPort.
 */
package promotion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionServer {

	private final HttpServer server;
	private final AtomicInteger prints = new AtomicInteger();
	private final AtomicInteger promotionRequests = new AtomicInteger();

	/**
	 * @param ad
	 *            the fields of the promotion, among them imageURL and viewURL
	 * @param image
	 *            the bytes served at the image address
	 */
	public PromotionServer(final Map<String, String> ad, final byte[] image) throws IOException, JSONException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String body = new JSONObject().put("ad", new JSONObject(ad)).toString();
		final String imagePath = pathOf(ad.get("imageURL"));
		final String viewPath = pathOf(ad.get("viewURL"));
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				if (path.equals("/mobile.php")) {
					promotionRequests.incrementAndGet();
					exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
					reply(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
				} else if (path.equals(imagePath)) {
					exchange.getResponseHeaders().set("Content-Type", "image/png");
					reply(exchange, 200, image);
				} else if (path.equals(viewPath)) {
					prints.incrementAndGet();
					reply(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
				} else {
					reply(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		server.start();
	}

	private static String pathOf(String url) {
		return url == null ? null : URI.create(url).getPath();
	}

	private static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public int getPrints() {
		return prints.get();
	}

	public int getPromotionRequests() {
		return promotionRequests.get();
	}

	public void stop() {
		server.stop(0);
	}
}
