/*
 * Walks the top-up flow through Host against its StandIn billing: the check form's field checks,
 * the reservation that stores a transaction and opens the card form, the card checks, declined and
 * approved payments with the reports they leave, and how PayActivity maps each reply code to a
 * popup. toCardForm and pay supply the valid inputs most tests share.
 */
package com.cylezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cylezo.db.DatabaseHandler;
import com.cylezo.db.Transactions;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Top-up check, card payment, payment reports and their details, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	private static String popup(Host host, String name) {
		return GlobalFuncClass.getTxt(host.top(), name);
	}

	/**
	 * Reads the transactions from the app's database on the current activity, in the order
	 * getAllTranscations returns them.
	 */
	private static List<Transactions> stored(Host host) {
		return new DatabaseHandler(host.top()).getAllTranscations();
	}

	private static String text(Host host, int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	/** From the start to the card form, for 25 lei to 069123456. */
	private static Host toCardForm() {
		return new Host(MainActivity.class, null).tap("btnLangRo").tap("item:4").tap("item:0")
				.tap("editPhoneNr=069123456").tap("editSum=25").tap("radioAccept").tap("btnPayCheck");
	}

	private static Host pay(Host host) {
		return host.tap("editUserName=Ion Rusu").tap("editCardNr=4111111111111456").tap("editMonth=07")
				.tap("editYear=28").tap("editCardCode=123").tap("btnPay");
	}

	@Test
	public void topUpCheckValidatesThenReservesAndOpensPayment() {
		Host host = new Host(MainActivity.class, null).tap("btnLangRo").tap("item:4").tap("item:0");
		// Each step fills or corrects one field and expects the popup of the next check, so these
		// lines pin down the order of the checks.
		assertEquals(popup(host, "popup3"), host.tap("btnPayCheck").popup());
		assertEquals(popup(host, "popup4"), host.tap("ok").tap("editPhoneNr=012").tap("btnPayCheck").popup());
		assertEquals(popup(host, "popup5"), host.tap("ok").tap("editSum=25").tap("btnPayCheck").popup());
		assertEquals(popup(host, "popup6"), host.tap("ok").tap("radioAccept").tap("btnPayCheck").popup());
		((PayCheckActivity) host.top()).callback("<string>&lt;Error code=\"500\"/&gt;</string>");
		// An error reply handed straight to callback must show popup6 as well.
		assertEquals(popup(host, "popup6"), host.popup());
		assertEquals(popup(host, "popup4"), host.tap("ok").tap("editSum=99999999999").tap("btnPayCheck").popup());
		// None of the failed checks may store a transaction.
		assertTrue(stored(host).isEmpty());

		TimeZone zone = TimeZone.getDefault();
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Shifts the default zone so local time reads 15:xx; at 09:xx UTC, for example, the offset
		// is (15 - 9) h = +6 h. The finally restores the zone for other tests.
		TimeZone.setDefault(new SimpleTimeZone((15 - hour) * 3600000, "afternoon"));
		try {
			host.tap("ok").tap("editPhoneNr=069123456").tap("editSum=25").tap("btnPayCheck");
		} finally {
			TimeZone.setDefault(zone);
		}
		assertTrue(host.top() instanceof PayActivity);
		Transactions tran = stored(host).get(0);
		// A new reservation stores the phone, the sum, "---" for the card not yet given,
		// transaction 1 and status NO.
		assertEquals("069123456 25 --- 1 NO", tran.getPhone() + " " + tran.getSum() + " " + tran.getCard() + " "
				+ tran.getTrans() + " " + tran.getStatus());
		// Characters 11 and 12 of the stored date hold the hour, which must be the 15 set above.
		assertEquals("15", tran.getDate().substring(11, 13));
	}

	@Test
	public void cardChecksRunInOrder() {
		Host host = toCardForm();
		assertEquals(popup(host, "popup7"), host.tap("btnPay").popup());
		// A 15-digit card number gives popup8; the next lines correct it and break the month (13),
		// the year (four digits) and the code (two digits) in turn.
		assertEquals(popup(host, "popup8"), host.tap("ok").tap("editUserName=Ion").tap("editCardNr=411111111111145").tap("btnPay").popup());
		assertEquals(popup(host, "popup9"), host.tap("ok").tap("editCardNr=4111111111111456").tap("editMonth=13").tap("btnPay").popup());
		assertEquals(popup(host, "popup10"), host.tap("ok").tap("editMonth=07").tap("editYear=2028").tap("btnPay").popup());
		assertEquals(popup(host, "popup11"), host.tap("ok").tap("editYear=28").tap("editCardCode=12").tap("btnPay").popup());
	}

	@Test
	public void declinedPaymentIsListedAsNoWithItsDetails() {
		Host host = pay(toCardForm());
		assertEquals(popup(host, "popup116"), host.popup());
		// Only the last three digits of the card are stored.
		assertEquals("456", stored(host).get(0).getCard());

		host.tap("ok").tap("btnBack").tap("btnBack").tap("item:1");
		assertTrue(host.top() instanceof ReportsLstActivity);
		AdapterView<?> list = (AdapterView<?>) host.top().findViewById(R.id.listPages);
		assertEquals(1, list.getAdapter().getCount());
		TextView status = (TextView) list.getChildAt(0).findViewById(R.id.item_status);
		assertEquals("NO", status.getText().toString());
		// Opaque red, ARGB 0xFFFF0000, marks a NO status.
		assertEquals(0xFFFF0000, status.getCurrentTextColor());

		host.tap("item:0");
		// The details mask the card as twelve x's followed by the three stored digits.
		assertEquals("xxxxxxxxxxxx456", text(host, R.id.itemCard));
		assertEquals("069123456", text(host, R.id.itemPhone));
		assertEquals("NO", text(host, R.id.itemStatus));
		assertTrue(host.tap("btnBack").top() instanceof ReportsLstActivity);
	}

	@Test
	public void approvedPaymentAfterAUsedIdChecksAgainAndEndsOnPage908() {
		Host host = pay(toCardForm());
		// The first payment was declined as transaction 1; approval is switched on only for the
		// second attempt on the same form.
		Host.standIn().billing.approve = true;
		host.tap("ok").tap("btnPay");
		assertTrue(host.top() instanceof ReportDetailsActivity);
		// The success popup is read from the latest alert dialog, because Host.popup looks only at
		// dialogs over the top activity.
		assertEquals(popup(host, "popup14"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("2 YES", text(host, R.id.itemId) + " " + text(host, R.id.itemStatus));

		List<Transactions> all = stored(host);
		assertEquals("2 YES 456, 1 NO 456", all.get(0).getTrans() + " " + all.get(0).getStatus() + " "
				+ all.get(0).getCard() + ", " + all.get(1).getTrans() + " " + all.get(1).getStatus() + " " + all.get(1).getCard());

		host.tap("btnBack");
		assertTrue(host.top() instanceof PagesLstActivity);
		assertEquals(popup(host, "pname908"), text(host, R.id.viewPageName));
		// Back from the details lands on the page list for page 908, titled by its pname908
		// string.
		assertEquals(2, ((AdapterView<?>) host.top().findViewById(R.id.listPages)).getAdapter().getCount());
	}

	@Test
	public void payRepliesMapToTheirPopups() {
		// PayActivity is started directly, with a check form holding only a reserved id.
		Intent intent = new Intent().putExtra("checkForm", "{\"ReservedPayId\":\"7\"}");
		Host host = new Host(PayActivity.class, intent);
		String[][] replies = { { "1016", "popup12" }, { "101", "popup101" }, { "111", "popup111" }, { "9", "popup13" } };
		for (String[] reply : replies) {
			((PayActivity) host.top()).pay("<string>&lt;Pay&gt;&lt;Responce code=\"" + reply[0] + "\"/&gt;&lt;/Pay&gt;</string>");
			// Each reply is the Pay XML escaped inside a string element; code 9, which is not
			// listed, gives popup13.
			assertEquals(reply[0], popup(host, reply[1]), host.popup());
		}
		((PayActivity) host.top()).pay("<string>&lt;Error code=\"500\"/&gt;</string>");
		// An Error element in place of a Responce also gives popup13.
		assertEquals(popup(host, "popup13"), host.popup());
	}
}
