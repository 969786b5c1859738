/*
 * Stand-in for the outside servers the app reaches over HTTP, none of which this machine can reach:
 * the forecast pages (www.msn.com), the geocoding service (maps.googleapis.com) and the region server
 * (www.weather-service.example). The app's HTTP clients route through the JVM proxy settings
 * (http.proxyHost/http.proxyPort), so this server gets their absolute-URI requests on 127.0.0.1 and
 * answers them from the request and the data files stubs/server/cities.tsv and regions.tsv (read
 * relative to the working directory). Any other host gets 404; nothing is sent off this machine.
 * Standalone: java stubs/server/cc/brinonia/stub/StandInServer.java [port]  (prints the port).
 */
package cc.brinonia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

	private static final String DIR = "stubs/server/";
	private static final Pattern FORECAST = Pattern.compile("/(ja-jp|en-us)/weather/today/.*/we-city-([-0-9.E]+),([-0-9.E]+)");
	// Conditions by weather kind: 0 clear ... 4 rain, 5 snow (words that IconList knows)
	private static final String[] SKY_JA = { "晴れ", "晴れ時々曇り", "曇り", "曇り時々雨", "雨", "雪" };
	private static final String[] SKY_EN = { "Sunny", "Partly Sunny", "Cloudy", "Light Rain Showers", "Rain", "Snow" };
	private static final int[] RAIN = { 0, 10, 30, 50, 70, 60 };
	private static final String[] WEEK_JA = { "月曜日", "火曜日", "水曜日", "木曜日", "金曜日", "土曜日", "日曜日" };

	private static HttpServer server;

	/** Starts the server once on a free port of 127.0.0.1 and points the JVM's HTTP proxy at it. */
	public static synchronized int start() {
		if (server == null) {
			serve(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		}
		return server.getAddress().getPort();
	}

	public static void main(String[] args) {
		System.out.println(serve(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}

	private static int serve(int port) {
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", StandInServer::handle);
		server.start();
		return server.getAddress().getPort();
	}

	private static void handle(HttpExchange ex) throws IOException {
		String out = null;
		String type = "text/html";
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
			String path = decode(uri.getRawPath());
			Map<String, String> query = form(uri.getRawQuery());
			Matcher m = FORECAST.matcher(path);
			if (host.equals("www.msn.com") && m.matches()) {
				out = forecast(m.group(1).equals("ja-jp"), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3)), "F".equals(query.get("weadegreetype")));
			} else if (host.equals("maps.googleapis.com") && path.equals("/maps/api/geocode/json")) {
				type = "application/json";
				out = geocode(query);
			} else if (host.equals("www.weather-service.example") && path.startsWith("/works/weatherjapan/")) {
				type = "text/xml";
				out = region(path.substring(20), form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Any request it does not recognise, for any host, gets 404 "Not Found" and goes nowhere
		// else, whereas a real HTTP proxy would forward it to that host.
		byte[] body = (out == null ? "Not Found" : out).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(out == null ? 404 : 200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** Percent-decodes UTF-8; text that came raw (UTF-8 bytes read as Latin-1) is restored first. */
	private static String decode(String s) {
		return s == null ? "" : URLDecoder.decode(new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
	}

	private static Map<String, String> form(String s) {
		Map<String, String> map = new HashMap<>();
		for (String pair : (s == null ? "" : s).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) map.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
		}
		return map;
	}

	private static List<String[]> rows(String file) {
		List<String[]> rows = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(Paths.get(DIR + file), StandardCharsets.UTF_8)) {
				if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\t", -1));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return rows;
	}

	/**
	 * One day at a place: {max, min, kind, rain %}. Temperature from latitude and season (the
	 * southern hemisphere mirrored), the rest drawn from the place and the day, so both pages of a
	 * place agree and places and days differ.
	 */
	private static int[] day(double lat, double lng, LocalDate d) {
		// Weather here is made up, not observed. Random is seeded from the place, rounded to
		// tenths of a degree, and from the epoch day, so each request for the same place and day
		// repeats the same figures.
		Random r = new Random(Math.round(lat * 10) * 7919L + Math.round(lng * 10) * 104729L + d.toEpochDay());
		double season = -Math.cos(2 * Math.PI * (d.getDayOfYear() - 20) / 365.0) * Math.signum(lat);
		int t = (int) Math.round(30 - 0.4 * Math.abs(lat) + season * Math.min(0.3 * Math.abs(lat), 12)) + r.nextInt(7) - 3;
		int max = t + 3 + r.nextInt(3), min = t - 3 - r.nextInt(3), kind = r.nextInt(5);
		if (kind >= 3 && max <= 2) kind = 5;
		return new int[] { max, min, kind, RAIN[kind] + 10 * r.nextInt(3) };
	}

	private static String forecast(boolean ja, double lat, double lng, boolean f) {
		String[] sky = ja ? SKY_JA : SKY_EN;
		// the place's local time, by its longitude
		ZonedDateTime now = ZonedDateTime.now(ZoneOffset.ofHours((int) Math.round(lng / 15)));
		StringBuilder p = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(ja ? "天気予報" : "Weather").append("</title></head><body><section class=\"hrchart\"><ul>");
		for (int i = 0; i < 8; i++) {
			ZonedDateTime at = now.plusHours(3 * i);
			int[] w = day(lat, lng, at.toLocalDate());
			double t = w[1] + (w[0] - w[1]) * (1 - Math.cos(2 * Math.PI * (at.getHour() - 4) / 24)) / 2;
			p.append("<li><div class=\"time\">").append(at.getHour()).append("</div><div class=\"temp\">").append(unit(t, f))
					.append("&#176;</div><div class=\"precipicn\"><span>").append(w[3]).append("%</span></div><div class=\"skytext\">")
					.append(sky[w[2]]).append("</div></li>");
		}
		p.append("</ul></section><section id=\"df\"><ul>");
		for (int i = 0; i < 10; i++) {
			LocalDate d = now.toLocalDate().plusDays(i);
			int[] w = day(lat, lng, d);
			String label = ja
					? WEEK_JA[d.getDayOfWeek().ordinal()] + " 天気予報は" + sky[w[2]] + " 最高気温 " + unit(w[0], f) + "&#176; 最低気温 " + unit(w[1], f) + "&#176;"
					: d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US) + " is " + sky[w[2]] + ". High of " + unit(w[0], f) + "&#176; and low of " + unit(w[1], f) + "&#176;";
			p.append("<li><a href=\"#\" aria-label=\"").append(label).append("\"><div class=\"dt\">").append(d.getMonthValue()).append('/').append(d.getDayOfMonth())
					.append("</div><img class=\"image skyimg\" alt=\"").append(sky[w[2]]).append("\"/><div class=\"precip\" title=\"")
					.append(ja ? "降水量" : "Precipitation").append("\"><span class=\"\">").append(w[3]).append("%</span></div></a></li>");
		}
		return p.append("</ul></section></body></html>").toString();
	}

	private static long unit(double c, boolean f) {
		return Math.round(f ? c * 9 / 5 + 32 : c);
	}

	/** address=: cities whose name holds the keyword (or starts it), any case; latlng=: the nearest city. */
	private static String geocode(Map<String, String> q) {
		boolean ja = "ja".equals(q.get("language"));
		List<String[]> hits = new ArrayList<>();
		if (q.containsKey("latlng")) {
			String[] ll = q.get("latlng").split(",");
			double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim()), best = Double.MAX_VALUE;
			for (String[] c : rows("cities.tsv")) {
				// Reverse lookup keeps only the single nearest city from cities.tsv, whereas the
				// Google Geocoding API returns several results, from street address up to country.
				// The longitude difference is wrapped to -180..180, so 179 against -179 gives (358
				// + 540) % 360 - 180 = -2.
				double dLng = ((lng - Double.parseDouble(c[8])) % 360 + 540) % 360 - 180;
				double dist = Math.pow(lat - Double.parseDouble(c[7]), 2) + Math.pow(dLng * Math.cos(Math.toRadians(lat)), 2);
				if (dist < best) {
					best = dist;
					hits.clear();
					hits.add(c);
				}
			}
		} else {
			// A search matches the keyword as a case-insensitive substring of the English or
			// Japanese name in cities.tsv, or matches a keyword that begins with a name. The
			// Google Geocoding API parses an address instead. A blank keyword finds nothing.
			String kw = q.getOrDefault("address", "").trim().toLowerCase(Locale.ROOT);
			for (String[] c : rows("cities.tsv")) {
				for (int i = 0; i < 2 && !kw.isEmpty(); i++) {
					String name = c[i].toLowerCase(Locale.ROOT);
					if (name.contains(kw) || kw.startsWith(name)) {
						hits.add(c);
						break;
					}
				}
			}
		}
		StringBuilder j = new StringBuilder("{\"results\":[");
		for (String[] c : hits) {
			String name = ja ? c[1] : c[0], region = ja ? c[3] : c[2], country = ja ? c[6] : c[5];
			j.append(j.length() > 12 ? "," : "").append("{\"formatted_address\":\"").append(String.join(", ", Arrays.stream(new String[] { name, region, country }).filter(s -> !s.isEmpty()).toArray(String[]::new)))
					.append("\",\"address_components\":[").append(component(name, name, "locality")).append(',')
					.append(component(region, region, "administrative_area_level_1")).append(',').append(component(country, c[4], "country"))
					.append("],\"geometry\":{\"location\":{\"lat\":").append(c[7]).append(",\"lng\":").append(c[8])
					.append("}},\"types\":[\"locality\",\"political\"]}");
		}
		// Status is only OK or ZERO_RESULTS; the real API can also answer with errors such as
		// REQUEST_DENIED or OVER_QUERY_LIMIT.
		return j.append("],\"status\":\"").append(hits.isEmpty() ? "ZERO_RESULTS" : "OK").append("\"}").toString();
	}

	private static String component(String longName, String shortName, String type) {
		return "{\"long_name\":\"" + longName + "\",\"short_name\":\"" + shortName + "\",\"types\":[\"" + type + "\",\"political\"]}";
	}

	/** The region server's lists, as compact XML (no text between tags). */
	private static String region(String op, Map<String, String> f) {
		List<String[]> rows = rows("regions.tsv");
		Map<String, String> names = new HashMap<>();
		for (String[] r : rows) names.put(r[0], r[2]);
		String r12 = f.get("region1") + "/" + f.get("region2");
		String kw = f.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>");
		for (String[] r : rows) {
			boolean place = r.length > 3;
			String item = "<list><id>" + r[0] + "</id><name>" + r[2] + "</name>" + (place ? "<code>" + r[3] + "</code>" : "");
			if (op.equals("load_region1_list.php") && !place && r[1].isEmpty()) {
				x.append(item).append("</list>");
			} else if (op.equals("load_region2_list.php") && !place && r[1].equals(f.get("region1"))) {
				boolean exist = false;
				for (String[] o : rows) exist |= o.length == 3 && o[1].equals(r[1] + "/" + r[0]);
				x.append(item).append("<exist>").append(exist).append("</exist></list>");
			} else if (op.equals("load_region3_list.php") && !place && r[1].equals(r12)) {
				x.append(item).append("</list>");
			} else if (op.equals("load_place_list.php") && place && r[1].equals(r12 + "/" + f.get("region3"))) {
				x.append(item).append("</list>");
			} else if (op.equals("search_place_list.php") && place && !kw.isEmpty() && r[2].toLowerCase(Locale.ROOT).contains(kw)) {
				String[] ids = r[1].split("/");
				x.append(item);
				for (int i = 0; i < 3; i++) {
					String n = names.get(ids[i]);
					x.append("<region").append(i + 1).append("_name>").append(n == null ? "" : n).append("</region").append(i + 1).append("_name>");
				}
				x.append("</list>");
			} else if (!op.matches("load_region[123]_list\\.php|load_place_list\\.php|search_place_list\\.php")) {
				return null;
			}
		}
		return x.append("</result>").toString();
	}
}
