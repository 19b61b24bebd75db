/*
 * Stand-in for the app's backend server, which can't be had here: a small working HTTP server on
 * the JDK's com.sun.net.httpserver. It keeps accounts, event answers, feedback and the notify
 * records while it runs, and serves the pushed objects and attachments of a data folder at
 * /data/<file>. Each path answers in the form its caller in the app parses.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs an HTTP server that is started in the constructor and sends every path through handle. Its
 * state lives in the public collections below, which other code can read while the server runs.
 */
public class Backend {

	/** An account: password, name and language, by username (the email, or a Facebook id). */
	public final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<String, Map<String, String>>();
	/** Event answers: event_id, response, user_id and device_id of each. */
	public final List<Map<String, String>> answers = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Feedback: sent_by and feedback of each. */
	public final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** What the app told: state, username, id, type, datetime and timezone of each. */
	public final List<Map<String, String>> notified = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	final File dataDir;
	final String latestVersion;
	final HttpServer server;

	/**
	 * Binds to localhost only, and the server is already serving when the constructor returns. The
	 * backlog 0 asks for the system default. Any exception thrown by handle, including a
	 * JSONException from a malformed field, becomes a 500 whose body is the exception text.
	 */
	public Backend(int port, File dataDir, String latestVersion) throws IOException {
		this.dataDir = dataDir;
		this.latestVersion = latestVersion;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
	}

	public void stop() {
		// A delay of 0 stops the server at once, without waiting for open exchanges to finish.
		server.stop(0);
	}

	void handle(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/data/")) {
			File file = new File(dataDir, path.substring("/data/".length()));
			// The file must be a regular file whose canonical path starts with the data folder's
			// canonical path. A name that resolves outside the folder, or a folder itself, gets a
			// 404 with no body.
			if (!file.isFile() || !file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
				send(exchange, 404, "text/plain", new byte[0]);
			} else {
				send(exchange, 200, file.getName().endsWith(".json") ? "application/json" : "application/octet-stream", Files.readAllBytes(file.toPath()));
			}
			return;
		}
		// Every path except /data/ reads the body as a form. An empty body gives an empty map,
		// because "" splits into one piece that has no '='.
		Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		if (path.equals("/update_version")) {
			// HomeFragment compares the plain text with its own version code
			send(exchange, 200, "text/plain", latestVersion.getBytes(StandardCharsets.UTF_8));
			return;
		}
		JSONObject answer = new JSONObject();
		switch (path) {
		// A username that is already taken is answered without changing its account. A request
		// with no password, as a Facebook login sends, stores the empty string.
		case "/register":
		case "/facebook_login":
			if (accounts.containsKey(form.get("username"))) {
				answer.put("status", "User Already Registered");
			} else {
				Map<String, String> account = new HashMap<String, String>();
				account.put("password", form.containsKey("password") ? form.get("password") : "");
				account.put("name", form.get("name"));
				account.put("language", form.get("language"));
				accounts.put(form.get("username"), account);
				answer.put("status", "User Registered");
			}
			break;
		case "/login": {
			// Login reads the keys "user" and "pass", not the "username" and "password" that
			// registration sends.
			Map<String, String> account = accounts.get(form.get("user"));
			if (account == null) {
				answer.put("status", "Invalid Username");
			} else if (!account.get("password").equals(form.get("pass"))) {
				answer.put("status", "Invalid Password");
			} else {
				answer.put("status", "success");
				answer.put("name", account.get("name"));
				answer.put("language", account.get("language"));
			}
			break;
		}
		case "/forgot_password": {
			Map<String, String> account = accounts.get(form.get("username"));
			if (account == null) {
				answer.put("status", "invalid");
			} else {
				// Takes the first 10 characters of a random UUID's text, which are 8 hex digits, a
				// hyphen and one more hex digit. The new password is printed to standard output in
				// place of sending a mail.
				String password = UUID.randomUUID().toString().substring(0, 10);
				account.put("password", password);
				System.out.println("Mail to " + form.get("username") + ": your new password is " + password);
				answer.put("status", "success");
			}
			break;
		}
		case "/update_profile": {
			Map<String, String> account = accounts.get(form.get("username"));
			if (account == null) {
				answer.put("status", "User Does Not Exist");
			} else {
				// Facebook users send no password
				if (!form.get("password").isEmpty())
					account.put("password", form.get("password"));
				// The name and language are replaced on every update, while the password is only
				// replaced when it is non-empty.
				account.put("name", form.get("name"));
				account.put("language", form.get("language"));
				answer.put("status", "User Details Updated");
			}
			break;
		}
		case "/sync_events": {
			JSONArray events = new JSONArray();
			// Rereads every .json file in the data folder on each sync and keeps those whose
			// "type" is "event". Their order follows listFiles, which is not sorted.
			File[] files = dataDir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.getName().endsWith(".json")) {
						JSONObject object = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
						if (object.optString("type").equals("event"))
							events.put(object);
					}
				}
			}
			JSONArray responses = new JSONArray();
			// Iterating a synchronized list needs its lock held by hand, or a concurrent
			// /event_response could change the list mid-loop.
			synchronized (answers) {
				for (Map<String, String> a : answers) {
					if (a.get("user_id").equals(form.get("userid")))
						responses.put(new JSONObject().put("event_id", a.get("event_id")).put("response", a.get("response")));
				}
			}
			answer.put("events", events).put("eventresponse", responses);
			break;
		}
		case "/event_response": {
			// The pull attributes of the answer, with user_id and device_id added by the app
			JSONObject response = new JSONObject(form.get("response"));
			Map<String, String> a = new HashMap<String, String>();
			for (String key : new String[] { "event_id", "response", "user_id", "device_id" })
				a.put(key, response.getString(key));
			answers.add(a);
			answer.put("status", "success");
			break;
		}
		case "/feedback":
			// Stores the whole decoded form exactly as it was sent.
			feedback.add(form);
			answer.put("status", "success");
			break;
		default:
			if (!path.startsWith("/notify/")) {
				send(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			// The rest of the path becomes "state", overwriting any state field in the form. For
			// example, /notify/arrived stores state "arrived".
			form.put("state", path.substring("/notify/".length()));
			notified.add(form);
			answer.put("status", "success");
		}
		send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Decodes an x-www-form-urlencoded body, in which '+' becomes a space. Pieces with no '=' or
	 * an empty key are skipped, and a later duplicate key wins. For example, "a=1&b&=2&a=3" gives
	 * {a=3}.
	 */
	static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		// A length of 0 would announce a chunked body, so empty bodies pass -1, which means none.
		// Closing the stream ends the exchange.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
