/*
 * Base class for the Robolectric tests. Before each test it points MainPreferences at the default
 * preferences, clears SoundService's static end time and gives every media source a 500 ms
 * duration. The helpers then act out a session in order: open builds MainActivity, pick taps a
 * toggle and confirms its duration dialog, startService runs the service with the intent the app
 * queued, and stopService checks the stop the app queued. The service field is shared, and @After
 * destroys it if a test left it running.
 */
package com.tormera.apps.antimosquito;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the tests share: the app's static state reset, the device's decoder (media info for every
 * sound), and the steps a person and the system take between the app's own classes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Null when no service runs; startService sets it and stopService clears it.
	 */
	ServiceController<SoundService> service;

	@Before
	public void resetStaticState() {
		MainPreferences.setSharedPrefs(PreferenceManager.getDefaultSharedPreferences(app));
		SoundService.setCal(null);
		// A preparation delay of zero means a prepared player can start at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	@After
	public void destroyService() {
		if (service != null) {
			service.destroy();
		}
	}

	MainActivity open() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps a toggle and sets the duration picker that it opens. */
	TimePickerDialogCustom pick(MainActivity activity, int toggle, int hours, int minutes) {
		activity.findViewById(toggle).performClick();
		TimePickerDialogCustom dialog = (TimePickerDialogCustom) ShadowDialog.getLatestDialog();
		dialog.updateTime(hours, minutes);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return dialog;
	}

	/** Does what the system does with the intent the app last started SoundService with. */
	SoundService startService() {
		// Takes the intent out of the queue, so each start is used once; startCommand then
		// delivers it with start id 1.
		Intent intent = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(SoundService.class, intent).create().startCommand(0, 1);
		return service.get();
	}

	/** Does what the system does when the app stops SoundService. */
	void stopService() {
		Intent stopped = shadowOf(app).getNextStoppedService();
		if (stopped == null || !stopped.getComponent().getClassName().equals(SoundService.class.getName())) {
			throw new AssertionError("SoundService was not stopped");
		}
		// The shadow only records the stop, so the service is destroyed here.
		service.destroy();
		service = null;
	}

	MediaPlayer player() {
		return service.get().getmPlayer();
	}

	int playing() {
		return shadowOf(player()).getSourceResId();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Forgets the stops that taps sent before the one a test looks for. */
	void forgetStops() {
		// getNextStoppedService removes one entry per call, so the empty loop runs until it
		// returns null.
		while (shadowOf(app).getNextStoppedService() != null) {
		}
	}
}
