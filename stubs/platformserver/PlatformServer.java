/* Stand-in for the Beldelin platform server; pay answers unpaid unless a test sets paid. */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlatformServer {
	/** Set by test code only: pay then answers paid. */
	public static boolean paid;
	/** How many purchases were reported with their order's token. */
	public static volatile int purchased;
	private static final Map<String, String> tokens = new HashMap<String, String>();
	private static int next;

	public static void start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", PlatformServer::handle);
		server.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] nameValue = pair.split("=", 2);
			params.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
		}
		String answer;
		if (action.equals("login")) {
			answer = answer(0, "login ok", "uid", "u" + ++next, "type", params.get("type"));
		} else if (action.equals("order")) {
			String orderId = "o" + ++next, token = UUID.randomUUID().toString();
			tokens.put(orderId, token);
			answer = answer(0, "order ok", "order_id", orderId, "token", token);
		} else if (action.equals("purchase")) {
			String orderId = params.get("order_id"), token = params.get("token");
			boolean issued = token != null && token.equals(tokens.get(orderId));
			if (issued) {
				purchased++;
			}
			answer = answer(issued ? 0 : 1, issued ? "purchase ok" : "unknown order or token");
		} else if (action.equals("pay")) {
			answer = paid ? answer(0, "paid", "item", params.get("item")) : answer(1, "unpaid");
		} else {
			answer = answer(1, "unknown action " + action);
		}
		System.out.println("server: " + action + " " + params + " -> " + answer);
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String answer(int code, String message, String... data) {
		StringBuilder fields = new StringBuilder();
		for (int i = 0; i < data.length; i += 2) {
			fields.append(i == 0 ? "" : ",").append(JSONObject.quote(data[i])).append(':').append(JSONObject.quote(data[i + 1]));
		}
		return "{\"retcode\":" + code + ",\"retmsg\":" + JSONObject.quote(message) + ",\"data\":{" + fields + "}}";
	}
}
