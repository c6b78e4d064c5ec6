/*
 * Empty activity with no layout or behaviour of its own.
 */
package com.sd.sddemo.ui;

import android.app.Activity;

public class MainActivity extends Activity {

}
