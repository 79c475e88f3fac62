/*
 * An activity based on BaseActivity whose creation and cleanup hooks do nothing.
 */
package com.weldera.bhu;

import android.os.Bundle;

import com.weldera.bhu.ui.BaseActivity;

public class RealtimeCamMonitor extends BaseActivity {

	@Override
	protected void _oncreat(Bundle savedInstanceState) {
	}

	@Override
	protected void clean() {
	}

}
