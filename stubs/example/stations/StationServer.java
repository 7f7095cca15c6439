// Stand-in for the station directory service, logo host, status/tracker endpoints and ICY streams (local testing only).
package example.stations;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * start() loads the tab-separated stations only on its first call in a JVM; any later call is
 * ignored, even one naming another file. In that file a #status line sets the status text, and the
 * server then answers loopback HTTP on a thread pool. handle() dispatches by path: the station XML
 * filtered by cc and by an updateDate that sorts after lastUpdate, a 64-pixel square PNG coloured
 * from the image name's hash, the status text, a tracker that records each data parameter for
 * tracked(), and endless streams. A stream sends 8192 audio bytes every 250 ms. When the request
 * has Icy-MetaData: 1, each chunk is followed by a length byte and a numbered StreamTitle padded
 * to 16-byte blocks.
 */
public class StationServer {
	static final String[] COLUMNS = {"id", "name", "dial", "type", "status", "cc", "cn", "rn", "mail", "updateDate", "streaming1URL", "streaming1Type", "image"};
	static final int METAINT = 8192;

	private static HttpServer server;
	private static final List<Map<String, String>> stations = new ArrayList<Map<String, String>>();
	private static final List<String> tracked = new ArrayList<String>();
	private static String status = "1";

	public static synchronized void start(int port, String dataFile) {
		if (server != null) return;
		try {
			for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
				if (line.trim().isEmpty()) continue;
				String[] f = line.split("\t", -1);
				if (f[0].equals("#status")) { status = f.length > 1 ? f[1].trim() : ""; continue; }
				if (line.startsWith("#")) continue;
				Map<String, String> s = new HashMap<String, String>();
				for (int i = 0; i < COLUMNS.length; i++) s.put(COLUMNS[i], i < f.length ? f[i].trim() : "");
				stations.add(s);
			}
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", StationServer::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		} catch (IOException e) {
			throw new RuntimeException("StationServer failed to start: " + e, e);
		}
	}

	public static List<String> tracked() {
		synchronized (tracked) { return new ArrayList<String>(tracked); }
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port, args.length > 1 ? args[1] : "stubs/example/stations/stations.tsv");
		System.out.println("StationServer listening on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.equals("/servicio_radios/stations2.php")) {
				String last = q.get("lastUpdate");
				StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><stations>");
				for (Map<String, String> s : stations) {
					if (!s.get("cc").equals(q.get("cc"))) continue;
					if (last != null && !last.isEmpty() && s.get("updateDate").compareTo(last) <= 0) continue;
					sb.append("\n<station>");
					for (String c : COLUMNS) sb.append('<').append(c).append('>').append(xml(s.get(c))).append("</").append(c).append('>');
					sb.append("</station>");
				}
				send(ex, 200, "text/xml; charset=UTF-8", sb.append("\n</stations>").toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/logos/") && path.endsWith(".png") && find("image", path.substring(7, path.length() - 4)) != null) {
				BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
				Color c = new Color(path.substring(7, path.length() - 4).hashCode() & 0xFFFFFF);
				for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ImageIO.write(img, "png", bos);
				send(ex, 200, "image/png", bos.toByteArray());
			} else if (path.equals("/status/current_status.txt")) {
				send(ex, 200, "text/plain; charset=UTF-8", status.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/tracker.php")) {
				synchronized (tracked) { tracked.add(q.containsKey("data") ? q.get("data") : ""); }
				send(ex, 200, "text/plain; charset=UTF-8", "OK".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/stream/") && findStream(path) != null) {
				stream(ex, findStream(path).get("name"));
			} else {
				send(ex, 404, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><title>404 Not Found</title></head><body><h1>Not Found</h1></body></html>".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private static void stream(HttpExchange ex, String name) {
		boolean meta = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
		ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
		ex.getResponseHeaders().set("icy-name", name);
		if (meta) ex.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
		byte[] audio = new byte[METAINT];
		for (int i = 0; i < audio.length; i++) audio[i] = (byte) (i * 31);
		try {
			ex.sendResponseHeaders(200, 0);
			OutputStream out = ex.getResponseBody();
			for (int n = 1; ; n++) {
				out.write(audio);
				if (meta) {
					byte[] t = ("StreamTitle='" + name + " #" + n + "';").getBytes(StandardCharsets.UTF_8);
					int len = Math.min(255, (t.length + 15) / 16);
					byte[] block = new byte[1 + len * 16];
					block[0] = (byte) len;
					System.arraycopy(t, 0, block, 1, Math.min(t.length, len * 16));
					out.write(block);
				}
				out.flush();
				Thread.sleep(250);
			}
		} catch (IOException e) {
			// client went away
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static Map<String, String> find(String key, String value) {
		for (Map<String, String> s : stations) if (s.get(key).equals(value)) return s;
		return null;
	}

	// A stream exists only where the station's streaming1URL path is /stream/<its id>; others (e.g. /stream/broken) are 404.
	private static Map<String, String> findStream(String path) {
		for (Map<String, String> s : stations) {
			if (!path.equals("/stream/" + s.get("id"))) continue;
			try {
				if (path.equals(new URI(s.get("streaming1URL")).getPath())) return s;
			} catch (Exception e) {
				// ignore malformed URL
			}
		}
		return null;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null) return m;
		for (String p : raw.split("&")) {
			int i = p.indexOf('=');
			String k = i < 0 ? p : p.substring(0, i), v = i < 0 ? "" : p.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}
}
