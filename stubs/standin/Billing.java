package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the card billing service (form posts; each reply carries escaped XML in a string
 * element). Check reserves a new ReservedPayId for a valid number and amount, an empty one
 * otherwise. Pay answers an unknown or already used id with 1004, and otherwise declines
 * (116, insufficient funds): it approves (0) only after a test's own call sets approve.
 */
public class Billing {
	/** Set only by a test's own call: pays are approved. */
	public boolean approve = false;
	private int lastId = 0;
	private final Set<String> reserved = new HashSet<String>();

	private static String reply(String xml) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">"
				+ xml.replace("<", "&lt;").replace(">", "&gt;") + "</string>";
	}

	synchronized void check(HttpExchange ex) throws IOException {
		Map<String, String> form = StandIn.form(StandIn.body(ex));
		String phone = form.getOrDefault("MSISDN", ""), amount = form.getOrDefault("Amount", "");
		String id = "";
		// a Moldovan mobile number, and 1 to 5000 lei in bani
		if (phone.matches("0?[67]\\d{7}") && amount.matches("\\d{3,6}")
				&& Integer.parseInt(amount) >= 100 && Integer.parseInt(amount) <= 500000) {
			id = Integer.toString(++lastId);
			reserved.add(id);
		}
		StandIn.answer(ex, "text/xml", reply("<Check><ReservedPayId>" + id + "</ReservedPayId></Check>"));
	}

	synchronized void pay(HttpExchange ex) throws IOException {
		String id = StandIn.form(StandIn.body(ex)).get("ReservedPayId");
		String code = !reserved.remove(id) ? "1004" : approve ? "0" : "116";
		StandIn.answer(ex, "text/xml", reply("<Pay><Responce code=\"" + code + "\"/></Pay>"));
	}
}
