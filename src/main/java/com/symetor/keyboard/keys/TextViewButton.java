/*
 * Shows a label as a bold, centred, blue text view for the keys that switch keyboard type. Its
 * touch listener only writes log lines on press and release, plus the matched label on press. It
 * returns false, so the touch is not consumed and other handling of the event can still run.
 */
package com.symetor.keyboard.keys;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.symetor.keyboard.mylog;

public class TextViewButton extends TextView {

	private String keyName;
	private final boolean isBold = true;// 是否加粗

	private final int color = Color.parseColor("#09b6f2");
	private int keySize = 16;// 字号

	public TextViewButton(Context context, String keyName) {
		super(context);
		this.setText(keyName);
		this.getPaint().setFakeBoldText(isBold);
		this.setGravity(Gravity.CENTER);
		this.setTextColor(color);
		// A plain number here is read in scaled pixels, so the text follows the user's font-size
		// setting.
		this.setTextSize(keySize);
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mylog.i("key down - change keyboard type");
					// Matches the label given to the constructor; any other label writes only the
					// general press message.
					switch (keyName) {
					case "符":
						mylog.i("符");
						break;
					case "Abc":
						mylog.i("Abc");
						break;
					case "123":
						mylog.i("123");
						break;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mylog.i("key up - change keyboard type");
				}
				return false;
			}
		});
	}

	public void setOnClickListener(final String keyName) {
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

}
