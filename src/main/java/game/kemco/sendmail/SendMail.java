/*
 * Offers a support dialog with three choices: compose an inquiry email, open the FAQ page, or
 * cancel. All user-facing text and the FAQ address are looked up by resource name at run time
 * through getString, so the host app must define the sm_ strings. send builds a body from the mail
 * text followed by package, app ID, version, device model and OS release lines, then hands it to a
 * mail app through an ACTION_SENDTO intent.
 */
package game.kemco.sendmail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

public class SendMail {
	/**
	 * When given an Activity, the dialog is shown on its UI thread; with any other Context it is
	 * shown directly on the calling thread.
	 */
	public static void dialog(final Context context, final String appId, final String purchaseId){

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(getString(context,"sm_dialog_body"));

		builder.setPositiveButton(getString(context,"sm_button_inquiry"),
			new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int id){
					send(context,appId,purchaseId);
				}
			});

		builder.setNeutralButton(getString(context,"sm_button_faq"),
			new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int id){
					launchBrowser(context);
				}
			});

		builder.setNegativeButton(getString(context,"sm_button_cancel"),
			new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int id){
				}
			});

        if(context instanceof Activity)
        {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });
        }
        else{
            builder.create().show();
        }
	}

	/**
	 * Returns the launcher label, or an empty string if the package lookup fails.
	 */
	public static final String getApplicationName(Context context){
		PackageManager manager = context.getPackageManager();
		ApplicationInfo applicationInfo;
		String name = "";

		try {
			applicationInfo = manager.getApplicationInfo(context.getPackageName(), 0);
			name = manager.getApplicationLabel(applicationInfo).toString();
		}catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return name;
	}


	private static String getPurchaseID(Context context){
		return "";
	}

	/**
	 * Looks up a string resource by name in the app's own package rather than through a generated
	 * R field.
	 */
	private static String getString(Context context, String string){
		Resources resource = context.getResources();
		String packageName = context.getPackageName();
		int id = resource.getIdentifier(string, "string", packageName);
		return context.getString(id);
	}

	/**
	 * Opens the sm_faq_url string in whichever app handles ACTION_VIEW; NO_HISTORY keeps that page
	 * off the back stack.
	 */
	private static final void launchBrowser(Context context){
		Uri uri = Uri.parse(getString(context,"sm_faq_url"));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		context.startActivity(intent);
	}

	/**
	 * Same as dialog, with the app ID passed under the name code.
	 */
	public static void otoiawase(final Context context, final String code, final String purchaseId){
		dialog(context,code,purchaseId);

	}

	/**
	 * Example body: the sm_mail_body text, then Package:, AppID:, Version:, Device: and OS: lines,
	 * each ending in a newline, followed by a blank line. An exception while building the body is
	 * appended as text instead of stopping the send. A failed version lookup leaves the Version:
	 * line empty.
	 */
	private static final void send(Context context, String code, String purchase){
		StringBuffer buff = new StringBuffer();
		try{
			//メール本文
			buff.append(getString(context,"sm_mail_body"));
			buff.append("Package:" + context.getPackageName() + "\n");

			//アプリコード
			buff.append("AppID:" + code + "\n");

			//バージョン
			String version = "";
			PackageManager packageManager = context.getPackageManager();
			try{
				PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
				version = packageInfo.versionName;
			}
			catch(PackageManager.NameNotFoundException e){
				e.printStackTrace();
			}
			buff.append("Version:" + version + "\n");

			//端末名
			buff.append("Device:" + Build.MODEL + "\n");

			//OS
			buff.append("OS:" + Build.VERSION.RELEASE + "\n");

			buff.append("\n");
		}
		catch (Exception e){
			buff.append(e.toString());
		}

		// ACTION_SENDTO with a bare mailto: URI is handled by email apps. The subject is the
		// device model in parentheses followed by the app label, and NEW_TASK lets the intent
		// start from a context that is not an Activity.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"inquiry@support.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT, "(" + Build.MODEL + ")" + getApplicationName(context));
		intent.putExtra(Intent.EXTRA_TEXT, buff.toString());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
