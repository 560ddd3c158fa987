/*
 * Checks the language button alone, with a plain Robolectric activity: tapping Russian sets FKLANG
 * to "ru" and starts the gallery.
 */
package com.cylezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void languageButtonSetsLanguageAndOpensGallery() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.btnLangRu).performClick();

		// Reads the started intent without starting it, so only the target class is compared.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ru", GlobalFuncClass.FKLANG);
	}
}
