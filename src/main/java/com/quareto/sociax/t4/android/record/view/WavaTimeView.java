package com.quareto.sociax.t4.android.record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A plain View that keeps a list of Short samples; it draws nothing beyond what View itself draws,
 * and the constructors only pass their arguments on.
 */
public class WavaTimeView extends View {
	private ArrayList<Short> samples = new ArrayList<Short>();

	/**
	 * Constructor for a WavaTimeView
	 * 
	 * @param context
	 *            the view's context
	 */
	public WavaTimeView(Context context) {
		super(context);
	}

	/**
	 * Constructor for a WavaTimeView
	 * 
	 * @param context
	 *            the view's context
	 * @param attrs
	 *            the view's attribute set
	 */
	public WavaTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor for a WavaTimeView
	 * 
	 * @param context
	 *            the view's context
	 * @param attrs
	 *            the view's attribute set
	 * @param defStyle
	 *            the style definition
	 */
	public WavaTimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
