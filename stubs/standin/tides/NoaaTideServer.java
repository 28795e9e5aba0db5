/*
 * Stand-in for NOAA's high/low tide prediction SOAP service (axis/services/highlowtidepred,
 * getHLPredAndMetadata), which can't be had here. It serves HTTPS on a loopback port with the
 * certificate the build makes (keytool, target/standin-tls.p12) and answers the SOAP POST of
 * NoaaCommunicator: the high and low waters of the asked station between the asked dates, one
 * item per day (date attribute; time, type H/L and pred in feet, or metres for unit 1), or a
 * SOAP fault when the station id is not a NOAA one (seven digits).
 *
 * start() points the communicator at it through the system property tides.noaa.url.
 */
package standin.tides;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public final class NoaaTideServer {
	static final String PATH = "/axis/services/highlowtidepred";
	private static final DateTimeFormatter ASKED = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm");

	private NoaaTideServer() { }

	/** Starts the server on an ephemeral loopback port and sets tides.noaa.url to it. */
	public static HttpsServer start() throws Exception {
		char[] password = System.getProperty("tides.tls.password", "standin").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("tides.tls.keystore", "target/standin-tls.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(managers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext(PATH, NoaaTideServer::answer);
		server.start();
		System.setProperty("tides.noaa.url", "https://localhost:" + server.getAddress().getPort() + PATH);
		return server;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String body;
		if (!"POST".equals(exchange.getRequestMethod())) {
			body = fault("Client", "Only POST is served");
		} else {
			try (InputStream in = exchange.getRequestBody()) {
				body = predictions(in);
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String predictions(InputStream request) {
		String stationId, begin, end, unit;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(request);
			stationId = text(doc, "stationId");
			begin = text(doc, "beginDate");
			end = text(doc, "endDate");
			unit = text(doc, "unit");
		} catch (Exception e) {
			return fault("Client", "Malformed request: " + e.getMessage());
		}
		if (!stationId.matches("\\d{7}")) {
			return fault("Server", "Station ID " + stationId + " is not a valid station");
		}
		long from, to;
		try {
			from = LocalDateTime.parse(begin, ASKED).toEpochSecond(ZoneOffset.UTC) / 60;
			to = LocalDateTime.parse(end, ASKED).toEpochSecond(ZoneOffset.UTC) / 60;
		} catch (Exception e) {
			return fault("Client", "Dates must be given as yyyyMMdd HH:mm");
		}
		double scale = "1".equals(unit) ? 1 : 1 / 0.3048;

		StringBuilder data = new StringBuilder();
		String day = null;
		for (Tides.Event event : Tides.between(stationId, from, to)) {
			LocalDateTime at = LocalDateTime.ofEpochSecond(event.minute * 60, 0, ZoneOffset.UTC);
			String date = String.format(Locale.ROOT, "%02d/%02d/%04d", at.getMonthValue(), at.getDayOfMonth(), at.getYear());
			if (!date.equals(day)) {
				data.append(day == null ? "" : "</item>").append("<item date=\"").append(date).append("\">");
				day = date;
			}
			data.append(String.format(Locale.ROOT, "<HL><time>%02d:%02d</time><pred>%.3f</pred><type>%s</type></HL>",
					at.getHour(), at.getMinute(), event.metres * scale, event.high ? "H" : "L"));
		}
		if (day != null) data.append("</item>");
		return envelope("<getHLPredAndMetadataResponse><HLPredAndMetadata><stationId>" + stationId
				+ "</stationId><data>" + data + "</data></HLPredAndMetadata></getHLPredAndMetadataResponse>");
	}

	private static String text(Document doc, String tag) {
		return doc.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	private static String fault(String code, String message) {
		return envelope("<soapenv:Fault><faultcode>soapenv:" + code + "</faultcode><faultstring>"
				+ message.replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></soapenv:Fault>");
	}

	private static String envelope(String content) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ content + "</soapenv:Body></soapenv:Envelope>";
	}
}
