package cn.com.calrera.kangbao.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend server (".../kangbao/servlet/mobileService?...&req=N"), which
 * can't be reached here. It keeps foods, sports, users and their records in memory, seeded from
 * seed.txt beside it, and answers each req in the form the app's providers parse. The app reaches
 * it as its HTTP proxy (http.proxyHost / http.proxyPort), so request lines carry the whole URL;
 * it routes by path. Picture URLs point back at it and get a plain one-colour picture. Every other
 * path goes to FoodSites, the stand-in for the web sites that HtmlParser reads.
 */
public class MobileService {

	private static final int PAGE_SIZE = 10;
	private static MobileService running;

	private final Map<String, Map<String, String>> foods = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> sports = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
	private final List<Map<String, String>> recFoods = new ArrayList<>();
	private final List<Map<String, String>> recSports = new ArrayList<>();
	private final List<Map<String, String>> recWeights = new ArrayList<>();
	private final Map<String, Set<String>> favorites = new HashMap<>();
	private int nextId = 1;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
		start(port);
		System.out.println("mobileService stand-in listening on 127.0.0.1:" + port);
	}

	/** Starts the stand-in on the port once per class loader; later calls do nothing. */
	public static synchronized void start(int port) throws Exception {
		if (running != null) {
			return;
		}
		MobileService service = new MobileService();
		service.seed();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/kangbao/servlet/mobileService", service::answer);
		server.createContext("/kangbao/images", service::picture);
		server.createContext("/", new FoodSites(service.foods, service.sports)::answer);
		server.start();
		running = service;
	}

	private void seed() throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				MobileService.class.getResourceAsStream("seed.txt"), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("food")) {
				Map<String, String> food = map("foodId", f[1], "categoryId", f[2], "name", f[3], "heat", f[4],
						"weight", f[5], "stars", f[6], "category", f[7]);
				for (int i = 1; i <= 8; i++) {
					food.put("title" + i, 2 * i + 6 < f.length ? f[2 * i + 6] : "");
					food.put("text" + i, 2 * i + 7 < f.length ? f[2 * i + 7] : "");
				}
				foods.put(f[1], food);
			} else if (f[0].equals("sport")) {
				sports.put(f[1], map("Id", f[1], "categoryId", f[2], "name", f[3], "heat", f[4], "desc", f[5]));
			} else if (f[0].equals("user")) {
				users.put(f[1], map("id", String.valueOf(nextId++), "username", f[1], "pwd", f[2], "sex", f[3], "email", f[4], "age", f[5],
						"height", f[6], "weight", f[7], "mobile", f[8]));
			}
		}
	}

	private synchronized void answer(HttpExchange exchange) {
		String body;
		try {
			Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
			body = reply(q, "http://" + exchange.getRequestHeaders().getFirst("Host"));
		} catch (RuntimeException e) {
			body = "-1";
		}
		send(exchange, 200, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private String reply(Map<String, String> q, String host) {
		String req = q.getOrDefault("req", "");
		String user = q.get("username");
		boolean known = users.containsKey(user) && users.get(user).get("pwd").equals(q.get("pwd"));
		switch (req) {
		case "1":
			return json(page(pictures(match(foods, q), "food", host), q.get("pg")));
		case "2":
			return json(page(pictures(match(sports, q), "sport", host), q.get("pg")));
		case "3": {
			Map<String, String> food = foods.get(q.get("id"));
			List<Map<String, String>> similar = new ArrayList<>();
			for (Map<String, String> f : foods.values()) {
				if (food != null && f != food && f.get("categoryId").equals(food.get("categoryId"))) {
					similar.add(f);
				}
			}
			return json(page(pictures(similar, "food", host), q.get("pg")));
		}
		case "20":
			return one(foods.get(q.get("foodId")), "food", host);
		case "22":
			return one(sports.get(q.get("sportId")), "sport", host);
		case "4":
			if (users.containsKey(user)) {
				return "existed";
			}
			users.put(user, map("id", String.valueOf(nextId++), "username", user));
			return updateUser(q);
		case "8":
			return users.containsKey(user) ? updateUser(q) : "failed";
		case "5":
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		case "19":
			return recFoods.removeIf(r -> r.get("id").equals(q.get("recFoodId"))) ? "success" : "failed";
		case "21":
			return recSports.removeIf(r -> r.get("id").equals(q.get("recSportId"))) ? "success" : "failed";
		}
		if (!known) {
			return "-1";
		}
		String userId = users.get(user).get("id");
		String date = q.containsKey("recordDate") ? day(q.get("recordDate")).toString() : null;
		switch (req) {
		case "7":
		case "9":
			return "{\"User\":" + json(Collections.singletonList(users.get(user))) + "}";
		case "6":
			return record(recWeights, map("userId", userId, "recDate", date), "weight", q.get("weight"));
		case "10":
			return "{\"RecWeight\":" + json(find(recWeights, map("userId", userId, "recDate", date))) + "}";
		case "11":
			return record(recSports, map("userId", userId, "recDate", date, "sportId", q.get("sportId")), "recMinutes",
					q.get("recMinutes"));
		case "12":
			return "{\"RecSport\":" + json(find(recSports, map("userId", userId, "recDate", date, "sportId", q.get("sportId")))) + "}";
		case "13":
			return record(recFoods, map("userId", userId, "recDate", date, "foodId", q.get("foodId"), "timeTag",
					q.get("timeTag")), "recWeight", q.get("weight"));
		case "17": {
			List<Map<String, String>> list = new ArrayList<>();
			for (Map<String, String> r : find(recFoods, map("userId", userId, "recDate", date, "timeTag", q.get("timeTag")))) {
				Map<String, String> food = foods.get(r.get("foodId"));
				list.add(map("recFoodId", r.get("id"), "recDate", date, "foodId", r.get("foodId"), "userId", userId,
						"recWeight", r.get("recWeight"), "timeTag", r.get("timeTag"), "foodName", food.get("name"),
						"foodHeat", String.valueOf(heat(r, "recWeight", food, "weight"))));
			}
			return "{\"RecFoods\":" + json(list) + "}";
		}
		case "18": {
			List<Map<String, String>> list = new ArrayList<>();
			for (Map<String, String> r : find(recSports, map("userId", userId, "recDate", date))) {
				Map<String, String> sport = sports.get(r.get("sportId"));
				list.add(map("recSportId", r.get("id"), "recDate", date, "sportId", r.get("sportId"), "userId", userId,
						"recMinutes", r.get("recMinutes"), "sportName", sport.get("name"),
						"sportHeat", String.valueOf(heat(r, "recMinutes", sport, "desc"))));
			}
			return "{\"RecSports\":" + json(list) + "}";
		}
		case "15":
			return !foods.containsKey(q.get("foodId")) ? "failed" : favorites.computeIfAbsent(user, u -> new LinkedHashSet<>()).add(q.get("foodId")) ? "success" : "Existed";
		case "23": {
			List<Map<String, String>> list = new ArrayList<>();
			for (String id : favorites.getOrDefault(user, Collections.emptySet())) {
				list.add(foods.get(id));
			}
			return json(page(pictures(list, "food", host), q.get("pageIndex")));
		}
		case "16":
			return "{\"DailyRecords\":" + json(dailyRecords(users.get(user), q.get("pageIndex"))) + "}";
		}
		return "-1";
	}

	/**
	 * One entry per day with any record, newest first and paged; pageIndex -1 gives them all,
	 * oldest first. The weight is the day's, else the latest before it, else the user's.
	 */
	private List<Map<String, String>> dailyRecords(Map<String, String> user, String pageIndex) {
		Map<String, String> key = map("userId", user.get("id"));
		TreeSet<String> days = new TreeSet<>();
		for (List<Map<String, String>> records : List.of(recFoods, recSports, recWeights)) {
			for (Map<String, String> r : find(records, key)) {
				days.add(r.get("recDate"));
			}
		}
		List<Map<String, String>> list = new ArrayList<>();
		for (String day : "-1".equals(pageIndex) ? days : days.descendingSet()) {
			key.put("recDate", day);
			float foodHeat = 0, sportHeat = 0;
			for (Map<String, String> r : find(recFoods, key)) {
				foodHeat += heat(r, "recWeight", foods.get(r.get("foodId")), "weight");
			}
			for (Map<String, String> r : find(recSports, key)) {
				sportHeat += heat(r, "recMinutes", sports.get(r.get("sportId")), "desc");
			}
			String weight = user.get("weight"), weightDay = "";
			for (Map<String, String> r : find(recWeights, map("userId", user.get("id")))) {
				String d = r.get("recDate");
				if (d.compareTo(day) <= 0 && d.compareTo(weightDay) > 0) {
					weightDay = d;
					weight = r.get("weight");
				}
			}
			list.add(map("recDate", day, "foodHeat", String.valueOf(foodHeat), "sportHeat", String.valueOf(sportHeat),
					"LST", String.valueOf(foodHeat - sportHeat), "weight", weight));
		}
		return "-1".equals(pageIndex) ? list : page(list, pageIndex);
	}

	/** Heat of a record: its amount times the item's heat per unit amount. */
	private static float heat(Map<String, String> record, String amount, Map<String, String> item, String per) {
		return amount(record, amount) * amount(item, "heat") / amount(item, per);
	}

	private String updateUser(Map<String, String> q) {
		Map<String, String> u = users.get(q.get("username"));
		for (String key : new String[] { "pwd", "sex", "email", "age", "height", "weight", "mobile" }) {
			u.put(key, q.getOrDefault(key, ""));
		}
		return "success";
	}

	/**
	 * Stores a record, or replaces the amount of the one with the same key. An amount that is not
	 * a number throws, so the request answers -1 like any other bad one.
	 */
	private String record(List<Map<String, String>> records, Map<String, String> key, String field, String value) {
		Float.parseFloat(value);
		List<Map<String, String>> same = find(records, key);
		if (same.isEmpty()) {
			key.put("id", String.valueOf(nextId++));
			records.add(key);
			same.add(key);
		}
		same.get(0).put(field, value);
		return "success";
	}

	/** The records whose fields hold every value of key. */
	private static List<Map<String, String>> find(List<Map<String, String>> records, Map<String, String> key) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> r : records) {
			if (r.entrySet().containsAll(key.entrySet())) {
				list.add(r);
			}
		}
		return list;
	}

	/** Items of one category ("id"), or whose name holds the keyword ("exp"). */
	static List<Map<String, String>> match(Map<String, Map<String, String>> items, Map<String, String> q) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> item : items.values()) {
			if (q.containsKey("exp") ? item.get("name").contains(q.get("exp")) : item.get("categoryId").equals(q.get("id"))) {
				list.add(item);
			}
		}
		return list;
	}

	private static List<Map<String, String>> pictures(List<Map<String, String>> items, String kind, String host) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> item : items) {
			Map<String, String> copy = new LinkedHashMap<>(item);
			copy.put("imageUrl", host + "/kangbao/images/" + kind + "/" + item.get(kind.equals("food") ? "foodId" : "Id") + ".png");
			list.add(copy);
		}
		return list;
	}

	private static String one(Map<String, String> item, String kind, String host) {
		return item == null ? "-1" : json(pictures(Collections.singletonList(item), kind, host));
	}

	static <T> List<T> page(List<T> list, String pg) {
		int from = (Integer.parseInt(pg) - 1) * PAGE_SIZE;
		return from < 0 || from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
	}

	private static float amount(Map<String, String> m, String key) {
		return Float.parseFloat(m.get(key));
	}

	/** "2026-3-5" from the date pickers and "2026-03-05" are the same day. */
	private static LocalDate day(String text) {
		String[] p = text.trim().split("-");
		return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
	}

	private static String json(List<Map<String, String>> list) {
		return new Gson().toJson(list);
	}

	private static Map<String, String> map(String... pairs) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put(pairs[i], pairs[i + 1]);
		}
		return m;
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private void picture(HttpExchange exchange) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((exchange.getRequestURI().getPath().hashCode() & 0xff) / 255f, 0.5f, 0.9f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		send(exchange, 200, "image/png", png.toByteArray());
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) {
		try {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
