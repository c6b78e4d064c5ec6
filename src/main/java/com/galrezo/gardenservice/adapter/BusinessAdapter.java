/*
 * Shows a list of Event posts. Each row has the poster name, title, post time, poster logo and
 * title picture loaded through ImageLoader, plus a button that opens BusinessServiceDetailActivity
 * for that event. Rows are recycled with a ViewHolder stored as the view's tag.
 */
package com.galrezo.gardenservice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrezo.gardenservice.activity.BusinessServiceDetailActivity;
import com.galrezo.gardenservice.model.Event;
import com.galrezo.gardenservice.util.ImageLoader;
import com.dallalin.ibulter.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class BusinessAdapter extends BaseAdapter {		
	Context context;
	LayoutInflater inflater;
	List<Event>   events;
	ImageLoader imageLoader;
	/**
	 * Passed to the detail screen under the key read from R.string.title_name.
	 */
	String titleName;
	SimpleDateFormat sFormat;
	String dateTime;
	
   public BusinessAdapter(Context context,String title,List<Event> events) {
		super();
		this.context = context;
		this.imageLoader=new ImageLoader(context);
		this.inflater = LayoutInflater.from(context);
		this.titleName = title;
		this.events = events;				
	}

	@Override
		public int getCount() {
			return events.size();
		}

		@Override
		public Object getItem(int position) {
			return events.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null ;
               // A new row is inflated and its views are cached in a ViewHolder tag; a recycled
               // row reuses that tag, so every inflated row must come from this branch.
               if (convertView == null)	{
                convertView = inflater.inflate(R.layout.bussiness_listview_item, null) ;
                holder = new ViewHolder() ;
     		    holder.text = (TextView) convertView.findViewById(R.id.shgw_item_textinfo);
                holder.name = (TextView) convertView.findViewById(R.id.shgw_item_name) ;
                holder.title = (TextView) convertView.findViewById(R.id.shgw_item_msgTitle) ;
                holder.time = (TextView) convertView.findViewById(R.id.shgw_item_time) ;
                holder.button = (Button) convertView.findViewById(R.id.shgw_item_button) ;
                holder.image = (ImageView) convertView.findViewById(R.id.shgw_item_image) ;
                holder.icon = (ImageView) convertView.findViewById(R.id.shgw_item_logo);
                convertView.setTag(holder);
               }
			            
				 else {
				      holder = (ViewHolder) convertView.getTag() ;
			               }		
				 final Event event=events.get(position);
				
				 // The listener is set on every bind, so a recycled button opens the event now
				 // shown in its row, captured as the final event.
				 holder.button.setOnClickListener(new View.OnClickListener() {
          		@Override
          		public void onClick(View v) {
          		 Intent in = new Intent(context,BusinessServiceDetailActivity.class);
				 in.putExtra(context.getString(R.string.title_name),titleName);
				 in.putExtra("eventId", event.getActivityId());
				 context.startActivity(in);
          		}
          	});
			     // A null or empty logo URL clears the icon, so a recycled row does not keep the
			     // previous event's logo; load errors are printed and the row still binds.
			     if(event.getUserLogoUrl()!=null&&!"".equals(event.getUserLogoUrl())){	
			    	 try{ 
			    		 imageLoader.DisplayImage(event.getUserLogoUrl(), holder.icon,false);
		 	    	 }			 
				       catch (Exception e) {
					     e.printStackTrace();
				   }
			     } else {
			    	 holder.icon.setImageDrawable(null);
			     }
        		 holder.name.setText(event.getUsername());			   
        		 holder.title.setText(event.getActivityTitle());
        		 holder.time.setText(event.getPostTime());
        		  // The title picture follows the same rule: it is loaded when a URL is given and
        		  // cleared otherwise.
        		  if(event.getTitlePicUrl()!=null&&!"".equals(event.getTitlePicUrl())){ 
        			  try{
        		       imageLoader.DisplayImage(event.getTitlePicUrl(), holder.image,false);      		      			        			        			   
				   }
				       catch (Exception e) {
					     e.printStackTrace();
				   }
        		  } else {
        			  holder.image.setImageDrawable(null);
        		  }
				 // The header text is shown only above the first row and hidden on all others,
				 // including recycled ones.
				 if(position==0){
					 holder.text.setVisibility(View.VISIBLE);
				}
			else{
					holder.text.setVisibility(View.GONE);
			}
				
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only once per inflated row.
	 */
	class ViewHolder{
		       TextView text;
		       TextView name;
		       TextView title;
		       TextView time;
		       Button    button;
		       ImageView image;
		       ImageView icon;
	}
}
