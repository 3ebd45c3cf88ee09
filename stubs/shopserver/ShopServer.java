// The replacement of the shop's server written for this project: an HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver)
// that reads form or multipart requests, keeps sessions by the SGSESSION cookie and answers with the JSON envelope of SERVER.md.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ShopServer {

	private static final String COOKIE = "SGSESSION";

	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final Shop shop;
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	private ShopServer(HttpServer http, Shop shop) {
		this.http = http;
		this.shop = shop;
	}

	/** Starts the server on 127.0.0.1:port (0 = any free port) with the seed file, or stubs/data/seed.json when seedPath is null. */
	public static ShopServer start(int port, String seedPath) throws IOException {
		Path seed = Paths.get(seedPath == null ? "stubs/data/seed.json" : seedPath).toAbsolutePath();
		Shop shop;
		try {
			shop = new Shop(new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)), seed.getParent());
		} catch (org.json.JSONException e) {
			throw new IOException("bad seed " + seed + ": " + e.getMessage(), e);
		}
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ShopServer server = new ShopServer(http, shop);
		http.createContext("/", server::handle);
		http.setExecutor(server.pool);
		http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = 8080;
		String data = null;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--port")) {
				port = Integer.parseInt(args[i + 1]);
			} else if (args[i].equals("--data")) {
				data = args[i + 1];
			}
		}
		ShopServer s = start(port, data);
		System.out.println("[shopserver] listening on http://127.0.0.1:" + s.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = new HashMap<String, String>();
			form(ex.getRequestURI().getRawQuery(), params);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] file = null;
			if (type != null && type.toLowerCase().startsWith("multipart/form-data") && type.contains("boundary=")) {
				file = multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), params);
			} else {
				form(new String(body, StandardCharsets.UTF_8), params);
			}
			String token = cookie(ex);
			JSONObject reply;
			synchronized (shop) {
				JSONObject member = shop.member(token == null ? null : sessions.get(token));
				if (path.equals(Shop.HEAD_IMAGE)) {
					byte[] img = member == null ? null : shop.avatars.get(member.optString("id"));
					ex.getResponseHeaders().set("Content-Type", "image/png");
					send(ex, img == null ? 404 : 200, img == null ? new byte[0] : img);
					return;
				}
				if (path.equals("/sugou/front/member/logout")) {
					sessions.remove(token);
					ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
					reply = Shop.ok("已退出登录");
				} else {
					reply = shop.call(path, new Shop.Req(params, member, file));
				}
				if (path.equals("/sugou/front/member/login") && reply.optString("status").equals("success")) {
					token = new BigInteger(130, random).toString(32);
					sessions.put(token, reply.getJSONObject("data").optString("id"));
					ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/; HttpOnly");
				}
			}
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			send(ex, 200, Shop.err("服务器错误").toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String cookie(HttpExchange ex) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		for (int i = 0; headers != null && i < headers.size(); i++) {
			for (String part : headers.get(i).split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(COOKIE)) {
					return kv[1];
				}
			}
		}
		return null;
	}

	private static void form(String text, Map<String, String> params) throws IOException {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].length() > 0) {
				params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
	}

	/** Puts the text parts into params and returns the bytes of the part named "file" (or null). */
	private static byte[] multipart(byte[] body, String boundary, Map<String, String> params) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		byte[] file = null;
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int headStart = at + delim.length + 2;
			int next = indexOf(body, delim, headStart);
			int headEnd = indexOf(body, sep, headStart);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			int nameAt = head.indexOf("name=\"");
			String name = nameAt < 0 ? "" : head.substring(nameAt + 6, head.indexOf('"', nameAt + 6));
			byte[] value = new byte[Math.max(0, next - 2 - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, value, 0, value.length);
			if (name.equals("file")) {
				file = value;
			} else {
				params.put(name, new String(value, StandardCharsets.UTF_8));
			}
			at = next;
		}
		return file;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
