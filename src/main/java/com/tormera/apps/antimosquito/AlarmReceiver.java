/*
 * Stops SoundService when the broadcast scheduled by MainActivity.setAlarmManager fires, so
 * playback ends once the chosen duration has passed.
 */
package com.tormera.apps.antimosquito;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
 
  @Override
  public void onReceive(Context context, Intent intent) {
	  Intent soundServiceIntent = new Intent(context,SoundService.class);
	  context.stopService(soundServiceIntent);
	  Log.i("AlarmReceiver onReceive()","soundService stopped");
  }
}
