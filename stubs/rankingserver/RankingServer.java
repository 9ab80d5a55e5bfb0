/*
 * Stand-in for the game's ranking server, not rebuilt here: a small HTTP server on a loopback port
 * that keeps each player's best score, with that game's max combo, and answers the ranking
 * commands in the reply format that HubRankingManager reads, computed from what was posted to it.
 * The request carries no nickname, so a row shows the player's uid. It keeps no friend lists, so
 * the friends command ranks the same players as the global one.
 *
 * Start: java stubs/rankingserver/RankingServer.java [port]   (port 8080 when none is given)
 */
package rankingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class RankingServer implements HttpHandler {
	private static final int MAX_ROWS = 50;
	private final Map<String, int[]> best = new HashMap<>();
	/** The command of each request, in the order they came. */
	public final List<String> commands = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = new RankingServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getAddress().getPort();
		System.out.println("ranking server on 127.0.0.1:" + port);
	}

	/** Starts serving on the loopback port given, or on a free one for 0. */
	public HttpServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/game/zrw_se/request.c2s", this);
		http.start();
		return http;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String reply;
		try {
			Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(exchange.getRequestBody()).getDocumentElement();
			reply = answer(request.getAttribute("type"), text(request, "uid"),
					Integer.parseInt(text(request, "score")), Integer.parseInt(text(request, "maxcombo")));
		} catch (Exception e) {
			reply = error(e.toString());
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><com2ushub>" + reply + "</com2ushub>")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private synchronized String answer(String command, String uid, int score, int maxcombo) {
		commands.add(command);
		if (!command.equals("zrw_ranking_hub") && !command.equals("zrw_ranking_friend"))
			return error("unknown command " + command);
		if (uid.isEmpty())
			return error("no uid");
		int[] mine = best.get(uid);
		if (mine == null || score > mine[0])
			best.put(uid, new int[] { score, maxcombo });

		List<String> order = new ArrayList<>(best.keySet());
		order.sort(Comparator.comparingInt((String player) -> -best.get(player)[0]).thenComparing(player -> player));
		StringBuilder xml = new StringBuilder("<result>0</result><ranking>");
		for (int i = 0; i < Math.min(order.size(), MAX_ROWS); i++)
			xml.append("<rankdata rank=\"").append(i + 1).append("\">").append(row(order.get(i))).append("</rankdata>");
		int myrank = order.indexOf(uid) + 1;
		xml.append("</ranking><my rank=\"").append(myrank).append("\"><myrank>").append(myrank).append("</myrank>");
		return xml.append(row(uid)).append("</my>").toString();
	}

	private String row(String uid) {
		int[] record = best.get(uid);
		return "<nickname>" + escape(uid) + "</nickname><score>" + record[0] + "</score><maxcombo>" + record[1]
				+ "</maxcombo>";
	}

	private static String error(String message) {
		return "<result>1</result><errormsg>" + escape(message) + "</errormsg>";
	}

	private static String text(Element request, String name) {
		return request.getElementsByTagName(name).item(0).getTextContent();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;");
	}
}
