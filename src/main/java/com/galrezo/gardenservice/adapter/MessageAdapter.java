package com.galrezo.gardenservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrezo.gardenservice.database.MessageDB;
import com.galrezo.gardenservice.model.Content;
import com.galrezo.gardenservice.util.ImageLoader;
import com.dallalin.ibulter.R;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	Context mContext;
	List<Content> Contents;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	MessageDB mMsgDB;

	public MessageAdapter(Context context, List<Content> Contents) {
		this.mContext = context;
		this.Contents = Contents;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(mContext);

		// Unread counts per sender are read from this MessageDB.
		mMsgDB = new MessageDB(mContext);
	}

	@Override
	public int getCount() {
		return Contents.size();
	}

	@Override
	public Object getItem(int position) {
		return Contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView Content_photo;
		TextView Content_name, Message_time, Message_content, msg_number;
		LinearLayout layout_num;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message, null);
			viewHolder = new ViewHolder();

			viewHolder.Content_photo = (ImageView) convertView
					.findViewById(R.id.img_photo);
			viewHolder.Content_name = (TextView) convertView
					.findViewById(R.id.text_name);
			viewHolder.Message_time = (TextView) convertView
					.findViewById(R.id.text_time);
			viewHolder.Message_content = (TextView) convertView
					.findViewById(R.id.text_content);
			viewHolder.msg_number = (TextView) convertView
					.findViewById(R.id.msg_number);
			viewHolder.layout_num = (LinearLayout) convertView
					.findViewById(R.id.layout_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Content Content = Contents.get(position);
		// Only a null avatar URL falls back to the default photo. An empty string still goes to
		// the loader.
		if (Content.getFromUserAvatar() != null) {
			imageLoader.DisplayImage(Content.getFromUserAvatar(),
					viewHolder.Content_photo,false);
		} else {
			viewHolder.Content_photo.setBackgroundResource(R.drawable.img_photo);
		}
		viewHolder.Content_name.setText(Content.getFromUsername());
		viewHolder.Message_time.setText(Content.getPostTime());
		// A null content shows as "null".
		viewHolder.Message_content.setText(Content.getContent() + "");

		// The badge is visible only when the sender's unread count is above zero, and counts over
		// 99 show "99+". For example, 5 shows "5" and 150 shows "99+". The key is fromUid as a
		// string, so a null uid becomes "null".
		if (mMsgDB.getNewCount(Content.getFromUid() + "") > 0) {

			viewHolder.layout_num.setVisibility(View.VISIBLE);

			viewHolder.msg_number
					.setText(mMsgDB.getNewCount(Content.getFromUid() + "") > 99 ? "99+"
							: mMsgDB.getNewCount(Content.getFromUid() + "") + "");
		} else {

			viewHolder.layout_num.setVisibility(View.GONE);

		}

		return convertView;
	}

}
