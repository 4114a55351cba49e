// Stand-in for the game server (shared/SERVER.md), on the JDK's own HTTP server at 127.0.0.1:
// answers the form posts to /interface/<endpoint> from what it is sent and from its data folder
// (stubs/server, or the system property shake.data), keeps what it is sent in memory, and serves
// the files its answers link to under /files/. Not the real server: no verification, no storage.
package com.lordevik.shake.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameServer {
	private static final Map<String, HttpServer> running = new HashMap<String, HttpServer>();
	private static final List<String> DIFFS = Arrays.asList("EASY", "NORMAL", "HARD", "EXTREME");
	private static final String[][] TEXTURES = {{"TextureShakeMode", "shake"}, {"TextureTapMode", "tap"},
			{"TextureTapBGSetMode", "tapbg"}, {"TextureShakeBGSetMode", "shakebg"}, {"TextureBGAniMode", "bgani"},
			{"TextureBGAniSetMode", "bganiset"}};

	/** Starts a new server, with a fresh memory, on a free port; returns its base URL. */
	public static synchronized String start() throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String host = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		GameServer server = new GameServer(host + "files/", System.getProperty("shake.data", "stubs/server"));
		// Handlers run one at a time on the server's own thread, so the memory needs no locks.
		http.createContext("/interface/", server::answer);
		http.createContext("/files/", server::serve);
		http.start();
		running.put(host + "interface/", http);
		return host + "interface/";
	}

	public static synchronized void stop(String base) {
		HttpServer http = running.remove(base);
		if (http != null) http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start());
	}

	private class Account {
		String uid, nick, device, unique, ref, language = "en";
		String lordevikUid = "", lordevikName = "";
		long lastUpdate = ++stamp;
		int maxCard = (int) Media.num(cards.get("max_card"));
		Set<String> packs = new HashSet<String>();
		Set<String> songs = new HashSet<String>();
		List<Map<String, Object>> deck = new ArrayList<Map<String, Object>>();
		Map<String, Object> lastResult;
		String lastResultKey;
	}

	private final String files;
	private final Map<String, Object> songs, cards;
	private final List<Object> packs, comments;
	private final Map<String, Object> coupons;
	private final List<Account> accounts = new ArrayList<Account>();
	private final List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
	private final Set<String> couponsUsed = new HashSet<String>(), ordersGiven = new HashSet<String>();
	private final Map<String, byte[]> made = new HashMap<String, byte[]>();
	private long stamp = System.currentTimeMillis();
	private int drawn, cardSerial;

	private GameServer(String files, String data) throws IOException {
		this.files = files;
		songs = read(data, "songs.json");
		cards = read(data, "cards.json");
		packs = list(read(data, "packs.json").get("packs"));
		comments = new ArrayList<Object>(list(read(data, "comments.json").get("comments")));
		coupons = map(read(data, "coupons.json").get("coupons"));
	}

	private static Map<String, Object> read(String folder, String name) throws IOException {
		return map(Json.parse(new String(Files.readAllBytes(Paths.get(folder, name)), StandardCharsets.UTF_8)));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		return (List<Object>) o;
	}

	private static Map<String, Object> obj(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
		return m;
	}

	private static String str(Map<String, ?> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) { // none sent, or not a number
			return 0;
		}
	}

	// ---- HTTP ----

	private void answer(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		Object reply;
		try {
			reply = reply(ex.getRequestURI().getPath().substring("/interface/".length()), p);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (reply == null) send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
		else send(ex, 200, "application/json; charset=UTF-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/files/".length());
		byte[] data = made.get(path);
		if (data == null) {
			data = make(path.split("/"));
			if (data != null) made.put(path, data);
		}
		if (data == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
		else send(ex, 200, "application/octet-stream", data);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private Object reply(String endpoint, Map<String, String> p) {
		switch (endpoint) {
		case "msaccount_android.do":
			return nickname(p, findByDevice(p));
		case "msaccountnick.do":
			return nickname(p, find(p.get("accountuid")) != null ? find(p.get("accountuid")) : findByDevice(p));
		case "msaccount_android_ref.do":
			return refresh(p);
		case "msaccount_ad_match.do":
			return link(p);
		case "ms_pushsave_and.do":
			return obj("code", find(p.get("accountuid")) == null ? "EMPTY" : "OK");
		case "msbuy_object_averify.do":
			return verify(p);
		case "ms_playtexture_list_a.do":
			return songList(p);
		case "ms_comment_view.do":
			return comments(p);
		case "ms_comment_write.do":
			return writeComment(p);
		case "mscard_mydeck_a.do":
			return deck(find(p.get("accountuid")));
		case "mscard_combine_a.do":
			return combine(p);
		case "msbuy_list_a.do":
			return buyList(find(p.get("accountuid")));
		case "msbuy_object_a.do":
			return buy(p);
		case "msbuy_object_coupon_a.do":
			return coupon(p);
		case "msaccountdaterank.do":
			return ranking(p.get("sort"));
		case "mscard_result_a.do":
			return result(p);
		default:
			return null;
		}
	}

	// ---- accounts ----

	private Account find(String uid) {
		for (Account a : accounts) if (a.uid.equals(uid)) return a;
		return null;
	}

	private Account findByDevice(Map<String, String> p) {
		for (Account a : accounts)
			if (a.device.equals(str(p, "deviceuid")) && a.unique.equals(str(p, "uniqueuid"))) return a;
		return null;
	}

	/** Registers (no account yet for these device ids) or renames. */
	private Object nickname(Map<String, String> p, Account a) {
		String nick = str(p, "nick").trim();
		if (nick.isEmpty()) return obj("code", "EMPTY", "value", "Please enter a nickname.");
		if (nick.length() < 2) return obj("code", "TOOSHORT", "value", "A nickname needs at least 2 characters.");
		for (Account other : accounts)
			if (other != a && other.nick.equalsIgnoreCase(nick))
				return obj("code", "EXIST", "value", "The nickname " + nick + " is already taken.");
		if (a == null) {
			a = new Account();
			a.uid = String.valueOf(100001 + accounts.size());
			a.ref = "R" + a.uid;
			a.device = str(p, "deviceuid");
			a.unique = str(p, "uniqueuid");
			for (Object card : list(cards.get("starter_deck"))) a.deck.add(card((String) card));
			accounts.add(a);
			for (Object pack : packs) if (Boolean.TRUE.equals(map(pack).get("starter"))) grant(a, map(pack));
		}
		a.nick = nick;
		if (p.containsKey("language")) a.language = p.get("language");
		return obj("code", "OK", "value", "Your nickname is " + nick + ".");
	}

	private Object refresh(Map<String, String> p) {
		Account a = "N".equals(p.get("accountuid")) ? findByDevice(p) : find(p.get("accountuid"));
		if (a == null) return obj("code", "EMPTY");
		if (p.containsKey("language")) a.language = p.get("language");
		return obj("code", "OK", "accountuid", a.uid, "nick", a.nick, "ref_uid", a.ref, "lordevik_uid", a.lordevikUid,
				"lordevik_name", a.lordevikName, "last_update", a.lastUpdate, "release", songs.get("release"));
	}

	private Object link(Map<String, String> p) {
		Account a = find(p.get("accountuid"));
		if (a == null || str(p, "lordevik_uid").isEmpty()) return obj("code", "EMPTY");
		a.lordevikUid = p.get("lordevik_uid");
		a.lordevikName = str(p, "name");
		return obj("code", "OK");
	}

	// ---- songs and comments ----

	private Object songList(Map<String, String> p) {
		Account a = find(p.get("accountuid"));
		List<Object> list = new ArrayList<Object>();
		for (Object o : list(songs.get("songs"))) {
			Map<String, Object> s = map(o);
			String id = str(s, "songuid");
			int seconds = (int) Media.num(s.get("seconds"));
			Map<String, Object> song = obj("songuid", id, "title", s.get("title"), "cover", files + "cover/" + id + ".png",
					"during", String.format("%d:%02d", seconds / 60, seconds % 60), "status", s.get("status"),
					"purchased", a != null && a.songs.contains(id) ? "P" : "N", "short_play_card", s.get("short_play_card"),
					"descript", s.get("descript"), "song_link_mp3", files + "music/" + id + ".wav",
					"play_start_time", s.get("play_start_time"), "play_end_time", s.get("play_end_time"));
			for (String mode : new String[] {"TAB", "WHEEL"})
				for (String diff : DIFFS) song.put("note_link_" + mode + "_" + diff, files + "note/" + id + "_" + mode + "_" + diff + ".dat");
			for (String[] t : TEXTURES) song.put(t[0], files + "texture/" + str(p, "texture") + "/" + t[1] + ".png");
			list.add(song);
		}
		return obj("code", "OK", "list", list, "grades", songs.get("grades"));
	}

	private Object comments(Map<String, String> p) {
		List<Object> all = new ArrayList<Object>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			Map<String, Object> c = map(comments.get(i));
			if (str(c, "trackuid").equals(p.get("trackuid")) && str(c, "language").equals(p.get("query_language")))
				all.add(obj("nick", c.get("nick"), "comment", c.get("comment"), "date", c.get("date")));
		}
		int from = Math.min(all.size(), Math.max(0, (int) number(p.get("start_no"))));
		return obj("code", "OK", "total_count", all.size(), "value", all.subList(from, Math.min(all.size(), from + 20)));
	}

	private Object writeComment(Map<String, String> p) {
		String text = str(p, "text").trim();
		if (text.isEmpty()) return obj("code", "EMPTY", "value", "Please write a comment.");
		if (text.length() < 2) return obj("code", "TOOSHORT", "value", "A comment needs at least 2 characters.");
		Account a = find(p.get("accountuid"));
		comments.add(obj("trackuid", str(p, "trackuid"), "language", str(p, "language"), "nick", a == null ? "guest" : a.nick,
				"comment", text, "date", LocalDate.now().toString()));
		return obj("code", "OK", "value", "Your comment is posted.");
	}

	// ---- cards ----

	/** A new card of the deck: uid MEMBER_GRADE, with its own card_get_uid. */
	private Map<String, Object> card(String uid) {
		String artist = uid.substring(0, uid.indexOf('_')), grade = uid.substring(uid.indexOf('_') + 1);
		return obj("card_name", artist + " " + grade, "card_uid", uid, "bonus_score", map(cards.get("bonus_score")).get(grade),
				"artist", artist, "grade_name", grade, "card_get_uid", "G" + (++cardSerial),
				"image", files + "card/" + uid + ".png", "big_image", files + "card/" + uid + "_big.png");
	}

	/** The next card drawn: the members in turn, and the given grade or the draw grades in turn. */
	private Map<String, Object> draw(String grade) {
		List<Object> artists = list(cards.get("artists")), grades = list(cards.get("draw_grades"));
		int n = drawn++;
		return card(artists.get(n % artists.size()) + "_" + (grade != null ? grade : grades.get(n % grades.size())));
	}

	private Object deck(Account a) {
		if (a == null) return obj("code", "EMPTY");
		return obj("code", "OK", "list", a.deck, "artists", cards.get("artists"), "grades", cards.get("grades"),
				"max_card", a.maxCard);
	}

	private Map<String, Object> owned(Account a, String cardGetUid) {
		for (Map<String, Object> c : a.deck) if (str(c, "card_get_uid").equals(cardGetUid)) return c;
		return null;
	}

	private Object combine(Map<String, String> p) {
		Account a = find(p.get("accountuid"));
		if (a == null) return obj("code", "EMPTY");
		Map<String, Object> first = owned(a, p.get("mscard_uid_first")), second = owned(a, p.get("mscard_uid_second"));
		if (first == null || second == null || first == second) return obj("code", "EMPTY");
		List<Object> grades = list(cards.get("grades"));
		int lower = Math.max(grades.indexOf(first.get("grade_name")), grades.indexOf(second.get("grade_name")));
		Map<String, Object> made = card(first.get("artist") + "_" + grades.get(Math.max(0, lower - 1)));
		a.deck.remove(first);
		a.deck.remove(second);
		a.deck.add(made);
		Map<String, Object> value = new LinkedHashMap<String, Object>(made);
		value.put("mscard_name", value.remove("card_name"));
		return obj("code", "OK", "value", Arrays.asList(value));
	}

	// ---- shop ----

	private Map<String, Object> pack(String productId) {
		for (Object o : packs) {
			String id = str(map(o), "appstore_id");
			if (id.equals(productId) || (id + "a").equals(productId)) return map(o);
		}
		return null;
	}

	private Object buyList(Account a) {
		List<Object> list = new ArrayList<Object>();
		for (Object o : packs) {
			Map<String, Object> pk = map(o);
			String id = str(pk, "appstore_id"), image = files + "pack/" + id;
			Map<String, Object> info = obj("category", pk.get("category"), "appstore_id", id, "appstore_ida", id + "a",
					"package_name", pk.get("package_name"), "package_descript", pk.get("package_descript"),
					"package_image", image + "_image.png", "package_btn_image", image + "_btn.png",
					"package_special_image", image + "_special.png", "package_minishop_image", image + "_minishop.png",
					"special", pk.get("special"));
			List<Object> product = new ArrayList<Object>();
			if (pk.containsKey("deck")) product.add(obj("item", "deck", "get_deck", pk.get("deck")));
			if (pk.containsKey("cards"))
				product.add(obj("item", "card", "max_card", a == null ? cards.get("max_card") : a.maxCard,
						"cur_card", a == null ? 0 : a.deck.size(), "get_card", pk.get("cards")));
			boolean allOwned = pk.containsKey("songs");
			if (pk.containsKey("songs")) {
				List<Object> titles = new ArrayList<Object>();
				for (Object song : list(pk.get("songs"))) {
					titles.add(obj("title", title((String) song), "songuid", song));
					allOwned &= a != null && a.songs.contains(song);
				}
				product.add(obj("item", "song", "list", titles));
			}
			// P: a pack of songs bought (cards and deck room can be bought again); C: nothing left to
			// get, its songs are owned through other packs.
			String status = pk.containsKey("songs") && a != null && a.packs.contains(id) ? "P"
					: allOwned && product.size() == 1 ? "C" : "N";
			list.add(obj("info", info, "status", status, "product", product));
		}
		return list;
	}

	private String title(String songuid) {
		for (Object o : list(songs.get("songs"))) if (str(map(o), "songuid").equals(songuid)) return str(map(o), "title");
		return songuid;
	}

	/** The pack becomes the account's; returns what it gave, in msbuy_object_a.do's form. */
	private List<Object> grant(Account a, Map<String, Object> pk) {
		List<Object> product = new ArrayList<Object>();
		if (pk.containsKey("deck")) {
			a.maxCard += (int) Media.num(pk.get("deck"));
			product.add(obj("item", "deck", "get_deck", pk.get("deck")));
		}
		if (pk.containsKey("cards")) {
			List<Object> got = new ArrayList<Object>();
			for (int i = 0; i < Media.num(pk.get("cards")); i++) got.add(draw(null));
			for (Object c : got) a.deck.add(map(c));
			product.add(obj("item", "card", "list", got));
		}
		if (pk.containsKey("songs")) {
			List<Object> titles = new ArrayList<Object>();
			for (Object song : list(pk.get("songs"))) {
				a.songs.add((String) song);
				titles.add(obj("title", title((String) song), "songuid", song));
			}
			product.add(obj("item", "song", "list", titles));
		}
		a.packs.add(str(pk, "appstore_id"));
		a.lastUpdate = ++stamp;
		return product;
	}

	private Object buy(Map<String, String> p) {
		Account a = find(p.get("uuid"));
		Map<String, Object> pk = pack(p.get("productId"));
		if (a == null || pk == null) return obj("code", "EMPTY");
		String receipt = str(p, "receipt");
		// A pack that is not free is only given with the store's receipt.
		if (!"FREE".equals(pk.get("category")) && receipt.isEmpty()) return obj("code", "NORECEIPT");
		// The purchase's own order is its receipt's newest, the last: a kept receipt does not give it again.
		List<Object> orders = orders(p);
		if (!receipt.isEmpty() && orders != null) ordersGiven.add(a.uid + "/" + (orders.size() - 1));
		return obj("code", "OK", "product", grant(a, pk));
	}

	/**
	 * A receipt the app kept: each order's pack is given once, unless the purchase already did.
	 * A receipt lists every order so far, oldest first, so an order is known by its place.
	 */
	private Object verify(Map<String, String> p) {
		Account a = find(p.get("uuid"));
		String receipt = str(p, "receipt");
		List<Object> orders = orders(p);
		if (a == null || orders == null) return obj("code", "EMPTY", "receipt", receipt);
		for (int i = 0; i < orders.size(); i++) {
			Map<String, Object> pk = pack(str(map(orders.get(i)), "productId"));
			if (pk != null && ordersGiven.add(a.uid + "/" + i)) grant(a, pk);
		}
		return obj("code", "OK", "receipt", receipt);
	}

	/** The orders of the receipt sent, or null when it has none. */
	private static List<Object> orders(Map<String, String> p) {
		try {
			return list(map(Json.parse(str(p, "receipt_json"))).get("orders"));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private Object coupon(Map<String, String> p) {
		Account a = find(p.get("uuid"));
		String code = str(p, "coupon_string").trim();
		if (a == null || !coupons.containsKey(code)) return obj("code", "OK", "status", "F");
		if (!couponsUsed.add(code)) return obj("code", "OK", "status", "O");
		grant(a, pack(str(coupons, code)));
		return obj("code", "OK", "status", "Y");
	}

	// ---- results and ranking ----

	private Object result(Map<String, String> p) {
		Account a = find(p.get("accountuid"));
		if (a == null) return obj("code", "EMPTY");
		// The rank upload sends the same post again: it gets the same answer and changes nothing.
		String key = String.join("|", str(p, "trakuid"), str(p, "difficulty"), str(p, "select"), str(p, "playmode"),
				str(p, "score"), str(p, "grade"), str(p, "failed"), str(p, "carduid"));
		if (key.equals(a.lastResultKey)) return a.lastResult;
		Map<String, Object> used = owned(a, p.get("carduid"));
		results.add(obj("account", a, "date", today(), "trakuid", str(p, "trakuid"),
				"style", "1".equals(p.get("select")) ? "TAB" : "WHEEL", "difficulty", str(p, "difficulty"),
				"card_name", used == null ? " " : used.get("card_name"), "playmode", playmode(str(p, "playmode")),
				"score", (long) number(p.get("score"))));
		Map<String, Object> reply;
		if (a.deck.size() >= a.maxCard) {
			reply = obj("code", "NOTENOUGHDECK");
		} else {
			double grade = number(p.get("grade"));
			String cardGrade = grade >= 99 ? "S" : grade >= 95 ? "A" : grade >= 90 ? "B" : "C";
			List<Object> value = Arrays.asList(draw(cardGrade), draw(cardGrade), draw(cardGrade));
			// The card the player turns over is always the first; it is won with 85 and more, not failed.
			if (grade >= 85 && !"0".equals(p.get("failed"))) a.deck.add(map(value.get(0)));
			reply = obj("code", "OK", "value", value);
		}
		a.lastResultKey = key;
		a.lastResult = reply;
		return reply;
	}

	/** The server's day: today, or the day (yyyy-mm-dd) the setting shake.today names. */
	private static LocalDate today() {
		String day = System.getProperty("shake.today");
		return day == null ? LocalDate.now() : LocalDate.parse(day);
	}

	/** "speed|hidden|mirror|" with true/false becomes "a|b|c": 1-4 for x1-x8, "1" hidden, "2" mirror. */
	private static String playmode(String sent) {
		String[] f = (sent + "||").split("\\|", -1);
		int speed = Arrays.asList("1", "2", "4", "8").indexOf(f[0]) + 1;
		return (speed == 0 ? 1 : speed) + "|" + ("true".equals(f[1]) ? "1" : "0") + "|" + ("true".equals(f[2]) ? "2" : "0");
	}

	/** Each account's best result per song and style in the period, best first. */
	private Object ranking(String sort) {
		LocalDate today = today();
		Map<String, Map<String, Object>> best = new LinkedHashMap<String, Map<String, Object>>();
		for (Map<String, Object> r : results) {
			LocalDate date = (LocalDate) r.get("date");
			if ("TODAY".equals(sort) && !date.equals(today)) continue;
			if ("MONTH".equals(sort) && !(date.getYear() == today.getYear() && date.getMonth() == today.getMonth())) continue;
			String key = ((Account) r.get("account")).uid + "|" + r.get("trakuid") + "|" + r.get("style");
			if (!best.containsKey(key) || (Long) best.get(key).get("score") < (Long) r.get("score")) best.put(key, r);
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(best.values());
		rows.sort((x, y) -> Long.compare((Long) y.get("score"), (Long) x.get("score")));
		List<Object> list = new ArrayList<Object>();
		Map<String, Integer> place = new HashMap<String, Integer>();
		for (Map<String, Object> r : rows) {
			Account a = (Account) r.get("account");
			String song = str(r, "trakuid");
			int n = place.merge(str(r, "style"), 1, Integer::sum) - 1;
			if (n >= 50) continue;
			list.add(obj("playnote_style", r.get("style"), "title", title(song), "nick", a.nick,
					"cover", files + "cover/" + song + ".png", "rotate_count", n,
					"user_nation_URL", files + "nation/" + a.language + ".png", "difficulty", r.get("difficulty"),
					"card_name", r.get("card_name"), "playmode", r.get("playmode"), "score", r.get("score")));
		}
		return list;
	}

	// ---- files ----

	/** cover/S.png, card/UID[_big].png, pack/ID_KIND.png, nation/LANG.png, texture/SCALE/KEY.png, music/S.wav, note/S_MODE_DIFF.dat */
	private byte[] make(String[] path) throws IOException {
		if (path.length < 2) return null;
		String name = path[path.length - 1], base = name.substring(0, Math.max(0, name.lastIndexOf('.')));
		Map<String, Object> song = null;
		for (Object o : list(songs.get("songs"))) if (base.startsWith(str(map(o), "songuid"))) song = map(o);
		switch (path[0]) {
		case "cover":
			return song == null ? null : Media.png(100, 100, str(song, "color"));
		case "card":
			String grade = base.replace("_big", "");
			grade = grade.substring(grade.indexOf('_') + 1);
			String color = str(map(cards.get("color")), grade);
			if (color.isEmpty()) return null;
			return base.endsWith("_big") ? Media.png(330, 462, color) : Media.png(90, 126, color);
		case "pack":
			Map<String, Object> pk = pack(base.substring(0, Math.max(0, base.lastIndexOf('_'))));
			if (pk == null) return null;
			String kind = base.substring(base.lastIndexOf('_') + 1);
			int[] size = kind.equals("btn") ? new int[] {120, 50} : kind.equals("special") ? new int[] {300, 150}
					: kind.equals("minishop") ? new int[] {200, 100} : new int[] {100, 100};
			return Media.png(size[0], size[1], kind.equals("btn") ? "2E7D32" : str(pk, "color"));
		case "nation":
			return Media.png(30, 20, String.format("%06X", base.hashCode() & 0xFFFFFF));
		case "texture":
			return Media.png(1024, 1024, String.format("%06X", base.hashCode() & 0xFFFFFF));
		case "music":
			return song == null ? null : Media.wav((int) Media.num(song.get("seconds")));
		case "note":
			String[] f = base.split("_");
			if (song == null || f.length != 3 || !DIFFS.contains(f[2])) return null;
			Map<String, Object> charts = map(songs.get("charts"));
			List<?> chart = list(charts.containsKey(f[1] + "_" + f[2]) ? charts.get(f[1] + "_" + f[2]) : charts.get(f[1]));
			if (chart == null) return null;
			return Media.notes(f[1].equals("TAB") ? 1 : 2, (int) Media.num(songs.get("release")),
					Media.num(song.get("seconds")), DIFFS.indexOf(f[2]) + 1, chart);
		default:
			return null;
		}
	}
}
