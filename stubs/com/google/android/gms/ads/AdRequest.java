/*
 * Stand-in for the ad service's request (com.google.android.gms.ads.AdRequest and its Builder). The ad service is
 * not rebuilt: a request carries nothing and loads nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
