/*
 * Adds no behaviour to ViewPager: both constructors pass straight through, and the attribute-set
 * one is the form layout inflation calls.
 */
package com.fenmelio.rkb.push.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The full-screen pager of ImageFullView (layout fullview_image).
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context) {
		super(context);
	}

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
