package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's remote server (R.string.baseurl), which can't be had here. It serves,
 * on localhost, what a data file holds per app id ("app": the app JSON, "promo": the promo
 * message, "users": who may log in) and the files beside that data file, and keeps what the app
 * sends (devices, mailing-list emails, Facebook profiles, logins) while it runs.
 */
public class AppServer implements HttpHandler {

	private final File dataFile;
	private final JSONObject apps;
	private final HttpServer server;
	private final Set<String> devices = new HashSet<String>();
	private final Set<String> loggedIn = new HashSet<String>();
	private final List<String> mailingList = new ArrayList<String>();
	private final Map<String, JSONObject> profiles = new HashMap<String, JSONObject>();

	public AppServer(File dataFile, int port) throws IOException, JSONException {
		this.dataFile = dataFile;
		this.apps = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The emails that the app has sent to the mailing list.
	 */
	public synchronized List<String> getMailingList() {
		return new ArrayList<String>(mailingList);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
		Map<String, String> form = readForm(exchange.getRequestBody());
		try {
			if(path[0].equals("files") && path.length == 2) {
				File file = new File(dataFile.getParentFile(), path[1]);
				if(file.isFile()) send(exchange, 200, Files.readAllBytes(file.toPath()));
				else send(exchange, 404, new byte[0]);
			} else {
				JSONObject answer = answer(path, form);
				if(answer == null) send(exchange, 404, new byte[0]);
				else send(exchange, 200, answer.toString().getBytes("UTF-8"));
			}
		} catch (JSONException e) {
			send(exchange, 500, new byte[0]);
		}
	}

	private synchronized JSONObject answer(String[] path, Map<String, String> form) throws JSONException {
		if(path[0].equals("device")) {
			String id = form.get("appsbuilderid");
			if(id == null || !devices.contains(id)) id = UUID.randomUUID().toString();
			devices.add(id);
			return new JSONObject().put("appsbuilderid", id);
		}
		if(path[0].equals("mailinglist")) {
			mailingList.add(form.get("email"));
			return new JSONObject().put("success", true);
		}
		JSONObject app = path[0].equals("app") && path.length == 3 ? apps.optJSONObject(path[1]) : null;
		if(app == null) return null;
		String action = path[2];
		if(action.equals("json")) return app.optJSONObject("app");
		if(action.equals("promo")) return new JSONObject().put("message", app.optString("promo", ""));
		if(action.equals("facebook")) {
			String token = form.get("token");
			if(!profiles.containsKey(token)) {
				profiles.put(token, new JSONObject().put("id", String.valueOf(profiles.size() + 1)).put("token", token));
			}
			return new JSONObject().put("user_profile", profiles.get(token));
		}
		String session = path[1] + "/" + form.get("appsbuilderid");
		if(action.equals("login")) {
			boolean known = false;
			JSONArray users = app.optJSONArray("users");
			for(int i = 0; users != null && i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				known |= user.optString("email").equals(form.get("email")) && user.optString("password").equals(form.get("password"));
			}
			if(known) loggedIn.add(session);
			return new JSONObject().put("success", known).put("message", known ? "" : "Wrong email or password.");
		}
		if(action.equals("logout")) return new JSONObject().put("success", loggedIn.remove(session));
		return null;
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for(String pair : new String(in.readAllBytes(), "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if(eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
