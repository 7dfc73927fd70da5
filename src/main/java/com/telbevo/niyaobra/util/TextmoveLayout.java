package com.telbevo.niyaobra.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Holds the massage page's minute label. The page places the label itself with layout(), so this
 * group leaves its children where they are.
 */
public class TextmoveLayout extends ViewGroup {

	public TextmoveLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
