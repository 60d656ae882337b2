/*
 * Subclasses the platform TimePickerDialog; its constructor only hands all five arguments to the
 * superclass, so picking and reporting a time work as they do there.
 */
package com.tormera.apps.antimosquito;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * Duration picker that MainActivity opens from a frequency toggle; it sets the title, message and
 * cancel behaviour itself.
 */
public class TimePickerDialogCustom extends TimePickerDialog {

	public TimePickerDialogCustom(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
	}
}
