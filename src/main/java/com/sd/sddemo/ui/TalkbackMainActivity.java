/*
 * Dial-pad screen: a 12-key grid appends digits, * and # to a read-only text field, imageView2
 * deletes the last character on tap and clears the field on long press, and the back control
 * closes the page. Every other registered control (the settings icon, bt1 to bt3, imageView3 and
 * layout1 to layout3) falls through onClick's last branch and opens TalkbackUntutoredActivity. The
 * static strList drives both the grid cells and the characters typed, so the two stay in step.
 */
package com.sd.sddemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sd.sddemo.util.ResoureExchange;

public class TalkbackMainActivity extends Activity implements View.OnClickListener {

	private GridViewAdapter adapter;

	/**
	 * Grid position maps straight to this index: position 9 types "*", 10 types "0" and 11 types
	 * "#".
	 */
	private static final String[] strList = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#" };
	private EditText edit;
	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResoureExchange.getInstance(this).getLayoutId("act_talkback_main"));
		initView();
	}

	private void initView() {
		findViewById(ResoureExchange.getInstance(this).getIdId("iv_tallback_main_back")).setOnClickListener(this);
		findViewById(ResoureExchange.getInstance(this).getIdId("iv_tallback_seting")).setOnClickListener(this);

		findViewById(ResoureExchange.getInstance(this).getIdId("bt1")).setOnClickListener(this);
		// bt1 starts in the selected state; nothing in this class changes the selection
		// afterwards.
		findViewById(ResoureExchange.getInstance(this).getIdId("bt1")).setSelected(true);

		findViewById(ResoureExchange.getInstance(this).getIdId("bt2")).setOnClickListener(this);
		findViewById(ResoureExchange.getInstance(this).getIdId("bt3")).setOnClickListener(this);

		findViewById(ResoureExchange.getInstance(this).getIdId("imageView2")).setOnClickListener(this);
		findViewById(ResoureExchange.getInstance(this).getIdId("imageView3")).setOnClickListener(this);

		findViewById(ResoureExchange.getInstance(this).getIdId("imageView2")).setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// Returning true consumes the long press, so the single-tap delete in onClick does
				// not also run.
				edit.setText("");
				return true;
			}
		});

		findViewById(ResoureExchange.getInstance(this).getIdId("layout1")).setOnClickListener(this);
		findViewById(ResoureExchange.getInstance(this).getIdId("layout2")).setOnClickListener(this);
		findViewById(ResoureExchange.getInstance(this).getIdId("layout3")).setOnClickListener(this);

		edit = (EditText) findViewById(ResoureExchange.getInstance(this).getIdId("editText1"));
		// TYPE_NULL keeps the soft keyboard from editing the field, so text only changes through
		// the grid and the delete control.
		edit.setInputType(InputType.TYPE_NULL);
		gridView = (GridView) findViewById(ResoureExchange.getInstance(this).getIdId("gridView1"));
		adapter = new GridViewAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Example: the field holds "12" and position 9 is tapped, so the text becomes
				// "12*" and the cursor moves to its end.
				StringBuffer st = new StringBuffer();
				String lastStr = edit.getText().toString();
				st.append(lastStr);
				st.append(strList[position]);

				edit.setText(st.toString());
				edit.setSelection(st.length());

			}
		});
	}

	private class GridViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return strList.length;
		}

		@Override
		public Object getItem(int position) {
			return strList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = null;
			// Recycled cells keep their TextView in the tag, so the lookup runs only when a cell
			// is first inflated.
			if (convertView == null) {

				convertView = LayoutInflater.from(TalkbackMainActivity.this).inflate(ResoureExchange.getInstance(TalkbackMainActivity.this).getLayoutId("grid_talkback_item"), null);
				tv = (TextView) convertView.findViewById(ResoureExchange.getInstance(TalkbackMainActivity.this).getIdId("tv"));
				convertView.setTag(tv);
			} else {
				tv = (TextView) convertView.getTag();
			}
			tv.setText(strList[position]);
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResoureExchange.getInstance(this).getIdId("iv_tallback_main_back")) {
			finish();
		} else if (v.getId() == ResoureExchange.getInstance(this).getIdId("imageView2")) {

			String lastStr = edit.getText().toString();
			// The empty check prevents substring(0, -1), which would throw; "12*" becomes "12".
			if (lastStr != null && !lastStr.equals("")) {
				String str = lastStr.substring(0, lastStr.length() - 1);
				edit.setText(str);
				edit.setSelection(str.length());
			}

		} else {
			// Reached by every other click target registered in initView.
			Intent intent = new Intent();
			intent.setClass(this, TalkbackUntutoredActivity.class);
			startActivity(intent);
		}

	}
}
