/*
 * List that measures to the full height of its content, so a scrolling parent can hold every row
 * at once.
 */
package com.galrezo.gardenservice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 不滚动的 ListView：高度撑开到全部行，所有行都被布局（getChildAt 可取到每一行）。
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest legal MeasureSpec size makes ListView add up the heights of all
		// rows rather than a single one.
		super.onMeasure(widthMeasureSpec,
				View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}
}
