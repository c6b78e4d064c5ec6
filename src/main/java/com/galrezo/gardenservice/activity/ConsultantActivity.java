/*
 * Shows a detail page for either a consultant or a site passed in the launching Intent. onCreate
 * reads a menu index from the Intent, findView binds the widgets and sets the header title from
 * the titles array at that index, and initView then fills those widgets from the Intent's
 * serialized object. findView must run before initView, because initView writes into the views and
 * the image loader that findView assigns.
 */
package com.galrezo.gardenservice.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Consultant;
import com.galrezo.gardenservice.model.Site;
import com.galrezo.gardenservice.util.ImageLoader;
import com.dallalin.ibulter.R;

public class ConsultantActivity extends BaseActivity {
	
	Context mContext;
	Site site;
	Consultant consultant;
	/**
	 * Stays -1 only until onCreate reads the Intent, where a missing extra yields 0 and so the
	 * first title.
	 */
	int index = -1;
	
	TextView consulant_intro;
    private ImageLoader imageLoader;
    private ImageView image;
    private TextView single;
    private TextView address;
    private TextView nameTitle;
    
    ActivityTitle title;
	
	/**
	 * Header titles chosen by the menu index, which must lie in 0..5 or findView throws
	 * ArrayIndexOutOfBoundsException.
	 */
	String[] titles = new String[]{"iButler服务小站","小区律师","社区医生","旅游向导","理财专家","汽车顾问"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consulant);
		mContext = this;
		
		index = this.getIntent().getIntExtra(getString(R.string.menu_index), 0);
		
		findView();
		initView();
	}
	
	private void findView(){
		imageLoader = new ImageLoader(mContext);
		consulant_intro = (TextView) findViewById(R.id.consulant_intro);
		title = new ActivityTitle(this);
		title.initView(null, titles[index]);
		
		image = (ImageView) findViewById(R.id.life_image);
		nameTitle = (TextView) findViewById(R.id.shgw_text_ibulter);
		single = (TextView)findViewById(R.id.shgw_text_single);
		address = (TextView)findViewById(R.id.shgw_text_address);
	}
	
	private void initView(){
		// A "consultant" extra takes precedence over "site"; with neither, the widgets keep their
		// layout defaults. The Intent must carry extras, since getExtras() is dereferenced here.
		if(this.getIntent().getExtras().getSerializable("consultant") != null){
			consultant = (Consultant) this.getIntent().getExtras().getSerializable("consultant");
			imageLoader.DisplayImage(consultant.getAvatarUrl(), image, false);
			address.setText(consultant.getDuty());
			// Only the consultant branch writes the address view, replacing its text with the duty
			// and removing its compound drawables; the site branch leaves it untouched.
			address.setCompoundDrawables(null, null, null, null);
			single.setText(consultant.getSignature());
			nameTitle.setText(consultant.getConsultantName());
			consulant_intro.setText(consultant.getConsultantDesc());
		}else if(this.getIntent().getExtras().getSerializable("site") != null){
			site = (Site) this.getIntent().getExtras().getSerializable("site");
			imageLoader.DisplayImage(site.getLogoUrl(), image, false);
			single.setText(site.getSignature());
			nameTitle.setText(site.getSiteName());
			consulant_intro.setText(site.getSiteDesc());
		}
	}
}
