/*
 * Stand-in for the ad request of Google's AdMob SDK, which is not served here: it only carries
 * whether the ad is to be treated as directed at children.
 */
package com.google.android.gms.ads;

public final class AdRequest {
	private final boolean childDirected;

	private AdRequest(boolean childDirected) {
		this.childDirected = childDirected;
	}

	public static final class Builder {
		private boolean childDirected;

		public Builder tagForChildDirectedTreatment(boolean childDirected) {
			this.childDirected = childDirected;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(childDirected);
		}
	}
}
