/*
 * Stand-in for a store's server, which can't be had here. It answers the store's description (the
 * text of its QR code) and its articles (JSON) at the addresses published on it; takes an order
 * (POST /c, form field json) and gives it a new id; cancels a known order (POST /c_annuler, form
 * field id), which then reads "nok"; answers an order's status (GET /c/<id>). The store staff's side,
 * marking an order ready ("ok") or delivered ("fin"), is setStatut. It keeps the orders it was sent.
 * It listens on 127.0.0.1, on a free port.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class StoreServer {

	private final HttpServer server;
	private final Map<String, String> pages = new ConcurrentHashMap<String, String>();
	private final Map<Long, String> orders = new ConcurrentHashMap<Long, String>();
	private final Map<Long, String> statuts = new ConcurrentHashMap<Long, String>();
	private final AtomicLong lastId = new AtomicLong();
	private volatile boolean refusing;

	public StoreServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** host:port, as a long URL or an NFC tag carries it */
	public String address() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	/** Answers body at path: the store's description, or an article. */
	public void publish(String path, String body) {
		pages.put(path, body);
	}

	/** While refusing, a new order is answered with a value other than success. */
	public void setRefusing(boolean refusing) {
		this.refusing = refusing;
	}

	public void setStatut(long id, String statut) {
		statuts.put(id, statut);
	}

	public String getStatut(long id) {
		return statuts.get(id);
	}

	/** The json field of an order that was sent, or null. */
	public String getOrder(long id) {
		return orders.get(id);
	}

	public int orderCount() {
		return orders.size();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if ("POST".equals(exchange.getRequestMethod())) {
			Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.ISO_8859_1), charset(exchange));
			if (path.equals("/c")) {
				if (refusing || form.get("json") == null) {
					answer(exchange, 200, "{\"value\":\"error\"}");
					return;
				}
				long id = lastId.incrementAndGet();
				orders.put(id, form.get("json"));
				statuts.put(id, "cours");
				answer(exchange, 200, "{\"value\":\"success\",\"id\":" + id + "}");
				return;
			}
			if (path.equals("/c_annuler")) {
				Long id = parseId(form.get("id"));
				if (id != null && statuts.containsKey(id)) {
					statuts.put(id, "nok");
					answer(exchange, 200, "{\"value\":\"success\"}");
				} else {
					answer(exchange, 200, "{\"value\":\"unknown\"}");
				}
				return;
			}
		} else if (path.startsWith("/c/")) {
			Long id = parseId(path.substring(3));
			String statut = id == null ? null : statuts.get(id);
			if (statut != null) {
				answer(exchange, 200, "{\"statut\":\"" + statut + "\"}");
				return;
			}
		} else if (pages.containsKey(path)) {
			answer(exchange, 200, pages.get(path));
			return;
		}
		answer(exchange, 404, "{\"value\":\"unknown\"}");
	}

	private static Long parseId(String s) {
		try {
			return Long.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The charset of a form, from its Content-Type; ISO-8859-1 when none is given. */
	private static Charset charset(HttpExchange exchange) {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int i = type == null ? -1 : type.indexOf("charset=");
		return i < 0 ? StandardCharsets.ISO_8859_1 : Charset.forName(type.substring(i + 8).trim());
	}

	static Map<String, String> form(String encoded) {
		return form(encoded, StandardCharsets.UTF_8);
	}

	static Map<String, String> form(String encoded, Charset charset) {
		Map<String, String> fields = new HashMap<String, String>();
		if (encoded == null)
			return fields;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				fields.put(URLDecoder.decode(pair.substring(0, eq), charset),
						URLDecoder.decode(pair.substring(eq + 1), charset));
		}
		return fields;
	}

	static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
