/*
 * Base activity that MainActivity extends. It inflates the shared options menu and routes each
 * item to the settings screen, a premium dialog, the help dialog, a feedback mail, a share chooser
 * or store links. It also provides message dialogs, mail and SMS intents, and interstitial ads.
 * The static context field is set in onCreate and read by isIntentAvailable, sendFeedbackMail and
 * the toasts, so these need an activity to have been created first. Ads follow one path:
 * startAdInterstitial creates and loads an ad, and onReceiveAd shows it when it is the current
 * one.
 */
package com.tormera.apps.antimosquito;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**-----Classe commune utilisé par les autres activitées-----
*pour la gestion des menus
*
*extends Activity
*  
*/
public class CustomActivity extends Activity implements AdListener {

private static final boolean DEVELOPER_MODE = false;
	
	/**
	 * Holds the most recently created instance. isIntentAvailable dereferences it, so calling that
	 * static method before any onCreate throws a NullPointerException.
	 */
	private static CustomActivity context;
	/**
	 * Replaced on each startAdInterstitial call, so onReceiveAd shows only the latest requested ad
	 * and ignores any earlier one that finishes loading.
	 */
	private InterstitialAd interstitial;
	private final String DEFAULT_INTERSTITIAL_UNIT_ID = "YOUR_INTERSTITIAL_UNIT_ID";
    private static Typeface tf;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate and overwritten by every new instance, subclasses included, so
		// static callers reach whichever activity was created last.
		context = this;
	}
    
    @Override
	protected void onResume() {
		super.onResume();
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    // The menu is inflated into every subclass's options menu, so all screens share the same
	    // items handled below.
	    inflater.inflate(R.menu.mainmenu, menu);
	    return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Each handled item returns true to consume the selection; unknown ids fall through to the
	 * default Activity handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
		    case R.id.action_settings:
		        startActivity(new Intent(this, MainPreferences.class));
		        return true;
		    case R.id.action_premium:
		    	getPremiumVersion();
		        return true;
		    case R.id.action_help:
		    	displayMessage(R.string.helpTitle,R.string.helpMsg);
		        return true;
		    case R.id.action_feedback:
		    	sendFeedbackMail();
		        return true;
		    case R.id.action_share:
				shareApp();
				return true;
		    case R.id.action_rate:
		    	// The check resolves a bare ACTION_VIEW intent with no data, so it asks whether
		    	// any viewer exists rather than one for the market URI. When it returns false, the
		    	// item is still consumed without doing anything.
		    	if (isIntentAvailable(Intent.ACTION_VIEW)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id=" + getPackageName())));
				}
		    	return true;			
		    case R.id.action_otherApps:
		    	if (isIntentAvailable(Intent.ACTION_VIEW)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://search?q=pub:ExamplePublisher")));
				}
		        return true;
		    default:  
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Builds the subject from the app's version name and device details, then hands the mail off
	 * to sendMail with the developer address from resources.
	 */
	private void sendFeedbackMail() {
		String versionApps = "";
		try {
		    // ---get the package info---
			versionApps = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
		    // If the package lookup fails, versionApps stays empty and the subject is still built,
		    // with a blank version.
		    e.printStackTrace();
		}
		// The subject resource is formatted with four arguments in this order: version name,
		// manufacturer, model and Android release.
		String feedbackSubject = String.format(getResources().getString(R.string.feedback_subject),
												versionApps,
												Build.MANUFACTURER,
												Build.MODEL,
												Build.VERSION.RELEASE);
		sendMail(new String[] { getResources().getString(R.string.email_dev)}, 
				feedbackSubject, 
				getResources().getString(R.string.feedback_body));
	}

	/**
	 * Opens a chooser for any text/plain sender. Any exception, including one with no matching
	 * app, ends in a short toast instead of a crash.
	 */
	private void shareApp() {
		try {
			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
			// The share body resource receives the package name as its only format argument.
			emailIntent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.socialshare_body), getPackageName()));
			startActivity(Intent.createChooser(	emailIntent,
								getResources().getString(R.string.socialshare_chooser)));
		} catch (Exception e) {
			Toast.makeText(context,
					R.string.socialshare_unavailable,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Resolves both resources and formats the message with the package name as its one argument,
	 * then delegates to the String overload.
	 */
	public void displayMessage(int sTitle,int sMessage) {
		displayMessage(getString(sTitle),String.format(getResources().getString(sMessage), getPackageName()));
	}
	
	public void displayMessage(String sTitle,String sMessage) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(sTitle);
		builder.setMessage(sMessage);
		builder.setNeutralButton(R.string.ok, null);
		AlertDialog alert = builder.create();
		alert.show();
		// The message view is looked up after show(), once the dialog's content exists.
		// Linkify.ALL then makes web addresses, mail addresses, phone numbers and map addresses in
		// the text clickable.
		final TextView messageView = (TextView) alert.findViewById(android.R.id.message);
		Linkify.addLinks(messageView, Linkify.ALL);
	}
	
	public void getPremiumVersion(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.get_premium_title);
		builder.setMessage(R.string.get_premium_msg);
		builder.setNegativeButton(android.R.string.cancel, null);
		// OK opens the store page of a separate package, and only when some ACTION_VIEW handler
		// exists; Cancel just dismisses.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						   {
								 public void onClick(DialogInterface dialog, int which) {
									 if (isIntentAvailable(Intent.ACTION_VIEW)) {
											startActivity(new Intent(Intent.ACTION_VIEW, Uri
													.parse("market://details?id=com.example.apps.antimosquitoplus")));
									}
								 }
						   });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Send mail function using email according to String sEmailReceiver,
	 * String sSubject and String sBody.
	 * 
	 */
	public void sendMail(String sEmailReceiver[], String sSubject, String sBody) {
		// The receivers go in EXTRA_EMAIL as an array, and the MIME type comes from a resource.
		// Any failure to start the chooser shows a long toast.
		try {
			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			// Set type to "email"
			emailIntent.setType(getResources().getString(R.string.sendmail_type));
			emailIntent.putExtra(Intent.EXTRA_EMAIL, sEmailReceiver);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, sSubject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, sBody);
			startActivity(Intent.createChooser(	emailIntent,
								getResources().getString(R.string.sendmail_title)));
		} catch (Exception e) {
			Toast.makeText(context,
					R.string.email_unavailable,
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Send SMS function according String sBody.
	 * 
	 */
	public void sendSMS(String sBody) {
		// Does nothing when no activity handles ACTION_VIEW; otherwise it opens the messaging app
		// with the body prefilled through "sms_body".
		if (isIntentAvailable(Intent.ACTION_VIEW)) {
			final Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.setType("vnd.android-dir/mms-sms");
			smsIntent.putExtra("sms_body", sBody);
			startActivity(smsIntent);
		}
	}
	
	/**
	 * True when at least one activity matches the action in the default category; true here does
	 * not guarantee the later intent with data resolves.
	 */
	public static boolean isIntentAvailable(String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	protected void startAdInterstitial(){
		startAdInterstitial(DEFAULT_INTERSTITIAL_UNIT_ID);
	}
	
	/**
	 * Each call builds a new ad and overwrites the field, so the identity test in onReceiveAd
	 * drops callbacks from earlier requests.
	 */
	protected void startAdInterstitial(String interstitialId){
		interstitial = new InterstitialAd(this, interstitialId);
	    interstitial.loadAd(getAdRequest());
	    interstitial.setAdListener(this);
	}
	
	/**
	 * Marks the emulator and the two listed device ids as test devices, so those devices receive
	 * test ads.
	 */
	protected AdRequest getAdRequest() {
		AdRequest adRequest = new AdRequest();
		Set<String> testDevices = new HashSet<String>();
		testDevices.add(AdRequest.TEST_EMULATOR);
		testDevices.add("E3BD090BFBD4A183BF3C0FBF7735C99A");//Galaxy Mini
		testDevices.add("3249FBFEC023116583223C7D82610B7A");//Galaxy Tab
		
		adRequest.setTestDevices(testDevices);
		return adRequest;
	}

	public void onReceiveAd(Ad ad) {
		Log.d("OK", "Received ad");
		// An interstitial is shown as soon as it loads, with no further trigger needed.
		if(ad==interstitial){
			interstitial.show();
		}
	}
	/**
	 * The remaining listener callbacks only log and change no state.
	 */
	public void onDismissScreen(Ad arg0) {
		Log.d("OK", "onDismissScreen ad");
	}
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
		Log.d("OK", "onFailedToReceiveAd ad");
	}
	public void onLeaveApplication(Ad arg0) {
		Log.d("OK", "onLeaveApplication ad");
	}
	public void onPresentScreen(Ad arg0) {
		Log.d("OK", "onPresentScreen ad");
	}
	
	public static Typeface getTf() {
		return tf;
	}

	public static Context getContext() {
		return context;
	}
}
