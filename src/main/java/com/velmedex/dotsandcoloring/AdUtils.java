package com.velmedex.dotsandcoloring;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.millennialmedia.android.MMAdView;

/**
 * The banner in R.id.ad: AdMob by default, Millennial Media when the settings say MMEDIA:TRUE.
 */
public class AdUtils {
	/** Millennial Media's placement id; the settings' MMEDIA_ID line sets it. */
	public static String MMID = "";
	/** The Millennial Media banner that initMMAdView put in the ad slot. */
	public static MMAdView adViewFromXml;

	/** Sizes the ad slot for a Millennial Media banner: 728 x 90 dp on a tablet, 320 x 50 on a phone. */
	public static void setAdSize(Activity activity, AdView ad) {
		float density = activity.getResources().getDisplayMetrics().density;
		boolean tablet = Helpers.isTablet(activity);
		ViewGroup.LayoutParams params = ad.getLayoutParams();
		params.width = (int) ((tablet ? 728 : 320) * density);
		params.height = (int) ((tablet ? 90 : 50) * density);
		ad.setLayoutParams(params);
	}

	public static void initMMAdView(Activity activity) {
		adViewFromXml = new MMAdView(activity);
		adViewFromXml.setApid(MMID);
		((AdView) activity.findViewById(R.id.ad)).addView(adViewFromXml, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public static void initAdMobView(AdView ad) {
		ad.loadAd(new AdRequest.Builder().tagForChildDirectedTreatment(AppConstants.CHILD_DIRECTED).build());
	}
}
