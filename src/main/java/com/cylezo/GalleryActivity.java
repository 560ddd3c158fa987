/*
 * Shows the grid of top-level pages and sends each tapped page to its screen. onCreate requests
 * the page list for the current FKLANG and USER_TYPE through HttpSendCalss, passing itself as the
 * InterfaceFunc, and callback turns the JSON reply into lstPages and an ImageAdapter. A tap reads
 * lstPages at the tapped position, so the click handler depends on callback having filled it. The
 * balance entry instead sends a second request, and callback2 turns its XML reply into a message.
 */
package com.cylezo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GalleryActivity extends Activity implements InterfaceFunc {
	Context mContext;
	InterfaceFunc mInterface;
	GridView mGridView;
	JSONArray lstPages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		ActionBar acBar = getActionBar();
		acBar.hide();

		mContext = this;
		mInterface = this;

		mGridView = (GridView) findViewById(R.id.gridView);
		// The path is URL + "pages/fx/" + language + "/0/" + user type, so FKLANG "ro" and
		// USER_TYPE 2 give a path ending in pages/fx/ro/0/2. Both values are read only here, when
		// the activity is created.
		new HttpSendCalss(this, mContext).execute(GlobalFuncClass.URL + "pages/fx/"
				+ GlobalFuncClass.FKLANG + "/0/" + GlobalFuncClass.USER_TYPE);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent prefIntent;
				try {
					JSONObject pselected = lstPages.getJSONObject(position);
					// out_layout picks the target. "send-sms" opens SendSmsActivity,
					// "service-check-balance" sends a request and returns without starting
					// anything, and any other value opens PagesLstActivity.
					if (pselected.getString("out_layout").equals("send-sms")) {
						prefIntent = new Intent(mContext,
								SendSmsActivity.class);
					}
					else if (pselected.getString("out_layout").equals("service-check-balance")) {
						// Login and Pwd go through Uri.encode so characters such as & or = in them
						// cannot split the query string.
						new HttpSendCalss(mInterface, mContext, 2).execute(GlobalFuncClass.URL_CHECK_BALANCE + "?Login=" +Uri.encode(GlobalFuncClass.Login)+ "&Pass="+Uri.encode(GlobalFuncClass.Pwd));
						return;
					}
					else {
						prefIntent = new Intent(mContext, PagesLstActivity.class);
					}
					// The whole selected page object travels as its JSON text under the key
					// "cpage".
					prefIntent.putExtra("cpage", pselected.toString());
					mContext.startActivity(prefIntent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	public void callback(String responce) {

		try {
			// If the reply does not parse, the previous lstPages and adapter stay in place and the
			// error1 message is shown.
			lstPages = new JSONArray(responce);
			mGridView.setAdapter(new ImageAdapter(mContext,lstPages));
		} catch (JSONException e) {
			GlobalFuncClass.showMsg(mContext, "error1");
		}

	}

	public void callback2(String responce) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so no external entities get resolved
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the platform parser does not support this feature
		}
		Document doc;
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(new InputSource(new StringReader(responce)));
			// Only the first <int> element counts: the text "1" shows popup26, and any other text
			// shows popup25 through showDialog.
			String messageBody = doc.getElementsByTagName("int").item(0)
					.getTextContent();
			if (messageBody.equals("1")) {
				GlobalFuncClass.showMsg(mContext, "popup26");
			} else {
				GlobalFuncClass.showDialog(
						mContext,
						GlobalFuncClass.getTxt(mContext,"popup25"));
			}

		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void callback3(String responce) {
		
	}

}
