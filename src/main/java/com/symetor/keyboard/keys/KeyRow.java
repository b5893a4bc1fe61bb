package com.symetor.keyboard.keys;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.widget.LinearLayout;

public class KeyRow extends LinearLayout {

	private LinearLayout mMainLayout;

	public KeyRow(Context context) {
		this(context, 0);
	}

	public KeyRow(Context context, float height) {
		super(context);

		// set up this layout.
		LinearLayout.LayoutParams lllLeft = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Weight 1 lets the rows share the keyboard height equally.
		lllLeft.weight = 1.0f;
		lllLeft.setMargins(0, 1, 0, 1);// 上下边距
		setLayoutParams(lllLeft);

		// set up the left empty 'shim'-count on the margin
		// 边距、留白
		LinearLayout myLeft = new LinearLayout(context);
		LinearLayout.LayoutParams lllMiddle = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lllMiddle.weight = 1.0f;
		// The same params object serves both side shims, so they always get equal weight 1.
		addView(myLeft, lllMiddle);

		// set up the central area for the keys.
		mMainLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lllRight = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The height argument is really the key area's weight against the two shims; the default 0
		// gives it no extra space.
		lllRight.weight = height;
		addView(mMainLayout, lllRight);

		// set up the right hand 'shim'-count for the margin
		LinearLayout myRight = new LinearLayout(context);
		addView(myRight, lllMiddle);
		
		// setMotionEventSplittingEnabled needs API 11, so older devices skip it; disabling it
		// keeps two keys in a row from being pressed at once.
		if (Build.VERSION.SDK_INT > 10) {
			mMainLayout.setMotionEventSplittingEnabled(false);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void addColumn(KeyColumn aColumn) {
		mMainLayout.addView(aColumn);
	}
	
	public void add(Key keyObject) {
		mMainLayout.addView(keyObject);
	}

}
