package com.dalvatec.record.video.ui;

import com.dalvatec.record.video.widget.ErrorPageListener;

/**
 * The tips pages of a page: network error, no data and service error pages over the page or one
 * of its views, the loading page, and the listener for clicks on them.
 */
public interface RecordEditListener {
	void showNetworkErrorPage(int overViewId);

	void showNoDataPage(int overViewId);

	void showServiceErrorPage(int overViewId);

	void showLoadingOverView(int overViewId);

	void setErrorPageListener(ErrorPageListener errorPageListener);

	void showLoadingPage();

	void hideTipsPage();
}
