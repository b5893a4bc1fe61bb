/*
 * Provides one static helper that gets the system vibrator from the given context and runs it for
 * 60 milliseconds.
 */
package com.symetor.keyboard.keys;

import android.content.Context;
import android.os.Vibrator;

public class AddFunction {
	/**
	 * Replaced on every call to vibrating.
	 */
	public static Vibrator mVibrator;

	/**
	 * 控制马达震动
	 * 
	 * @param context
	 */
	public static void vibrating(Context context) {
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		mVibrator.vibrate(60);
	}
}
