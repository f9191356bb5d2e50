/*
 * Serves two JSON endpoints on a loopback port the OS picks: one returns the pay page URL when
 * AppId and Channel are posted, and the other builds a pay order from orderId with a random nonce,
 * a timestamp in seconds and a hashCode-based sign; form pairs with an empty key or value are
 * dropped.
 */
package com.u8.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the game's pay server (not rebuilt), on 127.0.0.1 at a free port:
 * PAY_CHANNEL_TYPE answers the pay page's URL, WX_EXTENSION the WeChat pay order made from the posted order.
 */
public class PayServer {

	public static final String PAY_CHANNEL_TYPE = "/pay/switch/payChannelType";
	public static final String WX_EXTENSION = "/pay/wx/extension";
	public static final String PAY_VIEW = "/pay/view";

	private final HttpServer server;

	public PayServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(PAY_CHANNEL_TYPE, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = readForm(exchange);
				if (form.get("AppId") == null || form.get("Channel") == null) {
					answer(exchange, "{\"state\":0}");
				} else {
					answer(exchange, "{\"state\":1,\"data\":{\"payViewUrl\":\"" + url(PAY_VIEW) + "\"}}");
				}
			}
		});
		server.createContext(WX_EXTENSION, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = readForm(exchange);
				String orderId = form.get("orderId");
				if (orderId == null) {
					answer(exchange, "{\"state\":0}");
					return;
				}
				String prepayId = "wx" + orderId + form.get("zylSdkUserID");
				String nonceStr = UUID.randomUUID().toString().replace("-", "");
				String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
				String sign = Integer.toHexString((prepayId + nonceStr + timestamp).hashCode()).toUpperCase();
				answer(exchange, "{\"state\":1,\"data\":{\"orderID\":\"" + orderId + "\",\"extension\":{"
						+ "\"appid\":\"" + form.get("zylAppID") + "\",\"partnerid\":\"" + form.get("zylChannelID")
						+ "\",\"prepayid\":\"" + prepayId + "\",\"package\":\"Sign=WXPay\",\"noncestr\":\"" + nonceStr
						+ "\",\"timestamp\":\"" + timestamp + "\",\"paySign\":\"" + sign + "\"}}}");
			}
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) != -1) {
			body.write(buf, 0, len);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && eq < pair.length() - 1) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] bytes = json.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
