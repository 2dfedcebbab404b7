/*
 * Runs a dot-to-dot coloring screen. A DotsDrawingPanel shows the drawing chosen by the shared
 * AppConstants category and index, and a color grid, an easy/hard toggle, a pen-size seek bar and
 * next/previous buttons change how it is drawn. Next and previous change
 * AppConstants.DRAWING_INDEX and then restart this activity with its own intent, so onCreate and
 * onResume rebuild the screen from that shared state. The label table also names the mp3 asset
 * that playSound plays and the word spoken through text-to-speech. Speech setup runs in this
 * order: initialize, then onActivityResult, then onInit.
 */
package com.velmedex.dotsandcoloring;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

/**
 * The activity is its own listener for button clicks, grid item clicks and touches, text-to-speech
 * setup, seek bar changes and the color picker result.
 */
public class CartoonsDrawing extends Activity implements OnClickListener,
		OnItemClickListener, OnTouchListener, OnInitListener,
		OnSeekBarChangeListener, ColorPickerDialog.OnColorChangedListener {
	private AdView ad;
	private GridView gridView;
	private TextToSpeech mTts;
	private MediaPlayer mMediaPlayer;
	DotsDrawingPanel mgp;
	SeekBar penScale;
	TextView copy;
	private static final int MY_DATA_CHECK_CODE = 1;
	private ImageView home, shareScreen;
	ImageView next, previous;
	private TextView easy, hard;
	private TextView letterText;
	
	private ColorPickerDialog cpd;
	
	private TableLayout tl;
	private TableRow tr1;
	private boolean downloadtts = true;
	ImageView[] numbersView;
	private ImageView letterImage;
	RefreshHandler refreshHandler;
	/**
	 * Rows are picked by AppConstants.SELECTED_CATEGORY and columns by DRAWING_INDEX. The rows
	 * have different lengths (10, 9, 10 and 9), so every bound is checked against the current
	 * row's length. Each label is also the base name of an mp3 asset and the text handed to
	 * text-to-speech.
	 */
	private String labels[][] = {
			{ "Butterfly", "Tree", "House", "Kite", "Star", "Shell", "Duck", "Fish", "Whale", "Flower"},
			// Shapes
			{ "Rectangle", "Circle", "Triangle", "Star", "Square", "Rhombus", "Pentagon", "Hexagon", "Octagone" },
			// Fruits
			{ "Banana", "Apple", "Pineapple", "Mango", "Cherry", "Orange", "Papaya", "Strawberry", "Watermelon", "Pear" },
			// Animals
			{ "Chicken", "Parrot", "Dog", "Horse", "Elephant", "Rat", "Squirrel", "Pig", "Duck" } };
	private LinearLayout ll2;
	private int lineGap = 60;
	/**
	 * Screen pixels per density-independent pixel, computed as densityDpi / 160.
	 */
	float dp;
	boolean initialized = false;
	/**
	 * Swaps the arrow images on the main thread. updateNavigation sends 1 on the last drawing and
	 * 2 on the first; 3 puts back the normal images for both arrows.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				next.setImageResource(R.drawable.next1);
				break;
			case 2:
				previous.setImageResource(R.drawable.previous1);
				break;
			case 3:
				previous.setImageResource(R.drawable.previous);
				next.setImageResource(R.drawable.next);
				break;
			}
		}
	};

	int clickCount = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();

		// For example, a 320 dpi screen gives dp = 2.0, and a 160 dpi screen gives 1.0.
		dp = metrics.densityDpi / 160f;
		setContentView(R.layout.drawing);
		mgp = (DotsDrawingPanel) findViewById(R.id.gameView1);
		mgp.setActivity(this);
		gridView = (GridView) findViewById(R.id.grid_view);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		letterText = (TextView) findViewById(R.id.lettertext);
		easy = (TextView) findViewById(R.id.easy);
		hard = (TextView) findViewById(R.id.hard);
		// The background color picker opens with white selected; its result comes back through
		// colorChanged.
		cpd = new ColorPickerDialog(this, this, Color.WHITE);
		copy = (TextView) findViewById(R.id.copy);
		ad = (AdView) findViewById(R.id.ad);
		// refreshHandler is created only on this ad path, which is why onPause and onResume check
		// it for null.
		if (AppConstants.MMEDIA) {
			AdUtils.setAdSize(this, ad);
			AdUtils.initMMAdView(this);
			refreshHandler = new RefreshHandler(AdUtils.adViewFromXml);
		} else {
			AdUtils.initAdMobView(ad);
		}

		easy.setOnClickListener(this);
		hard.setOnClickListener(this);

		penScale = (SeekBar) findViewById(R.id.penScale);
		penScale.setOnSeekBarChangeListener(this);
		penScale.setMax(20);
		// The progress is read from a static field, so the pen size set in onStopTrackingTouch
		// carries over when next or previous recreates the activity.
		penScale.setProgress(AppConstants.PEN_SCALE_PROGRESS);
		// Stroke width is twice the progress. With a maximum of 20, this gives widths from 0 to
		// 40. The easy level below uses its fixed width of 10 instead.
		mgp.setPaintStrokeWidth(penScale.getProgress() * 2);
		tl = (TableLayout) findViewById(R.id.TableLayout03);
		gridView.setAdapter(new CanvasColorsGridAdapter(this));
		// The grid is driven by raw touches; onTouch maps each touch position to a grid cell.
		gridView.setOnTouchListener(this);
		next = (ImageView) findViewById(R.id.next);
		next.setOnClickListener(this);
		previous = (ImageView) findViewById(R.id.previous);
		previous.setOnClickListener(this);

		handler.sendEmptyMessage(0);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		home = (ImageView) findViewById(R.id.home);
		// The layout may have no home view, so the listener is attached only when findViewById
		// returns one.
		if (home != null) {
			home.setOnClickListener(this);
		}

		shareScreen = (ImageView) findViewById(R.id.screenshot);
		shareScreen.setOnClickListener(this);

		// Level 1 is the easy mode. It replaces the width from the seek bar, set above, with a
		// fixed 10 and hides the bar.
		if (AppConstants.LEVEL == 1) {
			easy.setBackgroundResource(R.drawable.bg_yellow);
			hard.setBackgroundResource(R.drawable.bg_purple1);
			mgp.setPaintStrokeWidth(10);
			penScale.setVisibility(View.GONE);
		} else {
			hard.setBackgroundResource(R.drawable.bg_yellow);
			easy.setBackgroundResource(R.drawable.bg_purple1);
			penScale.setVisibility(View.VISIBLE);
		}

		updateNavigation();
	}

	boolean paused = false;

	protected void onPause() {
		super.onPause();
		// onResume redraws the panel only when this flag is set.
		paused = true;
		mgp.stopAnimation();

		// mTts exists only after the engine check has passed in onActivityResult.
		if (mTts != null) {
			mTts.shutdown();
		}
		if (refreshHandler != null) {
			refreshHandler.onPause();
		}
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
	}

	protected void onResume() {
		super.onResume();
		if (AppConstants.SELECTED_CATEGORY == 0) {
			copy.setVisibility(View.VISIBLE);
		} else {
			copy.setVisibility(View.GONE);
		}
		// Keeps the index inside the current category. For example, index 9 left over from Fruits
		// (10 labels) is out of range for Shapes (9 labels), so it resets to 0.
		if (AppConstants.DRAWING_INDEX >= labels[AppConstants.SELECTED_CATEGORY].length) {
			AppConstants.DRAWING_INDEX = 0;
		}
		AppConstants.currentIndex = AppConstants.DRAWING_INDEX;

		// The drawing is rebuilt only when returning from a pause. A fresh onCreate path skips
		// this.
		if (paused) {
			mgp.resetDrawing(AppConstants.DRAWING_INDEX);
			mgp.resetCanvas();
			paused = false;
		}
		if (refreshHandler != null) {
			refreshHandler.onResume();
		}
        DisplayMetrics metrics = getResources().getDisplayMetrics();

		dp = metrics.densityDpi / 160f;
	}

	protected void onSaveInstanceState(Bundle outState) {

	}

	public void setTitle() {
		switch (AppConstants.SELECTED_INDEX) {
		case 0:

			break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.easy:
			System.gc();
			// Changing level applies the new stroke width and restarts the current drawing. The
			// shared reset after the switch then resets it a second time.
			AppConstants.LEVEL = 1;
			easy.setBackgroundResource(R.drawable.bg_yellow);
			hard.setBackgroundResource(R.drawable.bg_purple1);
			mgp.setPaintStrokeWidth(10);
			penScale.setVisibility(View.GONE);
			mgp.resetDrawing(AppConstants.DRAWING_INDEX);
			mgp.resetCanvas();
			break;
		case R.id.hard:
			System.gc();
			AppConstants.LEVEL = 2;
			hard.setBackgroundResource(R.drawable.bg_yellow);
			easy.setBackgroundResource(R.drawable.bg_purple1);
			mgp.setPaintStrokeWidth(penScale.getProgress() * 2);
			penScale.setVisibility(View.VISIBLE);
			mgp.resetDrawing(AppConstants.DRAWING_INDEX);
			mgp.resetCanvas();
			break;
		case R.id.next:
			System.gc();
			// For example, with Shapes (9 labels), index 7 moves to 8, and next on index 8 takes
			// the MyWebView branch.
			if (AppConstants.DRAWING_INDEX < labels[AppConstants.SELECTED_CATEGORY].length - 1) {
				AppConstants.DRAWING_INDEX += 1;
				setTitle();
				next.setVisibility(View.GONE);
			} else {
				// Next on the last drawing opens MyWebView. The return skips the restart below.
				Intent intent = new Intent(CartoonsDrawing.this,
						MyWebView.class);
				startActivity(intent);
				finish();
				return;
			}
			break;
		case R.id.previous:
			System.gc();
			// On the first drawing the index stays at 0, but the activity is still restarted
			// below.
			if (AppConstants.DRAWING_INDEX > 0) {
				AppConstants.DRAWING_INDEX -= 1;
				setTitle();
				next.setVisibility(View.GONE);
			}
			break;
		case R.id.screenshot:
			// Shares a PNG only when the panel reports a successful save and drawing.png exists in
			// the external cache directory. Otherwise it falls back to a text-only share of the
			// app message.
			File sharefile = new File(getExternalCacheDir(), "drawing.png");
			if (mgp.saveScreenshot() && sharefile.exists()) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_SUBJECT,
						"My Drawing - " + getResources().getString(R.string.app_name));
				intent.putExtra(Intent.EXTRA_TEXT,
						"Checkout my drawing attached. " + getResources().getString(R.string.share_msg));
				intent.setType("image/png");
				Uri uri = Uri.parse("file://" + sharefile.getAbsolutePath());
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
			} else {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
				intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_msg));
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
			}
			break;
		case R.id.home:
			// Relaunches the app's launcher activity with FLAG_ACTIVITY_CLEAR_TOP, then ends this
			// process.
			Intent i = getPackageManager().getLaunchIntentForPackage(
					getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		}
		// Next and previous restart the activity so onCreate rebuilds the screen for the new
		// index. The screenshot button leaves the drawing untouched. Every other button ends with
		// the current drawing reset.
		if (v.getId() == R.id.next || v.getId() == R.id.previous) {
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		} else if (v.getId() == R.id.screenshot) {

		} else {
			AppConstants.currentIndex = AppConstants.DRAWING_INDEX;
			mgp.resetDrawing(AppConstants.DRAWING_INDEX);
			mgp.resetCanvas();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 7 restarts the activity; any other position is passed to the panel as a color
		// index.
		switch (position) {
		case 7:
			finish();
			startActivity(getIntent());
			break;
		default:
			mgp.setDrawingColor(position);
			break;
		}
	}

	private void updateNavigation() {
		if (AppConstants.DRAWING_INDEX == labels[AppConstants.SELECTED_CATEGORY].length - 1) {
			handler.sendEmptyMessage(1);
		} else {
			if (AppConstants.DRAWING_INDEX == 0) {
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(3);
			}
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent mv) {
		// pointToPosition returns AdapterView.INVALID_POSITION (-1) when the touch lands on no
		// cell, and the default case ignores that value.
		int position = gridView.pointToPosition((int) mv.getX(),
				(int) mv.getY());
		switch (position) {
		// Cells 0 to 6 choose a pen color, cell 7 clears the drawing and cell 8 opens the
		// background color picker.
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			mgp.setDrawingColor(position);
			break;
		case 7:
			System.gc();
			mgp.resetDrawing(AppConstants.DRAWING_INDEX);
			mgp.resetCanvas();
			break;
		case 8:
			cpd.show();
			break;
		default:		
			break;
			
		}
		// The grid's touch handling receives the activity's own onTouchEvent result for this
		// event.
		return super.onTouchEvent(mv);
	}

	@Override
	public void colorChanged(int color) {
		System.gc();
		mgp.setBgColor(color);
		mgp.resetDrawing(AppConstants.DRAWING_INDEX);
		mgp.resetCanvas();
		cpd.dismiss();
	}

	/**
	 * The result comes back to onActivityResult with MY_DATA_CHECK_CODE as the request code.
	 */
	protected void initialize() {
		// Check for the Text-to-Speech engine's data
		final Intent checkIntent = new Intent();
		checkIntent
				.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			Intent data) {
		if (requestCode == MY_DATA_CHECK_CODE) {
			// On a pass, the TextToSpeech constructor later calls onInit on this activity.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// The data exists, so fire up the TTS engine
				mTts = new TextToSpeech(this, this);
			} else if (downloadtts) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(
						getResources().getString(R.string.ttsinstall))
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										// Launch installation of the text to speech data
										Intent installIntent = new Intent();
										installIntent
												.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
										startActivity(installIntent);
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Setting the flag to false keeps later checks from asking
										// again.
										downloadtts = false;
										dialog.cancel();

									}
								});
				final AlertDialog alert = dialog.create();
				alert.setTitle("Confirmation");
				alert.show();
			}

		}
	}

	@Override
	public void onInit(int status) {
		if (status != TextToSpeech.SUCCESS) {
			return;
		}
		// Writes the current label as speech to sounds/<label>.mp3 under external storage, using
		// the label as the utterance id.
		mTts.setLanguage(Locale.US);
		String exStoragePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		File appTmpPath = new File(exStoragePath + "/sounds/");
		appTmpPath.mkdirs();
		final String tempFilename = labels[AppConstants.SELECTED_CATEGORY][AppConstants.DRAWING_INDEX]
				+ ".mp3";
		final String tempDestFile = appTmpPath.getAbsolutePath() + "/"
				+ tempFilename;
		// Synthesis runs only when DRAWING_INDEX is within the current row.
		if (AppConstants.DRAWING_INDEX >= 0
				&& AppConstants.DRAWING_INDEX < labels[AppConstants.SELECTED_CATEGORY].length) {
			HashMap<String, String> myHashRender = new HashMap<String, String>();
			myHashRender
					.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
							labels[AppConstants.SELECTED_CATEGORY][AppConstants.DRAWING_INDEX]);
			mTts.synthesizeToFile(
					labels[AppConstants.SELECTED_CATEGORY][AppConstants.DRAWING_INDEX],
					myHashRender, tempDestFile);
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The width changes only when the user lets go of the thumb. Progress of 2 or less gives
		// width 6 and is stored as 3. For example, progress 8 gives width 16 and is stored as 8.
		if (penScale == seekBar) {
			if (penScale.getProgress() <= 2) {
				mgp.setPaintStrokeWidth(6);
				AppConstants.PEN_SCALE_PROGRESS = 3;
			} else {
				mgp.setPaintStrokeWidth(penScale.getProgress() * 2);
				AppConstants.PEN_SCALE_PROGRESS = penScale.getProgress();
			}
		}

	}

	public void playTTS() {
		if (downloadtts) {
			downloadtts = false;
		}
		initialize();
	}

	public void playSound() {
		// Any earlier player is stopped and released before a new one is made. Errors raised while
		// doing so are ignored.
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
			}
		} catch (Exception e) {

		}
		try {
			// The asset name is the current label plus ".mp3". For example, category 2, index 0
			// opens Banana.mp3.
			AssetFileDescriptor descriptor = getAssets()
					.openFd(labels[AppConstants.SELECTED_CATEGORY][AppConstants.DRAWING_INDEX]
							+ ".mp3");
			long start = descriptor.getStartOffset();
			// setDataSource takes an offset and a length within the asset file.
			long length = descriptor.getLength();
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), start,
					length);
			// The descriptor can be closed here because setDataSource has already been given the
			// offset and length.
			descriptor.close();
			// prepare runs synchronously, so start plays as soon as the data is ready; an
			// IOException just prints its stack trace.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
