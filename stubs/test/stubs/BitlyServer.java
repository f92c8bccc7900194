/*
 * Stand-in for bit.ly's expand API (GET http://api.bit.ly/v3/expand?...&shortUrl=...), which can't be
 * had here. It expands the short links it was given to their long URLs, a store's server address.
 * The code's fixed host api.bit.ly reaches it through stubs/hosts (-Djdk.net.hosts.file), on
 * 127.0.0.1 port 80.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BitlyServer {

	private final HttpServer server;
	/** short link, without its scheme -> long URL */
	private final Map<String, String> links = new ConcurrentHashMap<String, String>();

	public BitlyServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/v3/expand", this::expand);
		server.start();
	}

	/** shortUrl as a store gives it, e.g. "bit.ly/abc". */
	public void shorten(String shortUrl, String longUrl) {
		links.put(shortUrl, longUrl);
	}

	public void stop() {
		server.stop(0);
	}

	private void expand(HttpExchange exchange) throws IOException {
		String shortUrl = StoreServer.form(exchange.getRequestURI().getRawQuery()).get("shortUrl");
		String longUrl = shortUrl == null ? null : links.get(shortUrl.replaceFirst("^https?://", ""));
		try {
			JSONObject entry = new JSONObject().put("short_url", shortUrl);
			if (longUrl == null)
				entry.put("error", "NOT_FOUND");
			else
				entry.put("long_url", longUrl);
			JSONObject data = new JSONObject().put("expand", new JSONArray().put(entry));
			StoreServer.answer(exchange, 200, new JSONObject().put("data", data).toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
