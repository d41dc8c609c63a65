/*
 * Contract for a page host to build its root view and expose its page helpers.
 */
package com.dalvatec.app_framework;

import android.view.LayoutInflater;
import android.view.View;

public interface PageHost {
	void initViewOnAnimEnd(View view);

	View onBaseCreateView(LayoutInflater inflater);

	FragmentHelper.PageFragmentHelper getPageFragmentHelper();

	PageHelper getPageHelper();
}
