/*
 * Holds the process-wide settings that the screens read as mutable statics: service endpoints,
 * service credentials, the content language FKLANG and the user type. It also has helpers that
 * look up string resources by name and show them in a modal OK dialog. MainActivity rewrites
 * FKLANG at runtime, so readers see whichever value was set last.
 */
package com.cylezo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GlobalFuncClass {

	public static String URL = "http://content.example/device/";
	public static String URL_SITE = "http://content.example/";
	public static String URL_IMG = "http://content.example/";

	public static String FKLANG = "ro";
	public static Integer USER_TYPE = 2;

	public static String Login = "YOUR_LOGIN";
	public static String Pwd = "YOUR_PASSWORD";
	public static String URL_MSISDN = "http://203.0.113.10/ServicesManagementWS/Service1.asmx/getMSISDN";
	public static String URL_SERVICE = "http://203.0.113.10/ServicesManagementWS/Service1.asmx";
	public static String URL_CHECK_BALANCE = "http://203.0.113.10/ServicesManagementWS/Service1.asmx/checkBalance";
	public static String URL_PAY_CHECK = "https://billing.example/SoapServices.asmx/Check";
	public static String URL_PAY_PAY = "https://billing.example/SoapServices.asmx/Pay";
	
	public static String RBTLogin = "YOUR_RBT_LOGIN";
	public static String RBTPwd = "YOUR_RBT_PASSWORD";
	public static String URL_RBT_SERVICE = "http://203.0.113.10/rbtserviceapi/rbtservice.asmx";
	public static String URL_SMS = "http://203.0.113.10/BulkSMSAPI/BulkSMSAPI.asmx/SendSMS";
	

	/**
	 * Built once when the class loads, from the FKLANG of that moment, so a later change to FKLANG
	 * does not update it.
	 */
	public static String URL_ACEEPT = URL_SITE
			+ GlobalFuncClass.FKLANG
			+ "/conditiile-de-prestare-a-serviciului-reincarcare-online/";

	/**
	 * phone and msg are appended to the query string as given, with no encoding done here.
	 */
	public static String getSMSUrl(String phone, String msg) {
		return URL_SMS + "?username=YOUR_SMS_USERNAME&password=YOUR_SMS_PASSWORD&from=webSMS&to=373"
				+ phone
				+ "&text="
				+ msg
				+ "&dlrmask=0&dlrurl=&charset=utf-8&coding=2";
	}

	/**
	 * name is a string resource name, not an id. If no resource has that name, getIdentifier
	 * yields 0 and getString throws Resources.NotFoundException.
	 */
	public static void showMsg(Context context, String name) {
		String txt = context.getString(context.getResources().getIdentifier(
				name, "string", context.getPackageName()));
		GlobalFuncClass.showDialog(context, txt);
	}

	public static int getStringIdentifier(Context context, String name) {
		return context.getResources().getIdentifier(name, "string",
				context.getPackageName());
	}

	/**
	 * The dialog cannot be closed by back or by outside taps, only by its OK button, and context
	 * must be one that can show a window, such as an activity.
	 */
	public static void showDialog(Context context, String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		alertDialogBuilder
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	public static String getTxt(Context context, String name) {
		return context.getString(context.getResources().getIdentifier(name,
				"string", context.getPackageName()));
	}

	/**
	 * Each digest byte is masked with 0xff before formatting so negative bytes print as two hex
	 * digits (-1 becomes ff). The 16-byte MD5 therefore gives 32 lowercase characters, and the
	 * method returns null if UTF-8 or MD5 is unavailable.
	 */
	public static String md5Hex(String input) {
		String md5 = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			byte[] bytes = md.digest(input.getBytes("UTF-8"));

			StringBuilder sb = new StringBuilder(2 * bytes.length);

			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}

			md5 = sb.toString();

		} catch (UnsupportedEncodingException ex) {
			md5 = null;
		} catch (NoSuchAlgorithmException ex) {
			md5 = null;
		}

		return md5;
	}

	public static boolean isPay = false;

}
