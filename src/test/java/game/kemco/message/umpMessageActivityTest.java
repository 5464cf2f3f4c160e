/*
 * Drives umpMessageActivity through full Robolectric launches and checks which outcome each setup
 * leads to: the consent form dialog, an error dialog, or a start of the AuthActivity named in
 * meta-data. Each case fills the metaData bundle before calling launch, because launch runs the
 * whole start-up at once. A case may also turn the network off, change the default Locale or write
 * preferences beforehand. The ConsentInformation shown here keeps its status in preferences, so a
 * second launch in the same test sees what the first one stored. ShadowAlertDialog.reset only
 * clears the record of the latest dialog between launches.
 */
package game.kemco.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.android.ump.ConsentInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

import game.kemco.billing.KemcoBilling;
import game.kemco.eula2.consentSaveData;
import game.kemco.kemcoadmob.R;

/**
 * Runs the real activity as Android does, with the app's meta-data, network and country given per case.
 */
@RunWith(RobolectricTestRunner.class)
public class umpMessageActivityTest {
	private Application app;
	/**
	 * This is the same Bundle object that setUp attaches to the application info. Values put into
	 * it after setUp, or between two launches, are seen by the next launch.
	 */
	private Bundle metaData;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The default Locale is global to the JVM, so each case starts from US. US is outside the
		// EEA country list that ConsentInformation checks, so no form is needed unless a case sets
		// EEA.
		Locale.setDefault(Locale.US);
		metaData = new Bundle();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		// Names a plain framework Activity, so its start can be checked by class name without a
		// real auth screen.
		metaData.putString("AuthActivity", "android.app.Activity");
	}

	private umpMessageActivity launch() {
		// setup() runs create, start and resume, so the activity's whole consent check has
		// finished when this returns.
		return Robolectric.buildActivity(umpMessageActivity.class).setup().get();
	}

	private void assertAuthStarted(umpMessageActivity activity) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("AuthActivity not started", intent);
		assertEquals("android.app.Activity", intent.getComponent().getClassName());
		// Compared with equals, so any flag besides FLAG_ACTIVITY_NO_HISTORY fails the check.
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, intent.getFlags());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Turns on test mode with EEA debug geography. ConsentInformation then treats the device as in
	 * the EEA whatever the Locale is.
	 */
	private void testModeEEA() {
		metaData.putBoolean("kemcoFundingChoicesTestMode", true);
		metaData.putString("kemcoFundingChoicesTestID", "TEST-DEVICE");
		metaData.putBoolean("kemcoFundingChoicesTestModeEEA", true);
	}

	private void networkOff() {
		// With no active network, both requestConsentInfoUpdate and loadConsentForm report
		// INTERNET_ERROR (code 2).
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The consent form shows: the latest dialog is new and nothing has started. */
	private AlertDialog assertFormShown() {
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no consent form", form);
		assertTrue(form.isShowing());
		// getNextStartedActivity removes the intent it returns. A null here therefore means
		// nothing was started since the last call.
		assertNull(shadowOf(app).getNextStartedActivity());
		return form;
	}

	/** An earlier launch answers the form, so the status is OBTAINED. */
	private void obtainConsent() {
		testModeEEA();
		launch();
		click(assertFormShown(), DialogInterface.BUTTON_POSITIVE);
		// Takes the AuthActivity intent from the queue so it does not count as a start in the rest
		// of the test.
		shadowOf(app).getNextStartedActivity();
	}

	private void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Runs the work that the click posted to the main looper before the test checks its
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertErrorDialog(int title, int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(title), shadowOf(dialog).getTitle().toString());
		assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void consentNotNeededStartsAuthActivity() {
		assertAuthStarted(launch());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void consentRequiredShowsFormThenStartsAuthActivityAndKeepsStatus() {
		testModeEEA();
		umpMessageActivity activity = launch();
		click(assertFormShown(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(ConsentInformation.ConsentStatus.OBTAINED, umpMessageActivity.consentInformation.getConsentStatus());
		assertAuthStarted(activity);

		// The OBTAINED status stays in preferences. The relaunch therefore gets OBTAINED back from
		// the update and starts AuthActivity without a form, which the null dialog proves.
		ShadowAlertDialog.reset();
		assertAuthStarted(launch());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noNetworkShowsErrorDialogWhoseButtonCloses() {
		networkOff();
		umpMessageActivity activity = launch();
		assertErrorDialog(R.string.err_not_access_title, R.string.err_not_access);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(app.getString(R.string.ump_end_button), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertFalse(activity.isFinishing());
		// Only the positive button closes the activity, because the dialog cannot be cancelled by
		// back or an outside touch.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void noNetworkWithConsentObtainedStartsAuthActivity() {
		obtainConsent();
		networkOff();
		assertAuthStarted(launch());
	}

	@Test
	public void errorCodesPickTextAndOnlyOneDialogShows() {
		// US Locale with no test mode, so this launch ends with AuthActivity and formErrorMessage
		// is called on a finishing activity.
		umpMessageActivity activity = launch();
		activity.formErrorMessage(1);
		assertErrorDialog(R.string.err_ump_Failure_title, R.string.err_ump_Failure);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// Code 2 would show the no-network text, but the dialog from code 1 is still open, so no
		// new dialog appears.
		activity.formErrorMessage(2);
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());

		click(first, DialogInterface.BUTTON_POSITIVE);
		// After the first dialog closes, code 3 shows a dialog again, with the same failure text
		// as code 1.
		activity.formErrorMessage(3);
		assertErrorDialog(R.string.err_ump_Failure_title, R.string.err_ump_Failure);
	}

	@Test
	public void formLoadFailureShowsErrorDialog() {
		testModeEEA();
		launch();
		AlertDialog form = assertFormShown();
		// The form is already showing. The follow-up work of the click then runs without a network
		// and must end in the no-network dialog, not in a start.
		networkOff();
		click(form, DialogInterface.BUTTON_POSITIVE);
		assertErrorDialog(R.string.err_not_access_title, R.string.err_not_access);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void playPassUserSkipsConsentOthersGetIt() {
		// The meta-data flag alone does not skip the form. The second launch skips it only once
		// the Play Pass preference is stored as well.
		metaData.putBoolean("kemcoPlayPassFlag", true);
		testModeEEA();
		launch();
		assertFormShown();

		ShadowAlertDialog.reset();
		app.getSharedPreferences(KemcoBilling.PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(KemcoBilling.KEY_PLAY_PASS, true).commit();
		assertAuthStarted(launch());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void resetFlagResetsConsentOnceAndPublicResetAgain() {
		obtainConsent();

		// The earlier launch stored OBTAINED, and the meta-data from obtainConsent is still in the
		// bundle. The form showing again shows that the reset flag cleared the status, and the
		// flag reads false after that one launch.
		app.getSharedPreferences(consentSaveData.PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(consentSaveData.KEY_RESET, true).commit();
		ShadowAlertDialog.reset();
		umpMessageActivity activity = launch();
		assertFalse(consentSaveData.GetResetFlag(app));
		click(assertFormShown(), DialogInterface.BUTTON_POSITIVE);
		assertAuthStarted(activity);

		ShadowAlertDialog.reset();
		activity = launch();
		assertAuthStarted(activity);
		activity.reset();
		// The public reset() clears the stored status, so UNKNOWN is what getConsentStatus returns
		// with nothing stored.
		assertEquals(ConsentInformation.ConsentStatus.UNKNOWN, umpMessageActivity.consentInformation.getConsentStatus());
	}

	@Test
	public void testModeWithEeaOffOutsideEeaStartsWithoutForm() {
		testModeEEA();
		// With the debug geography off, the US Locale decides, so the update gives NOT_REQUIRED.
		metaData.putBoolean("kemcoFundingChoicesTestModeEEA", false);
		assertAuthStarted(launch());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void testModeIsNeverUnderAge() {
		// Germany is in the EEA list. The form showing means test mode did not tag the user as
		// under age.
		Locale.setDefault(Locale.GERMANY);
		testModeEEA();
		metaData.putBoolean("kemcoFundingChoicesTestModeEEA", false);
		launch();
		assertFormShown();
	}

	private void storeConsent(String consent) {
		// The key uses "de" because that is the language of Locale.GERMANY, which is what
		// getLanguage returns in these cases.
		app.getSharedPreferences(consentSaveData.PREF_NAME, Context.MODE_PRIVATE).edit().putString(consentSaveData.KEY_CONSENT + "de", consent).commit();
	}

	@Test
	public void storedAgeTrueInEeaShowsForm() {
		Locale.setDefault(Locale.GERMANY);
		// A stored string containing "age=true" leads to the form in the EEA.
		storeConsent("eula=true,age=true");
		launch();
		assertFormShown();
	}

	@Test
	public void otherOrNoConsentInEeaIsUnderAge() {
		Locale.setDefault(Locale.GERMANY);
		assertAuthStarted(launch());
		// Both with no stored string and with "age=false", AuthActivity starts without a dialog.
		// In Germany that can only happen when the request is tagged under age, which makes the
		// form unavailable.
		storeConsent("age=false");
		assertAuthStarted(launch());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backKeyDoesNothing() {
		testModeEEA();
		umpMessageActivity activity = launch();
		// A full down and up of the back key leaves the activity running while the form is shown.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
	}
}
