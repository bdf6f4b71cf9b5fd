// Stand-in for the music site the app's URLs name (m.raag.fm), which can't be reached here: a
// small HTTP server on 127.0.0.1:80 that serves search.php, artist.php, album.php and play.php
// from catalog.txt beside this folder, in the page shapes the app's parsers read. The hosts file
// in stubs/ (-Djdk.net.hosts.file) points the site's name at this machine.
package stubsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SiteServer {
	/** Albums on one page of artist.php. */
	static final int PAGE_SIZE = 2;
	/** One silent MPEG-1 Layer III frame (128 kbit/s, 44.1 kHz) is this long; play.php sends 40. */
	static final int FRAME = 417;

	/** While set, every request waits for it (up to 10 s), so a test can cancel one in flight. */
	public static volatile CountDownLatch hold;

	private static HttpServer server;
	private static final List<String[]> catalog = new ArrayList<>();

	/** Starts the one server of this JVM; a second call, or one from another class loader, keeps it. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		for (String line : Files.readAllLines(Paths.get("stubs/site/catalog.txt"))) {
			if (!line.startsWith("#") && !line.isEmpty()) {
				catalog.add(line.split("\\|"));
			}
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException alreadyServing) {
			return;
		}
		server.createContext("/", SiteServer::handle);
		server.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			CountDownLatch latch = hold;
			if (latch != null) {
				latch.await(10, TimeUnit.SECONDS);
			}
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				int eq = pair.indexOf('=');
				query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
			}
			byte[] body = page(exchange.getRequestURI().getPath(), query);
			boolean audio = exchange.getRequestURI().getPath().equals("/play.php");
			exchange.getResponseHeaders().set("Content-Type", audio ? "audio/mpeg" : "text/html; charset=utf-8");
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			exchange.close();
		}
	}

	private static byte[] page(String path, Map<String, String> query) {
		StringBuilder html = new StringBuilder("<html><body>\n");
		switch (path) {
			case "/search.php":
				String search = query.getOrDefault("search_string", "").toLowerCase();
				String type = query.getOrDefault("search_type", "");
				if (type.equals("singer")) {
					for (String[] artist : rows("artist")) {
						if (artist[2].toLowerCase().contains(search)) {
							html.append("<a href=\"/artist-").append(artist[1]).append('-').append(link(artist[2]))
									.append("\">").append(artist[2]).append("</a><br>\n");
						}
					}
					break;
				}
				html.append("<table>\n<tr><th>Name</th><th class=\"rating\">Rating</th></tr>\n");
				for (String[] row : rows(type.equals("song") ? "track" : "album")) {
					if (row[3].toLowerCase().contains(search)) {
						String[] album = type.equals("song") ? find("album", row[2]) : row;
						html.append("<tr><td><a href=\"").append(albumLink(album)).append("\">")
								.append(type.equals("song") ? "<b>" + row[3] + "</b>" : row[3]).append("</a></td><td>5</td></tr>\n");
					}
				}
				html.append("</table>\n");
				break;
			case "/artist.php":
				html.append("<div class=\"ads-iframe\"></div>\n");
				int first = (Integer.parseInt(query.getOrDefault("pno", "1")) - 1) * PAGE_SIZE;
				List<String[]> albums = new ArrayList<>();
				for (String[] album : rows("album")) {
					if (album[2].equals(query.get("singerid"))) {
						albums.add(album);
					}
				}
				for (String[] album : albums.subList(Math.min(first, albums.size()), Math.min(first + PAGE_SIZE, albums.size()))) {
					// Each album is linked twice, its cover and its name; one marked nocover by its name alone.
					if (album.length < 5) {
						html.append("<a href=\"").append(albumLink(album)).append("\"><img alt=\"cover\"></a> ");
					}
					html.append("<a href=\"").append(albumLink(album)).append("\">").append(album[3]).append("</a><br>\n");
				}
				break;
			case "/album.php":
				for (String[] track : rows("track")) {
					if (track[2].equals(query.get("albumid"))) {
						html.append("<a href=play.php?song=").append(track[1]).append("&album=").append(track[2]).append('>')
								.append(track[3]).append("</a><br>\n");
					}
				}
				break;
			case "/play.php":
				if (find("track", query.get("song")) == null) {
					return null;
				}
				byte[] audio = new byte[40 * FRAME];
				for (int frame = 0; frame < audio.length; frame += FRAME) {
					audio[frame] = (byte) 0xFF;
					audio[frame + 1] = (byte) 0xFB;
					audio[frame + 2] = (byte) 0x90;
					audio[frame + 3] = (byte) 0x64;
				}
				return audio;
			default:
				return null;
		}
		return html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** /songs-ALBUMID-Album_Name-Artist_Name, as the site links an album. */
	private static String albumLink(String[] album) {
		return "/songs-" + album[1] + "-" + link(album[3]) + "-" + link(find("artist", album[2])[2]);
	}

	private static String link(String name) {
		return name.replace(' ', '_');
	}

	private static List<String[]> rows(String kind) {
		List<String[]> found = new ArrayList<>();
		for (String[] row : catalog) {
			if (row[0].equals(kind)) {
				found.add(row);
			}
		}
		return found;
	}

	private static String[] find(String kind, String id) {
		for (String[] row : rows(kind)) {
			if (row[1].equals(id)) {
				return row;
			}
		}
		return null;
	}
}
