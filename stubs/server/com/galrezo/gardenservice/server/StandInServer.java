/*
 * Stand-in for the garden-service backend (the server the app reaches through WebServiceManager),
 * which can't be had. Plain JDK HTTP server on 127.0.0.1: one handler per path, each working on the
 * in-memory tables of Data, answering the envelope {code, result, errorMsg} the app's Result reads.
 * It serves the files it names (pictures kept beside the seed file under pic/, the advertisements' pages
 * under page/, packages under apk/, uploads under upload/): such a path goes out in an answer as a URL of the address the request came
 * to (its Host header), and a request's URL of it comes back in as the path.
 * Start alone: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=com.galrezo.gardenservice.server.StandInServer [-Dgardenservice.port=8080]
 *   [-Dgardenservice.seed=stubs/server/seed.txt]
 */
package com.galrezo.gardenservice.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInServer {
	public static final int DEFAULT_PORT = 8080;
	public static final String DEFAULT_SEED = "stubs/server/seed.txt";

	/** Answers one path; what it returns becomes the envelope's result. */
	public interface Handler {
		Object handle(Request request) throws Fail;
	}

	/** An answer with a nonzero code. */
	public static class Fail extends Exception {
		final int code;
		/** A result sent along with the failure, for a client that reads it whatever the code. */
		Object result;

		public Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** The parameters of one call (query string and urlencoded form together). */
	public class Request {
		final Map<String, String> params;
		/** The file parts of a multipart upload by part name; params holds their file names. */
		public final Map<String, byte[]> files = new HashMap<>();

		Request(Map<String, String> params) {
			this.params = params;
		}

		public String get(String name) {
			return params.get(name);
		}

		/** A parameter that must be present and not empty, else -501. */
		public String need(String name) throws Fail {
			String v = params.get(name);
			if (v == null || v.trim().isEmpty()) {
				throw new Fail(-501, "参数错误: " + name);
			}
			return v.trim();
		}

		/** The user row that uid and token name; a missing or stale token answers -403. */
		public Map<String, Object> user() throws Fail {
			Map<String, Object> user = data.find("user", "uid", get("uid"));
			if (user == null || user.get("token") == null || !user.get("token").equals(get("token"))) {
				throw new Fail(-403, "token失效");
			}
			return user;
		}
	}

	public final Data data;
	private final Map<String, Handler> handlers = new HashMap<>();
	/** Paths answered with the handler's result itself, not the envelope. */
	private final java.util.Set<String> raw = new java.util.HashSet<>();
	/** Directories whose requests a plain JDK handler answers itself. */
	private final Map<String, HttpHandler> rawDirs = new HashMap<>();
	private final Gson gson = new Gson();
	/** The seed file's directory, which holds the files under pic/, page/ and apk/. */
	private final File files;
	private HttpServer http;

	public StandInServer(File seed) throws Exception {
		data = new Data(seed);
		files = seed.getAbsoluteFile().getParentFile();
		raw("pic/", ex -> send(ex, "image/png", file(ex.getRequestURI().getPath().substring(1))));
		raw("page/", ex -> send(ex, "text/html; charset=UTF-8", file(ex.getRequestURI().getPath().substring(1))));
		Accounts.register(this);
		Houses.register(this);
		Personal.register(this);
		Wallet.register(this);
		Orders.register(this);
		Services.register(this);
		Packages.register(this);
		Chats.register(this);
		Repairs.register(this);
		Home.register(this);
	}

	public void on(String path, Handler handler) {
		handlers.put(path, handler);
	}

	/** A path whose answer is the handler's result as plain JSON (a failure answers {"error": message}). */
	public void rawOn(String path, Handler handler) {
		on(path, handler);
		raw.add(path);
	}

	/** A top directory (a path ending in '/') whose requests a plain JDK handler answers itself, with no envelope. */
	public void raw(String dir, HttpHandler handler) {
		rawDirs.put(dir, handler);
	}

	/** Listens on 127.0.0.1:port (0 takes a free port) and returns the port. */
	public int start(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) throws java.io.IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			HttpHandler direct = rawDirs.get(path.substring(0, path.indexOf('/') + 1));
			if (direct != null) {
				direct.handle(ex);
				return;
			}
			Handler h = handlers.get(path);
			if (h == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			Map<String, String> params = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
			}
			Request request = new Request(params);
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(readAll(ex.getRequestBody()), "--" + type.substring(type.indexOf("boundary=") + 9), request);
			}
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			params.replaceAll((k, v) -> v.replace(base, ""));
			Map<String, Object> envelope = new LinkedHashMap<>();
			try {
				Object result;
				synchronized (data) {
					result = h.handle(request);
				}
				envelope.put("code", 0);
				envelope.put("result", result);
				envelope.put("errorMsg", "成功");
			} catch (Fail f) {
				envelope.put("code", f.code);
				envelope.put("result", f.result);
				envelope.put("errorMsg", f.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				envelope.put("code", -500);
				envelope.put("errorMsg", "服务器错误: " + e);
			}
			Object answer = envelope;
			if (raw.contains(ex.getRequestURI().getPath().substring(1))) {
				answer = envelope.containsKey("result") ? envelope.get("result") : Data.row("error", envelope.get("errorMsg"));
			}
			byte[] body = gson.toJson(local(gson.toJsonTree(answer), base)).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} finally {
			ex.close();
		}
	}

	/** The paths of files this server serves, in an answer, as URLs under base. */
	private JsonElement local(JsonElement e, String base) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> member : e.getAsJsonObject().entrySet()) {
				member.setValue(local(member.getValue(), base));
			}
		} else if (e.isJsonArray()) {
			JsonArray array = e.getAsJsonArray();
			for (int i = 0; i < array.size(); i++) {
				array.set(i, local(array.get(i), base));
			}
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()
				&& rawDirs.containsKey(e.getAsString().substring(0, e.getAsString().indexOf('/') + 1))) {
			return new JsonPrimitive(base + e.getAsString());
		}
		return e;
	}

	/** Answers the bytes as the content type, 404 if there are none. */
	static void send(HttpExchange ex, String type, byte[] body) throws java.io.IOException {
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.getResponseBody().close();
	}

	/** The bytes of a file kept beside the seed file (a path such as pic/adv1.png), else null. */
	byte[] file(String path) throws java.io.IOException {
		File f = new File(files, path);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	private static void parse(String text, Map<String, String> into) throws java.io.IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Text parts go to params; a file part's bytes to files, its file name to params. */
	private static void parseMultipart(byte[] body, String boundary, Request into) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
			if (head < 0 || !name.find() || name.start() > head) {
				continue;
			}
			String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
			if (name.group(3) == null) {
				into.params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			} else {
				into.params.put(name.group(1), name.group(3));
				into.files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Port and seed file: arguments [port] [seed], else properties gardenservice.port and gardenservice.seed. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("gardenservice.port", DEFAULT_PORT);
		String seed = args.length > 1 ? args[1] : System.getProperty("gardenservice.seed", DEFAULT_SEED);
		StandInServer server = new StandInServer(new File(seed));
		System.out.println("Stand-in backend on http://127.0.0.1:" + server.start(port) + "/");
		Thread.currentThread().join();
	}
}
