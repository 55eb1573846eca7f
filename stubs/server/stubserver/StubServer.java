// Server replacement: stands in for the app's PHP JSON API, its web pages, images and the weather service.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Start: java -cp <classes> stubserver.StubServer <port> [seedfile]. Point the app at it with the
 * system properties automaster.url_base = base() and automaster.url_weather = weatherUrl().
 */
public class StubServer {
	public static final String DEFAULT_SEED = "stubs/server/seed.json";
	static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Pattern SIZE = Pattern.compile("_(\\d{1,4})x(\\d{1,4})\\.[a-z]+$");

	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store;
	private final File uploads;
	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

	/** One request: normalised path, parameters (query and form parts), uploaded files, session. */
	static class Req {
		String path;
		String prefix = "";
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		String sid;
		String setSid;

		String get(String key) {
			return p.get(key);
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: StubServer <port> [seedfile]");
			System.exit(2);
		}
		StubServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DEFAULT_SEED);
		System.out.println("Stub server on 127.0.0.1:" + s.getPort());
		System.out.println("  -Dautomaster.url_base=" + s.base());
		System.out.println("  -Dautomaster.url_weather=" + s.weatherUrl());
	}

	public static StubServer start(int port) throws IOException {
		return start(port, DEFAULT_SEED);
	}

	/** Starts on 127.0.0.1; port 0 picks a free port. */
	public static StubServer start(int port, String seedFile) throws IOException {
		byte[] seed = readAll(new FileInputStream(seedFile));
		@SuppressWarnings("unchecked")
		Map<String, Object> data = (Map<String, Object>) Json.parse(new String(seed, UTF8));
		return new StubServer(port, data);
	}

	private StubServer(int port, Map<String, Object> seed) throws IOException {
		File dir = File.createTempFile("stubserver-uploads", "");
		dir.delete();
		dir.mkdirs();
		uploads = dir;
		store = new Store(seed, uploads);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (Exception e) {
					e.printStackTrace();
					send(ex, 500, "text/plain", e.toString().getBytes(UTF8), null);
				}
			}
		});
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The value for automaster.url_base (Constants.URL_BASE). */
	public String base() {
		return "http://127.0.0.1:" + getPort() + "/index.php/api";
	}

	/** The value for automaster.url_weather (Constants.URL_GET_WEATHER). */
	public String weatherUrl() {
		return "http://127.0.0.1:" + getPort() + "/weather/get.php";
	}

	/** The last SMS code issued for a phone (register or reset), or null. */
	public String lastSmsCode(String phone) {
		synchronized (store) {
			return store.lastSms.get(phone);
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	private void serve(HttpExchange ex) throws IOException {
		Req r = new Req();
		String path = ex.getRequestURI().getPath();
		for (String pre : new String[] { "/index.php", "/api" }) {
			if (path.startsWith(pre + "/")) {
				r.prefix += pre;
				path = path.substring(pre.length());
			}
		}
		r.path = path;
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null) host = "127.0.0.1:" + getPort();

		if (path.startsWith("/img/")) {
			send(ex, 200, "image/png", image(path.substring(5)), null);
			return;
		}
		if (path.startsWith("/uploads/")) {
			String name = path.substring(9);
			File f = new File(uploads, name);
			if (name.matches("[A-Za-z0-9_]+\\.[a-z]+") && f.isFile()) {
				send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", readAll(new FileInputStream(f)), null);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(UTF8), null);
			}
			return;
		}

		query(ex.getRequestURI().getRawQuery(), r.p);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find()) multipart(body, m.group(1), r);
		} else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			query(new String(body, UTF8), r.p);
		}
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			Matcher m = Pattern.compile("PHPSESSID=([^;\\s]+)").matcher(cookie);
			if (m.find()) r.sid = m.group(1);
		}

		Object out;
		synchronized (store) {
			out = store.route(r);
		}
		if (out == null) {
			send(ex, 404, "text/plain", "not found".getBytes(UTF8), null);
		} else if (out instanceof String) {
			send(ex, 200, "text/html; charset=utf-8", ((String) out).replace("$H", host).getBytes(UTF8), null);
		} else {
			String json = Json.write(out).replace("$H", host);
			send(ex, 200, "application/json; charset=utf-8", json.getBytes(UTF8), r.setSid);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body, String sid) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (sid != null) ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; path=/");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static void query(String q, Map<String, String> into) {
		if (q == null || q.isEmpty()) return;
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Parses a multipart/form-data body: text parts into parameters, file parts into files. */
	private static void multipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(UTF8);
		byte[] blank = "\r\n\r\n".getBytes(UTF8);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
			start += 2;
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int hEnd = indexOf(body, blank, start);
			if (hEnd >= 0 && hEnd < next) {
				String headers = new String(body, start, hEnd - start, UTF8);
				byte[] content = Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, next - 2));
				Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(headers);
				if (name.find()) {
					if (headers.matches("(?s).*;\\s*filename=.*")) r.files.put(name.group(1), content);
					else r.p.put(name.group(1), new String(content, UTF8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
			return bo.toByteArray();
		} finally {
			in.close();
		}
	}

	/** A solid-colour PNG for any image name; "_WxH" before the extension sets its size. */
	private byte[] image(String name) throws IOException {
		byte[] png = images.get(name);
		if (png == null) {
			int w = 160, h = 120;
			Matcher m = SIZE.matcher(name);
			if (m.find()) {
				w = Math.max(1, Integer.parseInt(m.group(1)));
				h = Math.max(1, Integer.parseInt(m.group(2)));
			}
			int c = name.hashCode();
			png = png(w, h, (90 + (c & 0x7f)) << 16 | (90 + (c >> 7 & 0x7f)) << 8 | (90 + (c >> 14 & 0x7f)));
			images.put(name, png);
		}
		return png;
	}

	private static byte[] png(int w, int h, int rgb) throws IOException {
		byte[] row = new byte[1 + w * 3];
		for (int x = 0; x < w; x++) {
			row[1 + x * 3] = (byte) (rgb >> 16);
			row[2 + x * 3] = (byte) (rgb >> 8);
			row[3 + x * 3] = (byte) rgb;
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream dz = new DeflaterOutputStream(z);
		for (int y = 0; y < h; y++) dz.write(row);
		dz.close();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bo);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(w);
		d.writeInt(h);
		d.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return bo.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(UTF8);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}
}
