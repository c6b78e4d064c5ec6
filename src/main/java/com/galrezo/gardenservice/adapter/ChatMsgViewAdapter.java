/*
 * Shows chat messages in a list. A message whose sender uid equals the uid stored in
 * GardenPreferences uses the right-hand layout, and every other message uses the left-hand one.
 * Each row shows the message text and, when the sender has an avatar URL, loads that avatar
 * through a shared ImageLoader.
 */
package com.galrezo.gardenservice.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.model.Content;
import com.galrezo.gardenservice.util.ImageLoader;
import com.dallalin.ibulter.R;

import java.util.List;

/**
 * 聊天消息listview适配器
 * 
 */
public class ChatMsgViewAdapter extends BaseAdapter {


	
	/**
	 * The caller's list is kept by reference, and each getView call reads it by position.
	 */
	private List<Content> msgs;
	
	// 上下文
	private Context ctx;
	// 布局填充器
	private LayoutInflater mInflater;
	/**
	 * One loader is created in the constructor and serves the avatars of all rows.
	 */
	ImageLoader imageLoader;
	
	
	/**
	 * getView fills only iv_userhead and tvContent, the two fields looked up after inflation.
	 */
	static class ViewHolder {  
        public ImageView iv_userhead;
        public TextView tvSendTime;
        public TextView tvUserName;
        public TextView tvContent;  
    }  
	
	public ChatMsgViewAdapter(Context context, List<Content> msgs) {
		this.ctx = context;
		this.msgs = msgs;
		this.mInflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(ctx);
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	/**
	 * 获得ListView条目上对应的数据
	 */
	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Content msg = msgs.get(position);
		ViewHolder viewHolder ;
		// 如果convertView视图不存在（第一次被加载），从布局文件中构造
				if (convertView == null || convertView.getTag(position) == null) {

					// A new row is inflated when convertView is null or carries no keyed tag for
					// this position. The null check on the sender uid comes before equals, so a
					// message with no sender takes the left layout.
					if (msgs.get(position).getFromUid() != null&& msgs.get(position).getFromUid().equals(GardenPreferences.getUid(ctx))) // 自己发送的消息，使用右侧布局

					{
						convertView = mInflater.inflate(
								R.layout.chatting_item_msg_text_right, null);
						Log.d("code", msg.getContent() + "fa");
					
					} else//找到对方item布局 
					{
						convertView = mInflater.inflate(
								R.layout.chatting_item_msg_text_left, null);
						Log.d("code", msg.getToUid() + "shou");
						
					}

					viewHolder = new ViewHolder();
					viewHolder.tvContent = (TextView) convertView
							.findViewById(R.id.tv_chatcontent);				
					viewHolder.iv_userhead=(ImageView)convertView.findViewById(R.id.iv_userhead);	
					// The position is stored as the row's plain, unkeyed tag.
					convertView.setTag(position);				
				} else {
					viewHolder = (ViewHolder) convertView.getTag(position);
				}
			
				
				
				// Concatenating with "" makes a null content show as the text "null" instead of
				// throwing.
				viewHolder.tvContent.setText(msg.getContent() + "");
				// The avatar is loaded only for a non-null, non-empty URL; otherwise the ImageView
				// keeps whatever it already shows.
				if(msg.getFromUserAvatar()!=null&&msg.getFromUserAvatar().length()!=0)
				{
					//如果用户头像不为空
					
					imageLoader.DisplayImage(msg.getFromUserAvatar(), viewHolder.iv_userhead, false);
				}			
		
		// 返回条目上显示的视图
		return convertView;
	}
}
