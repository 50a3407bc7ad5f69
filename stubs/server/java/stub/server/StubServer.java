/*
 * Stand-in for the company's servers (OA, wallet, login, upload and chat hosts), which can't be had here.
 * One in-process program: HTTP on 127.0.0.1:80 and HTTPS on :443 (certificate target/stub-tls.p12 made by
 * android.sh); stubs/server/hosts points the code's host names at this machine. State lives in memory,
 * seeded from stubs/server/data.json. OaServer and ChatServer register the methods that the app calls.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	/** What a registered method does with a request: returns a String, a JsonElement or a byte[] to send. */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	public static final Gson GSON = new Gson();
	/** The loopback address to listen on; the hosts file that the JVM reads points the code's host names at it. */
	public static final String ADDRESS = System.getProperty("stub.addr", "127.0.0.1");
	private static StubServer running;

	/** The state, seeded from data.json. Handlers read and change it (synchronize on it). */
	public final JsonObject data;
	/** One line per request, and what the handlers choose to log (codes sent, unknown methods). */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	private StubServer(JsonObject data) {
		this.data = data;
	}

	/** Starts the stand-in with fresh state from data.json (stops a running one first). */
	public static synchronized StubServer start() throws Exception {
		if (running != null) {
			running.stop();
		}
		String file = System.getProperty("stub.data", "stubs/server/data.json");
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
		StubServer s = new StubServer(data);
		OaServer.register(s);
		ChatServer.register(s);
		s.listen();
		running = s;
		return s;
	}

	public static StubServer get() {
		return running;
	}

	/**
	 * Registers a handler. path is the URL path ("/platform/app/login/appLoginAct.do"); method is the
	 * value of the "method" parameter, or null for a path that takes no method.
	 */
	public void on(String path, String method, Handler h) {
		routes.put(method == null ? path : path + "?" + method, h);
	}

	public void log(String line) {
		log.add(line);
		System.out.println("[stub] " + line);
	}

	private void listen() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(ADDRESS, Integer.getInteger("stub.http", 80)), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(ADDRESS, Integer.getInteger("stub.https", 443)), 50);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.tls", "target/stub-tls.p12"))) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", this::serve);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			servers.add(server);
		}
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		servers.clear();
		ChatServer.stop(this);
		if (running == this) {
			running = null;
		}
	}

	private void serve(HttpExchange ex) {
		try {
			Req req = new Req(ex);
			Handler h = routes.get(req.path + "?" + req.method);
			if (h == null) {
				h = routes.get(req.path);
			}
			log(ex.getRequestMethod() + " " + req.host + req.path + (req.method == null ? "" : "?method=" + req.method)
					+ (req.json.size() > 0 ? " " + req.json : ""));
			Object out;
			if (h == null) {
				log("unknown method " + req.host + req.path + " " + req.method);
				out = Req.code("0", "unknown method");
			} else {
				out = h.handle(req);
			}
			byte[] body = out instanceof byte[] ? (byte[]) out : String.valueOf(out).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? req.contentType : "text/html;charset=UTF-8");
			ex.sendResponseHeaders(out == null ? 404 : 200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server on 127.0.0.1:80 and :443; Ctrl-C ends it");
	}

	/** One request: its host, path, "method", plain parameters, the decrypted DES payload, uploaded files. */
	public static class Req {
		public final String host, path, method;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		/** The DES payload (OAInterEncryptPara with APP_CODE, encryptPara with WALLET_DES_KEY), or plain parameters as JSON. */
		public final JsonObject json;
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public final Map<String, String> fileNames = new LinkedHashMap<String, String>();
		/** Every uploaded file of a name, in the order sent: a form may send several files under one name. */
		public final Map<String, List<byte[]>> fileLists = new LinkedHashMap<String, List<byte[]>>();
		/** The raw request body (the chat dispatch call posts plain JSON). */
		public final byte[] body;
		public final HttpExchange exchange;
		/** Content type for a byte[] answer. */
		public String contentType = "application/octet-stream";

		Req(HttpExchange ex) throws Exception {
			exchange = ex;
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceAll(":\\d+$", "");
			path = ex.getRequestURI().getPath();
			body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			Charset cs = ct != null && ct.toUpperCase().contains("GBK") ? Charset.forName("GBK") : StandardCharsets.UTF_8;
			parse(ex.getRequestURI().getRawQuery(), cs);
			if (ct != null && ct.startsWith("multipart/")) {
				multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), cs);
			} else if (body.length > 0) {
				parse(new String(body, StandardCharsets.ISO_8859_1), cs);
			}
			method = params.get("method");
			// a body that the app writes without URL-encoding turns Base64's '+' into ' '
			String enc = params.containsKey("OAInterEncryptPara") ? params.get("OAInterEncryptPara").replace(' ', '+') : null;
			String wallet = params.containsKey("encryptPara") ? params.get("encryptPara").replace(' ', '+') : null;
			JsonObject j = new JsonObject();
			if (enc != null) {
				j = parseObject(Des.decrypt(enc, Des.APP_CODE));
			} else if (wallet != null) {
				try {
					j = parseObject(Des.decrypt(wallet, Des.WALLET_DES_KEY));
				} catch (Exception e) {
					// the company rules send encryptPara with APP_CODE
					j = parseObject(Des.decrypt(wallet, Des.APP_CODE));
				}
			}
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (!j.has(e.getKey())) {
					j.addProperty(e.getKey(), e.getValue());
				}
			}
			// the app's RSA parameters (names ending in Rsa, loginPwd) are read as plain text
			for (String k : new ArrayList<String>(j.keySet())) {
				if ((k.endsWith("Rsa") || k.equals("loginPwd")) && j.get(k).isJsonPrimitive()) {
					j.addProperty(k, Rsa.decrypt(j.get(k).getAsString()));
				}
			}
			json = j;
		}

		private static JsonObject parseObject(String s) {
			JsonElement e = JsonParser.parseString(s);
			JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			if (e.isJsonArray()) {
				// Gson of a List<NameValuePair>: [{"name": .., "value": ..}]
				for (JsonElement pair : e.getAsJsonArray()) {
					if (pair.isJsonObject() && pair.getAsJsonObject().has("name")) {
						o.add(pair.getAsJsonObject().get("name").getAsString(), pair.getAsJsonObject().get("value"));
					}
				}
			}
			return o;
		}

		/** A parameter from the DES payload or the plain form, "" when absent. */
		public String get(String name) {
			JsonElement e = json.get(name);
			return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}

		private void parse(String q, Charset cs) throws Exception {
			if (q == null || q.isEmpty()) {
				return;
			}
			for (String pair : q.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				String v = i < 0 ? "" : pair.substring(i + 1);
				params.put(URLDecoder.decode(k, cs.name()), URLDecoder.decode(v, cs.name()));
			}
		}

		private void multipart(byte[] body, String boundary, Charset cs) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String head = part.substring(0, split);
				String value = part.substring(split + 4);
				if (value.endsWith("\r\n")) {
					value = value.substring(0, value.length() - 2);
				}
				String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
				if (head.contains("filename=")) {
					files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
					fileLists.computeIfAbsent(name, k -> new ArrayList<byte[]>()).add(files.get(name));
					fileNames.put(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
				} else {
					params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), cs));
				}
			}
		}

		/** {"code": code, "message": message} */
		public static JsonObject code(String code, String message) {
			JsonObject o = new JsonObject();
			o.addProperty("code", code);
			o.addProperty("message", message);
			return o;
		}

		/** code "1" with the given data. */
		public static JsonObject ok(JsonElement data) {
			JsonObject o = code("1", "成功");
			if (data != null) {
				o.add("data", data);
			}
			return o;
		}

		/** The answer wrapped as the app's OA protocol has it: {"OAInterEncrypt": DES(json, APP_CODE)}. */
		public static String encrypted(JsonElement answer) throws Exception {
			JsonObject o = new JsonObject();
			o.addProperty("OAInterEncrypt", Des.encrypt(answer.toString(), Des.APP_CODE));
			return o.toString();
		}

		/** The wallet's form: {"appencrypt": DES(json, WALLET_DES_KEY)}. */
		public static String walletEncrypted(JsonElement answer) throws Exception {
			JsonObject o = new JsonObject();
			o.addProperty("appencrypt", Des.encrypt(answer.toString(), Des.WALLET_DES_KEY));
			return o.toString();
		}

		static byte[] readAll(InputStream in) throws Exception {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}
}
