/*
 * Fragment base that calls the subclass's cleanup() after the framework's onDestroy completes.
 */
package com.draviria.recharge.utils;

import android.support.v4.app.Fragment;

public abstract class DestroyAwareFragment extends Fragment {

	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanup();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public abstract void cleanup();

}
