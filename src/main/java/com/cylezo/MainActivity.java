/*
 * Start screen where the user picks a content language. Each button changes the app locale used
 * for string resources, sets GlobalFuncClass.FKLANG for server requests and opens GalleryActivity.
 */
package com.cylezo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import java.util.Locale;

public class MainActivity extends Activity {
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ActionBar acBar = getActionBar();
		acBar.hide();

		mContext = this;

		Button btnRo = (Button) findViewById(R.id.btnLangRo);
		btnRo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// startActivity only queues the gallery, whose onCreate runs after this handler
				// returns, so the FKLANG set on the next line is in place when the gallery builds
				// its request URL.
				setLocale("ro");
				GlobalFuncClass.FKLANG = "ro";
			}
		});

		Button btnRu = (Button) findViewById(R.id.btnLangRu);
		btnRu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setLocale("ru");
				GlobalFuncClass.FKLANG = "ru";
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	private void nextPage() {
		Intent prefIntent = new Intent(mContext, GalleryActivity.class);
		mContext.startActivity(prefIntent);
	}

	private void setLocale(String lcode) {
		Locale locale = new Locale(lcode);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// The resources are updated before nextPage so the gallery loads its strings in the chosen
		// language.
		mContext.getResources().updateConfiguration(config, null);
		nextPage();
	}

}
