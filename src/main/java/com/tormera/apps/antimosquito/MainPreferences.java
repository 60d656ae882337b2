/*
 * Shows the app's settings screen from R.xml.preferences and gives static helpers that read and
 * write the default SharedPreferences from anywhere in the process. The shared handle sits in a
 * static field. It is first filled when the class loads, from CustomActivity's context or else
 * SoundService's, and filled again in onCreate if it is still null. JSON values are stored as
 * strings under keys prefixed with "json", while setPrefs and getPrefs use keys exactly as given.
 */
package com.tormera.apps.antimosquito;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPreferences extends PreferenceActivity {

	private MyPreferenceFragment mpf;
	/**
	 * Reassigned in onCreate on older platforms, and in onResume and onRestoreInstanceState.
	 */
	private static PreferenceScreen prefScreen;
	
	private static SharedPreferences sharedPrefs = mySharedPreferences();
	private static Context context;
	private static final String PREFIX = "json";

	/**
	 * Any exception is swallowed and the result is then null; onCreate supplies this activity's
	 * preferences in that case.
	 */
	private static SharedPreferences mySharedPreferences() {
		SharedPreferences mSharedPreferences = null;
		try {
			if (CustomActivity.getContext() != null) {
				mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(CustomActivity.getContext());
			} else {
				mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(SoundService.getSERVICE_CONTEXT());
			}
		} catch (Exception e) {
		}
		return mSharedPreferences;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainPreferences.context = this;
		try {
			// From Honeycomb on, the preferences are hosted in a fragment that replaces the
			// content view; older platforms load them straight into the activity. If either path
			// throws, the catch loads the XML into the activity directly.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				mpf = new MyPreferenceFragment();
				getFragmentManager().beginTransaction().replace(android.R.id.content, mpf).commit();
			} else {
				addPreferencesFromResource(R.xml.preferences);
				prefScreen = this.getPreferenceScreen();
			}
		} catch (Exception e) {
			addPreferencesFromResource(R.xml.preferences);
		}

		// Covers a class load that happened before either CustomActivity or SoundService had a
		// context.
		if (sharedPrefs == null) {
			sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				// The fragment inflates its screen in its own onCreate, which runs only after the
				// commit made in onCreate has executed, so the screen is read here.
				prefScreen = mpf.getPreferenceScreen();
			} else {
				prefScreen = this.getPreferenceScreen();
			}
		} catch (Exception e) {
			Log.w("MainPreferences.onResume()", "Warning : unable to get PreferenceScreen");
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				prefScreen = mpf.getPreferenceScreen();
			} else {
				prefScreen = this.getPreferenceScreen();
			}
			Log.w("onRestoreInstanceState", "prefScreen reload");
		} catch (Exception e) {
			Log.e("onRestoreInstanceState", "error : unable prefScreen reload");
		}
	}

	@SuppressLint("ValidFragment")
	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	public static class MyPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
		}
	}

	// Set shared preferences key
	public static void setPrefs(String key, String value) {
		// commit() writes synchronously, so the value is on disk when this returns.
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	// Get shared preferences key for String
	public static String getPrefs(String key, String defaultValue) {
		return sharedPrefs.getString(key, defaultValue);
	}

	// Get shared preferences key for Boolean
	public static Boolean getPrefs(String key, Boolean defaultValue) {
		// getBoolean throws ClassCastException when the key holds a String, such as any value
		// written by setPrefs, so boolean keys must come from a writer that stores booleans.
		return sharedPrefs.getBoolean(key, defaultValue);
	}

	public static int getPrefs(String key, int defaultValue) {
		return sharedPrefs.getInt(key, defaultValue);
	}

	/**
	 * For example, saveJSONObject("cfg", obj) stores obj.toString() under "jsoncfg", which
	 * loadJSONObject("cfg") parses back.
	 */
	public static void saveJSONObject(String prefName, JSONObject jsonObject) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(MainPreferences.PREFIX + prefName, jsonObject.toString());
		editor.commit();
	}

	public static void saveJSONArray(String prefName, JSONArray jsonArray) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(MainPreferences.PREFIX + prefName, jsonArray.toString());
		editor.commit();
	}

	public static JSONObject loadJSONObject(String prefName) throws JSONException {
		// A missing key falls back to an empty object ("[]" for an array); a stored value that
		// fails to parse surfaces as JSONException.
		JSONObject jsonObject = new JSONObject(sharedPrefs.getString(MainPreferences.PREFIX + prefName, "{}"));
		return jsonObject;
	}

	public static JSONArray loadJSONArray(String prefName) throws JSONException {
		JSONArray jsonArray = new JSONArray(sharedPrefs.getString(MainPreferences.PREFIX + prefName, "[]"));
		return jsonArray;
	}

	/**
	 * Only the prefixed key is touched: remove("cfg") deletes "jsoncfg" and leaves a plain "cfg"
	 * written by setPrefs in place. A missing key skips the edit.
	 */
	public static void remove(String prefName) {
		if (sharedPrefs.contains(MainPreferences.PREFIX + prefName)) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.remove(MainPreferences.PREFIX + prefName);
			editor.commit();
		}
	}

	public static SharedPreferences getSharedPrefs() {
		return sharedPrefs;
	}

	public static void setSharedPrefs(SharedPreferences sharedPrefs) {
		MainPreferences.sharedPrefs = sharedPrefs;
	}

	public static Context getContext() {
		return MainPreferences.context;
	}

	public static void setContext(Context context) {
		MainPreferences.context = context;
	}
}
