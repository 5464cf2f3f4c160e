// Stand-in for the maker's billing library (not served here): a plain billing stand-in that answers unpaid.
// Restoring finds no purchase; the Play Pass state is read from preferences that only a test writes.
package game.kemco.billing;

import android.app.Activity;
import android.content.Context;

public class KemcoBilling {
	public interface KemcoBillingCallback {
		void onBillingStart();
		void onBillingSuccess(String s);
		void onBillingFailed(String s);
		void onClose();
	}

	public static final String PREF_NAME = "KemcoBilling";
	public static final String KEY_PLAY_PASS = "playPass";

	private static KemcoBillingCallback callback;

	public KemcoBilling(Activity activity, int mode, boolean restore) {
	}

	public static void setCallback(KemcoBillingCallback kemcoBillingCallback) {
		callback = kemcoBillingCallback;
	}

	/** Finds no purchase to restore and closes. */
	public void requestRestoreAppStart() {
		if (callback != null) {
			callback.onClose();
		}
	}

	public static boolean getPlayPassUse(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_PLAY_PASS, false);
	}
}
