package com.velmedex.dotsandcoloring;

import android.os.Handler;
import android.os.Message;

import com.millennialmedia.android.MMAdView;

/**
 * Asks the Millennial Media banner for a new ad at once on resume, then every 30 seconds until
 * pause.
 */
public class RefreshHandler extends Handler {
	private static final int REFRESH = 0;
	private static final long REFRESH_INTERVAL = 30 * 1000;
	private final MMAdView adView;

	public RefreshHandler(MMAdView adView) {
		this.adView = adView;
	}

	@Override
	public void handleMessage(Message msg) {
		adView.getAd();
		sendEmptyMessageDelayed(REFRESH, REFRESH_INTERVAL);
	}

	public void onResume() {
		removeMessages(REFRESH);
		sendEmptyMessage(REFRESH);
	}

	public void onPause() {
		removeMessages(REFRESH);
	}
}
