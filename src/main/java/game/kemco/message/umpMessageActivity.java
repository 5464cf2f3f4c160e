/*
 * Runs a full-screen startup gate that either goes straight to the start activity or first takes
 * the user through the User Messaging Platform consent flow. onCreate reads manifest meta-data.
 * When the playPass flag is set, it asks the billing helper to restore purchases, and the helper's
 * close callback picks appStart for a pass user or cmpStart otherwise. cmpStart builds consent
 * request parameters from debug meta-data and the saved consent string, then requests a consent
 * info update. On success the flow goes to loadForm or appStart; on failure it goes to appStart or
 * an error dialog. The consent form and consent info are kept in static fields that the callbacks
 * share.
 */
package game.kemco.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import game.kemco.billing.KemcoBilling;
import game.kemco.eula2.consentSaveData;
import game.kemco.kemcoadmob.R;

public class umpMessageActivity extends Activity{
	private static final String TAG = "umpMessageActivity";

	/**
	 * Holds the form from the latest successful load; onConsentFormLoadSuccess writes it.
	 */
	public static ConsentForm consentForm;
	/**
	 * Set in cmpStart before the update request; reset() and the load callbacks read it, so they
	 * rely on cmpStart having run first.
	 */
	public static ConsentInformation consentInformation;
	public static Class<? extends Activity> bootActClass;
	private Activity activity;
	/**
	 * Class named by the AuthActivity meta-data; appStart resolves it again just before launching.
	 */
	public static Class<?> startclazz;
	/**
	 * Current error dialog, checked by errorDialogView so that only one is on screen at a time.
	 */
	public AlertDialog dialog=null;

	private void cmpStart(){

		Intent intent = getIntent();

		// The reset flag, language and stored consent string come from consentSaveData; outside
		// test mode, consentData decides the under-age tag below.
		Boolean reset  = consentSaveData.GetResetFlag(this);
		String language = consentSaveData.getLanguage(this);
		String consentData = consentSaveData.GetConsentData(this,language);
		Log.d(TAG,"umpMessageActivity" + " language=" + language);
		Log.d(TAG,"umpMessageActivity" + " consent=" + consentData);

		Boolean testMode = false;
		String testID = "";
		boolean geoEEA = false;

		// Any failure while reading meta-data, such as a missing bundle or an unknown class name,
		// is swallowed, which leaves test mode off and keeps the defaults above.
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

			Bundle metaData = appInfo.metaData;

			testMode = metaData.getBoolean("kemcoFundingChoicesTestMode", false);
			testID = metaData.getString("kemcoFundingChoicesTestID");
			geoEEA = metaData.getBoolean("kemcoFundingChoicesTestModeEEA", false);

			startclazz = Class.forName(metaData.getString("AuthActivity"), false, activity.getClassLoader());

		} catch (Exception e) {

		}

		ConsentRequestParameters params;

		if (testMode) {
			Log.d(TAG, "testMode ON");
			ConsentDebugSettings debugSettings;

			// kemcoFundingChoicesTestModeEEA picks the debug geography: true forces EEA and false
			// disables it. The test device hash is added in both cases.
			if(geoEEA){
				Log.d(TAG, "testMode EEA ON");

				debugSettings = new ConsentDebugSettings.Builder(this)
						.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
						.addTestDeviceHashedId(testID)
						.build();
			}
			else{
				debugSettings = new ConsentDebugSettings.Builder(this)
						.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED)
						.addTestDeviceHashedId(testID)
						.build();
			}

			// In test mode the request is always tagged as not under the age of consent.
			params = new ConsentRequestParameters
					.Builder()
					.setTagForUnderAgeOfConsent(false)
					.setConsentDebugSettings(debugSettings)
					.build();
		}
		else{
			// Outside test mode, a saved string that contains age=true sends the tag as false; any
			// other string sends it as true.
			if(consentData.indexOf("age=true") > -1){
				Log.d(TAG,"params　age=true");

				params = new ConsentRequestParameters
						.Builder()
						.setTagForUnderAgeOfConsent(false)
						.build();
			}
			else{
				Log.d(TAG,"params　age=false");

				params = new ConsentRequestParameters
						.Builder()
						.setTagForUnderAgeOfConsent(true)
						.build();
			}
		}


		consentInformation = UserMessagingPlatform.getConsentInformation(this);

		// A pending reset clears the saved flag and then the SDK's stored consent, so the update
		// request below starts from a blank state.
		if(reset){
			Log.d(TAG,"reset");
			consentSaveData.SaveResetFlagOFF(this.activity);
			consentInformation.reset();
		}

		Log.d(TAG,"consentInformation 20231016");

		Log.d(TAG,"start" + " consentInformation.state=" + consentInformation.getConsentStatus());


		consentInformation.requestConsentInfoUpdate(
				this,
				params,
				new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
					@Override
					public void onConsentInfoUpdateSuccess() {
						// The consent information state was updated.
						// You are now ready to check if a form is available.

						Log.d(TAG,"Success");

						// A form is loaded only when the SDK reports one available; otherwise the
						// app starts whatever the consent status is.
						if (consentInformation.isConsentFormAvailable()) {
							loadForm();
						}
						else{
							Log.d(TAG,"isConsentFormAvailable = false");
							Log.d(TAG,"consentInformation.getConsentStatus()=" + consentInformation.getConsentStatus());

							appStart();
						}
					}
				},
				new ConsentInformation.OnConsentInfoUpdateFailureListener() {
					@Override
					public void onConsentInfoUpdateFailure(FormError formError) {
						// Handle the error.

						Log.d(TAG,"onConsentInfoUpdateFailure :" +  " getConsentStatus()=" + consentInformation.getConsentStatus());

						// 同意が不要または取得済みならそのままアプリを開始する
						if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
							appStart();
						}else{
							// Any other status, such as REQUIRED or UNKNOWN, blocks startup with
							// the error dialog mapped from the error code.
							formErrorMessage(formError.getErrorCode());
						}
					}
				});

	}


	/**
	 * Clears the reset flag, resolves startclazz again from meta-data, launches it with no history
	 * and finishes this activity. If resolution fails, the exception is logged and the previous
	 * startclazz value is used.
	 */
	public void appStart(){
		consentSaveData.SaveResetFlagOFF(this.activity);
		Log.d("appStart","appStart");
		try {
			ApplicationInfo appInfo = this.activity.getPackageManager().getApplicationInfo(this.activity.getPackageName(), PackageManager.GET_META_DATA);

			Bundle metaData = appInfo.metaData;
			startclazz = Class.forName(metaData.getString("AuthActivity"), false, this.activity.getClassLoader());

			Log.d("appStart","startclazz="+startclazz.toString());
		}
		catch (Exception e) {
			Log.d("appStart","e="+e.getMessage().toString());
		}

		Intent startIntent = new Intent(this.activity, startclazz);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		this.activity.startActivity(startIntent);
		finish();
	}

	public void close(){
		finish();
	}


	/**
	 * Returns early while an earlier dialog is still showing. The dialog cannot be cancelled, so
	 * its end button, which finishes the activity, is the only way out.
	 */
	public void errorDialogView(String title ,String message){
		//エラーダイアログ表示
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		dialog = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ump_end_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						close();
					}
				})
				.setCancelable(false)
				.show();
	}


	/**
	 * Example: INTERNAL_ERROR or INVALID_OPERATION selects the ump failure title and message,
	 * while every other code keeps the not-access pair.
	 */
	public void formErrorMessage(int code){
		//エラーメッセージ処理
		int errorTitle = R.string.err_not_access_title;
		int errorMessage = R.string.err_not_access;
		if(code == FormError.ErrorCode.INTERNAL_ERROR || code == FormError.ErrorCode.INVALID_OPERATION){
			errorTitle = R.string.err_ump_Failure_title;
			errorMessage = R.string.err_ump_Failure;
		}

		errorDialogView(this.getResources().getString(errorTitle),this.getResources().getString(errorMessage));
	}

	/**
	 * Loads a form and shows it while the status is REQUIRED. Each dismissal calls loadForm again,
	 * so the cycle repeats until the status is no longer REQUIRED and appStart runs. A load
	 * failure shows the error dialog.
	 */
	public void loadForm() {
		//フォーム表示
		Log.d(TAG,"loadForm Start");

		UserMessagingPlatform.loadConsentForm(
				this,
				new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
					@Override
					public void onConsentFormLoadSuccess(ConsentForm consentForm) {
						umpMessageActivity.consentForm = consentForm;
						Log.d(TAG,"onConsentFormLoadSuccess");
						Log.d(TAG,"consentInformation.getConsentStatus()=" + consentInformation.getConsentStatus());

						if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED){
							consentForm.show(
									activity,
									new ConsentForm.OnConsentFormDismissedListener() {
										@Override
										public void onConsentFormDismissed(FormError formError) {

											//フォーム情報更新
											loadForm();

										}
									}
							);
						}
						else{
							appStart();
						}
					}
				},
				new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
					@Override
					public void onConsentFormLoadFailure(FormError formError) {
						formErrorMessage(formError.getErrorCode());
					}
				});
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView below, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);

		this.setContentView(R.layout.ump_activity);

		// activity must be assigned before the meta-data reads here and in cmpStart, which all go
		// through it.
		this.activity = this;

		Boolean playPass = false;
		// If meta-data cannot be read, playPass stays false and startup falls through to cmpStart.
		try {
			ApplicationInfo appInfo = this.activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			playPass =  metaData.getBoolean("kemcoPlayPassFlag", false);
 		}
		catch (Exception e) {
		}

		if(playPass){
			//PlayPass利用
			Log.d(TAG,"passFlag ON");
			KemcoBilling kemcobilling = new KemcoBilling(this, 0, true);

			// The callback is registered before requestRestoreAppStart is called; onClose is its
			// only method that acts.
			KemcoBilling.setCallback(new KemcoBilling.KemcoBillingCallback(){
				@Override
				public void onBillingStart(){}
				@Override
				public void onBillingSuccess(String s){}
				@Override
				public void onBillingFailed(String s){}
				@Override
				public void onClose(){
					if(KemcoBilling.getPlayPassUse(activity)){
						Log.d(TAG,"pass user");
						// Both outcomes are posted with runOnUiThread, so appStart and cmpStart,
						// which start activities and dialogs, run on the UI thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								appStart();
							}
						});
					}
					else{
						Log.d(TAG,"pass user not");
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								cmpStart();
							}
						});
					}
				}
			});

			kemcobilling.requestRestoreAppStart();

		}
		else{
			Log.d(TAG,"passFlag OFF");
			cmpStart();
		}
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	//戻るキー無効
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returns false for every key, the back key included.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		else {
			return false;
		}
	}

	@Override protected void onPause(){
		super.onPause();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}
	/**
	 * Clears the SDK's stored consent; consentInformation is assigned only in cmpStart.
	 */
	public void reset() {
		consentInformation.reset();
	}
}
