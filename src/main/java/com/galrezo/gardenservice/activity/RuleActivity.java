/*
 * Builds the user agreement screen from two string array resources. For each index i it inflates
 * an item_rule view, fills it with titles[i] and contents[i] and appends it to layout_content,
 * then sets the title bar. The loop follows the length of titles, so rule_content needs at least
 * as many entries as rule_title.
 */
package com.galrezo.gardenservice.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrezo.gardenservice.model.ActivityTitle;
import com.dallalin.ibulter.R;

public class RuleActivity extends BaseActivity {

	LinearLayout layout_content;
	TextView rule_title, rule_content;
	ActivityTitle title;
	View item_rule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_rule);
		layout_content = (LinearLayout) findViewById(R.id.layout_content);
		CharSequence titles[] = getResources()
				.getStringArray(R.array.rule_title);
		CharSequence contents[] = getResources().getStringArray(
				R.array.rule_content);

		// Each pass inflates a fresh row; the item_rule, rule_title and rule_content fields keep
		// only the latest one.
		for (int i = 0; i < titles.length; i++) {
			item_rule = LayoutInflater.from(this).inflate(R.layout.item_rule,
					null);
			rule_title = (TextView) item_rule.findViewById(R.id.rule_title);
			rule_content = (TextView) item_rule.findViewById(R.id.rule_content);
			rule_title.setText(titles[i]);
			rule_content.setText(contents[i]);
			layout_content.addView(item_rule);
		}
		title = new ActivityTitle(this);
		title.initView(null, "用户使用协议");

	}
}
