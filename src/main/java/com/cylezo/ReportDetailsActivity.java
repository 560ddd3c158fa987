/*
 * Shows one stored transaction, read from DatabaseHandler by the key passed in the "fktrans"
 * extra, in a set of text views. The Back button returns to the page list when
 * GlobalFuncClass.isPay is set, and otherwise closes the page. Without extras, no view is filled
 * and Back gets no listener.
 */
package com.cylezo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylezo.db.DatabaseHandler;
import com.cylezo.db.Transactions;

public class ReportDetailsActivity extends Activity{
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_details);
		mContext = this;
		ActionBar acBar = getActionBar();
		acBar.hide();
		
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String fktrans = extras.getString("fktrans");
            DatabaseHandler db = new DatabaseHandler(mContext);
    		Transactions cTrans = db.getTranscation(fktrans);
    		TextView dateView = (TextView)findViewById(R.id.itemDate);
    		dateView.setText(cTrans.getDate());
    		TextView sumView = (TextView)findViewById(R.id.itemSum);
    		sumView.setText(cTrans.getSum());
    		TextView phoneView = (TextView)findViewById(R.id.itemPhone);
    		phoneView.setText(cTrans.getPhone());
    		TextView cardView = (TextView)findViewById(R.id.itemCard);
    		// Twelve x characters are placed in front of the stored card value.
    		cardView.setText("xxxxxxxxxxxx"+cTrans.getCard());
    		TextView idView = (TextView)findViewById(R.id.itemId);
    		idView.setText(cTrans.getTrans());
    		TextView statusView = (TextView)findViewById(R.id.itemStatus);
    		statusView.setText(cTrans.getStatus());
    		Button btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After a payment go back to the page list, otherwise just close
					if(GlobalFuncClass.isPay){
						// The flag is cleared first, so a later Back from this page simply
						// finishes.
						GlobalFuncClass.isPay = false;
						Intent prefIntent = new Intent(mContext, PagesLstActivity.class);
						// CLEAR_TOP removes the activities above an existing PagesLstActivity in
						// the task instead of stacking a new one on top of them.
						prefIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// cpage is a JSON string naming page 908, with its title taken from the
						// "pname908" text and an empty layout.
						prefIntent.putExtra("cpage", "{\"out_pname\":\""+GlobalFuncClass.getTxt(mContext, "pname908")+"\", \"out_id\":\"908\", \"out_layout\" : \"\" }");
						mContext.startActivity(prefIntent);
					}
					else finish();
				}
			});
        }
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}
}
