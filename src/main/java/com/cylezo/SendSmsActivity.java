/*
 * Lets the user enter a phone number and a message, shows how many characters remain out of 140,
 * and sends the text through HttpSendCalss to the URL built by GlobalFuncClass.getSMSUrl. The
 * reply string arrives in callback. An empty reply shows popup25 and any other reply shows
 * popup24. mPhone and mMsg are captured when Send is tapped.
 */
package com.cylezo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SendSmsActivity extends Activity implements InterfaceFunc{
	
	Context mContext;
	InterfaceFunc mInterface;
	private EditText mPhoneView;
	private EditText mMsgView;
	private TextView mMsgCount;
	private String mPhone;
	private String mMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_sms);
		mContext = this;
		mInterface = this;
		ActionBar acBar = getActionBar();
		acBar.hide();
		mPhoneView = (EditText) findViewById(R.id.editPhoneNr);
		mMsgView = (EditText) findViewById(R.id.editMsg);
		mMsgCount = (TextView) findViewById(R.id.msgCount);
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mMsgView.getWindowToken(), 0);
		
		// ALWAYS_HIDDEN keeps the keyboard from opening on its own when the window gains focus, so
		// it appears only after a field is tapped.
		SendSmsActivity.this.getWindow().setSoftInputMode(
				  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Tapping the background hides the keyboard for both fields.
		RelativeLayout pageLayout = (RelativeLayout) findViewById(R.id.layoutPage);
		pageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mPhoneView.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(mMsgView.getWindowToken(), 0);
			}
		});
		
		Button btnSend = (Button) findViewById(R.id.btnSendSMS);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhone = mPhoneView.getText().toString();
				mMsg = mMsgView.getText().toString();
				String error = "";
				// The phone is checked before the message, and only the first error (popup22, then
				// popup23) is shown.
				if(mPhone.isEmpty()) error = "popup22";
				else if(mMsg.isEmpty()) error = "popup23";
				if(!error.isEmpty()) GlobalFuncClass.showMsg(mContext, error);
				else{
					// The whole text is percent-encoded, so reserved characters reach the gateway intact.
					new HttpSendCalss(mInterface, mContext).execute(GlobalFuncClass.getSMSUrl(mPhone, Uri.encode(mMsg)));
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
		
		mMsgView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// The counter is only informative: 150 typed characters shows "-10", and nothing
            	// here blocks sending a longer text.
            	mMsgCount.setText(Integer.toString(140-s.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void callback(String responce) {
		// Any exception, such as a null reply failing on isEmpty, is swallowed, and then no
		// message is shown.
		try{
			String error = "popup24";
			if(responce.isEmpty()) error = "popup25";
			GlobalFuncClass.showMsg(mContext, error);
		}catch (Exception e){}
	}

	/**
	 * callback2 and callback3 are required by InterfaceFunc but do nothing on this page.
	 */
	@Override
	public void callback2(String responce) {
	}

	@Override
	public void callback3(String responce) {
	}

}
