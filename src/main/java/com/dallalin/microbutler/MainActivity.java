package com.dallalin.microbutler;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.example.sddemo.R;

public class MainActivity extends Activity {	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_camera);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets the framework display the menu; false would hide it.
		return true;
	}
	
	
	
}
