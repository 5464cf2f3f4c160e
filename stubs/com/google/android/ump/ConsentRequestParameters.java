// Stand-in for the consent SDK's ConsentRequestParameters (the SDK is not served here): only the called members.
package com.google.android.ump;

public class ConsentRequestParameters {
	boolean underAge;
	ConsentDebugSettings debugSettings;

	public static class Builder {
		private final ConsentRequestParameters params = new ConsentRequestParameters();

		public Builder setTagForUnderAgeOfConsent(boolean underAge) {
			params.underAge = underAge;
			return this;
		}

		public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
			params.debugSettings = debugSettings;
			return this;
		}

		public ConsentRequestParameters build() {
			return params;
		}
	}
}
