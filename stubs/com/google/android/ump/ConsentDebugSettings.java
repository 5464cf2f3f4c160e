// Stand-in for the consent SDK's ConsentDebugSettings (the SDK is not served here): only the called members.
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
	public static class DebugGeography {
		public static final int DEBUG_GEOGRAPHY_DISABLED = 0;
		public static final int DEBUG_GEOGRAPHY_EEA = 1;
	}

	int geography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
	String testDeviceHashedId;

	public static class Builder {
		private final ConsentDebugSettings settings = new ConsentDebugSettings();

		public Builder(Context context) {
		}

		public Builder setDebugGeography(int geography) {
			settings.geography = geography;
			return this;
		}

		/** Kept, not checked. */
		public Builder addTestDeviceHashedId(String id) {
			settings.testDeviceHashedId = id;
			return this;
		}

		public ConsentDebugSettings build() {
			return settings;
		}
	}
}
