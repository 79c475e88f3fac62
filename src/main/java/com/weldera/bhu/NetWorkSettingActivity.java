/*
 * Opens an activity that runs only the platform's creation step and sets no content view.
 */
package com.weldera.bhu;

import android.app.Activity;
import android.os.Bundle;

public class NetWorkSettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	
		
	}

}
