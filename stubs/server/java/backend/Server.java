// Stand-in for the app's backend server (the real one is not available): HTTP plumbing, request parsing, reply envelope.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {
	/** The whole store, loaded from the data file; tests may read or change it. */
	public static JsonObject data;
	/** The last SMS code issued per phone number (getValidateCode). */
	public static final Map<String, String> codes = new HashMap<String, String>();
	static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
	static HttpServer srv;
	static File dir;

	public static synchronized int start(int port) {
		if (srv != null) return srv.getAddress().getPort();
		String running = System.getProperty("zentenia.backend.port");
		if (running != null) return Integer.parseInt(running);
		try {
			load();
			srv = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			srv.createContext("/", new HttpHandler() {
				public void handle(HttpExchange x) throws IOException {
					serve(x);
				}
			});
			// One handler thread per exchange: a client that stalls its request holds up no other.
			srv.setExecutor(Executors.newCachedThreadPool());
			srv.start();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		int p = srv.getAddress().getPort();
		System.setProperty("zentenia.backend.port", "" + p);
		return p;
	}

	public static synchronized void stop() {
		if (srv != null) srv.stop(0);
		srv = null;
		System.clearProperty("zentenia.backend.port");
	}

	/** Reloads the starting data; tests call it before each job. */
	public static synchronized void reset() {
		try {
			load();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		codes.clear();
	}

	public static void main(String[] args) {
		int port = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("zentenia.port", "8360")));
		System.out.println("backend on http://127.0.0.1:" + port + "/");
	}

	/** Reads the data file; "{dN}" becomes the date N days from today, "files" are written to a temp dir served under /files/. */
	static void load() throws IOException {
		String text = new String(Files.readAllBytes(new File(System.getProperty("zentenia.data", "stubs/server/data.json")).toPath()), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("\\{d(-?\\d+)\\}").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) m.appendReplacement(sb, LocalDate.now().plusDays(Integer.parseInt(m.group(1))).toString());
		m.appendTail(sb);
		data = JsonParser.parseString(sb.toString()).getAsJsonObject();
		dir = Files.createTempDirectory("zentenia-files").toFile();
		for (Map.Entry<String, JsonElement> f : data.remove("files").getAsJsonObject().entrySet()) {
			String v = f.getValue().getAsString();
			Files.write(new File(dir, f.getKey()).toPath(), v.startsWith("base64:") ? Base64.getDecoder().decode(v.substring(7)) : v.getBytes(StandardCharsets.UTF_8));
		}
	}

	static void serve(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		String host = x.getRequestHeaders().getFirst("Host");
		byte[] body = read(x.getRequestBody());
		if (path.startsWith("/files/") || path.equals("/privacy.html")) {
			File f = new File(dir, path.substring(path.lastIndexOf('/') + 1));
			if (f.isFile()) send(x, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
			else send(x, 404, "text/plain", "not found".getBytes());
			return;
		}
		Api.H h = Api.R.get(path.substring(1));
		JsonObject env = new JsonObject();
		synchronized (Server.class) {
			try {
				if (h == null) throw new Api.Refuse("接口不存在");
				Object r = h.run(params(x, body));
				env.addProperty("replyCode", 0);
				env.addProperty("replyMsg", "成功");
				env.add("resultData", r == null ? new JsonObject() : (JsonElement) r);
			} catch (Exception e) {
				if (!(e instanceof Api.Refuse)) e.printStackTrace();
				env.addProperty("replyCode", e instanceof Api.Refuse ? 1 : 2);
				env.addProperty("replyMsg", e instanceof Api.Refuse ? e.getMessage() : "请求参数有误");
				env.add("resultData", new JsonObject());
			}
		}
		String base = "http://" + (host == null ? "127.0.0.1:" + srv.getAddress().getPort() : host) + "/";
		send(x, 200, "application/json;charset=UTF-8", G.toJson(env).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
	}

	static String type(String n) {
		String e = n.substring(n.lastIndexOf('.') + 1).toLowerCase();
		return e.equals("html") ? "text/html;charset=UTF-8" : e.equals("png") ? "image/png" : e.equals("jpg") ? "image/jpeg"
				: e.equals("pdf") ? "application/pdf" : e.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
	}

	static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		// No kept-alive connections: a client reusing one that the server has closed as idle fails.
		x.getResponseHeaders().set("Connection", "close");
		x.sendResponseHeaders(code, b.length);
		OutputStream o = x.getResponseBody();
		o.write(b);
		o.close();
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
		return o.toByteArray();
	}

	/** Query and body fields: form-urlencoded, multipart (file parts are saved and become their served URL) or a JSON object. */
	static Map<String, String> params(HttpExchange x, byte[] b) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		form(x.getRequestURI().getRawQuery(), p);
		String ct = x.getRequestHeaders().getFirst("Content-Type");
		ct = ct == null ? "" : ct;
		if (ct.startsWith("multipart/")) {
			multipart(b, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p);
		} else if (ct.contains("json")) {
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
				p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
		} else {
			form(new String(b, StandardCharsets.UTF_8), p);
		}
		return p;
	}

	static void form(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			String[] a = kv.split("=", 2);
			p.put(URLDecoder.decode(a[0], "UTF-8"), a.length > 1 ? URLDecoder.decode(a[1], "UTF-8") : "");
		}
	}

	static void multipart(byte[] b, String boundary, Map<String, String> p) throws IOException {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(b, sep, 0);
		while (i >= 0 && i + sep.length + 1 < b.length && b[i + sep.length] != '-') {
			int s = i + sep.length + 2, h = indexOf(b, "\r\n\r\n".getBytes(), s), e = h < 0 ? -1 : indexOf(b, sep, h);
			if (e < 0) break;
			String head = new String(b, s, h - s, StandardCharsets.UTF_8);
			byte[] v = Arrays.copyOfRange(b, h + 4, e - 2);
			String name = attr(head, "name"), fn = attr(head, "filename");
			p.put(name, fn == null ? new String(v, StandardCharsets.UTF_8) : save(fn, v));
			i = e;
		}
	}

	static String attr(String head, String k) {
		Matcher m = Pattern.compile("[; ]" + k + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] b, byte[] t, int from) {
		outer:
		for (int i = from; i <= b.length - t.length; i++) {
			for (int j = 0; j < t.length; j++) if (b[i + j] != t[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** Stores an uploaded file and returns the URL it is served at ("{base}" becomes the caller's host). */
	static String save(String fileName, byte[] v) throws IOException {
		int dot = fileName.lastIndexOf('.');
		String name = Api.nid() + (dot < 0 ? "" : fileName.substring(dot));
		Files.write(new File(dir, name).toPath(), v);
		return "{base}files/" + name;
	}
}
