/*
 * POSTs the caller's name-value pairs as a UTF-8 form to the URL the task is executed with. The
 * timeouts, status check, dialog and callback by level all come from HttpSendCalss.
 */
package com.cylezo;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * POSTs its form to the URL it is executed with; level 1 hands the reply to callback, level 2
 * to callback2.
 */
public class HttpsSendCalss extends HttpSendCalss {
	private List<NameValuePair> mPostParams;

	public HttpsSendCalss(InterfaceFunc _class, Context _context,
			List<NameValuePair> _params) {
		super(_class, _context);
		mPostParams = _params;
	}

	public HttpsSendCalss(InterfaceFunc _class, Context _context,
			List<NameValuePair> _params, int _lvl) {
		super(_class, _context, _lvl);
		mPostParams = _params;
	}

	@Override
	protected HttpUriRequest request(String url) throws IOException {
		HttpPost httppost = new HttpPost(url);
		// Form encoding escapes each value, so a pair b="x&y" is sent as b=x%26y.
		httppost.setEntity(new UrlEncodedFormEntity(mPostParams, "UTF-8"));
		return httppost;
	}

}
