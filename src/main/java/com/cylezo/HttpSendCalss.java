/*
 * Runs one HTTP request off the main thread behind a progress dialog the user cannot dismiss, and
 * hands the UTF-8 body to the caller's InterfaceFunc. Subclasses change only request, which
 * decides what is sent, and reply, which decides what happens to the body; the timeouts, status
 * check and dialog stay shared. A status other than 200 or 202, or any exception, stores an error
 * text and cancels the task, so AsyncTask calls onCancelled instead of onPostExecute and the
 * error1 popup appears.
 */
package com.cylezo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * GETs the URL it is executed with and hands the body to the caller: level 1 to callback,
 * level 2 to callback2. A failed request shows the error1 popup.
 */
public class HttpSendCalss extends AsyncTask<String, Void, String> {
	private ProgressDialog pDialog;
	/**
	 * The socket read timeout and the connection-manager wait are 30 s; the connect timeout is 3
	 * s.
	 */
	private static final int WAIT_TIMEOUT = 30000;
	private static final int CONNECTION_TIMEOUT = 3 * 1000;
	/**
	 * Each task owns its own client, and doInBackground shuts its connection manager down at the
	 * end, so one client serves one request.
	 */
	private final HttpClient httpclient = new DefaultHttpClient();
	final HttpParams httpParam = httpclient.getParams();
	private String content = null;
	/**
	 * Set only in doInBackground's catch blocks; onCancelled shows the popup only when it is true,
	 * so a cancel from outside stays silent.
	 */
	private boolean error = false;
	protected InterfaceFunc mClass;
	protected Context mContext;
	/**
	 * reply sends level 2 to callback2 and every other value to callback; subclasses also read it
	 * to choose their request.
	 */
	protected int lvl = 1;

	public HttpSendCalss(InterfaceFunc _class, Context _context) {
		mClass = _class;
		mContext = _context;
	}

	public HttpSendCalss(InterfaceFunc _class, Context _context, int _lvl) {
		mClass = _class;
		mContext = _context;
		lvl = _lvl;
	}

	/** The request this task sends for the URL it is executed with. */
	protected HttpUriRequest request(String url) throws IOException {
		return new HttpGet(url);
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

			// The request is built inside the try, so an exception thrown by a subclass's request
			// also ends in the error path.
			HttpResponse response = httpclient.execute(request(params[0]));

			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK || statusLine.getStatusCode() == HttpStatus.SC_ACCEPTED) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				this.content = out.toString("UTF-8");
			} else {
				// Closing the content releases the connection before the reason phrase is thrown
				// to the IOException branch below.
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (ClientProtocolException e) {
			this.content = "ClientProtocolException" + e.getMessage();
			error = true;
			// Cancelling from here makes AsyncTask skip onPostExecute and call onCancelled with
			// the returned content.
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
		httpclient.getConnectionManager().shutdown();

		return this.content;
	}

	@Override
	protected void onPostExecute(String content) {
		super.onPostExecute(content);
		// The dialog was created in onPreExecute, which must have run before this.
		pDialog.dismiss();
		reply(content);
	}

	/** Hands the body of a successful reply on. */
	protected void reply(String content) {
		if (lvl == 2) {
			mClass.callback2(content);
		} else {
			mClass.callback(content);
		}
	}

	@Override
	protected void onCancelled(String content) {
		super.onCancelled(content);
		pDialog.dismiss();

		if (error) {
			GlobalFuncClass.showMsg(mContext, "error1");
		}
	}

}
