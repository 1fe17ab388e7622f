/*
 * Stand-in for the txtm8 web service (POST service.asmx/getData), which can't be had here. It
 * answers {"timestamp": "yyyyMMddHHmmss"} with the rows of a data file (stubs/data.json, rows
 * grouped by the stamp they were published under) stamped later than that timestamp, and the
 * newest stamp it holds, in the service's {"d": [{...}]} form. It listens on 127.0.0.1:80; the
 * JVM reaches it by the service's host name through stubs/hosts (-Djdk.net.hosts.file).
 */
package txtservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public class WebServiceStub {

	private static final String[] LISTS = { "textDataList", "categoryDataList", "subcategoryDataList" };

	private final String dataFile;
	private final HttpServer server;

	public WebServiceStub(String dataFile) throws IOException {
		this.dataFile = dataFile;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/txtm8/service.asmx/getData", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				status = 405;
				body = "POST only";
			} else {
				JsonObject request = JsonParser.parseReader(new InputStreamReader(
						exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
				body = getData(request.get("timestamp").getAsString()).toString();
			}
		} catch (RuntimeException e) {
			status = 400;
			body = "Bad request: " + e;
		} catch (IOException e) {
			status = 500;
			body = "Server error: " + e;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The rows stamped after since, and the newest stamp of the data file. */
	private JsonObject getData(String since) throws IOException {
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)),
				StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject content = new JsonObject();
		for (String list : LISTS) {
			content.add(list, new JsonArray());
		}
		String newest = since;
		for (Map.Entry<String, JsonElement> stamped : data.entrySet()) {
			String stamp = stamped.getKey();
			if (stamp.compareTo(since) > 0) {
				for (String list : LISTS) {
					content.getAsJsonArray(list).addAll(
							stamped.getValue().getAsJsonObject().getAsJsonArray(list));
				}
				if (stamp.compareTo(newest) > 0) {
					newest = stamp;
				}
			}
		}
		content.addProperty("timestamp", newest);
		JsonArray d = new JsonArray();
		d.add(content);
		JsonObject response = new JsonObject();
		response.add("d", d);
		return response;
	}
}
