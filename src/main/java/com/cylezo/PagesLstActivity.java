/*
 * Shows the child pages of a page passed in as JSON under the "cpage" extra. It requests the list
 * from the server through HttpSendCalss with this activity as callback target, and callback fills
 * the ListView from the JSON array it gets back. Tapping a row either opens another screen chosen
 * by the row's out_layout, passing the row on as "cpage", or, for service layouts, asks for
 * confirmation before starting a service request. The tapped row is kept in selectedPage so the
 * activate button, callback2 and callback3 can read its keys, code and price later.
 */
package com.cylezo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagesLstActivity extends Activity implements InterfaceFunc {
	
	ListView list;
	Context mContext;
	/**
	 * Row last tapped; it is overwritten on every tap and read later by the dialog's activate
	 * button and by callback2 and callback3.
	 */
	JSONObject selectedPage;
	/**
	 * Set only in callback; the click listener indexes it by row position, which works because
	 * rows exist only once the adapter built from this array is set.
	 */
	JSONArray lstPages;
	InterfaceFunc mInterface;
	/**
	 * Title shown above the list, with every "/n" removed; it is also substituted for "%@" in the
	 * service dialog text.
	 */
	String pname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pages);

		list = (ListView) findViewById(R.id.listPages);
		
		ActionBar acBar = getActionBar();
		acBar.hide();
		
		mContext = this;
		// Kept so the anonymous listeners can hand this activity to the HTTP classes as their
		// callback target.
		mInterface = this;
		
		Bundle extras = getIntent().getExtras();
        // Without extras nothing is requested and no click listener, back handler or home handler
        // is attached.
        if(extras != null) {
        	//get parent page table
        	String json = extras.getString("cpage");
        	if(json != ""){
        		JSONObject cpage;
				try {
					cpage = new JSONObject(json);
					TextView cPageView = (TextView) findViewById(R.id.viewPageName);
					pname = cpage.getString("out_pname");
					pname = pname.replace("/n", "");
					// news-month pages add month and year to the title and path; for example,
					// out_month 3 looks up the string resource named month3, the title becomes
					// that text, a space and the year, and the path ends with the month and year.
					if(cpage.getString("out_layout").equals("news-month")){
						String year = Integer.toString(cpage.getInt("out_year"));
						String month = "month" + Integer.toString(cpage.getInt("out_month"));
						pname = mContext.getString(GlobalFuncClass.getStringIdentifier(mContext, month)) + " " + year;
						
						new HttpSendCalss(this,mContext).execute(GlobalFuncClass.URL + "pages/fx/" + GlobalFuncClass.FKLANG + "/" + cpage.getInt("out_id") + "/"  + GlobalFuncClass.USER_TYPE + "/" + cpage.getInt("out_month") + "/"  + cpage.getInt("out_year"));
					}else{
						// Other layouts request by page id and user type only: URL +
						// pages/fx/<lang>/<page id>/<user type>/.
						new HttpSendCalss(this,mContext).execute(GlobalFuncClass.URL + "pages/fx/" + GlobalFuncClass.FKLANG + "/" + cpage.getInt("out_id") + "/" + GlobalFuncClass.USER_TYPE + "/");
					}
					
					// A JSONException from any missing key jumps past this line, so the title
					// stays unset.
					cPageView.setText(pname);
				} catch (JSONException e) {
					e.printStackTrace();
				}
        
		        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		            	try {
		            		Intent prefIntent;
		            		JSONObject pselected = lstPages.getJSONObject(position);
		            		selectedPage = pselected;
		            		// Read up front, so a missing out_ischildrens aborts the whole click,
		            		// even for service rows.
		            		final int ischildrens = selectedPage.getInt("out_ischildrens");
							if(pselected.getString("out_layout").equals("service") || pselected.getString("out_layout").equals("rbt-service")){
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
								int fkparent = pselected.getInt("out_fkparent");
								String msg = GlobalFuncClass.getTxt(mContext, "popup28");
								// Parent ids 752 and 790 pick other dialog texts; any other parent
								// keeps popup28.
								if(fkparent==752){
									msg = GlobalFuncClass.getTxt(mContext, "popup27");
								}else if(fkparent==790){
									msg = GlobalFuncClass.getTxt(mContext, "popup29");
								}
								msg = msg.replace("%@", pname);
								alertDialogBuilder
								.setMessage(msg)
								.setCancelable(false)
								.setPositiveButton(GlobalFuncClass.getTxt(mContext, "btnActivate"),new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										try {
											// rbt-service rows go to HttpServiceRBTSendCalss and
											// plain service rows to HttpServiceSendCalss, both
											// with this activity as callback target.
											if(selectedPage.getString("out_layout").equals("rbt-service")){
												new HttpServiceRBTSendCalss(mInterface, mContext).execute("");
											}else{
												new HttpServiceSendCalss(mInterface,mContext).execute("");
											}
											
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
									}
								  })
								.setNegativeButton(GlobalFuncClass.getTxt(mContext, "btnBack"),new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.cancel();
									}
								  });
								
								AlertDialog alertDialog = alertDialogBuilder.create();
					 
								alertDialog.show();
							}else{
								// Non-service rows open a screen chosen by layout; unknown layouts
								// open another list of this activity when out_ischildrens is 1,
								// otherwise the page details.
								if(pselected.getString("out_layout").equals("send-sms")){
									prefIntent = new Intent(mContext, SendSmsActivity.class);
								}else if(pselected.getString("out_layout").equals("reload-account")){
									prefIntent = new Intent(mContext, PayCheckActivity.class);
								}else if(pselected.getString("out_layout").equals("pay-reports")){
									prefIntent = new Intent(mContext, ReportsLstActivity.class);
								}else{
									if(ischildrens == 1){
										prefIntent = new Intent(mContext, PagesLstActivity.class);
									}else{
										prefIntent = new Intent(mContext, PageDetailsActivity.class);
									}
								}
								// The whole row JSON is passed on as cpage, the same extra that
								// this activity's onCreate reads when the target is
								// PagesLstActivity.
								prefIntent.putExtra("cpage", pselected.toString());
								mContext.startActivity(prefIntent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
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
				
				Button btnHome = (Button) findViewById(R.id.btnHome);
				btnHome.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent prefIntent = new Intent(mContext, GalleryActivity.class);
						// CLEAR_TOP returns to an existing GalleryActivity in the task and closes
						// the screens above it instead of stacking a new one.
						prefIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(prefIntent);
					}
				});
        	}
        }
	}

	/**
	 * Expects a JSON array of page objects whose order matches the list rows; on a parse failure
	 * it shows error1 and leaves the previous adapter in place.
	 */
	public void callback(String responce) {
		try {
			lstPages = new JSONArray(responce);
			PagesListAdapter adapter = new PagesListAdapter(mContext, lstPages);
	        list.setAdapter(adapter);
		} catch (JSONException e) {
			GlobalFuncClass.showMsg(mContext, "error1");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from showing.
		return false;
	}

	@Override
	public void callback2(String responce) {
		List<String> postValues = new ArrayList<String>();
    	try {
			postValues.add(selectedPage.getString("out_key1"));
			postValues.add(selectedPage.getString("out_key2"));
			postValues.add(selectedPage.getString("out_code"));
			postValues.add(selectedPage.getString("out_price"));
			new HttpServiceSendCalss(mInterface,mContext,postValues,2,responce).execute("");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void callback3(String responce) {
		List<String> postValues = new ArrayList<String>();
    	try {
			postValues.add(selectedPage.getString("out_key1"));
			postValues.add(selectedPage.getString("out_key2"));
			postValues.add(selectedPage.getString("out_code"));
			new HttpServiceRBTSendCalss(mInterface,mContext,postValues,2,responce).execute("");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
