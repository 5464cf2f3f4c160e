/*
 * Checks SendMail's support dialog and the intents its buttons start, on a plain Robolectric
 * Activity whose application label is set to "Support Test". The click helper opens the dialog
 * through otoiawase, presses one button, runs the main looper and returns the next started intent,
 * or null. The inquiry case pins the address, a subject built from device model and label, and the
 * body layout. The last case checks the label lookup and its empty fallback.
 */
package game.kemco.sendmail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import game.kemco.kemcoadmob.R;

@RunWith(RobolectricTestRunner.class)
public class SendMailTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Sets the label that getApplicationName returns, which is also the text after the model
		// in the mail subject.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.nonLocalizedLabel = "Support Test";
	}

	private Intent click(int which) {
		// Opens the dialog through otoiawase, unlike the first case, which calls dialog. Both are
		// expected to give the same three-button dialog.
		SendMail.otoiawase(activity, "APP01", "");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Each of the three buttons must close the dialog.
		assertFalse(dialog.isShowing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void dialogShowsBodyAndThreeButtons() {
		SendMail.dialog(activity, "APP01", "");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.sm_dialog_body), shadowOf(dialog).getMessage().toString());
		assertEquals(activity.getString(R.string.sm_button_inquiry), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(activity.getString(R.string.sm_button_faq), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertEquals(activity.getString(R.string.sm_button_cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void inquiryAsksForMailApp() {
		Intent intent = click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("mailto:", intent.getDataString());
		assertArrayEquals(new String[] {"inquiry@support.example"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// Example: with model "Pixel", the subject is "(Pixel)Support Test".
		assertEquals("(" + Build.MODEL + ")Support Test", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = intent.getStringExtra(Intent.EXTRA_TEXT);
		// Only the start and end of the body are pinned, so the version text between them can be
		// anything.
		assertTrue(body, body.startsWith(activity.getString(R.string.sm_mail_body) + "Package:" + activity.getPackageName() + "\nAppID:APP01\nVersion:"));
		assertTrue(body, body.endsWith("\nDevice:" + Build.MODEL + "\nOS:" + Build.VERSION.RELEASE + "\n\n"));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
	}

	@Test
	public void faqOpensPageAndCancelStartsNothing() {
		Intent intent = click(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(activity.getString(R.string.sm_faq_url), intent.getDataString());
		// A second dialog opens here. The cancel button starts nothing, so the queue stays empty
		// and click returns null.
		assertNull(click(DialogInterface.BUTTON_NEGATIVE));
	}

	@Test
	public void applicationNameIsLabelOrEmpty() {
		assertEquals("Support Test", SendMail.getApplicationName(activity));
		// The wrapper reports a package that is not installed. The label lookup fails and the name
		// falls back to "".
		assertEquals("", SendMail.getApplicationName(new ContextWrapper(activity) {
			@Override
			public String getPackageName() {
				return "no.such.app";
			}
		}));
	}
}
