/*
 * Drives MainActivity as a user would and checks what reaches the system: the alarm set for the
 * end time, the started or stopped SoundService, the toggle and button state, and the text that
 * shows the end time. Most tests run pick, startService, then an action and stopService.
 * forgetStops clears the stops queued by earlier taps, so stopService sees the one under test.
 * alarm peeks without removing, so repeated calls see the same alarm.
 */
package com.tormera.apps.antimosquito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.Button;
import android.widget.ToggleButton;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MainActivityTest extends AppTest {
	/**
	 * Every duration toggle, with the alternate one last; tests check that all of them are
	 * unchecked after a stop.
	 */
	private static final int[] TOGGLES = { R.id.button12, R.id.button16, R.id.button20, R.id.button22, R.id.button26,
			R.id.buttonAlternate };

	private static boolean checked(MainActivity activity, int toggle) {
		return ((ToggleButton) activity.findViewById(toggle)).isChecked();
	}

	private static Button mosquito(MainActivity activity) {
		return (Button) activity.findViewById(R.id.buttonMosquito);
	}

	private static int background(MainActivity activity) {
		// Gives the resource id the drawable was created from, which tells state_mosquito_on from
		// state_mosquito_off.
		return shadowOf(mosquito(activity).getBackground()).getCreatedFromResId();
	}

	private ShadowAlarmManager.ScheduledAlarm alarm() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	private void assertEndsIn(int hours, int minutes) {
		Calendar end = Calendar.getInstance();
		end.add(Calendar.HOUR_OF_DAY, hours);
		end.add(Calendar.MINUTE, minutes);
		// The end time is now plus the duration, within 5 seconds because the alarm was set a
		// little earlier; a pick of 1:30 at 14:00 expects 15:30.
		assertEquals(end.getTimeInMillis(), alarm().triggerAtTime, 5000);
	}

	@Test
	public void startShowsUncheckedTogglesAndHelpOnAFreshStartOnly() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		for (int toggle : TOGGLES) {
			assertFalse(checked(controller.get(), toggle));
		}
		assertEquals(R.drawable.state_mosquito_off, background(controller.get()));
		assertEquals("", mosquito(controller.get()).getText().toString());
		ShadowAlertDialog help = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.getString(R.string.helpTitle), help.getTitle().toString());
		assertEquals(String.format(app.getString(R.string.helpMsg), app.getPackageName()), help.getMessage().toString());

		controller.recreate();
		// Recreating the activity shows no second help dialog, so the count stays at 1.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		MainPreferences.getSharedPrefs().edit().putBoolean("displayHelpEnabled", false).commit();
		open();
		// With displayHelpEnabled false, a new activity adds no dialog either.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aToggleAndADurationPlayThatToneUntilTheEndTime() {
		MainActivity activity = open();
		pick(activity, R.id.button16, 1, 30);

		assertEndsIn(1, 30);
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm().operation).getSavedIntent().getComponent().getClassName());
		Intent started = shadowOf(app).peekNextStartedService();
		assertEquals(R.raw.ultrasonic16, started.getIntExtra("resSound", 0));
		// The default here is true, so this passes only if MainActivity put false in the intent.
		assertFalse(started.getBooleanExtra("alternateEnabled", true));
		assertTrue(checked(activity, R.id.button16));
		assertEquals(R.drawable.state_mosquito_on, background(activity));
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(alarm().triggerAtTime);
		// The button shows time_remaining followed by the alarm's hour and minute, zero-padded.
		assertEquals(app.getString(R.string.time_remaining) + String.format(" %02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)),
				mosquito(activity).getText().toString());

		startService();
		assertEquals(R.raw.ultrasonic16, playing());
		assertTrue(player().isPlaying());
		assertTrue(player().isLooping());
		// The running service shows one notification.
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void theMosquitoButtonOrTheTogglesUncheckingStopsTheSound() {
		MainActivity activity = open();
		pick(activity, R.id.button20, 0, 10);
		startService();
		MediaPlayer played = player();
		// Drains the stops queued so far, so stopService below checks the one the tap causes.
		forgetStops();

		activity.findViewById(R.id.button20).performClick();
		assertFalse(checked(activity, R.id.button20));
		// Unchecking starts nothing new; it only stops the service.
		assertNull(shadowOf(app).getNextStartedService());
		stopService();
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		// Destroying the service released its player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
		assertEquals("", MainPreferences.getPrefs("lastCal", ""));

		pick(activity, R.id.button12, 0, 10);
		startService();
		forgetStops();
		// The mosquito button stops the sound whichever toggle is on, and resets every toggle and
		// the button.
		mosquito(activity).performClick();
		stopService();
		for (int toggle : TOGGLES) {
			assertFalse(checked(activity, toggle));
		}
		assertEquals(R.drawable.state_mosquito_off, background(activity));
		assertEquals("", mosquito(activity).getText().toString());
	}

	@Test
	public void theAlarmStopsTheSoundAtTheEndTime() {
		pick(open(), R.id.button22, 2, 0);
		startService();
		forgetStops();

		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm());
		// idle runs the delivery of the alarm's broadcast before the stop is checked.
		idle();
		stopService();
	}

	@Test
	public void aNewScreenShowsThePlayingSoundAndItsEndTime() {
		MainActivity first = open();
		pick(first, R.id.button26, 0, 45);
		startService();
		// A second activity reads the running state rather than starting fresh: the same toggle is
		// checked, the button is on and the end text matches.
		MainActivity second = open();
		assertTrue(checked(second, R.id.button26));
		assertFalse(checked(second, R.id.buttonAlternate));
		assertEquals(R.drawable.state_mosquito_on, background(second));
		assertEquals(mosquito(first).getText().toString(), mosquito(second).getText().toString());

		pick(second, R.id.buttonAlternate, 0, 45);
		// The old controller is destroyed before startService replaces the field, because @After
		// destroys only the one the field holds.
		service.destroy();
		startService();
		assertTrue(checked(open(), R.id.buttonAlternate));
	}

	@Test
	public void theSettingsReachTheDurationAndTheAlternateList() {
		MainActivity activity = open();
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainPreferences.class.getName(), settings.getComponent().getClassName());
		MainPreferences preferences = Robolectric.buildActivity(MainPreferences.class, settings).setup().get();
		// The settings activity hosts its fragment in android.R.id.content.
		PreferenceFragment fragment = (PreferenceFragment) preferences.getFragmentManager().findFragmentById(android.R.id.content);
		((ListPreference) fragment.findPreference("timeDefault")).setValue("6");
		((CheckBoxPreference) fragment.findPreference("buttonPref1")).setChecked(false);
		((CheckBoxPreference) fragment.findPreference("buttonPref5")).setChecked(true);

		activity = open();
		// With timeDefault at 6, a pick of 00:00 means 6 hours, and the dialog's message names the
		// 6.
		TimePickerDialogCustom dialog = pick(activity, R.id.buttonAlternate, 0, 0);
		assertEquals(String.format(app.getString(R.string.timeDefault_message), 6), shadowOf(dialog).getMessage().toString());
		assertEndsIn(6, 0);
		startService();
		// buttonPref1 off and buttonPref5 on leave 16, 20, 22 and 26, so the turn starts at 16 and
		// three completions reach 26.
		assertEquals(R.raw.ultrasonic16, playing());
		for (int i = 0; i < 3; i++) {
			shadowOf(player()).invokeCompletionListener();
		}
		assertEquals(R.raw.ultrasonic26, playing());
	}

	@Test
	public void theDurationPickerRules() {
		// A time zone in which it is now 22:30.
		TimeZone zone = TimeZone.getDefault();
		long now = System.currentTimeMillis();
		// The offset is 22:30 minus the UTC time of day, so local time is 22:30; at 10:00 UTC the
		// offset is 12:30 hours, and at 23:00 UTC it is minus 30 minutes.
		TimeZone.setDefault(new SimpleTimeZone((int) ((22 * 60 + 30) * 60000L - now % 86400000L), "22:30"));
		try {
			Calendar today = Calendar.getInstance();
			MainActivity activity = open();

			// A duration past midnight rolls the date, and the end time is zero-padded.
			TimePickerDialogCustom dialog = pick(activity, R.id.button12, 10, 35);
			Calendar end = Calendar.getInstance();
			end.setTimeInMillis(alarm().triggerAtTime);
			today.add(Calendar.DAY_OF_MONTH, 1);
			assertEquals(today.get(Calendar.DAY_OF_YEAR), end.get(Calendar.DAY_OF_YEAR));
			// 22:30 plus 10:35 is 09:05 on the next day, shown zero-padded.
			assertEquals(app.getString(R.string.time_remaining) + " 09:05", mosquito(activity).getText().toString());

			// A second onTimeSet from the same dialog starts nothing.
			shadowOf(app).getNextStartedService();
			dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			assertNull(shadowOf(app).getNextStartedService());

			// 00:00 is the default of the timeDefault setting, 3 hours when none is stored.
			pick(activity, R.id.button12, 0, 0);
			assertEndsIn(3, 0);
		} finally {
			// The default zone is shared by the whole JVM, so it is put back even when an
			// assertion fails.
			TimeZone.setDefault(zone);
		}
	}
}
