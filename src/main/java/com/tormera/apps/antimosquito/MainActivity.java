/*
 * Main screen that plays a chosen ultrasonic sound for a chosen duration. Each of six toggles
 * picks a raw resource; the alternate toggle uses ultrasonic12 and sets an alternate flag.
 * Checking a toggle opens a time picker. Its callback schedules AlarmReceiver through
 * setAlarmManager, which later stops SoundService, and launchSound starts SoundService with the
 * resource and flag. buttonPressed carries the pressed toggle from onClick to the picker callback
 * and is cleared by launchSound. On each resume, checkSoundLaunch rebuilds the toggles and
 * end-time label from SoundService's static state.
 */
package com.tormera.apps.antimosquito;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.util.Calendar;

public class MainActivity extends CustomActivity implements View.OnClickListener {
	private boolean mIs24HourView = true;
	
	/**
	 * Set in onClick, read by the time-set listener and nulled by launchSound. Null means the
	 * current selection has already been handled.
	 */
	private ToggleButton buttonPressed=null;
	/**
	 * Resource id passed to SoundService in the "resSound" extra. checkSoundLaunch also overwrites
	 * it from the running service.
	 */
	private int resSound=R.raw.ultrasonic22;
	
	private Button buttonMosquito;
	
 	Calendar time = Calendar.getInstance();
 	
	/**
	 * Static, so it is shared by all instances. onResume overwrites it from the "timeDefault"
	 * preference, which falls back to "3". It supplies the hours used when the picker returns
	 * 00:00 and is shown in the dialog message.
	 */
	private static int HOURS_DEFAULT=12;
	private static int MINUTES_DEFAULT=0;
 	
 	private ToggleButton button12, button16, button20,button22, button26, buttonAlternate;
	/**
	 * End time of the current playback, computed in setAlarmManager or copied back from
	 * SoundService.
	 */
	private Calendar cal;
	
	private TimePickerDialog.OnTimeSetListener timeSetListener;
	/**
	 * Static copy of this activity that onClick uses to stop the service.
	 */
	private static MainActivity context;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.main);
		context = this;
		
        button12 = (ToggleButton) findViewById(R.id.button12);
        button12.setOnClickListener(this);
            
        button16 = (ToggleButton) findViewById(R.id.button16);
        button16.setOnClickListener(this);
        
        button20 = (ToggleButton) findViewById(R.id.button20);
        button20.setOnClickListener(this);
        
        button22 = (ToggleButton) findViewById(R.id.button22);
        button22.setOnClickListener(this);
        
        button26 = (ToggleButton) findViewById(R.id.button26);
        button26.setOnClickListener(this);
        
        buttonAlternate = (ToggleButton) findViewById(R.id.buttonAlternate);
        buttonAlternate.setOnClickListener(this);
        
        buttonMosquito = (Button) findViewById(R.id.buttonMosquito);
        buttonMosquito.setOnClickListener(this);

		// Runs last, after every view is bound, since the help dialog is shown over the inflated
		// layout.
		displayHelpMessage(savedInstanceState);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
		
	/**
	 * On every resume, reloads the default hours from preferences and re-syncs the toggles with
	 * any sound still playing. A non-numeric stored value makes parseInt throw
	 * NumberFormatException here.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		//recupere le temps par defaut defini dans les preferences
		HOURS_DEFAULT = Integer.parseInt(MainPreferences.getPrefs("timeDefault","3"));
		
		// Runs after HOURS_DEFAULT is refreshed and after onCreate has bound every toggle that
		// resetButton touches.
		checkSoundLaunch();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	//save the status of variables
	@Override
	protected void onSaveInstanceState(Bundle state){
		// Only the presence of this key matters: displayHelpMessage checks containsKey, so
		// recreating the activity, for example after rotation, skips the help dialog.
		super.onSaveInstanceState(state);
		try {
			state.putBoolean("afterScreenRotation",true);
			Log.i("onRestoreInstanceState","save boolean afterScreenRotation");
		} catch (Exception e) {Log.w("onRestoreInstanceState","error : unable to save boolean afterScreenRotation");}
	}
	
	 //recupere l'etat des variables preserver
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		// Every click first stops the service, so unchecking a toggle or picking another frequency
		// ends the current playback before anything new starts.
		Intent soundServiceIntent = new Intent(context,SoundService.class);
		context.stopService(soundServiceIntent);
		try {
			switch (v.getId()) {

			case R.id.button12:
				resSound=R.raw.ultrasonic12;
				buttonPressed=button12;
				// Only a toggle that became checked asks for a duration; a toggle just unchecked
				// leaves the sound stopped.
				if (button12.isChecked())
					launchTimepickerDialog(false);
				break;
			case R.id.button16:
				resSound=R.raw.ultrasonic16;
				buttonPressed=button16;
				if (button16.isChecked())
					launchTimepickerDialog(false);
				break;
			case R.id.button20:
				resSound=R.raw.ultrasonic20;
				buttonPressed=button20;
				if (button20.isChecked()) 
					launchTimepickerDialog(false);
				break;
			case R.id.button22:
				resSound=R.raw.ultrasonic22;
				buttonPressed=button22;
				if (button22.isChecked())
					launchTimepickerDialog(false);
				break;
			case R.id.button26:
				resSound=R.raw.ultrasonic26;
				buttonPressed=button26;
				if (button26.isChecked())
					launchTimepickerDialog(false);
				break;
			// Alternate mode starts from ultrasonic12 and is the only case passing true, which
			// reaches SoundService as the "alternateEnabled" extra.
			case R.id.buttonAlternate:
				resSound=R.raw.ultrasonic12;
				buttonPressed=buttonAlternate;
				if (buttonAlternate.isChecked())
					launchTimepickerDialog(true);
				break;
			case R.id.buttonMosquito:
				// Clears every toggle and the label, then stops the service, which was already
				// stopped at the top of onClick.
				resetButton();
				stopService(soundServiceIntent);
				break;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows help unless the activity is being recreated from saved state or the
	 * "displayHelpEnabled" preference is off.
	 */
	private void displayHelpMessage(Bundle savedInstanceState) {
		boolean afterScreenRotation=false;
		 if (savedInstanceState != null){
	        try {
	        	if(savedInstanceState.containsKey("afterScreenRotation"))
	        		afterScreenRotation = true;
			} catch (Exception e) {
				Log.e("MainActivity.onCreate()", "Error : savedInstanceState restore variables");
			}
		}
		if (!afterScreenRotation && MainPreferences.getPrefs("displayHelpEnabled", true))
			displayMessage(R.string.helpTitle,R.string.helpMsg);
	}
	
	private void launchTimepickerDialog(Boolean alternateEnabled){
		Log.i("launchTimepickerDialog", "test");
		// All toggles are unchecked first, including the one just pressed; launchSound checks it
		// again only once a time is set.
		resetButton();
		{
			
			timeSetListener = new TimePickerDialog.OnTimeSetListener() {
	
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// A second onTimeSet after launchSound has nulled buttonPressed is ignored, so
					// one selection never schedules two alarms.
					if (MainActivity.this.buttonPressed!=null){
						if (hourOfDay==0 && minute==0){//si le 'cancel' appuye (quelque soit la version Android)
							// For example, with HOURS_DEFAULT 3, a returned 00:00 becomes a
							// duration of 3 h 00 min.
							hourOfDay=HOURS_DEFAULT;
							minute=MINUTES_DEFAULT;
						}
						setAlarmManager(hourOfDay,minute);
						launchSound(alternateEnabled);
						Log.i("MainActivity.OnTimeSetListener()","hour="+hourOfDay+":"+minute);
					}
					else 
						Log.i("MainActivity.OnTimeSetListener()","Cancel because called twice");
				}
			};
		
			// The picker opens at 00:00, so confirming it untouched yields the default-duration
			// case handled in onTimeSet.
			TimePickerDialogCustom timeDialog = new TimePickerDialogCustom(this, 
								timeSetListener, 
								0,
								0,
								mIs24HourView);
		
		
			timeDialog.setTitle(R.string.timeDialog);
			// The message resource receives HOURS_DEFAULT as its single format argument.
			timeDialog.setMessage(String.format(getResources().getString(R.string.timeDefault_message),HOURS_DEFAULT));
		
			// Back presses and outside touches do not dismiss the dialog, so the user has to go
			// through the picker's own buttons.
			timeDialog.setCancelable(false);
			timeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					Log.i("MainActivity onCancel TP", "dans TimePickerDialog avec onCancel");
				}
			});

			timeDialog.show();
		}
	}
	
	/**
	 * The extras "resSound" and "alternateEnabled" are the keys SoundService is started with. The
	 * pressed toggle is checked again because launchTimepickerDialog had reset it.
	 */
	protected void launchSound(Boolean alternateEnabled){
       	Intent intentSound= new Intent(this,SoundService.class);
     	intentSound.putExtra("resSound",resSound);
     	intentSound.putExtra("alternateEnabled",alternateEnabled);
    	startService(intentSound);
	    	
	    buttonMosquito.setBackgroundResource(R.drawable.state_mosquito_on);
	    	
		try {
			buttonPressed.setChecked(true);
    		Log.i("Anti Mosquito LaunchSound()","buttonPressed.setChecked() OK");
    	} catch (Exception e) {
    		e.printStackTrace();
    		Log.e("Anti Mosquito LaunchSound()","buttonPressed.setChecked() error");
    	}
		// Clearing the field marks this selection as used; later onTimeSet calls see null and
		// stop.
		buttonPressed=null;
	}
	 
	/**
	 * The picked hour and minute are a duration added to now, not a time of day. At 22:30, picking
	 * 02:15 sets the alarm for 00:45 the next day.
	 */
	protected void setAlarmManager(int hourOfDay,int minutes){
		final AlarmManager alarms = (AlarmManager)getSystemService(Context.ALARM_SERVICE); 
		final Intent alarmIntent = new Intent(this, AlarmReceiver.class); 
		// The broadcast goes to AlarmReceiver, which stops SoundService when it fires.
		final PendingIntent rtcIntent = PendingIntent.getBroadcast(this, 0, alarmIntent,PendingIntent.FLAG_ONE_SHOT); 
			
		//Add calendar and launch alarmManager
		cal = Calendar.getInstance();
			
		cal.add(Calendar.HOUR_OF_DAY,hourOfDay);
		cal.add(Calendar.MINUTE,minutes);
		
		// RTC uses wall-clock time and does not wake a sleeping device; the broadcast is delivered
		// once the device is next awake.
		alarms.set(AlarmManager.RTC,
				   cal.getTimeInMillis(), 
				   rtcIntent); 
		
		try {
			setTimeRemaining();
			// The end time is stored in SoundService so checkSoundLaunch can restore the label
			// after the activity is recreated. Any exception in these two steps is ignored, and
			// the alarm stays set.
			SoundService.setCal(cal);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Shows the end time taken from cal, zero-padding values below 10. For example, an end time of
	 * 7 h 5 min reads "07:05" after the time_remaining text.
	 */
	private void setTimeRemaining() {
		buttonMosquito.setText(new StringBuilder(getString(R.string.time_remaining)).
				append(" ").append(cal.get(Calendar.HOUR_OF_DAY)> 9 ? cal.get(Calendar.HOUR_OF_DAY) : "0"+cal.get(Calendar.HOUR_OF_DAY)).
				append(":").append(cal.get(Calendar.MINUTE)> 9 ? cal.get(Calendar.MINUTE) : "0"+cal.get(Calendar.MINUTE)).toString());
	}
	
	/**
	 * Clears every toggle and puts the mosquito button back to its off background and empty label.
	 * It does not stop the service itself.
	 */
	public void resetButton(){
		 //Reset all buttons
        button12.setChecked(false);
        button16.setChecked(false);
        button20.setChecked(false);
        button22.setChecked(false);
        button26.setChecked(false);
        buttonAlternate.setChecked(false);
        
    	buttonMosquito.setBackgroundResource(R.drawable.state_mosquito_off);
    	buttonMosquito.setText("");
	}
	
	private void checkSoundLaunch(){
		//check si le service est toujours en cours
		resetButton();
		try {
			// State is restored only when the service instance, its player and active playback all
			// exist.
			if (SoundService.getSERVICE_CONTEXT() != null) {
				if (SoundService.getSERVICE_CONTEXT().getmPlayer() != null) {
					if (SoundService.getSERVICE_CONTEXT().getmPlayer().isPlaying()){
						resSound = SoundService.getSERVICE_CONTEXT().getResSound();
						// If the getter throws, this stays null, and unboxing it below throws a
						// NullPointerException. The final catch handles it, leaving all toggles
						// cleared.
						Boolean alternateEnabled = null;
						
						try {
							alternateEnabled = SoundService.getSERVICE_CONTEXT().getAlternateEnabled();
						} catch (Exception e) {
							Log.w("MainActivity.checkSoundLaunch","Impossible d'obtenir l'etat de la variable alternateEnabled"); 
						}
						
						// Alternate mode is checked before any resource match, because alternate
						// playback also reports a resource id.
						if (alternateEnabled)
				        {
				        	buttonAlternate.setChecked(true);
					    	buttonMosquito.setBackgroundResource(R.drawable.state_mosquito_on);
				        }
				        else if (resSound ==R.raw.class.getField("ultrasonic12").getInt(null))
				        {
				        	button12.setChecked(true);
					    	buttonMosquito.setBackgroundResource(R.drawable.state_mosquito_on);
				        }
				        else if (resSound ==R.raw.class.getField("ultrasonic16").getInt(null)){
				        	button16.setChecked(true);
					    	buttonMosquito.setBackgroundResource(R.drawable.state_mosquito_on);
				        }
				        else if (resSound ==R.raw.class.getField("ultrasonic20").getInt(null)){
				        	button20.setChecked(true);
					    	buttonMosquito.setBackgroundResource(R.drawable.state_mosquito_on);
				        }
				        else if (resSound ==R.raw.class.getField("ultrasonic22").getInt(null)){
				        	button22.setChecked(true);
					    	buttonMosquito.setBackgroundResource(R.drawable.state_mosquito_on);
				        }
				        else if (resSound ==R.raw.class.getField("ultrasonic26").getInt(null)){
				        	button26.setChecked(true);
					    	buttonMosquito.setBackgroundResource(R.drawable.state_mosquito_on);
				        }
						// The label is restored only if setAlarmManager stored an end time in
						// SoundService.
						if (SoundService.getCal()!=null){
							cal=SoundService.getCal();
							setTimeRemaining();
						}
					}
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
