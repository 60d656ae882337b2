/*
 * Tests how SoundService chooses its sound, restarts after its process dies, reacts to calls and
 * handles failures. Sounds are advanced by firing the player's completion listener through next.
 * restart imitates the system restarting the service with a null intent after clearing the static
 * end time, so only what the service saved in preferences can restore it.
 */
package com.tormera.apps.antimosquito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class SoundServiceTest extends AppTest {

	private void next() {
		shadowOf(player()).invokeCompletionListener();
	}

	/** A restart of the service by the system after its process died, with a null intent. */
	private SoundService restart() {
		SoundService.setCal(null);
		service = Robolectric.buildService(SoundService.class, null).create();
		// onStartCommand is called directly with null, as the system does on a restart without an
		// intent.
		service.get().onStartCommand(null, 0, 1);
		return service.get();
	}

	@Test
	public void alternatePlaysTheEnabledSoundsInTurnAndWrapsRound() {
		pick(open(), R.id.buttonAlternate, 1, 0);
		startService();
		assertEquals(R.raw.ultrasonic12, playing());
		// Alternate mode does not loop; each completion moves on to the next sound.
		assertFalse(player().isLooping());
		assertTrue(player().isPlaying());
		// The defaults enable 12, 16, 20 and 22; after 22 the turn wraps to 12.
		int[] turn = { R.raw.ultrasonic16, R.raw.ultrasonic20, R.raw.ultrasonic22, R.raw.ultrasonic12 };
		for (int sound : turn) {
			next();
			assertEquals(sound, playing());
			assertTrue(player().isPlaying());
		}
	}

	@Test
	public void aRestartWithoutIntentResumesTheLastSoundModeAndEndTime() {
		pick(open(), R.id.buttonAlternate, 2, 0);
		startService();
		next();
		long end = SoundService.getCal().getTimeInMillis();

		restart();
		// The restart plays 12, the first enabled sound, not 16, which was playing, but it keeps
		// alternate mode and the end time.
		assertEquals(R.raw.ultrasonic12, playing());
		assertTrue(service.get().getAlternateEnabled());
		assertEquals(end, SoundService.getCal().getTimeInMillis());

		pick(open(), R.id.button22, 2, 0);
		service.destroy();
		startService();
		restart();
		assertEquals(R.raw.ultrasonic22, playing());
		// A single-tone session resumes its own sound, looping.
		assertTrue(player().isLooping());
	}

	@Test
	public void ringingStopsTheSoundAndIdlePlaysItAgain() {
		pick(open(), R.id.button16, 1, 0);
		SoundService playing = startService();
		TelephonyManager phone = (TelephonyManager) playing.getSystemService(Context.TELEPHONY_SERVICE);

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player().isPlaying());
		// The player is back in PREPARED, not PAUSED, ready to start again.
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player()).getState());

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(player().isPlaying());
		assertEquals(R.raw.ultrasonic16, playing());

		// Once stopped, a later call plays nothing.
		service.destroy();
		service = null;
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Destroying the service drops the player, and later call states do not create a new one.
		assertNull(playing.getmPlayer());
	}

	@Test
	public void playerFailuresReportAndStopOrMoveOn() {
		String error = app.getString(R.string.error_player_null_memory);
		// A sound the device cannot open.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		pick(open(), R.id.button20, 1, 0);
		startService();
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();

		// An error while playing moves to the next sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		pick(open(), R.id.buttonAlternate, 1, 0);
		startService();
		shadowOf(player()).invokeErrorListener(1, 0);
		// An error on 12 moves to 16, the next enabled sound, and the service keeps running.
		assertEquals(R.raw.ultrasonic16, playing());
		assertTrue(player().isPlaying());
		assertFalse(shadowOf(service.get()).isStoppedBySelf());

		// Low memory.
		service.get().onLowMemory();
		// Low memory is reported with an alert dialog rather than a toast, and then the service
		// stops.
		assertEquals(error, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void soundChoiceRules() {
		// Nothing saved: a restart plays the default sound, looping.
		restart();
		// With no saved preferences the default sound is 20, looping.
		assertEquals(R.raw.ultrasonic20, playing());
		assertTrue(player().isLooping());
		service.destroy();

		// No sound enabled for alternate mode: the default sound, over and over.
		for (int i = 1; i <= 5; i++) {
			MainPreferences.getSharedPrefs().edit().putBoolean("buttonPref" + i, false).commit();
		}
		pick(open(), R.id.buttonAlternate, 1, 0);
		startService();
		assertEquals(R.raw.ultrasonic20, playing());
		next();
		// With every buttonPref off, each completion replays 20.
		assertEquals(R.raw.ultrasonic20, playing());

		// A second start for the sound that plays keeps it.
		service.destroy();
		pick(open(), R.id.button16, 1, 0);
		startService();
		// A second start delivers the same intent with start id 2.
		service.startCommand(0, 2);
		assertEquals(R.raw.ultrasonic16, playing());

		// The end time MainActivity set is saved for a restart.
		assertEquals(String.valueOf(SoundService.getCal().getTimeInMillis()), MainPreferences.getPrefs("lastCal", ""));
	}
}
