/*
 * Reads and clears consent values kept in the private "consentSaveData" preference file. That file
 * holds a boolean reset flag and one consent string per language, keyed "consent_" plus a language
 * code. The methods here can only clear the flag or read values, so setting the flag and storing
 * consent strings happen outside this class.
 */
package game.kemco.eula2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Consent data stored on the device: the reset flag and one consent string a language.
 */
public class consentSaveData {
	public static final String PREF_NAME = "consentSaveData";
	public static final String KEY_RESET = "resetFlag";
	public static final String KEY_CONSENT = "consent_";

	private static SharedPreferences getPref(Context context){
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** False when the flag was never set. */
	public static Boolean GetResetFlag(Context context){
		return getPref(context).getBoolean(KEY_RESET, false);
	}

	public static void SaveResetFlagOFF(Context context){
		// apply() writes in the background. A read of the same file in this process right after it
		// still returns false.
		getPref(context).edit().putBoolean(KEY_RESET, false).apply();
	}

	/** The device's language, such as "en" or "ja". */
	public static String getLanguage(Context context){
		return Locale.getDefault().getLanguage();
	}

	/** The consent string stored for the language, "" when none. */
	public static String GetConsentData(Context context, String language){
		// The key is KEY_CONSENT plus the language. For "de" it is "consent_de", so a string
		// stored for one language is never read for another.
		return getPref(context).getString(KEY_CONSENT + language, "");
	}
}
