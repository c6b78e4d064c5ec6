/*
 * Lays out an adapter's item views in one horizontal row, rebuilds all of them whenever the
 * adapter reports a change, and passes the tapped item's position to a listener. It neither
 * scrolls nor reuses item views.
 */
package com.galrezo.gardenservice.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 靠左排成一行的图片格：每个格子取自适配器，数据变化（notifyDataSetChanged）时重排，点击报告下标。
 */
public class AlignLeftGallery extends LinearLayout {

	public interface IOnItemClickListener {
		void onItemClick(int position);
	}

	private BaseAdapter adapter;
	private IOnItemClickListener onItemClickListener;
	/**
	 * Both change and invalidation rebuild the row the same way.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public AlignLeftGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		// Detaching from the previous adapter stops its changes from refilling this row.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// adapter must not be null, since registering and fill both use it.
		adapter.registerDataSetObserver(observer);
		fill();
	}

	public void setOnItemClickListener(IOnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	private void fill() {
		// Every fill drops all old views and asks for new ones, since null is passed as
		// convertView.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View item = adapter.getView(i, null, this);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read at click time, so the listener may be set before or after setAdapter.
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(position);
					}
				}
			});
			addView(item);
		}
	}
}
