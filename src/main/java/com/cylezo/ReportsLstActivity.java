/*
 * Shows every transaction stored by DatabaseHandler in a list and opens ReportDetailsActivity for
 * the tapped row.
 */
package com.cylezo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.cylezo.db.DatabaseHandler;

/**
 * Lists the stored payments, newest first; a tap opens the details of that transaction.
 */
public class ReportsLstActivity extends Activity {
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reports);
		mContext = this;
		ActionBar acBar = getActionBar();
		acBar.hide();

		ListView list = (ListView) findViewById(R.id.listPages);
		DatabaseHandler db = new DatabaseHandler(mContext);
		// The list is read once, here, so transactions stored while this screen stays open appear
		// only when it is created again.
		list.setAdapter(new ReportsListAdapter(mContext, db.getAllTranscations()));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent prefIntent = new Intent(mContext, ReportDetailsActivity.class);
				// The adapter's row id travels as a decimal string in the "fktrans" extra; id 2,
				// for example, arrives as "2".
				prefIntent.putExtra("fktrans", Long.toString(id));
				mContext.startActivity(prefIntent);
			}
		});

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
}
