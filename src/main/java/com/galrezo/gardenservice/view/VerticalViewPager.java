/*
 * ViewPager turned vertical: touch coordinates are swapped before the base class sees them, and
 * onPageScrolled moves each page from its horizontal slot to the matching vertical one.
 */
package com.galrezo.gardenservice.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 上下翻页的 ViewPager：触摸的横纵坐标互换，翻页时把各页从横向位置移到纵向位置。
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		int width = getWidth();
		if (width == 0) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// page is the child's offset from the current scroll, in page widths. With width 400
			// and height 800, a child one page to the right gets x translation -400 and y
			// translation +800, so it sits directly below.
			float page = (child.getLeft() - getScrollX()) / (float) width;
			child.setTranslationX(width * -page);
			child.setTranslationY(getHeight() * page);
		}
	}

	/**
	 * 把竖向移动换算成 ViewPager 处理的横向移动；调用两次即还原
	 */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		if (width > 0 && height > 0) {
			// Scaling by the ratio keeps proportions when width and height differ. Before the
			// first layout (zero size) the event stays unchanged.
			ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		}
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// Swapped back because the same event object is still dispatched to children afterwards.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}
}
