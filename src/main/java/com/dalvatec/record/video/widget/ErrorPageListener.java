package com.dalvatec.record.video.widget;

/**
 * 错误监听
 */
public interface ErrorPageListener {
	/**
	 * 点击无数据页面
	 */
	void onClickNoDataPage();

	/**
	 * 点击服务器错误页面
	 */
	void onClickServiceErrorPage();
}
