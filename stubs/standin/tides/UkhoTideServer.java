/*
 * Stand-in for the UKHO EasyTide prediction page (easytide/ShowPrediction.aspx), which can't be
 * had here. It serves HTTP on a loopback port and answers UkhoCommunicator's GET for a PortID
 * with the page part the communicator reads: an HWLWPanel holding one HWLWTable per day from
 * today (UTC) for PredictionLength days (7 at most), each with its HWLWTableHeaderCell date
 * ("Wed 15 Jan"), four HWLWTableHWLWCell columns (HW/LW, blank when the day has three tides),
 * then a row of HWLWTableCell times and a row of HWLWTableCell heights in metres. A PortID that
 * is not a port number (four digits, maybe a letter) gets a 404 page.
 *
 * start() points the communicator at it through the system property tides.ukho.url.
 */
package standin.tides;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class UkhoTideServer {
	static final String PATH = "/easytide/easytide/ShowPrediction.aspx";
	private static final String[] DAYS = { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };
	private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	private UkhoTideServer() { }

	/** Starts the server on an ephemeral loopback port and sets tides.ukho.url to it. */
	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(PATH, UkhoTideServer::answer);
		server.start();
		System.setProperty("tides.ukho.url", "http://localhost:" + server.getAddress().getPort() + PATH);
		return server;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		String port = query.getOrDefault("PortID", "");
		int status = 200;
		String page;
		if (!port.matches("\\d{4}[A-Z]?")) {
			status = 404;
			page = "<html><body><h1>Port not found</h1></body></html>";
		} else {
			int days = 7;
			try {
				days = Math.max(1, Math.min(7, Integer.parseInt(query.getOrDefault("PredictionLength", "7"))));
			} catch (NumberFormatException e) { }
			page = page(port, days);
		}
		byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String page(String port, int days) {
		StringBuilder html = new StringBuilder("<html><head><title>EasyTide - Port ").append(port)
				.append("</title></head><body><div class=\"HWLWPanel\">");
		LocalDate today = LocalDate.now(ZoneOffset.UTC);
		for (int d = 0; d < days; d++) {
			LocalDate day = today.plusDays(d);
			long start = day.atStartOfDay().toEpochSecond(ZoneOffset.UTC) / 60;
			List<Tides.Event> events = new ArrayList<>(Tides.between(port, start, start + 1439));
			StringBuilder types = new StringBuilder(), times = new StringBuilder(), heights = new StringBuilder();
			for (int column = 0; column < 4; column++) {
				if (column < events.size()) {
					Tides.Event event = events.get(column);
					LocalDateTime at = LocalDateTime.ofEpochSecond(event.minute * 60, 0, ZoneOffset.UTC);
					types.append("<th class=\"HWLWTableHWLWCell\">").append(event.high ? "HW" : "LW").append("</th>");
					times.append(String.format(Locale.ROOT, "<td class=\"HWLWTableCell\">%02d:%02d</td>", at.getHour(), at.getMinute()));
					heights.append(String.format(Locale.ROOT, "<td class=\"HWLWTableCell\">%.1f m</td>", event.metres));
				} else {
					types.append("<th class=\"HWLWTableHWLWCell\">&nbsp;</th>");
					times.append("<td class=\"HWLWTableCell\">&nbsp;</td>");
					heights.append("<td class=\"HWLWTableCell\">&nbsp;</td>");
				}
			}
			html.append("<table class=\"HWLWTable\"><tr><th class=\"HWLWTableHeaderCell\" colspan=\"4\">")
					.append(DAYS[day.getDayOfWeek().getValue() - 1]).append(' ').append(day.getDayOfMonth()).append(' ')
					.append(MONTHS[day.getMonthValue() - 1]).append("</th></tr><tr>").append(types).append("</tr><tr>")
					.append(times).append("</tr><tr>").append(heights).append("</tr></table>");
		}
		return html.append("</div></body></html>").toString();
	}
}
