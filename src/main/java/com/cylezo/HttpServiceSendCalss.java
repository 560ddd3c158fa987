/*
 * Sends the service-activation requests on the shared HttpSendCalss path and turns each reply into
 * a callback or a popup. The level decides both ends. Level 1 GETs URL_MSISDN, whatever URL the
 * task was executed with, and passes the number it reads to callback2. Level 2 POSTs a SOAP 1.2
 * ActivateService envelope to URL_SERVICE and maps the returned result code to a popup. Only level
 * 2 uses the list and number given to the five-argument constructor.
 */
package com.cylezo;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Service activation, sibling of HttpServiceRBTSendCalss: level 1 reads the number from
 * URL_MSISDN and hands it to callback2; level 2 posts the activation (key1, key2, code, price)
 * to URL_SERVICE and shows the popup of its reply.
 */
public class HttpServiceSendCalss extends HttpSendCalss {
	/**
	 * Read only at level 2, where the first four items become Key1, Key2, Code and Price in that
	 * order; with fewer than four, request throws and doInBackground turns that into the error1
	 * popup.
	 */
	private List<?> mPostParams = null;
	private String MSISDN;

	public HttpServiceSendCalss(InterfaceFunc _class, Context _context) {
		super(_class, _context);
	}

	public HttpServiceSendCalss(InterfaceFunc _class, Context _context,
			List<?> _params, int _lvl, String _msisdn) {
		super(_class, _context, _lvl);
		mPostParams = _params;
		MSISDN = _msisdn;
	}

	@Override
	protected HttpUriRequest request(String url) throws IOException {
		if (lvl == 1) {
			return new HttpGet(GlobalFuncClass.URL_MSISDN);
		}
		// The envelope is built as text, and user values pass through htmlEncode, so a value such
		// as "a&b" is sent as "a&amp;b" and the XML stays well formed.
		StringBuilder sPost = new StringBuilder();
		sPost.append("<?xml version='1.0' encoding='utf-8'?>");
		sPost.append("<soap12:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:soap12='http://www.w3.org/2003/05/soap-envelope'>");
		sPost.append("<soap12:Body>");
		sPost.append("<ActivateService xmlns='http://tempuri.org/'>");
		sPost.append("<Login>" + GlobalFuncClass.Login + "</Login>");
		sPost.append("<Password>" + GlobalFuncClass.Pwd + "</Password>");
		sPost.append("<MSISDN>" + TextUtils.htmlEncode(MSISDN) + "</MSISDN>");
		sPost.append("<Key1>" + TextUtils.htmlEncode(mPostParams.get(0).toString()) + "</Key1>");
		sPost.append("<Key2>" + TextUtils.htmlEncode(mPostParams.get(1).toString()) + "</Key2>");
		sPost.append("<Code>" + TextUtils.htmlEncode(mPostParams.get(2).toString()) + "</Code>");
		sPost.append("<Price>" + TextUtils.htmlEncode(mPostParams.get(3).toString()) + "</Price>");
		sPost.append("</ActivateService>");
		sPost.append("</soap12:Body>");
		sPost.append("</soap12:Envelope>");

		HttpPost httppost = new HttpPost(GlobalFuncClass.URL_SERVICE);
		httppost.setEntity(new StringEntity(sPost.toString(), "UTF-8"));
		httppost.addHeader("Accept", "application/xml");
		httppost.addHeader("Content-Type", "application/soap+xml");
		return httppost;
	}

	@Override
	protected void reply(String content) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so no external entities get resolved
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the platform parser does not support this feature
		}
		// If parsing fails, content keeps the raw reply, so a bare "1;199" still matches one of
		// the codes below.
		if (lvl == 2) {
			// the reply is a SOAP envelope whose one text is the result code
			try {
				content = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(content)))
						.getDocumentElement().getTextContent().trim();
			} catch (ParserConfigurationException | SAXException | IOException e) {
				e.printStackTrace();
			}
		}
		// Reads the text of the first string element; "-2" is answered with popup15 and callback2
		// is not called.
		if (lvl == 1) {
			try {
				String result = dbf.newDocumentBuilder()
						.parse(new InputSource(new StringReader(content)))
						.getElementsByTagName("string").item(0).getTextContent();
				if ("-2".equals(result)) {
					GlobalFuncClass.showMsg(mContext, "popup15");
				} else {
					mClass.callback2(result);
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (content.equals("0;000")) {
			GlobalFuncClass.showMsg(mContext, "popup20");
		} else if (content.equals("1;102")) {
			GlobalFuncClass.showMsg(mContext, "popup19");
		} else if (content.equals("1;199")) {
			GlobalFuncClass.showMsg(mContext, "popup15");
		} else {
			GlobalFuncClass.showMsg(mContext, "popup21");
		}
	}

}
