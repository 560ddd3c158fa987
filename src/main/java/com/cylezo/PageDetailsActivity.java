/*
 * Fills the page screen from the JSON text in the "cpage" extra: the name, the date, and an HTML
 * body rendered in a WebView, with back and home buttons.
 */
package com.cylezo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the page handed in the "cpage" extra: its name, date and body.
 */
public class PageDetailsActivity extends Activity {
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page_details);
		mContext = this;
		ActionBar acBar = getActionBar();
		acBar.hide();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			try {
				// A missing or malformed cpage, or a missing out_pname, throws JSONException, and
				// the catch leaves the remaining views as the layout has them; out_date and
				// out_body use optString, so a missing one shows as an empty string.
				JSONObject cpage = new JSONObject(extras.getString("cpage"));
				TextView nameView = (TextView) findViewById(R.id.viewPageName);
				// Removes the literal two-character text "/n", not newline characters.
				nameView.setText(cpage.getString("out_pname").replace("/n", ""));
				TextView dateView = (TextView) findViewById(R.id.viewPageDate);
				dateView.setText(cpage.optString("out_date"));
				WebView webView = (WebView) findViewById(R.id.webView);
				// With the site as base URL, relative links and images in the body resolve against
				// the site.
				webView.loadDataWithBaseURL(GlobalFuncClass.URL_SITE,
						cpage.optString("out_body"), "text/html", "utf-8", null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnHome = (Button) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent prefIntent = new Intent(mContext, GalleryActivity.class);
				// CLEAR_TOP finishes the activities above an existing GalleryActivity in the task
				// instead of stacking a second one.
				prefIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(prefIntent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
}
