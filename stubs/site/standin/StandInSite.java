// Stand-in for the sites the app talks to, which can't be had here: the catalog (catalog.example)
// and the search and track site (zaycev.net). It serves the files under stubs/site/files, and computes
// the search page and the /external/ answers from them and the request. The hosts file beside it points
// both names at 127.0.0.1. Run: java stubs/site/standin/StandInSite.java [port], from the project root.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StandInSite {
	static final File FILES = new File("stubs/site/files");
	static HttpServer server;
	static final Set<String> codes = new HashSet<String>();
	static final Set<String> tokens = new HashSet<String>();

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
	}

	public static synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StandInSite::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery(),
				path.equals("/search.html") ? "windows-1251" : "UTF-8");
		try {
			if (path.equals("/search.html")) {
				send(exchange, 200, "text/html; charset=UTF-8", searchPage(query.get("query_search")));
			} else if (path.equals("/external/hello")) {
				String code = UUID.randomUUID().toString();
				codes.add(code);
				send(exchange, 200, "application/json", "{\"token\": \"" + code + "\"}");
			} else if (path.equals("/external/auth")) {
				String code = query.get("code");
				if (codes.contains(code) && md5(code + secret()).equals(query.get("hash"))) {
					String token = UUID.randomUUID().toString();
					tokens.add(token);
					send(exchange, 200, "application/json", "{\"token\": \"" + token + "\"}");
				} else {
					send(exchange, 403, "application/json", "{\"error\": \"wrong code or hash\"}");
				}
			} else if (path.startsWith("/external/track/") && path.endsWith("/download")) {
				String[] names = tracks();
				int id = Integer.parseInt(path.split("/")[3]);
				if (tokens.contains(query.get("access_token")) && id >= 0 && id < names.length) {
					String url = "http://catalog.example/tracks/" + URLEncoder.encode(names[id], "UTF-8").replace("+", "%20");
					send(exchange, 200, "application/json", "{\"url\": \"" + url + "\"}");
				} else {
					send(exchange, 403, "application/json", "{\"error\": \"no such track or token\"}");
				}
			} else {
				File file = new File(FILES, path);
				if (file.isFile()) {
					exchange.sendResponseHeaders(200, file.length());
					try (OutputStream out = exchange.getResponseBody()) {
						Files.copy(file.toPath(), out);
					}
				} else {
					send(exchange, 404, "text/plain", "not found");
				}
			}
		} catch (NumberFormatException e) {
			send(exchange, 404, "text/plain", "not found");
		}
	}

	/**
	 * One row per track whose title holds q, ignoring case, in the shape the app scrapes.
	 */
	static String searchPage(String q) {
		StringBuilder page = new StringBuilder("<html><head><title>Search</title></head><body><table>\n");
		String[] names = tracks();
		for (int id = 0; id < names.length; id++) {
			String title = names[id].substring(0, names[id].lastIndexOf('.'));
			if (q != null && title.toLowerCase().contains(q.toLowerCase())) {
				page.append("<tr class=\"search-results__item\"><td class=\"track\"><a href=\"/musicset/play/")
						.append(id).append(".shtml\">").append(title).append("</a></td></tr>\n");
			}
		}
		return page.append("</table></body></html>\n").toString();
	}

	/**
	 * The track files, sorted: a track's id is its index here.
	 */
	static String[] tracks() {
		String[] names = new File(FILES, "tracks").list();
		Arrays.sort(names);
		return names;
	}

	static String secret() throws IOException {
		return new String(Files.readAllBytes(new File(FILES, "secret").toPath()), StandardCharsets.UTF_8).trim();
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, String> query(String raw, String charset) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), charset));
				}
			}
		}
		return values;
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
