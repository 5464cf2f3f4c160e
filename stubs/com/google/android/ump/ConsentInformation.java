// Stand-in for the consent SDK's ConsentInformation (the SDK is not served here; a class where it has an
// interface). It decides from the device's state alone: network, debug geography, Locale country, under-age tag.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentInformation {
	public static class ConsentStatus {
		public static final int UNKNOWN = 0;
		public static final int NOT_REQUIRED = 1;
		public static final int REQUIRED = 2;
		public static final int OBTAINED = 3;
	}

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError formError);
	}

	private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI",
			"FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES",
			"SE", "IS", "LI", "NO");

	private final Context context;
	private final SharedPreferences pref;

	ConsentInformation(Context context) {
		this.context = context.getApplicationContext();
		this.pref = this.context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
	}

	static boolean isOnline(Context context) {
		ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return conman.getActiveNetworkInfo() != null;
	}

	public int getConsentStatus() {
		return pref.getInt("status", ConsentStatus.UNKNOWN);
	}

	void setConsentStatus(int status) {
		pref.edit().putInt("status", status).apply();
	}

	public boolean isConsentFormAvailable() {
		return pref.getBoolean("formAvailable", false);
	}

	public void reset() {
		pref.edit().clear().apply();
	}

	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
			OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
		if (!isOnline(context)) {
			failure.onConsentInfoUpdateFailure(new FormError(FormError.ErrorCode.INTERNET_ERROR));
			return;
		}
		// EEA comes from debug geography or the default Locale's country here; the SDK asks its
		// server instead.
		boolean eea = params.debugSettings != null
				&& params.debugSettings.geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
				|| EEA.contains(Locale.getDefault().getCountry());
		boolean formAvailable = eea && !params.underAge;
		int status = getConsentStatus() == ConsentStatus.OBTAINED ? ConsentStatus.OBTAINED
				: formAvailable ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
		pref.edit().putBoolean("formAvailable", formAvailable).putInt("status", status).apply();
		success.onConsentInfoUpdateSuccess();
	}
}
