// Stand-in for the consent SDK's UserMessagingPlatform (the SDK is not served here): only the called members.
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform {
	public interface OnConsentFormLoadSuccessListener {
		void onConsentFormLoadSuccess(ConsentForm consentForm);
	}

	public interface OnConsentFormLoadFailureListener {
		void onConsentFormLoadFailure(FormError formError);
	}

	public static ConsentInformation getConsentInformation(Context context) {
		return new ConsentInformation(context);
	}

	public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
			OnConsentFormLoadFailureListener failure) {
		if (!ConsentInformation.isOnline(context)) {
			failure.onConsentFormLoadFailure(new FormError(FormError.ErrorCode.INTERNET_ERROR));
			return;
		}
		// Succeeds at once without fetching a form, unlike the SDK, which loads one over the
		// network.
		success.onConsentFormLoadSuccess(new ConsentForm(getConsentInformation(context)));
	}
}
