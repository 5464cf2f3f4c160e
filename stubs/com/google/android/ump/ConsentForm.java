// Stand-in for the consent SDK's ConsentForm (the SDK is not served here): a plain dialog whose one button
// gives consent.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ConsentForm {
	public interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError formError);
	}

	private final ConsentInformation consentInformation;

	ConsentForm(ConsentInformation consentInformation) {
		this.consentInformation = consentInformation;
	}

	/**
	 * Shows a plain dialog with one Consent button; the SDK's form offers the user real choices.
	 */
	public void show(Activity activity, final OnConsentFormDismissedListener listener) {
		new AlertDialog.Builder(activity)
				.setMessage("Consent form (stand-in)")
				.setPositiveButton("Consent", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						consentInformation.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
						listener.onConsentFormDismissed(null);
					}
				})
				.setCancelable(false)
				.show();
	}
}
