/*
 * Builds function keys on top of Key, passing every argument through to a Key constructor and then
 * calling setShowFloat(false). The shortest constructor adds the large digit-button images for the
 * normal and pressed states.
 */
package com.symetor.keyboard.keys;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class FnKey extends Key {

	public FnKey(Context context, String widthName, String keyText, int characterPosition, float width) {
		// Looks up both images by file name through ResourceUtil, then goes through the
		// constructor below, so the setShowFloat call also applies here.
		this(context, widthName, keyText, characterPosition, width, ResourceUtil.getDrawableByName("key_dig_btn_big_normal.png"),
				ResourceUtil.getDrawableByName("key_dig_btn_big_clicked.png"));
	}

	public FnKey(Context context, String widthName, String keyText, int characterPosition, float width, Drawable background,
			Drawable backDown) {
		super(context, widthName, keyText, characterPosition, width, background, backDown);
		setShowFloat(false);
	}

	public FnKey(Context context, String widthName, int characterPosition, int widthType) {
		super(context, widthName, characterPosition, widthType);
		setShowFloat(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
