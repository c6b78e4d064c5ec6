package com.sd.sddemo.ui;

import android.app.Activity;
import android.os.Bundle;

import com.sd.sddemo.util.broadlink.RequestListening;

/**
 * Function: broadlink remote controller - act_super class, to add child Activity inherited this class
 */
public abstract class ActivityBase extends Activity implements RequestListening{

	/**
	 * Abstract, and implements RequestListening, so every subclass must supply response, start and
	 * end.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
}
