// Stand-in for a hotspot's captive-portal gateway, on loopback only, for the auto-login tests.
// It keeps one account and whether that account has logged in. Plain http on 127.0.0.1:80
// answers the online check (robots.txt), the WISPr page and TT-Free's portal; https on a free
// port answers the WISPr login. Host names reach it through the hosts file in surefire's argLine,
// and its key is the trust store given there.
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GatewayStandIn implements HttpHandler {
	private final String username;
	private final String password;
	private final boolean unsafe;
	private volatile boolean loggedIn;
	private HttpServer http;
	private HttpsServer https;

	/** unsafe: the WISPr page names an http login URL instead of its https one. */
	public GatewayStandIn(String username, String password, boolean unsafe) {
		this.username = username;
		this.password = password;
		this.unsafe = unsafe;
	}

	public void start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", this);
		http.start();
		String store = System.getProperty("javax.net.ssl.trustStore");
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keyStore.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", this);
		https.start();
	}

	public void stop() {
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public String loginUrl() {
		return unsafe ? "http://www.microsoft.com/login"
				: "https://localhost:" + https.getAddress().getPort() + "/login";
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/robots.txt") && !loggedIn) {
			exchange.getResponseHeaders().set("Location", "http://www.microsoft.com/");
			reply(exchange, 302, "");
		} else if (path.equals("/robots.txt")) {
			reply(exchange, 200, "# robots.txt for www.microsoft.com\nUser-agent: *\n");
		} else if (path.equals("/login")) {
			Map<String, String> form = form(exchange);
			boolean match = username.equals(form.get("UserName")) && password.equals(form.get("Password"));
			loggedIn |= match;
			reply(exchange, 200, "<AuthenticationReply><MessageType>120</MessageType><ResponseCode>"
					+ (match ? "50" : "100") + "</ResponseCode></AuthenticationReply>");
		} else if (path.equals("/cgi-bin/login.cgi")) {
			boolean match = username.equals(form(exchange).get("username"));
			loggedIn |= match;
			reply(exchange, 200, match ? "<html>Login Success</html>" : "<html>Login Fail</html>");
		} else if (loggedIn) {
			reply(exchange, 200, "<html>online</html>");
		} else {
			reply(exchange, 200, "<html><!--\n<WISPAccessGatewayParam><Redirect><MessageType>100</MessageType>"
					+ "<ResponseCode>0</ResponseCode><LoginURL>" + loginUrl() + "</LoginURL></Redirect>"
					+ "</WISPAccessGatewayParam>\n--></html>");
		}
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
