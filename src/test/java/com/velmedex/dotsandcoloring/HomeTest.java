/*
 * Robolectric tests of the home screen, its settings reading and update offer, and the free apps
 * page. serve answers the settings path on this machine and counts fetches. start waits for
 * AppConstants.LOADED and then runs queued main-thread work. A test may write the cached settings
 * file first to control what start reads. @Before resets the statics that the settings write, so
 * each start parses afresh. @After stops the server, so the next test can bind the same port.
 */
package com.velmedex.dotsandcoloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The home screen, its settings and update check, and the free apps page. The settings server is
 * played on this machine: the test JVM maps its host to 127.0.0.1 (src/test/resources/hosts).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private HttpServer server;
	/**
	 * The number of settings requests the server has answered, checked to tell a fetch from a
	 * cached read.
	 */
	private final AtomicInteger fetches = new AtomicInteger();

	@Before
	public void reset() {
		AppConstants.LOADED = false;
		AppConstants.MMEDIA = false;
		AppConstants.CHILD_DIRECTED = false;
		AdUtils.MMID = "";
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	private void serve(String settings) throws Exception {
		// Binds port 80 on the loopback interface, the port the settings host is reached on. Each
		// request bumps the counter and gets the whole body with its exact length.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/kc/kb6.cfg", exchange -> {
			fetches.incrementAndGet();
			byte[] body = settings.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	private File cachedSettings() {
		// The cached copy of the settings, in the app's cache directory.
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), "kb61.cfg");
	}

	private ActivityController<DotsandColoring> controller;

	private DotsandColoring start() throws Exception {
		controller = Robolectric.buildActivity(DotsandColoring.class).setup();
		DotsandColoring activity = controller.get();
		// Waits up to 500 × 20 ms = 10 s for the settings to be read. It then idles the main
		// looper so anything posted meanwhile, such as a dialog, has run.
		for (int i = 0; i < 500 && !AppConstants.LOADED; i++)
			Thread.sleep(20);
		assertTrue("the settings are read", AppConstants.LOADED);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private Intent nextStarted() {
		// Idles first so that starts posted to the main thread are recorded.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void startShowsTitleAndFiveTilesWithCachedIcons() throws Exception {
		DotsandColoring activity = start();
		assertEquals("Dots Drawing & Coloring", activity.getSupportActionBar().getTitle());
		GridView grid = (GridView) activity.findViewById(R.id.home_grid);
		String[] labels = { "Coloring", "Shapes", "Fruits", "Doodle Me", "Free Apps" };
		// Five tiles in order. The Fruits icon must be the very bitmap cached under item_ plus its
		// resource id. After pause and resume, the same instance is shown again.
		assertEquals(5, grid.getChildCount());
		for (int i = 0; i < 5; i++)
			assertEquals(labels[i], ((TextView) grid.getChildAt(i).findViewById(R.id.grid_item_text)).getText().toString());

		ImageView icon = (ImageView) grid.getChildAt(2).findViewById(R.id.grid_item_image);
		Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		assertSame(ImageUtilities.getBitmapFromMemCache(activity, "item_" + R.drawable.fruits_icon), shown);
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		icon = (ImageView) grid.getChildAt(2).findViewById(R.id.grid_item_image);
		assertSame("taken from the cache", shown, ((BitmapDrawable) icon.getDrawable()).getBitmap());
	}

	@Test
	public void tilesOpenTheirScreens() throws Exception {
		DotsandColoring activity = start();
		GridView grid = (GridView) activity.findViewById(R.id.home_grid);
		String[] screens = { "CartoonsDrawing", "CartoonsDrawing", "CartoonsDrawing", "BlackBoard", "MyWebView" };
		for (int i = 0; i < 5; i++) {
			// Each click starts from index 4 and category -1. Every tile must reset the index to
			// 0, and only the four drawing tiles set the category to their position. Free Apps
			// leaves it at -1.
			AppConstants.DRAWING_INDEX = 4;
			AppConstants.SELECTED_CATEGORY = -1;
			grid.performItemClick(grid.getChildAt(i), i, i);
			assertEquals("com.velmedex.dotsandcoloring." + screens[i], nextStarted().getComponent().getClassName());
			assertEquals(0, AppConstants.DRAWING_INDEX);
			assertEquals(i < 4 ? i : -1, AppConstants.SELECTED_CATEGORY);
		}
	}

	@Test
	public void shareOffersTheAppByText() throws Exception {
		DotsandColoring activity = start();
		ArrayList<View> share = new ArrayList<View>();
		// Finds the action bar's share item by its content description.
		activity.getWindow().getDecorView().findViewsWithText(share, "Share", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		share.get(0).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals("Dots Drawing & Coloring", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.share_msg), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void fetchesSettingsAndOffersANewerVersion() throws Exception {
		String settings = "CHILD_DIRECTED:TRUE\nMMEDIA:TRUE\nMMEDIA_ID:4321\nVERSION:11-10-10\n";
		serve(settings);
		DotsandColoring activity = start();
		// One fetch, and the cache file holds the body verbatim. The three settings lines must
		// have set their statics. The newer VERSION offers an update whose positive button views
		// the store page.
		assertEquals(1, fetches.get());
		assertEquals(settings, new String(Files.readAllBytes(cachedSettings().toPath()), StandardCharsets.UTF_8));
		assertTrue(AppConstants.CHILD_DIRECTED);
		assertTrue(AppConstants.MMEDIA);
		assertEquals("4321", AdUtils.MMID);

		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.velmedex.dotsandcoloring", store.getDataString());
	}

	@Test
	public void freshSettingsAreReadWithoutAFetch() throws Exception {
		serve("VERSION:99-99-99\n");
		try (FileWriter out = new FileWriter(cachedSettings())) {
			out.write("VERSION:11-10-10\n");
		}
		// Makes starting an activity that nothing resolves fail. The store link then has no
		// handler, and MyWebView must open instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		start();
		// The cached file is read without a fetch. Its VERSION alone triggers the update offer,
		// even though the server holds a newer one.
		assertEquals(0, fetches.get());
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("nothing handles market://", MyWebView.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void equalVersionUnknownKeysAndBrokenLinesChangeNothing() throws Exception {
		try (FileWriter out = new FileWriter(cachedSettings())) {
			// Covers an unknown key, a line with no value, a non-boolean id, a line with an extra
			// field, a version equal to the app's own and a non-numeric version. None of them may
			// show a dialog or change a setting.
			out.write("FOO:TRUE\nMMEDIA\nMMEDIA_ID:NO\nCHILD_DIRECTED:TRUE:1\nVERSION:10-11-11\nVERSION:1x-2-3\n");
		}
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(AppConstants.MMEDIA);
		assertFalse(AppConstants.CHILD_DIRECTED);
		assertEquals("", AdUtils.MMID);
	}

	@Test
	public void freeAppsPageLoadsFromTheSettingsHost() {
		// The WebView is the first child of android.R.id.content. Its last loaded URL must be the
		// free apps address on the settings host.
		MyWebView page = Robolectric.buildActivity(MyWebView.class).setup().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://apps.dotsapp.example/kc/freeapps.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void backEndsTheProcess() throws Exception {
		DotsandColoring activity = start();
		// Back on the home screen must end the process.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
