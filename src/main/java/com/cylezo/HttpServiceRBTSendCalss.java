/*
 * Runs one of two web service calls off the UI thread behind a modal progress dialog, and reports
 * the outcome as a message or a callback. lvl selects the call: 1 fetches the MSISDN with a GET,
 * and 2 posts a SOAP ActivateRBT request built from mPostParams and MSISDN. doInBackground stores
 * the reply body in content; on failure it stores an error text, sets error and cancels the task.
 * Either onPostExecute or onCancelled then runs, and each dismisses the dialog. The HttpClient is
 * shut down after the request, so an instance sends once.
 */
package com.cylezo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HttpServiceRBTSendCalss extends AsyncTask<String, Void, String> {
	private ProgressDialog pDialog;
	/**
	 * Setting up a connection may take 3 seconds, while reading the reply and waiting for a pooled
	 * connection may each take 30 seconds.
	 */
	private static final int WAIT_TIMEOUT = 30000;
	private static final int CONNECTION_TIMEOUT = 3 * 1000;
	private final HttpClient httpclient = new DefaultHttpClient();
	final HttpParams httpParam = httpclient.getParams();
	private String content = null;
	private boolean error = false;
	private InterfaceFunc mClass;
	private Context mContext;
	private List<?> mPostParams = null;
	private int lvl = 1;
	private String MSISDN;

	/**
	 * This form leaves lvl at 1, so it fetches the MSISDN and needs no params.
	 */
	public HttpServiceRBTSendCalss(InterfaceFunc _class, Context _context) {
		mClass = _class;
		mContext = _context;
	}

	/**
	 * For lvl 2, _params must hold at least three elements, with the RBT code at index 2, and
	 * _msisdn needs at least three characters because its first three are dropped.
	 */
	public HttpServiceRBTSendCalss(InterfaceFunc _class, Context _context,
			List<?> _params, int _lvl, String _msisdn) {
		mClass = _class;
		mContext = _context;
		mPostParams = _params;
		lvl = _lvl;
		MSISDN = _msisdn;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		pDialog = new ProgressDialog(mContext);
		pDialog.setMessage("Check date ...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {

		try {
			HttpConnectionParams.setConnectionTimeout(httpParam,
					CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParam, WAIT_TIMEOUT);
			ConnManagerParams.setTimeout(httpParam, WAIT_TIMEOUT);
			
			HttpResponse response = null;
			// A lvl other than 1 or 2 leaves response null, so reading the status below throws and
			// the task ends through the generic Exception branch.
			if(lvl == 1){
				HttpGet httpget = new HttpGet(GlobalFuncClass.URL_MSISDN);
				response = httpclient.execute(httpget);			
			}else if(lvl == 2){
				// Only index 2 of the post params is used. A shorter list throws
				// IndexOutOfBoundsException, which is caught below as an error.
				String code = mPostParams.get(2).toString();
				
				StringBuilder sPost = new StringBuilder();
				sPost.append("<?xml version='1.0' encoding='utf-8'?>");
				sPost.append("<soap12:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:soap12='http://www.w3.org/2003/05/soap-envelope'>");
				sPost.append("<soap12:Body>");
				sPost.append("<ActivateRBT xmlns='http://tempuri.org/'>");
				sPost.append("<Login>" +GlobalFuncClass.RBTLogin+ "</Login>");
				sPost.append("<Password>" +GlobalFuncClass.RBTPwd+ "</Password>");
				// MSISDN and code go through htmlEncode so characters such as < or & cannot break
				// the envelope. The first three characters of MSISDN are cut, so a 12-character
				// value sends its last 9.
				sPost.append("<MSISDN>" +TextUtils.htmlEncode(MSISDN.substring(3))+ "</MSISDN>");
				sPost.append("<IsGift>true</IsGift>");
				sPost.append("<Code>" +TextUtils.htmlEncode(code)+ "</Code>");
				sPost.append("</ActivateRBT>");
				sPost.append("</soap12:Body>");
				sPost.append("</soap12:Envelope>");
				
				HttpPost httppost = new HttpPost(GlobalFuncClass.URL_RBT_SERVICE);
				httppost.setEntity(new StringEntity(sPost.toString(), "UTF-8"));
				httppost.addHeader("Accept", "application/xml");
				httppost.addHeader("Content-Type", "application/soap+xml");
				
				response = httpclient.execute(httppost);				
			}
			
			StatusLine statusLine = response.getStatusLine();
			// Both 200 and 202 count as success. Any other status closes the body stream to free
			// the connection, then becomes an IOException carrying the reason phrase.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK || statusLine.getStatusCode() == HttpStatus.SC_ACCEPTED) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				this.content = out.toString();
			} else {
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (ClientProtocolException e) {
			this.content = "ClientProtocolException" + e.getMessage();
			error = true;
			// Cancelling sends completion to onCancelled, which shows error1 instead of parsing
			// content.
			cancel(true);
		} catch (IOException e) {
			this.content = "IOException" + e.getMessage();
			error = true;
			cancel(true);
		} catch (Exception e) {
			this.content = "Exception" + e.getMessage();
			error = true;
			cancel(true);
		}
		// Runs on success and failure alike, releasing the client's connections.
		httpclient.getConnectionManager().shutdown();

		return this.content;
	}

	@Override
	protected void onPostExecute(String content) {
		super.onPostExecute(content);
		pDialog.dismiss();

		if (error) {
			GlobalFuncClass.showMsg(mContext,"error1");
		} else {
			String result;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations so no external entities get resolved
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// the platform parser does not support this feature
			}
			
			if(lvl == 1){
				try {
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(new InputSource(new StringReader(content)));
					// The reply's first <string> element holds the MSISDN. "-2" shows popup15, and
					// any other value goes to the caller's callback3.
					result = doc.getElementsByTagName("string").item(0).getTextContent();
					if("-2".equals(result)){
						GlobalFuncClass.showMsg(mContext,"popup15");
					}else{
						mClass.callback3(result);
					}			
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(lvl == 2){
				// If parsing fails, result stays the raw reply, so a plain-text reply such as
				// "0;000" still matches below.
				result = content;
				// the reply is a SOAP envelope whose one text is the result code
				try {
					result = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(content)))
							.getDocumentElement().getTextContent().trim();
				} catch (ParserConfigurationException | SAXException | IOException e) {
					e.printStackTrace();
				}
				// Each listed result code maps to one message resource; for example, "1;190" shows
				// popup17. Anything unlisted, including an envelope that did not parse, shows
				// popup21.
				if (result.equals("0;000"))
				{
					GlobalFuncClass.showMsg(mContext,"popup16");
				}
				else if (result.equals("1;102"))
				{
					GlobalFuncClass.showMsg(mContext,"popup19");
				}
				else if (result.equals("1;190"))
				{
					GlobalFuncClass.showMsg(mContext,"popup17");
				}
				else if (result.equals("1;199"))
				{
					GlobalFuncClass.showMsg(mContext,"popup15");
				}
				else if (result.equals("1;405"))
				{
					GlobalFuncClass.showMsg(mContext,"popup18");
				}
				else
				{
					GlobalFuncClass.showMsg(mContext,"popup21");
				}
			}
		}
	}

	@Override
	protected void onCancelled(String content) {
		super.onCancelled(content);
		pDialog.dismiss();

		if (error) {
			GlobalFuncClass.showMsg(mContext,"error1");
		}
	}

}
