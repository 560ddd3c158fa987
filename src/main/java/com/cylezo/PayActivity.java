/*
 * Collects card details for a reserved payment whose id arrives in the "checkForm" JSON extra,
 * validates them, and posts them through HttpsSendCalss. callback passes the payment reply to pay,
 * which parses an XML Responce element and acts on its first attribute. The result can be an error
 * message, a success that marks the stored transaction and opens its report, or a confirm request.
 * callback2 handles a reply carrying a ReservedPayId element: it stores a new local transaction
 * and pays again. Throughout, local DatabaseHandler rows are matched to the payment by comparing
 * their trans value with ReservedPayId.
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
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PayActivity extends Activity implements InterfaceFunc {
	
	Context mContext;
	Intent prefIntent;
	JSONObject checkForm;
	InterfaceFunc mInterface;
	
	private EditText viewUserName, viewCardNr, viewMonth, viewYear, viewCardCode;
	/**
	 * Input values are copied from the fields on each Pay tap; ReservedPayId starts from checkForm
	 * and is replaced in callback2.
	 */
	String mUserName, mCardNr, mMonth, mYear, mCardCode, ReservedPayId;
	
	/**
	 * All stored transactions as loaded by the last sendPay or pay call; callback2 reads whatever
	 * was loaded last.
	 */
	private List<Transactions> arrTrans;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		
		mContext = this;
		mInterface = this;
		
		ActionBar acBar = getActionBar();
		acBar.hide();
		
		Bundle extras = getIntent().getExtras();
        if(extras != null) {
        	String json = extras.getString("checkForm");
        	if(json != ""){
        		try {
        			checkForm = new JSONObject(json);
					ReservedPayId = checkForm.getString("ReservedPayId");
				} catch (JSONException e) {
					e.printStackTrace();
					// Without a ReservedPayId the form stays unwired: no field is looked up and no
					// button handler is set.
					return;
				}
        		
		        viewUserName = (EditText) findViewById(R.id.editUserName);
	    		viewCardNr = (EditText) findViewById(R.id.editCardNr);
	    		viewMonth = (EditText) findViewById(R.id.editMonth);
	    		viewYear = (EditText) findViewById(R.id.editYear);
	    		viewCardCode = (EditText) findViewById(R.id.editCardCode);
	    		
	    		Button btnPay = (Button) findViewById(R.id.btnPay);
	    		btnPay.setOnClickListener(new View.OnClickListener() {

	    			@Override
	    			public void onClick(View v) {
	    				mUserName = viewUserName.getText().toString();
	    				mCardNr = viewCardNr.getText().toString();
	    				mMonth = viewMonth.getText().toString();
	    				mYear = viewYear.getText().toString();
	    				mCardCode = viewCardCode.getText().toString();
	    						
	    				String error = "";
	    				if(mUserName.isEmpty()){
	    					error = "popup7";
	    				}else if(mCardNr.isEmpty() || mCardNr.length() < 16){
	    					error = "popup8";
	    				}else if(mMonth.length() != 2 || Integer.parseInt(mMonth)>12){
	    					error = "popup9";
	    				}else if(mYear.length() != 2){
	    					error = "popup10";
	    				}else if(mCardCode.length() != 3){
	    					error = "popup11";
	    				}
	    				
	    				// Only the first failing check is reported, because each later check sits
	    				// in an else branch.
	    				if (!error.isEmpty()){
	    					GlobalFuncClass.showMsg(mContext,error);
	    				}else{
	    					sendPay();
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
	    		
	    		RelativeLayout pageLayout = (RelativeLayout) findViewById(R.id.layoutPage);
	    		pageLayout.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				InputMethodManager imm = (InputMethodManager) getSystemService(
	    				        Activity.INPUT_METHOD_SERVICE);
	    				 // Tapping the page background hides the soft keyboard for whichever field
	    				 // holds it.
	    				 imm.hideSoftInputFromWindow(viewUserName.getWindowToken(), 0);
	    				 imm.hideSoftInputFromWindow(viewCardNr.getWindowToken(), 0);
	    				 imm.hideSoftInputFromWindow(viewMonth.getWindowToken(), 0);
	    				 imm.hideSoftInputFromWindow(viewYear.getWindowToken(), 0);
	    				 imm.hideSoftInputFromWindow(viewCardCode.getWindowToken(), 0);
	    			}
	    		});
		
        	}
        }
	}
	
	private void sendPay() {
		List<NameValuePair> formValues = new ArrayList<NameValuePair>();
		// Field names and values posted to URL_PAY_PAY; the constant pair xml=string goes first.
		formValues.add(new BasicNameValuePair("xml","string"));
		formValues.add(new BasicNameValuePair("CVC2",mCardCode));
		formValues.add(new BasicNameValuePair("CardName",mUserName));
		formValues.add(new BasicNameValuePair("CardNumber",mCardNr));
		formValues.add(new BasicNameValuePair("ExpiryMonth",mMonth));
		formValues.add(new BasicNameValuePair("ExpiryYear",mYear));
		formValues.add(new BasicNameValuePair("ReservedPayId",ReservedPayId));
		
		// The request is sent asynchronously, so the card digits below are saved before the reply
		// reaches callback.
		new HttpsSendCalss(mInterface,mContext,formValues).execute(GlobalFuncClass.URL_PAY_PAY);
		
		//save last 3 digits of the card to the transaction
		DatabaseHandler db = new DatabaseHandler(mContext);
		arrTrans = db.getAllTranscations();
	    for (int i = 0; i < arrTrans.size(); i++){
	    	Transactions tran = arrTrans.get(i);
	    	// Every stored transaction with this reservation id gets the last three card digits;
	    	// for example, a card ending 1234 stores 234.
	    	if(ReservedPayId.equals(tran.getTrans())){
	    		tran.setCard(mCardNr.substring(mCardNr.length() - 3));
	    		db.updateTransaction(tran);	
	    	}
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The reply arrives with &lt; and &gt; escaped, so these are turned back into angle brackets
	 * before XML parsing.
	 */
	public void pay(String responce) {
		String s = responce.replace("&lt;", "<");
		s = s.replace("&gt;", ">");
		
		try {
			DatabaseHandler db = new DatabaseHandler(mContext);
			arrTrans = db.getAllTranscations();
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			
			DocumentBuilder dbX = dbf.newDocumentBuilder();
			
			Document doc = dbX.parse (new InputSource(new StringReader(s)));
			doc.getDocumentElement ().normalize ();
			
			NodeList Responce = doc.getElementsByTagName("Responce");
			// A missing Responce element, or one with no attributes, gives an empty code, which
			// falls through to the generic popup13.
			NamedNodeMap attrs = Responce.getLength() == 0 ? null : Responce.item(0).getAttributes();
			
			// Only the value of the first attribute is used, whatever its name.
			String code = attrs == null || attrs.getLength() == 0 ? "" : attrs.item(0).getNodeValue(); 
			
			
	        if(code.equals("1016")){
	        	GlobalFuncClass.showMsg(mContext,"popup12");
	        }else if(code.equals("1004")){
	        	//check payment
	        	String mPhone = null;
	        	String mSum = null;
				// If several rows match, the last one's phone and sum win; if none match, both
				// stay null.
				for (int i = 0; i < arrTrans.size(); i++) {
					Transactions tran = arrTrans.get(i);
					if (ReservedPayId.equals(tran.getTrans())) {
						mPhone = tran.getPhone();
						mSum = tran.getSum();
					}
				}
	        	
				//send confirm payment
	        	List<NameValuePair> formValues = new ArrayList<NameValuePair>();
				formValues.add(new BasicNameValuePair("xml","string"));
				formValues.add(new BasicNameValuePair("MSISDN",mPhone));
				// The sum is read as a whole-number string and multiplied by 100; for example, 25
				// becomes 2500.
				formValues.add(new BasicNameValuePair("Amount",String.valueOf(Integer.parseInt(mSum) * 100)));
				
				// Posted to URL_PAY_CHECK with the extra argument 2; the return skips the rest of
				// the method.
				new HttpsSendCalss(mInterface,mContext,formValues,2).execute(GlobalFuncClass.URL_PAY_CHECK);
	        	
				return;
	        }else if(code.equals("101")){
	        	GlobalFuncClass.showMsg(mContext,"popup101");
	        }else if(code.equals("111")){
	        	GlobalFuncClass.showMsg(mContext,"popup111");
	        }else if(code.equals("116")){
	        	GlobalFuncClass.showMsg(mContext,"popup116");
	        }else if(code.equals("0")){
	        	GlobalFuncClass.showMsg(mContext,"popup14");
	        	//if success set status and open the transaction details
				int cID = 0;
				for (int i = 0; i < arrTrans.size(); i++) {
					Transactions tran = arrTrans.get(i);
					if (ReservedPayId.equals(tran.getTrans())) {
						// Every matching row is marked YES and saved; cID ends as the id of the
						// last match, or 0 when none matched.
						tran.setStatus("YES");
						db.updateTransaction(tran);
						cID = tran.getID();
					}
				}
				GlobalFuncClass.isPay = true;
				prefIntent = new Intent(mContext, ReportDetailsActivity.class);
				// The report screen gets the local transaction id as a string extra.
				prefIntent.putExtra("fktrans", Integer.toString(cID));
				mContext.startActivity(prefIntent);
       
	        }else{
	        	GlobalFuncClass.showMsg(mContext,"popup13");
	        }

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
    					
	}
	
	@Override
	public void callback(String responce) {
		pay(responce);
	}
	
	@Override
	public void callback2(String responce) {
		String s = responce.replace("&lt;", "<");
		s = s.replace("&gt;", ">");
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document dom = builder.parse(new InputSource(new StringReader(s)));
        
			String mPhone = "";
			String mSum = "";
			for (int i = 0; i < arrTrans.size(); i++) {
				Transactions tran = arrTrans.get(i);
				if (ReservedPayId.equals(tran.getTrans())) {
					mPhone = tran.getPhone();
					mSum = tran.getSum();
				}
			}
			
			NodeList ids = dom.getElementsByTagName("ReservedPayId");
			// An absent element leaves the id empty, which shows popup6 and stops there.
			ReservedPayId = ids.getLength() == 0 ? "" : ids.item(0).getTextContent();
			if(ReservedPayId.isEmpty()){
				GlobalFuncClass.showMsg(mContext,"popup6");
			}else{
				// Local time formatted as yyyy-MM-dd HH:mm.
				String cDate = DateFormat.format("yyyy-MM-dd HH:mm",Calendar.getInstance()).toString();

				//save transaction
				DatabaseHandler db = new DatabaseHandler(mContext);
				// The new row stores its card as --- and its status as NO; sendPay then fills in
				// the card digits for this id and posts the same card details again.
				db.addTransaction(new Transactions(cDate,mSum,mPhone,"---",ReservedPayId,"NO"));
				//go forward to pay
				sendPay();
			}
				
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void callback3(String responce) {
		
	}
}
