/*
 * Runs as a started service that plays ultrasonic sound resources through one MediaPlayer and
 * posts a notification. Each start command records the requested sound and mode in preferences, or
 * restores them when the system redelivers a null intent, then prepares and starts the player. In
 * single mode the chosen sound loops. In alternate mode each clip plays once and onCompletion
 * steps a cyclic iterator over the sounds enabled in preferences. A phone-state listener halts the
 * player when a call rings and resumes it when the line is idle. onDestroy releases the player,
 * cancels the notification and clears the saved state.
 */
package com.tormera.apps.antimosquito;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class SoundService extends Service implements MediaPlayer.OnCompletionListener {

	/**
	 * Static, so it outlives service instances; getLastCalendar persists it as epoch milliseconds
	 * under "lastCal" or rebuilds it from there.
	 */
	static private Calendar cal = null;
	static private SoundService SERVICE_CONTEXT;
	/**
	 * -1 means no sound chosen; positive values are raw resource ids.
	 */
	private int resSound = -1;
	private static int NOTIFICATION_ID = 0;
	private MediaPlayer mPlayer = null;
	private int defaultSound = R.raw.ultrasonic20;
	private Boolean alternateEnabled = false;
	/**
	 * Filled by loadSoundEnabled; itListSound walks it, and nextSound restarts it when it is
	 * exhausted.
	 */
	private List<Integer> listSound = new ArrayList<Integer>();
	private Iterator<Integer> itListSound;
	private TelephonyManager tm;

	/**
	 * On a player error the player is discarded and playback moves to the next sound. Returning
	 * true marks the error handled, so MediaPlayer does not also call onCompletion.
	 */
	MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.e(getPackageName(), String.format("Error(%s%s)", what, extra));
			if (mPlayer != null) {
				mpRelease();
			}
			mPlayer = null;
			nextSound();
			playSound();
			return true;
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// On recupere context du service antimosquito
		SERVICE_CONTEXT = this;
		Log.i("Mosquito SoundService", "onCreate");
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startid) {
		Log.i("SoundService.onStartCommand", "OK");
		// Thread.run() executes the Runnable on the calling thread, here the main thread. So
		// doServiceWork finishes before onStartCommand returns, and the Handler in prepareSound
		// uses the main looper.
		new Thread(new Runnable() {
			@Override
			public void run() {
				doServiceWork(intent);
			}
		}).run();
		return super.onStartCommand(intent, START_FLAG_REDELIVERY | START_FLAG_RETRY, startid);
	}

	/**
	 * The intent is saved or restored before the mode and sound are read from it, and the sound is
	 * chosen before prepareSound creates the player.
	 */
	private void doServiceWork(Intent intent) {
		getLastCalendar();
		if (intent != null) {
			saveLastSound(intent);
		} else {
			intent = restoreLastSound();
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			createNotification(R.string.notification_title, R.string.notification_desc);
		} else {
			createNotificationDeprecated(R.string.notification_title, R.string.notification_desc);
		}
		// When intent is still null, getBooleanExtra throws NullPointerException and single mode
		// is chosen.
		try {
			alternateEnabled = intent.getBooleanExtra("alternateEnabled", false);
		} catch (Exception e) {
			alternateEnabled = false;
		}
		if (alternateEnabled) {
			loadSoundEnabled();
			nextSound();
		} else {
			try {
				// A repeated start with the same id keeps resSound. A null intent here means
				// nothing was saved, so the default sound plays.
				if (intent != null && resSound != intent.getIntExtra("resSound", defaultSound)) {
					resSound = intent.getIntExtra("resSound", defaultSound);
				} else if (intent == null) {
					resSound = defaultSound;
				}
			} catch (Exception e) {
				Log.w("Anti Mosquito in Service.onStartCommand()", "impossible de recuperer l'id du son a jouer; Son par defaut");
				resSound = defaultSound;
			}
		}
		prepareSound();
		if (mPlayer != null) {
			playSound();
		} else {
			Toast.makeText(this, R.string.error_player_null_memory, Toast.LENGTH_LONG).show();
			Log.w("SoundService.prepareSound()", getString(R.string.error_player_null_memory));
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("Mosquito SoundService", "onDestroy");
		// Unregistering keeps call-state changes from calling playSound on this instance after it
		// is destroyed.
		tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
		deleteNotification();
		try {
			if (MainActivity.getContext() != null) {
				MainActivity instanceOfMainActivity = (MainActivity) MainActivity.getContext();
				instanceOfMainActivity.resetButton();
			}
		} catch (Exception e) {
			Log.w("instanceOfMainActivity.resetButton()", "impossible to launch resetButton() from MainActivity");
		}
		if (mPlayer != null) {
			mpRelease();
		}
		// With "lastCal" empty, a later getLastCalendar has nothing to rebuild unless the static
		// cal is still set.
		MainPreferences.setPrefs("lastCal", "");
		resSound = -1;
		alternateEnabled = false;
	}

	@Override
	public void onLowMemory() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error);
			builder.setMessage(R.string.error_player_null_memory);
			builder.setNeutralButton(android.R.string.ok, null);
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			Toast.makeText(this, R.string.error_player_null_memory, Toast.LENGTH_LONG).show();
		}
		stopSelf();
	}

	private void saveLastSound(Intent intent) {
		MainPreferences.setPrefs("resSound", String.valueOf(intent.getIntExtra("resSound", defaultSound)));
		MainPreferences.setPrefs("alternateEnabled", String.valueOf(intent.getBooleanExtra("alternateEnabled", false)));
		Log.i("SoundService.saveLastResSound()", "save " + String.valueOf(intent.getIntExtra("resSound", defaultSound)));
	}

	private Intent restoreLastSound() {
		Intent intent = null;
		// Stored ids are positive, so the "-1" default means nothing was saved and null is
		// returned. With the mode key missing, Boolean.valueOf("0") gives false.
		if (Integer.valueOf(MainPreferences.getPrefs("resSound", "-1")) > 0) {
			intent = new Intent();
			intent.putExtra("resSound", Integer.valueOf(MainPreferences.getPrefs("resSound", "0")));
			intent.putExtra("alternateEnabled", Boolean.valueOf(MainPreferences.getPrefs("alternateEnabled", "0")));
			Log.i("SoundService.restoreLastResSound()", "restore " + MainPreferences.getPrefs("resSound", "0"));
		}
		return intent;
	}

	/**
	 * Release order is stop, reset, release, then mPlayer is nulled. A player in the Error state
	 * cannot stop, so after an IllegalStateException it is released and nulled all the same.
	 */
	private void mpRelease() {
		try {
			mPlayer.stop();
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mPlayer.release();
			mPlayer = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With cal set it persists the value. With cal null it rebuilds cal from "lastCal", and an
	 * empty value leaves cal null.
	 */
	private void getLastCalendar() {
		if (cal != null) {
			MainPreferences.setPrefs("lastCal", String.valueOf(cal.getTimeInMillis()));
			Log.w("cal != null", cal.toString());
		} else {
			String lastCal = MainPreferences.getPrefs("lastCal", "");
			if (lastCal.length() > 0) {
				cal = Calendar.getInstance();
				cal.setTimeInMillis(Long.valueOf(MainPreferences.getPrefs("lastCal", "")));
			}
			Log.w("cal == null", lastCal + " devient " + String.valueOf(cal));
		}
	}

	/**
	 * With listSound [ultrasonic12, ultrasonic20], successive calls give ultrasonic12,
	 * ultrasonic20, then a fresh iterator gives ultrasonic12 again. With an empty list resSound is
	 * kept, and any value of zero or less becomes defaultSound.
	 */
	private void nextSound() {
		if (itListSound == null || !itListSound.hasNext()) {
			itListSound = listSound.iterator();
		}
		if (itListSound.hasNext()) {
			resSound = itListSound.next();
		}
		resSound = resSound > 0 ? resSound : defaultSound;
	}

	private void prepareSound() {
		Log.w("SoundService.prepareSound()", "OK");
		if (mPlayer != null) {
			mpRelease();
		}
		// create returns null on failure; one retry runs 2000 ms later on this thread's looper, unless
		// the service has stopped by then (onDestroy resets resSound).
		mPlayer = MediaPlayer.create(this, resSound);
		if (mPlayer == null) {
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (resSound > 0) {
						addOnCompletionListenerToPlayer();
					}
				}
			}, 2000);
		} else {
			addOnCompletionListenerToPlayer();
		}
	}

	/**
	 * Reached directly or from the delayed retry, where it makes the second create attempt. If the
	 * player is still null, the listener calls throw and the service stops itself.
	 */
	private void addOnCompletionListenerToPlayer() {
		if (mPlayer == null) {
			mPlayer = MediaPlayer.create(SoundService.getSERVICE_CONTEXT(), resSound);
		}
		try {
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(onErrorListener);
		} catch (Exception e) {
			Toast.makeText(this, R.string.error_player_null_memory, Toast.LENGTH_LONG).show();
			Log.e("SoundService.prepareSound()", getString(R.string.error_player_null_memory));
			stopSelf();
		}
	}

	/**
	 * A player from MediaPlayer.create is already prepared. Stop then prepare returns it to the
	 * Prepared state, so start can run again after it finished or was halted. Exceptions are only
	 * printed.
	 */
	private void checkPlayer() {
		if (mPlayer != null) {
			try {
				mPlayer.stop();
				mPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			prepareSound();
		}
	}

	private void playSound() {
		checkPlayer();
		try {
			Log.i("playSound", "play sound mode alternateEnabled = " + alternateEnabled.toString() + " avec id son = " + resSound);
			// Looping in single mode means onCompletion never fires. In alternate mode each clip
			// ends and onCompletion moves to the next one.
			mPlayer.setLooping(!alternateEnabled);
			mPlayer.setVolume(100, 100);
			mPlayer.start();
		} catch (Exception e) {
			Toast.makeText(this, R.string.error_player_null_memory, Toast.LENGTH_LONG).show();
			Log.e("SoundService.prepareSound()", getString(R.string.error_player_null_memory));
			stopSelf();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.i("SoundService.onCompletion", "Fin du son, liste=" + listSound.size());
		if (mPlayer != null) {
			mpRelease();
		}
		mPlayer = null;
		nextSound();
		playSound();
	}

	private PhoneStateListener mPhoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// When idle, a player that is already playing is left alone. A stopped player with a
			// sound or alternate mode is restarted. Otherwise a new player is prepared first.
			// Exceptions are ignored.
			case TelephonyManager.CALL_STATE_IDLE:
				try {
					if (mPlayer != null && mPlayer.isPlaying()) {
						Log.i("SoundService.onCallStateChanged()", "mPlayer.isPlaying() already !!!");
					} else if (mPlayer != null && !mPlayer.isPlaying() && (resSound > 0 || alternateEnabled)) {
						playSound();
					} else {
						prepareSound();
						playSound();
					}
				} catch (Exception e) {
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			// When ringing, checkPlayer stops the player and re-prepares it without starting it,
			// so it stays silent through off-hook until the line is idle again.
			case TelephonyManager.CALL_STATE_RINGING:
				try {
					checkPlayer();
				} catch (Exception e) {
				}
				break;
			default:
				try {
					Log.i("Default", "Unknown phone state=" + state);
				} catch (Exception e) {
					Log.i("Exception", "PhoneStateListener() e = " + e);
				}
			}
		}
	};

	/**
	 * buttonPref1 to buttonPref4 default to enabled and buttonPref5 to disabled. For example, only
	 * buttonPref2 and buttonPref5 true gives [ultrasonic16, ultrasonic26], and all false gives
	 * [defaultSound]. The iterator is reset so the cycle starts at the first entry.
	 */
	private void loadSoundEnabled() {
		listSound.clear();
		try {
			if (MainPreferences.getPrefs("buttonPref1", true)) {
				listSound.add(R.raw.ultrasonic12);
			}
			if (MainPreferences.getPrefs("buttonPref2", true)) {
				listSound.add(R.raw.ultrasonic16);
			}
			if (MainPreferences.getPrefs("buttonPref3", true)) {
				listSound.add(R.raw.ultrasonic20);
			}
			if (MainPreferences.getPrefs("buttonPref4", true)) {
				listSound.add(R.raw.ultrasonic22);
			}
			if (MainPreferences.getPrefs("buttonPref5", false)) {
				listSound.add(R.raw.ultrasonic26);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (listSound.size() == 0) {
			listSound.add(defaultSound);
		}
		itListSound = listSound.iterator();
	}

	@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
	private final void createNotification(int notificationTitle, int notificationDesc) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		CharSequence title = getResources().getString(notificationTitle);
		CharSequence descNotif = getResources().getString(notificationDesc);
		Intent i = new Intent(this, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, 0);
		Notification notification;
		Notification.Builder builder = new Notification.Builder(this).setWhen(System.currentTimeMillis()).setTicker(title)
				.setSmallIcon(R.drawable.notif_anti_mosquito).setContentTitle(title).setContentText(descNotif).setContentIntent(pendingIntent);
		// Jelly Bean and later show the state_mosquito_on picture in the expanded view. Between
		// Honeycomb and Jelly Bean the plain builder output is used.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			notification = new Notification.BigPictureStyle(builder).bigPicture(BitmapFactory.decodeResource(getResources(), R.drawable.state_mosquito_on))
					.build();
		} else {
			notification = builder.getNotification();
		}

		// Waits 0 ms, then gives three 200 ms pulses separated by 100 ms pauses.
		notification.vibrate = new long[] { 0, 200, 100, 200, 100, 200 };
		nm.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * Pre-Honeycomb path with the same title, text, tap target and vibration, set through the
	 * older Notification fields.
	 */
	private final void createNotificationDeprecated(int notificationTitle, int notificationDesc) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.notif_anti_mosquito, getResources().getString(notificationTitle), System.currentTimeMillis());
		Intent i = new Intent(this, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, 0);
		// #Deprecated
		notification.setLatestEventInfo(this, getResources().getString(notificationTitle), getResources().getString(notificationDesc), pendingIntent);
		notification.vibrate = new long[] { 0, 200, 100, 200, 100, 200 };
		nm.notify(NOTIFICATION_ID, notification);
	}

	private void deleteNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_ID);
	}

	public static SoundService getSERVICE_CONTEXT() {
		return SERVICE_CONTEXT;
	}

	public Boolean getAlternateEnabled() {
		return alternateEnabled;
	}

	public MediaPlayer getmPlayer() {
		return mPlayer;
	}

	public int getResSound() {
		return resSound;
	}

	public static Calendar getCal() {
		return cal;
	}

	public static void setCal(Calendar constructeurCal) {
		cal = constructeurCal;
	}

}
