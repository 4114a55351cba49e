// Stand-in for Twitter's sign-in and posting service as twitter4j 2.1.12 uses it (OAuth 1.0a), on
// the JDK's own HTTP server at 127.0.0.1: request tokens, their authorization page, an access token
// for the verifier that page gave (with the screen name signed in), and status updates, which it
// keeps for tests. Not the real service: no signatures are checked.
package com.lordevik.shake.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer {
	private static HttpServer http;
	private static String base;
	private static int serial;
	/** Each request token given, with {verifier, screen name} once someone signed in on its page. */
	private static final Map<String, String[]> requests = new HashMap<String, String[]>();
	/** The statuses posted, each {access token, text}. */
	public static final List<String[]> posts = new CopyOnWriteArrayList<String[]>();

	/**
	 * Starts the server on a free port the first time (twitter4j reads its addresses once) and
	 * forgets what it was sent; returns its base URL. twitter4j's settings: base + oauth/request_token,
	 * oauth/authorize and oauth/access_token, and base + 1/ as the REST base.
	 */
	public static synchronized String start() throws IOException {
		if (http == null) {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
			http.createContext("/", TwitterServer::answer);
			http.start();
		}
		requests.clear();
		posts.clear();
		return base;
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start());
	}

	private static synchronized void answer(HttpExchange ex) throws IOException {
		Map<String, String> p = form(ex.getRequestURI().getRawQuery());
		p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		Matcher header = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
		String token = header.find() ? URLDecoder.decode(header.group(1), StandardCharsets.UTF_8) : "";
		switch (ex.getRequestURI().getPath()) {
		case "/oauth/request_token":
			token = "rq" + ++serial;
			requests.put(token, null);
			send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=rs" + serial + "&oauth_callback_confirmed=true");
			return;
		case "/oauth/authorize":
			token = String.valueOf(p.get("oauth_token"));
			if (!requests.containsKey(token)) {
				send(ex, 404, "text/html", "<p>This sign-in link is not valid.</p>");
			} else if (p.containsKey("screen_name") && !p.get("screen_name").isEmpty()) {
				// Signed in: the page goes to an address that carries the verifier.
				String verifier = "v" + ++serial;
				requests.put(token, new String[] {verifier, p.get("screen_name")});
				ex.getResponseHeaders().set("Location", base + "oauth/authorized?oauth_token=" + token + "&oauth_verifier=" + verifier);
				send(ex, 302, "text/html", "");
			} else {
				send(ex, 200, "text/html", "<form action=\"authorize\"><input type=\"hidden\" name=\"oauth_token\" value=\"" + token
						+ "\">Screen name <input name=\"screen_name\"> <input type=\"submit\" value=\"Authorize app\"></form>");
			}
			return;
		case "/oauth/authorized":
			send(ex, 200, "text/html", "<p>Signed in. Back to the app.</p>");
			return;
		case "/oauth/access_token":
			String[] signedIn = requests.get(token);
			if (signedIn == null || !signedIn[0].equals(p.get("oauth_verifier"))) {
				send(ex, 401, "text/plain", "Invalid oauth_verifier");
				return;
			}
			requests.remove(token);
			int user = 1000 + ++serial;
			send(ex, 200, "text/plain", "oauth_token=" + user + "-at" + serial + "&oauth_token_secret=as" + serial + "&user_id=" + user
					+ "&screen_name=" + URLEncoder.encode(signedIn[1], StandardCharsets.UTF_8));
			return;
		case "/1/statuses/update.json":
			posts.add(new String[] {token, p.get("status")});
			Map<String, Object> status = new LinkedHashMap<String, Object>();
			status.put("id", (long) posts.size());
			status.put("text", p.get("status"));
			status.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
			status.put("truncated", false);
			status.put("favorited", false);
			send(ex, 200, "application/json; charset=UTF-8", Json.write(status));
			return;
		default:
			send(ex, 404, "text/plain", "no such address");
		}
	}

	private static Map<String, String> form(String s) {
		Map<String, String> p = new HashMap<String, String>();
		if (s != null) for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
