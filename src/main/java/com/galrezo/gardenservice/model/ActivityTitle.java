/*
 * Binds the title bar's back button, title text and right button from the host activity's layout.
 * initView makes back call the parent group's back(), or finish the activity when there is no
 * parent, and sets the title.
 */
package com.galrezo.gardenservice.model;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrezo.gardenservice.activity.BaseGroupActivity;
import com.dallalin.ibulter.R;

/**
 * 简单标题组件
 * 
 * 
 * */
public class ActivityTitle {

	private Activity context;
	private Button back;
	private TextView title;
	private Button right_button;

	public ActivityTitle(Activity context) {
		this.context = context;
		back = (Button) context.findViewById(R.id.title_button_back);
		title = (TextView) context.findViewById(R.id.title_text_title);
		right_button = (Button) context.findViewById(R.id.title_button_right);
	}

	public void initView(final BaseGroupActivity parent, String text) {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (parent != null) {
					parent.back();
				} else {
					context.finish();
				}
			}
		});

		title.setText(text);
	}

	public void setTitle(String str) {
		title.setText(str);
	}
	public Button getBack() {
		return back;
	}
	/**
	 * Returned without a listener; callers attach their own click handling.
	 */
	public Button getRightButton() {
		return right_button;
	}

}
