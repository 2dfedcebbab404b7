/*
 * Robolectric tests of the drawing screens with native graphics, so the colours of real pixels can
 * be asserted. open sets the category and drawing statics, builds the screen and gives its panel a
 * 600 × 800 size. It then renders frames onto a bitmap of the same size, so panel and bitmap
 * coordinates match. Touches are aimed at dot positions computed from the panel's scale and shift.
 * near accepts a colour anywhere in a 5 × 5 window, which absorbs rounding. Static AppConstants
 * values outlive each test, so @Before resets the ones the tests change.
 */
package com.velmedex.dotsandcoloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

/**
 * The drawing screens. Robolectric gives the panel no surface, so the test plays the device's
 * part: it sizes the surface, renders frames onto a bitmap as DrawThread would, and touches the
 * panel at the dots' screen positions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {
	/**
	 * The colours the assertions look for: BLUE at dots and for the starting pen, RED after
	 * palette cell 1 or setDrawingColor(1), and GREY where an outline shows.
	 */
	private static final int BLUE = Color.BLUE, RED = Color.RED, GREY = Color.rgb(140, 140, 140);
	private CartoonsDrawing activity;
	private DotsDrawingPanel panel;
	private final Bitmap screen = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);

	@Before
	public void reset() {
		// Maps each opened asset to a label holding its start offset. This lets the sound test
		// compare a player's source with the offset of a named asset.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// Every media source reports a 400 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		AppConstants.LEVEL = 1;
		AppConstants.MMEDIA = false;
		AppConstants.PEN_SCALE_PROGRESS = 5;
	}

	private void open(Class<? extends CartoonsDrawing> screenClass, int category, int index) {
		AppConstants.SELECTED_CATEGORY = category;
		AppConstants.DRAWING_INDEX = index;
		activity = Robolectric.buildActivity(screenClass).setup().get();
		panel = activity.mgp;
		// Supplies the surface size by hand. Frames are then rendered twice, with queued
		// main-thread work run after each.
		panel.surfaceChanged(panel.getHolder(), PixelFormat.RGBA_8888, 600, 800);
		frame();
		frame();
	}

	private void frame() {
		panel.render(new Canvas(screen));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private float x(int dot) {
		// Converts a dot's stored coordinate to screen pixels as shift + mf × point. For example,
		// a shift of 30, an mf of 1.5 and a point at 100 give 180.
		return panel.shiftX + panel.mf * panel.pointX[AppConstants.SELECTED_CATEGORY][AppConstants.currentIndex][dot];
	}

	private float y(int dot) {
		return panel.shiftY + panel.mf * panel.pointY[AppConstants.SELECTED_CATEGORY][AppConstants.currentIndex][dot];
	}

	private void touch(int action, float x, float y) {
		panel.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void traceTo(int last) {
		// Starts at dot 1, since the line is drawn from dot 0 already (the rubber band starts
		// there). Each dot is reached by a move alone, with no down or up.
		for (int dot = 1; dot <= last; dot++)
			touch(MotionEvent.ACTION_MOVE, x(dot), y(dot));
		frame();
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	/** Whether the colour lies within two pixels of the point on the last frame. */
	private boolean near(int color, float x, float y) {
		// Casting truncates toward zero, and the window reaches two pixels each way around the
		// truncated point.
		for (int i = -2; i <= 2; i++)
			for (int j = -2; j <= 2; j++)
				if (screen.getPixel((int) x + i, (int) y + j) == color)
					return true;
		return false;
	}

	private boolean onSegment(int color, int from) {
		// Probes the midpoint of the segment between dot from and dot from + 1.
		return near(color, (x(from) + x(from + 1)) / 2, (y(from) + y(from + 1)) / 2);
	}

	private int resId(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private void clickPalette(int cell) {
		GridView grid = (GridView) activity.findViewById(R.id.grid_view);
		View child = grid.getChildAt(cell);
		// Aims at the cell's centre in the grid's own coordinates. The looper is idled afterwards
		// so the grid's queued click handling runs.
		float cx = child.getLeft() + child.getWidth() / 2f, cy = child.getTop() + child.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx, cy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensFigureWithOutlineDotsNavigationAndLevels() {
		open(CartoonsDrawing.class, 0, 0);
		// Coloring shows a grey outline before anything is traced. The first drawing must show
		// previous1, Easy is highlighted, and the pen slider is hidden at level 1.
		assertTrue("Coloring draws the outline", onSegment(GREY, 2));
		assertTrue("dots are drawn", near(BLUE, x(5), y(5)));
		assertEquals(R.drawable.previous1, resId(activity.previous));
		assertEquals(R.drawable.next, resId(activity.next));
		assertEquals(R.drawable.bg_yellow, shadowOf(activity.findViewById(R.id.easy).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, activity.penScale.getVisibility());
		assertEquals(View.VISIBLE, activity.copy.getVisibility());

		// Tapping Hard must set LEVEL to 2, move the highlight and show the pen slider.
		activity.findViewById(R.id.hard).performClick();
		assertEquals(2, AppConstants.LEVEL);
		assertEquals(R.drawable.bg_yellow, shadowOf(activity.findViewById(R.id.hard).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, activity.penScale.getVisibility());

		// Reset by hand because the Hard click changed the static level.
		AppConstants.LEVEL = 1;
		open(CartoonsDrawing.class, 1, 4);
		// Shapes show no outline, and the copy view is hidden. Drawing 4 gets the plain arrows,
		// and drawing 8 gets next1 as the category's last.
		assertFalse("Shapes never show the outline", onSegment(GREY, 2));
		assertEquals(R.drawable.previous, resId(activity.previous));
		assertEquals(R.drawable.next, resId(activity.next));
		assertEquals(View.GONE, activity.copy.getVisibility());
		open(CartoonsDrawing.class, 1, 8);
		assertEquals(R.drawable.next1, resId(activity.next));
	}

	@Test
	public void tracingCommitsLinesSkipsTheGapBetweenPartsAndPlaysTheSoundOnce() throws Exception {
		open(CartoonsDrawing.class, 0, 0);
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		// A move far from dot 1 draws a line from dot 0 toward the finger. The next move redraws
		// it, so the old midpoint loses its blue.
		touch(MotionEvent.ACTION_MOVE, 590, 790);
		frame();
		assertTrue("the rubber band follows the finger", near(BLUE, (x(0) + 590) / 2, (y(0) + 790) / 2));
		touch(MotionEvent.ACTION_MOVE, 10, 790);
		frame();
		assertFalse(near(BLUE, (x(0) + 590) / 2, (y(0) + 790) / 2));

		traceTo(19);
		assertTrue(onSegment(BLUE, 0));
		// Tracing through dot 19 joins dots 9 to 10 with no line, which marks the break between
		// two parts. polyIndex reaches 2.
		assertFalse("no line joins the wings", onSegment(BLUE, 9));
		assertTrue(onSegment(BLUE, 10));
		assertEquals(2, panel.polyIndex);
		// Two more frames still leave one player, so the sound is created once. It is started with
		// Butterfly.mp3, identified by its asset offset.
		frame();
		frame();
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertEquals(DataSource.toDataSource("asset@" + activity.getAssets().openFd("Butterfly.mp3").getStartOffset()),
				shadowOf(players.get(0)).getDataSource());
	}

	@Test
	public void fillsTheFirstRegionHitOnceAPartIsTraced() {
		open(CartoonsDrawing.class, 0, 2);
		// Door and wall points are given in drawing units and scaled like dots.
		float doorX = panel.shiftX + panel.mf * 189, doorY = panel.shiftY + panel.mf * 375;
		float wallX = panel.shiftX + panel.mf * 120, wallY = panel.shiftY + panel.mf * 300;
		panel.setDrawingColor(1);
		// Before tracing, a tap fills nothing. After tracing through dot 14, the same tap fills
		// the door but not the wall, so only the first listed region containing the tap is
		// painted.
		tap(doorX, doorY);
		assertFalse("nothing fills before tracing", near(RED, doorX, doorY));

		traceTo(14);
		tap(doorX, doorY);
		assertTrue(near(RED, doorX, doorY));
		assertFalse("the wall listed after the door stays empty", near(RED, wallX, wallY));

		open(CartoonsDrawing.class, 1, 1);
		traceTo(12);
		// The circle has its centre at 220, 220 with radius 200 in drawing units. A point at 285°
		// must be blue, and the straight chord from dot 0 to dot 1 must not be. A tap at 5, 5, far
		// outside, still fills the centre.
		float cx = panel.shiftX + panel.mf * 220, cy = panel.shiftY + panel.mf * 220, r = 200 * panel.mf;
		double arc = Math.toRadians(285);
		assertTrue("the circle is traced as arcs", near(BLUE, cx + r * (float) Math.cos(arc), cy + r * (float) Math.sin(arc)));
		assertFalse(onSegment(BLUE, 0));
		tap(5, 5);
		assertTrue("any tap fills the disk", near(BLUE, cx, cy));

		open(CartoonsDrawing.class, 2, 0);
		traceTo(27);
		float inX = panel.shiftX + panel.mf * 200, inY = panel.shiftY + panel.mf * 280;
		// Fruits at level 1 show no outline while being traced. After the tap, the grey outline
		// appears and nothing fills.
		assertFalse(onSegment(GREY, 3));
		tap(inX, inY);
		frame();
		assertFalse("Fruits at level 1 never fill", near(BLUE, inX, inY));
		assertTrue("the outline image shows instead", onSegment(GREY, 3));
	}

	@Test
	public void hardLevelDrawsFreehandWithTheSlidersWidth() {
		AppConstants.LEVEL = 2;
		open(CartoonsDrawing.class, 1, 0);
		// Slider progress 2 is stored as 3. The stroke is then twice that, 6 px, covering about
		// 697 to 703 around the line at y 700, so 702 is blue and 704 is not.
		activity.penScale.setProgress(2);
		activity.onStopTrackingTouch(activity.penScale);
		assertEquals(3, AppConstants.PEN_SCALE_PROGRESS);

		touch(MotionEvent.ACTION_DOWN, 100, 700);
		touch(MotionEvent.ACTION_MOVE, 300, 700);
		touch(MotionEvent.ACTION_MOVE, 500, 700);
		touch(MotionEvent.ACTION_UP, 500, 700);
		frame();
		assertEquals(BLUE, screen.getPixel(250, 702));
		assertTrue("width 6", screen.getPixel(250, 704) != BLUE);
	}

	@Test
	public void paletteChoosesColourClearsAndPicksTheBackground() {
		open(CartoonsDrawing.class, 1, 0);
		// Cell 1 makes the pen red, and cell 7 wipes the traced lines from the next frame.
		clickPalette(1);
		traceTo(3);
		assertTrue(onSegment(RED, 0));

		clickPalette(7);
		frame();
		assertFalse("cell 7 clears the drawing", onSegment(RED, 0));

		clickPalette(8);
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		ViewGroup swatches = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		// Child 0 is the initial colour, so child 1 is the first light colour. Picking it must
		// close the dialog and paint the corner pixel with it.
		swatches.getChildAt(1).performClick();
		frame();
		assertFalse(picker.isShowing());
		assertEquals(0xFFFFF59D, screen.getPixel(2, 2));
	}

	@Test
	public void drawThreadRendersOntoTheSurfaceUntilStopped() throws Exception {
		open(CartoonsDrawing.class, 1, 0);
		Bitmap surface = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
		AtomicInteger posted = new AtomicInteger();
		// Answers lockCanvas with a canvas over its own bitmap. Every other call, which here means
		// unlockCanvasAndPost, counts as a post and returns null.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
					if (method.getName().equals("lockCanvas"))
						return new Canvas(surface);
					posted.incrementAndGet();
					return null;
				});
		DrawThread thread = new DrawThread(holder, panel);
		thread.setRunning(true);
		thread.start();
		// Waits for three posted frames, then clears running and joins. The thread must have left
		// its loop and drawn a white background with a blue dot.
		while (posted.get() < 3)
			Thread.sleep(5);
		thread.setRunning(false);
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertEquals(Color.WHITE, surface.getPixel(2, 2));
		assertEquals(BLUE, surface.getPixel((int) x(5), (int) y(5)));
	}

	@Test
	public void nextAndPreviousMoveThroughTheCategoryAndEndOnMyWebView() {
		open(CartoonsDrawing.class, 0, 0);
		// Next must raise DRAWING_INDEX, finish this screen and start the same class again.
		// Previous brings the index back down.
		activity.findViewById(R.id.next).performClick();
		assertEquals(1, AppConstants.DRAWING_INDEX);
		assertTrue(activity.isFinishing());
		assertEquals(CartoonsDrawing.class.getName(), nextStarted().getComponent().getClassName());

		activity.findViewById(R.id.previous).performClick();
		assertEquals(0, AppConstants.DRAWING_INDEX);

		open(CartoonsDrawing.class, 0, 8);
		activity.findViewById(R.id.next).performClick();
		assertEquals("Flower is reached", 9, AppConstants.DRAWING_INDEX);
		assertEquals(CartoonsDrawing.class.getName(), nextStarted().getComponent().getClassName());

		open(CartoonsDrawing.class, 0, 9);
		assertEquals(R.drawable.next1, resId(activity.next));
		// Drains the earlier start so that the next read sees only what this click started.
		nextStarted();
		activity.findViewById(R.id.next).performClick();
		// At the last drawing, Next keeps index 9, opens MyWebView and starts nothing else.
		assertEquals(9, AppConstants.DRAWING_INDEX);
		assertEquals(MyWebView.class.getName(), nextStarted().getComponent().getClassName());
		assertNull("no restart after MyWebView", nextStarted());
	}

	@Test
	public void screenshotIsSavedAndShared() throws Exception {
		open(CartoonsDrawing.class, 0, 0);
		traceTo(3);
		activity.findViewById(R.id.screenshot).performClick();
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		// The screenshot must land in the external cache as drawing.png, 600 px wide like the
		// surface. It is offered as image/png inside a chooser.
		File saved = new File(activity.getExternalCacheDir(), "drawing.png");
		assertEquals("image/png", send.getType());
		assertEquals("file://" + saved.getAbsolutePath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		assertEquals("My Drawing - Dots Drawing & Coloring", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(600, BitmapFactory.decodeStream(new FileInputStream(saved)).getWidth());


		File cache = activity.getExternalCacheDir();
		// Replacing the cache directory with a plain file leaves nowhere to write. Sharing must
		// then fall back to the plain share text.
		saved.delete();
		cache.delete();
		assertTrue("the cache can hold no file", cache.createNewFile());
		activity.findViewById(R.id.screenshot).performClick();
		send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals(activity.getString(R.string.share_msg), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void homeReturnsToTheLauncher() {
		open(CartoonsDrawing.class, 0, 0);
		// Home must end the process and start the launcher screen, DotsandColoring.
		activity.findViewById(R.id.home).performClick();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals(DotsandColoring.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void doodleMeIsTheDrawingScreenOnTheAnimals() {
		// Category 3 opens the animals, whose first figure is expected to show dots. Next restarts
		// BlackBoard, not CartoonsDrawing.
		open(BlackBoard.class, 3, 0);
		assertTrue("the chicken's dots", near(BLUE, x(5), y(5)));
		activity.findViewById(R.id.next).performClick();
		assertEquals(BlackBoard.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void textToSpeechWritesTheFiguresName() {
		open(CartoonsDrawing.class, 0, 1);
		// A failed data check that came from playTTS must not offer an install. A passing check
		// creates the engine, and after a successful init it writes the name Tree to
		// sounds/Tree.mp3 on external storage.
		activity.playTTS();
		Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		assertNull("a check from playTTS offers no install", ShadowAlertDialog.getLatestAlertDialog());

		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Tree", tts.getLastSynthesizeToFileText());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "sounds/Tree.mp3"), tts.getLastSynthesizeToFile());

		open(CartoonsDrawing.class, 0, 1);
		// Reuses the earlier check intent as the result's request. After initialize, a failed
		// check offers the install. Declining it means a second failure shows the same dialog, not
		// a new one.
		activity.initialize();
		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.ttsinstall), shadowOf(install).getMessage());
		install.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		assertSame("declined, it is not offered again", install, ShadowAlertDialog.getLatestAlertDialog());
	}
}
