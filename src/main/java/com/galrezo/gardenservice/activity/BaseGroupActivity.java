package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.galrezo.gardenservice.util.TabStack;
import com.dallalin.ibulter.R;

/**
 * 在一个标签页内叠放子页面的 ActivityGroup。
 * switchActivity 打开（或回到）一个子页面，back() 与返回键关闭当前子页面并回到前一个；
 * 根页面（第一个子页面）自己处理返回键，back() 在根页面不做任何事。
 */
public class BaseGroupActivity extends ActivityGroup {

	private FrameLayout container;
	private TabStack stack = new TabStack();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_content);
		container = (FrameLayout) findViewById(R.id.hometabs);
	}

	/**
	 * 显示子页面 id；已在栈中时先关闭它上面的页面
	 */
	public void switchActivity(String id, Intent intent, int enterAnimRes, int exitAnimRes) {
		LocalActivityManager manager = getLocalActivityManager();
		if (stack.indexOf(id) != -1) {
			while (!id.equals(stack.peek())) {
				manager.destroyActivity(stack.peek(), true);
				stack.pop();
			}
			stack.pop();
		}
		show(manager.startActivity(id, intent).getDecorView(), enterAnimRes, exitAnimRes);
		stack.push(id);
	}

	/**
	 * 关闭当前子页面，回到前一个
	 */
	public void back() {
		if (stack.size() < 2) {
			return;
		}
		LocalActivityManager manager = getLocalActivityManager();
		String current = stack.peek();
		stack.pop();
		String previous = stack.peek();
		Activity activity = manager.getActivity(previous);
		show(manager.startActivity(previous, activity.getIntent()).getDecorView(),
				R.anim.push_left_in, R.anim.push_right_out);
		manager.destroyActivity(current, true);
	}

	private void show(View view, int enterAnimRes, int exitAnimRes) {
		if (container.getChildCount() > 0 && exitAnimRes != 0) {
			container.getChildAt(0).startAnimation(
					AnimationUtils.loadAnimation(this, exitAnimRes));
		}
		container.removeAllViews();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (enterAnimRes != 0) {
			view.startAnimation(AnimationUtils.loadAnimation(this, enterAnimRes));
		}
	}

	/**
	 * 子页面把按键转到这里：返回键回到前一个子页面，不交给 Activity（否则会关闭整个页面组）
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
