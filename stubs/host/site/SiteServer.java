// Stand-in for the site's servers (www.site.example, app.example) and WeChat's OAuth and user-info API (api.weixin.qq.com),
// none of which can be had here: a small HTTPS server on 127.0.0.1:443 that works from its input and the data files in
// stubs/data. Its key is made by keytool in the build (target/site.jks); the JVM's hosts file and trust store point the app here.
package site;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SiteServer {
	/** BaseActivity's APP_KEY, with which the app signs its requests */
	public static String key = "YOUR_SIGN_KEY";
	static final File DATA = new File("stubs/data");
	/** the update that update/android.json and update/version.xml describe; sign is the MD5 of the APK unless set here */
	public static final Properties update = new Properties();
	/** each request's path and query with the answer's status and text, in the order they came */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private static HttpsServer server;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("site stand-in on https://127.0.0.1:443");
	}

	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		update.load(new InputStreamReader(new FileInputStream(new File(DATA, "update.properties")), StandardCharsets.UTF_8));
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("JKS");
		keyStore.load(new FileInputStream("target/site.jks"), password);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	static String md5(byte[] bytes) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	static String md5(String text) throws Exception {
		return md5(text.getBytes(StandardCharsets.UTF_8));
	}

	private static void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> q = new HashMap<String, String>();
		if (query != null)
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		String sign = q.getOrDefault("sign", "");
		JsonObject json = new JsonObject();
		if (path.equals("/api/get/")) {
			String action = q.getOrDefault("action", "");
			if (action.equals("GetMobileList")) {
				if (sign.equals(md5(q.get("timestamp") + q.get("u") + key))) {
					StringBuilder list = new StringBuilder();
					for (String line : Files.readAllLines(new File(DATA, "numbers.txt").toPath())) {
						String[] item = line.split(",");
						list.append(list.length() == 0 ? "" : ",").append("{\"id\":" + item[0] + ",\"number\":\"" + item[1] + "\"}");
					}
					String orders = "{\"orderid\":\"" + md5(q.get("u") + q.get("timestamp")).substring(0, 12) + "\",\"list\":[" + list + "]}";
					json.addProperty("rlt", "OK");
					json.addProperty("list", Base64.getEncoder().encodeToString(orders.getBytes(StandardCharsets.UTF_8)));
				} else
					json.addProperty("rlt", "签名错误");
			} else if (action.equals("ImportNotify") || action.equals("ShareNotify")) {
				String signed = action.equals("ImportNotify") ? q.get("msg") + q.get("o") : q.get("url") + q.get("to");
				json.addProperty("rlt", sign.equals(md5(signed + key)) ? "OK" : "签名错误");
			} else if (action.equals("GetJumpUrl")) {
				json.addProperty("url", "https://www.site.example/order/detail.html?id=" + q.get("parentorderid"));
				json.addProperty("title", "订单详情");
			} else {
				send(exchange, 404, new byte[0]);
				return;
			}
			send(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/api/image/")) {
			send(exchange, 200, upload(exchange, sign).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/update/android.json")) {
			json.addProperty("versionCode", update.getProperty("versionCode"));
			json.addProperty("versionName", update.getProperty("versionName"));
			json.addProperty("downurl", update.getProperty("downurl"));
			json.addProperty("autoup", update.getProperty("autoup"));
			json.addProperty("title", update.getProperty("title"));
			json.addProperty("text", update.getProperty("text"));
			json.addProperty("sign", update.getProperty("sign", md5(Files.readAllBytes(new File(DATA, "update/app.apk").toPath()))));
			send(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/update/version.xml")) {
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><info><version>" + update.getProperty("versionCode") + "</version><url>"
					+ update.getProperty("downurl") + "</url><doc1>" + update.getProperty("text") + "</doc1></info>";
			send(exchange, 200, xml.getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/sns/")) {
			send(exchange, 200, wechat(path, q).toString().getBytes(StandardCharsets.UTF_8));
		} else {
			File file = new File(DATA, path);
			boolean served = (path.startsWith("/update/") || path.startsWith("/files/")) && !path.contains("..") && file.isFile();
			send(exchange, served ? 200 : 404, served ? Files.readAllBytes(file.toPath()) : new byte[0]);
		}
	}

	/** stores the multipart part "attachment" when sign = MD5(size + uid of the cookie + key), and answers its id */
	private static String upload(HttpExchange exchange, String sign) throws Exception {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		for (String part : body.split(boundary)) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.substring(0, head).contains("name=\"attachment\""))
				continue;
			byte[] image = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			String uid = cookie != null && cookie.matches("(.*; *)?uid=[^;]*(;.*)?") ? cookie.replaceAll("(.*; *)?uid=([^;]*)(;.*)?", "$2") : "";
			if (!sign.equals(md5(image.length + uid + key)))
				return "签名错误";
			String id = "img_" + md5(image).substring(0, 12);
			File dir = new File("target/site-uploads");
			dir.mkdirs();
			Files.write(new File(dir, id + ".jpg").toPath(), image);
			return id;
		}
		return "缺少图片";
	}

	/** WeChat: a code of users.json gives a token, the token that user's info */
	private static JsonObject wechat(String path, Map<String, String> q) throws Exception {
		JsonObject users = JsonParser.parseString(new String(Files.readAllBytes(new File(DATA, "users.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		String code = path.equals("/sns/oauth2/access_token") ? q.get("code") : q.getOrDefault("access_token", "").replaceFirst("^token-", "");
		JsonObject answer = new JsonObject();
		// A code can be exchanged any number of times here, unlike WeChat, where an OAuth code is
		// valid for one use only.
		if (code == null || !users.has(code)) {
			answer.addProperty("errcode", 40029);
			answer.addProperty("errmsg", "invalid code");
			return answer;
		}
		JsonObject user = users.getAsJsonObject(code);
		// Any /sns/ path other than the token one returns the stored user for the token and
		// ignores the openid parameter, unlike WeChat's sns/userinfo, which takes both
		// access_token and openid.
		if (!path.equals("/sns/oauth2/access_token"))
			return user;
		// The token never expires, and the answer holds only access_token and openid, unlike
		// WeChat, whose answer also has expires_in, refresh_token and scope.
		answer.addProperty("access_token", "token-" + code);
		answer.addProperty("openid", user.get("openid").getAsString());
		return answer;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws java.io.IOException {
		requests.add(exchange.getRequestURI() + " -> " + status + " " + (exchange.getRequestURI().getPath().startsWith("/files/") ? "" : new String(body, StandardCharsets.UTF_8)));
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
