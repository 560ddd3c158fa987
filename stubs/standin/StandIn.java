package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * STAND-IN: one small HTTP server on 127.0.0.1 (a free port) that answers, in place of the real
 * servers, the paths the app calls. Each handler it serves is a stand-in of its own
 * (ContentServer, OperatorServices, Billing), and says so at its top. Its settings and data are the
 * files in its folder (stubs/).
 */
public class StandIn {
	public final HttpServer server;
	/** http://127.0.0.1:PORT/ */
	public final String base;
	private final String folder;
	public final ContentServer content;
	public OperatorServices operator;
	public Billing billing;

	public StandIn(String folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		content = new ContentServer(folder + "/pages.json");
		reset();
		server.createContext("/device/pages/fx/", content::pages);
		server.createContext("/page_photos/", content::photo);
		server.createContext("/ServicesManagementWS/Service1.asmx/getMSISDN", ex -> operator.getMSISDN(ex));
		server.createContext("/ServicesManagementWS/Service1.asmx/checkBalance", ex -> operator.checkBalance(ex));
		server.createContext("/ServicesManagementWS/Service1.asmx", ex -> operator.activate(ex));
		server.createContext("/rbtserviceapi/rbtservice.asmx", ex -> operator.activate(ex));
		server.createContext("/BulkSMSAPI/BulkSMSAPI.asmx/SendSMS", ex -> operator.sendSMS(ex));
		server.createContext("/SoapServices.asmx/Check", ex -> billing.check(ex));
		server.createContext("/SoapServices.asmx/Pay", ex -> billing.pay(ex));
		server.start();
	}

	/** Starts the stand-ins' state anew from their settings: no activations, messages or payments. */
	public synchronized void reset() throws IOException {
		Properties settings = new Properties();
		try (Reader in = Files.newBufferedReader(Paths.get(folder, "operator.properties"))) {
			settings.load(in);
		}
		operator = new OperatorServices(settings);
		billing = new Billing();
	}

	static void answer(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static void answer(HttpExchange ex, String type, String body) throws IOException {
		answer(ex, 200, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static String body(HttpExchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			in.transferTo(out);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	/** The fields of a query string or a form body, percent-decoded as UTF-8. */
	static Map<String, String> form(String encoded) {
		Map<String, String> fields = new HashMap<String, String>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return fields;
	}
}
