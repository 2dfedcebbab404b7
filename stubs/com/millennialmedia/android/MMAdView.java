/*
 * Stand-in for the banner view of Millennial Media's ad SDK, which is not served here. It is an
 * empty view that takes its placement id and counts the ads it was asked for; it fetches and
 * shows none.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.view.View;

public class MMAdView extends View {
	private String apid;
	private int requests;

	public MMAdView(Context context) {
		super(context);
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	public void getAd() {
		requests++;
	}
}
