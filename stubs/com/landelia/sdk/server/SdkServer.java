/*
 * Stand-in for the SDK's account and payment server (a sign-in and billing service, not rebuilt
 * here): a small HTTP server on 127.0.0.1 that answers the SDK's requests from what it is sent,
 * holding sessions and accounts in memory. start() points PlatformBean's server URLs at it.
 */
package com.landelia.sdk.server;

import com.landelia.sdk.platform.PlatformBean;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkServer {

	private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><SOAP-ENV:Body>";
	private static final String END = "</SOAP-ENV:Body></SOAP-ENV:Envelope>";

	private final String apiUser;
	private final String apiKey;
	private final HttpServer server;
	private final Set<String> sessions = new HashSet<String>();
	/** email -> password */
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, Integer> customerIds = new HashMap<String, Integer>();
	/** Facebook token -> email */
	private final Map<String, String> fbAccounts = new HashMap<String, String>();
	/** Each request as "path body", in the order received. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	public SdkServer(int port, String apiUser, String apiKey) throws IOException {
		this.apiUser = apiUser;
		this.apiKey = apiKey;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	/** Starts answering and points PlatformBean's server URLs at this server. */
	public void start() {
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		PlatformBean.INITURL = base + "/api/v2_soap/";
		PlatformBean.SOAPLOGINURL = base + "/index.php/api/v2_soap/index/";
		PlatformBean.qRegisterUrl = base + "/customer/account/createTempCustomer/";
		PlatformBean.GOOGLR_URL = base + "/onlinepay/payment/pay/";
	}

	public void stop() {
		server.stop(0);
	}

	/** Adds an account, as one registered earlier. */
	public synchronized void addAccount(String email, String password) {
		accounts.put(email, password);
		customerIds.put(email, customerIds.size() + 1);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		received.add(path + " " + body);
		String answer;
		synchronized (this) {
			if (path.endsWith("/createTempCustomer/")) {
				answer = createTempCustomer(form(body));
			} else if (path.endsWith("/payment/pay/")) {
				answer = pay(form(body));
			} else {
				answer = soap(body);
			}
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", answer.startsWith("{") ? "application/json" : "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String soap(String body) {
		if (body.contains("<urn:login ")) {
			if (apiUser.equals(tag(body, "username")) && apiKey.equals(tag(body, "apiKey"))) {
				String session = UUID.randomUUID().toString().replace("-", "");
				sessions.add(session);
				return ENVELOPE + "<ns1:loginResponse><loginReturn xsi:type=\"xsd:string\">" + session + "</loginReturn></ns1:loginResponse>" + END;
			}
			return fault("2", "Access denied.");
		}
		if (!sessions.contains(tag(body, "sessionId"))) {
			return fault("5", "Session expired. Try to relogin.");
		}
		if (body.contains("<urn:customerCustomersdklogin ")) {
			Map<String, String> items = new HashMap<String, String>();
			Matcher item = Pattern.compile("<key>([^<]*)</key><value>([^<]*)</value>").matcher(body);
			while (item.find()) {
				items.put(item.group(1), unescape(item.group(2)));
			}
			String email = items.get("email");
			String fbToken = items.get("fbtoken");
			if (fbToken != null && !fbToken.isEmpty()) {
				email = fbAccounts.get(fbToken);
				if (email == null) {
					email = "fb" + (fbAccounts.size() + 1) + "@facebook.user";
					fbAccounts.put(fbToken, email);
					addAccount(email, UUID.randomUUID().toString());
				}
			} else if (email == null || !accounts.containsKey(email) || !accounts.get(email).equals(items.get("password"))) {
				return fault("1", "Invalid login or password.");
			}
			String ts = String.valueOf(System.currentTimeMillis() / 1000);
			return ENVELOPE + "<ns1:customerCustomersdkloginResponse><result>"
					+ "<customer_id xsi:type=\"xsd:int\">" + customerIds.get(email) + "</customer_id>"
					+ "<email xsi:type=\"xsd:string\">" + escape(email) + "</email>"
					+ "<sign xsi:type=\"xsd:string\">" + md5(customerIds.get(email) + email + ts + apiKey) + "</sign>"
					+ "<ts xsi:type=\"xsd:string\">" + ts + "</ts>"
					+ "</result></ns1:customerCustomersdkloginResponse>" + END;
		}
		if (body.contains("<urn:customerCustomerCreate ")) {
			String email = tag(body, "email");
			if (accounts.containsKey(email)) {
				return fault("100", "Customer email already exists");
			}
			addAccount(email, tag(body, "password"));
			return ENVELOPE + "<ns1:customerCustomerCreateResponse><result xsi:type=\"xsd:int\">" + customerIds.get(email) + "</result></ns1:customerCustomerCreateResponse>" + END;
		}
		return fault("3", "Invalid api path.");
	}

	private String createTempCustomer(Map<String, String> params) {
		if (!sessions.contains(params.get("sessionId"))) {
			return "{\"state\":\"0\",\"message\":\"session expired\"}";
		}
		String email = "guest" + (accounts.size() + 1) + "@quick.user";
		String password = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
		addAccount(email, password);
		return "{\"state\":\"1\",\"message\":{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}}";
	}

	/** The hash is the MD5 of the fields in the SDK's order followed by the API user. */
	private String pay(Map<String, String> p) {
		String sign = p.get("amount") + p.get("email") + p.get("payment_method") + p.get("outer_order_id")
				+ p.get("platform_type") + p.get("return_url") + p.get("allow_new_account") + p.get("gameid") + apiUser;
		if (!sessions.contains(p.get("sessionId"))) {
			return "{\"state\":\"0\",\"response\":\"session expired\"}";
		}
		if (!md5(sign).equals(p.get("hash"))) {
			return "{\"state\":\"0\",\"response\":\"hash mismatch\"}";
		}
		return "{\"state\":\"1\",\"response\":\"order " + p.get("outer_order_id") + " paid\"}";
	}

	private static String fault(String code, String message) {
		return ENVELOPE + "<SOAP-ENV:Fault><faultcode>" + code + "</faultcode><faultstring>" + message + "</faultstring></SOAP-ENV:Fault>" + END;
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? unescape(m.group(1)) : null;
	}

	private static Map<String, String> form(String body) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
