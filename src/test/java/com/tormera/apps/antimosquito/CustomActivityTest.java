/*
 * Tests what MainActivity takes from CustomActivity: the options menu (help, feedback mail, share,
 * store links, premium), the mail, SMS, message and ad helpers, and the plain and JSON storage in
 * MainPreferences. Each started activity is read back with opened, which takes it off the shadow's
 * queue, and chooser intents are unwrapped with chosen. Store and SMS intents only go out after
 * installViewer registers an ACTION_VIEW handler, so the tests check both sides of that call.
 */
package com.tormera.apps.antimosquito;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class CustomActivityTest extends AppTest {

	/** An activity on the device that answers ACTION_VIEW, such as a store app. */
	private void installViewer() {
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "store";
		viewer.activityInfo.name = "store.View";
		// Registers the handler with the shadow package manager; before this, queries for
		// ACTION_VIEW find nothing.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW), viewer);
	}

	private Intent opened(MainActivity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real intent under EXTRA_INTENT; asserting ACTION_CHOOSER first
		// makes a plain intent fail here rather than later.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void theMenuHelpsSellsMailsSharesAndLinks() {
		MainActivity activity = open();
		shadowOf(activity).clickMenuItem(R.id.action_help);
		assertEquals(app.getString(R.string.helpTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		shadowOf(activity).clickMenuItem(R.id.action_feedback);
		Intent mail = chosen(opened(activity));
		assertEquals(app.getString(R.string.sendmail_type), mail.getType());
		assertArrayEquals(new String[] { app.getString(R.string.email_dev) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject is filled with the fixed "1.0" and then this build's manufacturer, model and
		// release, in that order.
		assertEquals(String.format(app.getString(R.string.feedback_subject), "1.0", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE),
				mail.getStringExtra(Intent.EXTRA_SUBJECT));

		shadowOf(activity).clickMenuItem(R.id.action_share);
		Intent share = chosen(opened(activity));
		assertEquals(String.format(app.getString(R.string.socialshare_body), app.getPackageName()), share.getStringExtra(Intent.EXTRA_TEXT));

		// Store links open only where an activity answers ACTION_VIEW.
		shadowOf(activity).clickMenuItem(R.id.action_rate);
		shadowOf(activity).clickMenuItem(R.id.action_otherApps);
		// A single null after both clicks shows that neither rate nor otherApps queued an
		// activity.
		assertNull(opened(activity));
		installViewer();
		shadowOf(activity).clickMenuItem(R.id.action_rate);
		assertEquals("market://details?id=" + app.getPackageName(), opened(activity).getDataString());
		shadowOf(activity).clickMenuItem(R.id.action_otherApps);
		assertTrue(opened(activity).getDataString().startsWith("market://search?q=pub:"));

		shadowOf(activity).clickMenuItem(R.id.action_premium);
		AlertDialog premium = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.get_premium_title), shadowOf(premium).getTitle().toString());
		premium.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button leads to the store details page of a separate package.
		assertEquals("market://details?id=com.example.apps.antimosquitoplus", opened(activity).getDataString());

		// Where nothing can take the chooser, a toast says so.
		shadowOf(app).checkActivities(true);
		shadowOf(activity).clickMenuItem(R.id.action_feedback);
		assertEquals(app.getString(R.string.email_unavailable), ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(R.id.action_share);
		assertEquals(app.getString(R.string.socialshare_unavailable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void whatCustomActivityOffersOtherCode() {
		MainActivity activity = open();
		activity.sendMail(new String[] { "a@example.com" }, "subject", "body");
		Intent mail = chosen(opened(activity));
		assertEquals("subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("body", mail.getStringExtra(Intent.EXTRA_TEXT));

		// A static check against the package manager, false until installViewer runs.
		assertFalse(CustomActivity.isIntentAvailable(Intent.ACTION_VIEW));
		// sendSMS sends nothing while no ACTION_VIEW handler exists.
		activity.sendSMS("text");
		assertNull(opened(activity));
		installViewer();
		assertTrue(CustomActivity.isIntentAvailable(Intent.ACTION_VIEW));
		activity.sendSMS("text");
		Intent sms = opened(activity);
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("text", sms.getStringExtra("sms_body"));

		activity.displayMessage("title", "message");
		assertEquals("message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// No ad is served: the listener hears the failure once the main looper runs.
		activity.startAdInterstitial();
		// InterstitialAd posts its failure to the main looper, so nothing is logged until idle
		// runs it.
		assertTrue(ShadowLog.getLogsForTag("OK").isEmpty());
		idle();
		// The message is logged under tag OK, with the callback name followed by the ad argument.
		assertEquals("onFailedToReceiveAd ad", ShadowLog.getLogsForTag("OK").get(0).msg);
	}

	@Test
	public void preferencesStoreValuesAndJson() throws JSONException {
		open();
		MainPreferences.setPrefs("key", "value");
		assertEquals("value", MainPreferences.getPrefs("key", ""));
		// A missing key returns the given default, here true.
		assertTrue(MainPreferences.getPrefs("missing", true));

		MainPreferences.saveJSONObject("object", new JSONObject().put("a", 1));
		MainPreferences.saveJSONArray("array", new JSONArray().put(2));
		assertEquals(1, MainPreferences.loadJSONObject("object").getInt("a"));
		assertEquals(2, MainPreferences.loadJSONArray("array").getInt(0));
		// saveJSONObject stored "object" under the key "jsonobject", so the JSON helpers add a
		// prefix to the name.
		assertTrue(MainPreferences.getSharedPrefs().contains("jsonobject"));

		// remove takes the bare name and still clears the prefixed key.
		MainPreferences.remove("object");
		assertFalse(MainPreferences.getSharedPrefs().contains("jsonobject"));
		// Loading a removed or never saved name gives an empty object or array rather than null.
		assertEquals(0, MainPreferences.loadJSONObject("object").length());
		assertEquals(0, MainPreferences.loadJSONArray("never saved").length());
	}
}
