/*
 * Collects a phone number and a whole-number sum, checks them, and posts them as form fields to
 * GlobalFuncClass.URL_PAY_CHECK through HttpsSendCalss, passing this activity as the
 * InterfaceFunc. The reply string is handled in callback, which unescapes it, parses it as XML and
 * reads the first ReservedPayId element. With an id, callback saves a local transaction row and
 * opens PayActivity with a JSON extra. mPhone and mSum are written by the send click and read
 * again in callback, so callback expects a send to have happened first.
 */
package com.cylezo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cylezo.db.DatabaseHandler;
import com.cylezo.db.Transactions;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PayCheckActivity extends Activity implements InterfaceFunc{
	
	/**
	 * Both hold this activity, so the anonymous listeners below can reach the context and the
	 * callback target without using their own this.
	 */
	Context mContext;
	InterfaceFunc mInterface;
	private EditText mPhoneView;
	private EditText mSumView;
	/**
	 * Set only when Send is tapped, so the row and JSON built in callback use the values sent,
	 * even if the fields were edited afterwards.
	 */
	private String mPhone;
	private String mSum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_check);
		ActionBar acBar = getActionBar();
		acBar.hide();
		mContext = this;
		mInterface = this;
		
		mPhoneView = (EditText) findViewById(R.id.editPhoneNr);
		mSumView = (EditText) findViewById(R.id.editSum);
		Button btnAccept = (Button) findViewById(R.id.radioAccept);
		btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		Button btnSend = (Button) findViewById(R.id.btnPayCheck);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhone = mPhoneView.getText().toString();
				mSum = mSumView.getText().toString();
				// The accept control is looked up again as a CheckBox (a Button subclass) to read
				// its checked state at the moment of sending.
				CheckBox isAccept = (CheckBox) findViewById(R.id.radioAccept);
				String error = "";
				// Checks run in order and only the first failure is shown: phone, then sum (whole
				// lei, up to 7 digits), then the accept box.
				if(mPhone.isEmpty()) error = "popup3";
				else if(!mSum.matches("[0-9]{1,7}")) error = "popup4";
				else if(!isAccept.isChecked()) error = "popup5";
				// error holds a message key for showMsg, and an empty key means every check
				// passed.
				if(!error.isEmpty()) GlobalFuncClass.showMsg(mContext, error);
				else {
					// The regex allows at most 7 digits, so parseInt cannot fail and the largest
					// input, 9999999, becomes 999999900 after the ×100, which is below
					// Integer.MAX_VALUE.
					List<NameValuePair> formValues = new ArrayList<NameValuePair>();
					formValues.add(new BasicNameValuePair("xml", "string"));
					formValues.add(new BasicNameValuePair("MSISDN", mPhone));
					// The amount is sent multiplied by 100, so "25" goes out as "2500".
					formValues.add(new BasicNameValuePair("Amount", String.valueOf(Integer.parseInt(mSum)*100)));
					new HttpsSendCalss(mInterface, mContext, formValues).execute(GlobalFuncClass.URL_PAY_CHECK);
				}
			}
		});
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Tapping the page background hides the keyboard for both input fields.
		RelativeLayout pageLayout = (RelativeLayout) findViewById(R.id.layoutPage);
		pageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mPhoneView.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(mSumView.getWindowToken(), 0);
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void callback(String responce) {
		// The reply may carry its XML escaped, so "&lt;ReservedPayId&gt;" becomes a real tag
		// before parsing; only these two entities are replaced.
		responce = responce.replace("&lt;", "<");
		responce = responce.replace("&gt;", ">");
		// pull xml
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// refuse DOCTYPE declarations so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// Fallback for parsers that reject the feature: entity references are left unexpanded
			// instead.
			factory.setExpandEntityReferences(false);
		}
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(new StringReader(responce)));
			// A reply with no ReservedPayId element counts as an empty id.
			NodeList ids = document.getElementsByTagName("ReservedPayId");
			String ReservedPayId = ids.getLength() == 0 ? "" : ids.item(0).getTextContent();
			// With no id, popup6 is shown and the user stays on this page.
			if(ReservedPayId.isEmpty()) GlobalFuncClass.showMsg(mContext, "popup6");
			else {
				Intent prefIntent = new Intent(mContext, PayActivity.class);
				JSONObject json = new JSONObject();
				json.put("ReservedPayId", ReservedPayId);
				json.put("mPhone", mPhone);
				json.put("mSum", mSum);
				// "HH" is the 24-hour clock, so 14:05 is stored as "14:05".
				String cDate = DateFormat.format("yyyy-MM-dd HH:mm", Calendar.getInstance()).toString();
				DatabaseHandler db = new DatabaseHandler(mContext);
				// The row is stored before PayActivity starts, with the fixed values "---" and
				// "NO"; "NO" is the status the reports list shows in red.
				db.addTransaction(new Transactions(cDate, mSum, mPhone, "---", ReservedPayId, "NO"));
				// PayActivity receives the id, phone and sum as one JSON string under the key
				// "checkForm".
				prefIntent.putExtra("checkForm", json.toString());
				mContext.startActivity(prefIntent);
			}
		} catch (ParserConfigurationException e) {
			// Only a malformed reply (SAXException) shows a message ("error1"); the other failures
			// are only logged, and the user sees nothing.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
			GlobalFuncClass.showMsg(mContext, "error1");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * callback2 and callback3 do nothing on this page.
	 */
	@Override
	public void callback2(String responce) {
	}

	@Override
	public void callback3(String responce) {
	}

}
