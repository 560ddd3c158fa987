/*
 * Drives the content screens through Host against its StandIn server. It covers the home grid
 * after a language is chosen, where each grid cell and list row leads, the news months, the page
 * details, image loading in recycled rows, and the popup of a failed request. Each test starts
 * again from MainActivity, and the assertions read views and adapters the way the screen shows
 * them.
 */
package com.cylezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.imgcache.MemoryCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The home grid, its taps, the page lists and the page details, against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	private static String text(Host host, int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	/**
	 * Builds each row from the adapter with no recycled view, so all rows count, not only those
	 * laid out on screen; each name is followed by '|'.
	 */
	private static String rows(Host host) {
		AdapterView<?> list = (AdapterView<?>) host.top().findViewById(R.id.listPages);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_text)).getText()).append('|');
		}
		return names.toString();
	}

	@Test
	public void homeGridShowsPagesWithImagesAndBackCloses() {
		Host host = new Host(MainActivity.class, null).tap("btnLangRo");
		AdapterView<?> grid = (AdapterView<?>) host.top().findViewById(R.id.gridView);
		assertEquals(5, grid.getAdapter().getCount());
		View first = grid.getChildAt(0);
		assertEquals("Noutăți", ((TextView) first.findViewById(R.id.item_image_txt)).getText().toString());
		assertEquals("Soldul\ncontului", ((TextView) grid.getChildAt(3).findViewById(R.id.item_image_txt)).getText().toString());
		SquareImageView image = (SquareImageView) first.findViewById(R.id.item_image);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		// The grid image is a SquareImageView, so its measured height must equal its width.
		assertEquals(image.getMeasuredWidth(), image.getMeasuredHeight());

		host.tap("btnBack");
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void gridTapsOpenTheirScreens() {
		Host host = new Host(MainActivity.class, null).tap("btnLangRo");
		assertTrue(host.tap("item:2").top() instanceof SendSmsActivity);
		host.tap("btnBack").tap("item:1");
		assertTrue(host.top() instanceof PagesLstActivity);
		assertEquals("Servicii", text(host, R.id.viewPageName));
	}

	@Test
	public void pageListLoadsChildrenAndRoutesEachLayout() {
		Host host = new Host(MainActivity.class, null).tap("btnLangRo").tap("item:1");
		assertEquals("Opțiuni internet|Tonuri de apel|Roaming|SMS de pe web|Tarife|", rows(host));
		assertTrue(host.tap("item:0").top() instanceof PagesLstActivity);
		assertEquals("Internet 1 GB|", rows(host));
		assertTrue(host.tap("btnBack").tap("item:3").top() instanceof SendSmsActivity);
		assertTrue(host.tap("btnBack").tap("item:4").top() instanceof PageDetailsActivity);
		// Home returns to the gallery with CLEAR_TOP, and Host follows that by dropping the
		// activities above it.
		host.tap("btnHome");
		assertTrue(host.top() instanceof GalleryActivity);

		host.tap("item:4");
		assertTrue(host.tap("item:0").top() instanceof PayCheckActivity);
		assertTrue(host.tap("btnBack").tap("item:1").top() instanceof ReportsLstActivity);
	}

	@Test
	public void newsMonthRowsAreNamedByMonthAndAskForThatMonth() {
		Host host = new Host(MainActivity.class, null).tap("btnLangRu").tap("item:0");
		// With Russian chosen, the first grid cell lists the news by month, named in Russian.
		assertEquals("Ноябрь 2026|Декабрь 2026|", rows(host));
		host.tap("item:1");
		assertEquals("Декабрь 2026", text(host, R.id.viewPageName));
		assertEquals("Зимнее предложение|", rows(host));
	}

	@Test
	public void pageDetailsShowTheHandedPage() {
		Host host = new Host(MainActivity.class, null).tap("btnLangRo").tap("item:1").tap("item:4");
		assertEquals("Tarife", text(host, R.id.viewPageName));
		assertEquals("2026-01-15", text(host, R.id.viewPageDate));
		WebView web = (WebView) host.top().findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("0,50 lei/min"));
		host.tap("btnBack");
		assertTrue(host.top() instanceof PagesLstActivity);
	}

	@Test
	public void recycledRowsShowTheirOwnImage() throws Exception {
		Host host = new Host(MainActivity.class, null).tap("btnLangRo").tap("item:1");
		AdapterView<?> list = (AdapterView<?>) host.top().findViewById(R.id.listPages);
		List<Runnable> loads = new ArrayList<Runnable>();
		// Replacing Host's executor with a list holds every image load until the test runs it, so
		// the test can choose the order in which loads finish.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		// a row without image (Roaming) is reused for Opțiuni internet (752), then for Tonuri de apel (790)
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, list.getAdapter().getView(2, null, list), list), list);
		loads.get(1).run();
		loads.get(0).run(); // the earlier load ends last
		// Idling the main looper delivers both results; the row must show the bitmap for its
		// latest position, 790, even though the load for 752 finished later.
		shadowOf(Looper.getMainLooper()).idle();
		ImageView image = (ImageView) row.findViewById(R.id.item_image);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertSame(MemoryCache.get("790"), ((BitmapDrawable) image.getDrawable()).getBitmap());

		ImageAdapter grid = new ImageAdapter(host.top(), new JSONArray("[{'out_file_btn':'','out_pname':'a'},{'out_file_btn':'1','out_pname':'b'}]"));
		// A cell built for an item without a file is reused for one with a file and must show its
		// image again.
		View cell = grid.getView(1, grid.getView(0, null, list), list);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.item_image).getVisibility());
	}

	@Test
	public void failedRequestShowsError1() {
		Host host = new Host(MainActivity.class, null);
		// Set after the Host constructor, which otherwise points URL at "device/"; the first
		// request after a language is chosen must then end in error1.
		GlobalFuncClass.URL = Host.standIn().base + "gone/";
		host.tap("btnLangRo");
		assertEquals(host.top().getString(R.string.error1), host.popup());
	}
}
