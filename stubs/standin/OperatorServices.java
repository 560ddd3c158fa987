package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * STAND-IN for the operator's web services, answering from the request and its settings
 * (stubs/operator.properties): the number look-up (the number it is started with, -2 without one),
 * the balance request, service activation and ringback tone activation (kept per number and code;
 * a repeat answers "already active"; the reply is a SOAP 1.2 envelope), and the bulk SMS gateway,
 * which keeps each message in an outbox.
 */
public class OperatorServices {
	/** The caller's number; null when the network does not tell it. */
	public String msisdn;
	public String login, password, rbtLogin, rbtPassword, smsUsername, smsPassword;
	private final Set<String> services, tones;
	private final Set<String> active = new HashSet<String>();
	/** Each message sent: { to, text }. */
	public final List<String[]> outbox = new ArrayList<String[]>();

	OperatorServices(Properties settings) {
		msisdn = settings.getProperty("msisdn");
		login = settings.getProperty("login");
		password = settings.getProperty("password");
		rbtLogin = settings.getProperty("rbt.login");
		rbtPassword = settings.getProperty("rbt.password");
		smsUsername = settings.getProperty("sms.username");
		smsPassword = settings.getProperty("sms.password");
		services = new HashSet<String>(Arrays.asList(settings.getProperty("services").split(" ")));
		tones = new HashSet<String>(Arrays.asList(settings.getProperty("tones").split(" ")));
	}

	private static String xml(String type, String value) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + type + " xmlns=\"http://tempuri.org/\">"
				+ value + "</" + type + ">";
	}

	/** The local part of a number, without the country code 373. */
	private static String local(String number) {
		return number != null && number.length() == 11 && number.startsWith("373") ? number.substring(3) : number;
	}

	synchronized void getMSISDN(HttpExchange ex) throws IOException {
		StandIn.answer(ex, "text/xml", xml("string", msisdn == null ? "-2" : msisdn));
	}

	synchronized void checkBalance(HttpExchange ex) throws IOException {
		Map<String, String> q = StandIn.form(ex.getRequestURI().getRawQuery());
		boolean ok = msisdn != null && login.equals(q.get("Login")) && password.equals(q.get("Pass"));
		StandIn.answer(ex, "text/xml", xml("int", ok ? "1" : "0"));
	}

	/** SOAP 1.2: ActivateService (Service1.asmx) or ActivateRBT (rbtservice.asmx). */
	synchronized void activate(HttpExchange ex) throws IOException {
		String reply, method = "ActivateService";
		try {
			Document soap = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(StandIn.body(ex))));
			boolean rbt = soap.getElementsByTagName("ActivateRBT").getLength() > 0;
			if (rbt) {
				method = "ActivateRBT";
			}
			String user = text(soap, "Login"), pass = text(soap, "Password");
			String number = local(text(soap, "MSISDN")), code = text(soap, "Code");
			if (!(rbt ? rbtLogin.equals(user) && rbtPassword.equals(pass)
					: login.equals(user) && password.equals(pass))) {
				reply = "1;401";
			} else if (msisdn == null || !local(msisdn).equals(number)) {
				reply = "1;199";
			} else if (!(rbt ? tones : services).contains(code)) {
				reply = "1;405";
			} else if (!active.add(number + (rbt ? ":tone:" : ":service:") + code)) {
				reply = "1;102";
			} else {
				reply = "0;000";
			}
		} catch (Exception e) {
			reply = "1;400";
		}
		StandIn.answer(ex, "application/soap+xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body><"
				+ method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + reply + "</" + method
				+ "Result></" + method + "Response></soap12:Body></soap12:Envelope>");
	}

	private static String text(Document doc, String tag) {
		return doc.getElementsByTagName(tag).getLength() == 0 ? ""
				: doc.getElementsByTagName(tag).item(0).getTextContent();
	}

	/** The gateway answers an accepted message with its number in the outbox, a refused one with nothing. */
	synchronized void sendSMS(HttpExchange ex) throws IOException {
		Map<String, String> q = StandIn.form(ex.getRequestURI().getRawQuery());
		String to = q.get("to"), text = q.get("text");
		if (smsUsername.equals(q.get("username")) && smsPassword.equals(q.get("password"))
				&& to != null && to.matches("373\\d{8}") && text != null && !text.isEmpty()) {
			outbox.add(new String[] { to, text });
			StandIn.answer(ex, "text/plain", "0: Accepted for delivery, id " + outbox.size());
		} else {
			StandIn.answer(ex, "text/plain", "");
		}
	}
}
