/*
 * Drives the operator requests through Host against its StandIn server. It covers balance checks
 * with right, wrong and special-character passwords, activation of services and ringback tones
 * with their reply popups, and web SMS with its field checks. Expected popup texts are read from
 * the app's own strings by name, so the texts are not repeated in the tests.
 */
package com.cylezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Balance request, service and ringback tone activation, web SMS, against the operator stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OperatorTest {

	private static String popup(Host host, String name) {
		return GlobalFuncClass.getTxt(host.top(), name);
	}

	@Test
	public void balanceRequestFromTheGrid() {
		Host host = new Host(MainActivity.class, null).tap("btnLangRo").tap("item:3");
		assertEquals(popup(host, "popup26"), host.popup());

		// Changing only the server's password makes the app's stored one wrong, which must give
		// popup25.
		Host.standIn().operator.password = "changed";
		host.tap("ok").tap("item:3");
		assertEquals(popup(host, "popup25"), host.popup());

		String pwd = GlobalFuncClass.Pwd;
		// A password with '&', a space and '#' checks that the request encodes it;
		// GlobalFuncClass.Pwd is static, so the finally restores it for later tests.
		GlobalFuncClass.Pwd = Host.standIn().operator.password = "p&ss #1";
		try {
			assertEquals(popup(host, "popup26"), host.tap("ok").tap("item:3").popup());
		} finally {
			GlobalFuncClass.Pwd = pwd;
		}
	}

	@Test
	public void serviceActivationAsksByParentThenActivatesOnce() {
		Host host = new Host(MainActivity.class, null).tap("btnLangRo").tap("item:1").tap("item:0").tap("item:0");
		assertEquals("Activați opțiunea Opțiuni internet?", host.popup());
		assertEquals(popup(host, "popup20"), host.tap("ok").popup());
		// A second activation of the same option must give popup19, which HttpServiceSendCalss
		// shows for "1;102".
		assertEquals(popup(host, "popup19"), host.tap("ok").tap("item:0").tap("ok").popup());

		host.tap("ok").tap("btnBack").tap("item:2");
		assertEquals("Activați serviciul Servicii?", host.popup());
		assertEquals(popup(host, "popup20"), host.tap("ok").popup());
		host.tap("ok").tap("item:1").tap("item:0");
		assertEquals("Activați tonul de apel Tonuri de apel?", host.popup());
		// After cancel, no popup remains over the current screen.
		assertEquals(null, host.tap("cancel").popup());
	}

	@Test
	public void ringbackToneActivationRepliesByCode() {
		Host host = new Host(MainActivity.class, null).tap("btnLangRo").tap("item:1").tap("item:1");
		assertEquals(popup(host, "popup16"), host.tap("item:1").tap("ok").popup());
		assertEquals(popup(host, "popup19"), host.tap("ok").tap("item:1").tap("ok").popup());
		assertEquals(popup(host, "popup18"), host.tap("ok").tap("item:2").tap("ok").popup());

		// Clearing the server's number must turn the activation into popup15.
		Host.standIn().operator.msisdn = null;
		assertEquals(popup(host, "popup15"), host.tap("ok").tap("item:1").tap("ok").popup());
		Host.standIn().operator.msisdn = "37369123456";
		Host.standIn().operator.rbtPassword = "changed";
		assertEquals(popup(host, "popup21"), host.tap("ok").tap("item:2").tap("ok").popup());
	}

	@Test
	public void serviceActivationWithoutANumberShowsPopup15() {
		Host host = new Host(MainActivity.class, null).tap("btnLangRo").tap("item:1");
		Host.standIn().operator.msisdn = null;
		assertEquals(popup(host, "popup15"), host.tap("item:2").tap("ok").popup());
	}

	@Test
	public void replyCodesMapToTheirPopups() {
		Host host = new Host(MainActivity.class, null);
		// the replies that the stand-in does not give; the others are met in the tests above
		String[][] rbt = { { "1;190", "popup17" }, { "1;199", "popup15" } };
		for (String[] reply : rbt) {
			// The same setup is used for the ringback task, here with three values.
			HttpServiceRBTSendCalss task = new HttpServiceRBTSendCalss(null, host.top(), Arrays.asList("a", "b", "c"), 2, "37369123456");
			task.onPreExecute();
			task.onPostExecute(reply[0]);
			assertEquals(reply[0], popup(host, reply[1]), host.popup());
		}
		String[][] service = { { "1;199", "popup15" }, { "1;405", "popup21" } };
		for (String[] reply : service) {
			// The callback target can be null because level-2 replies end in popups. onPreExecute
			// must run first so that onPostExecute has a dialog to dismiss. The raw code is not
			// XML, so the parse fails and the text is compared as given.
			HttpServiceSendCalss task = new HttpServiceSendCalss(null, host.top(), Arrays.asList("a", "b", "c", "d"), 2, "37369123456");
			task.onPreExecute();
			task.onPostExecute(reply[0]);
			assertEquals(reply[0], popup(host, reply[1]), host.popup());
		}
	}

	@Test
	public void webSmsChecksCountsAndSendsTheWholeText() {
		Host host = new Host(MainActivity.class, null).tap("btnLangRo").tap("item:2");
		assertEquals(popup(host, "popup22"), host.tap("btnSendSMS").popup());
		assertEquals(popup(host, "popup23"), host.tap("ok").tap("editPhoneNr=69123456").tap("btnSendSMS").popup());

		host.tap("ok").tap("editMsg=Tom & Jerry + 100% #1");
		// The counter reads 119 for this 21-character text.
		assertEquals("119", ((TextView) host.top().findViewById(R.id.msgCount)).getText().toString());
		assertEquals(popup(host, "popup24"), host.tap("btnSendSMS").popup());
		assertEquals(1, Host.standIn().operator.outbox.size());
		// The server must receive the typed number with the 373 prefix and the text unchanged,
		// including '&', '+', '%' and '#'.
		assertArrayEquals(new String[] { "37369123456", "Tom & Jerry + 100% #1" }, Host.standIn().operator.outbox.get(0));

		host.tap("ok").tap("editPhoneNr=691");
		assertEquals(popup(host, "popup25"), host.tap("btnSendSMS").popup());
	}
}
